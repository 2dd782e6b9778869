/*
 * A key-value settings store backed by the systemParameters entity store, with change
 * notification. get and set take a store from a given URI or from the AuthManager redirect URI.
 * queryValue then reads the first row with the name, and saveValue updates or inserts that row and
 * signals the store's changed URI. While any listener is registered, updateObserver keeps a
 * ContentObserver on that URI, which runs onUriChanged through apiContext.execute.
 * setApiImplContext must be called first.
 */
package com.eldatec.aars.sets;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Observable;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResultCallback;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.StoreProvider;

import java.util.ArrayList;
import java.util.Iterator;

@MenuButtonInfo(api = SettingsStore.class)
public class SystemParameterProvider extends Observable implements SettingsStore, ApiImplContextSetter {
    public ApiImplContext apiContext;
    /**
     * Non-null exactly while registered with resolver; only updateObserver changes it, under the
     * mObservers lock.
     */
    public ContentObserver contentObserver;
    /**
     * Error sink taken from the context; may be null, in which case logError drops errors.
     */
    public ResultCallback logger;
    public ContentResolver resolver;

    @Override
    public void registerObserver(Object listener) {
        // The cast makes a non-listener argument throw ClassCastException, and Android's
        // Observable throws IllegalArgumentException for null or an already registered listener,
        // before updateObserver runs.
        super.registerObserver((SettingsStore.SettingsListener) listener);
        updateObserver();
    }

    @Override
    public void unregisterObserver(Object listener) {
        super.unregisterObserver((SettingsStore.SettingsListener) listener);
        updateObserver();
    }

    private EntityStore<SystemParameter> tableForUri(Uri uri) {
        // Looks the store up by the same name SystemParameterMapper returns from name().
        return this.apiContext.getApi(StoreProvider.class).getStoreByName(uri, "systemParameters");
    }

    private EntityStore<SystemParameter> defaultTable() {
        AuthManager service;
        // Any Throwable from the lookup counts as no AuthManager. Without it or its redirect URI
        // this returns null, which makes get return null, set return false and updateObserver do
        // nothing.
        try {
            service = this.apiContext.getApi(AuthManager.class);
        } catch (Throwable ignored) {
            service = null;
        }
        if (service == null) {
            return null;
        }
        Uri redirectUri = service.getRedirectUri();
        if (redirectUri == null) {
            return null;
        }
        return this.apiContext.getApi(StoreProvider.class).getStoreByName(redirectUri, "systemParameters");
    }

    /**
     * Every save signals the "changed" URI that updateObserver watches (a finished sync signals
     * "changed/-1").
     */
    public static void notifyChange(EntityStore<SystemParameter> entityTable) {
        entityTable.setUri(entityTable.uriFor("changed"));
    }

    @Override
    public void addListener(SettingsStore.SettingsListener listener) {
        super.registerObserver(listener);
        updateObserver();
    }

    @Override
    public void removeListener(SettingsStore.SettingsListener listener) {
        super.unregisterObserver(listener);
        updateObserver();
    }

    public ContentObserver createObserver(EntityStore<SystemParameter> entityTable) {
        // No Handler is given, and the store read and listener calls are handed to
        // apiContext.execute instead of running in the callback. The two-argument onChange is
        // overridden because onUriChanged needs the changed URI.
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                SystemParameterProvider.this.apiContext.execute(() -> {
                    SystemParameterProvider.this.onUriChanged(entityTable, uri);
                });
            }
        };
    }

    public String queryValue(EntityStore<SystemParameter> entityTable, String name) {
        String value = null;
        // A missing store, a missing Query service, no matching row and a failed read all give
        // null.
        if (entityTable == null) {
            return null;
        }
        Query service = this.apiContext.getService(Query.class);
        if (service == null) {
            return null;
        }
        // Page 0 of size 1 limits the result to the first matching row, e.g. name
        // "spatial.reference" yields that row's value or null.
        service.and("name", Query.Condition.Operator.EQ, name).setPage(0L).setPageSize(1L);
        Iterator it = entityTable.get(service);
        try {
            SystemParameter parameter = it.hasNext() ? (SystemParameter) it.next() : null;
            if (parameter != null) {
                value = parameter.getValue();
            }
        } catch (Exception e) {
            if (this.apiContext.isDebugEnabled()) {
                logError(e);
            }
        }
        return value;
    }

    // Registers the content observer while listeners exist and drops it once none are left.
    public void updateObserver() {
        // Returning early leaves contentObserver as it is, so a listener added while there is no
        // default store gets no observer until a later call finds one.
        EntityStore<SystemParameter> defaultTable = defaultTable();
        if (defaultTable == null) {
            return;
        }
        ContentObserver addedObserver = null;
        ContentObserver removedObserver = null;
        // The swap and the resolver calls both run under the observer lock.
        synchronized (this.mObservers) {
            // E.g. on the first addListener the size is 1 with no observer, so one is created; on
            // the last removeListener the size is 0, so the existing one is unregistered. Other
            // counts change nothing, and an existing observer keeps watching the store it was
            // created for.
            if (this.mObservers.size() == 0) {
                if (this.contentObserver != null) {
                    removedObserver = this.contentObserver;
                    this.contentObserver = null;
                }
            } else if (this.contentObserver == null) {
                ContentObserver newObserver = createObserver(defaultTable);
                this.contentObserver = newObserver;
                addedObserver = newObserver;
            }
            if (addedObserver != null) {
                Uri changedUri = defaultTable.uriFor("changed");
                // notifyForDescendants is true, so changed/42 and changed/-1 reach the observer as
                // well as changed itself.
                this.resolver.registerContentObserver(changedUri, true, addedObserver);
            }
            if (removedObserver != null) {
                this.resolver.unregisterContentObserver(removedObserver);
            }
        }
    }

    public void onUriChanged(EntityStore<SystemParameter> entityTable, Uri uri) {
        ArrayList<String> names;
        try {
            // ContentUris.parseId gives -1 for a finished sync's "changed/-1", which leaves names
            // null. A non-numeric last segment throws, which ends the call with no listener told.
            long parseId = ContentUris.parseId(uri);
            names = null;
            // A row id such as 42 names only that row, so listeners get a one-element list with
            // its name; a row that no longer exists also leaves names null.
            if (parseId != -1) {
                SystemParameter entity = (SystemParameter) entityTable.get(parseId);
                if (entity != null) {
                    names = new ArrayList<>();
                    names.add(entity.getName());
                }
            }
        } catch (Exception e) {
            return;
        }
        ArrayList arrayList;
        synchronized (this.mObservers) {
            // Listeners are copied under the lock and called outside it, so one can add or remove
            // itself during the loop.
            arrayList = new ArrayList(this.mObservers);
        }
        Iterator it = arrayList.iterator();
        while (true) {
            Iterator current = it;
            if (current.hasNext()) {
                SettingsStore.SettingsListener listener = (SettingsStore.SettingsListener) current.next();
                // A throwing listener does not stop the rest; its exception is logged only when
                // debugging is on.
                try {
                    listener.onChanged(names);
                    it = current;
                } catch (Exception e) {
                    if (this.apiContext.isDebugEnabled()) {
                        logError(e);
                        it = current;
                    }
                }
            } else {
                return;
            }
        }
    }

    public void logError(Exception exc) {
        ResultCallback callback = this.logger;
        if (callback != null) {
            callback.onError("AppSettingImpl", exc);
        }
    }

    /**
     * Updates the first row with this name, or inserts one that uses the name as its label as
     * well, then notifies. Returns false when there is no table or the existing row cannot be read.
     */
    public boolean saveValue(EntityStore<SystemParameter> entityTable, String name, String value) {
        if (entityTable == null) {
            return false;
        }
        Query service = this.apiContext.getService(Query.class);
        // Unlike queryValue there is no page limit, but only the first matching row is used.
        service.and("name", Query.Condition.Operator.EQ, name);
        Iterator it = entityTable.get(service);
        SystemParameter systemParameter = null;
        try {
            if (it.hasNext()) {
                systemParameter = (SystemParameter) it.next();
            }
        } catch (Exception e) {
            if (this.apiContext.isDebugEnabled()) {
                logError(e);
            }
            return false;
        }
        if (systemParameter != null) {
            systemParameter.setValue(value);
            // Only the value changes; the other fields of the stored row are kept.
            entityTable.update(systemParameter, new String[0]);
        } else {
            SystemParameter newParameter = new SystemParameter();
            newParameter.setLabel(name);
            newParameter.setName(name);
            newParameter.setValue(value);
            newParameter.initializeCommon(this.apiContext);
            entityTable.insert(newParameter);
        }
        // Runs after both the update and the insert, so listeners hear of either.
        notifyChange(entityTable);
        return true;
    }

    @Override
    public String get(Uri uri, String name) {
        // The URI variants use the store for that URI; the name-only variants use the default
        // store from AuthManager.
        return queryValue(tableForUri(uri), name);
    }

    @Override
    public String get(String name) {
        return queryValue(defaultTable(), name);
    }

    @Override
    public boolean set(Uri uri, String name, String value) {
        return saveValue(tableForUri(uri), name, value);
    }

    @Override
    public boolean set(String name, String value) {
        return saveValue(defaultTable(), name, value);
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        // resolver and logger come from this context, and the other methods rely on apiContext or
        // resolver being set.
        this.apiContext = context;
        this.resolver = context.getContext().getContentResolver();
        this.logger = context.getApi(ResultCallback.class);
    }

    @Override
    public void unregisterAll() {
        // After clearing, updateObserver sees no listeners and unregisters the content observer.
        super.unregisterAll();
        updateObserver();
    }
}
