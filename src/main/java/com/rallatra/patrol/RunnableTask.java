/*
 * PatrolTask that runs its wrapped Runnable synchronously in execute, without using the
 * RecordMarker; toString shows the runnable.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.StringUtils4;

/**
 * 包装Runnable的任务
 */
public class RunnableTask extends PatrolTask {
    public Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute(RecordMarker recordMarker) {
        this.runnable.run();
    }

    @Override
    public String toString() {
        return StringUtils4.concatBuilder("Task[", "runnable=").append(this.runnable).append("]").toString();
    }
}
