/*
 * Entity listener for WorkWorld. Once init has supplied a record store, it queues sync entries for
 * each loaded record: one for each of its three UUID set fields, plus one for its location
 * reference when that is set.
 */
package com.eldatec.aars.worker;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.worker.R;

public class WorkWorldSync extends AbstractEntitySyncListener<WorkWorld> {
  public SyncRecordStore syncQueue;
  public String mediaSyncTag;
  public String locationSyncTag;

  public WorkWorldSync() {
    super(WorkWorld.class);
  }

  @Override
  public void init(ApiImplContext apiContext, Uri schemaUri, Connection conn, DataStore store) {
    super.init(apiContext, schemaUri, conn, store);
    syncQueue = apiContext.getApi(RecordStoreFactory.class).getRecordStore(schemaUri);
  }

  @Override
  public void onRecordLoaded(long id, WorkWorld r) {
    // While no queue is set, loaded records are ignored.
    if (syncQueue == null) return;
    // The tags come from string resources and are cached after the first load.
    if (mediaSyncTag == null) mediaSyncTag = context.getString(R.string.sync_tag_worker_media);
    if (locationSyncTag == null) locationSyncTag = context.getString(R.string.sync_tag_worker_location);
    // Each entry names the source table, the record id, the field and the table its UUIDs point
    // to; reminds and humans both point to baseHumans.
    syncQueue.insert(mediaSyncTag, id, null, "workWorlds", r.id, "medium", "workMedias");
    syncQueue.insert(mediaSyncTag, id, null, "workWorlds", r.id, "reminds", "baseHumans");
    syncQueue.insert(mediaSyncTag, id, null,"workWorlds", r.id, "humans", "baseHumans");
    if (r.getUuid() != null) {
      syncQueue.insert(locationSyncTag, id, null, "patrolLocations", r.getUuid());
    }
  }
}
