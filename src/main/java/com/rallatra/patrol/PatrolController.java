/*
 * Declares a patrol session that can be started, paused, stopped or cancelled and observed by
 * PatrolListener instances. It exposes its progress, running state, a Measurer area and a
 * PatrolStatus, plus hooks to bind an Activity and set a map plan.
 */
package com.rallatra.patrol;

import android.app.Activity;

import com.apps.lifecycle.Measurer;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.Observable2;
import com.apps.lifecycle.Observer;

public interface PatrolController
        extends Observable2<PatrolController.PatrolListener> {

    interface PatrolListener extends Observer<PatrolListener, PatrolController, Object> {

    }

    enum PatrolStatus {
        IDLE, STARTED, PAUSED, PATROL, STOPPED,
    }

    void start();

    boolean isRunning();

    int getProgress();

    void bindActivity(Activity activity);

    void setPlan(MapApi map);

    void cancel();

    Measurer getArea();

    PatrolStatus getStatus();

    void pause();

    void stop();
}
