/* Stand-in for the host's ResourceLocation (the host is not served by any registry): holds the resource name the plug-in reads. */
package com.atlassian.plugin.elements;

public class ResourceLocation {

    private final String name;

    public ResourceLocation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
