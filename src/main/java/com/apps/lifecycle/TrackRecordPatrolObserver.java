package com.apps.lifecycle;

/**
 * Listens to the patrol task for TrackRecordButton: every reported item goes to the button's
 * handleLocationStatus.
 */
public final class TrackRecordPatrolObserver implements PatrolTask.PatrolListener
{
    private final TrackRecordButton button;

    public TrackRecordPatrolObserver(TrackRecordButton button)
    {
        this.button = button;
    }

    @Override
    public void onItem(PatrolTask task, ValuedSyncItem item)
    {
        TrackRecordButton.handleLocationStatus(button, task, item);
    }

    @Override
    public void notifyChanged(PatrolTask observable, ValuedSyncItem item)
    {
        onItem(observable, item);
    }
}
