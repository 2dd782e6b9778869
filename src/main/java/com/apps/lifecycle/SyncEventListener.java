/*
 * AbstractEntitySyncListener resolves its store in init, so init comes before the rest.
 * createRecord turns an incoming row into an inserted or updated entity, onSync writes the
 * server's sync key onto a local row, and onRecordRemoved drops the row with a given sync id; each
 * event carries the change id.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.util.Date;
import java.util.UUID;

/** Receives the sync events for an entity store. */
public interface SyncEventListener {
    void init(ApiImplContext context, Uri uri, Connection connection, DataStore dataStore);
    SyncEntity createRecord(long changeId, DataAccess rowData);
    void onStart();
    void onFinish(long changeId);
    void onSync(long changeId, long id, DataAccess data);
    void onRecordChanged(long changeId, SyncEntity savedRecord, String stateChange, ContentValuesSink record);
    void onRecordRemoved(long changeId, java.util.UUID syncId, Date dateCreated);
}
