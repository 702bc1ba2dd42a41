/* Stand-in for the host's JiraPropertySetFactory (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.propertyset;

import com.opensymphony.module.propertyset.PropertySet;

public interface JiraPropertySetFactory {
    PropertySet buildNoncachingPropertySet(String entityName);
}
