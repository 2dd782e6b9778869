/*
 * Runs a timer thread that wakes at each whole wall-clock second and hands the current time in
 * milliseconds to TaskScheduler.startWorker. The loop runs until the thread is interrupted, and
 * then the scheduler reference is dropped.
 */
package com.rallatra.patrol;

public class SchedulerTimerThread extends Thread {

    public TaskScheduler scheduler;

    public String timerTag;

    public SchedulerTimerThread(TaskScheduler scheduler) {
        super();
        timerTag = DeviceIdentifier.generateUniqueId();
        this.scheduler = scheduler;
        this.setName("cron4j::scheduler[" + scheduler.getThreadName() + "]::timer[" + timerTag + "]");

    }

    // keeps sleeping until the whole interval has passed, even after early wake-ups
    private void sleepFor(long sleepTime) throws InterruptedException {
        long t = 0;
        for (;;) {
            long t0 = System.currentTimeMillis();
            Thread.sleep(sleepTime - t);
            t += System.currentTimeMillis() - t0;
            if (t >= sleepTime) {
                break;
            }
        }
    }

    // wakes up at every full second and lets the scheduler launch its workers
    @Override
    public void run() {
        long time = System.currentTimeMillis() / (1000);
        for (;;) {
            // Targets the start of the next second. At 12,345,678 ms, time is 12,345, so the sleep
            // is 12,346,000 minus 12,345,678, or 322 ms.
            long sleepTime = (time + 1) * 1000 - System.currentTimeMillis();
            // A zero or negative value, as when startWorker took longer than the rest of the
            // second, skips sleeping and starts the next worker at once.
            if (sleepTime > 0) {
                try {
                    sleepFor(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep is the only way out of the loop.
                    break;
                }
            }
            time = System.currentTimeMillis();
            scheduler.startWorker(time);
            time = time / (1000);
        }
        this.scheduler = null;
    }

}
