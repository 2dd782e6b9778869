package com.eldatec.aars.sets;

import android.content.ContentUris;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class SystemParameterSyncListener extends AbstractEntitySyncListener<SystemParameter> {
    public SystemParameterSyncListener() {
        super(SystemParameter.class);
    }

    /**
     * Tells settings listeners to reload once a sync finishes: "changed/-1" names no row, so they
     * are told every key may have changed (a save's plain "changed" tells none).
     */
    @Override
    public void onFinish(long id) {
        this.store.setUri(ContentUris.withAppendedId(this.store.uriFor("changed"), -1));
    }
}
