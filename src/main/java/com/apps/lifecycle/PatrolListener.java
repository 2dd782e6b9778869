package com.apps.lifecycle;

import com.rallatra.patrol.PatrolController;

public final class PatrolListener implements PatrolController.PatrolListener
{
    /**
     * Held as the owning button. This class declares no listener methods of its own.
     */
    private final PatrolMeasureResumeMapButton parent;

    public PatrolListener(PatrolMeasureResumeMapButton lp)
    {
        parent = lp;
    }
}
