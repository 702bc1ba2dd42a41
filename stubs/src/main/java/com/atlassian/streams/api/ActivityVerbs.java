/* Stand-in for the host's ActivityVerbs (the host is not served by any registry): the standard verbs and a factory for verbs under an IRI base. */
package com.atlassian.streams.api;

public final class ActivityVerbs {

    private static final VerbFactory STANDARD = newVerbFactory("http://activitystrea.ms/schema/1.0/");

    private ActivityVerbs() {
    }

    public static ActivityVerb post() {
        return STANDARD.newVerb("post");
    }

    public static ActivityVerb update() {
        return STANDARD.newVerb("update");
    }

    public static VerbFactory newVerbFactory(String baseIri) {
        return key -> new Named(baseIri, key);
    }

    public interface VerbFactory {

        ActivityVerb newVerb(String key);
    }

    /** A verb or an object type: a key under an IRI base. */
    static final class Named implements ActivityVerb, ActivityObjectType {

        private final String baseIri;
        private final String key;

        Named(String baseIri, String key) {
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
