package com.velvovan.jira.upgrade;

import com.atlassian.sal.api.lifecycle.LifecycleAware;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Base class for classes scheduling upgrade tasks to be executed some time
 * after the app has started (must be registered as a lifecycle aware instance)
 */
public abstract class AbstractUpgradeTaskScheduler implements LifecycleAware {
    /**
     * Logger is keyed by the runtime subclass, so log lines carry the concrete scheduler's name.
     */
    private final Logger log = Logger.getLogger(getClass());
    private Timer timer;

    private final String infoMessage;
    private final String errorMessage;

    public AbstractUpgradeTaskScheduler(String infoMessage, String errorMessage) {
        this.infoMessage = infoMessage;
        this.errorMessage = errorMessage;
    }

    /**
     * Called when JIRA application has started to initialize plugins
     */
    public void onStart() {
        timer = new Timer();
        TimerTask action = new TimerTask() {
            @Override
            public void run() {
                log.info(infoMessage);
                try {
                    // Runs on the timer's own thread, not the thread that called onStart.
                    execute();
                } catch (Throwable t) {
                    // Throwable is caught so that any failure from execute, errors included, is
                    // logged with the subclass's message.
                    log.error(errorMessage + ": " + t.getMessage(), t);
                }
            }
        };
        // One-shot run ten seconds after start; nothing reschedules it.
        timer.schedule(action, 10000L);
    }

    protected abstract void execute() throws Throwable;

    public void onStop() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
