/*
 * Renders a block message by putting the body into the params and rendering the message template.
 * The body arrives already rendered with RenderMode.ALL, so it is passed on as formatted markup
 * without escaping.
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

public class MessageMacro extends AbstractMacro {

    public MessageMacro(TemplateRenderer renderer, LicensingUtils licenseChecker) {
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

    public RenderMode getBodyRenderMode() {
        return RenderMode.ALL;
    }

    @Override
    public String doExecute(Map<String,Object> params, String body, RenderContext renderContext) throws Exception {
        return buildMessage(params, body);
    }

    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return true;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return true;
    }

    private String buildMessage(Map<String,Object> params, String body) throws IOException {
        Writer w = new StringWriter();
        // Overwrites any "body" parameter the user gave and mutates the caller's params map.
        params.put("body", body);
        templateRenderer.render("qs/macro/aui-message.vm", params, w);
        return w.toString();
    }
}
