/* Stand-in for the host's REST multipart support: gives @MultipartFormParam parameters the parts of a multipart/form-data request, parsed with commons-fileupload. */
package standin;

import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

@Provider
public class HostMultipart implements InjectableProvider<MultipartFormParam, Parameter> {

    private static final String PARTS = HostMultipart.class.getName();

    @Context
    private HttpServletRequest request;

    @Override
    public ComponentScope getScope() {
        return ComponentScope.PerRequest;
    }

    @Override
    public Injectable<Object> getInjectable(ComponentContext context, final MultipartFormParam param, Parameter parameter) {
        final boolean many = Collection.class.isAssignableFrom(parameter.getParameterClass());
        return new Injectable<Object>() {
            @Override
            public Object getValue() {
                List<FilePart> parts = new ArrayList<FilePart>();
                for (FileItem item : items()) {
                    if (item.getFieldName().equals(param.value())) {
                        parts.add(new Part(item));
                    }
                }
                return many ? parts : parts.isEmpty() ? null : parts.get(0);
            }
        };
    }

    /** The request's parts, parsed once per request. */
    @SuppressWarnings("unchecked")
    private List<FileItem> items() {
        List<FileItem> items = (List<FileItem>) request.getAttribute(PARTS);
        if (items == null) {
            try {
                // No size limits are set on the upload here, unlike the host's multipart support,
                // which enforces its configured maximum file and request sizes.
                items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
            } catch (FileUploadException e) {
                throw new IllegalArgumentException("Not a multipart request", e);
            }
            request.setAttribute(PARTS, items);
        }
        return items;
    }

    private static class Part implements FilePart {
        private final FileItem item;

        Part(FileItem item) {
            this.item = item;
        }

        @Override
        public String getName() {
            return item.getName();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return item.getInputStream();
        }

        @Override
        public void write(File file) throws IOException {
            try {
                item.write(file);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
