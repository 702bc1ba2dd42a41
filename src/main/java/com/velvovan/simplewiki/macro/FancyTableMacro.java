/*
 * Renders a block macro's body as a table through the aui-fancytable template. The template
 * receives all the macro parameters plus the HTML-escaped raw body.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders a table with checkerboard style and other fancy stuff
 */
public class FancyTableMacro extends AbstractMacro {

    public FancyTableMacro(TemplateRenderer templateRenderer, LicensingUtils licensingUtils) {
        super(licensingUtils, templateRenderer);
    }

    @Override
    public TokenType getTokenType(Map parameters, String body, RenderContext context) {
        return TokenType.BLOCK;
    }

    @Override
    public boolean hasBody() {
        return true;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        // NO_RENDER passes the body as raw wiki text, which buildTable escapes.
        return RenderMode.NO_RENDER;
    }
    
    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception {
        return buildTable(params, body);
    }

    @Override
    public boolean suppressSurroundingTagDuringWysiwygRendering()
    {
        return true;
    }

    @Override
    public boolean suppressMacroRenderingDuringWysiwyg()
    {
        return true;
    }

    /**
     * All output comes from the table template, driven by the macro parameters and the
     * body, which arrives unrendered and is shown as text.
     */
    private String buildTable(Map<String, Object> params, String body) throws IOException {
        Writer writer = new StringWriter();
        // Escaping shows markup literally, e.g. "<b>" becomes "&lt;b&gt;". The put also replaces
        // any macro parameter named "body".
        params.put("body", StringEscapeUtils.escapeHtml(body));
        templateRenderer.render("qs/macro/aui-fancytable.vm", params, writer);
        return writer.toString();
    }
}
