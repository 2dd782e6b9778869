package com.rallatra.patrol;

/**
 * Scheduled task listener.
 */
public interface TaskListener {
    /**
     * Notify the task has finished.
     *
     * @param task   the task has finished
     */
    void onFinish(CronScheduler task);

    /**
     * Notify the task has started.
     *
     * @param task   the task has started
     */
    void onStart(CronScheduler task);

    /**
     * Notify execution error or exception.
     *
     * @param task   the task has error
     * @param error  the error object
     */
    void onError(CronScheduler task, Throwable error);

}
