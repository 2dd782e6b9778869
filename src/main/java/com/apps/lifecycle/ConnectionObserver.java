package com.apps.lifecycle;

import com.eldatec.aars.auth.SyncUser;

/**
 * Watches one site connection for its owner SyncUser: whenever the connection reports a change
 * (it stopped, or its row was deleted) SyncUser drops it from its active list if it no longer runs.
 */
public class ConnectionObserver implements Connection.ConnectionListener {
    private final SyncUser owner;

    public ConnectionObserver(SyncUser owner) {
        this.owner = owner;
    }

    @Override
    public void notifyChanged(Connection connection, Object arg) {
        onStopped(connection);
    }

    @Override
    public void onStopped(Connection connection) {
        SyncUser.removeSync(owner, connection);
    }

    @Override
    public void onStarted(Connection connection) {
    }
}
