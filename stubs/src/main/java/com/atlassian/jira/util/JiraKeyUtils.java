/* Stand-in for the host's JiraKeyUtils (the host is not served by any registry): finds issue keys such as ABC-12 in a text. */
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JiraKeyUtils {
    private static final Pattern ISSUE_KEY = Pattern.compile("(?<![A-Za-z0-9_])[A-Z][A-Z0-9_]+-[0-9]+");

    private JiraKeyUtils() {
    }

    public static List<String> getIssueKeysFromString(String text) {
        List<String> keys = new ArrayList<String>();
        if (text == null) {
            return keys;
        }
        Matcher matcher = ISSUE_KEY.matcher(text);
        while (matcher.find()) {
            keys.add(matcher.group());
        }
        return keys;
    }
}
