/*
 * Sync-record store listener for the contacts screen. Change and insert events go to the
 * SyncCallbacks helpers, and each updated record goes to ContactsFragment.handleSyncUpdate for the
 * fragment given at construction.
 */
package com.apps.lifecycle;

import com.dranotix.android.patrol.ContactsFragment;

public final class ContactsCallback implements SyncRecordStore.ApiCallbackListener
{
    private final ContactsFragment fragment;

    public ContactsCallback(ContactsFragment fragment) { this.fragment = fragment; }

    @Override
    public void onChanged(Observable2 api, Object value)
    {
        SyncCallbacks.notifyChanged(this, api, value);
    }

    @Override
    public void onInsert(SyncRecord param)
    {
        SyncCallbacks.notifyRemoved(this, param);
    }

    @Override
    public final void onUpdate(SyncRecord param)
    {
        ContactsFragment.handleSyncUpdate(fragment, param);
    }
}
