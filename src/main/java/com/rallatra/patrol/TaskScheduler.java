package com.rallatra.patrol;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * This class is responsible for executing scheduled tasks.
 * Use {@link #submit(PatrolTask)} to register a scheduled task.
 */
public class TaskScheduler {
    /**
     * Thread name.
     */
    public String threadName = DeviceIdentifier.generateUniqueId();
    /**
     * Time zone for task executing time, the default time zone when null.
     */
    public TimeZone timeZone = null;
    /**
     * Run scheduler threads as daemon threads.
     */
    public boolean daemon = false;
    /**
     * Scheduler has started.
     */
    public boolean started = false;
    /**
     * Interceptors array.
     */
    public ArrayList interceptors = new ArrayList();
    /**
     * Store that receives the enqueued tasks.
     */
    public RecordStore submitter = new RecordStore();
    /**
     * Second built-in interceptor.
     */
    public CronFileMerger executor = new CronFileMerger();
    /**
     * The listeners.
     */
    public ArrayList listeners = new ArrayList();
    /**
     * The timer loop control thread.
     */
    public SchedulerTimerThread loopThread = null;
    /**
     * Running worker threads, created on start.
     */
    public ArrayList workers = null;
    /**
     * Submitted tasks, created on start.
     */
    public ArrayList tasks = null;
    /**
     * Thread synchronization lock.
     */
    public Object lock = new Object();


    /**
     * Create a TaskScheduler instance with the built-in interceptors.
     */
    public TaskScheduler() {
        // register build-in interceptors at beginning
        interceptors.add(submitter);
        // The built-in interceptors are added first, so startWorker copies them to the front of
        // every worker's source array, ahead of any interceptor added later.
        interceptors.add(executor);
    }


    /**
     * Register the task and start its timer.
     *
     * @param task   the task to execute
     * @return       the timer object
     */
    public CronScheduler submit(PatrolTask task) {
        // The tasks list is created only in start(), so submit must be called after start().
        CronScheduler timer = new CronScheduler(this, task);
        // add timer to the task list atomically
        synchronized (tasks) {
            // The timer is put on the task list before its thread starts, so it is already listed
            // when it first runs.
            tasks.add(timer);
        }
        // start the timer
        timer.startThread(daemon);
        return timer;
    }

    /**
     * Start new thread to loop pull task from interceptors and execute pending tasks.
     *
     * @param delay  the delay
     * @return       the worker thread object
     */
    public SchedulerLauncher startWorker(long delay) {
        // copy interceptors to worker atomically
        ItemSource[] sources = null;
        // The worker gets a snapshot array taken under the lock, so later changes to interceptors
        // do not reach workers already running.
        synchronized (interceptors) {
            // copy interceptors to worker to query
            int size = interceptors.size();
            sources = new ItemSource[size];
            for (int i = 0; i < size; ++i) {
                sources[i] = (ItemSource) interceptors.get(i);
            }
        }

        // start new worker thread
        SchedulerLauncher worker = new SchedulerLauncher(this, sources, delay);
        // add work thread to the worker list atomically
        synchronized (workers) {
            // The workers list is also created only in start(), so startWorker has the same
            // precondition as submit.
            workers.add(worker);
        }
        // start worker thread immediately
        worker.setDaemon(daemon);
        // setDaemon above must come before this call, because a thread cannot change its daemon
        // flag once started.
        worker.start();
        return worker;
    }

    /**
     * Get name of the scheduler thread.
     *
     * @return thread name
     */
    public Object getThreadName() {
        return threadName;
    }

    /**
     * Enqueue the task with the given key.
     *
     * @param key    the scheduled task key
     * @param task   the scheduled task
     * @return       the task key
     */
    public String enqueue(PatrolKey key, PatrolTask task) {
        // The key returned is the one produced by the submitter store, which is the first built-in
        // interceptor.
        return submitter.addEntry(key, task);
    }

    /**
     * Enqueue the task with the given key id.
     *
     * @param id     the key id
     * @param task   the scheduled task
     * @return       the task key
     */
    public String enqueue(String id, PatrolTask task) {
        return enqueue(new PatrolKey(id), task);
    }

    /**
     * Enqueue the runnable with the given key id.
     *
     * @param id     the key id
     * @param runner  runnable task
     * @return       the task key
     */
    public String enqueue(String id, Runnable runner) {
        return enqueue(id, new RunnableTask(runner));
    }

    /**
     * Remove the task from the task list.
     *
     * @param run   the task to remove
     */
    public void removeTask(CronScheduler run) {
        // remove the task atomically
        synchronized (this.tasks) {
            this.tasks.remove(run);
        }
    }

    /**
     * Remove the task worker from task pool list.
     *
     * @param worker   the task worker
     */
    public void removeWorker(SchedulerLauncher worker) {
        // remove the worker atomically
        synchronized (this.workers) {
            this.workers.remove(worker);
        }
    }

    /**
     * Notify task execution has finished.
     *
     * @param task   the task to finish
     */
    public void notifyFinished(CronScheduler task) {
        // walk the task listeners atomically
        synchronized (this.listeners) {
            // The size is read once, so the list must not change during the walk. Holding the
            // listeners lock keeps other threads from changing it while the callbacks run.
            int size = this.listeners.size();
            for (int i = 0; i < size; ++i) {
                TaskListener listener = (TaskListener) this.listeners.get(i);
                listener.onFinish(task);
            }
        }
    }

    /**
     * Notify task execution has started.
     *
     * @param task   the task has start
     */
    public void notifyStarted(CronScheduler task) {
        // walk the task listeners atomically
        synchronized (this.listeners) {
            int size = this.listeners.size();
            for (int i = 0; i < size; ++i) {
                TaskListener listener = (TaskListener) this.listeners.get(i);
                listener.onStart(task);
            }
        }
    }

    /**
     * Notify all task listeners of error when task execution fail.
     * If there are no task listeners, dump error stack trace to std error.
     *
     * @param task   the task has error
     * @param error  the error object
     */
    public void notifyError(CronScheduler task, Throwable error) {
        // walk the task listeners atomically
        synchronized (this.listeners) {
            int size = this.listeners.size();
            // The stack trace is printed only when no listener is registered, so a listener that
            // ignores the error hides it.
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    TaskListener listener = (TaskListener) this.listeners.get(i);
                    listener.onError(task, error);
                }
            }
            else {
                // output error stack trace if listeners is empty
                error.printStackTrace();
            }
        }
    }

    /**
     * Get time zone of scheduler.
     *
     * @return  the time zone
     */
    public TimeZone getTimeZone() {
        // A null timeZone is resolved at each call, so a later change to the default time zone
        // takes effect.
        return this.timeZone != null ? this.timeZone : TimeZone.getDefault();
    }

    /**
     * Returns if the scheduler has started.
     *
     * @return   true if has started
     */
    public boolean isStarted() {
        // lock the scheduler lock object
        synchronized (lock) {
            // The read happens under the same lock as start(), so it sees the started flag set
            // there.
            return started;
        }
    }

    /**
     * Start the scheduler to maintain the task list
     * and launches the timer loop thread.
     */
    public void start() {
        // lock the scheduler lock object
        synchronized (lock) {
            // A scheduler starts at most once; a second call throws and leaves the existing lists
            // and loop thread in place.
            if (started) {
                throw new IllegalStateException("Scheduler already started");
            }

            // init worker list
            workers = new ArrayList();
            // init task list
            tasks = new ArrayList();

            // start the scheduler thread
            loopThread = new SchedulerTimerThread(this);
            // The daemon flag is read here and at each submit or startWorker call, so changing it
            // later affects only threads started afterwards.
            loopThread.setDaemon(daemon);
            loopThread.start();
            // started turns true only after the loop thread is running, and isStarted waits on the
            // lock until then.
            started = true;
        }
    }

}
