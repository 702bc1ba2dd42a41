/* Stand-in for the host's LifecycleAware (the host is not served by any registry): the member the plug-in implements. */
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {

    void onStart();
}
