/*
 * Resolves wiki-markup link bodies into link objects for the renderer, choosing between a wiki
 * page link and an attachment link by marker characters in the body.
 */
package com.velvovan.simplewiki.resolvers;

import com.atlassian.jira.issue.Issue;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.ContentLinkResolver;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.Link;
import com.velvovan.simplewiki.issue.WikiIssue;
import com.velvovan.simplewiki.links.AttachmentFileLink;
import com.velvovan.simplewiki.links.WikiLink;

import java.text.ParseException;

public class WikiLinkResolver implements ContentLinkResolver
{
    public WikiLinkResolver()
    {
    }

    /**
     * A body containing ! always becomes a WikiLink, even if it also contains ^. Otherwise a ^
     * yields an AttachmentFileLink, but only when the render context's jira.issue parameter is a
     * WikiIssue; every other case returns null.
     */
    public Link createContentLink(RenderContext rc, GenericLinkParser parser) throws ParseException
    {
        Link link = null;

        if (parser.getNotLinkBody().indexOf("!") >= 0) {

        	link = new WikiLink(parser, rc);

        } else {

        	Issue issue = (Issue)rc.getParam("jira.issue");

            if (issue instanceof WikiIssue) {
                if (parser.getNotLinkBody().indexOf("^") >= 0) {
                    link = new AttachmentFileLink(parser, rc);
                }
            }
        }

        return link;
    }
}
