/*
 * Inline macro without a body that renders an icon through the aui-icon template from its
 * parameters, and requires an "icontype" parameter.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Renders an inline icon of the type given by the icontype parameter
 */
public class IconMacro extends AbstractMacro {

    public IconMacro(TemplateRenderer templateRenderer, LicensingUtils licensingUtils) {
        super(licensingUtils, templateRenderer);
    }

    @Override
    public TokenType getTokenType(Map parameters, String body, RenderContext context) {
        return TokenType.INLINE;
    }

    @Override
    public boolean hasBody() {
        return false;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.NO_RENDER;
    }
    
    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception {
        return buildIcon(params, body);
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

    private String buildIcon(Map<String, Object> params, String body) throws IOException, MacroException {
        Writer writer = new StringWriter();
        // Only the key's presence is checked, so an empty icontype value still passes.
        if(!params.containsKey("icontype"))
        {
          // This is a MacroException, not IncorrectParamException, so AbstractMacro rethrows it
          // instead of rendering the error template.
          throw new MacroException("No icontype parameter specified");
        }        
        // The whole parameter map goes to the template, which reads icontype and any other
        // parameters from it.
        templateRenderer.render("qs/macro/aui-icon.vm", params, writer);
        return writer.toString();
    }
}
