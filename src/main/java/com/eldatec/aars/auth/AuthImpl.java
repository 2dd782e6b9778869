/*
 * Implements AuthManager over two entity stores kept in the authdata database: auth rows and
 * website rows. Login, pause, reset and resume rewrite the current auth row's action and action
 * time, save it, and announce the change on an action uri built from the row id. In the other
 * direction, content observers on the stores' status uris are registered while at least one
 * AuthObserver is registered. Their callbacks are queued onto a one-thread executor and turned
 * into onResult calls on the observers. setApiImplContext must run first, because every store
 * access needs apiContext.
 */
package com.eldatec.aars.auth;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Observable;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.StoreProvider;
import com.dranotix.android.auth.AuthLoginChangeFragment;
import com.dranotix.android.auth.AuthMineFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@MenuButtonInfo(api = AuthManager.class)
public class AuthImpl extends Observable<AuthManager.AuthObserver> implements AuthManager, ApiImplContextSetter {
    /**
     * These are null while unregistered, and the synchronized register and unregister methods keep
     * each one registered at most once.
     */
    public ContentObserver websiteObserver;
    public ContentObserver statusObserver;
    /**
     * Stores are held weakly, so a store that no other code holds may be reclaimed, and is then
     * fetched again by getAuthStore or getWebsiteStore.
     */
    public WeakReference<EntityStore<AuthWebsite>> websiteCache;
    public WeakReference<EntityStore<AuthInfo>> authCache;
    public ApiImplContext apiContext;
    public Context context;
    /**
     * One worker thread runs the queued status dispatches one at a time, in the order the changes
     * arrived.
     */
    public ExecutorService executor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    public synchronized void registerStatusObserver() {
        if (statusObserver != null)
            return;
        statusObserver = new ContentObserver(null) {

            private void dispatchChange(Uri uri) {
                onAuthStatusChanged(uri);
            }

            @Override
            public void onChange(boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug("Receive Auth Status Changed " + uri);
                }
                // The work leaves the caller's thread, so store queries and observer callbacks do
                // not run inside onChange.
                executor.execute(() -> dispatchChange(uri));
            }
        };
        Uri uri = getAuthStore().uriFor("status");
        // Descendants are observed, so a change announced on the status uri with a row id appended
        // reaches this observer; onAuthStatusChanged reads that id back.
        context.getContentResolver().registerContentObserver(uri,
                true, statusObserver
        );
    }

    public synchronized void registerWebsiteObserver() {
        if (websiteObserver != null)
            return;
        websiteObserver = new ContentObserver(null) {

            private void dispatchChange(Uri uri) {
                AuthImpl.dispatchWebsiteStatus(AuthImpl.this, uri);
            }

            @Override
            public void onChange(boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug("Receive Auth website Status Changed " + uri);
                }
                executor.execute(() -> dispatchChange(uri));
            }
        };
        Uri uri = getWebsiteStore().uriFor("status");
        context.getContentResolver().registerContentObserver(uri,
                true, websiteObserver
        );
    }

    public synchronized void unregisterStatusObserver() {
        if (statusObserver == null)
            return;
        context.getContentResolver().unregisterContentObserver(statusObserver);
        // Clearing the field lets a later registerStatusObserver register a fresh observer.
        statusObserver = null;
    }

    public synchronized void unregisterWebsiteObserver() {
        if (websiteObserver == null)
            return;
        context.getContentResolver().unregisterContentObserver(websiteObserver);
        websiteObserver = null;
    }

    /**
     * Announces a website row change only when it concerns the current session. Example: the uri
     * ends in 7 while the current auth's website row has id 5, so nothing is sent. With no current
     * auth, or no website row for it, row 7 is loaded directly.
     */
    private void onWebsiteStatusChanged(Uri uri) {
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("Notify Auth Website Status Changed " + uri);
        }
        long id;
        // A uri with no last segment gives -1 and a non-numeric one throws, and both are ignored.
        try {
            id = ContentUris.parseId(uri);
            if (id == -1) return;
        } catch (Exception e) {
            return;
        }
        AuthInfo authInfo = findCurrentAuth();
        AuthWebsite authWebSite = null;
        if (authInfo != null) {
            authWebSite = findWebsite(authInfo);
            if (authWebSite != null && (authWebSite.id == null || id != authWebSite.id)) return;
        }
        if (authWebSite == null) {
            authWebSite = getWebsiteStore().get(id);
            if (authWebSite == null) return;
        }
        UUID signature1 = authWebSite.getWebsiteId();
        // The row's website id fills the signature slot, password and scope are passed as null,
        // and the row's scope and error fill the status and error slots.
        notifyObservers(signature1, authWebSite.getWebsite()
                , authWebSite.getUsername(), null, authWebSite.getPath()
                , null, authWebSite.getScope(), authWebSite.getError()
        );
    }

    /**
     * Same filter as for websites: while a current auth exists, only a change on its own row id is
     * announced; otherwise the row named by the uri is loaded.
     */
    public void onAuthStatusChanged(Uri uri) {
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("Notify Auth Status Changed " + uri);
        }
        long id;
        try {
            id = ContentUris.parseId(uri);
            if (id == -1) return;
        } catch (Exception e) {
            return;
        }
        AuthInfo authInfo = findCurrentAuth();
        if (authInfo != null) {
            if (authInfo.id == null || id != authInfo.id) return;
        } else {
            authInfo = getAuthStore().get(id);
        }
        if (authInfo == null) return;
        // Signature is null here, the signatory takes the website slot, and the row's website and
        // remember flag take the path and scope slots.
        notifyObservers(null, authInfo.getSignatory()
                , authInfo.getUsername(), authInfo.getPassword(), authInfo.getWebsite(), authInfo.getRemember()
                , authInfo.getStatus(), authInfo.getError()
        );
    }

    /**
     * Errors are logged only while debugging is on, and are dropped otherwise.
     */
    public void logError(Exception e) {
        if (apiContext != null) if (apiContext.isDebugEnabled())
            apiContext.logError("AuthAsyncImpl", e);

    }

    /**
     * Restarts the current session by marking it LOGIN again; with no active session nothing
     * happens.
     */
    @Override
    public void reset() {
        EntityStore<AuthInfo> authStore = getAuthStore();
        AuthInfo authInfo = findCurrentAuth();
        if (authInfo == null) return;
        authInfo.setAction(SessionAction.LOGIN);
        authInfo.setActionTime(System.currentTimeMillis());
        authStore.update(authInfo);
        notifyActionChanged(authInfo);
    }

    public void notifyObservers(UUID signature, String website, String username, String password, String path, Boolean scope, AuthState status, ErrorCode errorCode) {
        ArrayList<AuthObserver> observerList;
        synchronized (mObservers) {
            // Callbacks run on a snapshot taken under the lock, so observers may register or
            // unregister from onResult without disturbing this loop.
            observerList = new ArrayList<>(mObservers);
        }
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("Notify Auth Status Changed: signature: " + signature + ", username: " + username + ", status: " + status + ", error: " + errorCode);
        }
        for (AuthObserver observer : observerList) {
            try {
                observer.onResult(signature, website, username, password, path, scope, status, errorCode);
            } catch (Exception e) {
                // A failing observer is logged and skipped, so the remaining observers are still
                // called.
                logError(e);
            }
        }
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("Notify Auth Status Changed end");
        }
    }

    @Override
    public void registerObserver(AuthObserver observer) {
        super.registerObserver(observer);
        synchronized (mObservers) {
            // Content observers start only once the list holds an observer, and repeated calls are
            // harmless because each registration checks its field first.
            if (mObservers.isEmpty()) return;
        }
        registerStatusObserver();
        registerWebsiteObserver();
    }

    /**
     * Returns the first row the query yields, or null when it yields none.
     */
    public AuthInfo findAuth(Query query) {
        Iterator<AuthInfo> iterator = getAuthStore().get(query);
        if (iterator.hasNext()) return iterator.next();
        return null;
    }

    public AuthWebsite findWebsiteAuth(Query query) {
        Iterator<AuthWebsite> iterator = getWebsiteStore().get(query);
        if (iterator.hasNext()) return iterator.next();
        return null;
    }

    /**
     * Renews the current session. An empty username, or the current one, marks it LOGIN again and
     * may switch its website. No current session, or a different username, is reported
     * asynchronously as LOGIN with BAD_CREDENTIALS.
     */
    @Override
    public void login(final String username, final String authId, String website) {
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("login(" + username + "," + authId + "," + website + ")");
        }
        EntityStore<AuthInfo> authStore = getAuthStore();
        AuthInfo authInfo = findCurrentAuth();
        if (authInfo == null) {
            dispatchStatusAsync(username, null, website, null, AuthState.LOGIN, ErrorCode.BAD_CREDENTIALS);
            return;
        }
        if (username == null || username.isEmpty() || username.equals(authInfo.getUsername())) {
            // A null website keeps the stored one.
            if (website != null)
                authInfo.setWebsite(website);
            authInfo.setAction(SessionAction.LOGIN);
            authInfo.setActionTime(System.currentTimeMillis());
            authStore.update(authInfo);
            notifyActionChanged(authInfo);
            return;
        }
        dispatchStatusAsync(username, null, website, null, AuthState.LOGIN, ErrorCode.BAD_CREDENTIALS);
    }

    /**
     * Observers receive the website in the path slot, and remember in the scope slot.
     */
    public void dispatchStatusAsync(final String username, final String password, final String website, final Boolean remember, final AuthState status, final ErrorCode error) {
        apiContext.execute(() -> dispatchLoginStatus(username, password, website, remember, status, error));
    }

    /**
     * The current session is the row with the latest actionTime whose action is neither LOGOUT nor
     * REMOVE; a page size of one limits the query to that row.
     */
    public AuthInfo findCurrentAuth() {
        return findAuth(apiContext.getService(Query.class)
                .setPage(0L)
                .setPageSize(1L)
                .and("action", Query.Condition.Operator.NEQ, SessionAction.LOGOUT)
                .and("action", Query.Condition.Operator.NEQ, SessionAction.REMOVE)
                .orderBy("actionTime", Query.Order.Direction.DESC))
                ;
    }

    /**
     * Needs a signature, a non-empty website and a username, and any missing one gives null. The
     * website row is matched by username and url, newest statusTime first.
     */
    public AuthWebsite findWebsite(AuthInfo authInfo) {
        UUID signature = authInfo.getSignature();
        if (signature == null) return null;
        String website = authInfo.getWebsite();
        if (website == null || website.isEmpty()) return null;
        String username = authInfo.getUsername();
        if (username == null) return null;
        return findWebsiteAuth(apiContext.getService(Query.class)
                .setPage(0L)
                .setPageSize(1L)
                .and("username", Query.Condition.Operator.EQ, username)
                .and("url", Query.Condition.Operator.EQ, website)
                .orderBy("statusTime", Query.Order.Direction.DESC))
                ;
    }

    /**
     * An empty password selects the token path, which reuses the oldest token row; otherwise a
     * credential row for the username is reused or created. Either way the row is saved as LOGIN
     * and announced.
     */
    @Override
    public void login(String username, String password, String website, boolean remember) {
        apiContext.debug("" + username + ",***," + website);
        if (password == null || password.isEmpty()) {
            AuthInfo authInfo;
            apiContext.debug(""+username+","+website);
            EntityStore<AuthInfo> authStore = getAuthStore();
            // Null becomes empty, so the isEmpty check below can keep the stored username.
            if (username == null) username = "";
            Query query = apiContext.getService(Query.class).and("token", Query.Condition.Operator.EQ, true);
            query.orderBy("id", Query.Order.Direction.ASC);
            authInfo = findAuth(query);
            // New rows get a value for every NOT NULL column of the auths table before insert.
            if (authInfo == null) {
                authInfo = new AuthInfo();
                authInfo.setToken(true);
                authInfo.setRemember(false);
                authInfo.setAction(SessionAction.LOGIN);
                authInfo.setActionTime(System.currentTimeMillis());
                authInfo.setUpdateTime(0L);
                authInfo.setStatus(AuthState.READY);
                authInfo.setStatusTime(System.currentTimeMillis());
                authInfo.setError(ErrorCode.UNKNOWN);
            }
            if(!username.isEmpty()) authInfo.setUsername(username);
            if(website != null) authInfo.setWebsite(website);
            authInfo.setAction(SessionAction.LOGIN);
            authInfo.setActionTime(System.currentTimeMillis());
            // insert returns the new row id, which notifyActionChanged needs to build its uri.
            if (authInfo.id == null) authInfo.id = authStore.insert(authInfo);
            else authStore.update(authInfo);
            notifyActionChanged(authInfo);
            return;
        } else {
            // A password without a username is rejected asynchronously with BAD_CREDENTIALS, and
            // nothing is stored.
            if (username == null || username.isEmpty()) {
                dispatchStatusAsync(username, password, website, remember, AuthState.LOGIN, ErrorCode.BAD_CREDENTIALS);
                return;
            }
            EntityStore<AuthInfo> authStore = getAuthStore();
            // Reusing the existing non-token row for this username keeps the unique (username,
            // token) index from rejecting a second one.
            AuthInfo authInfo = findAuth(apiContext.getService(Query.class)
                    .and("username", Query.Condition.Operator.EQ, username)
                    .and("token",Query.Condition.Operator.NEQ,true)
                    .orderBy("actionTime", Query.Order.Direction.DESC))
                    ;
            if(authInfo == null) {
                // Failing that, a non-token row with no signature is taken over before a new row
                // is made.
                authInfo = findAuth(apiContext.getService(Query.class)
                        .or("signature", Query.Condition.Operator.ISNULL,null)
                        .and("token",Query.Condition.Operator.NEQ,true)
                        .orderBy("actionTime", Query.Order.Direction.DESC));
            }
            if (authInfo == null) {
                authInfo = new AuthInfo();
                authInfo.setToken(false);
                authInfo.setRemember(false);
                authInfo.setAction(SessionAction.LOGIN);
                authInfo.setActionTime(System.currentTimeMillis());
                authInfo.setUpdateTime(0L);
                authInfo.setStatus(AuthState.READY);
                authInfo.setStatusTime(System.currentTimeMillis());
                authInfo.setError(ErrorCode.UNKNOWN);
            }
            authInfo.setUsername(username);
            authInfo.setPassword(password);
            if(website != null)
                authInfo.setWebsite(website);
            authInfo.setRemember(remember);
            authInfo.setAction(SessionAction.LOGIN);
            authInfo.setActionTime(System.currentTimeMillis());
            if (authInfo.id == null) authInfo.id = authStore.insert(authInfo);
            else authStore.update(authInfo);
            notifyActionChanged(authInfo);
            return;
        }
    }

    /**
     * Announces the change on the store's action uri with the row id appended; for example, id 12
     * adds the segment 12. The id must already be set, which is why callers insert new rows first.
     */
    public void notifyActionChanged(AuthInfo authInfo) {
        EntityStore<AuthInfo> authStore = getAuthStore();
        Uri uri = Uri.withAppendedPath(authStore.uriFor(
                "action"), "" + authInfo.id);
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("notify Auth Action Changed " + uri);
        }
        authStore.setUri(uri);
    }

    public static void dispatchWebsiteStatus(AuthImpl impl, Uri uri) {
        impl.onWebsiteStatusChanged(
                uri
        );
    }

    /**
     * Signature and the website slot are always null for these reports.
     */
    private void dispatchLoginStatus(String username, String password, String website, Boolean remember, AuthState status, ErrorCode error) {
        notifyObservers(
                null, null, username, password, website, remember, status, error
        );
    }

    /**
     * Marks the current session PAUSE; without one nothing changes.
     */
    @Override
    public void pause() {
        EntityStore<AuthInfo> authStore = getAuthStore();
        AuthInfo authInfo = findCurrentAuth();
        if (authInfo == null) return;
        authInfo.setAction(SessionAction.PAUSE);
        authInfo.setActionTime(System.currentTimeMillis());
        authStore.update(authInfo);
        notifyActionChanged(authInfo);
    }

    @Override
    public void resume() {
        EntityStore<AuthInfo> authStore = getAuthStore();
        // Log out every active session until none is left
        while (true) {
            AuthInfo authInfo = findCurrentAuth();
            if (authInfo == null) return;
            // The website row is looked up before the website is cleared, because findWebsite
            // returns null for an empty website.
            AuthWebsite authWebSite = findWebsite(authInfo);
            authInfo.setWebsite("");
            // LOGOUT drops the row from findCurrentAuth, so each pass finds the next active
            // session and the loop ends once none remains.
            authInfo.setAction(SessionAction.LOGOUT);
            authInfo.setActionTime(System.currentTimeMillis());
            authStore.update(authInfo);
            if (authWebSite != null) {
                authWebSite.setAuthType(SessionAction.LOGOUT);
                getWebsiteStore().update(authWebSite);
            }
            notifyActionChanged(authInfo);
            try {
                // Pause between logouts; an interrupt only ends the sleep early and the loop goes
                // on.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Throws IllegalStateException until setApiImplContext has run. The cached store is reused
     * while still reachable; otherwise it is fetched for the authdata uri and cached again.
     */
    public EntityStore<AuthInfo> getAuthStore() {
        if (apiContext == null)
            throw new IllegalStateException();
        EntityStore<AuthInfo> entityStore = null;
        if (authCache != null) entityStore = authCache.get();
        if (entityStore == null) {
            entityStore = apiContext.getApi(StoreProvider.class)
                    .getStore(AuthDbLocator.getAuthDataUri(apiContext), AuthInfo.class)
                    ;
            authCache = new WeakReference<>(entityStore);
        }
        return entityStore;
    }

    /**
     * Same caching as getAuthStore, for website rows in the same database.
     */
    public EntityStore<AuthWebsite> getWebsiteStore() {
        if (apiContext == null)
            throw new IllegalStateException();
        EntityStore<AuthWebsite> entityStore = null;
        if (websiteCache != null) entityStore = websiteCache.get();
        if (entityStore == null) {
            entityStore = apiContext.getApi(StoreProvider.class)
                    .getStore(AuthDbLocator.getAuthDataUri(apiContext), AuthWebsite.class)
                    ;
            websiteCache = new WeakReference<>(entityStore);
        }
        return entityStore;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
        // context comes from the api context, so this must run before any observer is registered.
        context = apiContext.getContext();
    }

    @Override
    public void unregisterObserver(AuthObserver observer) {
        super.unregisterObserver(observer);
        synchronized (mObservers) {
            // Content observers stay while any AuthObserver remains, and the last removal
            // unregisters both.
            if (!mObservers.isEmpty()) return;
        }
        unregisterStatusObserver();
        unregisterWebsiteObserver();
    }

    @Override
    public void unregisterAll() {
        super.unregisterAll();
        synchronized (mObservers) {
            // After all observers are dropped the list is empty, so both content observers are
            // unregistered.
            if (!mObservers.isEmpty()) return;
        }
        unregisterStatusObserver();
        unregisterWebsiteObserver();
    }

    @Override
    public void addListener(FragmentHost host) {
        AuthLoginChangeFragment authLoginChangeFragment = new AuthLoginChangeFragment();
        host.showFragment(authLoginChangeFragment,true);
    }

    @Override
    public void removeListener(FragmentHost host) {
        AuthMineFragment authLoginChangeFragment = new AuthMineFragment();
        host.showFragment(authLoginChangeFragment,true);
    }

    @Override
    public HttpClient getConfig() {
        return AuthStateListener.getActiveResource();
    }

    @Override
    public Uri getRedirectUri() {
        // 获取用户登陆信息
        AuthRequestInfo requestInfo = getRequest();
        // 判断用户登陆信息是否合法
        if(requestInfo != null && requestInfo.getUserId() != null && requestInfo.getToken() != null
        && !requestInfo.getToken().isEmpty() && requestInfo.url() != null && !requestInfo.url().isEmpty()) {
            DatabaseResolver databaseResolver = apiContext.getApi(DatabaseResolver.class);
            // Without a DatabaseResolver no uri can be built, so null is returned.
            if(databaseResolver == null) return null;
            // 生成Uri返回
            return UserDataStore.buildUserUriById(databaseResolver.getBaseUri(),
                    requestInfo.getToken(),requestInfo.url(),requestInfo.getUserId());
        }
        return null;
    }

    /**
     * Null when there is no current session or it has no matching website row; otherwise the
     * website row is wrapped as the request.
     */
    @Override
    public AuthRequestInfo getRequest() {
        AuthInfo authInfo = findCurrentAuth();
        if(authInfo == null) {
            return null;
        }
        AuthWebsite authWebsite = findWebsite(authInfo);
        if(authWebsite == null) {
            return null;
        }
        return new AuthWebsiteMap(authWebsite);
    }

    /**
     * Null without a current session; otherwise the auth row is wrapped as the result.
     */
    @Override
    public AuthResultInfo getResult() {
        AuthInfo authInfo = findCurrentAuth();
        if(authInfo == null) {
            return null;
        }
        return new DelegatingAuthResult(authInfo);
    }
}
