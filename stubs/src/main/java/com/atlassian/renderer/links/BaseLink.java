/* Stand-in for the host's BaseLink (the host is not served by any registry): the fields and members the plug-in's links use and the host's renderer reads. */
package com.atlassian.renderer.links;

public abstract class BaseLink implements Link {

    protected String url;
    protected String linkBody;
    protected String iconName;

    protected BaseLink(GenericLinkParser parser) {
        this.linkBody = parser.getNotLinkBody();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLinkBody() {
        return linkBody;
    }

    @Override
    public String getLinkAttributes() {
        return "";
    }
}
