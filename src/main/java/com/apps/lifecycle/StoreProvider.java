package com.apps.lifecycle;

import android.net.Uri;

/** Provides the entity stores for a uri. */
public interface StoreProvider {
    <T extends Identifiable> EntityStore<T> getStore(Uri uri, Class<T> type);
    <T extends Identifiable> EntityStore<T> getStoreByName(Uri uri, String name);
}
