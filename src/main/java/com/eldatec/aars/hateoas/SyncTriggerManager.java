/*
 * Tracks whether syncing is still running for the logged-in account. Task ids reported through
 * onProgress are kept as pending until their record succeeds or disappears. The store is found
 * lazily, from the AuthManager redirect uri through RecordStoreFactory. A store listener is
 * attached while the manager is active and detached once nothing is pending and the network is up.
 * Login or logout drops the cached store and listener. isActive also triggers a background sweep
 * of finished tasks every 30 seconds and rechecks connectivity at most every 3 seconds. The
 * pendingTaskIds set doubles as the lock for the shared fields.
 */
package com.eldatec.aars.hateoas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncProgress;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncStatus;
import com.apps.lifecycle.SyncTaskListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@MenuButtonInfo(api = SyncProgress.class)
public class SyncTriggerManager implements SyncProgress, ApiImplContextSetter {
    public final Set<Long> pendingTaskIds = new HashSet<Long>();
    /**
     * Start of the 30-second interval that decides when isActive schedules the next
     * removeFinishedTasks sweep.
     */
    public long lastCheckTime = System.currentTimeMillis();
    /**
     * Non-null while a sweep is scheduled or running, so isActive does not queue a second one.
     */
    public Runnable pendingRefresh = null;

    public ApiImplContext apiContext = null;
    public AuthManager loginProvider = null;
    public SyncRecordStore syncProvider = null;
    public SyncRecordStore.ApiCallbackListener syncObserver = null;
    public boolean connected = false;
    /**
     * Limits connectivity polling in isActive to once every 3 seconds.
     */
    public long lastConnectivityCheck = 0L;

    /**
     * Static entry point that hands a record change from a listener to this manager.
     */
    public static void onTaskChanged(SyncTriggerManager manager, SyncRecord record) {
        manager.handleTaskChanged(record);
    }

    private void handleTaskChanged(SyncRecord record) {
        if (record == null) {
            return;
        }
        // A null record or one that has not succeeded leaves the pending set unchanged.
        if (SyncError.SUCCEEDED.equals(record.getError())) {
            removePendingTask(record.getId().longValue());
        }
    }

    /**
     * Reports UNKNOWN until a store can be resolved.
     */
    @Override
    public SyncStatus getPhase() {
        SyncRecordStore provider = getSyncProvider();
        if (provider == null) {
            return SyncStatus.UNKNOWN;
        }

        return provider.getStatus();
    }

    /**
     * Only tasks that exist and have not succeeded are added; then the listener is attached or
     * detached to match the new state.
     */
    @Override
    public void onProgress(long taskId) {
        if (!isTaskPending(taskId)) {
            return;
        }

        synchronized (pendingTaskIds) {
            pendingTaskIds.add(taskId);
        }
        updateSyncObserver();
    }

    public void removePendingTask(long taskId) {
        synchronized (pendingTaskIds) {
            pendingTaskIds.remove(taskId);
        }
        updateSyncObserver();
    }

    /**
     * Uses Math.abs, so a clock set backwards still lets both intervals expire.
     */
    @Override
    public boolean isActive() {
        long now = System.currentTimeMillis();
        // Periodically drop finished tasks in the background
        if (pendingRefresh == null && Math.abs(now - lastCheckTime) >= 30 * 1000) {
            pendingRefresh = () -> completeRefresh();
            apiContext.execute(pendingRefresh);
        }

        boolean pending;
        synchronized (pendingTaskIds) {
            pending = pendingTaskIds.size() > 0;
        }
        // Connectivity is polled only while nothing is pending and the last result was
        // disconnected; once connected is true, this method does not check it again.
        if (!pending && !connected && Math.abs(System.currentTimeMillis() - lastConnectivityCheck) >= 3 * 1000) {
            connected = isNetworkConnected(apiContext.getContext());
            lastConnectivityCheck = System.currentTimeMillis();
        }
        // Inactive only when nothing is pending and the network is up
        return pending || !connected;
    }

    /**
     * Takes an initial connectivity reading so that isActive has a value before the first poll.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
        this.connected = isNetworkConnected(apiContext.getContext());
        this.lastConnectivityCheck = System.currentTimeMillis();
    }

    /**
     * Example: with an empty pending set and the network up, isActive is false and the listener is
     * removed, but the cached store is kept for later use.
     */
    public void updateSyncObserver() {
        if (isActive()) {
            registerSyncObserver();
        } else {
            SyncRecordStore provider;
            SyncRecordStore.ApiCallbackListener observer;
            synchronized (pendingTaskIds) {
                provider = syncProvider;
                observer = syncObserver;
                syncObserver = null;
            }
            detachObserver(provider, observer);
        }
    }

    /**
     * Either value can be null when no store or listener was ever set up.
     */
    public void detachObserver(SyncRecordStore provider, SyncRecordStore.ApiCallbackListener observer) {
        if (provider == null || observer == null) {
            return;
        }

        provider.removeListener(observer);
    }

    /**
     * False when there is no store or the record is missing, so onProgress never tracks unknown
     * ids.
     */
    public boolean isTaskPending(long taskId) {
        SyncRecordStore provider = getSyncProvider();
        if (provider == null) {
            return false;
        }

        SyncRecord syncRecord = provider.get(taskId);
        if (syncRecord == null) {
            return false;
        }

        return !SyncError.SUCCEEDED.equals(syncRecord.getError());
    }

    /**
     * Requires a LOGIN state, a SUCCEEDED error code, a non-empty user name and a subject.
     */
    public boolean isLoginSucceeded(UUID subject, String displayName, String userName, AuthState state, ErrorCode error) {
        return state == AuthState.LOGIN && error == ErrorCode.SUCCEEDED &&
                userName != null && !userName.isEmpty() && subject != null;
    }

    /**
     * Only the state is tested.
     */
    public boolean isLogout(String userName, AuthState state, ErrorCode error) {
        return state == AuthState.LOGOUT;
    }

    /**
     * Registers the account observer before publishing the AuthManager. If another thread
     * published first, the observer registered here is removed, so only one observer stays
     * attached.
     */
    public AuthManager getAccountApi() {
        synchronized (pendingTaskIds) {
            if (loginProvider != null) {
                return loginProvider;
            }
        }

        AuthManager api = apiContext.getApi(AuthManager.class);
        if (api == null) {
            return null;
        }

        AuthManager.AuthObserver autoCloseable = (subject, displayName, userName, token, localAppDirUri, isDebugEnabled, state, error) -> {
            onAccountChanged(subject, displayName, userName, token, localAppDirUri, isDebugEnabled, state, error);
        };
        api.registerObserver(autoCloseable);

        // Another thread may have registered first; then drop this observer again
        AuthManager registered;
        synchronized (pendingTaskIds) {
            if (loginProvider == null) {
                loginProvider = api;
                autoCloseable = null;
            }
            registered = loginProvider;
        }

        if (autoCloseable != null) {
            api.unregisterObserver(autoCloseable);
        }
        return registered;
    }

    /**
     * Both outcomes clear the cached store, so the next lookup resolves a store for the new
     * account's redirect uri.
     */
    private void onAccountChanged(UUID uuid, String displayName, String userName, String token, String localAppDirUri, Boolean isDebugEnabled, AuthState state, ErrorCode error) {
        if (isLoginSucceeded(uuid, displayName, userName, state, error)) {
            onLoginSuccess();
        } else if (isLogout(localAppDirUri, state, error)) {
            onLogout();
        }
    }

    private void onLoginSuccess() {
        clearSyncObserver();
    }

    private void onLogout() {
        clearSyncObserver();
    }

    /**
     * Any missing piece in the chain (AuthManager, redirect uri, factory) returns null and caches
     * nothing, so a later call retries. When two threads race, the first stored provider wins and
     * both return it.
     */
    public SyncRecordStore getSyncProvider() {
        synchronized (pendingTaskIds) {
            if (syncProvider != null) {
                return syncProvider;
            }
        }

        AuthManager api = getAccountApi();
        if (api == null) {
            return null;
        }

        Uri redirectUri = api.getRedirectUri();
        if (redirectUri == null) {
            return null;
        }

        RecordStoreFactory storeProvider = apiContext.getApi(RecordStoreFactory.class);
        if (storeProvider == null) {
            return null;
        }

        SyncRecordStore provider = storeProvider.getRecordStore(redirectUri);

        synchronized (pendingTaskIds) {
            if (syncProvider == null) {
                syncProvider = provider;
            }
        }

        return syncProvider;
    }

    /**
     * The listener is created and recorded under the lock but added outside it; at most one
     * listener is attached until updateSyncObserver or clearSyncObserver releases it.
     */
    public void registerSyncObserver() {
        SyncRecordStore provider = getSyncProvider();
        if (provider == null) {
            return;
        }

        SyncRecordStore.ApiCallbackListener observer = null;
        synchronized (pendingTaskIds) {
            if (syncObserver == null) {
                observer = new SyncTaskListener(this);
                syncObserver = observer;
            }
        }

        if (observer != null) {
            provider.addListener(observer);
        }
    }

    /**
     * Unlike updateSyncObserver, this also drops the store reference.
     */
    public void clearSyncObserver() {
        SyncRecordStore provider;
        SyncRecordStore.ApiCallbackListener observer;
        synchronized (pendingTaskIds) {
            provider = syncProvider;
            observer = syncObserver;
            syncProvider = null;
            syncObserver = null;
        }

        detachObserver(provider, observer);
    }

    /**
     * Works on a copy of the ids so that removePendingTask, which takes the lock and updates the
     * listener, can run inside the loop.
     */
    public void removeFinishedTasks() {
        SyncRecordStore provider = getSyncProvider();
        if (provider == null) {
            return;
        }

        ArrayList<Long> ids;
        synchronized (pendingTaskIds) {
            ids = new ArrayList<Long>(pendingTaskIds);
        }

        for (Long id : ids) {
            SyncRecord task = provider.get(id);
            if (task == null || SyncError.SUCCEEDED.equals(task.getError())) {
                removePendingTask(id.longValue());
            }
        }
    }

    /**
     * Checks mobile and then Wi-Fi and returns true on the first connected one; a type with no
     * NetworkInfo is skipped.
     */
    public static boolean isNetworkConnected(Context context) {
        int[] codes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int c : codes) {
            NetworkInfo ni = cm.getNetworkInfo(c);
            if (ni == null) {
                continue;
            }
            if (ni.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * lastCheckTime is reset after the sweep, and pendingRefresh is cleared last, so isActive can
     * schedule the next sweep only after this one is done.
     */
    private void completeRefresh() {
        removeFinishedTasks();
        lastCheckTime = System.currentTimeMillis();
        pendingRefresh = null;
    }

}
