/* Stand-in for the host's BaseMacro (the host is not served by any registry): the members the plug-in's macros override and inherit. */
package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

public abstract class BaseMacro {

    public abstract boolean hasBody();

    public abstract RenderMode getBodyRenderMode();

    public abstract String execute(Map<String, Object> parameters, String body, RenderContext renderContext)
            throws MacroException;

    public boolean isInline() {
        return false;
    }

    public TokenType getTokenType(Map<String, Object> parameters, String body, RenderContext context) {
        return isInline() ? TokenType.INLINE : TokenType.BLOCK;
    }

    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return false;
    }

    public boolean suppressMacroRenderingDuringWysiwyg() {
        return false;
    }
}
