/*
 * Runs one stored user's session: it reads the user's record from userStore, carries out its
 * requested action (LOGIN, PAUSE, LOGOUT or REMOVE) and writes the resulting status and error back
 * to that record and to the registered listeners. create builds an instance only when needsSync
 * sees work left, and start dispatches on the stored action. applyState matches the per-website
 * rows in actionStore to the selected website, and handleAction reuses or creates one Connection
 * per row, tracked in activeSyncs. HttpClient callbacks for 401 replies and network changes go to
 * the session checks for SSO urls and to the matching connection for other urls. Changes to
 * activeSyncs are made while holding its monitor.
 */
package com.eldatec.aars.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ConnectionObserver;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.ObservableList;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ServerException;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.SessionStateListener;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SyncUser extends ObservableList<UserSession.SessionListener> implements UserSession {
    /**
     * Per-website rows for this user, read from the AuthDbLocator auth-data uri; handleAction
     * writes each row's action and deletes rows left without a connection.
     */
    public final EntityStore<AuthWebsite> actionStore;
    /**
     * Listeners whose onSessionReady returned normally in the constructor; notifyStatus sends
     * every state change to each of them.
     */
    public final List<SessionStateListener> apiImpls = new ArrayList<>();
    /**
     * Connections created by handleAction and pruned by findSync and removeSync; while it is
     * non-empty, logout and markReady do not finish.
     */
    public final List<Connection> activeSyncs = new ArrayList<>();
    public final AuthStorage sessionHelper;
    public final EntityStore<AuthInfo> userStore;
    public final HttpClient ajax;
    public final ApiImplContext context;
    /**
     * Id kept in settings by loadLocatorId; login puts it into the result under the token key when
     * that entry holds no usable UUID.
     */
    public final UUID locatorId;
    /**
     * Set from the login result's token and compared with the stored username by resumeLogin to
     * decide whether the current login can be reused.
     */
    public String username;
    public UUID deviceId;
    public final long userId;
    /**
     * Last status and error saved through saveStatus; resumeLogin skips a new login only while
     * these read LOGIN and SUCCEEDED.
     */
    public AuthState status;
    public ErrorCode result;
    /**
     * Cleared when the session ends or its stored record is gone, and observers are notified at
     * each of those points.
     */
    public boolean running = true;
    public boolean checkingAuthority = false;
    /**
     * Returns null when needsSync finds nothing left to do for the record, and throws when the
     * context offers no HttpClient service.
     */
    public static UserSession create(ApiImplContext context, EntityStore<AuthInfo> userStore, AuthInfo user) {
        if (!needsSync(user)) {
            return null;
        }
        HttpClient ajax = context.getService(HttpClient.class);
        if (ajax == null) {
            throw new RuntimeException("Can't find a implements of Ajax!");
        }
        return new SyncUser(user.id, user.getUsername(), user.getSignature(), ajax, userStore, context);
    }

    /**
     * Example: actionTime 200 and statusTime 150 means the action was never handled, so true. When
     * the status is newer, a LOGIN is retried unless it last failed with BAD_CREDENTIALS, PAUSE
     * and LOGOUT are settled, and any other action is handled again.
     */
    public static boolean needsSync(AuthInfo user) {
        if (user.getActionTime() >= user.getStatusTime()) {
            return true;
        }
        switch (user.getAction()) {
            case LOGIN:
                return !ErrorCode.BAD_CREDENTIALS.equals(user.getError());
            case PAUSE:
            case LOGOUT:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        // Only a request to run is acted on, and only a pending LOGIN is resumed; false is
        // ignored, and the running field is not changed here.
        if (!running) {
            return;
        }
        AuthInfo user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (SessionAction.LOGIN.equals(user.getAction())) {
            resumeLogin(user);
        }
    }

    @Override
    public long getId() {
        return userId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * Registers itself as the HttpClient listener, so the onUnauthorized, onNetworkFailed and onNetworkRestored
     * callbacks arrive here. A listener whose onSessionReady throws is logged and left out of
     * apiImpls, so it never gets onStateChanged.
     */
    public SyncUser(long userId, String username, UUID deviceId, HttpClient ajax, EntityStore<AuthInfo> userStore, ApiImplContext context) {
        this.userId = userId;
        this.username = username;
        this.deviceId = deviceId;
        this.status = AuthState.READY;
        this.result = ErrorCode.UNKNOWN;
        this.ajax = ajax;
        this.context = context;
        this.userStore = userStore;
        // The locator id is read or created here, before any login, because login puts it into the
        // result.
        this.locatorId = loadLocatorId(context);
        this.sessionHelper = context.getApi(AuthStorage.class);
        this.actionStore = context.getApi(StoreProvider.class).getStore(AuthDbLocator.getAuthDataUri(context), AuthWebsite.class);
        this.ajax.setListener(this);
        // Each SessionStateListener implementation class is resolved through getService; a class
        // with no service instance is skipped.
        for (Class clazz : context.getApiImpls(SessionStateListener.class)) {
            try {
                SessionStateListener listener = (SessionStateListener) context.getService(clazz);
                if (listener != null) {
                    listener.onSessionReady(this);
                    apiImpls.add(listener);
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Reads the .mobile.locator.id setting under the database base uri; when it is missing, empty
     * or not a valid UUID, a random UUID is generated and stored so later calls get that one back.
     */
    public static UUID loadLocatorId(ApiImplContext context) {
        SettingsStore settingsStore = context.getApi(SettingsStore.class);
        DatabaseResolver resolver = context.getApi(DatabaseResolver.class);
        Uri baseUri = resolver.getBaseUri();
        String locatorIdStr = settingsStore.get(baseUri, ".mobile.locator.id");
        try {
            if (locatorIdStr != null && !locatorIdStr.isEmpty()) {
                return UUID.fromString(locatorIdStr);
            }
        } catch (Throwable ignored) {
        }
        UUID uuid = UUID.randomUUID();
        settingsStore.set(baseUri, ".mobile.locator.id", uuid.toString());
        return uuid;
    }

    /**
     * Example: selected website a with websites {a, b} and rows for both: row a keeps the stored
     * action and row b is switched to LOGOUT by handleAction. A selected website that is empty or
     * not a key of websites is cleared in the record first, so a LOGIN then logs out every row.
     */
    public void applyState(AuthInfo user) {
        SessionAction action = user.getAction();
        UUID uuid = user.getSignature();
        String username = user.getUsername();
        String website = user.getWebsite();
        Map<String, String> websites;
        if (website != null) {
            websites = user.getWebsites();
            if (website.isEmpty() || websites == null || !websites.containsKey(website)) {
                user.setWebsite(null);
                userStore.update(user, "website");
                website = null;
            }
        }
        // Rows are matched by signature or by username, so rows of another signature or username
        // are found too; handleAction deletes those unless a connection already serves them.
        Query query = context.getService(Query.class)
                .or("auth", Query.Condition.Operator.EQ, uuid).or("username", Query.Condition.Operator.EQ, username);
        Iterator<AuthWebsite> authWebsites = actionStore.get(query);
        AuthWebsite authWebsite = null;
        while (authWebsites.hasNext()) {
            AuthWebsite defaultWebsite = authWebsites.next();
            if (defaultWebsite != null) {
                try {
                    if (website != null && website.equals(defaultWebsite.getPath()) &&
                            uuid.equals(defaultWebsite.getUuid()) &&
                            username.equals(defaultWebsite.getUsername())) {
                        authWebsite = defaultWebsite;
                    }
                } catch (Exception ignored) {
                    // A row whose comparison throws is skipped and never reaches handleAction.
                    continue;
                }
                try {
                    // Failures for one row are swallowed so the remaining rows are still handled.
                    handleAction(action, defaultWebsite, uuid, username, website);
                } catch (Exception ignored) {
                }
            }
        }
        // No row matched the selected website, so a LOGIN row with READY scope is inserted for it
        // and handled; unlike in the loop, exceptions from this handleAction call propagate.
        if (authWebsite == null && website != null) {
            authWebsite = new AuthWebsite();
            authWebsite.setPath(website);
            authWebsite.setUsername(username);
            authWebsite.setUuid(uuid);
            authWebsite.setScope(AuthState.READY);
            authWebsite.setVersion(System.currentTimeMillis());
            authWebsite.setError(ErrorCode.UNKNOWN);
            // The check at the top guarantees that website is a key of the websites map here.
            authWebsite.setDescription(user.getWebsites().get(website));
            authWebsite.setAuthType(SessionAction.LOGIN);
            authWebsite.id = actionStore.insert(authWebsite);
            handleAction(action, authWebsite, uuid, username, website);
        }
    }

    private void handleAction(SessionAction action, AuthWebsite authWebsite, UUID uuid, String username, String website) {
        // Websites other than the selected one are logged out.
        if (SessionAction.LOGIN.equals(action) && (website == null || !website.equals(authWebsite.getPath()))) {
            action = SessionAction.LOGOUT;
        }
        // The action is written to the row only when it differs from the row's current one.
        if (!action.equals(authWebsite.getAuthType())) {
            authWebsite.setAuthType(action);
            actionStore.update(authWebsite, "action");
        }
        Connection sync;
        synchronized (activeSyncs) {
            sync = findSync(authWebsite);
            // A new connection is made only for a row owned by the current signature and username.
            if (sync == null && uuid.equals(authWebsite.getUuid()) && username.equals(authWebsite.getUsername())) {
                sync = UserWebsiteSyncTask.create(authWebsite.id, ajax, sessionHelper, this, actionStore, context);
                if (sync != null) {
                    sync.registerObserver(new ConnectionObserver(this));
                    activeSyncs.add(sync);
                }
            }
        }
        // start runs outside the lock. A row left without a connection, either foreign or refused
        // by UserWebsiteSyncTask.create, is deleted from actionStore.
        if (sync != null) {
            sync.start();
        } else {
            actionStore.removeById(authWebsite.id);
        }
    }

    /**
     * Matches tracked connections by row id or by url equal to the row's path, with a null path
     * compared as empty. It takes no lock itself; handleAction calls it while holding activeSyncs.
     */
    public Connection findSync(AuthWebsite authWebsite) {
        if (context.isDebugEnabled()) {
            context.debug(authWebsite.getPath());
        }
        String url = authWebsite.getPath();
        if (url == null) {
            url = "";
        }
        Connection sync = null;
        ArrayList<Connection> inactives = new ArrayList<>();
        EntityStore<AuthWebsite> store = actionStore;
        Iterator<Connection> iterator = activeSyncs.iterator();
        while (iterator.hasNext()) {
            Connection conn = iterator.next();
            if (conn.getId() == authWebsite.id || url.equals(conn.getUrl())) {
                // Of duplicate connections, keep one that has a uuid and shut down the others.
                if (sync != null) {
                    if (sync.getUuid() != null || conn.getUuid() == null) {
                        iterator.remove();
                        store.removeById(conn.getId());
                        conn.shutdown();
                        continue;
                    } else {
                        // Example: c1 without a uuid matches first, then c2 with one; c1's row is
                        // removed, c1 is shut down and c2 becomes the result. c1 goes into
                        // inactives because it is already behind the iterator and cannot be
                        // removed through it.
                        store.removeById(sync.getId());
                        inactives.add(sync);
                        sync.shutdown();
                    }
                }
                sync = conn;
            }
        }
        activeSyncs.removeAll(inactives);
        return sync;
    }

    public void login(String username, String password) {
        // Reported before the request so listeners see a login in progress; the lock below keeps
        // login and logout calls on sessionHelper from overlapping.
        setStatus(AuthState.LOGIN, ErrorCode.UNKNOWN);
        synchronized (sessionHelper) {
            try {
                AuthResultInfo authResultInfo = putUuid(sessionHelper.login(ajax, username, password), "token", locatorId);
                this.username = authResultInfo.getToken();
                deviceId = authResultInfo.getUserId();
                AuthState state = AuthState.LOGIN;
                ErrorCode error = ErrorCode.SUCCEEDED;
                // A fresh record holding only the id and the fields returned by the server is
                // written through saveStatus, together with status LOGIN and SUCCEEDED.
                AuthInfo user = new AuthInfo();
                user.id = userId;
                user.setSignature(authResultInfo.getUserId());
                user.setSignatory(authResultInfo.getUsername());
                user.setUsername(authResultInfo.getToken());
                Collection<String> authorities = authResultInfo.getPermissions();
                user.setAuthorities(authorities != null ? new ArrayList<>(authorities) : new ArrayList<>());
                Collection<String> resources = authResultInfo.getScopes();
                user.setResources(resources != null ? new ArrayList<>(resources) : new ArrayList<>());
                user.setWebsites(authResultInfo.getWebsites());
                user.setDetails(authResultInfo);
                saveStatus(user, state, error);
                if (context.isDebugEnabled()) {
                    context.debug("LOGIN SUCCEEDED");
                }
                // The record is read back so applyState works with the stored action and selected
                // website along with the new websites.
                applyState(getCurrentUser());
            } catch (ApiException e) {
                // ApiStateException maps to BAD_NETWORK, ServerException to BAD_SERVER and any
                // other ApiException to BAD_CREDENTIALS, which stops needsSync from retrying that
                // LOGIN; other exception types are not caught here.
                ErrorCode error;
                if (e instanceof ApiStateException) {
                    error = ErrorCode.BAD_NETWORK;
                } else if (e instanceof ServerException) {
                    error = ErrorCode.BAD_SERVER;
                } else {
                    error = ErrorCode.BAD_CREDENTIALS;
                }
                setStatus(AuthState.LOGIN, error);
                if (context.isDebugEnabled()) {
                    context.debug("LOGIN " + error.name());
                    logError(e);
                }
            }
        }
    }

    /**
     * applyState marks every website row LOGOUT and starts its connection. While any connection is
     * still tracked, the method returns with the error left UNKNOWN. Only when none remain does it
     * log out of sessionHelper, ignoring errors, report SUCCEEDED and stop.
     */
    public void logout(AuthInfo user) {
        deviceId = user.getSignature();
        username = user.getUsername();
        setStatus(AuthState.LOGOUT, ErrorCode.UNKNOWN);
        applyState(user);
        if (activeSyncs.size() != 0) {
            return;
        }
        synchronized (sessionHelper) {
            try {
                sessionHelper.logout(ajax);
            } catch (Throwable ignored) {
            }
            setStatus(AuthState.LOGOUT, ErrorCode.SUCCEEDED);
            running = false;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Unlike logout and markReady, it reports SUCCEEDED right after applyState, without waiting
     * for connections and without calling sessionHelper.logout.
     */
    private void pause(AuthInfo user) {
        username = user.getUsername();
        deviceId = user.getSignature();
        setStatus(AuthState.PAUSE, ErrorCode.UNKNOWN);
        applyState(user);
        setStatus(AuthState.PAUSE, ErrorCode.SUCCEEDED);
        running = false;
        setChanged();
        notifyObservers();
    }

    /**
     * Run for the REMOVE action: rows take that action through applyState, and READY with
     * SUCCEEDED is reported only when no connection is left tracked.
     */
    public void markReady(AuthInfo user) {
        deviceId = user.getSignature();
        username = user.getUsername();
        applyState(user);
        if (activeSyncs.size() != 0) {
            return;
        }
        setStatus(AuthState.READY, ErrorCode.SUCCEEDED);
        running = false;
        setChanged();
        notifyObservers();
    }


    @Override
    public void shutdown() {
        // The list is copied under the lock and each connection is shut down outside it. The final
        // LOGOUT state reaches listeners through notifyStatus but is not saved to userStore.
        List<Connection> syncs;
        synchronized (activeSyncs) {
            syncs = new ArrayList<>(activeSyncs);
        }
        for (Connection sync : syncs) {
            sync.shutdown();
        }
        notifyStatus(AuthState.LOGOUT, ErrorCode.SUCCEEDED);
        running = false;
        setChanged();
        notifyObservers();
    }

    @Override
    public void start() {
        // LOGIN, PAUSE, LOGOUT and REMOVE each go to their handler, and any other action does
        // nothing; a missing record has already stopped the session inside getCurrentUser.
        AuthInfo user = getCurrentUser();
        if (user == null) {
            return;
        }
        SessionAction action = user.getAction();
        if (action == null) {
            return;
        }
        Long actionTime = user.getActionTime();
        if (actionTime == null) {
            return;
        }
        switch (action) {
            case LOGIN:
                resumeLogin(user);
                break;
            case PAUSE:
                pause(user);
                break;
            case LOGOUT:
                logout(user);
                break;
            case REMOVE:
                markReady(user);
                break;
        }
    }

    @Override
    public void onNetworkRestored(String url) {
        // Urls accepted by sessionHelper.isSsoUrl are handled here. Any other url goes to the first
        // connection whose request url matches.
        if (isSsoUrl(url)) {
            onNetworkRegained();
            return;
        }
        HttpClient.RequestListener2 sync = findSyncByUrl(url);
        if (sync != null) {
            sync.onNetworkRestored(url);
        }
    }

    @Override
    public void onNetworkFailed(String url) {
        // SSO urls go to onNetworkLost, which marks a LOGIN session BAD_NETWORK; other urls are
        // forwarded to the first connection whose request url matches.
        if (isSsoUrl(url)) {
            onNetworkLost();
            return;
        }
        HttpClient.RequestListener2 sync = findSyncByUrl(url);
        if (sync != null) {
            sync.onNetworkFailed(url);
        }
    }

    @Override
    public void onUnauthorized(String url) {
        if (context.isDebugEnabled()) {
            context.debug("Error 401 AJAX " + url);
        }
        // For other urls a heartbeat is sent before the matching connection is told. If either
        // step throws, the authority check runs instead.
        if (isSsoUrl(url)) {
            checkAuthority(url);
            return;
        }
        HttpClient.RequestListener2 sync = findSyncByUrl(url);
        if (sync != null) {
            try {
                sessionHelper.heartbeat(ajax);
                sync.onUnauthorized(url);
            } catch (Exception e) {
                if (context.isDebugEnabled()) {
                    context.logError("SyncUser", e);
                }
                checkAuthority(url);
            }
        }
    }


    /**
     * The flag makes nested calls made while this runs return at once. It is a plain field with no
     * lock. Acts only on a successful login: action LOGIN, status LOGIN and error SUCCEEDED. If
     * the heartbeat fails, the state becomes UNAUTHORIZED and login is retried.
     */
    public void checkAuthority(String url) {
        if (checkingAuthority) {
            return;
        }
        try {
            checkingAuthority = true;
            AuthInfo user = getCurrentUser();
            if (user == null) {
                return;
            }
            if (!SessionAction.LOGIN.equals(user.getAction())) {
                return;
            }
            if (!AuthState.LOGIN.equals(user.getStatus())) {
                return;
            }
            if (!ErrorCode.SUCCEEDED.equals(user.getError())) {
                return;
            }
            try {
                // A successful heartbeat means the login still holds, so the refusal is only
                // logged.
                sessionHelper.heartbeat(ajax);
                if (context.isDebugEnabled()) {
                    context.debug("Your has not authority visit "+url);
                }
            } catch (Throwable ex) {
                // Saving UNAUTHORIZED moves this object's result away from SUCCEEDED, so
                // resumeLogin skips its heartbeat shortcut and goes to a full login, or to
                // BAD_NETWORK when offline.
                setStatus(AuthState.LOGIN, ErrorCode.UNAUTHORIZED);
                resumeLogin(user);
            }
        } finally {
            checkingAuthority = false;
        }
    }

    /**
     * Returns the first tracked connection, in list order, whose request url matches the given url
     * by matchesUrl, or null.
     */
    private Connection findSyncByUrl(String url) {
        synchronized (activeSyncs) {
            for (Connection sync : activeSyncs) {
                if (matchesUrl(sync.getRequest().url(), url)) {
                    return sync;
                }
            }
        }
        return null;
    }

    /**
     * When this object already holds a successful login for the same username, it sends a
     * heartbeat, bumps statusTime and reapplies the websites without a new login. Any failure on
     * that path falls through to a full login. Offline, the stored login is kept as BAD_NETWORK,
     * but only if signature, signatory and websites were saved.
     */
    public void resumeLogin(AuthInfo user) {
        if (context.isDebugEnabled()) {
            context.debug(user.getAction() + ", " + user.getStatus());
        }
        try {
            if (username != null &&
                    username.equals(user.getUsername()) &&
                    AuthState.LOGIN.equals(status) &&
                    ErrorCode.SUCCEEDED.equals(result)) {
                sessionHelper.heartbeat(ajax);
                user.setStatusTime(System.currentTimeMillis());
                userStore.update(user, "statusTime");
                // Reloaded after the statusTime write so applyState sees the current stored action
                // and website.
                user = getCurrentUser();
                applyState(user);
                notifyStatus(AuthState.LOGIN, ErrorCode.SUCCEEDED);
                return;
            }
        } catch (Throwable ignored) {
        }
        if (isNetworkAvailable(context.getContext())) {
            login(user.getUsername(), user.getPassword());
        } else {
            if (user != null &&
                    user.getSignature() != null &&
                    user.getSignatory() != null &&
                    user.getWebsites() != null) {
                setStatus(AuthState.LOGIN, ErrorCode.BAD_NETWORK);
                applyState(user);
            }
        }
    }

    /**
     * Only mobile and Wi-Fi networks are checked: the result is true as soon as either reports
     * connected, and false when neither does or no ConnectivityManager exists.
     */
    public static boolean isNetworkAvailable(Context context) {
        int[] checkSet = new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            for (int type : checkSet) {
                NetworkInfo info = connectivity.getNetworkInfo(type);
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void saveStatus(AuthInfo user, AuthState status, ErrorCode result) {
        // Writes the record, then this object's status fields, then notifies listeners, all under
        // the userStore lock. Any failure is swallowed, so if the update throws, the fields and
        // listeners are left unchanged.
        synchronized (userStore) {
            try {
                // With no record given, one holding only this user's id is written.
                if (user == null) {
                    user = new AuthInfo();
                    user.id = userId;
                }
                user.setStatus(status);
                user.setError(result);
                user.setStatusTime(System.currentTimeMillis());
                userStore.update(user);
                if (context.isDebugEnabled()) {
                    user = getCurrentUser();
                    if (user != null) {
                        context.debug(user.getUsername() + "," + user.getSignature() + "," + user.getSignatory() + "," +
                                user.getWebsite() + "," + user.getAction() + "," + user.getStatus() + "," +
                                user.getError());
                    }
                }
                this.status = status;
                this.result = result;
                notifyStatus(status, result);
            } catch (Throwable ignored) {
            }
        }
    }

    public void setStatus(AuthState status, ErrorCode result) {
        saveStatus(null, status, result);
    }

    /**
     * Every call that finds no record, or a record without an action, stops the session and
     * notifies observers before returning null.
     */
    public AuthInfo getCurrentUser() {
        AuthInfo user = userStore.get(userId);
        if (user == null || user.getAction() == null) {
            running = false;
            setChanged();
            notifyObservers();
            return null;
        }
        return user;
    }

    @Override
    public UUID getUuid() {
        return deviceId;
    }

    public void notifyStatus(AuthState status, ErrorCode result) {
        if (context.isDebugEnabled()) {
            context.debug(status.name() + ", " + result.name());
        }
        // A listener that throws is logged, and the others are still notified.
        for (SessionStateListener listener : apiImpls) {
            try {
                listener.onStateChanged(status, result);
            } catch (Exception e) {
                logError(e);
            }
        }
        // The store's uri is then set to the status uri with the user id appended as the last
        // segment, e.g. id 42 adds a segment 42.
        Uri uri = Uri.withAppendedPath(userStore.uriFor("status"), StringUtils4.newBuilder("").append(userId).toString());
        userStore.setUri(uri);
    }

    public void logError(Exception e) {
        if (context != null && context.isDebugEnabled()) {
            context.logError("SyncUser", e);
        }
    }

    public boolean matchesUrl(String needToCheckUrlStr, String allowUrlStr) {
        Uri allowUrl = Uri.parse(allowUrlStr);
        Uri needToCheckUrl = Uri.parse(needToCheckUrlStr);
        if (!StringUtils4.isEqual(needToCheckUrl.getScheme(), allowUrl.getScheme())) {
            return false;
        }
        if (!StringUtils4.isEqual(needToCheckUrl.getHost(), allowUrl.getHost())) {
            return false;
        }
        int needToCheckPort = needToCheckUrl.getPort();
        int allowPort = allowUrl.getPort();
        if (needToCheckPort != allowPort) {
            return false;
        }
        String needToCheckPath = needToCheckUrl.getPath();
        if (needToCheckPath == null || needToCheckPath.isEmpty()) {
            return true;
        }
        String allowPath = allowUrl.getPath();
        if (needToCheckPath.equals(allowPath)) {
            return true;
        }
        if (allowPath == null || allowPath.isEmpty()) {
            return false;
        }
        return allowPath.startsWith(needToCheckPath);
    }

    public boolean isSsoUrl(String url) {
        return sessionHelper.isSsoUrl(url);
    }

    /**
     * Only a session whose stored action is LOGIN is marked BAD_NETWORK; other actions leave the
     * status as it is.
     */
    public void onNetworkLost() {
        AuthInfo user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (SessionAction.LOGIN.equals(user.getAction())) {
            setStatus(AuthState.LOGIN, ErrorCode.BAD_NETWORK);
        }
    }

    public void onNetworkRegained() {

    }

    // Static entry point that drops a connection once it is no longer running.
    public static void removeSync(SyncUser self, Connection sync) {
        self.removeSync(sync);
    }

    /**
     * A connection that still reports itself running stays tracked.
     */
    private void removeSync(Connection sync) {
        synchronized (activeSyncs) {
            if (!sync.isRunning()) {
                activeSyncs.remove(sync);
            }
        }
    }

    // Ensures the value under the key is a UUID, falling back to the given one.
    public static <T extends Map<String, Object>> T putUuid(T src, String key, UUID value) {
        // Example: a string entry that parses is replaced by its UUID, while a missing, null or
        // unparsable entry, or any failure on the way, is overwritten with value.
        try {
            Object object = src.get(key);
            if (object instanceof UUID) {
                return src;
            } else if (object != null) {
                src.put(key, UUID.fromString(object.toString()));
                return src;
            }
        } catch (Throwable ignored) {
        }
        src.put(key, value);
        return src;
    }

}
