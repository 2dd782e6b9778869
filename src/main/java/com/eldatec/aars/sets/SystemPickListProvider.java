/*
 * Supplies pick-list options. get returns the SystemPickList rows whose name equals the requested
 * list name, from the store of the current AuthManager redirect URI, each wrapped as an Option.
 * resolve passes the value back unchanged.
 */
package com.eldatec.aars.sets;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StoreProvider;

import java.util.Iterator;
import java.util.Map;

@MenuButtonInfo(api = OptionProvider.class)
public class SystemPickListProvider implements OptionProvider, ApiImplContextSetter {
    public ApiImplContext apiContext;

    @Override
    public String resolve(String name, String value) {
        // No lookup is done; the given value is returned as it is.
        return value;
    }

    @Override
    public Iterator<OptionProvider.Option> get(String name, Map<String, String> params) {
        AuthManager authManager;
        EntityStore<SystemPickList> table;
        try {
            authManager = this.apiContext.getApi(AuthManager.class);
        } catch (Throwable ignored) {
            authManager = null;
        }
        // Returns null, not an empty iterator, when there is no AuthManager or no redirect URI, so
        // callers must check.
        if (authManager == null) {
            return null;
        }
        Uri redirectUri = authManager.getRedirectUri();
        if (redirectUri == null) {
            return null;
        }
        table = this.apiContext.getApi(StoreProvider.class).getStore(redirectUri, SystemPickList.class);
        Query service = this.apiContext.getService(Query.class);
        service.and("name", Query.Condition.Operator.EQ, name);
        // Returns all matching rows, unpaged; SystemPickListIterator casts each one to Option.
        return new SystemPickListIterator(table.get(service));
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
    }
}
