/*
 * Keeps an ordered list of user-placed coordinates and turns it into one map overlay item: a
 * marker for one point, a line for two, and a closed polygon for three or more. The constructor
 * registers the overlayItems array with the map's TileCache under getLayerKey(), so later rebuilds
 * change an array the cache already holds. Each edit changes points and the history lists, then
 * calls refreshOverlays. refreshOverlays recycles the previous items and passes them, with the
 * rebuilt one, to the cache. clearDrawing and resetDrawing run the same steps and end by removing
 * the layer key from the cache.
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
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public abstract class PatrolDrawOverlay {
	/**
	 * Instances carry no fields; the nested enum only names the two kinds of edit.
	 */
	public static class EditAction {
		public enum EditActionType {
			ADD, DEL,
		}
	}

	public final ApiImplContext mapContext;
	/**
	 * Vertices in the order they were placed; buildOverlays reads them by index and undoLastPoint
	 * removes from the tail.
	 */
	public final List<Coordinate> points;
	/**
	 * addPoint and undoLastPoint each append one entry here and clear removedHistory, so a new
	 * edit drops whatever removedHistory held; clearDrawing and resetDrawing empty both lists.
	 */
	public final List<EditAction> addHistory;
	public final List<EditAction> removedHistory;
	public final GeometryFactory geometryFactory;
	/**
	 * This same instance is registered with the TileCache by the constructor; buildOverlays clears
	 * and refills it in place, so it holds at most one item, at key 0.
	 */
	public final SparseArray<RecyclableItem> overlayItems;
	/**
	 * Filled lazily by PointOverlay.getIcon and shared by every PointOverlay of this drawing, so
	 * the marker bitmap is decoded only while the holder is still empty.
	 */
	public final Holder<Bitmap> iconCache;
	/**
	 * mapView, map and overlayLayer stay null when the controller, its map or the map's cache is
	 * missing; refreshOverlays then returns early and the clear methods skip removing the layer.
	 */
	public MapController mapView;
	public TileCache overlayLayer;
	public MapApi map;

	public PatrolDrawOverlay(ApiImplContext mapContext, MapController mapView) {
		this.points = new LinkedList<>();
		this.addHistory = new LinkedList<>();
		this.removedHistory = new LinkedList<>();
		this.overlayItems = new SparseArray<>();
		this.iconCache = new Holder<>();
		this.mapContext = mapContext;
		this.mapView = mapView;
		// mapContext must supply a LocationService here; its factory builds every Point,
		// LineString and Polygon drawn by this overlay.
		this.geometryFactory = mapContext.getApi(LocationService.class).getSpatialReference();
		if(this.mapView!=null){
			this.map = this.mapView.getMap();
			if(this.map!=null){
				this.overlayLayer = this.map.getCache();
			}
		}
		if(this.overlayLayer != null){
			// getLayerKey runs here, inside the base constructor, before any subclass field
			// initializers, so its result can only come from state that exists at that point.
			this.overlayLayer.put(getLayerKey(), this.overlayItems);
		}
	}

	public abstract String getLayerKey();

	/**
	 * Recycles every item from the previous build and returns those items together with the new
	 * one, so the caller can hand the whole collection to the cache in a single addItems call.
	 */
	public Collection<RecyclableItem> buildOverlays(SparseArray<RecyclableItem> overlayItems, TileCache overlayItemContext, Projection2 projection, long time){
		List<RecyclableItem> resultItems = new ArrayList<>();
		
		int itemCount = overlayItems.size();
		for(int i=0; i<itemCount;i++){
			RecyclableItem item = overlayItems.valueAt(i);
			item.recycle();
			resultItems.add(item);
		}
		// Emptying the array after recycling frees key 0 for the single new item appended below.
		overlayItems.clear();
		
		int count = points.size();
		
		// Branch order matters: 1 point gives a marker, 3 or more give a polygon, 0 returns only
		// the recycled items, and the final else is exactly 2 points, drawn as a line.
		if(count == 1){
			Point point = geometryFactory.createPoint(points.get(0));
			PointOverlay pOverlay = new PointOverlay(point, projection, time);
			overlayItems.append(0, pOverlay);
			resultItems.add(pOverlay);
		}else if(count > 2){
			// closed ring: the first point is repeated at the end
			Coordinate[] coordinates = new Coordinate[count+1];
			// The array is one slot longer than the list, so toArray fills it in place and writes
			// null into the spare slot, which the next line overwrites; points A, B, C become [A,
			// B, C, A].
			coordinates = points.toArray(coordinates);
			coordinates[count] =  points.get(0);
			
			// JTS needs a closed ring of at least 4 coordinates, which 3 or more points always
			// give here.
			Polygon polygon = geometryFactory.createPolygon(coordinates);
			PolygonOverlay polygonOverlay = new PolygonOverlay(polygon, projection, time);
			overlayItems.append(0, polygonOverlay);
			resultItems.add(polygonOverlay);
		}else if(count < 2)return resultItems;
		else{
			Coordinate[] coordinates = new Coordinate[points.size()];
			coordinates = points.toArray(coordinates);
		
			// Exactly 2 coordinates reach this line, the minimum a LineString accepts.
			LineString polyline = geometryFactory.createLineString(coordinates);
			LineOverlay polylineOverlay = new LineOverlay(polyline, projection, time);
			overlayItems.append(0, polylineOverlay);
			resultItems.add(polylineOverlay);
			
		}
		return resultItems;
	}

	/**
	 * Styling for the two-point case: colour with alpha 128 of 255 and width 3.
	 */
	public class LineOverlay extends PolylineOverlay {
		public LineOverlay(LineString polyline, Projection2 projection, long time) {
			super(polyline, projection, time);
		}

		@Override
		public int getColor() {
			return Color.argb(128, 255, 128, 255);
		}

		@Override
		public float getWidth() {
			return 3f;
		}
	}

	public class PointOverlay extends TitledOverlay {

		public PointOverlay(Point point, Projection2 projection, long time) {
			super(point, projection, time);
		}

		@Override
		public float getAnchorU() {
			return 0.5f;
		}

		@Override
		public float getAnchorV() {
			return 1f;
		}

		@Override
		public Bitmap getIcon() {
			// Locking the shared holder makes the check and the set one step, so concurrent
			// getIcon calls cannot both decode the resource.
			synchronized (iconCache) {
				if (PatrolDrawOverlay.this.iconCache.get() == null) {
					PatrolDrawOverlay.this.iconCache.set(BitmapFactory.decodeResource(mapContext.getContext().getResources(),
								R.drawable.map_overlay_shape_point));
				}
				return PatrolDrawOverlay.this.iconCache.get();
			}
		}
	}
	
	public class PolygonOverlay extends CircleOverlay {
		public PolygonOverlay(Polygon polygon, Projection2 projection, long time) {
			super(polygon, projection, time);
		}
	}

	/**
	 * Each ternary falls to null once an earlier piece is missing, so this returns null unless ar,
	 * its StoreProvider, its AuthManager and that manager's redirect URI are all present; the URI
	 * is used as the store authority.
	 */
	public static <E extends Identifiable> EntityStore<E> loadLayer(ApiImplContext ar, Class<E> type) {
		StoreProvider sp = (ar!=null)?ar.getApi(StoreProvider.class):null;
		AuthManager aManager = (sp!=null)?ar.getApi(AuthManager.class):null;
		Uri authority = (aManager!=null)?aManager.getRedirectUri():null;
		if(sp!=null && authority != null){
			return sp.getStore(authority, type);
		}
		return null;
	}


	/**
	 * Always returns true; the new point is drawn immediately if a map, cache and projection are
	 * available.
	 */
	public boolean addPoint(Coordinate mapCoordinate) {
		points.add(mapCoordinate);
		EditAction.EditActionType type = EditAction.EditActionType.ADD;
		addHistory.add(new EditAction());
		removedHistory.clear();
		refreshOverlays();
		return true;
	}

	public void refreshOverlays() {
		// With no cache, map or projection this returns silently, but points has already changed,
		// and the next refresh that can run draws the current list.
		if(overlayLayer==null || map==null)return;
		Projection2 projection = map.getProjection();
		if(projection==null)return;
		Collection<RecyclableItem> nextOverlays = buildOverlays(overlayItems, overlayLayer, projection, System.currentTimeMillis());
		// The result is empty only when there was no previous item and no points.
		if(!nextOverlays.isEmpty()){
			overlayLayer.addItems(nextOverlays);
		}
	}

	/**
	 * Returns false only when there is no point to remove; otherwise the last point is dropped and
	 * the overlay redrawn.
	 */
	public boolean undoLastPoint(Activity activity) {
		if (points.size() == 0)
			return false;
		Coordinate removed = points.remove(points.size() - 1);
		EditAction.EditActionType type = EditAction.EditActionType.DEL;
		addHistory.add(new EditAction());
		removedHistory.clear();
		refreshOverlays();
		return true;
	}

	/**
	 * refreshOverlays runs while the key is still registered, so old items are recycled and sent
	 * to the cache before out removes the layer key.
	 */
	public boolean clearDrawing(Activity activity) {
		addHistory.clear();
		removedHistory.clear();
		points.clear();
		refreshOverlays();
		if(overlayLayer!=null){
			overlayLayer.out(this.getLayerKey());
		}
		return true;
	}

	/**
	 * Performs the same steps, in the same order, as clearDrawing.
	 */
	public boolean resetDrawing(Activity activity) {
		addHistory.clear();
		removedHistory.clear();
		points.clear();
		refreshOverlays();
		if(overlayLayer!=null){
			overlayLayer.out(this.getLayerKey());
		}
		return true;
	}
}
