/*
 * Runs every LazyUpgradeTask service found in the OSGi container once, 15 seconds after the
 * application reports it has started. onStart schedules a single timer task. When it fires,
 * getConfiguredImplementations collects the current services and each task's execute runs in turn
 * on the timer thread. destroy cancels the shared timer, which drops a run that has not yet fired.
 */
package com.velvovan.jira.upgrade;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Executes all LazyUpgradeTask services registered in the OSGi container
 * some time after the app has started
 */
public class LazyUpgradeTaskScheduler implements LifecycleAware, InitializingBean, DisposableBean {
    private final Logger log = Logger.getLogger(getClass());
    private final Timer timer = new Timer();

    public void onStart() {
        TimerTask action = new TimerTask() {
            @Override
            public void run() {
                // Returns null when the tracker yields no matching services, hence the check
                // below.
                List<LazyUpgradeTask> upgradeTasks = getConfiguredImplementations();
                if (upgradeTasks == null) return;
                for (LazyUpgradeTask upgradeTask : upgradeTasks) {
                    log.warn(upgradeTask.getInfoMessage());
                    // A failure in one task is logged with that task's own error message, and the
                    // loop goes on to the next task.
                    try {
                        upgradeTask.execute();
                    } catch (Throwable t) {
                        log.error(upgradeTask.getErrorMessage() + ": " + t.getMessage(), t);
                    }
                }
            }
        };
        // A cancelled Timer rejects new tasks, so calling onStart after destroy throws
        // IllegalStateException.
        timer.schedule(action, 15000L);
    }

    public void afterPropertiesSet() throws Exception {
    }

    public void destroy() throws Exception {
        timer.cancel();
    }

    private List<LazyUpgradeTask> getConfiguredImplementations() {
        List<LazyUpgradeTask> components = null;
        OsgiContainerManager osgiContainerManager = ComponentAccessor.getComponentOfType(OsgiContainerManager.class);
        ServiceTracker serviceTracker = osgiContainerManager.getServiceTracker(LazyUpgradeTask.class.getName());
        if (serviceTracker == null) {
            return Collections.EMPTY_LIST;
        }
        try {
            Object[] services = serviceTracker.getServices();
            // A null array from the tracker counts as no services, and only instances of
            // LazyUpgradeTask are kept.
            for (Object service : services == null ? new Object[0] : services) {
                if (service instanceof LazyUpgradeTask) {
                    if (components == null) {
                        components = new ArrayList<LazyUpgradeTask>();
                    }
                    components.add((LazyUpgradeTask) service);
                }
            }
        } finally {
            // The tracker is closed in finally, so it is released even when getServices throws.
            serviceTracker.close();
        }
        return components;
    }

}
