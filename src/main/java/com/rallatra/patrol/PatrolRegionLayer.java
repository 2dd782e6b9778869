/*
 * A map layer that draws the regions linked to the current user's ranger record as outlined
 * polygons with name labels. newProducer builds a RegionLoader and a RegionLoadTask only when the
 * ranger store, region store, sync record store, zone request and user id are all present and
 * loading has not finished. Otherwise it returns null. The map calls hasMore on the task again and
 * again. Each call fetches the ranger, takes one member id and adds that region's overlays to the
 * tile cache. When a record is missing, the call asks loadSyncId to insert a sync record and tries
 * again on a later call. The syncIdMap is created once per layer and shared by its loaders, so
 * each id is inserted only once.
 */
package com.rallatra.patrol;

import android.graphics.Color;
import android.util.SparseArray;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.CircleOverlay;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.TileCache;
import com.dranotix.android.patrol.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api=MapLifecycle.class)
public class PatrolRegionLayer extends CachedDataSource<PatrolRegion> {
	@Override
	public BaseMapProducer.Producer newProducer(ApiImplContext context, TileCache tileCache, Projection2 projection, long timestamp) {
		// Stays null when any store, the request or its user id is missing, or when finished is
		// set.
		RegionLoadTask loadTask=null;
		EntityStore<PatrolRanger> rangerTable=getRegionCache();
		if (rangerTable!=null) {
			EntityStore<PatrolRegion> regionTable=getDataSource();
			if (regionTable!=null && !finished) {
				SyncRecordStore database=getModel();
				if (database!=null) {
					Map<UUID,Long> syncIdMap=getSyncIdMap();
					AuthRequestInfo request=getZone();
					if (request!=null) {
						UUID requestId=request.getUserId();
						if (requestId!=null) {
							// The user id becomes the loader's syncId, which is used to find the
							// ranger record.
							RegionLoader regionLoader=new RegionLoader(database,apiContext2.getString(R.string.sync_tag_patrol_ranger),syncIdMap,rangerTable,requestId,regionTable);
							loadTask=new RegionLoadTask(context,regionLoader,tileCache,projection,timestamp);
						}
					}
				}
			}
		}
		return loadTask;
	}
	public ApiImplContext apiContext2;
	@Override
	public void setApiImplContext(ApiImplContext context) {
		apiContext=context;
		// The context is kept in a second field as well, and newProducer reads its string
		// resources from it.
		this.apiContext2 = context;
	}
	@Override
	public void setMap(MapController map) {
		this.map=map;
		// A new map starts loading again even after an earlier map finished.
		this.finished=false;
	}

	public PatrolRegionLayer() {
		super(PatrolRegion.class);
	}
	public final Holder<EntityStore<PatrolRanger>> regionCaches=new Holder<>();
	public final Holder<Map<UUID,Long>> syncIdCaches=new Holder<>();
	/**
	 * The lock on the holder makes concurrent callers get the same map.
	 */
	public Map<UUID,Long> getSyncIdMap() {
		synchronized(syncIdCaches) {
			Map<UUID,Long> result=syncIdCaches.get();
			if (result==null) {
				result=new HashMap<>();
				syncIdCaches.set(result);
			}
			return result;
		}
	}
	public EntityStore<PatrolRanger> getRegionCache() {
		return resolveSource(regionCaches,PatrolRanger.class);
	}
	@Override
	public void stop() {
		super.stop();
	}
	/**
	 * Set by RegionLoadTask when the member ids run out, and cleared by setMap.
	 */
	public boolean finished=false;
	public static class RegionLoader {
		public final UUID syncId;
		public final Map<UUID, Long> syncIdMap;
		public final EntityStore<PatrolRanger> regionCache;
		public final EntityStore<PatrolRegion> regionTable;
		public final SyncRecordStore database;
		/**
		 * The holders cache the ranger record and its member iterator across hasMore calls, each
		 * filled on first success.
		 */
		public final Holder<PatrolRanger> regionRecord=new Holder<>();
		public final Holder<Iterator<UUID>> regionIterator=new Holder<>();
		public String tagName;
		public RegionLoader(SyncRecordStore database, String tagName, Map<UUID, Long> syncIdMap, EntityStore<PatrolRanger> regionCache, UUID syncId, EntityStore<PatrolRegion> regionTable) {
			super();
			this.syncIdMap = syncIdMap;
			this.syncId = syncId;
			this.regionCache = regionCache;
			this.regionTable = regionTable;
			this.database=database;
			this.tagName=tagName;
		}
		public PatrolRegion findRegionInfo(UUID syncId) {
			// When the region is missing, its sync id is recorded and null is returned, so hasMore
			// retries the same id later.
			PatrolRegion result=regionTable.findBy("syncId",syncId);
			if (result==null) {
				loadSyncId(tagName,"patrolRegions", syncId);
			}
			return result;
		}
		public Long loadSyncId(String tag, String tableName, UUID syncId) {
			synchronized(syncIdMap) {
				Long result=syncIdMap.get(syncId);
				if (result!=null) {
					return result;
				}
				try {
					// A null or empty tag falls back to the table name. For example, tag "" with
					// "patrolRegions" inserts under "patrolRegions".
					result=database.insert((tag==null || tag.isEmpty())?tableName:tag,null,null,tableName,syncId);
					syncIdMap.put(syncId, result);
				} catch(SQLException failure) {
					// Not cached, so a later call tries again
				} catch(Exception failure) {
					// Not cached, so a later call tries again
				}
				// Stays null when the insert throws.
				return result;
			}
		}
		public Iterator<UUID> getRegionIterator() {
			synchronized(regionIterator) {
				Iterator<UUID> result=regionIterator.get();
				if (result!=null) {
					return result;
				}
			}
			// The store lookup runs outside the lock. The second check returns an iterator that
			// another thread stored meanwhile, so all callers share one iterator.
			PatrolRanger regionRecord=getRegionRecord();
			synchronized(regionIterator) {
				Iterator<UUID> result=regionIterator.get();
				if (result!=null) {
					return result;
				}
				if (regionRecord!=null) {
					Set<UUID> members=regionRecord.getMemberIds();
					if (members!=null) {
						// Kept for reuse, so successive hasMore calls continue through the members
						// where the last call stopped. If members is null, nothing is stored, and
						// the next call tries again.
						result=members.iterator();
						regionIterator.set(result);
					}
				}
				return result;
			}
		}
		public PatrolRanger getRegionRecord() {
			synchronized(regionRecord) {
				PatrolRanger result=regionRecord.get();
				if (result!=null) {
					return result;
				}
			}
			// Looked up without a lock. Only the first non-null result is stored, so racing
			// callers all return that one record.
			PatrolRanger result=regionCache.findBy("syncId",syncId);
			if (result==null) {
				loadSyncId(tagName,"patrolRegions", syncId);
			}
			synchronized(regionRecord) {
				PatrolRanger stored=regionRecord.get();
				if (stored==null && result!=null) {
					stored=result;
					regionRecord.set(result);
				}
				return stored;
			}
		}
	}
	public class RegionLoadTask extends BaseMapProducer.BaseProducer {
		public final RegionLoader loader;
		public UUID lastSyncId=null;
		public RegionLoadTask(ApiImplContext context, RegionLoader regionLoader, TileCache cache, Projection2 projection, long id) {
			super(context,cache,projection,id);
			this.loader=regionLoader;
		}
		@Override
		public boolean accepts(Object result) {
			// Always false, so this producer does not accept any offered result.
			return false;
		}
		// Returns true once every region of the ranger has been handed on
		@Override
		public boolean hasMore() {
			PatrolRanger ranger=loader.getRegionRecord();
			if (ranger==null) {
				// Yields and reports not done, so the caller polls again once the ranger record
				// may exist.
				Thread.yield();
				return false;
			}
			Iterator<UUID> regionIterator=loader.getRegionIterator();
			if (regionIterator==null) {
				Thread.yield();
				return false;
			}
			// A new member id is taken only when none is pending. A pending id whose region is
			// still missing is kept for the next call.
			while(lastSyncId==null) {
				if (!regionIterator.hasNext()) {
					finished=true;
					return true;
				} else {
					lastSyncId=regionIterator.next();
				}
			}
			PatrolRegion region=loader.findRegionInfo(lastSyncId);
			if (region!=null) {
				// Cleared before add so that the next call moves to the next member.
				lastSyncId=null;
				add(region);
			}
			return false;
		}
		@Override
		public <R> void add(R object) {
			if (object instanceof PatrolRegion) {
				PatrolRegion region=(PatrolRegion)object;
				// Cached overlays for a region are not rebuilt. Their ids are only moved to the
				// current timestamp.
				SparseArray<RecyclableItem> items=cache.out(region.syncId);
				if (items==null) {
					Polygon geometry=region.geometry;
					if (geometry!=null) {
						items=new SparseArray<>();
						// Key 0 holds the outline. Key 1 holds the label at the centroid, added
						// only when the region name is not empty.
						RegionPolygonOverlay polygonOverlay=new RegionPolygonOverlay(geometry,projection,timestamp);
						items.append(0,polygonOverlay);
						String label=region.regionName;
						if (label!=null && !label.isEmpty()) {
							RegionLabelOverlay labelOverlay=new RegionLabelOverlay(geometry.getCentroid(),label,projection,timestamp);
							items.append(1,labelOverlay);
						}
						flushItems(items);
					}
				} else {
					int count=items.size();
					for (int i=0;i<count;i++) {
						items.valueAt(i).setId(timestamp);
					}
				}
			}
		}
	}
	public static class RegionPolygonOverlay extends CircleOverlay {
		public RegionPolygonOverlay(Polygon geometry, Projection2 projection, long id) {
			super(geometry,projection,id);
		}
		@Override
		public float getStrokeWidth() {
			return 3.0f;
		}
		@Override
		public int getStrokeColor() {
			// Opaque magenta in ARGB.
			return 0xffff00ff;
		}
		@Override
		public int getFillColor() {
			// Alpha 0 makes the fill fully transparent, so only the outline shows.
			return Color.argb(0,255,255,255);
		}
	}
	public static class RegionLabelOverlay extends AbstractTextOverlay {
		public RegionLabelOverlay(Point point, String label, Projection2 projection, long id) {
			super(point,label,projection,id);
		}
		@Override
		public int getAlignY() {
			return 2;
		}
	}
}
