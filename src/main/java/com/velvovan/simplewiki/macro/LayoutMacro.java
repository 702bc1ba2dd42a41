/*
 * Fills the layout template with the escaped body and the macro parameters. Its declaration
 * methods make the wiki renderer treat it as a block, pass its body unrendered and skip it in
 * WYSIWYG mode.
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
 * Block macro that renders the layout template from the macro parameters and the body, shown as
 * text.
 */
public class LayoutMacro extends AbstractMacro {

    public LayoutMacro(TemplateRenderer renderer, LicensingUtils licenseChecker) {
        super(licenseChecker, renderer);
    }

    public TokenType getTokenType(Map parameters, String body, RenderContext renderContext) {
        return TokenType.BLOCK;
    }

    public boolean hasBody() {
        return true;
    }

    public boolean isInline() {
        return false;
    }

    /**
     * NO_RENDER hands over the body exactly as written, which is why buildLayout escapes it
     * itself.
     */
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }

    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext renderContext) throws Exception {
        return buildLayout(params, body);
    }

    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return true;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return true;
    }

    private String buildLayout(Map params, String body) throws IOException {
        Writer w = new StringWriter();
        // HTML escaping turns markup in the body into literal text, e.g. "<b>" reaches the
        // template as "&lt;b&gt;". It also overwrites any "body" parameter in the caller's params
        // map.
        params.put("body", StringEscapeUtils.escapeHtml(body));
        templateRenderer.render("qs/macro/aui-layout.vm", params, w);
        return w.toString();
    }
}
