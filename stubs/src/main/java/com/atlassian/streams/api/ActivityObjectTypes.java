/* Stand-in for the host's ActivityObjectTypes (the host is not served by any registry): makes object types under an IRI base. */
package com.atlassian.streams.api;

public final class ActivityObjectTypes {

    private ActivityObjectTypes() {
    }

    public static TypeFactory newTypeFactory(String baseIri) {
        return key -> new Type(baseIri, key);
    }

    public interface TypeFactory {

        ActivityObjectType newType(String key);
    }

    private static final class Type implements ActivityObjectType {

        private final String baseIri;
        private final String key;

        Type(String baseIri, String key) {
            this.baseIri = baseIri;
            this.key = key;
        }

        @Override
        public String key() {
            return key;
        }

        @Override
        public String toString() {
            return baseIri + key;
        }
    }
}
