/*
 * Renders a progress bar block from its parameters alone through the progress template. Its
 * methods declare a block macro with an unrendered body that is suppressed in WYSIWYG mode.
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

public class ProgressMacro extends AbstractMacro {

    public ProgressMacro(TemplateRenderer renderer, LicensingUtils licenseChecker) {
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
        // The body is left as written; since buildProgressBar never reads it, its content has no
        // effect on the output.
        return RenderMode.NO_RENDER;
    }

    @Override
    public String doExecute(Map<String,Object> params, String body, RenderContext renderContext) throws Exception {
        return buildProgressBar(params, body);
    }

    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return true;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return true;
    }

    /**
     * The body argument is accepted but never put into the params, so the template sees only the
     * macro's own parameters, unchanged.
     */
    private String buildProgressBar(Map<String,Object> params,  String body) throws IOException {
        Writer w = new StringWriter();
        templateRenderer.render("qs/macro/aui-progress.vm", params, w);
        return w.toString();
    }
}
