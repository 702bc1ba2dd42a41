/*
 * Collects optional equality and date-range conditions on PageView rows. Each setter adds at most
 * one criterion to the inherited builders and returns this for chaining. Null values and empty
 * strings add nothing.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.jira.persistence.AbstractBuilder;
import com.velvovan.jira.persistence.CriteriaBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class PageViewQueryBuilder extends AbstractBuilder {

    public PageViewQueryBuilder setPageName(final String pageName) {
        return addSingleCondition("PAGE_NAME = ?", pageName);
    }

    public PageViewQueryBuilder setProject(final String project) {
        return addSingleCondition("PAGE_PROJECT = ?", project);
    }

    public PageViewQueryBuilder setUsername(final String username) {
        return addSingleCondition("USER = ?", username);
    }

    public PageViewQueryBuilder setIpAddress(final String ipAddress) {
        return addSingleCondition("IP_ADDRESS = ?", ipAddress);
    }

    /**
     * Keeps only views strictly after the begin date; a view at exactly that moment is excluded.
     */
    public PageViewQueryBuilder setBeginDate(final Date beginDate) {
        return addSingleCondition("VIEW_DATE > ?", beginDate);
    }

    public PageViewQueryBuilder setEndDate(final Date endDate) {
        if (endDate == null) {
            return this;
        }
        // Moves the bound one calendar day later in the default time zone so that the end date
        // counts as inclusive. For example, an end date at midnight at the start of a day admits
        // views up to the end of that day.
        final DateTime date = new DateTime(endDate.getTime());
        return addSingleCondition("VIEW_DATE < ?", date.plusDays(1).toGregorianCalendar().getTime());
    }

    /**
     * The anonymous criterion captures queryPart and param, so each call adds its own criterion
     * with exactly one placeholder and one value.
     */
    private PageViewQueryBuilder addSingleCondition(final String queryPart, final Object param) {
        if (param instanceof String && StringUtils.isEmpty(((String) param))) {
            return this;
        }
        if (param != null) {
            builders.add(new CriteriaBuilder() {

                public String getWhere() {
                    return queryPart;
                }

                public Collection<? extends Object> getParams() {
                    return Collections.singletonList(param);
                }
            });
        }
        return this;
    }
}
