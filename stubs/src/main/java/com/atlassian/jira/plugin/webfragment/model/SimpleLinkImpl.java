/* Stand-in for the host's SimpleLinkImpl (the host is not served by any registry): a plain holder of the link that the plug-in builds. */
package com.atlassian.jira.plugin.webfragment.model;

import java.util.Map;

public class SimpleLinkImpl implements SimpleLink {
    private final String id;
    private final String label;
    private final String title;
    private final String iconUrl;
    private final String styleClass;
    private final Map<String, String> params;
    private final String url;
    private final String accessKey;

    public SimpleLinkImpl(String id, String label, String title, String iconUrl, String styleClass,
            Map<String, String> params, String url, String accessKey) {
        this.id = id;
        this.label = label;
        this.title = title;
        this.iconUrl = iconUrl;
        this.styleClass = styleClass;
        this.params = params;
        this.url = url;
        this.accessKey = accessKey;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getStyleClass() {
        return styleClass;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }
}
