/* Stand-in for the host's renderer Link (the host is not served by any registry): the members the host's renderer writes a link from. */
package com.atlassian.renderer.links;

public interface Link {

    String getUrl();

    String getLinkBody();

    String getLinkAttributes();
}
