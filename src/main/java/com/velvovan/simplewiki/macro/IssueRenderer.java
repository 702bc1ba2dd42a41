/*
 * Turns one Jira issue into HTML. renderIssue translates each requested field name through
 * propertyMap, then picks a reader from propertyReaders or falls back to the default reader. It
 * stores the reader's value plus an "include" flag in the template map, then adds the issue URL,
 * key and resolution before rendering. Both maps and all readers are built once in the
 * constructor. The caller's map is mutated and may be shared across calls, so values from one
 * issue stay until a later call overwrites them; a null issue writes no field values.
 */
package com.velvovan.simplewiki.macro;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.google.common.collect.ImmutableMap;

import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.util.StringUtils;

public class IssueRenderer {

    private static interface IssuePropertyReader {
        /** The key that the reader is an implementation for.
         * The singular key isn't guaranteed as some implementation will handle a group of keys. */
        String getSupportedPropertyKey();

        Object getPropertyValue(String key, Issue issue) throws Exception;
    }

    /**
     * Formats the estimate and time-spent properties through JiraDurationUtils; a missing or zero
     * value becomes null rather than a formatted zero.
     */
    private static class DurationPropertyReader implements IssuePropertyReader {

        private JiraDurationUtils jiraDurationUtils;
        /**
         * Must match the keys this reader is registered under in initializeReaders; any other key
         * is rejected with a RuntimeException.
         */
        public static List<String> supportedKeys = Arrays.asList(new String[] { "originalEstimate", "timeSpent", "estimate" });

        public DurationPropertyReader() {
            jiraDurationUtils = ComponentAccessor.getComponentOfType(JiraDurationUtils.class);
        }

        @Override
        public String getSupportedPropertyKey() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Object getPropertyValue(String key, Issue issue) throws Exception {
            if (!supportedKeys.contains(key)) {
                throw new RuntimeException("Unsupported key: " + key);
            }
            // Reads the getter via commons-beanutils, e.g. "estimate" calls getEstimate();
            // anything other than a Long or null is rejected.
            Object property = PropertyUtils.getProperty(issue, key);
            if (property == null) {
                return null;
            }
            if (!(property instanceof Long)) {
                throw new RuntimeException("Invalid value: " + property);
            }

            Long duration = (Long) property;
            if (duration == 0) {
                return null;
            }
            return jiraDurationUtils.getShortFormattedDuration(duration);
        }
    }

    private static class DefaultIssuePropertyReader implements IssuePropertyReader {

        private TimeZoneManager timeZoneManager;

        public DefaultIssuePropertyReader(TimeZoneManager timeZoneManager) {
            this.timeZoneManager = timeZoneManager;
        }

        @Override
        public String getSupportedPropertyKey() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Object getPropertyValue(String key, Issue issue) throws Exception {
            // Prefers the object-returning getter when the issue declares one, e.g. "resolution"
            // reads "resolutionObject" if that property exists; otherwise the plain key is read.
            String optionalKey = key + "Object";
            if (PropertyUtils.getPropertyDescriptor(issue, optionalKey) != null) {
                key = optionalKey;
            }

            Object property = PropertyUtils.getProperty(issue, key);
            // A new SimpleDateFormat is built per call because instances hold mutable state;
            // non-Date values, null included, go to the template unchanged.
            if (property instanceof Date) {
                DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
                formatter.setTimeZone(timeZoneManager.getLoggedInUserTimeZone());
                return formatter.format((Date) property);
            } else {
                return property;
            }
        }
    }

    /**
     * Formats issue.getCreated() in the user's time zone and ignores the key argument; the pattern
     * gives abbreviated month, a comma, unpadded day, then year.
     */
    private static class IssueCreatedPropertyReader implements IssuePropertyReader {

        private TimeZoneManager timeZoneManager;

        public IssueCreatedPropertyReader(TimeZoneManager timeZoneManager) {
            this.timeZoneManager = timeZoneManager;
        }

        @Override
        public String getSupportedPropertyKey() {
            return "created";
        }

        @Override
        public Object getPropertyValue(String key, Issue issue) throws Exception {
            DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            formatter.setTimeZone(timeZoneManager.getLoggedInUserTimeZone());
            return formatter.format(issue.getCreated());
        }
    }
    private static Logger log = Logger.getLogger(IssueRenderer.class);
    private static String DATE_FORMAT = "MMM, d yyyy";
    private IssueManager issueManager;
    private JiraBaseUrls jiraBaseUrls;
    /**
     * Keyed by bean property name after propertyMap translation; one DurationPropertyReader
     * instance serves all three duration keys.
     */
    private Map<String, IssuePropertyReader> propertyReaders;
    /**
     * Translates user-facing field names to issue bean property names; names not listed pass
     * through unchanged.
     */
    private Map<String, String> propertyMap;
    private final TemplateRenderer templateRenderer;
    IssuePropertyReader defaultIssuePropertyReader;

    public IssueRenderer(IssueManager issueManager, TemplateRenderer templateRenderer, JiraBaseUrls jiraBaseUrls, TimeZoneManager timeZoneManager) {
        this.issueManager = issueManager;
        this.templateRenderer = templateRenderer;
        this.jiraBaseUrls = jiraBaseUrls;
        this.initializeReaders(timeZoneManager);
        this.initializeProperties();
    }

    private void initializeProperties() {
        propertyMap = new ImmutableMap.Builder<String, String>().
                put("components", "componentObjects").
                put("createdDate", "created").
                put("updatedDate", "updated").
                put("timeRemaining", "estimate").
                put("timeEstimated", "originalEstimate").
                build();

    }

    private void initializeReaders(TimeZoneManager timeZoneManager) {
        DurationPropertyReader durationPropertyReader = new DurationPropertyReader();
        propertyReaders = new ImmutableMap.Builder<String, IssuePropertyReader>().
                put("originalEstimate", durationPropertyReader).
                put("timeSpent", durationPropertyReader).
                put("estimate", durationPropertyReader).
                put("created", new IssueCreatedPropertyReader(timeZoneManager)).
                build();

        defaultIssuePropertyReader = new DefaultIssuePropertyReader(timeZoneManager);
    }

    private IssuePropertyReader getPropertyReader(String key) {
        IssuePropertyReader reader = propertyReaders.get(key);
        if (reader == null) {
            return defaultIssuePropertyReader;
        } else {
            return reader;
        }

    }

    private String getIssueUrl(Issue issue) {
        return String.format("%s/browse/%s", jiraBaseUrls.baseUrl(), issue.getKey());
    }

    /**
     * Fields are handled in the given order, and a null array skips straight to the per-issue
     * entries. Any exception a reader throws propagates to the caller.
     */
    public String renderIssue(Issue issue, String[] fields, String template, Map<String, Object> map) throws Exception {

        if (map == null) {
            map = new HashMap<String, Object>();
        }

        if (fields != null) {
            for (String field : fields) {
                if (propertyMap.containsKey(field)) {
                    // Trace: "timeRemaining" becomes "estimate", so its value is stored under
                    // "estimate", its flag is "includeEstimate", and the duration reader formats
                    // it.
                    field = propertyMap.get(field);
                }
                // "-key" hides the key column and shows the issue's summary instead. With no issue
                // (the table header) a summary left by a row stays; otherwise it is just set to true.
                if (field.equals("-key")) {
                    map.put("hideKey", true);
                    if(issue != null || !map.containsKey("summary")) map.put("summary", issue == null ? true : issue.getSummary());
                } else {
                    IssuePropertyReader reader = getPropertyReader(field);
                    // With a null issue only the include flag is written, so a header render
                    // leaves earlier row values in the map untouched.
                    if (issue!=null) {
                        map.put(field, reader.getPropertyValue(field, issue));
                    }
                }
                // The flag is "include" plus the translated field with its first letter
                // upper-cased, e.g. "createdDate" gives "includeCreated". For "-key" the dash
                // stays, giving "include-key".
                map.put("include" + StringUtils.capitalizeFirstLetter(field), true);
            }
        }

        if(issue!=null){
            map.put("resolutionObject", issue.getResolutionObject());
            map.put("issueUrl", getIssueUrl(issue));
            map.put("key", issue.getKey());
        }

        Writer writer = new StringWriter();
        templateRenderer.render(template, map, writer);

        return writer.toString();

    }
}
