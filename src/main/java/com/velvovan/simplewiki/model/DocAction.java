/*
 * Kinds of document change, each paired with the verb string that getVerb returns; for example,
 * CHANGED gives update.
 */
package com.velvovan.simplewiki.model;

public enum DocAction {
    
    ADDED("post"),DELETED("delete"),CHANGED("update");

    private String verb;
    
    DocAction(String verb) {
        this.verb = verb;
    }

    public String getVerb() {
        return verb;
    }
    
}
