/*
 * Base for wiki-renderer macros that gates rendering on the plugin licence and turns errors into
 * rendered output or a MacroException. Subclasses do their work in doExecute. execute, which is
 * final, first stores the licence flag in params, then either calls doExecute or renders a
 * licence-check template with the licence errors. renderTemplate is shared with subclasses and
 * renders a named template into a string through the injected TemplateRenderer.
 */
package com.velvovan.jira.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.ImmutableMap;
import com.velvovan.jira.IncorrectParamException;
import com.velvovan.jira.licensing.LicensingUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

public abstract class AbstractMacro extends BaseMacro
{
    private final LicensingUtils licensingUtils;
    protected final TemplateRenderer templateRenderer;

    public AbstractMacro(LicensingUtils licensingUtils, TemplateRenderer templateRenderer)
    {
        this.licensingUtils = licensingUtils;
        this.templateRenderer = templateRenderer;
    }

    /**
     * Runs only when the plugin is licensed, and params already contain isLicensed. Throwing
     * IncorrectParamException makes execute render an error template instead of failing.
     */
    protected abstract String doExecute(Map<String, Object> params, String body, RenderContext renderContext) throws Exception;

    @Override
    public final String execute(Map<String, Object> params, String body, RenderContext renderContext) throws MacroException
    {
        // Written into the caller's map, so that map must be mutable, and any template rendered
        // from it later can read the flag.
        params.put("isLicensed", licensingUtils.isLicensed());
        
        try
        {
            if (licensingUtils.isLicensed())
            {
                return doExecute(params, body, renderContext);
            }
            else
            {
                params.put("licenseErrors", licensingUtils.getLicenseErrors());
                return renderTemplate("templates/macro/license-check.vm", params);
            }
        }
        catch (IncorrectParamException ipe)
        {
            // Bad parameters become rendered output rather than an exception; only a failure to
            // render that error template is raised.
            try
            {
                return renderError(ipe);
            }
            catch (IOException ie)
            {
                throw new MacroException(ie);
            }
        }
        catch (MacroException me)
        {
            // Rethrown as is, so the general catch below does not wrap it a second time.
            throw me;
        }
        catch (Exception ioe)
        {
            // Any other failure, including an IOException from rendering, is wrapped in a
            // MacroException.
            throw new MacroException(ioe);
        }
    }

    /**
     * Collects the rendered text in a StringWriter and returns it whole.
     */
    protected String renderTemplate(String templateName, Map<String, Object> context) throws IOException
    {
        Writer writer = new StringWriter();
        templateRenderer.render(templateName, context, writer);

        return writer.toString();
    }

    /**
     * The error template sees only the exception, under the key exception, and none of the macro
     * parameters.
     */
    private String renderError(Exception ex) throws IOException
    {
        final Map<String, Object> model = ImmutableMap.<String, Object>builder()
                .put("exception", ex)
                .build();
        return renderTemplate("templates/macro/macro-error.vm", model);
    }    
}
