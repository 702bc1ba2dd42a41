/* Stand-in for the host's ContentLinkResolver (the host is not served by any registry): the member the plug-in implements and the host calls. */
package com.atlassian.renderer.links;

import com.atlassian.renderer.RenderContext;

import java.text.ParseException;

public interface ContentLinkResolver {

    Link createContentLink(RenderContext context, GenericLinkParser parser) throws ParseException;
}
