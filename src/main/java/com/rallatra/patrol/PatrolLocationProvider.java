/*
 * Looks up patrol locations by sync id and, when the local store has none, requests a remote sync
 * instead. setApiImplContext must run first to fetch the auth manager, record store factory and
 * store provider. findByUuid reads the local store; on a miss it marks the uuid in
 * pendingSyncTimes and hands loadLocation to the context's executor. loadLocation inserts a sync
 * request and records its task id, so each uuid triggers at most one request while its entry
 * remains.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@ApiImpl(api = SyncHelper.class, name = "patrolLocations")
public class PatrolLocationProvider implements SyncHelper, ApiImplContextSetter {
	
	// ...........................................................................
	
	public ApiImplContext apiContext;
	
	public AuthManager sourceConfig;
	
	public RecordStoreFactory contentProvider;
	
	public StoreProvider repository;
	
	/**
	 * Maps a location uuid to its sync task id; a null value means a request is queued but has no
	 * task id yet.
	 */
	public final Map<UUID, Long> pendingSyncTimes = Collections.synchronizedMap(new HashMap<>());
	
	// ...........................................................................
	
	/**
	 * Requests a sync of the location with the given sync id and remembers the
	 * returned sync task id.
	 */
	private void loadLocation(Uri authority, UUID uuid) {
		SyncRecordStore resolver = contentProvider.getRecordStore(authority);
		Query query = apiContext.getService(Query.class).and("syncId", Query.Condition.Operator.EQ, uuid);

		long syncTaskId = resolver.insert(apiContext.getString(R.string.sync_tag_location), null, null,
				"patrolLocations", query.getCondition(), query.getSortOrder());

		pendingSyncTimes.put(uuid, syncTaskId);
	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public void requestSync(FragmentHost host, SyncHelper.SelectionListener userActions, boolean append) {
	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public LabeledSyncItem findByUuid(UUID uuid) {
		if (sourceConfig == null) {
			return null;
		}
		
		Uri authority = sourceConfig.getRedirectUri();
		if (authority == null) {
			return null;
		}
		
		PatrolLocation location = (PatrolLocation) repository.getStore(authority, PatrolLocation.class).findBy("syncId", uuid);
		if (location != null) {
			return location;
		}
		synchronized (pendingSyncTimes) {
			if (!pendingSyncTimes.containsKey(uuid)) {
				// The null placeholder makes later calls skip this uuid until loadLocation records
				// an id or the finally block removes the placeholder.
				pendingSyncTimes.put(uuid, null);
				this.apiContext.execute(() -> {
					try {
						loadLocation(authority, uuid);
					} finally {
						// a failed request records no task id: the next lookup asks again
						pendingSyncTimes.remove(uuid, null);
					}
				});
			}
		}
		
		// location is null here, so a miss returns null at once and the caller must look again
		// later.
		return location;
	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public void setApiImplContext(ApiImplContext context) {

		this.apiContext = context;
		sourceConfig = context.getApi(AuthManager.class);
		contentProvider = this.apiContext.getApi(RecordStoreFactory.class);
		repository = this.apiContext.getApi(StoreProvider.class);

	}

	// ...........................................................................

}
