/* Stand-in for the host's I18nResolver (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.sal.api.message;

import java.io.Serializable;

public interface I18nResolver {

    String getText(String key);

    String getText(String key, Serializable... arguments);
}
