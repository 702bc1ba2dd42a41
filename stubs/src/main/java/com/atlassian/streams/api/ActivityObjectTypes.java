/* Stand-in for the host's ActivityObjectTypes (the host is not served by any registry): makes object types under an IRI base. */
package com.atlassian.streams.api;

public final class ActivityObjectTypes {

    private ActivityObjectTypes() {
    }

    public static TypeFactory newTypeFactory(String baseIri) {
        return key -> new ActivityVerbs.Named(baseIri, key);
    }

    public interface TypeFactory {

        ActivityObjectType newType(String key);
    }
}
