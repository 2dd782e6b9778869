/*
 * Binds the generic entity sync listener to MediaFile by passing its class.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class WorkMediaDao extends AbstractEntitySyncListener<MediaFile> {
    public WorkMediaDao() {
        super(MediaFile.class);
    }
}
