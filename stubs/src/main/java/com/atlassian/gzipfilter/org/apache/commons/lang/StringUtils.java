/* Stand-in for the host's repackaged StringUtils (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.gzipfilter.org.apache.commons.lang;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
