/*
 * Checked exception for failed wiki operations, carrying a message and, optionally, a cause.
 */
package com.velvovan.simplewiki;

public class WikiOperationException extends Exception {

    public WikiOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WikiOperationException(String message) {
        super(message);
    }

}
