/* Stand-in for the host's SimpleLink (the host is not served by any registry): the getters the stand-in host reads to show a link. */
package com.atlassian.jira.plugin.webfragment.model;

import java.util.Map;

public interface SimpleLink {
    String getId();

    String getLabel();

    String getTitle();

    String getIconUrl();

    String getStyleClass();

    Map<String, String> getParams();

    String getUrl();

    String getAccessKey();
}
