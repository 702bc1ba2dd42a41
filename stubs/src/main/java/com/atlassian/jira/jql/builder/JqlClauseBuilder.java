/* Stand-in for the host's JqlClauseBuilder (the host is not served by any registry): collects the JQL conditions the plug-in adds. */
package com.atlassian.jira.jql.builder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JqlClauseBuilder {
    private final List<String> clauses = new ArrayList<String>();

    JqlClauseBuilder() {
    }

    public JqlClauseBuilder updatedAfter(Date date) {
        clauses.add("updated >= \"" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date) + "\"");
        return this;
    }

    String buildJql() {
        return String.join(" AND ", clauses);
    }
}
