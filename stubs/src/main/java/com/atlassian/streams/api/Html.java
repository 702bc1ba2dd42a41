/* Stand-in for the host's streams Html (the host is not served by any registry): a holder of rendered HTML text. */
package com.atlassian.streams.api;

public final class Html {

    private final String value;

    public Html(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
