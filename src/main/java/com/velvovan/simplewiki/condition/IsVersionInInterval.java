package com.velvovan.simplewiki.condition;

import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Determines if the current Jira version is within the Major and Minor version interval descibed by the "greaterOrEqualTo" and "lessThan" parameters.
 */
public class IsVersionInInterval implements Condition
{
    static final String PARAM_GREATER_OR_EQUAL_TO = "greaterOrEqualTo";
    static final String PARAM_LESS_THAN = "lessThan";

    private Version greaterOrEqualTo;
    private Version lessThan;
    private BuildUtilsInfo buildUtilsInfo;

    public IsVersionInInterval(BuildUtilsInfo buildUtilsInfo) {
        this.buildUtilsInfo = buildUtilsInfo;
    }

    @Override
    public void init(Map<String, String> paramMap) throws PluginParseException {
        // A missing parameter yields an undefined Version, which disables that bound; a
        // non-numeric part makes Integer.parseInt throw NumberFormatException.
        greaterOrEqualTo = new Version(paramMap.get(PARAM_GREATER_OR_EQUAL_TO));
        lessThan = new Version(paramMap.get(PARAM_LESS_THAN));
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context){
        // Only the first two numbers are read, so a three-part release compares by major and minor
        // alone.
        Version current = new Version(buildUtilsInfo.getVersionNumbers());
        // The interval is half-open. With bounds 6.4 and 7.0, versions 6.4 and 6.9 match but 7.0
        // does not. An undefined bound is skipped, so an empty map shows the fragment for every
        // version.
        return (!greaterOrEqualTo.isDefined() || !current.lessThan(greaterOrEqualTo))
                && (!lessThan.isDefined() || current.lessThan(lessThan));
    }

    @Override
    public String toString(){
        return String.format("[%s, %s] for %s", greaterOrEqualTo, lessThan, new Version(buildUtilsInfo.getVersionNumbers()));
    }

    public static class Version {
        public Integer major = null;
        public Integer minor = null;

        /**
         * The String version must be in the format X.Y where X is the major version and Y is the minor version.
         * @param versionString The version String.
         */
        public Version(String versionString){
            if (StringUtils.isNotBlank(versionString)){
                // A string of "7" gives 7.0 and "7.1.2" gives 7.1. A string of "." splits to an
                // empty array, so the length check leaves the Version undefined instead of
                // throwing.
                String[] vector = versionString.trim().split("\\.");
                if (vector.length > 0){
                    major = Integer.parseInt(vector[0]);
                    minor = vector.length == 1 ? 0 : Integer.parseInt(vector[1]);
                }
            }
        }

        /**
         * Where array[0] is the Major value and array[1] is the Minor version.
         * @param vector An array with two elements.
         */
        public Version(int[] vector){
            // Elements past index 1 are ignored; an array with fewer than two elements throws
            // ArrayIndexOutOfBoundsException.
            this(vector[0], vector[1]);
        }

        public Version(int major, int minor){
            this.major = major;
            this.minor = minor;
        }

        /**
         * An undefined Version is never less than anything.
         * @param that The Version to compare with.
         * @return True if this Version is numerically less than 'that' Version.
         */
        public boolean lessThan(Version that){
            if (this.isDefined() && that.isDefined()){
                // Majors decide first, and minors only when the majors are equal: 6.9 < 7.0 and
                // 7.0 < 7.1. The equals call compares the Integer values; == would compare boxed
                // references.
                return major < that.major || (major.equals(that.major) && minor < that.minor);
            }
            return false;
        }

        public boolean isDefined(){
            return major != null && minor != null;
        }

        @Override
        public String toString(){
            // An undefined bound prints as "null" in the interval text.
            if (!isDefined()) return "null";
            return major + "." + minor;
        }
    }
}
