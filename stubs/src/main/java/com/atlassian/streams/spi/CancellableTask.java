/* Stand-in for the host's CancellableTask (the host is not served by any registry): the members the plug-in implements. */
package com.atlassian.streams.spi;

import java.util.concurrent.Callable;

public interface CancellableTask<T> extends Callable<T> {

    Result cancel();

    enum Result {
        CANCELLED
    }
}
