package com.velvovan.jira;

/**
 * Checked exception for a macro parameter that is missing or has a wrong value; carries only a message.
 */
public class IncorrectParamException extends Exception {
    public IncorrectParamException(String msg) {
        super(msg);
    }
}
