/* Stand-in for the host's I18nHelper (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.util;

import com.atlassian.jira.user.ApplicationUser;

public interface I18nHelper {
    String getText(String key);

    String getText(String key, String value1);

    interface BeanFactory {
        I18nHelper getInstance(ApplicationUser user);
    }
}
