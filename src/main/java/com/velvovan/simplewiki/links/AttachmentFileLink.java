/*
 * Builds a rendered wiki link to a file attached to the current wiki page. The project and page
 * come from the render context through BaseWikiLink, and the attachment comes from the attachment
 * service. When no URL can be built for the file, the link points back at the page itself and its
 * text reports the file as not found. The attachment service and the URL manager are both fetched
 * lazily from the OSGi container.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.Page;

import org.apache.log4j.Logger;

public class AttachmentFileLink extends BaseWikiLink
{
	private static Logger log = Logger.getLogger(AttachmentFileLink.class);

	private AttachmentService attachmentService;

	public AttachmentFileLink(GenericLinkParser parser, RenderContext rc)
	{
		super(parser, rc);

		// Drops the first character of the non-link body and keeps the rest as the file name.
		final String filename = parser.getNotLinkBody().substring(1);
		final Project project = getProject(rc);
		final Page page = getPage(rc);
		this.url = buildFileUrl(project, page.getName(), filename);
		// A null URL covers both a missing attachment and a lookup that threw, so both cases show
		// the same not-found text.
		if (this.url == null)
		{
			this.linkBody = String.format("File (%s) not found", filename);
			SimpleWikiUrlManager simpleWikiUrlManager = getSimpleWikiUrlManager();
			this.url = simpleWikiUrlManager.getPageUrl(page.getProjectKey(), page.getName());
		}
		else
		{
			this.linkBody = filename;
			this.iconName = "attachment";

		}
	}

	/**
	 * Returns null when the attachment is absent, and also when the lookup or the URL building
	 * throws; the exception is logged, not rethrown.
	 */
	private String buildFileUrl(Project project, String pagename, String filename)
	{
		SimpleWikiUrlManager simpleWikiUrlManager = getSimpleWikiUrlManager();
		try
		{
			Attachment attachment = getAttachmentService().getAttachment(project.getKey(), pagename, filename);
			if (attachment == null)
			{
				return null;
			}
			return simpleWikiUrlManager.getAttachmentUrl(attachment);
		}
		catch (Exception ex)
		{
			log.error("can't build url for attachment " + filename, ex);
		}

		return null;
	}

	@Override
	public String getLinkAttributes()
	{
		final StringBuilder linkAttributesBuilder = new StringBuilder();
		// Keeps the base attributes and adds target="_blank", so the file opens outside the
		// current page.
		linkAttributesBuilder.append(super.getLinkAttributes()).append(" target=\"_blank\"");
		return linkAttributesBuilder.toString();
	}

	/**
	 * Looked up on first use and cached in the field for later calls on this link.
	 */
	private AttachmentService getAttachmentService()
	{
		if (this.attachmentService == null)
		{
			this.attachmentService = ComponentAccessor.getOSGiComponentInstanceOfType(AttachmentService.class);
		}
		return this.attachmentService;
	}
}
