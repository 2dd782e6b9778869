/*
 * Keeps one sync session per stored auth record and pauses or resumes all sessions as network
 * connectivity changes. setApiImplContext must run first, because it opens the auth store and
 * records the initial connection state that the other methods rely on. start() syncs every stored
 * record, newest actionTime first, and registers a broadcast receiver that hands connectivity
 * changes to onNetworkChanged on the context's executor. handleUri syncs the single record whose
 * id ends the uri. syncRecord reuses a matching session from syncTasks or creates and registers a
 * new one, and stop() shuts every session down and unregisters the receiver.
 */
package com.eldatec.aars.auth;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncObserver;
import com.apps.lifecycle.UriHandler;
import com.apps.lifecycle.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@MenuButtonInfo(api = UriHandler.class)
public class ConnectivitySyncManager implements UriHandler, ApiImplContextSetter {
    public ApiImplContext apiContext;
    public BroadcastReceiver receiver;
    public EntityStore<AuthInfo> store;
    /**
     * Compound steps lock this list's monitor: syncRecord, removeTaskIfStopped, and the snapshots
     * taken in onNetworkChanged and stop.
     */
    public final List<UserSession> syncTasks = new Vector<>();
    /**
     * Last known connection state, set in setApiImplContext and afterwards changed only by
     * onNetworkChanged, so broadcasts that change nothing can be skipped.
     */
    public boolean connected;

    @Override
    public void handleUri(Uri uri) {
        if (uri != null) {
            try {
                // Parses the last path segment and returns -1 when the uri has none. A non-numeric
                // segment throws, and that is logged here like any other failure.
                long recordId = ContentUris.parseId(uri);
                // A record is synced only when the uri carries an id and the store has a record
                // for it; otherwise nothing happens.
                if (recordId != -1) {
                    AuthInfo d = store.get(recordId);
                    if (d != null) {
                        syncRecord(d);
                    }
                }
            } catch (Exception e) {
                if (apiContext.isDebugEnabled()) {
                    apiContext.logError("Sync", e);
                }
            }
        }
    }

    public void onNetworkChanged() {
        boolean isConnected = isNetworkConnected(apiContext.getContext());
        // Only a real transition goes on, so repeated broadcasts with the same state do not toggle
        // the sessions again.
        if (this.connected == isConnected) return;
        this.connected = isConnected;
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("Network Connected： " + isConnected);
        }
        ArrayList<UserSession> taskList;
        // The tasks are copied under the lock and switched outside it, so setRunning runs without
        // holding the list monitor.
        synchronized (syncTasks) {
            taskList = new ArrayList<>(syncTasks);
        }
        for (UserSession task : taskList) {
            task.setRunning(isConnected);
        }
    }

    /**
     * Callers must already hold the syncTasks lock, as syncRecord does. Returns the single
     * surviving session that matches the record by id or username and deletes the other matches
     * from the store, the list and execution. For example, with matches A (no uuid), B (uuid) and
     * C (uuid) in that order, B replaces A and C is dropped, so B is returned.
     */
    public UserSession findMatching(AuthInfo d) {
        UserSession last = null;
        String username = d.getUsername();
        if (username == null) {
            // With a null username the record matches by username only those tasks whose username
            // is the empty string.
            username = "";
        }
        ArrayList<UserSession> removeList = new ArrayList<>();
        for (Iterator<UserSession> iterator = syncTasks.iterator(); iterator.hasNext(); ) {
            UserSession task = iterator.next();
            if (task.getId() == d.id || username.equals(task.getUsername())) {
                if (last != null) {
                    // The earlier match is kept unless it lacks a uuid and the current one has
                    // one. In every other case the current task is discarded.
                    if (last.getUuid() != null || task.getUuid() == null) {
                        store.removeById(task.getId());
                        iterator.remove();
                        task.shutdown();
                        continue;
                    }
                    // The earlier task is already behind the iterator, so it is queued and removed
                    // after the loop instead of through iterator.remove.
                    store.removeById(last.getId());
                    removeList.add(last);
                    last.shutdown();
                }
                last = task;
            }
        }
        syncTasks.removeAll(removeList);
        return last;
    }

    /**
     * Lookup and registration happen under one lock so two callers cannot each create a session
     * for the same record. start() runs afterwards outside the lock, on either the reused or the
     * new session.
     */
    public void syncRecord(AuthInfo d) {
        UserSession task;
        synchronized (syncTasks) {
            task = findMatching(d);
            if (task == null) {
                task = SyncUser.create(apiContext, store, d);
                // When create returns null, nothing is registered or started.
                if (task != null) {
                    task.registerObserver(new SyncObserver(this));
                    syncTasks.add(task);
                }
            }
        }
        if (task != null) {
            task.start();
        }
    }

    /**
     * Static bridges to private state. The anonymous receiver below reads apiContext and connected
     * through the two accessors that follow.
     */
    public static void removeIfStopped(ConnectivitySyncManager manager, UserSession task) {
        manager.removeTaskIfStopped(task);
    }

    public static ApiImplContext getApiContext(ConnectivitySyncManager manager) {
        return manager.apiContext;
    }

    public static boolean isConnected(ConnectivitySyncManager manager) {
        return manager.connected;
    }

    // Drops the task from the list once it is no longer running
    private void removeTaskIfStopped(UserSession task) {
        synchronized (syncTasks) {
            if (!task.isRunning()) {
                syncTasks.remove(task);
            }
        }
    }

    /**
     * Must be called before start or handleUri, because both use the store and the context set
     * here.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
        Uri authUri = AuthDbLocator.getAuthDataUri(this.apiContext);
        this.store = this.apiContext.getApi(StoreProvider.class).getStore(authUri, AuthInfo.class);
        this.connected = isNetworkConnected(this.apiContext.getContext());
    }

    @Override
    public void start() {
        // Newest actionTime first, so when findMatching resolves duplicates, the records that are
        // synced first are the most recent ones.
        Query query = this.apiContext.getService(Query.class).orderBy("actionTime", Query.Order.Direction.DESC);
        Iterator<AuthInfo> iter = store.get(query);
        while (iter.hasNext()) {
            AuthInfo d = iter.next();
            if (d != null) {
                // Each record is guarded separately, so one failing record does not stop the
                // records after it.
                try {
                    syncRecord(d);
                } catch (Exception e) {
                    if (apiContext.isDebugEnabled()) {
                        apiContext.logError("Sync", e);
                    }
                }
            }
        }
        // A receiver is registered at most once, even across repeated start calls, until stop
        // clears it.
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                private void onChanged() {
                    onNetworkChanged();
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getApiContext(ConnectivitySyncManager.this).isDebugEnabled()) {
                        getApiContext(ConnectivitySyncManager.this).debug("Broadcast Receiver Receive " + intent.getAction());
                    }
                    boolean connected = isNetworkConnected(getApiContext(ConnectivitySyncManager.this).getContext());
                    boolean guard = isConnected(ConnectivitySyncManager.this);
                    // A cheap check on the broadcast thread. The state change itself runs on the
                    // context's executor, and onNetworkChanged checks the state again there.
                    if (guard == connected) return;
                    getApiContext(ConnectivitySyncManager.this).execute(() -> onChanged());
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // TIME_TICK arrives once a minute and acts as a periodic recheck alongside the
            // connectivity broadcast.
            intentFilter.addAction("android.intent.action.TIME_TICK");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.apiContext.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // Connected means the mobile or wifi network reports connected. With no connectivity
        // service the result is false.
        final int[] connectivityTypes = new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            for (int type : connectivityTypes) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void stop() {
        ArrayList<UserSession> taskList;
        // The shutdowns run on a snapshot outside the lock.
        synchronized (syncTasks) {
            taskList = new ArrayList<>(syncTasks);
        }
        for (UserSession task : taskList) {
            task.shutdown();
        }
        if (receiver != null) {
            apiContext.getContext().unregisterReceiver(receiver);
            // Clearing the field lets a later start() register a receiver again.
            receiver = null;
        }
    }
}
