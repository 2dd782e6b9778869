/*
 * Moves the map camera to one of the current user's patrol regions on each click, stepping to the
 * next region every time. A click hands the work to mApiImplContext.execute. There showRegion
 * looks up the local ranger record whose syncId is the session's user id, takes its member id
 * collection, picks the entry at regionIndex, loads that region and fits the camera to the
 * bounding box of its boundary. A ranger or region missing locally queues a row in the store from
 * getSyncDb so a later sync can bring it down. Toasts and the camera update go through view.post
 * so they run on the UI thread.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.rallatra.patrol.PatrolRanger;
import com.rallatra.patrol.PatrolRegion;
import com.dranotix.android.patrol.R;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;
import org.locationtech.jts.geom.Coordinate;

@ButtonInfo(name = "PatrolRangerRegionMapViewButton", api = InfoWindow.class)
public class PatrolRegionLocateButton extends ViewEventAdapter {

    /**
     * Axis-aligned box handed to the camera: X values are read as longitude and Y values as
     * latitude, and both corners report EPSG:4326 with zero altitude.
     */
    public class Bounds implements GeoBounds {
        public double minX;
        public double minY;
        public double maxX;
        public double maxY;

        public Bounds(double minX, double minY, double maxX, double maxY) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
        }

        @Override
        public GeoPoint getSouthWest() {
            // Each call builds a new point that reads the fields when asked, so later changes to
            // minX or minY show through it.
            return new GeoPoint() {

                @Override
                public double getLatitude() {
                    return minY;
                }

                @Override
                public double getLongitude() {
                    return minX;
                }

                @Override
                public double getAltitude() {
                    return 0;
                }

                @Override
                public String getCRS() {
                    return "EPSG:4326";
                }

            };
        }

        @Override
        public GeoPoint getNorthEast() {
            return new GeoPoint() {

                @Override
                public double getLatitude() {
                    return maxY;
                }

                @Override
                public double getLongitude() {
                    return maxX;
                }

                @Override
                public double getAltitude() {
                    return 0;
                }

                @Override
                public String getCRS() {
                    return "EPSG:4326";
                }

            };
        }
    }

    /**
     * Position in the ranger's member id collection to show on the next click; it advances after
     * each pick and wraps to 0 once it reaches the collection size.
     */
    public int regionIndex = 0;

    @Override
    public String getName() {
        return "PatrolRangerRegionMapViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.map_my_region);
    }

    @Override
    public String getLabel() {
        return getString(R.string.map_my_region);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_my_region_tips);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolRegions", AuthChecker.HttpMethod.GET);
    }

    /**
     * A null from loadRegionIds means no ranger could be resolved and shows the unassigned toast.
     * An empty collection shows the empty toast instead.
     */
    private void showRegion(final View view, final MapApi apiContext) {
        final Collection<UUID> regionIds = loadRegionIds();
        // 没有分配
        if (regionIds == null) {
            view.post(() -> Toast.makeText(view.getContext(), view.getContext().getString(R.string.map_my_region_toash_show), Toast.LENGTH_SHORT).show());
        } else {
            if (!regionIds.isEmpty()) {
                // Wrap before picking. With 3 ids and regionIndex 3, the pick goes back to the
                // first id and regionIndex ends at 1.
                if (regionIndex >= regionIds.size()) regionIndex = 0;
                // 找到该区域
                int index = 0;
                PatrolRegion region = null;
                for (UUID regionId : regionIds) {
                    if (index == regionIndex) {
                        region = findRegion(regionId);
                        // The index advances even when findRegion returns null, so the next click
                        // moves on to the following id.
                        regionIndex++;
                        break;
                    }
                    index++;
                }

                if (region == null) {
                    view.post(() -> Toast.makeText(view.getContext(), view.getContext().getString(R.string.map_my_region_toash_show), Toast.LENGTH_SHORT).show());
                    return;
                }

                // The box is the min and max of the boundary coordinates, seeded from the first
                // one. Points (1,2), (4,0) and (3,5) give minX 1, minY 0, maxX 4 and maxY 5.
                Coordinate[] pts = region.geometry.getBoundary().getCoordinates();
                double minX = pts[0].x;
                double minY = pts[0].y;
                double maxX = pts[0].x;
                double maxY = pts[0].y;
                for (Coordinate pt : pts) {
                    if (pt.x > maxX) maxX = pt.x;
                    if (pt.x < minX) minX = pt.x;
                    if (pt.y > maxY) maxY = pt.y;
                    if (pt.y < minY) minY = pt.y;
                }

                final GeoBounds cameraBounds = new Bounds(minX, minY, maxX, maxY);
                view.post(() -> apiContext.getCameraUpdater().fitBounds(cameraBounds, 20));
            } else {
                view.post(() -> Toast.makeText(view.getContext(), view.getContext().getString(R.string.map_my_region_empty), Toast.LENGTH_SHORT).show());
            }
        }
    }

    // 加载区域ID
    private Collection<UUID> loadRegionIds() {
        // Returns null when there is no session, redirect uri, request, or locally stored ranger
        // for the user id. Otherwise it returns the ranger's member ids as they are, which may be
        // null or empty.
        AuthManager session = mApiImplContext.getApi(AuthManager.class);
        PatrolRanger ranger = null;
        if (session != null) {
            Uri regionUri = session.getRedirectUri();
            if (regionUri != null) {
                AuthRequestInfo request = session.getRequest();
                if (request != null) {
                    StoreProvider instance = mApiImplContext.getApi(StoreProvider.class);
                    ranger = instance.getStore(regionUri, PatrolRanger.class).findBy("syncId", request.getUserId());
                    // With no local ranger yet, a patrolRangers row keyed by the user id is
                    // queued; a failed insert is logged only in debug mode.
                    if (ranger == null) {
                        // 标记同步数据
                        UUID syncId = request.getUserId();
                        SyncRecordStore store = getSyncDb();
                        if (store != null)
                            try {
                                store.insert(mApiImplContext.getString(R.string.sync_tag_patrol_ranger), null, null, "patrolRangers", syncId);
                            } catch (SQLException e) {
                                if (mApiImplContext.isDebugEnabled())
                                    mApiImplContext.debug(e);
                            }
                    }
                }
            }
        }
        if (ranger == null) {
            return null;
        }
        Set<UUID> regionIds = ranger.getMemberIds();
        // A missing or empty member set queues a sync of the ranger with its regions relation, but
        // this call still returns that null or empty value.
        if (regionIds == null || regionIds.isEmpty()) {
            syncRegions(ranger);
        }
        return regionIds;
    }

    private void showRegionAsync(final MapApi apiContext, final View view) {
        mApiImplContext.execute(() -> showRegion(view, apiContext));
    }

    /**
     * Queues a patrolRegions sync row for one region id; SQL failures are swallowed and logged
     * only when debugging.
     */
    private void syncRegion(final UUID regionId) {
        SyncRecordStore store = getSyncDb();
        if (store != null) {
            try {
                store.insert(mApiImplContext.getString(R.string.sync_tag_patrol_region), null, null, "patrolRegions", regionId);
            } catch (SQLException e) {
                if (mApiImplContext.isDebugEnabled())
                    mApiImplContext.debug(e);
            }
        }
    }

    /**
     * Looks up a region by syncId in the store for the session's redirect uri. A miss queues the
     * region for sync and returns null; a missing session or uri also gives null.
     */
    private PatrolRegion findRegion(UUID regionId) {
        StoreProvider instance = mApiImplContext.getApi(StoreProvider.class);
        AuthManager session = mApiImplContext.getApi(AuthManager.class);
        if (session != null) {
            Uri regionUri = session.getRedirectUri();
            if (regionUri != null) {
                PatrolRegion region = instance.getStore(regionUri, PatrolRegion.class).findBy("syncId", regionId);
                if (region == null) {
                    // 标记同步数据
                    syncRegion(regionId);
                }
                return region;
            }
        }

        return null;
    }

    private void syncRegions(final PatrolRanger ranger) {
        SyncRecordStore store = getSyncDb();
        if (store != null) {
            try {
                // Like syncRegion, but keyed by the ranger's id, with the extra pair regions and
                // patrolRegions passed along.
                store.insert(mApiImplContext.getString(R.string.sync_tag_patrol_ranger), null, null, "patrolRangers", ranger.id, "regions", "patrolRegions");
            } catch (SQLException e) {
                if (mApiImplContext.isDebugEnabled())
                    mApiImplContext.debug(e);
            }
        }
    }

    /**
     * Returns the sync record store for the session's redirect uri, or null when the session, uri
     * or factory is unavailable; each sync helper checks for null before inserting.
     */
    public SyncRecordStore getSyncDb() {
        AuthManager session = mApiImplContext.getApi(AuthManager.class);
        if (session == null) {
            return null;
        }
        Uri regionUri = session.getRedirectUri();
        if (regionUri == null) {
            return null;
        }
        RecordStoreFactory factory = mApiImplContext.getApi(RecordStoreFactory.class);
        if (factory == null) {
            return null;
        }
        return factory.getRecordStore(regionUri);
    }

    @Override
    public void onViewClick(final MapContainer holder, final View view) {
        showRegionAsync(holder.getMap(), view);
    }
}
