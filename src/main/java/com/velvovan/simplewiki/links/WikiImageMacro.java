/*
 * Macro that renders an image attached to the current wiki page, either as a thumbnail or at full
 * size, through one of two Velocity templates. It reads the page and project from the render
 * context and looks up the named file through the attachment service. It then adds the thumbnail
 * URL, image URL and attachment id to the macro parameters, which become the template context.
 * Rendering fails with a MacroException when the file is missing or when the context lacks a page
 * or a project.
 */
package com.velvovan.simplewiki.links;

import com.atlassian.jira.project.Project;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.macro.AbstractMacro;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.Page;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.log4j.Logger;

public class WikiImageMacro extends AbstractMacro
{
	private static final String THUMBNAIL_TEMPLATE = "templates/plugins/simplewiki/thumbnail/thumbnail.vm";
	private static final String FULL_IMAGE_TEMPLATE = "templates/plugins/simplewiki/thumbnail/image.vm";

	private static final Logger log = Logger.getLogger(AttachmentFileLink.class);

	private final AttachmentService attachmentService;
	private final SimpleWikiUrlManager simpleWikiUrlManager;

	public WikiImageMacro(AttachmentService attachmentService, LicensingUtils licensingUtils, TemplateRenderer templateRenderer, SimpleWikiUrlManager simpleWikiUrlManager)
	{
		super(licensingUtils, templateRenderer);
		this.attachmentService = attachmentService;
		this.simpleWikiUrlManager = simpleWikiUrlManager;
	}

	@Override
	protected String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception
	{
		final Writer writer = new StringWriter();
		// The filename parameter is required; without it, get returns null and toString throws.
		String filename = params.get("filename").toString();
		final Page page = (Page) rc.getParam(BaseWikiLink.PAGE_KEY);
		final Project project = (Project) rc.getParam(BaseWikiLink.PROJECT_KEY);
		// Unlike BaseWikiLink.getProject, there is no fallback to the issue's project here, so
		// both context parameters must be set directly.
		if (page != null && project != null)
		{
			final Attachment attachment = attachmentService.getAttachment(project.getKey(), page.getName(), filename);
			if (attachment == null)
			{
				throw new MacroException(String.format("File not found: %s", filename));
			}
			// These values are written into the caller's params map, which is then handed whole to
			// the template.
			params.put("thumbnailUrl", simpleWikiUrlManager.getThumbnailUrl(attachment));
			params.put("imageUrl", simpleWikiUrlManager.getAttachmentUrl(attachment));
			params.put("id", attachment.getID());
			// containsValue searches every parameter value, not one key, so any parameter whose
			// value is exactly "thumbnail" selects the thumbnail template.
			if (params.containsValue("thumbnail"))
			{
				templateRenderer.render(THUMBNAIL_TEMPLATE, params, writer);
			}
			else
			{
				templateRenderer.render(FULL_IMAGE_TEMPLATE, params, writer);
			}
			return writer.toString();
		}
		throw new MacroException("Invalid macro context");
	}

	/**
	 * The macro takes no body and renders as a block rather than inline, so the NO_RENDER body
	 * mode has nothing to act on.
	 */
	@Override
	public boolean hasBody()
	{
		return false;
	}

	@Override
	public boolean isInline()
	{
		return false;
	}

	@Override
	public RenderMode getBodyRenderMode()
	{
		return RenderMode.NO_RENDER;
	}
}
