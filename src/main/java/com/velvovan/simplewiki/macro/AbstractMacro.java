/*
 * Base class for every macro here: the final execute method wraps each subclass's doExecute with a
 * licence check and uniform error handling. An unlicensed plugin renders the licence-check
 * template instead of the macro. IncorrectParamException becomes a rendered error template in
 * place of the macro output. MacroException passes through unchanged, and any other exception is
 * wrapped in MacroException. renderTemplate is the shared helper that renders a template to a
 * String.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.ImmutableMap;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.IncorrectParamException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Abstract class with common functionality to all macro renderers
 */
public abstract class AbstractMacro extends BaseMacro {

    private final LicensingUtils licensingUtils;

    protected final TemplateRenderer templateRenderer;

    public AbstractMacro(LicensingUtils licensingUtils, TemplateRenderer templateRenderer) {
        this.licensingUtils = licensingUtils;
        this.templateRenderer = templateRenderer;
    }

    protected abstract String doExecute(Map<String, Object> params, String body, RenderContext rc) throws Exception;

    @Override
    public final String execute(Map<String, Object> params, String body, RenderContext rc) throws MacroException {

        // Writes into the caller's map, so params must be mutable and every subclass template can
        // read isLicensed.
        params.put("isLicensed", licensingUtils.isLicensed());

        try {

            // show license warning when the plugin is not licensed
            if (!licensingUtils.isLicensed()) {
                params.put("licenseErrors", licensingUtils.getLicenseErrors());
                // When unlicensed, doExecute never runs and the page shows the licence errors
                // instead.
                return renderTemplate("qs/macro/license-check.vm", params);
            }

            return doExecute(params, body, rc);
        } catch (IncorrectParamException ipe) {

            try {
                // The error template receives a new map holding only the exception; the macro
                // parameters are not passed to it.
                return renderError(ipe);
            } catch (IOException ie) {
                throw new MacroException(ie);
            }

        } catch (MacroException me) {

            // Rethrown as-is so the generic catch below does not wrap it a second time.
            throw me;

        } catch (Exception ioe) {

            throw new MacroException(ioe);
        }
    }

    /**
     * Renders into a StringWriter and returns the text, so callers get the whole output as one
     * String.
     */
    protected String renderTemplate(String templateName, Map<String, Object> parameters) throws IOException {

        Writer writer = new StringWriter();
        this.templateRenderer.render(templateName, parameters, writer);
        return writer.toString();
    }

    private String renderError(Exception ex) throws IOException {

        Map<String, Object> params = ImmutableMap.<String, Object>builder()
                .put("exception", ex)
                .build();

        return renderTemplate("qs/macro/macro-error.vm", params);
    }
}
