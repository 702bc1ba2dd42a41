/* Stand-in for the host's renderer Link (the host is not served by any registry): the plug-in only passes it around. */
package com.atlassian.renderer.links;

public interface Link {
}
