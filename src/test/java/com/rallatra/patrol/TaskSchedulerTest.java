package com.rallatra.patrol;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

public class TaskSchedulerTest {

    @Test
    public void runsOnlyTheTasksWhosePatternMatchesTheMinute() throws Exception {
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.daemon = true;
        scheduler.start();
        scheduler.loopThread.interrupt(); // ticks are driven by hand below
        Calendar noon = Calendar.getInstance(scheduler.getTimeZone());
        noon.set(2024, Calendar.JANUARY, 2, 12, 30, 0);
        CountDownLatch ran = new CountDownLatch(1);
        AtomicInteger wrong = new AtomicInteger();
        scheduler.enqueue("30 12 * * *", ran::countDown);
        scheduler.enqueue("*/7 1-3 * * *", wrong::incrementAndGet);
        scheduler.enqueue("0 0 1 1 *|31 12 2 1 *", wrong::incrementAndGet);

        scheduler.startWorker(noon.getTimeInMillis()).join(2000);

        assertTrue(ran.await(5, TimeUnit.MINUTES));
        for (int i = 0; i < 15_000 && !scheduler.tasks.isEmpty(); i++) Thread.sleep(20);
        assertEquals(0, wrong.get());
    }

    @Test(expected = RuntimeException.class)
    public void refusesAMalformedPattern() {
        new TaskScheduler().enqueue("61 * * * *", () -> { });
    }
}
