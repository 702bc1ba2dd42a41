/* Stand-in for the host's StreamsFeed (the host is not served by any registry): holds the feed the plug-in builds. */
package com.atlassian.streams.api;

import com.atlassian.streams.api.common.Option;

public class StreamsFeed {

    private final String title;
    private final Iterable<StreamsEntry> entries;
    private final Option<String> subtitle;

    public StreamsFeed(String title, Iterable<StreamsEntry> entries, Option<String> subtitle) {
        this.title = title;
        this.entries = entries;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Iterable<StreamsEntry> getEntries() {
        return entries;
    }

    public Option<String> getSubtitle() {
        return subtitle;
    }
}
