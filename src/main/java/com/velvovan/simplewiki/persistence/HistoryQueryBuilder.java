/*
 * Assembles a history query from optional filters. Each setter appends one criteria object to the
 * inherited builders list and returns this for chaining. Each criteria object supplies a where
 * fragment and a parameter list in matching placeholder order. Project key and user filters take a
 * map whose true entries are included and false entries excluded, separated by the shared split
 * helper. Date conditions are joined with AND, and the page filter picks its column by a flag.
 */
package com.velvovan.simplewiki.persistence;

import com.velvovan.jira.persistence.AbstractBuilder;
import com.velvovan.jira.persistence.CriteriaBuilder;
import com.velvovan.jira.persistence.QueryBuilderUtils;
import com.velvovan.simplewiki.dto.DateCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class HistoryQueryBuilder extends AbstractBuilder {
    /**
     * Filters on PROJECT_KEY; a null or empty map gives an empty fragment.
     */
    private static class ProjectKeyCriteriaBuilder implements CriteriaBuilder {
        private Map<String, Boolean> projectKeys;

        public ProjectKeyCriteriaBuilder(Map<String, Boolean> projectKeys) {
            this.projectKeys = projectKeys;
        }

        @Override
        public String getWhere() {
            StringBuilder where = new StringBuilder();
            if (projectKeys != null && !projectKeys.isEmpty()) {
                Pair<Collection<String>, Collection<String>> includeExclude = split(projectKeys);
                Collection<String> include = includeExclude.getLeft();
                Collection<String> exclude = includeExclude.getRight();
                // Example: the map {A=true, B=false, C=true} yields an IN list with two
                // placeholders, then AND, then a NOT IN list with one placeholder.
                if (!include.isEmpty()) {
                    where.append("PROJECT_KEY IN (").append(QueryBuilderUtils.buildPlaceHolders(include.size())).append(")");
                }
                if (!exclude.isEmpty()) {
                    if (where.length() > 0) {
                        where.append(" AND ");
                    }
                    where.append("PROJECT_KEY NOT IN (").append(QueryBuilderUtils.buildPlaceHolders(exclude.size())).append(")");
                }
            }
            return where.toString();
        }

        @Override
        public List<String> getParams() {
            // Include values come first and exclude values second, the same order in which the
            // fragment lists them, so the parameters line up with the placeholders.
            Pair<Collection<String>, Collection<String>> includeExclude = split(projectKeys);
            Collection<String> include = includeExclude.getLeft();
            Collection<String> exclude = includeExclude.getRight();
            List<String> params = new ArrayList<String>(include);
            params.addAll(exclude);
            return params;
        }
    }

    /**
     * Matches one page, on PAGE_ID with the Integer id when generateForDocHistory is true, and
     * otherwise on DOCUMENT_ID with the id as a string.
     */
    private static class PageCriteriaBuilder implements CriteriaBuilder {
        private Integer pageId;
        private boolean generateForDocHistory;

        public PageCriteriaBuilder(Integer pageId, boolean generateForDocHistory) {
            this.pageId = pageId;
            this.generateForDocHistory = generateForDocHistory;
        }

        @Override
        public String getWhere() {
            return generateForDocHistory ? "PAGE_ID = ?" : "DOCUMENT_ID = ?";
        }

        @Override
        public List getParams() {
            // The DOCUMENT_ID branch calls toString, so pageId must be non-null there.
            return generateForDocHistory ? Collections.singletonList(pageId) : Collections
                    .singletonList(pageId.toString());
        }
    }

    /**
     * Turns each date condition into one MODIFIED_DATE comparison, with BEFORE as strictly less
     * and AFTER as strictly greater; a null list gives an empty fragment and no parameters.
     */
    private static class UpdateDateCriteriaBuilder implements CriteriaBuilder {
        private List<DateCondition> updateDates;

        public UpdateDateCriteriaBuilder(List<DateCondition> updateDates) {
            this.updateDates = updateDates;
        }

        @Override
        public String getWhere() {
            StringBuilder where = new StringBuilder();
            if (updateDates == null) {
                return where.toString();
            }
            // Example: the list [AFTER d1, BEFORE d2] gives MODIFIED_DATE > ? AND MODIFIED_DATE <
            // ?, which bounds a range, with parameters d1 then d2.
            for (DateCondition condition : updateDates) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                switch (condition.getOperator()) {
                    case BEFORE:
                        where.append("MODIFIED_DATE < ?");
                        break;
                    case AFTER:
                        where.append("MODIFIED_DATE > ?");
                        break;
                }
            }
            return where.toString();
        }

        @Override
        public List<Date> getParams() {
            List<Date> result = new ArrayList<Date>();
            if (updateDates != null) {
                for (DateCondition condition : updateDates) {
                    // Values are collected in the same condition order as the fragment is built.
                    result.addAll(condition.getValues());
                }
            }
            return result;
        }
    }

    /**
     * Uses the same include and exclude scheme as the project key filter, applied to
     * MODIFIED_USER.
     */
    private static class UserCriteriaBuilder implements CriteriaBuilder {
        private Map<String, Boolean> users;

        public UserCriteriaBuilder(Map<String, Boolean> users) {
            this.users = users;
        }

        @Override
        public String getWhere() {
            StringBuilder where = new StringBuilder();
            if (users != null && !users.isEmpty()) {
                Pair<Collection<String>, Collection<String>> includeExclude = split(users);
                Collection<String> include = includeExclude.getLeft();
                Collection<String> exclude = includeExclude.getRight();
                if (!include.isEmpty()) {
                    where.append("MODIFIED_USER IN (").append(QueryBuilderUtils.buildPlaceHolders(include.size())).append(")");
                }
                if (!exclude.isEmpty()) {
                    if (where.length() > 0) {
                        where.append(" AND ");
                    }
                    where.append("MODIFIED_USER NOT IN (").append(QueryBuilderUtils.buildPlaceHolders(exclude.size())).append(")");
                }
            }
            return where.toString();
        }

        @Override
        public List<String> getParams() {
            Pair<Collection<String>, Collection<String>> includeExclude = split(users);
            Collection<String> include = includeExclude.getLeft();
            Collection<String> exclude = includeExclude.getRight();
            List<String> params = new ArrayList<String>(include);
            params.addAll(exclude);
            return params;
        }
    }

    /**
     * Calling a setter twice adds a second criteria rather than replacing the first one.
     */
    public HistoryQueryBuilder setProjectKeys(Map<String, Boolean> projectKeys) {
        builders.add(new ProjectKeyCriteriaBuilder(projectKeys));
        return this;
    }

    public HistoryQueryBuilder setUsers(Map<String, Boolean> users) {
        builders.add(new UserCriteriaBuilder(users));
        return this;
    }

    public HistoryQueryBuilder setPage(Integer pageId, boolean generateForDocHistory) {
        builders.add(new PageCriteriaBuilder(pageId, generateForDocHistory));
        return this;
    }

    public HistoryQueryBuilder setUpdateDates(List<DateCondition> updateDates) {
        builders.add(new UpdateDateCriteriaBuilder(updateDates));
        return this;
    }

    /**
     * Entries mapped to TRUE go left and entries mapped to FALSE go right; entries with a null
     * value are dropped from both. The size/2 figures are only initial capacities, and values must
     * not be null.
     */
    private static <T> Pair<Collection<T>, Collection<T>> split(Map<T, Boolean> values) {
        Collection<T> trueList = new ArrayList<T>(values.size() / 2);
        Collection<T> falseList = new ArrayList<T>(values.size() / 2);
        for (Map.Entry<T, Boolean> entry : values.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                trueList.add(entry.getKey());
            } else if (Boolean.FALSE.equals(entry.getValue())) {
                falseList.add(entry.getKey());
            }
        }
        return Pair.of(trueList, falseList);
    }
}
