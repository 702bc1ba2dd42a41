/*
 * Renders an inline lozenge. The wiki renderer renders the body inline; buildLozenge then trims it
 * and passes it, together with a Boolean "solid" flag, into the lozenge template.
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

import org.apache.commons.lang.StringUtils;

public class LozengeMacro extends AbstractMacro {
    /**
     * Used both as the macro parameter name and as the template key; it arrives as a String and is
     * replaced by a Boolean before rendering.
     */
    public static final String SOLID_KEY = "solid";
    public static final String BODY_KEY = "body";

    public LozengeMacro(TemplateRenderer renderer, LicensingUtils licenseChecker) {
        super(licenseChecker, renderer);
    }

    public TokenType getTokenType(Map parameters, String body, RenderContext renderContext) {
        return TokenType.INLINE;
    }

    public boolean hasBody() {
        return true;
    }

    public boolean isInline() {
        return true;
    }

    public RenderMode getBodyRenderMode() {
        return RenderMode.INLINE;
    }

    @Override
    public String doExecute(Map<String,Object> params, String body, RenderContext renderContext) throws Exception {
        return buildLozenge(params, body);
    }

    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return true;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return true;
    }

    private String buildLozenge(Map<String,Object> params, String body) throws IOException {
        Writer w = new StringWriter();
        // Solid is the default when the parameter is absent. When present the value must be a
        // String, and Boolean.parseBoolean makes "true" in any letter case true and everything
        // else, such as "yes" or "1", false.
        Boolean solid = true;
        if(params.containsKey(SOLID_KEY)) {
          solid = Boolean.parseBoolean((String) params.get(SOLID_KEY));
        }

        params.put(SOLID_KEY, solid);
        // Trimming drops whitespace around the inline body, e.g. " Done " becomes "Done"; a null
        // body stays null.
        params.put(BODY_KEY, StringUtils.trim(body));

        templateRenderer.render("qs/macro/aui-lozenge.vm", params, w);
        return w.toString();
    }
}
