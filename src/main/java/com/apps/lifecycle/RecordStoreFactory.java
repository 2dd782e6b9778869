/*
 * Gives the SyncRecordStore for a uri; AbstractSyncEntity asks for it on each login.
 */
package com.apps.lifecycle;

import android.net.Uri;

public interface RecordStoreFactory {
    SyncRecordStore getRecordStore(Uri uri);
}
