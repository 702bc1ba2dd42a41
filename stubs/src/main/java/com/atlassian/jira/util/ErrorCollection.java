/* Stand-in for the host's ErrorCollection (the host is not served by any registry): the members the plug-in calls, and the one the host adds messages with. */
package com.atlassian.jira.util;

import java.util.Collection;

public interface ErrorCollection {
    void addErrorMessage(String message);

    Collection<String> getErrorMessages();

    boolean hasAnyErrors();
}
