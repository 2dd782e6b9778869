package com.eldatec.aars.sets;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class SystemParameterSyncListener extends AbstractEntitySyncListener<SystemParameter> {
    public SystemParameterSyncListener() {
        super(SystemParameter.class);
    }

    /**
     * Tells settings listeners to reload once a sync finishes.
     */
    @Override
    public void onFinish(long id) {
        SystemParameterProvider.notifyChange(this.store);
    }
}
