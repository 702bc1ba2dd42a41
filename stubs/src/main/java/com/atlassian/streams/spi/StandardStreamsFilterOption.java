/* Stand-in for the host's StandardStreamsFilterOption (the host is not served by any registry): only the filter options the plug-in reads. */
package com.atlassian.streams.spi;

public enum StandardStreamsFilterOption {
    UPDATE_DATE("update-date"),
    USER("user");

    private final String key;

    StandardStreamsFilterOption(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
