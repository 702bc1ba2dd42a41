/*
 * Records page views as PageView rows through ActiveObjects and reads them back by user, project,
 * page and date range, newest first. Filtered lookups with optional arguments go through
 * PageViewQueryBuilder; the other queries are written inline.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.PageView;

import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;

public class PageViewPersistence {

    private final ActiveObjects ao;

    public PageViewPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Each call inserts a new row, so the same user viewing the same page again adds another row
     * instead of updating one.
     */
    public void logView(String pageName, String pageProject, String user, String ipAddress, Date date) {

        ao.create(
                PageView.class,
                new DBParam("VIEW_DATE", date),
                new DBParam("USER", user),
                new DBParam("IP_ADDRESS", ipAddress),
                new DBParam("PAGE_NAME", pageName),
                new DBParam("PAGE_PROJECT", pageProject));
    }

    public PageView[] getViewsForUser(String user) {
        Query query = Query.select()
                .where("USER = ?", user)
                .order("VIEW_DATE DESC");

        return ao.find(PageView.class, query);
    }

    public PageView[] getViewsForUserAndProject(String user, String projectKey) {
        Query query = Query.select().order("VIEW_DATE DESC");

        // With no project key, the user's views from all projects are returned.
        if (StringUtils.isEmpty(projectKey)) {
            query.where("USER = ?", user);
        } else {
            query.where("USER = ? AND PAGE_PROJECT = ?", user, projectKey);
        }

        return ao.find(PageView.class, query);
    }

    /**
     * Returns only the newest matching view, through the descending order with limit 1, or null
     * when the user has never viewed the page.
     */
    public Date getLastViewedDateForPage(String user, String pageName, String pageProject) {
        Query query = Query.select()
                .order("VIEW_DATE DESC")
                .limit(1)
                .where(
                "PAGE_NAME = ? AND PAGE_PROJECT = ? AND USER = ?",
                pageName, pageProject, user);

        PageView[] entries = ao.find(PageView.class, query);

        return entries.length == 0 ? null : entries[0].getViewDate();
    }

    /**
     * Null or empty arguments add no condition, so passing only pageName and pageProject returns
     * every recorded view of that page. PageViewQueryBuilder moves the end date one day later.
     */
    public PageView[] getViewsForPage(String pageName, String pageProject, String username,
            String ipAddress, Date beginDate, Date endDate) {
        PageViewQueryBuilder queryBuilder = new PageViewQueryBuilder()
                .setUsername(username)
                .setPageName(pageName)
                .setProject(pageProject)
                .setIpAddress(ipAddress)
                .setBeginDate(beginDate)
                .setEndDate(endDate);

        Query query = queryBuilder.getQuery().order("VIEW_DATE DESC");

        return ao.find(PageView.class, query);
    }

    public void deleteViewsOlderThan(Date date) {
        // Loads every row viewed strictly before the date, then deletes them all in one call; rows
        // at exactly that date are kept.
        ao.delete(ao.find(PageView.class, "VIEW_DATE < ?", date));
    }
}
