/*
 * Keeps a static HttpClient pointing at the connection of the user who is currently signed in
 * through AuthManager. The framework hands it its Connection through onConnectionReady and its
 * ApiImplContext through the setter, and onStateChanged relies on both. A successful LOGIN for the
 * same user id as AuthManager's current request publishes that connection's client, and a
 * successful LOGOUT for that user clears it. Every other case leaves it alone. isConnected and
 * clear always report success, so this listener never makes UserWebsiteSyncTask's logout or
 * removal fail.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;

import java.util.UUID;

@MenuButtonInfo(
   api = ConnectionStateListener.class
)
public class AuthStateListener implements ConnectionStateListener, ApiImplContextSetter {
   public Connection task;
   public ApiImplContext context;
   /**
    * Shared by all instances, so the last matching login or logout wins.
    */
   public static HttpClient activeResource;

   public static HttpClient getActiveResource() {
      return activeResource;
   }

   /**
    * Example: LOGIN with SUCCEEDED, task user id U and AuthManager request user id U sets
    * activeResource to task.getContext(). The same call with request user id V, a null task user
    * id, no AuthManager or no request returns without a write.
    */
   @Override
   public void onStateChanged(AuthState status, ErrorCode error) {
      UUID uuid;
      HttpClient resource;
      switch(status) {
      case LOGOUT:
         if (error == ErrorCode.SUCCEEDED) {
            uuid = this.task.getRequest().getUserId();
            if (uuid != null) {
               AuthManager auth = this.context.getApi(AuthManager.class);
               if (auth != null) {
                  AuthRequestInfo session = auth.getRequest();
                  if (session != null && uuid.equals(session.getUserId())) {
                     resource = null;
                     break;
                  }
               }
               return;
            }
            return;
         }
         return;
      case LOGIN:
         if (error == ErrorCode.SUCCEEDED) {
            uuid = this.task.getRequest().getUserId();
            if (uuid != null) {
               AuthManager auth = this.context.getApi(AuthManager.class);
               if (auth != null) {
                  AuthRequestInfo session = auth.getRequest();
                  if (session != null && uuid.equals(session.getUserId())) {
                     resource = this.task.getContext();
                     break;
                  }
               }
               return;
            }
            return;
         }
         return;
      default:
         return;
      }

      activeResource = resource;
   }

   @Override
   public void onConnectionReady(Connection connection) {
      this.task = connection;
   }

   @Override
   public boolean isConnected() {
      return true;
   }

   @Override
   public boolean clear() {
      return true;
   }

   @Override
   public void setApiImplContext(ApiImplContext context) {
      this.context = context;
   }
}
