/* Stand-in for the host's CancelledException (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.streams.spi;

public class CancelledException extends RuntimeException {
}
