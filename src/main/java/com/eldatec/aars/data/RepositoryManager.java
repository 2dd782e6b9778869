/*
 * Hands out entity stores keyed by a data URI plus a table name and caches each one through a weak
 * reference, so a store is rebuilt only after the garbage collector has dropped it. Schemas, and
 * the context given to new stores, come from the ApiImplContext injected by setApiImplContext,
 * which must run before any cache miss.
 */
package com.eldatec.aars.data;

import android.net.Uri;

import com.apps.lifecycle.ApiBinding;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.StringUtils4;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@ApiBinding(api = StoreProvider.class)
public class RepositoryManager implements StoreProvider, ApiImplContextSetter {

    public ApiImplContext apiContext;

    public Map<String, WeakReference<EntityStore<? extends Identifiable>>> repositories = new HashMap<>();

    @Override
    public <T extends Identifiable> EntityStore<T> getStore(Uri uri, Class<T> type) {
        EntityTable annotation = type.getAnnotation(EntityTable.class);
        if (annotation != null)
            return getStoreByName(uri, annotation.name());
        // A type without an EntityTable annotation throws NullPointerException with the type in
        // the message.
        throw new NullPointerException(StringUtils4.buildString(StringUtils4.newBuilder("Can't found repository for "), type));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Identifiable> EntityStore<T> getStoreByName(Uri uri, String name) {
        String key = Uri.withAppendedPath(uri, name).toString();
        WeakReference<EntityStore<? extends Identifiable>> weakReference = repositories.get(key);
        EntityStore<T> repository = weakReference != null ? (EntityStore<T>) weakReference.get() : null;
        if (repository != null)
            return repository;
        // A schema registered under the full key wins over one registered under the bare name; if
        // neither is found, a NullPointerException is thrown.
        EntitySchema schema = apiContext.getApiByName(key, EntitySchema.class);
        if (schema==null)
            schema = apiContext.getApiByName(name, EntitySchema.class);
        if (schema != null) {
            repository = new EntityRepository<>(apiContext, schema, uri);
            weakReference = new WeakReference<>(repository);
            repositories.put(key, weakReference);
            return repository;
        }
        throw new NullPointerException(StringUtils4.concat("Can't found schema for ", name));
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
    }
}
