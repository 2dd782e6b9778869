/*
 * Callback that receives the API context, a name and a parameter when a record is saved.
 */
package com.apps.lifecycle;

public interface RecordSaveListener {
    void onRecordSaved(ApiImplContext context, String name, String param);
}
