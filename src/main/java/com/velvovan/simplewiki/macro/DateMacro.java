/*
 * Parses the macro body as a date and time in one of four fixed patterns and shows it in the
 * logged-in user's time zone, with the date and the time as separate strings rendered through
 * date.vm. The macro is inline, and its body arrives as raw text. A body that matches no pattern
 * in full raises IncorrectParamException, which AbstractMacro shows as the error template.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.TokenType;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.IncorrectParamException;

import java.io.StringWriter;
import java.io.Writer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Renders date and time contained in body parameter of the macro
 */
public class DateMacro extends AbstractMacro {

    /**
     * Asked for the logged-in user's time zone on each render, so output follows whoever views the
     * page.
     */
    private TimeZoneManager timeZoneManager;

    public DateMacro(TemplateRenderer templateRenderer, TimeZoneManager timeZoneManager, LicensingUtils licensingUtils) {
        super(licensingUtils, templateRenderer);
        this.timeZoneManager = timeZoneManager;
    }

    @Override
    public TokenType getTokenType(Map parameters, String body, RenderContext context) {
        return TokenType.INLINE;
    }

    @Override
    public boolean hasBody() {
        return true;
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
        return buildDate(params, body);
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

    private String buildDate(Map<String, Object> params, String body) throws Exception {

        Writer writer = new StringWriter();

        // Tried in order, and a pattern wins only if it consumes the whole body. Input ending in a
        // zone matches one of the first two patterns. Input without a zone fails those and falls
        // to the last two.
        String[] format = {"yyyy-MM-dd HH:mm z",
                "yyyy-MM-dd HH:mm:ss z",
                "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd HH:mm:ss"};

        // No time zone is set on the input format, so input without a zone is read in the JVM
        // default zone, not the user's.
        SimpleDateFormat inputFormat = new SimpleDateFormat();
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm z");
        
        TimeZone userTimeZone = this.timeZoneManager.getLoggedInUserTimeZone();
        outputDateFormat.setTimeZone(userTimeZone);
        outputTimeFormat.setTimeZone(userTimeZone);

        Date date = null;

        for (String s : format) {
            // A fresh ParsePosition is needed for each pattern, because parse advances the index
            // and the check below compares it to the body length.
            ParsePosition p = new ParsePosition(0);
            inputFormat.applyPattern(s);
            date = inputFormat.parse(body, p);
            
            // fail if some input text remains
            if (body.length() != p.getIndex()) {
                // Input with seconds parsed by the "yyyy-MM-dd HH:mm" pattern stops before ":ss";
                // the index is short of the length, so the match is discarded and the ":ss"
                // pattern is tried next.
                date = null;
            }

            if (date != null) {
                break;
            }
        }

        if (date != null) {
             // Both strings go into the shared params map that date.vm reads.
             params.put("formattedDate", outputDateFormat.format(date));
             params.put("formattedTime", outputTimeFormat.format(date));
        } 
        else 
        {
            throw new IncorrectParamException("Can not parse date: " + body);
        }

        this.templateRenderer.render("qs/macro/date.vm", params, writer);
        
        return writer.toString();
    }
}
