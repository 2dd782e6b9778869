/*
 * Thread that runs one scheduling pass for the instant timeMillis. It walks every ItemSource's
 * PairStore and submits each PatrolTask whose PatrolKey matches that instant in the scheduler's
 * time zone. Afterwards it removes itself from the scheduler's workers.
 */
package com.rallatra.patrol;

public class SchedulerLauncher extends Thread {

    public String launcherId;
    public TaskScheduler scheduler;
    public ItemSource[] tasks;
    public long timeMillis;

    public SchedulerLauncher(TaskScheduler scheduler, ItemSource[] tasks, long timeMillis) {
        super();
        this.launcherId = DeviceIdentifier.generateUniqueId();
        this.scheduler = scheduler;
        this.tasks = tasks;
        this.timeMillis = timeMillis;
        // Builds a thread name such as cron4j::scheduler[threadName]::launcher[id].
        StringBuilder namer = new StringBuilder();
        namer.append("cron4j");
        namer.append("::");
        namer.append("scheduler");
        namer.append("[").append(scheduler.getThreadName()).append("]");
        namer.append("::");
        namer.append("launcher");
        namer.append("[").append(launcherId).append("]");
        this.setName(namer.toString());
    }

    @Override
    public void run() {
        ItemSource[] tasks = this.tasks;
        outer:
        for (int i = 0; i < tasks.length; i++) {
            ItemSource consumer = tasks[i];
            PairStore store = consumer.getSource();
            // The count is read once per store, so entries added during the pass are not checked.
            int size = store.getCount();
            for (int j = 0; j < size; j++) {
                // 线程被中断时停止所有任务的检查
                if (isInterrupted()) {
                    break outer;
                }
                PatrolKey key = store.getKey(j);
                if (key.match(scheduler.getTimeZone(), timeMillis)) {
                    PatrolTask value = store.getValue(j);
                    scheduler.submit(value);
                }
            }
        }
        // Reached after a full pass or an interrupt, but skipped if a lookup or submit throws.
        scheduler.removeWorker(this);
    }
}
