/* Stand-in for the host's streams Pair (the host is not served by any registry): two values with the accessors the plug-in calls. */
package com.atlassian.streams.api.common;

public final class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }
}
