package com.eldatec.aars.sets;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class SystemParameterSyncListener extends AbstractEntitySyncListener<SystemParameter> {
    public SystemParameterSyncListener() {
        super(SystemParameter.class);
    }

    /**
     * Signals the "changed" URI once a sync finishes; settings listeners are told per loaded row
     * (onRecordLoaded), not by this signal.
     */
    @Override
    public void onFinish(long id) {
        SystemParameterProvider.notifyChange(this.store);
    }

    /** A row the server sent signals "changed/<id>", so the listeners are told its name. */
    @Override
    public void onRecordLoaded(long changeId, SystemParameter record) {
        this.store.setUri(Uri.withAppendedPath(this.store.uriFor("changed"), "" + record.getId()));
    }
}
