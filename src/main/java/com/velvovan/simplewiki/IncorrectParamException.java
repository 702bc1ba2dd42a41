package com.velvovan.simplewiki;

/**
 * Checked exception carrying only a message.
 */
public class IncorrectParamException extends Exception {
    public IncorrectParamException(String msg) {
        super(msg);
    }
}
