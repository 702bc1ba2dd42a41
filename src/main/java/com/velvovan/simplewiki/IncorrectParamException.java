/*
 * Exception for an incorrect parameter, built from a message only.
 */
package com.velvovan.simplewiki;

public class IncorrectParamException extends com.velvovan.jira.IncorrectParamException {
    public IncorrectParamException(String msg) {
        super(msg);
    }
}
