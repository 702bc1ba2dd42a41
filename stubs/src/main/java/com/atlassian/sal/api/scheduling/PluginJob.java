/* Stand-in for the host's PluginJob (the host is not served by any registry): the member the plug-in implements. */
package com.atlassian.sal.api.scheduling;

import java.util.Map;

public interface PluginJob {

    void execute(Map<String, Object> jobDataMap);
}
