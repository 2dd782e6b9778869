package com.apps.lifecycle;

import com.rallatra.patrol.PatrolController;

/**
 * Listens to the area measuring of PatrolMeasureStartStopMapButton: each status change marks the
 * button changed so its start/stop icon is redrawn.
 */
public final class MeasureObserver implements PatrolController.PatrolListener
{
    private final PatrolMeasureStartStopMapButton parent;

    public MeasureObserver(PatrolMeasureStartStopMapButton button)
    {
        parent = button;
    }

    @Override
    public void notifyChanged(PatrolController observable, Object eventArgs)
    {
        parent.setChanged();
        parent.notifyObservers();
    }
}
