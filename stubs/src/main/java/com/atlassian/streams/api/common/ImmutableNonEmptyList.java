/* Stand-in for the host's ImmutableNonEmptyList (the host is not served by any registry): an unmodifiable list of at least one element. */
package com.atlassian.streams.api.common;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ImmutableNonEmptyList<A> implements Iterable<A> {

    private final List<A> items;

    private ImmutableNonEmptyList(List<A> items) {
        this.items = items;
    }

    public static <A> ImmutableNonEmptyList<A> of(A item) {
        return new ImmutableNonEmptyList<>(Collections.singletonList(Objects.requireNonNull(item, "item")));
    }

    @Override
    public Iterator<A> iterator() {
        return items.iterator();
    }
}
