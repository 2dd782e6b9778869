/*
 * Collects a sketch of map coordinates and draws it as a point, line or polygon overlay, logging
 * each change as an ADD or DEL edit. Both constructors register the layer's graphics array in the
 * map's tile cache under getId(). addPoint and save change the point list, log an edit, clear the
 * redo list and call redraw, which recycles the old graphics and builds one new item.
 * confirmCollect and cancelCollect empty every list and take the entry back out of the cache. The
 * static helpers fetch stores through the context's API lookup and return null as soon as any link
 * in the chain is missing.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;

import com.dranotix.android.gis.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public abstract class DrawLayer implements CollectionMode {
    public final String layerName;
    public final GeometryFactory spatialRef;
    public final List<Coordinate> points = new LinkedList<>();
    public final List<Edit> undoStack = new LinkedList<>();
    public final List<Edit> redoStack = new LinkedList<>();
    /**
     * When true and there are three or more points, redraw builds a polygon instead of a line.
     */
    public final boolean closed;
    /**
     * This same instance is registered in the cache, so the cache sees the items redraw puts in
     * and clears out of it.
     */
    public final SparseArray<RecyclableItem> graphics = new SparseArray<>();
    /**
     * Holds one decoded point icon shared by every PointGraphic of this layer; access is
     * synchronized on the holder itself.
     */
    public final Holder<Bitmap> iconCache = new Holder<>();
    public TileCache overlayManager;
    public MapController mapFragment;
    public MapApi mapView;
    public final ApiImplContext apiContext;

    /**
     * Chains StoreProvider, then AuthManager, then the redirect URI, then getStore(uri,
     * recordClass). A null ctx or any null step yields null instead of an exception.
     */
    public static <E extends Identifiable> EntityStore<E> getLayerService(ApiImplContext ctx, Class<E> recordClass) {
        StoreProvider tableGroup = ctx != null ? ctx.getApi(StoreProvider.class) : null;
        AuthManager authManager = tableGroup != null ? ctx.getApi(AuthManager.class) : null;
        Uri redirectUri = tableGroup != null && authManager != null ? authManager.getRedirectUri() : null;
        return tableGroup != null && redirectUri != null ? tableGroup.getStore(redirectUri, recordClass) : null;
    }

    /**
     * Same chain as getLayerService, but it ends in RecordStoreFactory.getRecordStore(uri).
     */
    public static SyncRecordStore getDataService(ApiImplContext ctx) {
        RecordStoreFactory storeManager = ctx != null ? ctx.getApi(RecordStoreFactory.class) : null;
        AuthManager authManager = storeManager != null ? ctx.getApi(AuthManager.class) : null;
        Uri redirectUri = storeManager != null && authManager != null ? authManager.getRedirectUri() : null;
        return storeManager != null && redirectUri != null ? storeManager.getRecordStore(redirectUri) : null;
    }

    /**
     * apiContext must be non-null and must supply a LocationService, because both are dereferenced
     * unchecked. If mapFragment or its map is null, mapView and overlayManager stay null, and
     * redraw then does nothing.
     */
    public DrawLayer(ApiImplContext apiContext, MapController mapFragment, String layerName, boolean advanced) {
        this.apiContext = apiContext;
        this.mapFragment = mapFragment;
        this.layerName = layerName;
        this.closed = advanced;
        LocationService locator = this.apiContext.getApi(LocationService.class);
        this.spatialRef = locator.getSpatialReference();
        if (this.mapFragment != null) {
            this.mapView = this.mapFragment.getMap();
            if (this.mapView != null) {
                this.overlayManager = this.mapView.getCache();
            }
        }

        if (this.overlayManager != null) {
            // getId() is called here during construction; confirmCollect and cancelCollect remove
            // this key with out().
            this.overlayManager.put(this.getId(), this.graphics);
        }

    }

    /**
     * This variant takes the map directly and leaves mapFragment null.
     */
    public DrawLayer(ApiImplContext apiContext, MapApi mapView, String layerName, boolean advanced) {
        this.apiContext = apiContext;
        this.layerName = layerName;
        this.closed = advanced;
        LocationService locator = this.apiContext.getApi(LocationService.class);
        this.spatialRef = locator.getSpatialReference();
        if (mapView != null) {
            this.mapView = mapView;
            this.overlayManager = mapView.getCache();
        }

        if (this.overlayManager != null) {
            this.overlayManager.put(this.getId(), this.graphics);
        }

    }

    @Override
    public boolean save(Activity activity) {
        if (this.points.size() == 0) {
            return false;
        } else {
            Coordinate removed = this.points.remove(this.points.size() - 1);
            this.undoStack.add(new Edit(Edit.EditType.DEL, removed));
            this.redoStack.clear();
            this.redraw();
            return true;
        }
    }

    @Override
    public boolean addPoint(Coordinate coord) {
        // Always succeeds: it appends, logs an ADD edit, drops any redo history and redraws.
        this.points.add(coord);
        this.undoStack.add(new Edit(Edit.EditType.ADD, coord));
        this.redoStack.clear();
        this.redraw();
        return true;
    }

    @Override
    public boolean confirmCollect(Activity activity){
        // Points are cleared before redraw, so redraw only recycles the old items and passes them
        // to addItems, with nothing new added. The cache entry is removed afterwards.
        this.undoStack.clear();
        this.redoStack.clear();
        this.points.clear();
        this.redraw();
        if (this.overlayManager != null) {
            this.overlayManager.out(this.getId());
        }

        return true;
    }

    @Override
    public boolean cancelCollect(Activity activity) {
        // Same steps as confirmCollect; both report true.
        this.undoStack.clear();
        this.redoStack.clear();
        this.points.clear();
        this.redraw();
        if (this.overlayManager != null) {
            this.overlayManager.out(this.getId());
        }

        return true;
    }

    /**
     * Does nothing unless the cache, the map and its projection are all present. Old items are
     * recycled and sent to addItems together with the one new item, all stamped with the same
     * time. With 0 points nothing new is drawn; 1 point gives a PointGraphic; 2 points, or any
     * count of 2 or more on an open layer, gives a LineGraphic; 3 or more on a closed layer gives
     * a polygon. For example, a closed layer with A, B draws a line, and with A, B, C draws the
     * ring A, B, C, A.
     */
    public void redraw() {
        if (this.overlayManager != null && this.mapView != null) {
            Projection2 proj = this.mapView.getProjection();
            if (proj != null) {
                SparseArray<RecyclableItem> items = this.graphics;
                long now = System.currentTimeMillis();
                ArrayList<RecyclableItem> changed = new ArrayList<>();

                int count = items.size();
                for(int i = 0; i < count; ++i) {
                    RecyclableItem old = items.valueAt(i);
                    old.recycle();
                    changed.add(old);
                }

                items.clear();
                int size = this.points.size();
                if (size == 1) {
                    Point point = this.spatialRef.createPoint(this.points.get(0));
                    RecyclableItem item = new PointGraphic(point, proj, now);
                    items.append(0, item);
                    changed.add(item);
                } else {
                    // Two points cannot form a polygon, so a closed layer still draws a line until
                    // the third point arrives.
                    if (size <= 2 || !this.closed) {
                        if (size >= 2) {
                            Coordinate[] coords = new Coordinate[this.points.size()];
                            coords = this.points.toArray(coords);
                            LineString line = this.spatialRef.createLineString(coords);
                            RecyclableItem item = new LineGraphic(line, proj, now);
                            items.append(0, item);
                            changed.add(item);
                        }
                    } else {
                        // close the ring by repeating the first point
                        Coordinate[] ring = new Coordinate[size + 1];
                        // The array has one slot more than the list, so toArray fills it in place
                        // and writes null after the last point. That slot is then overwritten with
                        // the first point, which closes the ring.
                        ring = this.points.toArray(ring);
                        ring[size] = this.points.get(0);
                        Polygon polygon = this.spatialRef.createPolygon(ring);
                        RecyclableItem item = new PolygonGraphic(polygon, proj, now);
                        items.append(0, item);
                        changed.add(item);
                    }
                }

                if (!changed.isEmpty()) {
                    this.overlayManager.addItems(changed);
                }

            }
        }
    }

    /**
     * One undo record: whether a coordinate was added or deleted, and which coordinate it was.
     */
    public static class Edit {
        public EditType type;
        public Coordinate point;

        public Edit(EditType type, Coordinate point) {
            this.type = type;
            this.point = point;
        }

        public static enum EditType {
            ADD,
            DEL;

            private EditType() {
            }
        }
    }

    public class PolygonGraphic extends CircleOverlay {
        public PolygonGraphic(Polygon polygon, Projection2 projection, long time) {
            super(polygon, projection, time);
        }
    }

    public class LineGraphic extends PolylineOverlay {
        public LineGraphic(LineString line, Projection2 projection, long time) {
            super(line, projection, time);
        }

        @Override
        public int getColor() {
            // Alpha 128 makes the line about half transparent.
            return Color.argb(128, 255, 128, 255);
        }

        @Override
        public float getWidth() {
            return 3.0F;
        }
    }

    public class PointGraphic extends TitledOverlay {
        public PointGraphic(Point point, Projection2 projection, long time) {
            super(point, projection, time);
        }

        @Override
        public float getAnchorU() {
            return 0.5F;
        }

        @Override
        public float getAnchorV() {
            return 1.0F;
        }

        @Override
        public Bitmap getIcon() {
            synchronized(DrawLayer.this.iconCache) {
                if (DrawLayer.this.iconCache.get() == null) {
                    DrawLayer.this.iconCache.set(BitmapFactory.decodeResource(DrawLayer.this.apiContext.getContext().getResources(), R.drawable.map_overlay_shape_point));
                }

                return DrawLayer.this.iconCache.get();
            }
        }
    }
}
