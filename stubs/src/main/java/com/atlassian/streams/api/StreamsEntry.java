/* Stand-in for the host's StreamsEntry (the host is not served by any registry): holds one activity entry as the plug-in builds it. */
package com.atlassian.streams.api;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.streams.api.common.ImmutableNonEmptyList;
import com.atlassian.streams.api.common.Option;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class StreamsEntry {

    private final URI id;
    private final DateTime postedDate;
    private final ImmutableNonEmptyList<UserProfile> authors;
    private final ActivityVerb verb;
    private final Multimap<String, Link> links;
    private final URI alternateLinkUri;
    private final Renderer renderer;
    private final String applicationType;
    private final List<ActivityObject> activityObjects;

    /**
     * In this stub the i18nResolver argument is ignored, and nothing is checked, so an entry can
     * be built with its id, posted date, authors, verb, alternate link, renderer or application
     * type still null. The library's StreamsEntry takes typed Parameters that only reach this
     * constructor once those are set.
     */
    public StreamsEntry(Parameters params, I18nResolver i18nResolver) {
        this.id = params.id;
        this.postedDate = params.postedDate;
        this.authors = params.authors;
        this.verb = params.verb;
        this.links = ImmutableListMultimap.copyOf(params.links);
        this.alternateLinkUri = params.alternateLinkUri;
        this.renderer = params.renderer;
        this.applicationType = params.applicationType;
        this.activityObjects = ImmutableList.copyOf(params.activityObjects);
    }

    public static Parameters params() {
        return new Parameters();
    }

    public URI getId() {
        return id;
    }

    public DateTime getPostedDate() {
        return postedDate;
    }

    public ImmutableNonEmptyList<UserProfile> getAuthors() {
        return authors;
    }

    public ActivityVerb getVerb() {
        return verb;
    }

    public Multimap<String, Link> getLinks() {
        return links;
    }

    public URI getAlternateLinkUri() {
        return alternateLinkUri;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public Iterable<ActivityObject> getActivityObjects() {
        return activityObjects;
    }

    public static class Parameters {

        private URI id;
        private DateTime postedDate;
        private ImmutableNonEmptyList<UserProfile> authors;
        private ActivityVerb verb;
        private final ListMultimap<String, Link> links = ArrayListMultimap.create();
        private URI alternateLinkUri;
        private Renderer renderer;
        private String applicationType;
        private final List<ActivityObject> activityObjects = new ArrayList<>();

        private Parameters() {
        }

        public Parameters id(URI id) {
            this.id = id;
            return this;
        }

        public Parameters postedDate(DateTime postedDate) {
            this.postedDate = postedDate;
            return this;
        }

        public Parameters authors(ImmutableNonEmptyList<UserProfile> authors) {
            this.authors = authors;
            return this;
        }

        public Parameters verb(ActivityVerb verb) {
            this.verb = verb;
            return this;
        }

        public Parameters addLink(URI href, String rel, Option<String> title) {
            links.put(rel, new Link(href, title));
            return this;
        }

        public Parameters alternateLinkUri(URI alternateLinkUri) {
            this.alternateLinkUri = alternateLinkUri;
            return this;
        }

        public Parameters renderer(Renderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public Parameters applicationType(String applicationType) {
            this.applicationType = applicationType;
            return this;
        }

        public Parameters addActivityObjects(Iterable<ActivityObject> objects) {
            for (ActivityObject object : objects) {
                activityObjects.add(object);
            }
            return this;
        }
    }

    public static class Link {

        private final URI href;
        private final Option<String> title;

        private Link(URI href, Option<String> title) {
            this.href = href;
            this.title = title;
        }

        public URI getHref() {
            return href;
        }

        public Option<String> getTitle() {
            return title;
        }
    }

    public static class ActivityObject {

        private final Option<String> id;
        private final Option<String> title;
        private final Option<String> summary;
        private final Option<ActivityObjectType> activityObjectType;
        private final Option<URI> alternateLinkUri;

        public ActivityObject(Parameters params) {
            this.id = params.id;
            this.title = params.title;
            this.summary = params.summary;
            this.activityObjectType = params.activityObjectType;
            this.alternateLinkUri = params.alternateLinkUri;
        }

        public static Parameters params() {
            return new Parameters();
        }

        public Option<String> getId() {
            return id;
        }

        public Option<String> getTitle() {
            return title;
        }

        public Option<String> getSummary() {
            return summary;
        }

        public Option<ActivityObjectType> getActivityObjectType() {
            return activityObjectType;
        }

        public Option<URI> getAlternateLinkUri() {
            return alternateLinkUri;
        }

        public static class Parameters {

            private Option<String> id = Option.none();
            private Option<String> title = Option.none();
            private Option<String> summary = Option.none();
            private Option<ActivityObjectType> activityObjectType = Option.none();
            private Option<URI> alternateLinkUri = Option.none();

            private Parameters() {
            }

            public Parameters id(String id) {
                this.id = Option.option(id);
                return this;
            }

            public Parameters title(Option<String> title) {
                this.title = title;
                return this;
            }

            public Parameters summary(Option<String> summary) {
                this.summary = summary;
                return this;
            }

            public Parameters activityObjectType(Option<ActivityObjectType> activityObjectType) {
                this.activityObjectType = activityObjectType;
                return this;
            }

            public Parameters alternateLinkUri(URI alternateLinkUri) {
                this.alternateLinkUri = Option.option(alternateLinkUri);
                return this;
            }
        }
    }

    public interface Renderer {

        Html renderTitleAsHtml(StreamsEntry entry);

        Option<Html> renderContentAsHtml(StreamsEntry entry);

        Option<Html> renderSummaryAsHtml(StreamsEntry entry);
    }
}
