/*
 * Resolves per-account entity stores and the sync queue, and keeps the list of patrol regions for
 * the signed-in user. Stores are looked up under the AuthManager's redirect URI, and the lookups
 * return null while a needed service or that URI is missing. refreshRegions walks user id to
 * ranger record, then the ranger's member id set, then each region record; where a local row is
 * missing, a sync request is queued and fewer regions are returned for now. The list is updated in
 * place, reloaded at most hourly and marked fresh only after a complete load.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

public final class PatrolManager {

  public final ApiImplContext services;
  public List<PatrolRegion> regions = new ArrayList<>();
  /**
   * Millisecond time of the last complete region load; 0 means none, so the first refreshRegions
   * call loads.
   */
  public long lastRefreshTime = 0;

  /**
   * Returns the store for type under the account's redirect URI, or null if the context,
   * StoreProvider, AuthManager or redirect URI is missing.
   */
  @SuppressWarnings("unchecked")
  public static <E extends Identifiable> EntityStore<E> queryTable(ApiImplContext context, Class<E> type) {
    StoreProvider sp = context != null ? context.getApi(StoreProvider.class) : null;
    AuthManager auth = sp != null ? context.getApi(AuthManager.class) : null;
    Uri redirectUri = auth != null ? auth.getRedirectUri() : null;
    if (sp != null && null != redirectUri) {
      return sp.getStore(redirectUri, type);
    } else {
      return null;
    }
  }

  public static PatrolManager instance;

  /**
   * Lazily creates the shared instance from the first context given; later calls return it and
   * ignore their argument.
   */
  public static PatrolManager getInstance(ApiImplContext context) {
    if (instance == null) {
      instance = new PatrolManager(context);
    }
    return instance;
  }

  public PatrolManager(ApiImplContext services) {
    this.services = services;
    // Loads at once because lastRefreshTime is 0, so a new manager starts with whatever regions
    // are already stored.
    refreshRegions();
  }

  private ApiImplContext getServices() {
    return services;
  }

  /**
   * Returns {minX, minY, maxX, maxY} over the boundary coordinates, or null for a null region;
   * e.g. points (1,5), (3,2) and (0,4) give {0, 2, 3, 5}.
   */
  public double[] getBounds(PatrolRegion region) {
    if (null == region) {
      return null;
    }
    double left, top, right, bottom;
    Coordinate[] cc = region.geometry.getBoundary().getCoordinates();
    left = top = right = bottom = cc[0].x;
    // Reseeds top and bottom with the first y, since the line above set all four to x.
    top = bottom = cc[0].y;
    for (Coordinate coordinate : cc) {
      if (coordinate.x > right) {
        right = coordinate.x;
      }
      if (coordinate.x < left) {
        left = coordinate.x;
      }
      if (coordinate.y > top) {
        top = coordinate.y;
      }
      if (coordinate.y < bottom) {
        bottom = coordinate.y;
      }
    }
    return new double[]{left, bottom, right, top};
  }

  private Collection<UUID> getCurrentRangerIds() {
    PatrolRanger member = getCurrentRegion();
    if (null == member) {
      return null;
    }
    return getRangerIds(member);
  }

  /**
   * Returns the PatrolRanger whose syncId is the signed-in user's id, or null when auth data or
   * the store is missing; a ranger not stored yet queues a sync and still returns null this time.
   */
  private PatrolRanger getCurrentRegion() {
    AuthManager auth = getServices().getApi(AuthManager.class);
    if ((auth == null)) {
      return null;
    }
    Uri redirectUri = auth.getRedirectUri();
    if (null == redirectUri) {
      return null;
    }
    AuthRequestInfo request = auth.getRequest();
    if (null == request) {
      return null;
    }
    EntityStore<PatrolRanger> rangerStore = queryTable(getServices(), PatrolRanger.class);
    if (null == rangerStore) {
      return null;
    }
    PatrolRanger member = rangerStore.findBy("syncId", request.getUserId());
    if (null == member) {
      syncRanger(request.getUserId());
    }
    return member;
  }

  private PatrolRegion findRegion(UUID syncId) {
    EntityStore<PatrolRegion> regionStore = queryTable(getServices(), PatrolRegion.class);
    if (null == regionStore) {
      return null;
    }
    PatrolRegion region = regionStore.findBy("syncId", syncId);
    if (null == region) {
      syncRegion(syncId);
    }
    return region;
  }

  /**
   * Returns the ranger's member id set, which refreshRegions treats as region ids; when it is
   * null, a sync of the ranger's regions is queued and null is returned.
   */
  private Collection<UUID> getRangerIds(PatrolRanger member) {
    if (null != member) {
      Set<UUID> regions = member.getMemberIds();
      if (null == regions) {
        syncRangers(member);
      }
      return regions;
    }
    return null;
  }

  /**
   * An SQLException is swallowed and logged only in debug mode; the request is queued again the
   * next time the lookup misses.
   */
  private void syncRanger(UUID rangerId) {
    SyncRecordStore srs = getDatabase();
    if (null != srs) {
      try {
        srs.insert(services.getString(R.string.sync_tag_patrol_ranger), null, null, "patrolRangers", rangerId);
      } catch (SQLException e) {
        if (getServices().isDebugEnabled()) {
          getServices().debug(e);
        }
      }
    }
  }

  private void syncRangers(PatrolRanger member) {
    SyncRecordStore srs = getDatabase();
    if (null != srs) {
      try {
        // Keyed by the ranger's local id and naming the regions field and patrolRegions path,
        // unlike syncRanger, which passes a UUID.
        srs.insert(services.getString(R.string.sync_tag_patrol_ranger), null, null, "patrolRangers", member.id.longValue(), "regions", "patrolRegions");
      } catch (SQLException e) {
        if (getServices().isDebugEnabled()) {
          getServices().debug(e);
        }
      }
    }
  }

  private void syncRegion(UUID regionId) {
    SyncRecordStore srs = getDatabase();
    if (null != srs) {
      try {
        srs.insert(services.getString(R.string.sync_tag_patrol_region), null, null, "patrolRegions", regionId);
      } catch (SQLException e) {
        if (getServices().isDebugEnabled()) {
          getServices().debug(e);
        }
      }
    }
  }

  public SyncRecordStore getDatabase() {
    AuthManager auth = getServices().getApi(AuthManager.class);
    if ((auth == null)) {
      return null;
    }
    Uri redirectUri = auth.getRedirectUri();
    if (null == redirectUri) {
      return null;
    }
    RecordStoreFactory rsFactory = getServices().getApi(RecordStoreFactory.class);
    if (rsFactory == null) {
      return null;
    }
    return rsFactory.getRecordStore(redirectUri);
  }

  public List<PatrolRegion> refreshRegions() {
    long now = System.currentTimeMillis();
    // Reload at most once per hour.
    if ((now - lastRefreshTime) < (60 * 60 * 1000)) {
      return regions;
    }
    List<PatrolRegion> regionList = new ArrayList<>();
    Collection<UUID> regionIds = getCurrentRangerIds();
    // A null id set means the ranger or its ids are not stored yet, so the load is incomplete; an
    // empty set counts as complete and leaves no regions.
    boolean complete = null != regionIds;
    if ((null != regionIds) && !regionIds.isEmpty()) {
      for (UUID regionId : regionIds) {
        PatrolRegion region = findRegion(regionId);
        // A region not stored yet is left out (findRegion has queued it) and read at the next call.
        if (null != region) {
          regionList.add(region);
        } else {
          complete = false;
        }
      }
    }
    // Refilled in place so a list handed out earlier shows the new regions. Example: ids {A, B}
    // with only A stored gives [A], complete is false, and the next call loads again.
    regions.clear();
    regions.addAll(regionList);
    // Only a complete load is kept for the hour; a missing ranger or region is read again next time.
    if (complete) {
      lastRefreshTime = now;
    }
    return regions;
  }
}
