/*
 * Fills a ClassPairMap in its constructor through eleven calls to the inherited add. Each call
 * gives a key type first, followed by one or more classes listed under that key. The list is
 * fixed: nothing is added or removed after construction within this class.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ActivityLifecycleListener;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.FileResolver;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SessionStateListener;
import com.apps.lifecycle.UriHandler;
import com.dranotix.android.auth.ApiImplBundle;

public class AuthServiceRegistry extends ClassPairMap {
    public AuthServiceRegistry() {
        // One key can take several classes. ConnectionStateListener has two here, and
        // EntitySchema, below, has four.
        add(ConnectionStateListener.class, AuthStateListener.class, LoginRedirectFilter.class);
        add(UriHandler.class, ConnectivitySyncManager.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(FileResolver.class, UserDataStore.class, AuthDbLocator.class);
        add(ActivityLifecycleListener.class, QuitGuard.class);
        // The four table classes are all registered under the one EntitySchema key.
        add(EntitySchema.class, AuthTable.class, AuthWebsiteTable.class, SecurityAuthorityTable.class, SecurityResourceTable.class);
        add(AuthChecker.class, UserAccessVoter.class);
        add(ServiceHook.class, SyncUserService.class);
        add(SessionStateListener.class, LoginRedirectHandler.class);
        add(AuthStorage.class, SsoAuthApi.class);
        add(AuthManager.class, AuthImpl.class);
    }
}
