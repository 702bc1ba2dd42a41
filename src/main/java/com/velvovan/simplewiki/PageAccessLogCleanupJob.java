/*
 * Scheduled job that takes the page-view service from its job data under the key pageViewService
 * and runs its cleanup.
 */
package com.velvovan.simplewiki;

import com.atlassian.sal.api.scheduling.PluginJob;
import com.velvovan.simplewiki.service.PageViewService;

import java.util.Map;

public class PageAccessLogCleanupJob implements PluginJob {

    @Override
    public void execute(Map<String, Object> map) {
        PageViewService pageViewService = (PageViewService) map.get("pageViewService");

        pageViewService.cleanup();
    }

}
