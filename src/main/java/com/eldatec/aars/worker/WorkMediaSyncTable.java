/*
 * Ties MediaFile to the sync machinery and sets its sync key at each login.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.worker.R;

@ApiImpl(api = ServiceHook.class)
public class WorkMediaSyncTable extends AbstractSyncEntity<MediaFile> {

    public WorkMediaSyncTable() {
        super(MediaFile.class);
    }

    @Override
    public synchronized void onLogin(String syncTag, String filter) {
        // Uses the same string resource that syncMedia uses as its tag, so both share one key.
        this.syncKey = apiContext.getString(R.string.sync_tag_worker_media);
        super.onLogin(syncTag, filter);
    }

}
