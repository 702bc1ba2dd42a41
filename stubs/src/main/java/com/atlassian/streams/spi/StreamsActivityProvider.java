/* Stand-in for the host's StreamsActivityProvider (the host is not served by any registry): the member the plug-in implements and the host calls. */
package com.atlassian.streams.spi;

import com.atlassian.streams.api.ActivityRequest;
import com.atlassian.streams.api.StreamsException;
import com.atlassian.streams.api.StreamsFeed;

public interface StreamsActivityProvider {

    CancellableTask<StreamsFeed> getActivityFeed(ActivityRequest activityRequest) throws StreamsException;
}
