/*
 * Subtype of WikiOperationException with the same two constructors, so callers can catch it apart
 * from other failures.
 */
package com.velvovan.simplewiki;

public class WikiPageNotFoundException extends WikiOperationException {
    public WikiPageNotFoundException(String message) {
        super(message);
    }

    public WikiPageNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
