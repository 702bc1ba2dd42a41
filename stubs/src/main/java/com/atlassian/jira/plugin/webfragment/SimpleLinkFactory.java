/* Stand-in for the host's SimpleLinkFactory (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.plugin.webfragment;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;
import java.util.Map;

public interface SimpleLinkFactory {
    void init(SimpleLinkFactoryModuleDescriptor descriptor);

    List<SimpleLink> getLinks(User user, Map<String, Object> params);

    List<SimpleLink> getLinks(ApplicationUser user, Map<String, Object> params);
}
