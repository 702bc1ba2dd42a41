/*
 * Schedules the recurring page-view cleanup job when this lazy upgrade task runs, and unschedules
 * it when the bean is destroyed. Both calls use the job class's simple name as the job key, so
 * they must stay in sync.
 */
package com.velvovan.simplewiki;

import com.atlassian.sal.api.scheduling.PluginScheduler;
import com.velvovan.jira.upgrade.LazyUpgradeTask;
import com.velvovan.simplewiki.service.PageViewService;

import java.util.Collections;
import java.util.Date;

import org.springframework.beans.factory.DisposableBean;

public class PageAccessLogCleanupJobScheduler implements LazyUpgradeTask, DisposableBean {

    private final PluginScheduler pluginScheduler;
    private final PageViewService pageViewService;
    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000, which fits in int arithmetic before being
     * widened to long.
     */
    private static final long RUN_INTERVAL = 1000*60*60;

    public PageAccessLogCleanupJobScheduler(PluginScheduler pluginScheduler, PageViewService pageViewService) {
        this.pluginScheduler = pluginScheduler;
        this.pageViewService = pageViewService;
    }

    @Override
    public void destroy() throws Exception {
        pluginScheduler.unscheduleJob(PageAccessLogCleanupJob.class.getSimpleName());
    }

    @Override
    public void execute() throws Throwable {
        Date date = new Date();

        // The first run is one interval after scheduling, and runs then repeat every interval.
        date.setTime(date.getTime() + RUN_INTERVAL);

        // The job data map supplies the service under the key that PageAccessLogCleanupJob reads.
        pluginScheduler.scheduleJob(PageAccessLogCleanupJob.class.getSimpleName(), PageAccessLogCleanupJob.class,
                Collections.singletonMap("pageViewService", pageViewService),
                date, RUN_INTERVAL);

    }

    @Override
    public String getInfoMessage() {
        return "PageAccessLogCleanupJobScheduler is starting";
    }

    @Override
    public String getErrorMessage() {
        return "PageAccessLogCleanupJobScheduler error";
    }

}
