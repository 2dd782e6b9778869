/*
 * Drives one stored AuthWebsite row through its requested session action and broadcasts each
 * resulting state. The constructor gathers every ConnectionStateListener the host provides, hands
 * this task to each and keeps them. start then reloads the row and dispatches its action to login,
 * logout, pause or remove handling. Every status change goes through setStatus and updateState,
 * which stamp scope, error and a version time on the row, refresh the in-memory entity and notify
 * the listeners. The client monitor serializes logins and lets logout wait for one in flight, and
 * the store monitor serializes writes.
 */
package com.eldatec.aars.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.ObservableList;
import com.apps.lifecycle.ServerException;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class UserWebsiteSyncTask extends ObservableList<Connection.ConnectionListener> implements Connection {
   /**
    * Filled once in the constructor. handleLogout and handleRemove poll these, and notifyListeners
    * calls them in list order.
    */
   public final List<ConnectionStateListener> syncTasks = new ArrayList<>();
   public final AuthStorage client;
   public final HttpClient requestContext;
   public final EntityStore<AuthWebsite> store;
   public final UserSession sessionManager;
   /**
    * Starts true. It is set false by the pause, remove, shutdown and successful logout paths, and
    * when the row is no longer in the store.
    */
   public boolean running = true;
   /**
    * In-memory copy of the row; its id is fixed, and updateState overwrites the rest from the
    * store after each write.
    */
   public final AuthWebsite entity;
   public boolean handlingUnauthorized = false;
   public final ApiImplContext host;

   /**
    * Reads the current row by id. A null result means the row was removed, which stops the task
    * and notifies observers, on every such call.
    */
   public AuthWebsite reloadEntity() {
      AuthWebsite synced = this.store.get(this.entity.id);
      if(synced == null) {
         this.running = false;
         this.setChanged();
         this.notifyObservers();
      }

      return synced;
   }

   @Override
   public long getId() {
      return this.entity.id;
   }

   public void performLogin(AuthWebsite entity) {
      // Already logged in: the website gets a heartbeat and success is re-announced without a
      // new login. If that throws, it falls through to a fresh login.
      if(AuthState.LOGIN.equals(entity.getScope()) && ErrorCode.SUCCEEDED.equals(entity.getError())) {
         try {
            this.client.websiteHeartbeat(this.requestContext, this.entity.getPath());
            this.notifyListeners(AuthState.LOGIN, ErrorCode.SUCCEEDED);
            return;
         } catch (Throwable ignored) {}
      }

      // Offline, BAD_NETWORK is written only for a row that already has a website id and a
      // website; a row without them is left untouched.
      if(!isNetworkAvailable(this.host.getContext())) {
         if(entity.getWebsiteId() != null && entity.getWebsite() != null) {
            this.setStatus(AuthState.LOGIN, ErrorCode.BAD_NETWORK);
         }

      } else {
         // Marks the login as in progress before the network call, so listeners see LOGIN with
         // UNKNOWN.
         this.setStatus(AuthState.LOGIN, ErrorCode.UNKNOWN);
         synchronized(this.client) {
            try {
               AuthResultInfo ex = SyncUser.putUuid(this.client.websiteLogin(this.requestContext, this.entity.getPath()), "token", SyncUser.loadLocatorId(this.host));
               // A fresh entity carrying only the id and the login result. The website id comes
               // from the user id, the website from the username, and the username from the token.
               AuthWebsite entity1 = new AuthWebsite();
               entity1.id = this.entity.id;
               entity1.setWebsiteId(ex.getUserId());
               entity1.setWebsite(ex.getUsername());
               entity1.setUsername(ex.getToken());
               Collection resources = ex.getPermissions();
               // Permissions and scopes are copied into new lists; a null collection becomes an
               // empty list.
               entity1.setResources(resources != null?new ArrayList<String>(resources):new ArrayList<String>());
               Collection authorities = ex.getScopes();
               entity1.setAuthorities(authorities != null?new ArrayList<String>(authorities):new ArrayList<String>());
               entity1.setAttributes(ex);
               this.updateState(entity1, AuthState.LOGIN, ErrorCode.SUCCEEDED);
            } catch (ApiException apiException) {
               if(this.host.isDebugEnabled()) {
                  this.logError(apiException);
               }

               // ApiStateException maps to BAD_NETWORK and ServerException to BAD_SERVER. Any
               // other ApiException counts as UNAUTHORIZED and also starts the session manager.
               // Exceptions that are not ApiException are not caught here and leave the method.
               ErrorCode state = ErrorCode.UNAUTHORIZED;
               if(apiException instanceof ApiStateException) {
                  state = ErrorCode.BAD_NETWORK;
               } else if(apiException instanceof ServerException) {
                  state = ErrorCode.BAD_SERVER;
               } else {
                  this.sessionManager.start();
               }

               this.setStatus(AuthState.LOGIN, state);
            }

         }
      }
   }

   public void updateState(AuthWebsite items, AuthState status, ErrorCode error) {
      synchronized(this.store) {
         // Any throwable from writing, reloading or notifying is caught and dropped. If the write
         // fails, the entity is not refreshed and listeners are not told.
         try {
            // setStatus passes null, giving a new entity with only the id, to which just scope,
            // error and version are added.
            if(items == null) {
               items = new AuthWebsite();
               items.id = this.entity.id;
            }

            items.setScope(status);
            items.setError(error);
            items.setVersion(Long.valueOf(System.currentTimeMillis()));
            this.store.update(items, new String[0]);
            this.entity.copyFrom(this.reloadEntity());
            this.notifyListeners(status, error);
         } catch (Throwable ignored) {}

      }
   }

   public void notifyListeners(AuthState status, ErrorCode error) {
      // Points the store at the status URI with the row id appended before calling listeners; for
      // example, id 42 gives the status URI plus /42.
      Uri uri = Uri.withAppendedPath(this.store.uriFor("status"), "" + this.entity.id);
      this.store.setUri(uri);
      Iterator iterator = this.syncTasks.iterator();

      while(iterator.hasNext()) {
         ConnectionStateListener syncTask = (ConnectionStateListener)iterator.next();

         // A listener that throws is logged, and the remaining listeners are still called.
         try {
            syncTask.onStateChanged(status, error);
         } catch (Exception e) {
            this.logError(e);
         }
      }

   }

   public UserWebsiteSyncTask(AuthWebsite entity, HttpClient requestContext, AuthStorage client, UserSession sessionManager, EntityStore<AuthWebsite> store, ApiImplContext host) {
      this.entity = entity;
      this.requestContext = requestContext;
      this.client = client;
      this.sessionManager = sessionManager;
      this.host = host;
      this.store = store;
      // getApiImpls yields classes, each resolved with getService. Null results are skipped, and
      // one that throws is logged and left out. Each listener gets onConnectionReady before it is
      // added, so it already holds this task when first notified.
      Iterator iterator = host.getApiImpls(ConnectionStateListener.class).iterator();

      while(iterator.hasNext()) {
         Class syncTaskId = (Class)iterator.next();

         try {
            ConnectionStateListener ex = (ConnectionStateListener)host.getService(syncTaskId);
            if(ex != null) {
               ex.onConnectionReady(this);
               this.syncTasks.add(ex);
            }
         } catch (Exception e) {
            this.logError(e);
         }
      }

   }

   /**
    * Returns null when the row is missing or isEntityValid rejects it, so no task is made for a
    * paused, logged-out or bad-credentials login row.
    */
   public static Connection create(long syncTaskId, HttpClient requestContext, AuthStorage client, UserSession sessionManager, EntityStore<AuthWebsite> store, ApiImplContext host) {
      AuthWebsite entity = store.get(syncTaskId);
      if(entity == null) {
         return null;
      } else if(!isEntityValid(entity)) {
         return null;
      } else {
         UserWebsiteSyncTask task = new UserWebsiteSyncTask(entity, requestContext, client, sessionManager, store, host);
         return task;
      }
   }

   public static boolean isNetworkAvailable(Context context) {
      // Only mobile and Wi-Fi are checked; the result is true as soon as either reports connected,
      // and false if neither does.
      int[] types = new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
      ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      int[] candidates = types;
      int count = types.length;

      for(int index = 0; index < count; ++index) {
         int type = candidates[index];
         NetworkInfo info = connectivity.getNetworkInfo(type);
         if(info != null && info.isConnected()) {
            return true;
         }
      }

      return false;
   }

   public static boolean isEntityValid(AuthWebsite entity) {
      // LOGIN is valid unless its last error is BAD_CREDENTIALS; LOGOUT and PAUSE are never valid;
      // any other action, REMOVE included, is valid.
      switch(entity.getAuthType()) {
      case LOGIN:
         return !ErrorCode.BAD_CREDENTIALS.equals(entity.getError());
      case LOGOUT:
      case PAUSE:
         return false;
      default:
         return true;
      }
   }

   @Override
   public synchronized void onUnauthorized(String path) {
      // Other threads block on the monitor, so only a nested call from the same thread can see
      // this flag set.
      if (this.handlingUnauthorized) {
         return;
      }
      if (this.host.isDebugEnabled()) {
         this.host.debug("Error 401 AJAX " + path);
      }
      try {
         this.handlingUnauthorized = true;
         // Only a LOGIN row currently at LOGIN/SUCCEEDED is acted on. If the heartbeat
         // throws, it is marked UNAUTHORIZED and logged in again. The guard flag is cleared in
         // finally on every path.
         AuthWebsite entity = this.reloadEntity();
         if (entity != null) {
            if (SessionAction.LOGIN.equals(entity.getAuthType()) && AuthState.LOGIN.equals(entity.getScope()) && ErrorCode.SUCCEEDED.equals(entity.getError())) {
               try {
                  this.client.websiteHeartbeat(this.requestContext, this.entity.getPath());
                  if (this.host.isDebugEnabled()) {
                     this.host.debug("Your has not authority visit " + path);
                     return;
                  }
                  return;
               } catch (Throwable ex) {
                  this.setStatus(AuthState.LOGIN, ErrorCode.UNAUTHORIZED);
                  this.performLogin(entity);
               }
            }
            return;
         }
      } finally {
         this.handlingUnauthorized = false;
      }
   }

   @Override
   public HttpClient getContext() {
      return this.requestContext;
   }

   @Override
   public synchronized void onNetworkFailed(String path) {
      // Only a row whose action is LOGIN is marked BAD_NETWORK; other rows and a missing row are
      // left as they are.
      AuthWebsite entity = this.reloadEntity();
      if (entity != null) {
         if (SessionAction.LOGIN.equals(entity.getAuthType())) {
            this.setStatus(AuthState.LOGIN, ErrorCode.BAD_NETWORK);
         }
      }
   }

   @Override
   public UUID getUuid() {
      return this.entity.getWebsiteId();
   }

   @Override
   public synchronized void onNetworkRestored(String path) {

   }

   @Override
   public Uri getUri() {
      AuthRequestInfo request = this.getRequest();
      // A URI is built only when the request has a user id, a non-empty token and a non-empty url,
      // and a DatabaseResolver is available; otherwise the result is null.
      if(request.getUserId() != null && request.getToken() != null && !request.getToken().isEmpty() && request.url() != null && !request.url().isEmpty()) {
         DatabaseResolver resolver = this.host.getApi(DatabaseResolver.class);
         return resolver == null?null:UserDataStore.buildUserUriById(resolver.getBaseUri(), request.getToken(), request.url(), request.getUserId());
      } else {
         return null;
      }
   }

   @Override
   public void start() {
      ApiImplContext syncTask = this.host;
      if(syncTask.isDebugEnabled()) {
         syncTask.debug("sync ");
      }

      AuthWebsite entity = this.reloadEntity();
      if(entity == null) {
         return;
      }

      // An action outside these four falls through without any change.
      switch(entity.getAuthType()) {
      case LOGIN:
         this.performLogin(entity);
         break;
      case LOGOUT:
         this.handleLogout(entity);
         break;
      case PAUSE:
         this.handlePause(entity);
         break;
      case REMOVE:
         this.handleRemove(entity);
      }

   }

   @Override
   public AuthRequestInfo getRequest() {
      // Wraps the in-memory entity in a new AuthWebsiteMap on every call.
      return new AuthWebsiteMap(this.entity);
   }

   public void logError(Exception ex) {
      ApiImplContext host = this.host;
      if(host != null && host.isDebugEnabled()) {
         this.host.logError("SyncUserWebsite", ex);
      }

   }

   public void handleLogout(AuthWebsite entity) {
      // A row already at LOGOUT with SUCCEEDED skips straight to stopping. Otherwise the row is
      // marked LOGOUT with UNKNOWN and each listener is asked isConnected; a false answer or an
      // exception marks the logout failed.
      if(!AuthState.LOGOUT.equals(entity.getScope()) || !ErrorCode.SUCCEEDED.equals(entity.getError())) {
         this.setStatus(AuthState.LOGOUT, ErrorCode.UNKNOWN);
         boolean failed = false;
         Iterator iterator = this.syncTasks.iterator();

         while(iterator.hasNext()) {
            ConnectionStateListener syncTask = (ConnectionStateListener)iterator.next();

            try {
               if(syncTask.isConnected()) {
                  continue;
               }
            } catch (Exception e) {
               this.logError(e);
            }

            failed = true;
         }

         // On failure the row stays at LOGOUT with UNKNOWN, running is unchanged and observers are
         // not notified, so a later start runs this logout again.
         if(failed) {
            if(this.host.isDebugEnabled()) {
               this.host.debug("SyncUserWebsiteTask logout failed!");
            }

            return;
         }

         this.running = false;
         // waits until a login holding the client has finished
         synchronized(this.client) {
         }
         this.setStatus(AuthState.LOGOUT, ErrorCode.SUCCEEDED);
      }

      this.running = false;
      this.setChanged();
      this.notifyObservers();
   }

   public void setStatus(AuthState status, ErrorCode error) {
      this.updateState((AuthWebsite)null, status, error);
   }

   public void handlePause(AuthWebsite entity) {
      // Writes PAUSE with SUCCEEDED unless the row is already there; the task stops in both cases.
      if(!AuthState.PAUSE.equals(entity.getScope()) || !ErrorCode.SUCCEEDED.equals(entity.getError())) {
         this.setStatus(AuthState.PAUSE, ErrorCode.SUCCEEDED);
      }

      this.running = false;
      this.setChanged();
      this.notifyObservers();
   }

   public void handleRemove(AuthWebsite entity) {
      // Unlike logout, no in-progress state is written. Every listener must clear successfully, or
      // the method returns with the row unchanged and the task still running. Success writes READY
      // with SUCCEEDED.
      if(!AuthState.READY.equals(entity.getScope()) || !ErrorCode.SUCCEEDED.equals(entity.getError())) {
         boolean failed = false;
         Iterator iterator = this.syncTasks.iterator();

         while(iterator.hasNext()) {
            ConnectionStateListener syncTask = (ConnectionStateListener)iterator.next();

            try {
               if(syncTask.clear()) {
                  continue;
               }
            } catch (Exception e) {
               this.logError(e);
            }

            failed = true;
         }

         if(failed) {
            return;
         }

         this.setStatus(AuthState.READY, ErrorCode.SUCCEEDED);
      }

      this.running = false;
      this.setChanged();
      this.notifyObservers();
   }

   @Override
   public String getUrl() {
      return this.entity.getPath();
   }

   @Override
   public boolean isRunning() {
      return this.running;
   }

   @Override
   public void shutdown() {
      // Writes LOGOUT with SUCCEEDED whatever the row's current action or state, without asking
      // the listeners.
      this.running = false;
      this.setStatus(AuthState.LOGOUT, ErrorCode.SUCCEEDED);
      this.setChanged();
      this.notifyObservers();
   }
}
