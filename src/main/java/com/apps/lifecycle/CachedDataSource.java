/*
 * Lazily obtains services from the API context (auth project, zone request, record store, entity
 * store and location service) and caches each in its own Holder. Each getter reads its holder
 * under that holder's lock, builds the value outside the lock, and stores it only if no other
 * thread stored one meanwhile. Concurrent callers therefore end up with the same instance, and
 * null results are never cached. Location fixes are routed through one registered listener into
 * the current producer session, and PagedFetch pulls entities from the data store one per call.
 */
package com.apps.lifecycle;

import android.location.Location;
import android.net.Uri;

import java.util.Iterator;

public abstract class CachedDataSource<T extends Identifiable> extends BaseMapProducer {
    /**
     * Each holder also serves as the lock for its own value.
     */
    public final Holder<LocationService> locationHolder = new Holder<>();
    public final Holder<LocationService.Listener> observerHolder = new Holder<>();
    public final Holder<AuthManager> projectHolder = new Holder<>();
    public final Holder<AuthRequestInfo> zoneHolder = new Holder<>();
    public final Holder<EntityStore<T>> dataSourceHolder = new Holder<>();
    public final Holder<SyncRecordStore> modelHolder = new Holder<>();
    public final Class<T> dataClass;
    /**
     * Set by PagedFetch once its iterator has no more entities.
     */
    public boolean exhausted = false;

    public CachedDataSource(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    /**
     * Returns the cached store, or builds one from the StoreProvider using the project's redirect
     * URI. It gives null without caching when the context, provider, project or URI is missing, so
     * a later call tries again.
     */
    public <U extends Identifiable> EntityStore<U> resolveSource(Holder<EntityStore<U>> holder, Class<U> type) {
        synchronized (holder) {
            EntityStore<U> source = holder.get();
            if (source != null) {
                return source;
            }
        }
        StoreProvider provider = apiContext != null ? apiContext.getApi(StoreProvider.class) : null;
        Uri redirect = null;
        if (provider != null) {
            AuthManager project = getProject();
            if (project != null) {
                redirect = project.getRedirectUri();
            }
        }
        // Creation runs outside the lock, so two threads may both build a store; the locked check
        // below keeps whichever was stored first and returns it to both.
        EntityStore<U> created = (redirect != null && provider != null) ? provider.getStore(redirect, type) : null;
        if (created != null) {
            synchronized (holder) {
                EntityStore<U> source = holder.get();
                if (source == null) {
                    holder.set(created);
                } else {
                    created = source;
                }
            }
        }
        return created;
    }

    public abstract class PagedFetch extends BaseProducer {
        public Iterator<T> iterator = null;
        public Query query;
        public PagedFetch(ApiImplContext apiContext, Query query, TileCache tileCache, Projection2 projection, long ticket) {
            super(apiContext, tileCache, projection, ticket);
            this.query = query;
        }
        @Override
        public boolean hasMore() {
            if (iterator == null) {
                EntityStore<T> dataSource = getDataSource();
                if (dataSource == null) return true;
                iterator = dataSource.get(query);
                return false;
            } else {
                if (!iterator.hasNext()) {
                    exhausted = true;
                    return true;
                }
                add(iterator.next());
                return false;
            }
        }
    }

    public AuthManager getProject() {
        synchronized (projectHolder) {
            AuthManager project = projectHolder.get();
            if (project != null) return project;
        }
        // Not cached when the context returns null, so the lookup is repeated on the next call.
        AuthManager project = apiContext.getApi(AuthManager.class);
        if (project != null) {
            synchronized (projectHolder) {
                AuthManager cached = projectHolder.get();
                if (cached == null) {
                    projectHolder.set(project);
                } else {
                    project = cached;
                }
            }
        }
        return project;
    }

    public SyncRecordStore getModel() {
        synchronized (modelHolder) {
            SyncRecordStore model = modelHolder.get();
            if (model != null) return model;
        }
        RecordStoreFactory factory = apiContext != null ? apiContext.getApi(RecordStoreFactory.class) : null;
        Uri redirect = null;
        if (factory != null) {
            AuthManager project = getProject();
            if (project != null) {
                redirect = project.getRedirectUri();
            }
        }
        // Needs both a factory and a redirect URI; otherwise null is returned and nothing is
        // cached.
        SyncRecordStore created = (redirect != null && factory != null) ? factory.getRecordStore(redirect) : null;
        if (created != null) {
            synchronized (modelHolder) {
                SyncRecordStore model = modelHolder.get();
                if (model == null) {
                    modelHolder.set(created);
                } else {
                    created = model;
                }
            }
        }
        return created;
    }

    public LocationService getLocationService() {
        synchronized (locationHolder) {
            LocationService service = locationHolder.get();
            if (service != null) return service;
        }
        LocationService service = apiContext.getApi(LocationService.class);
        if (service != null) {
            synchronized (locationHolder) {
                LocationService cached = locationHolder.get();
                if (cached == null) {
                    locationHolder.set(service);
                } else {
                    service = cached;
                }
            }
        }
        return service;
    }

    /**
     * Does nothing when a listener is already stored or no location service is available.
     */
    public void startLocationUpdates() {
        LocationService.Listener oldListener;
        synchronized (observerHolder) {
            oldListener = observerHolder.get();
        }
        if (oldListener != null) return;
        ObserverRegistry registry = getLocationService();
        if (registry == null) return;
        LocationService.Listener listener = new LocationService.Listener() {
            @Override
            public void onSignalLost() {}
            @Override
            public void onLocationLegacy(Location location, boolean qualified) {
                // Fixes without an accuracy are dropped. Other fixes go to the producer session
                // current at arrival and are discarded when there is none.
                if (!location.hasAccuracy()) {
                    return;
                }
                BaseMapProducer.ProducerTask session;
                synchronized (producer) {
                    session = producer.get();
                }
                if (session != null) {
                    session.producer.add(location);
                }
            }
        };
        registry.registerObserver(listener);
        // Keep our listener only if no other one was stored meanwhile; otherwise drop it again.
        synchronized (observerHolder) {
            if (observerHolder.get() == null) {
                observerHolder.set(listener);
                listener = null;
            }
        }
        if (listener != null) {
            registry.unregisterObserver(listener);
        }
    }

    public EntityStore<T> getDataSource() {
        return resolveSource(dataSourceHolder, dataClass);
    }

    /**
     * Clears the stored listener first, so that a later startLocationUpdates registers a new one,
     * then unregisters the old listener outside the holder lock.
     */
    public synchronized void stopLocationUpdates() {
        LocationService.Listener listener;
        synchronized (observerHolder) {
            listener = observerHolder.get();
            observerHolder.set(null);
        }
        if (listener != null) {
            ObserverRegistry registry = getLocationService();
            if (registry == null) return;
            registry.unregisterObserver(listener);
        }
    }

    /**
     * Caches the project's request only when it has a user ID; otherwise null is returned and the
     * next call asks again.
     */
    public AuthRequestInfo getZone() {
        synchronized (zoneHolder) {
            AuthRequestInfo zone = zoneHolder.get();
            if (zone != null) return zone;
        }
        AuthManager project = getProject();
        AuthRequestInfo created = null;
        if (project != null) {
            created = project.getRequest();
        }
        if (created == null || created.getUserId() == null) {
            return null;
        }
        synchronized (zoneHolder) {
            AuthRequestInfo zone = zoneHolder.get();
            if (zone == null) {
                zoneHolder.set(created);
            } else {
                created = zone;
            }
        }
        return created;
    }
}
