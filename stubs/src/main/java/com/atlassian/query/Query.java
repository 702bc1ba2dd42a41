/* Stand-in for the host's search Query (the host is not served by any registry): the plug-in only passes it around. */
package com.atlassian.query;

public interface Query {
}
