/*
 * Declares the settings contract: two read-only string keys, plus thirteen getter/setter pairs of
 * int, boolean and Date values. No storage or defaults are defined here, so each implementation
 * decides how the values are kept.
 */
package com.velvovan.simplewiki;

import java.util.Date;

public interface WikiPluginProperties {

    /**
     * This value and the project tab key are read-only, since they have no setters.
     */
    String getPluginKey();

    String getProjectTabKey();

    /**
     * This is the only boolean getter with an "is" prefix; the other boolean getters use "get".
     */
    boolean isJsErrorLoggingEnabled();

    void setJsErrorLoggingEnabled(boolean jsErrorLoggingEnabled);

    int getNumberOfProjectsToShow();

    void setNumberOfProjectsToShow(int numberOfProjectsToShow);

    boolean getShowRecentProjects();

    void setShowRecentProjects(boolean showRecentProjects);

    int getNumberOfPagesToShow();

    void setNumberOfPagesToShow(int numberOfPagesToShow);

    boolean getShowRecentPages();

    void setShowRecentPages(boolean showRecentPages);

    boolean getShowFavoritePages();

    void setShowFavoritePages(boolean showFavoritePages);

    int getNumberOfFavoritePagesToShow();

    void setNumberOfFavoritePagesToShow(int number);

    int getPageAccessLogCleanupIntervalInDays();

    void setPageAccessLogCleanupIntervalInDays(int pageAccessLogCleanupIntervalInDays);

    boolean getShowRelatedToIssuePages();

    void setShowRelatedToIssuePages(boolean showRelatedToIssuePages);

    /**
     * The only Date-valued setting in the contract.
     */
    Date getLastMentionIndexTime();

    void setLastMentionIndexTime(Date lastMentionIndexTime);

    boolean getEnablePublicPages();

    void setEnablePublicPages(boolean enablePublicPages);

    boolean getEnableActivityStream();

    void setEnableActivityStream(boolean enableActivityStream);

    boolean getEnableAutoComplete();

    void setEnableAutoComplete(boolean enableAutoComplete);
}
