/*
 * Subtype of WikiOperationException with the same two constructors, so callers can catch it apart
 * from other failures.
 */
package com.velvovan.simplewiki;

public class WikiPermissionException extends WikiOperationException {

    public WikiPermissionException(String message) {
        super(message);
    }

    public WikiPermissionException(String message, Throwable cause) {
        super(message, cause);
    }

}
