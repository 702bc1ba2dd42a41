/*
 * Wiki macro whose body is shown only to logged-in users; anonymous viewers get an empty string in
 * its place.
 */
package com.velvovan.simplewiki;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

public class PrivateMacro extends BaseMacro {

    private final JiraAuthenticationContext authenticationContext;

    public PrivateMacro(JiraAuthenticationContext authenticationContext) {
        this.authenticationContext = authenticationContext;
    }

    @Override
    public boolean hasBody() {
        return true;
    }

    @Override
    public RenderMode getBodyRenderMode() {
        return RenderMode.ALL;
    }

    /**
     * In the WYSIWYG editor, the macro's surrounding tag is suppressed while the macro itself
     * still renders.
     */
    @Override
    public boolean suppressSurroundingTagDuringWysiwygRendering() {
        return true;
    }

    @Override
    public boolean suppressMacroRenderingDuringWysiwyg() {
        return false;
    }

    @Override
    public String execute(Map<String, Object> map, String body, RenderContext renderContext) throws MacroException {
        // The body is returned unchanged, and the login check is the only condition.
        return authenticationContext.isLoggedInUser() ? body : "";
    }
}
