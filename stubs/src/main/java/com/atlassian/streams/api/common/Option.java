/* Stand-in for the host's streams Option (the host is not served by any registry): an optional value with the members the plug-in calls. */
package com.atlassian.streams.api.common;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Option<A> {

    private static final Option<Object> NONE = new Option<>(null);

    private final A value;

    private Option(A value) {
        this.value = value;
    }

    public static <A> Option<A> some(A value) {
        return new Option<>(Objects.requireNonNull(value, "value"));
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public static <A> Option<A> option(A value) {
        return value == null ? Option.<A>none() : some(value);
    }

    public boolean isDefined() {
        return value != null;
    }

    public A get() {
        if (value == null) {
            throw new NoSuchElementException("none");
        }
        return value;
    }
}
