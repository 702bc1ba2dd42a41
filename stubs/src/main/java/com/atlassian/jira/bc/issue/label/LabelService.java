/* Stand-in for the host's LabelService (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.jira.bc.issue.label;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

public interface LabelService {
    LabelSuggestionResult getSuggestedLabels(ApplicationUser user, Long issueId, String token);

    interface LabelSuggestionResult {
        Set<String> getSuggestions();
    }
}
