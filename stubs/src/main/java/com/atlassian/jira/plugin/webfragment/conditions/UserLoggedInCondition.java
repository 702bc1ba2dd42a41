/* Stand-in for the host's UserLoggedInCondition (the host is not served by any registry): shows a fragment only when the page context has a user. */
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.plugin.web.Condition;

import java.util.Map;

public class UserLoggedInCondition implements Condition {

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        return context.get("user") != null;
    }
}
