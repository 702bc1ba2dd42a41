/*
 * Turns any exception that escapes a resource method into an HTTP reply with an ErrorRestResponse
 * body. A WebApplicationException keeps its own response. WikiPermissionException maps to 403 and
 * WikiPageNotFoundException to 404, and both are logged only at debug level. Any other exception
 * maps to 500 and is logged with its stack trace. The body records the message, the status name,
 * the exception class, and the message and class of the innermost cause.
 */
package com.velvovan.simplewiki.rest;

import com.google.common.base.Throwables;
import com.velvovan.simplewiki.WikiPageNotFoundException;
import com.velvovan.simplewiki.WikiPermissionException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.log4j.Logger;

@Provider
public class WikiExceptionMapper implements ExceptionMapper<Exception> {
    private static final Logger logger = Logger.getLogger(WikiExceptionMapper.class);

    @Override
    public Response toResponse(Exception e) {
        // Passing these through keeps a status that JAX-RS or resource code already chose from
        // being rewritten as a 500 with an error body.
        if (e instanceof WebApplicationException) {
            return ((WebApplicationException) e).getResponse();
        }
        ErrorRestResponse response = new ErrorRestResponse();
        response.setError(e.getMessage());
        response.setSuccess(false);

        Response.Status status;
        // Denied access and missing pages are logged only at debug level, so these outcomes stay
        // out of the error log.
        if (e instanceof WikiPermissionException) {
            status = Response.Status.FORBIDDEN;
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage());
            }
        } else if (e instanceof WikiPageNotFoundException) {
            status = Response.Status.NOT_FOUND;
            if (logger.isDebugEnabled()) {
                logger.debug(e.getMessage());
            }
        } else {
            // This is the only branch that logs at error level, and it includes the full stack
            // trace.
            logger.error("Wiki operation thrown an exception", e);
            status = Response.Status.INTERNAL_SERVER_ERROR;
        }
        // The enum name, for example FORBIDDEN, is copied into the body, so clients can read the
        // outcome without the HTTP status line.
        response.setStatus(status.name());

        response.setExceptionClass(e.getClass().getName());
        // Throwables.getRootCause follows the getCause chain to its end; an exception with no
        // cause is its own root, so the root-cause fields then repeat its own message and class.
        Throwable rootCause = Throwables.getRootCause(e);
        response.setRootCauseMessage(rootCause.getMessage());
        response.setRootCauseClass(rootCause.getClass().getName());

        return Response.status(status).entity(response).build();
    }

    /**
     * PROPERTY access makes JAXB bind through the getter and setter pairs, so the XmlElement names
     * on those accessors rename the properties in the output.
     */
    @XmlAccessorType(XmlAccessType.PROPERTY)
    public static class ErrorRestResponse extends DefaultRestResponse {
        private String exceptionClass;
        private String status;
        private String rootCauseMessage;
        private String rootCauseClass;

        @XmlElement(name = "exception-class")
        public String getExceptionClass() {
            return exceptionClass;
        }

        public void setExceptionClass(String exceptionClass) {
            this.exceptionClass = exceptionClass;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @XmlElement(name = "root-cause-message")
        public String getRootCauseMessage() {
            return rootCauseMessage;
        }

        public void setRootCauseMessage(String rootCauseMessage) {
            this.rootCauseMessage = rootCauseMessage;
        }

        public String getRootCauseClass() {
            return rootCauseClass;
        }

        @XmlElement(name = "root-cause-class")
        public void setRootCauseClass(String rootCauseClass) {
            this.rootCauseClass = rootCauseClass;
        }
    }
}
