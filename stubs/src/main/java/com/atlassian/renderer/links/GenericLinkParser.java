/* Stand-in for the host's GenericLinkParser (the host is not served by any registry): holds the link text the plug-in reads. */
package com.atlassian.renderer.links;

public class GenericLinkParser {

    private final String notLinkBody;

    public GenericLinkParser(String notLinkBody) {
        this.notLinkBody = notLinkBody;
    }

    public String getNotLinkBody() {
        return notLinkBody;
    }
}
