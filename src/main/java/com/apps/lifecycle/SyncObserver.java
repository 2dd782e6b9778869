package com.apps.lifecycle;

import com.eldatec.aars.auth.ConnectivitySyncManager;

/**
 * Watches one user session for its ConnectivitySyncManager: whenever the session reports a change
 * the manager drops it from its task list if it no longer runs.
 */
public class SyncObserver implements UserSession.SessionListener {
    private final ConnectivitySyncManager manager;

    public SyncObserver(ConnectivitySyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void notifyChanged(UserSession session, Object arg) {
        onStopped(session);
    }

    @Override
    public void onStopped(UserSession session) {
        ConnectivitySyncManager.removeIfStopped(manager, session);
    }

    @Override
    public void onStarted(UserSession session) {
    }
}
