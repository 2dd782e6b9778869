/*
 * Looks up BaseHumans records by syncId: first from an in-memory map, then from the local entity
 * store, and otherwise by queuing a GET sync request whose completion is reported to a per-syncId
 * callback. setApiImplContext must run first, because it stores the context, resolves the auth
 * manager and the stores derived from its redirect URI, and registers the record-store listener. A
 * queued request's row id stays in pendingSyncIds until handleResponse sees a successful GET for
 * "baseHumans" with that id. handleResponse then re-reads the entity store, caches the result and
 * calls the callback. pendingSyncIds and callbacks are each guarded by locking on the map itself.
 */
package com.rallatra.patrol;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.PatrolEventAdapter;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = BaseHumanSync.class)
public class BaseHumanSync implements ApiImplContextSetter {
	public interface ResultCallback {
		void onLoaded(BaseHumans baseHuman);
	}

	/**
	 * Filled once by getAuthRequest and then reused; it is never refreshed after the first non-null
	 * value.
	 */
	public AuthRequestInfo authRequest;

	public SyncRecordStore.ApiCallbackListener changeListener = new PatrolEventAdapter(BaseHumanSync.this);
	public ApiImplContext apiContext;
	public AuthManager dataProvider;
	public EntityStore<BaseHumans> baseHumanTable;
	public SyncRecordStore database;
	@SuppressLint("UseSparseArrays")
	public final Map<Long, UUID> pendingSyncIds = new HashMap<Long, UUID>();
	/**
	 * Holds at most one callback per syncId, so a later request for the same id replaces it.
	 * Invoking a callback does not remove it.
	 */
	public final HashMap<UUID, ResultCallback> callbacks = new HashMap<>();
	/**
	 * Holds humans already found, keyed by syncId; nothing in this class evicts entries.
	 */
	public Map<UUID, BaseHumans> loadedHumans = new HashMap<>();

	// Entry point for the sync listener to deliver finished records.
	public static void dispatchResponse(BaseHumanSync sync, SyncRecord record) {
		sync.handleResponse(record);
	}

	private BaseHumans findHuman(UUID syncId) {
		if (getHumanTable() != null)
			return (BaseHumans) getHumanTable().findBy("syncId", syncId);
		else
			return null;
	}


	/**
	 * Ignores records for other URIs, non-GET directions and failed syncs. The pending entry is
	 * removed first, so a second response with the same id finds nothing and returns. The callback
	 * may receive null when the entity store still lacks the syncId after the sync.
	 */
	private void handleResponse(SyncRecord SyncCache) {
		if (!SyncCache.getUri().equals("baseHumans") || !SyncCache.getDirection().equals(HttpClient.HttpMethod2.GET) || !SyncCache.getError().equals(SyncError.SUCCEEDED))
			return;

		UUID syncId;

		synchronized (pendingSyncIds) {
			syncId = pendingSyncIds.remove(SyncCache.getId());
		}

		if (syncId == null)
			return;

			BaseHumans baseHuman = findHuman(syncId);
			if (baseHuman != null)
				loadedHumans.put(syncId, baseHuman);

			ResultCallback callback;
			synchronized (callbacks) {
				callback = callbacks.get(syncId);
			}

			if (callback == null)
				return;

			callback.onLoaded(baseHuman);

	}

	/**
	 * Resolves the auth manager once. While no context is set or the lookup yields null, it
	 * returns null and tries again on the next call.
	 */
	private AuthManager getDataProvider() {
		if (apiContext != null && dataProvider == null) {
			dataProvider = apiContext.getApi(AuthManager.class);
		}

		return dataProvider;
	}

	private AuthRequestInfo getAuthRequest() {
		if (getDataProvider() == null)
			return null;

		if (authRequest == null) {
			authRequest = getDataProvider().getRequest();
		}

		return authRequest;
	}

	/**
	 * Built only when the context, the auth manager, its redirect URI and a StoreProvider are all
	 * present; the store is opened for that redirect URI and then kept.
	 */
	private EntityStore<BaseHumans> getHumanTable() {
		if (baseHumanTable == null && apiContext != null) {
			AuthManager provider = getDataProvider();
			if (provider != null) {
				Uri redirectUri = provider.getRedirectUri();
				StoreProvider storeHolder = apiContext.getApi(StoreProvider.class);
				if (storeHolder != null && redirectUri != null)
					baseHumanTable = storeHolder.getStore(redirectUri, BaseHumans.class);
			}
		}

		return baseHumanTable;
	}

	/**
	 * Follows the same lazy rule as getHumanTable, but takes the record store from
	 * RecordStoreFactory for the redirect URI.
	 */
	private SyncRecordStore getDatabase() {
		if (apiContext != null && database == null) {
			AuthManager provider = getDataProvider();
			if (provider != null) {
				Uri redirectUri = provider.getRedirectUri();
				RecordStoreFactory storeHolder = apiContext.getApi(RecordStoreFactory.class);
				if (redirectUri != null && storeHolder != null)
					database = storeHolder.getRecordStore(redirectUri);
			}
		}

		return database;
	}

	/**
	 * Runs on the context's executor. The query selects syncId equal to the requested id, and its
	 * condition and sort order go into the sync record inserted for URI "baseHumans". The id is
	 * recorded only after insert returns; on SQLException nothing is recorded, so a later
	 * getOrRequestHuman can request the same syncId again.
	 */
	private void requestBaseHuman(UUID syncId) {
		if (getDatabase() != null) {
			Query service = this.apiContext.getService(Query.class).and("syncId", Query.Condition.Operator.EQ, syncId);
			try {
				long id = getDatabase().insert(this.apiContext.getString(R.string.patrol_basehuman), null, null, "baseHumans", service.getCondition(), service.getSortOrder());
				synchronized (pendingSyncIds) {
					pendingSyncIds.put(id, syncId);
				}
			} catch (SQLException ex) {
				if (apiContext.isDebugEnabled())
					apiContext.debug(ex);
			}
		}
	}

	/**
	 * Returns a human at once when it is cached or in the entity store; otherwise returns null and
	 * the callback fires later. If a request for the syncId is already recorded as pending, this
	 * callback is not stored and the earlier one is kept.
	 */
	public BaseHumans getOrRequestHuman(UUID syncId, ResultCallback callback) {

		BaseHumans baseHuman = loadedHumans.get(syncId);
		if (baseHuman != null)
			return baseHuman;

		if (getHumanTable() == null)
			return null;

		baseHuman = (BaseHumans) getHumanTable().findBy("syncId", syncId);

		if (baseHuman == null) {
			synchronized (pendingSyncIds) {
				if (pendingSyncIds.values().contains(syncId))
					return null;
			}

			synchronized (callbacks) {
				callbacks.put(syncId, callback);
			}

			apiContext.execute(() -> requestBaseHuman(syncId));
		} else {
			loadedHumans.put(syncId, baseHuman);
		}

		return baseHuman;
	}

	/**
	 * Does nothing when the record store cannot be resolved yet.
	 */
	public void registerListener (){
		if (getDatabase() != null) {
			getDatabase().addListener(changeListener);
		}
	}

	/**
	 * Removing through the values view drops only the first entry mapped to this callback, when it
	 * is registered under several syncIds.
	 */
	public void removeCallback(final ResultCallback callback) {
		synchronized (callbacks) {

			Collection<ResultCallback> callbackList = callbacks.values();
			callbackList.remove(callback);
		}
	}

	@Override
	public void setApiImplContext(ApiImplContext context) {
		apiContext = context;
		// The data provider is resolved first because the auth request, record store and table all derive
		// from it. The listener is registered last because it needs the record store.
		getDataProvider();
		getAuthRequest();
		getDatabase();

		getHumanTable();

		registerListener();
	}
}
