/* Stand-in for the host's QueryImpl (the host is not served by any registry): holds the where clause and query string it is built with. */
package com.atlassian.query;

public class QueryImpl implements Query {

    private final Object whereClause;
    private final String queryString;

    public QueryImpl(Object whereClause, String queryString) {
        this.whereClause = whereClause;
        this.queryString = queryString;
    }

    public Object getWhereClause() {
        return whereClause;
    }

    public String getQueryString() {
        return queryString;
    }
}
