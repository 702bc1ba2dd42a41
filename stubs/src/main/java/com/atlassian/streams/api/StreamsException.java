/* Stand-in for the host's StreamsException (the host is not served by any registry): the plug-in only declares it. */
package com.atlassian.streams.api;

public class StreamsException extends RuntimeException {
}
