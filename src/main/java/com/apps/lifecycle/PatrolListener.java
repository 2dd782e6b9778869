package com.apps.lifecycle;

import com.rallatra.patrol.PatrolController;

public final class PatrolListener implements PatrolController.PatrolListener
{
    /**
     * Held as the owning button, whose icon follows the measuring status.
     */
    private final PatrolMeasureResumeMapButton parent;

    public PatrolListener(PatrolMeasureResumeMapButton lp)
    {
        parent = lp;
    }

    /** A status change of the measuring marks the button changed so its icon is redrawn. */
    @Override
    public void notifyChanged(PatrolController observable, Object eventArgs)
    {
        parent.setChanged();
        parent.notifyObservers();
    }
}
