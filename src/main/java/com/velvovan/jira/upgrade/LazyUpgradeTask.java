package com.velvovan.jira.upgrade;

/**
 * Interface implemented by the classes responsible for running lengthy
 * upgrade tasks. Such tasks are executed with a delay by the
 * LazyUpgradeTaskScheduler.
 */
public interface LazyUpgradeTask {
    String getInfoMessage();
    String getErrorMessage();
    /**
     * May throw anything; the scheduler logs getErrorMessage with the cause and moves on.
     */
    void execute() throws Throwable;
}
