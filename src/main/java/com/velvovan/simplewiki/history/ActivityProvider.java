/*
 * Supplies wiki change history to the Atlassian activity stream as a feed of StreamsEntry objects.
 * getActivityFeed returns a cancellable task whose call reads the project, user and update-date
 * filters from the request, asks HistoryRegistrationService for at most the requested number of
 * changes and turns each change into one entry. Every entry carries a page activity object, plus
 * file, thumbnail, tag, comment or field objects chosen by the change's type and field type. The
 * verb list and the activity object type factory are built once in the constructor and shared by
 * all feeds, while the enable flag in WikiPluginProperties is read on every call.
 */
package com.velvovan.simplewiki.history;

import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.ActivityObjectTypes;
import com.atlassian.streams.api.ActivityRequest;
import com.atlassian.streams.api.ActivityVerb;
import com.atlassian.streams.api.ActivityVerbs;
import com.atlassian.streams.api.StreamsEntry;
import com.atlassian.streams.api.StreamsException;
import com.atlassian.streams.api.StreamsFeed;
import com.atlassian.streams.api.StreamsFilterType;
import com.atlassian.streams.api.UserProfile;
import com.atlassian.streams.api.common.ImmutableNonEmptyList;
import com.atlassian.streams.api.common.Option;
import com.atlassian.streams.api.common.Pair;
import com.atlassian.streams.spi.CancellableTask;
import com.atlassian.streams.spi.CancelledException;
import com.atlassian.streams.spi.StandardStreamsFilterOption;
import com.atlassian.streams.spi.StreamsActivityProvider;
import com.atlassian.streams.spi.UserProfileAccessor;
import com.velvovan.simplewiki.SimpleWikiUrlManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.attachment.AttachmentService;
import com.velvovan.simplewiki.attachment.WikiThumbnailManager;
import com.velvovan.simplewiki.dto.ChangeBean;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.service.WikiService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class ActivityProvider implements StreamsActivityProvider {

    private final I18nResolver i18nResolver;
    private final UserProfileAccessor userProfileAccessor;
    private final HistoryRegistrationService historyRegistrationService;
    private final AttachmentService attachmentService;
    private SimpleWikiUrlManager simpleWikiUrlManager;
    private RendererFactory rendererFactory;
    /**
     * Holds exactly three verbs, post, update and delete, added in the constructor;
     * getActivityVerb searches them in that order.
     */
    private List<ActivityVerb> verbs = new ArrayList<>();
    private TimeZoneManager timeZoneManager;
    private ActivityObjectTypes.TypeFactory activityObjectTypeFactory;
    private WikiThumbnailManager wikiThumbnailManager;
    private final WikiService wikiService;
    private final WikiPluginProperties wikiPluginProperties;

    public ActivityProvider(final I18nResolver i18nResolver, final UserProfileAccessor userProfileAccessor, final HistoryRegistrationService historyRegistrationService, final SimpleWikiUrlManager simpleWikiUrlManager, final RendererFactory rendererFactory, final TimeZoneManager timeZoneManager, final AttachmentService attachmentService, final WikiThumbnailManager wikiThumbnailManager, WikiService wikiService, WikiPluginProperties wikiPluginProperties) {
        this.i18nResolver = i18nResolver;
        this.userProfileAccessor = userProfileAccessor;
        this.historyRegistrationService = historyRegistrationService;
        this.simpleWikiUrlManager = simpleWikiUrlManager;
        this.rendererFactory = rendererFactory;
        this.timeZoneManager = timeZoneManager;
        this.attachmentService = attachmentService;
        this.wikiThumbnailManager = wikiThumbnailManager;
        this.wikiService = wikiService;
        this.wikiPluginProperties = wikiPluginProperties;
        this.verbs.add(ActivityVerbs.post());
        this.verbs.add(ActivityVerbs.update());
        // The delete verb is made through a verb factory on the activity streams schema base URI
        // instead of a predefined helper; the object types below use the same base.
        this.verbs.add(ActivityVerbs.newVerbFactory("http://activitystrea.ms/schema/1.0/").newVerb("delete"));
        this.activityObjectTypeFactory = ActivityObjectTypes.newTypeFactory("http://activitystrea.ms/schema/1.0/");
    }

    public CancellableTask<StreamsFeed> getActivityFeed(final ActivityRequest activityRequest) throws StreamsException {
        return new CancellableTask<StreamsFeed>() {

            // Shared between cancel and call; AtomicBoolean makes a set done by one thread visible
            // to the other.
            final AtomicBoolean cancelled = new AtomicBoolean(false);

            @Override
            public StreamsFeed call() throws Exception {
                // When the activity stream is disabled, the task returns an empty feed at once,
                // without reading the request's filters.
                if (!wikiPluginProperties.getEnableActivityStream())
                    return new StreamsFeed("", Collections.<StreamsEntry>emptyList(), Option.none());

                int maxResults = activityRequest.getMaxResults();
                Map<String, Boolean> project = getProjectKeys(activityRequest);
                List<DateCondition> updateDates = getUpdateDates(activityRequest);

                Map<String, Boolean> users = getUsersKeys(activityRequest);

                // Cancellation is checked only here, after the filters are parsed and before the
                // history query; a cancel that arrives later lets the feed build to completion.
                if (cancelled.get()) {
                    throw new CancelledException();
                }

                List<StreamsEntry> entries = buildStreamsEntry(maxResults, project, updateDates, users);

                return new StreamsFeed("", entries, Option.none());
            }

            @Override
            public Result cancel() {
                cancelled.set(true);
                return Result.CANCELLED;
            }
        };
    }

    /**
     * Project filters are looked up under the literal key "key", while users use the standard USER
     * option key.
     */
    private Map<String, Boolean> getProjectKeys(ActivityRequest activityRequest) {
        return getListOfStringIds(activityRequest, "key");
    }

    private Map<String, Boolean> getUsersKeys(ActivityRequest activityRequest) {
        return getListOfStringIds(activityRequest, StandardStreamsFilterOption.USER.getKey());
    }

    /**
     * Converts each update-date filter into a DateCondition. Only AFTER and BEFORE are accepted;
     * any other operator throws UnsupportedOperationException, which fails the whole feed task.
     * Each value is read as epoch milliseconds, so "1427120600616" becomes that instant, and a
     * non-numeric value throws NumberFormatException.
     */
    private List<DateCondition> getUpdateDates(ActivityRequest activityRequest) {

        List<DateCondition> result = new ArrayList<DateCondition>();

        Collection<Pair<StreamsFilterType.Operator, Iterable<String>>> options = activityRequest.getStandardFilters().get(StandardStreamsFilterOption.UPDATE_DATE.getKey());
        for (Pair<StreamsFilterType.Operator, Iterable<String>> pair : options) {

            HistoryRegistrationService.DateComparationOperator dateOperator = null;
            switch (pair.first()) {
                case AFTER:
                    dateOperator = HistoryRegistrationService.DateComparationOperator.AFTER;
                    break;
                case BEFORE:
                    dateOperator = HistoryRegistrationService.DateComparationOperator.BEFORE;
                    break;
                default:
                    throw new UnsupportedOperationException("Not supported yet.");
            }

            List<Date> dates = new ArrayList<Date>();
            for (String value : pair.second()) {
                Long ms = Long.parseLong(value);
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(ms);
                calendar.setTimeZone(timeZoneManager.getLoggedInUserTimeZone());
                dates.add(calendar.getTime());
            }

            result.add(new DateCondition(dateOperator, dates));
        }

        return result;
    }

    /**
     * Turns filter pairs into a map from each value to true for IS and false for NOT; other
     * operators are skipped. Pairs are applied in order, so a value listed under IS and then under
     * NOT ends up false. With no pairs, the map is empty.
     */
    private Map<String, Boolean> getListOfStringIds(ActivityRequest activityRequest, String key) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();

        Collection<Pair<StreamsFilterType.Operator, Iterable<String>>> options = activityRequest.getStandardFilters().get(key);
        for (Pair<StreamsFilterType.Operator, Iterable<String>> pair : options) {
            for (String value : pair.second()) {
                switch (pair.first()) {
                    case IS:
                        result.put(value, true);
                        break;
                    case NOT:
                        result.put(value, false);
                        break;
                }
            }
        }

        return result;
    }

    private List<StreamsEntry> buildStreamsEntry(int maxResult, Map<String, Boolean> keys, List<DateCondition> updateDates, Map<String, Boolean> users) throws WikiOperationException {
        List<StreamsEntry> entries = new ArrayList<StreamsEntry>();

        // Each returned change becomes exactly one entry, so the entry count equals the number of
        // changes the service returns.
        List<ChangeBean> changes = historyRegistrationService.getLastHistoryEntries(null, maxResult, keys, null, null, updateDates, users, null);
        for (ChangeBean change : changes) {
            UserProfile userProfile = userProfileAccessor.getUserProfile(change.getUserBean().getUsername());
            String pageUrl = simpleWikiUrlManager.getPageUrl(change.getProjectKey(), change.getPageName());

            List<StreamsEntry.ActivityObject> activityObjects = new ArrayList<StreamsEntry.ActivityObject>();

            // The entry id is the change's event id parsed as a URI; URI.create throws
            // IllegalArgumentException for a malformed event id or page URL, which aborts the
            // whole feed. The page URL serves as both the related link, titled with the page name,
            // and the alternate link.
            StreamsEntry.Parameters streamsParams = StreamsEntry.params().id(URI.create(change.getEventId())).postedDate(new DateTime(change.getChangeDate()))
                    .authors(ImmutableNonEmptyList.of(userProfile))
                    .verb(getActivityVerb(change.getAction()))
                    .addLink(URI.create(pageUrl), "related", Option.option(change.getPageName())).alternateLinkUri(URI.create(pageUrl))
                    .renderer(rendererFactory.get(change)).applicationType("Simple Wiki Plugin");

            // The page object always comes first; the type-specific objects follow in the order
            // file, thumbnail, tags, comment, field.
            activityObjects.add(buildPageActivityObject(change, pageUrl));

            if ("ATTACHMENT".equals(change.getType())) {
                try {
                    // For attachment changes, the change id holds the attachment id as a decimal
                    // string, and a non-numeric id throws an uncaught NumberFormatException. A
                    // thumbnail object is added only for images the thumbnail manager supports.
                    Attachment attachment = attachmentService.getAttachment(Integer.parseInt(change.getId()));
                    activityObjects.add(buildFileActivityObject(change, attachment));
                    if (wikiThumbnailManager.isSupportedImage(attachment)) {
                        activityObjects.add(buildThumbnailActivityObject(change, attachment));
                    }
                } catch (WikiPermissionException ex) {
                }

            }
            if ("TAG".equals(change.getType())) {
                activityObjects.addAll(buildTagActivityObject(change));
            }

            if ("COMMENT".equals(change.getType())) {
                activityObjects.add(buildCommentActivityObject(change));
            }

            // This check is independent of the type checks above, so any change with a non-empty
            // field type gets a field object, whatever its type.
            if (StringUtils.isNotEmpty(change.getFieldType())) {
                activityObjects.add(buildFieldActivityObject(change));
            }

            streamsParams = streamsParams.addActivityObjects(activityObjects);

            entries.add(new StreamsEntry(streamsParams, i18nResolver));
        }

        return entries;
    }

    /**
     * Linear search by key over the three verbs; returns null when the action matches none, and
     * that null is passed on to the entry's verb.
     */
    private ActivityVerb getActivityVerb(String action) {
        for (ActivityVerb verb : verbs) {
            if (verb.key().equals(action)) {
                return verb;
            }
        }
        return null;
    }

    /**
     * Builds the page object from the change id and page name. The new value becomes its summary
     * only when it is non-empty, and the page URL becomes its link only when the page name is
     * non-empty.
     */
    private StreamsEntry.ActivityObject buildPageActivityObject(ChangeBean change, String pageUrl) {
        StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(change.getId()).title(Option.option(change.getPageName())).activityObjectType(Option.some(activityObjectTypeFactory.newType("page")));
        if (StringUtils.isNotEmpty(change.getNewValue())) {
            params = params.summary(Option.option(change.getNewValue()));
        }
        if (StringUtils.isNotEmpty(change.getPageName())) {
            params = params.alternateLinkUri(URI.create(pageUrl));
        }
        return new StreamsEntry.ActivityObject(params);
    }

    /**
     * File and thumbnail objects differ only in the URL taken from the URL manager and in the
     * object type.
     */
    private StreamsEntry.ActivityObject buildFileActivityObject(ChangeBean change, Attachment attachment) {
        String alternateUrl = simpleWikiUrlManager.getAttachmentUrl(attachment);
        StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(change.getId()).title(Option.option(change.getTitle())).alternateLinkUri(URI.create(alternateUrl)).activityObjectType(Option.some(activityObjectTypeFactory.newType("file")));
        return new StreamsEntry.ActivityObject(params);
    }

    private StreamsEntry.ActivityObject buildThumbnailActivityObject(ChangeBean change, Attachment attachment) {
        String alternateUrl = simpleWikiUrlManager.getThumbnailUrl(attachment);
        StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(change.getId()).title(Option.option(change.getTitle())).alternateLinkUri(URI.create(alternateUrl)).activityObjectType(Option.some(activityObjectTypeFactory.newType("thumbnail")));
        return new StreamsEntry.ActivityObject(params);
    }

    /**
     * Looks up the tags the page had at the change's date and makes one tag object per tag, using
     * the tag text as both id and title; no tags give no objects.
     */
    private List<StreamsEntry.ActivityObject> buildTagActivityObject(ChangeBean change) throws WikiOperationException {
        List<String> tags = historyRegistrationService.getPageTagsByDate(change.getProjectKey(), change.getPageName(), change.getChangeDate());
        List<StreamsEntry.ActivityObject> result = new ArrayList<StreamsEntry.ActivityObject>();
        for (String tag : tags) {
            StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(tag).title(Option.option(tag)).activityObjectType(Option.some(activityObjectTypeFactory.newType("tag")));
            result.add(new StreamsEntry.ActivityObject(params));
        }
        return result;
    }

    /**
     * Renders the change title as wiki markup in the context of its project and page, and uses the
     * resulting HTML as the comment object's title.
     */
    private StreamsEntry.ActivityObject buildCommentActivityObject(ChangeBean change) throws WikiOperationException {
        String html = wikiService.renderWiki(change.getTitle(), change.getProjectKey(), change.getPageName());
        StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(change.getId()).title(Option.option(html)).activityObjectType(Option.some(activityObjectTypeFactory.newType("comment")));
        return new StreamsEntry.ActivityObject(params);
    }

    /**
     * Uses the field type as both id and title.
     */
    private StreamsEntry.ActivityObject buildFieldActivityObject(ChangeBean change) {
        StreamsEntry.ActivityObject.Parameters params = StreamsEntry.ActivityObject.params().id(change.getFieldType()).title(Option.option(change.getFieldType())).activityObjectType(Option.some(activityObjectTypeFactory.newType("field")));
        return new StreamsEntry.ActivityObject(params);
    }
}
