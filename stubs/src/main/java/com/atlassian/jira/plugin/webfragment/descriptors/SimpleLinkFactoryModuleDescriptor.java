/* Stand-in for the host's SimpleLinkFactoryModuleDescriptor (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.webfragment.descriptors;

public class SimpleLinkFactoryModuleDescriptor {
}
