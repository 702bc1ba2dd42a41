/* Stand-in for the host's plug-in scheduler: runs each scheduled job at its interval on a timer, and at once on request, as the host's scheduler admin can. */
package standin;

import com.atlassian.sal.api.scheduling.PluginJob;
import com.atlassian.sal.api.scheduling.PluginScheduler;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class HostScheduler implements PluginScheduler {

    private final Timer timer = new Timer("host-scheduler", true);
    private final Map<String, TimerTask> jobs = new ConcurrentHashMap<String, TimerTask>();

    @Override
    public void scheduleJob(String jobKey, final Class<? extends PluginJob> jobClass, final Map<String, Object> jobDataMap,
                            Date startTime, long repeatInterval) {
        unscheduleJob(jobKey);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    jobClass.newInstance().execute(jobDataMap);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        jobs.put(jobKey, task);
        timer.schedule(task, startTime, repeatInterval);
    }

    @Override
    public void unscheduleJob(String jobKey) {
        TimerTask task = jobs.remove(jobKey);
        if (task != null) {
            task.cancel();
        }
    }

    /** Runs a scheduled job now, on the caller's thread; false when no such job is scheduled. */
    public boolean runNow(String jobKey) {
        TimerTask task = jobs.get(jobKey);
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
