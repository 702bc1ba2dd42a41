/*
 * Wraps the macro body, already rendered as wiki markup, in a collapsible expander template. Each
 * expander needs an id that differs from the others on the page. The id joins the render context's
 * identity hash with a counter stored in that same context.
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

/**
 * Renders content in collapsible container
 */
public class ExpanderMacro extends AbstractMacro {

    /**
     * Key of the counter kept in the RenderContext, which every expander rendered with that
     * context shares.
     */
    private static final String EXPANDER_COUNTER_PARAM = "tss.jira.tasklist.expander.counter";

    public ExpanderMacro(TemplateRenderer templateRenderer, LicensingUtils licensingUtils) {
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
        // ALL makes the body arrive as rendered HTML, which is passed to the template unchanged as
        // contentHtml.
        return RenderMode.ALL;
    }
    
    @Override
    public String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception {
        return buildMessage(params, body, rc);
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

    private String buildMessage(Map<String, Object> params, String body, RenderContext rc) throws IOException {


        // The first expander in a context gets 0 and later ones get 1, 2, and so on; storing the
        // value back lets the next call continue the count.
        Integer counter = (Integer) rc.getParam(EXPANDER_COUNTER_PARAM);

        if (counter == null) {
            counter = 0;
        } else {
            counter++;
        }

        rc.addParam(EXPANDER_COUNTER_PARAM, counter);

        // The identity hash tells contexts apart; hash 12345 with counter 2 gives the id "123452".
        Integer rcId = System.identityHashCode(rc);

        Writer writer = new StringWriter();
        params.put("randomId", rcId.toString() + counter.toString());
        params.put("contentHtml", body);
        templateRenderer.render("qs/macro/aui-expander.vm", params, writer);
        return writer.toString();
    }
}
