/* Stand-in for the host's StreamsFilterType (the host is not served by any registry): only the filter operators the plug-in reads. */
package com.atlassian.streams.api;

public final class StreamsFilterType {

    private StreamsFilterType() {
    }

    public enum Operator {
        IS,
        NOT,
        BEFORE,
        AFTER
    }
}
