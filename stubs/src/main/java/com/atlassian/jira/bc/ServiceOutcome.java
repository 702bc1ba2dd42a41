/* Stand-in for the host's ServiceOutcome (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc;

public interface ServiceOutcome<T> {
    T getReturnedValue();
}
