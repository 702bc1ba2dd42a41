/* Stand-in for the host's ActivityRequest (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.api;

import com.atlassian.streams.api.common.Pair;
import com.google.common.collect.Multimap;

public interface ActivityRequest {

    int getMaxResults();

    Multimap<String, Pair<StreamsFilterType.Operator, Iterable<String>>> getStandardFilters();
}
