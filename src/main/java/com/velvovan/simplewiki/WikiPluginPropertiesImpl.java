/*
 * Stores the wiki plugin's user-editable settings in a Jira property set named
 * "simple-wiki-settings" and reads two fixed identifiers from a bundled properties file. The
 * constructor opens both sources once. After that, every getter asks the property set whether its
 * key exists and returns a hard-coded default when it does not, and every setter writes its value
 * straight to the store. The bundled file is read only in the constructor, so its two values stay
 * fixed for the life of the object.
 */
package com.velvovan.simplewiki;

import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.opensymphony.module.propertyset.PropertySet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WikiPluginPropertiesImpl implements WikiPluginProperties {

    /**
     * Looked up on the class loader's classpath, not the file system; its keys "plugin-key" and
     * "project-tab-key" supply the two identifier getters.
     */
    private static final String PROPERTY_FILE = "wiki-plugin.properties";

    private static Logger log = Logger.getLogger(WikiPluginPropertiesImpl.class);

    private static final String SHOW_RECENT_PROJECTS = "show-recent-projects";

    private static final String SHOW_RECENT_PAGES = "show-recent-pages";
    
    private static final String SHOW_FAVORITE_PAGES = "show-favorite-pages";

    public static final String NUMBER_OF_PROJECTS_TO_SHOW = "number-of-projects-to-show";

    public static final String NUMBER_OF_PAGES_TO_SHOW = "number-of-pages-to-show";

    private static final String NUMBER_OF_FAVORITE_PAGES_TO_SHOW = "number-of-favorite-pages-to-show";

    private static final String JS_ERROR_LOGGING_ENABLED = "js-error-logging-enabled";

    private static final String PAGE_ACCESS_LOG_CLEANUP_INTERVAL_IN_DAYS = "page-access-log-cleanup-interval-in-days";

    /**
     * Holds every setting that has a setter below; a key absent from it means that setting was
     * never saved, and its getter returns the default.
     */
    private final PropertySet settings;

    /**
     * Filled once by the constructor and left empty if the resource is missing or fails to load;
     * in that case both identifier getters return null.
     */
    private Properties prop = new Properties();

    public WikiPluginPropertiesImpl(JiraPropertySetFactory jiraPropertySetFactory) {
        // Assigned before the resource is loaded so that this final field is set even on the early
        // return below.
        settings = jiraPropertySetFactory.buildNoncachingPropertySet("simple-wiki-settings");
        // Try-with-resources closes the stream on every path, including the early return.
        try (InputStream input = WikiPluginPropertiesImpl.class.getClassLoader().getResourceAsStream(PROPERTY_FILE)) {
            // getResourceAsStream returns null instead of throwing when the resource is absent, so
            // this check is the only sign of a missing file; the object stays usable with an empty
            // prop.
            if (input == null) {
                log.error("Property file not find:" + PROPERTY_FILE);
                return;
            }
            prop.load(input);
        } catch (IOException ex) {
            // Load failures are only logged, and construction still succeeds.
            log.error("Can't load plugin properties", ex);
        }
    }

    public String getPluginKey() {
        return prop.getProperty("plugin-key");
    }

    public String getProjectTabKey() {
        return prop.getProperty("project-tab-key");
    }

    public boolean isJsErrorLoggingEnabled() {
        // An absent key counts as enabled: the short-circuit skips getBoolean, so a fresh install
        // returns true, and once a value is saved it is returned, including false.
        return !settings.exists(JS_ERROR_LOGGING_ENABLED) || settings.getBoolean(JS_ERROR_LOGGING_ENABLED);
    }

    public void setJsErrorLoggingEnabled(boolean isJsErrorLoggingEnabled) {
        settings.setBoolean(JS_ERROR_LOGGING_ENABLED, isJsErrorLoggingEnabled);
    }

    public int getNumberOfProjectsToShow() {
        // An unsaved count defaults to 5; the settings action saves only values in 1..10, but this
        // getter returns whatever int is stored.
        return settings.exists(NUMBER_OF_PROJECTS_TO_SHOW) ? settings.getInt(NUMBER_OF_PROJECTS_TO_SHOW) : 5;
    }

    public void setNumberOfProjectsToShow(int numberOfProjectsToShow) {
        settings.setInt(NUMBER_OF_PROJECTS_TO_SHOW, numberOfProjectsToShow);
    }

    public boolean getShowRecentProjects() {
        return !settings.exists(SHOW_RECENT_PROJECTS) || settings.getBoolean(SHOW_RECENT_PROJECTS);
    }

    public void setShowRecentProjects(boolean showRecentProjects) {
        settings.setBoolean(SHOW_RECENT_PROJECTS, showRecentProjects);
    }

    public int getNumberOfPagesToShow() {
        return settings.exists(NUMBER_OF_PAGES_TO_SHOW) ? settings.getInt(NUMBER_OF_PAGES_TO_SHOW) : 5;
    }

    public void setNumberOfPagesToShow(int numberOfPagesToShow) {
        settings.setInt(NUMBER_OF_PAGES_TO_SHOW, numberOfPagesToShow);
    }

    public boolean getShowRecentPages() {
        return !settings.exists(SHOW_RECENT_PAGES) || settings.getBoolean(SHOW_RECENT_PAGES);
    }

    public void setShowRecentPages(boolean showRecentPages) {
        settings.setBoolean(SHOW_RECENT_PAGES, showRecentPages);
    }
    
    public boolean getShowFavoritePages() {
        // Same default-true rule as the other flags, written as a conditional instead of the
        // short-circuit form.
        return settings.exists(SHOW_FAVORITE_PAGES) ? settings.getBoolean(SHOW_FAVORITE_PAGES) : true;
    }
    
    public void setShowFavoritePages(boolean showFavoritePages) {
        settings.setBoolean(SHOW_FAVORITE_PAGES, showFavoritePages);        
    }
    
    public int getNumberOfFavoritePagesToShow() {
        return settings.exists(NUMBER_OF_FAVORITE_PAGES_TO_SHOW) ? settings.getInt(NUMBER_OF_FAVORITE_PAGES_TO_SHOW) : 5;
    }

    public void setNumberOfFavoritePagesToShow(int numberOfFavoritePagesToShow) {
        settings.setInt(NUMBER_OF_FAVORITE_PAGES_TO_SHOW, numberOfFavoritePagesToShow);
    }

    public int getPageAccessLogCleanupIntervalInDays() {
        // Defaults to 10 days when unsaved; the settings form accepts 0 to 365.
        return settings.exists(PAGE_ACCESS_LOG_CLEANUP_INTERVAL_IN_DAYS) ? settings.getInt(PAGE_ACCESS_LOG_CLEANUP_INTERVAL_IN_DAYS) : 10;
    }

    public void setPageAccessLogCleanupIntervalInDays(int days) {
        settings.setInt(PAGE_ACCESS_LOG_CLEANUP_INTERVAL_IN_DAYS, days);
    }

    private static final String SHOW_RELATED_TO_ISSUE_PAGES = "show-related-to-issue-pages";

    public boolean getShowRelatedToIssuePages() {
        return !settings.exists(SHOW_RELATED_TO_ISSUE_PAGES) || settings.getBoolean(SHOW_RELATED_TO_ISSUE_PAGES);
    }

    public void setShowRelatedToIssuePages(boolean showRelatedToIssuePages) {
        settings.setBoolean(SHOW_RELATED_TO_ISSUE_PAGES, showRelatedToIssuePages);
    }

    private static final String LAST_MENTION_INDEX_TIME = "last-mention-index-time";

    public Date getLastMentionIndexTime() {
        // An unsaved time returns new Date(0), the Unix epoch, so any real time compares as later
        // than it.
        return settings.exists(LAST_MENTION_INDEX_TIME) ? settings.getDate(LAST_MENTION_INDEX_TIME) : new Date(0);
    }

    public void setLastMentionIndexTime(Date time) {
        settings.setDate(LAST_MENTION_INDEX_TIME, time);
    }

    private static final String ENABLE_PUBLIC_PAGES = "enable-public-pages";

    public boolean getEnablePublicPages() {
        return (settings.exists(ENABLE_PUBLIC_PAGES) ? settings.getBoolean(ENABLE_PUBLIC_PAGES) : true);
    }

    public void setEnablePublicPages(boolean enablePublicPages) {
        settings.setBoolean(ENABLE_PUBLIC_PAGES, enablePublicPages);
    }

    private static final String ENABLE_ACTIVITY_STREAM = "enable-activity-stream";

    public boolean getEnableActivityStream() {
        return (settings.exists(ENABLE_ACTIVITY_STREAM) ? settings.getBoolean(ENABLE_ACTIVITY_STREAM) : true);
    }

    public void setEnableActivityStream(boolean enableActivityStream) {
        settings.setBoolean(ENABLE_ACTIVITY_STREAM, enableActivityStream);
    }

    private static final String ENABLE_AUTO_COMPLETE = "enable-auto-complete";

    public boolean getEnableAutoComplete() {
        return (settings.exists(ENABLE_AUTO_COMPLETE) ? settings.getBoolean(ENABLE_AUTO_COMPLETE) : true);
    }

    public void setEnableAutoComplete(boolean enableAutoComplete) {
        settings.setBoolean(ENABLE_AUTO_COMPLETE, enableAutoComplete);
    }

}
