/*
 * Watches the store URI for the "action" field of AuthInfo and forwards each change to the
 * uriHandler of the owning SyncUserService. onStartCommand registers the observer once, guarded by
 * the synchronized contentObserver field. Each change is logged when debugging is on and is then
 * handed to apiImplContext.execute. onCreate unregisters any existing observer, so the next start
 * registers a fresh one.
 */
package com.apps.lifecycle;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;

import com.eldatec.aars.auth.AuthDbLocator;
import com.eldatec.aars.auth.AuthInfo;
import com.eldatec.aars.auth.SyncUserService;

public abstract class ObserverService implements ServiceHook, ApiImplContextSetter {

    public ApiImplContext apiImplContext;
    public ContentObserver contentObserver;

    @Override
    public synchronized void onStartCommand(Service service, Intent intent, int flags, int startId) {
        // A second start command is ignored while an observer is registered.
        if (contentObserver != null) {
            return;
        }
        contentObserver = new ContentObserver(null) {

            private void notifyObserver(Service service, Uri authUri) {
                // The cast requires this object to be a SyncUserService; any other subclass fails
                // here with ClassCastException.
                SyncUserService syncUserService = (SyncUserService) ObserverService.this;
                if (syncUserService.apiImplContext.isDebugEnabled()) {
                    syncUserService.apiImplContext.debug("onContentChange " + authUri);
                }
                UriHandler listener = syncUserService.uriHandler;
                if (listener != null) {
                    listener.handleUri(authUri);
                }
            }

            @Override
            public void onChange(boolean selfChange, final Uri authUri) {
                super.onChange(selfChange, authUri);
                if (apiImplContext.isDebugEnabled()) {
                    apiImplContext.debug("ContentObserver.onChange " + authUri);
                }
                // The handler call is passed to apiImplContext.execute rather than run inside
                // onChange.
                apiImplContext.execute(() -> notifyObserver(service, authUri));
            }
        };
        SyncUserService syncUserService = (SyncUserService) this;
        service.getContentResolver().registerContentObserver(
                syncUserService.apiImplContext.getApi(StoreProvider.class).getStore(AuthDbLocator.getAuthDataUri(syncUserService.apiImplContext), AuthInfo.class).uriFor("action"), true, contentObserver);
        // Runs the handler once right after registration with a null URI, so the current state is
        // processed without waiting for a change.
        contentObserver.onChange(false, null);
    }

    @Override
    public synchronized void onCreate(Service service) {
        if (contentObserver != null) {
            // Unregistering and clearing the field lets the next onStartCommand register the
            // observer again.
            service.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }


    @Override
    public synchronized void onDestroy(Service service) {
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiImplContext = apiImplContext;
    }
}
