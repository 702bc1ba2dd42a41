/* Stand-in for the host's SimpleErrorCollection (the host is not served by any registry): a plain list of error messages. */
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleErrorCollection implements ErrorCollection {
    private final List<String> errorMessages = new ArrayList<String>();

    @Override
    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    @Override
    public Collection<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }
}
