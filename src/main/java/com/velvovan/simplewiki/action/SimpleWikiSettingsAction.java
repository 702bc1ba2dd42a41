/*
 * Admin settings form action that shows the stored wiki settings on a GET and validates and saves
 * submitted ones on a POST, all through WikiPluginProperties. The setters take form input. The
 * three counts and the cleanup interval are held as raw strings, so invalid input can be shown
 * back with a message in the matching error field. On a GET, execute copies every stored value
 * into the fields. On a POST it validates the interval first, saves flags and counts only if no
 * error is recorded, and validates each count on its own. validateRange turns both unparseable and
 * out-of-range text into an IllegalArgumentException carrying a localized message.
 */
package com.velvovan.simplewiki.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.velvovan.jira.licensing.LicensingUtils;
import com.velvovan.simplewiki.WikiPluginProperties;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SimpleWikiSettingsAction extends JiraWebActionSupport {

    private final LicensingUtils licensingUtils;

    private final WikiPluginProperties wikiPluginProperties;

    private final I18nResolver i18nResolver;

    private boolean enableActivityStream;

    private boolean enableAutoComplete;

    private boolean jsErrorLogging;

    private boolean showRecentProjects;

    private boolean showRecentPages;

    private boolean showFavoritePages;

    private boolean showRelatedPages;

    private boolean enablePublicPages;

    /**
     * Set only when a POST reaches the end of the save path.
     */
    private boolean showSaveSuccessMessage;

    /**
     * Raw form text rather than an int, so unparseable input can be shown again; empty text on a
     * POST means keep the stored count.
     */
    private String numberOfProjectsToShow;

    private String numberOfPagesToShow;

    private String numberOfFavoritePagesToShow;

    /**
     * Null means no error; otherwise it holds a localized message from validation or from the
     * NumberFormatException handler in execute.
     */
    private String numberOfProjectsError;

    private String numberOfPagesError;

    private String numberOfFavoritePagesError;

    /**
     * Raw text for the cleanup interval; unlike the counts, empty or missing input is not replaced
     * by the stored value and fails validation.
     */
    private String pageAccessLogCleanupIntervalInDays;

    private String pageAccessLogCleanupIntervalError;

    public SimpleWikiSettingsAction(LicensingUtils licensingUtils,
                                    WikiPluginProperties wikiPluginProperties,
                                    I18nResolver i18nResolver) {
        this.licensingUtils = licensingUtils;
        this.wikiPluginProperties = wikiPluginProperties;
        this.i18nResolver = i18nResolver;
    }

    public boolean getEnableAutoComplete() {
        return enableAutoComplete;
    }

    public void setEnableAutoComplete(boolean enableAutoComplete) {
        this.enableAutoComplete = enableAutoComplete;
    }

    public boolean getEnableActivityStream() {
        return enableActivityStream;
    }

    public void setEnableActivityStream(boolean enableActivityStream) {
        this.enableActivityStream = enableActivityStream;
    }

    public boolean getJsErrorLogging() {
        return jsErrorLogging;
    }

    public void setJsErrorLogging(boolean jsErrorLogging) {
        this.jsErrorLogging = jsErrorLogging;
    }

    public boolean getShowRecentProjects() {
        return showRecentProjects;
    }

    public void setShowRecentProjects(boolean showRecentProjects) {
        this.showRecentProjects = showRecentProjects;
    }

    public boolean getShowFavoritePages() {
        return showFavoritePages;
    }

    public void setShowFavoritePages(boolean showFavoritePages) {
        this.showFavoritePages = showFavoritePages;
    }


    public boolean getShowRelatedPages() {
        return showRelatedPages;
    }

    public void setShowRelatedPages(boolean showRelatedPages) {
        this.showRelatedPages = showRelatedPages;
    }

    public boolean getEnablePublicPages() {
        return this.enablePublicPages;
    }

    public boolean getShowSaveSuccessMessage() {
        return showSaveSuccessMessage;
    }

    public void setEnablePublicPages(boolean enablePublicPages) {
        this.enablePublicPages = enablePublicPages;
    }

    public String getNumberOfProjectsToShow() {
        return numberOfProjectsToShow;
    }

    public void setNumberOfProjectsToShow(String numberOfProjectsToShow) {
        this.numberOfProjectsToShow = numberOfProjectsToShow;
    }

    public String getNumberOfProjectsError() {
        return numberOfProjectsError;
    }

    public boolean getShowRecentPages() {
        return showRecentPages;
    }

    public void setShowRecentPages(boolean showRecentPages) {
        this.showRecentPages = showRecentPages;
    }

    public String getNumberOfPagesToShow() {
        return numberOfPagesToShow;
    }

    public void setNumberOfPagesToShow(String numberOfPagesToShow) {
        this.numberOfPagesToShow = numberOfPagesToShow;
    }

    public String getNumberOfPagesError() {
        return numberOfPagesError;
    }

    public String getNumberOfFavoritePagesToShow() {
        return numberOfFavoritePagesToShow;
    }

    public void setNumberOfFavoritePagesToShow(String numberOfFavoritePagesToShow) {
        this.numberOfFavoritePagesToShow = numberOfFavoritePagesToShow;
    }

    public String getNumberOfFavoritePagesError() {
        return numberOfFavoritePagesError;
    }

    public String getPageAccessLogCleanupIntervalInDays() {
        return pageAccessLogCleanupIntervalInDays;
    }

    public void setPageAccessLogCleanupIntervalInDays(String pageAccessLogCleanupIntervalInDays) {
        this.pageAccessLogCleanupIntervalInDays = pageAccessLogCleanupIntervalInDays;
    }

    public String getPageAccessLogCleanupIntervalError() {
        return pageAccessLogCleanupIntervalError;
    }

    @Override
    public String execute() {
        // The HTTP method picks the branch: POST validates and saves, and any other method only
        // loads.
        if (getHttpRequest().getMethod().equalsIgnoreCase("POST")) {
            try {

                // The initial 0 is never saved, because it is read only on the save path, which
                // needs the interval to have validated.
                int pageAccessLogCleanupIntervalInDays = 0;
                try {
                    // Checked before the gate below, so a bad interval stops every setting from
                    // being saved; for example, "400" gives the range message with bounds 0 and
                    // 365.
                    pageAccessLogCleanupIntervalInDays = validateRange(this.pageAccessLogCleanupIntervalInDays, 0, 365);
                } catch (IllegalArgumentException ex) {
                    pageAccessLogCleanupIntervalError = ex.getMessage();
                }

                // Within this method, the project and page errors are assigned only after this
                // check, so the result here depends on the interval error;
                // numberOfFavoritePagesError is not part of the check.
                if (Iterables.all(Arrays.asList(numberOfProjectsError, numberOfPagesError, pageAccessLogCleanupIntervalError), Predicates.isNull())) {

                    // The flags are written before the counts are validated, so they are saved
                    // even if a count below fails.
                    wikiPluginProperties.setEnableActivityStream(enableActivityStream);

                    wikiPluginProperties.setEnableAutoComplete(enableAutoComplete);

                    wikiPluginProperties.setJsErrorLoggingEnabled(jsErrorLogging);

                    wikiPluginProperties.setShowRecentProjects(showRecentProjects);

                    wikiPluginProperties.setShowRecentPages(showRecentPages);

                    wikiPluginProperties.setShowFavoritePages(showFavoritePages);

                    wikiPluginProperties.setShowRelatedToIssuePages(showRelatedPages);

                    wikiPluginProperties.setEnablePublicPages(enablePublicPages);

                    // Each count is handled on its own: text in 1..10 is saved; invalid text
                    // records its error and leaves that stored count unchanged; empty text saves
                    // nothing and refills the field from the store, so "" with a stored 5 shows
                    // "5".
                    if (StringUtils.isNotEmpty(numberOfProjectsToShow)) {
                        try {
                            int numberOfProjectsToShow = validateRange(this.numberOfProjectsToShow, 1, 10);
                            wikiPluginProperties.setNumberOfProjectsToShow(numberOfProjectsToShow);
                        } catch (IllegalArgumentException ex) {
                            numberOfProjectsError = ex.getMessage();
                        }
                    } else {
                        numberOfProjectsToShow = wikiPluginProperties.getNumberOfProjectsToShow() + "";
                    }

                    if (StringUtils.isNotEmpty(numberOfPagesToShow)) {
                        try {
                            int numberOfPagesToShow = validateRange(this.numberOfPagesToShow, 1, 10);
                            wikiPluginProperties.setNumberOfPagesToShow(numberOfPagesToShow);
                        } catch (IllegalArgumentException ex) {
                            numberOfPagesError = ex.getMessage();
                        }
                    } else {
                        numberOfPagesToShow = wikiPluginProperties.getNumberOfPagesToShow() + "";
                    }

                    if (StringUtils.isNotEmpty(numberOfFavoritePagesToShow)) {
                        try {
                            int numberOfFavoritePagesToShow = validateRange(this.numberOfFavoritePagesToShow, 1, 10);
                            wikiPluginProperties.setNumberOfFavoritePagesToShow(numberOfFavoritePagesToShow);
                        } catch (IllegalArgumentException ex) {
                            numberOfFavoritePagesError = ex.getMessage();
                        }
                    } else {
                        numberOfFavoritePagesToShow = wikiPluginProperties.getNumberOfFavoritePagesToShow() + "";
                    }

                    // The interval is saved after the counts, using the value parsed before the
                    // gate.
                    wikiPluginProperties.setPageAccessLogCleanupIntervalInDays(pageAccessLogCleanupIntervalInDays);

                    showSaveSuccessMessage = true;

                    return SUCCESS;
                }

            } catch (NumberFormatException ex) {
                // validateRange turns its own parse failures into IllegalArgumentException, so
                // this handler reports any other NumberFormatException against the project count
                // field.
                numberOfProjectsError = i18nResolver.getText("simplewiki.settings.invalid.value");
            }
            // Reached without the success message when the gate fails or a NumberFormatException
            // is caught; the fields keep the submitted text.
            return SUCCESS;
        } else {
            // Loads every stored value, defaults included, so the form opens showing the settings
            // in effect.
            enableActivityStream = wikiPluginProperties.getEnableActivityStream();

            enableAutoComplete = wikiPluginProperties.getEnableAutoComplete();

            jsErrorLogging = wikiPluginProperties.isJsErrorLoggingEnabled();

            showRecentProjects = wikiPluginProperties.getShowRecentProjects();

            showRecentPages = wikiPluginProperties.getShowRecentPages();

            showFavoritePages = wikiPluginProperties.getShowFavoritePages();

            showRelatedPages = wikiPluginProperties.getShowRelatedToIssuePages();

            enablePublicPages = wikiPluginProperties.getEnablePublicPages();

            // The counts and the interval become strings to match the form fields.
            numberOfProjectsToShow = wikiPluginProperties.getNumberOfProjectsToShow() + "";

            numberOfPagesToShow = wikiPluginProperties.getNumberOfPagesToShow() + "";

            numberOfFavoritePagesToShow = wikiPluginProperties.getNumberOfFavoritePagesToShow() + "";

            pageAccessLogCleanupIntervalInDays = wikiPluginProperties.getPageAccessLogCleanupIntervalInDays() + "";

            return SUCCESS;
        }
    }

    /**
     * Asks the licensing service on each call; the action keeps no copy.
     */
    public boolean getIsLicensed() {
        return licensingUtils.isLicensed();
    }

    public List<String> getLicenseErrors() {
        return licensingUtils.getLicenseErrors();
    }

    /**
     * Bounds are inclusive: with 1..10, "1" and "10" pass, while "0" or "11" fails with the range
     * message built from the two bounds; null, empty or non-numeric text fails with the
     * invalid-value message.
     */
    private int validateRange(String value, int lowerBound, int upperBound) {
        try {
            int result = Integer.parseInt(value);
            if (result < lowerBound || result > upperBound) {
                throw new IllegalArgumentException(i18nResolver.getText("simplewiki.settings.should.be.in.range",
                        new Serializable[]{lowerBound, upperBound}));
            } else {
                return result;
            }
        } catch (NumberFormatException ex) {
            // Converting the parse failure lets callers catch one exception type for both kinds of
            // bad input.
            throw new IllegalArgumentException(i18nResolver.getText("simplewiki.settings.invalid.value"));
        }
    }
}
