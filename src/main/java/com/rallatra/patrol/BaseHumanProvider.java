/*
 * Resolves sync items and their photo URLs from the local store for the current redirect URI. When
 * a row is missing, it queues a background sync request on the context's executor, once per UUID.
 * setApiImplContext must run first, because every lookup uses the three APIs it caches.
 * pendingSyncIds is shared by the caller threads and the executor tasks. It holds -1 while a
 * request is queued, then the local id that the insert returned. requestSync does not sync
 * anything itself: it opens a picker fragment.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.UrlResolver;
import com.dranotix.android.patrol.BaseHumanPickerFragment;
import com.dranotix.android.patrol.R;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(
        api = UrlResolver.class
)
public class BaseHumanProvider implements UrlResolver, ApiImplContextSetter {

    /**
     * Source of the APIs, the executor, string resources and debug logging used below.
     */
    public ApiImplContext apiContext;

    /**
     * A synchronized map because lookups and executor tasks touch it concurrently. One map serves
     * both human and photo requests, so an entry for a UUID from either path stops the other path
     * from queuing. An entry that stays after a successful insert means later misses for that UUID
     * queue nothing more.
     */
    public final Map<UUID, Long> pendingSyncIds = Collections.synchronizedMap(new HashMap<>());

    public AuthManager baseUriProvider;

    public RecordStoreFactory syncStore;

    public StoreProvider humanStore;

    /**
     * Must run before findByUuid or resolveUrl, which read these fields without checking
     * humanStore or syncStore.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;

        baseUriProvider = this.apiContext.getApi(AuthManager.class);
        syncStore = this.apiContext.getApi(RecordStoreFactory.class);
        humanStore = this.apiContext.getApi(StoreProvider.class);
    }

    @Override
    public LabeledSyncItem findByUuid(UUID uuid) {

        // Copied to a local so that the null check and the call below see the same instance.
        AuthManager baseUriProvider = this.baseUriProvider;
        if (baseUriProvider == null) {
            return null;
        }

        Uri base = baseUriProvider.getRedirectUri();

        if (base == null) {
            return null;
        }

        // Looks the row up by its syncId column. A null result means the row has not been synced
        // yet.
        BaseHumans humans = (BaseHumans) humanStore.getStore(base, BaseHumans.class)
                .findBy("syncId", uuid);

        if (humans == null) {
            // The entry is taken before the request is inserted on the executor, so lookups
            // repeated before it runs queue no second one.
            if (pendingSyncIds.putIfAbsent(uuid, -1L) == null) {
                apiContext.execute(() -> BaseHumanProvider.this.syncBaseHumans(base, uuid));
            }
        }

        return humans;
    }

    /**
     * Runs on the executor. It writes a sync request for the "baseHumans" resource, filtered on
     * syncId equal to the UUID and tagged with the base-human sync tag.
     */
    private void syncBaseHumans(Uri base, UUID uuid) {

        SyncRecordStore syncDao = syncStore.getRecordStore(base);

        Query query = apiContext.getService(Query.class)
                .and("syncId", Query.Condition.Operator.EQ, uuid);

        try {
            long localId = syncDao.insert(
                    apiContext.getString(R.string.sync_tag_base_human),
                    null,
                    null,
                    "baseHumans",
                    query.getCondition(), query.getSortOrder()
            );
            // Replaces the -1 placeholder with the local id of the queued request.
            pendingSyncIds.put(uuid, localId);
        } catch (SQLException e) {
            // a failed insert drops the entry, so the next lookup retries
            pendingSyncIds.remove(uuid);
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
    }

    @Override
    public URL resolveUrl(LabeledSyncItem item) {

        // Only BaseHumans items have a photo. Every other item falls through and returns null.
        if(item instanceof BaseHumans){
            UUID uuid = ((BaseHumans)item).getUuid();

            AuthManager baseUriProvider = this.baseUriProvider;
            if (baseUriProvider == null || uuid == null) {
                return null;
            }

            Uri base = baseUriProvider.getRedirectUri();

            if (base == null) {
                return null;
            }

            // Photos are matched by the same syncId as their human.
            BaseHumanPhoto humanPhoto = (BaseHumanPhoto) humanStore.getStore(base, BaseHumanPhoto.class)
                    .findBy("syncId", uuid);

            if (humanPhoto != null) {
                return humanPhoto.getUrl();
            } else if (pendingSyncIds.putIfAbsent(uuid, -1L) == null) {
                apiContext.execute(
                        () -> BaseHumanProvider.this.syncBaseHumanPhotos(base, uuid));
            }
        }
        // While the photo is missing the result is null. A later call, made after the queued sync
        // has delivered the row, returns the URL.
        return null;
    }

    /**
     * Counterpart of syncBaseHumans for the "baseHumanPhotos" resource, using its own sync tag. It
     * follows the same placeholder and failure rules.
     */
    private void syncBaseHumanPhotos(Uri base, UUID uuid) {

        SyncRecordStore syncDao = syncStore.getRecordStore(base);

        Query query = apiContext.getService(Query.class)
                .and("syncId", Query.Condition.Operator.EQ, uuid);

        try {
            long localId = syncDao.insert(
                    apiContext.getString(R.string.sync_tag_base_human_photo),
                    null,
                    null,
                    "baseHumanPhotos",
                    query.getCondition(), query.getSortOrder()
            );
            pendingSyncIds.put(uuid, localId);
        } catch (SQLException e) {
            // Dropping the entry lets the next resolveUrl call for this UUID queue the request
            // again.
            pendingSyncIds.remove(uuid);
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
    }

    /**
     * Hands selection over to a BaseHumanPickerFragment, passing on the listener and the immediate
     * flag.
     */
    @Override
    public void requestSync(
            FragmentHost fragmentHost, SyncHelper.SelectionListener selectionListener, boolean immediate) {

        fragmentHost.showFragment(
                new BaseHumanPickerFragment(selectionListener, immediate),
                true
        );
    }
}
