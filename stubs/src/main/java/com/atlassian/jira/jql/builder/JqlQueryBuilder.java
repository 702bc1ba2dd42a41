/* Stand-in for the host's JqlQueryBuilder (the host is not served by any registry): builds a query whose query string is the JQL text. */
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

public class JqlQueryBuilder {
    private final JqlClauseBuilder where = new JqlClauseBuilder();

    private JqlQueryBuilder() {
    }

    public static JqlQueryBuilder newBuilder() {
        return new JqlQueryBuilder();
    }

    public JqlClauseBuilder where() {
        return where;
    }

    public Query buildQuery() {
        return new QueryImpl(null, where.buildJql());
    }
}
