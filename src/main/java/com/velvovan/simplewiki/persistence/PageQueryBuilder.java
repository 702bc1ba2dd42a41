/*
 * Turns a PageQuery into a set of SQL criteria for page lookups. setPageQuery reads each field of
 * the query and adds a matching CriteriaBuilder to the inherited builders collection. Each builder
 * supplies one WHERE fragment with "?" placeholders, plus the values for those placeholders in the
 * same order. Favorites, recent pages and tags are looked up through the injected services while
 * setPageQuery runs and are passed on as page IDs. Text and body matching vary by database, chosen
 * from QueryBuilderUtils flags when each builder is created.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.velvovan.jira.persistence.AbstractBuilder;
import com.velvovan.jira.persistence.CriteriaBuilder;
import com.velvovan.jira.persistence.QueryBuilderUtils;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.service.PageViewService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PageQueryBuilder extends AbstractBuilder {

    private final UserFavouritePersistence userFavouritePersistence;
    private final TagPersistence tagPersistence;
    private final JiraAuthenticationContext authenticationContext;
    private final PageViewService pageViewService;

    /**
     * Limits results to the current user's favorite page IDs, fetched once in the constructor.
     * When favorite is false or the user has no favorites, it yields ID < 0 with no parameters
     * instead of an IN list with no placeholders. Example: favorites [4, 9] give ID IN (…) with
     * buildPlaceHolders(2) inside and params [4, 9].
     */
    private static class FavoriteCriteriaBuilder implements CriteriaBuilder {

        private Boolean favorite;
        private String currentUser;
        private List<Integer> userFavorites;

        public FavoriteCriteriaBuilder(Boolean favorite, UserFavouritePersistence userFavouritePersistence, String currentUser) {
            this.favorite = favorite;
            this.currentUser = currentUser;
            this.userFavorites = userFavouritePersistence.getFavoritePagesForUser(currentUser);
        }

        public String getWhere() {
            return favorite && userFavorites.size() > 0
                    ? String.format("ID IN (%s)", QueryBuilderUtils.buildPlaceHolders(userFavorites.size()))
                    : "ID < 0";
        }

        /**
         * Must return as many values as getWhere has placeholders, which is why both methods test
         * the same condition.
         */
        public List<? extends Object> getParams() {
            return
                    favorite && userFavorites.size() > 0
                    ? userFavorites
                    : Collections.EMPTY_LIST;
        }
    }

    /**
     * Limits results to the page IDs that PageViewService.getRecentPageIdsForUser returns for the
     * user, project key and count. An empty result gives ID < 0 with no parameters.
     */
    private static class RecentPagesCriteriaBuilder implements CriteriaBuilder {

        private Collection<Integer> recentPages;

        public RecentPagesCriteriaBuilder(String currentUser, String projectKey, Integer recentPagesCount, PageViewService pageViewService) {
            try {
                this.recentPages = pageViewService.getRecentPageIdsForUser(
                        currentUser, projectKey, recentPagesCount);
            } catch (WikiOperationException woe) {
                // Throwables.propagate wraps the checked WikiOperationException in a
                // RuntimeException, so neither this constructor nor setPageQuery has to declare
                // it.
                throw Throwables.propagate(woe);
            }
        }

        public String getWhere() {
            return recentPages.size() > 0
                    ? String.format("ID IN (%s)", QueryBuilderUtils.buildPlaceHolders(recentPages.size()))
                    : "ID < 0";
        }

        public List<? extends Object> getParams() {
            return
                    recentPages.size() > 0
                    ? new ArrayList<Integer>(recentPages)
                    : Collections.EMPTY_LIST;
        }
    }

    /**
     * A null archive means no archive filter, giving an empty WHERE fragment and no parameters;
     * otherwise ARCHIVED must equal the given flag.
     */
    private static class ArchiveCriteriaBuilder implements CriteriaBuilder {

        private Boolean archive;

        public ArchiveCriteriaBuilder(Boolean archive) {
            this.archive = archive;
        }

        public String getWhere() {
            return archive == null
                    ? ""
                    : "ARCHIVED = ?";
        }

        public List<Boolean> getParams() {
            return
                    archive == null
                    ? Collections.EMPTY_LIST
                    : Collections.singletonList(archive);
        }
    }

    /**
     * Same null-means-no-filter rule as ArchiveCriteriaBuilder, applied to the ANONYMOUS_ALLOWED
     * column.
     */
    private static class AnonymousAllowedCriteriaBuilder implements CriteriaBuilder {

        private Boolean anonymousAllowed;

        public AnonymousAllowedCriteriaBuilder(Boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
        }

        public String getWhere() {
            return anonymousAllowed == null
                    ? ""
                    : "ANONYMOUS_ALLOWED = ?";
        }

        public List<Boolean> getParams() {
            return
                    anonymousAllowed == null
                    ? Collections.EMPTY_LIST
                    : Collections.singletonList(anonymousAllowed);
        }
    }

    /**
     * Exact, case-sensitive match on the page NAME.
     */
    private static class PageKeyCriteriaBuilder implements CriteriaBuilder {

        private String name;

        public PageKeyCriteriaBuilder(String name) {
            this.name = name;
        }

        public String getWhere() {
            return "NAME = ?";
        }

        public List<? extends Object> getParams() {
            return Collections.singletonList(name);
        }
    }

    /**
     * Case-insensitive substring match on TITLE, done by upper-casing both the column and the
     * pattern. Example: "foo" becomes "%FOO%"; "%%" in the format string is a literal %.
     */
    private static class TitleCriteriaBuilder implements CriteriaBuilder {

        private String title;

        public TitleCriteriaBuilder(String title) {
            this.title = title;
        }

        public String getWhere() {
            return "UPPER( TITLE ) LIKE ?";
        }

        public List<String> getParams() {
            return Collections.singletonList(
                    String.format("%%%s%%", title.toUpperCase()));
        }
    }

    /**
     * Matches the text in either TITLE or BODY. The SQL form is picked once, at construction, from
     * the database type.
     */
    private static class TextCriteriaBuilder implements CriteriaBuilder {

        private String text;
        private boolean isMsSql;
        private boolean isPostgres;

        public TextCriteriaBuilder(String text) {
            this.text = text;
            this.isMsSql = QueryBuilderUtils.isMsSql();
            this.isPostgres = QueryBuilderUtils.isPostgres();
        }

        public String getWhere() {
            // On MS SQL, BODY is compared without UPPER, and getParams keeps the second pattern in
            // the caller's case to match.
            if (isMsSql) {
                return "(UPPER( TITLE ) LIKE ? OR BODY LIKE ?)";
            } else if (isPostgres) {
                // column names are quoted for Postgres
                return "(UPPER( \"TITLE\" ) LIKE ? OR UPPER( \"BODY\" ) LIKE ?)";
            } else {
                return "(UPPER( TITLE ) LIKE ? OR UPPER( BODY ) LIKE ?)";
            }

        }

        /**
         * Returns two values for the two placeholders, title first. Example: text "Wiki" gives
         * ["%WIKI%", "%Wiki%"] on MS SQL and ["%WIKI%", "%WIKI%"] elsewhere.
         */
        public List<String> getParams() {
            String upperPattern = String.format("%%%s%%", text.toUpperCase());
            return ImmutableList.<String>builder()
                    .add(upperPattern)
                    .add(
                    isMsSql
                    ? String.format("%%%s%%", text)
                    : upperPattern)
                    .build();
        }
    }

    private static class ProjectKeyCriteriaBuilder implements CriteriaBuilder {

        private String projectKey;

        public ProjectKeyCriteriaBuilder(String projectKey) {
            this.projectKey = projectKey;
        }

        public String getWhere() {
            return "PROJECT_KEY = ?";
        }

        public List<String> getParams() {
            return Collections.singletonList(projectKey);
        }
    }

    private static class OwnerCriteriaBuilder implements CriteriaBuilder {

        private String owner;

        public OwnerCriteriaBuilder(String owner) {
            this.owner = owner;
        }

        public String getWhere() {
            return "OWNER = ?";
        }

        public List<String> getParams() {
            return Collections.singletonList(owner);
        }
    }

    /**
     * Substring match on BODY alone. As in TextCriteriaBuilder, MS SQL skips UPPER and keeps the
     * pattern in the caller's case; unlike it, the column name here has no Postgres quoting.
     */
    private static class BodyCriteriaBuilder implements CriteriaBuilder {

        private String body;
        private boolean isMsSql;

        public BodyCriteriaBuilder(String body) {
            this.body = body;
            this.isMsSql = QueryBuilderUtils.isMsSql();
        }

        public String getWhere() {
            return
                    isMsSql
                    ? "BODY LIKE ?"
                    : "UPPER( BODY ) LIKE ?";
        }

        public List<String> getParams() {
            return Collections.singletonList(
                    String.format(
                    "%%%s%%",
                    isMsSql
                    ? body
                    : body.toUpperCase()));
        }
    }

    /**
     * Keeps only pages modified strictly after the date; a page modified exactly at it is
     * excluded.
     */
    private static class NewerThanCriteriaBuilder implements CriteriaBuilder {

        private Date newerThanDate;

        public NewerThanCriteriaBuilder(Date newerThanDate) {
            this.newerThanDate = newerThanDate;
        }

        public String getWhere() {
            return "MODIFIED_DATE > ?";
        }

        public List<Date> getParams() {
            return Collections.singletonList(newerThanDate);
        }
    }

    /**
     * Keeps only pages modified strictly before the date; a page modified exactly at it is
     * excluded.
     */
    private static class OlderThanCriteriaBuilder implements CriteriaBuilder {

        private Date olderThanDate;

        public OlderThanCriteriaBuilder(Date olderThanDate) {
            this.olderThanDate = olderThanDate;
        }

        public String getWhere() {
            return "MODIFIED_DATE < ?";
        }

        public List<Date> getParams() {
            return Collections.singletonList(olderThanDate);
        }
    }

    /**
     * Resolves the tags to page IDs through TagPersistence at construction, then filters on those
     * IDs. When no page matches, it gives ID < 0 with no parameters.
     */
    private static class TagCriteriaBuilder implements CriteriaBuilder {

        private Set<String> tags;
        private Set<Integer> pages;

        public TagCriteriaBuilder(Set<String> tags, TagPersistence tagPersistence) {
            this.tags = tags;
            pages = tagPersistence.getPagesByTags(tags);
        }

        public String getWhere() {
            return !pages.isEmpty()
                    ? String.format("ID IN (%s)", QueryBuilderUtils.buildPlaceHolders(pages.size()))
                    : "ID < 0";
        }

        /**
         * Returns the Set itself, so the IDs fill the placeholders in that set's iteration order.
         */
        public Set<Integer> getParams() {
            return !pages.isEmpty()
                    ? pages
                    : Collections.EMPTY_SET;
        }
    }

    public PageQueryBuilder(UserFavouritePersistence userFavouritePersistence,
            TagPersistence tagPersistence, JiraAuthenticationContext authenticationContext,
            PageViewService pageViewService) {
        this.userFavouritePersistence = userFavouritePersistence;
        this.tagPersistence = tagPersistence;
        this.authenticationContext = authenticationContext;
        this.pageViewService = pageViewService;
    }

    /**
     * Adds one criteria builder for each filter present in pageQuery and returns this for
     * chaining; a null query adds nothing. Criteria pile up across calls, so a second call adds to
     * the first call's criteria. Empty strings count as absent for the string filters. The archive
     * and anonymous-allowed builders are always added because they handle null themselves.
     */
    public PageQueryBuilder setPageQuery(PageQuery pageQuery) {
        if (pageQuery == null) {
            return this;
        }
        if (StringUtils.isNotEmpty(pageQuery.getProjectKey())) {
            builders.add(new ProjectKeyCriteriaBuilder(pageQuery.getProjectKey()));
        }
        if (pageQuery.getTags() != null && !pageQuery.getTags().isEmpty()) {
            builders.add(new TagCriteriaBuilder(pageQuery.getTags(), tagPersistence));
        }
        if (pageQuery.getFavorite() != null) {
            // Favorites and recent pages both need a logged-in user, since getUser() is
            // dereferenced without a null check.
            builders.add(new FavoriteCriteriaBuilder(
                    pageQuery.getFavorite(), userFavouritePersistence,
                    authenticationContext.getUser().getName()));
        }

        if (pageQuery.getRecentPagesCount() != null) {
            // The project key is passed as is, even when empty or null.
            builders.add(new RecentPagesCriteriaBuilder(authenticationContext.getUser().getName(),
                    pageQuery.getProjectKey(), pageQuery.getRecentPagesCount(), pageViewService));
        }

        builders.add(new ArchiveCriteriaBuilder(pageQuery.getArchive()));
        builders.add(new AnonymousAllowedCriteriaBuilder(pageQuery.getAnonymousAllowed()));
        if (StringUtils.isNotEmpty(pageQuery.getPageKey())) {
            builders.add(new PageKeyCriteriaBuilder(pageQuery.getPageKey()));
        }
        if (StringUtils.isNotEmpty(pageQuery.getTitle())) {
            builders.add(new TitleCriteriaBuilder(pageQuery.getTitle()));
        }
        if (StringUtils.isNotEmpty(pageQuery.getOwner())) {
            builders.add(new OwnerCriteriaBuilder(pageQuery.getOwner()));
        }
        if (StringUtils.isNotEmpty(pageQuery.getBody())) {
            builders.add(new BodyCriteriaBuilder(pageQuery.getBody()));
        }
        if (pageQuery.getNewerThan() != null) {
            builders.add(new NewerThanCriteriaBuilder(pageQuery.getNewerThan()));
        }
        if (pageQuery.getOlderThan() != null) {
            builders.add(new OlderThanCriteriaBuilder(pageQuery.getOlderThan()));
        }
        if (StringUtils.isNotEmpty(pageQuery.getText())) {
            builders.add(new TextCriteriaBuilder(pageQuery.getText()));
        }


        return this;
    }
}
