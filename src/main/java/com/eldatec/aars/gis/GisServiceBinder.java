/*
 * Registered under its own class through MenuButtonInfo. It keeps the ApiImplContext handed to it
 * and, on receiving one, fetches AuthManager, RecordStoreFactory and StoreProvider from that
 * context.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;

import java.util.HashMap;

@MenuButtonInfo(api=GisServiceBinder.class)
public class GisServiceBinder implements ApiImplContextSetter {
    public ApiImplContext apiContext; 


    public GisServiceBinder() {
        new HashMap();
        new HashMap();
    }

    /**
     * The context must be non-null, since getApi is called on it at once.
     */
    @Override
    public void setApiImplContext(ApiImplContext api) {
        this.apiContext = api;

        AuthManager authManager = api.getApi(AuthManager.class);

        RecordStoreFactory recordStoreFactory = apiContext.getApi(RecordStoreFactory.class);
        StoreProvider storeProvider = apiContext.getApi(StoreProvider.class);

    }
}
