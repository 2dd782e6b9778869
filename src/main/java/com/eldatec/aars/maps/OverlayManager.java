/*
 * Turns marker, polyline, circle and text items from a generic map API into placemark, path,
 * polygon and label shapes on one overlay layer of a map view. Items reach drawOverlays from the
 * tile cache observer or through the filter set in attachMap; each add method reads the item and
 * builds a style on the calling thread, then posts the shape work to the container's thread, where
 * an update method creates, edits or replaces the shape. The overlays map, guarded by its own
 * lock, ties each item to its shape. attachMap must run before items arrive; clearOverlays
 * detaches everything.
 */
package com.eldatec.aars.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.CameraListener;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.CameraUpdater;
import com.apps.lifecycle.CircleItem;
import com.apps.lifecycle.Coordinate;
import com.apps.lifecycle.Geometry;
import com.apps.lifecycle.LineGeometry;
import com.apps.lifecycle.GeoPointListener;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.MarkerItem;
import com.apps.lifecycle.PolygonGeometry;
import com.apps.lifecycle.PolylineItem;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.RenderListener;
import com.apps.lifecycle.TargetListener;
import com.apps.lifecycle.TextItem;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TouchListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlayManager implements MapApi, ApiImplContextSetter {
    /**
     * Null until attachMap and again after clearOverlays; the draw methods check it before
     * touching shapes.
     */
    public MapView map;
    /**
     * Key is the caller's item, value its shape on overlayLayer; every read and write happens
     * inside synchronized (overlays).
     */
    public final Map<RecyclableItem, Object> overlays = new HashMap<>();
    public final TileCache overlayEvents = new DefaultTileCache();
    /**
     * Set by attachMap and cleared by clearOverlays; its post() queues shape work and redraws on
     * the view's thread, so the add methods need it non-null.
     */
    public ViewGroup container = null;
    public Context context;
    public GeoPointListener cameraListener;
    public TargetListener clickListener;


    /**
     * Only the polygon's exterior ring is used; a missing geometry leaves geoPoints null, which
     * keeps an existing shape's boundary. Stroke becomes the outline and fill the interior.
     */
    public void addPolygon(final CircleItem circle) {
        final float zIndex = circle.getZIndex();
        PolygonGeometry geometry = circle.getPosition();
        List<GeoPoint3D> geoPoints = null;
        if (geometry != null) {
            geoPoints = toGeoPoints(geometry.exteriorRing);
        }
        final List<GeoPoint3D> finalGeoPoints = geoPoints;
        final PolylineStyle style = new PolylineStyle();
        style.setOutlineColor(new ColorValue(circle.getStrokeColor()));
        style.setInteriorColor(new ColorValue(circle.getFillColor()));
        style.setOutlineWidth(circle.getStrokeWidth());

        // The item is read now on the caller's thread; the shape change runs later on the
        // container's thread.
        container.post(() -> drawPolygon(circle, finalGeoPoints, style, zIndex));
    }

    public OverlayManager() {
        // Every change the cache reports is handed to drawOverlays.
        overlayEvents.registerObserver((TileCache.Observer) this::drawOverlays);
    }

    /**
     * Missing or non-Float values yield -128; attachMap gives the overlay layer 127.
     */
    public static float getZIndex(PropertyHolder style) {
        final Object value = style.getProperty("ZIndex");
        if (value instanceof Float) {
            return (Float) value;
        }
        return -128f;
    }

    public static void setZIndex(PropertyHolder style, float zIndex) {
        style.putProperty("ZIndex", zIndex);
    }

    @Override
    public void addRenderer(RenderListener renderListener) {

    }

    @Override
    public void addLocationListener(GeoPointListener listener) {
        cameraListener = listener;
    }


    /**
     * Synchronized on this and skipped once clearOverlays has nulled map, so posts queued before
     * detaching do nothing.
     */
    private synchronized void drawPolygon(CircleItem circle, List<GeoPoint3D> geoPoints, PolylineStyle style, float zIndex) {
        if (map == null) return;
        updateOverlay(circle, geoPoints, style, zIndex);
    }

    private synchronized void drawPolyline(PolylineItem polyline, List<GeoPoint3D> geoPoints, PolylineStyle style, float zIndex) {
        if (map == null) return;
        updateOverlayPath(polyline, geoPoints, style, zIndex);
    }

    /**
     * Copies the sparse array's values, in ascending key order, into a list for drawOverlays.
     */
    private boolean onOverlaysUpdated(Object item, SparseArray items) {
        final ArrayList<RecyclableItem> all = new ArrayList<>();
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            all.add((RecyclableItem) items.valueAt(i));
        }
        drawOverlays(all);
        return true;
    }

    private void redraw() {
        // Reads the field once so the null check and the call see the same view.
        MapView map = this.map;
        if (map != null) {
            map.requestRedraw();
        }
    }

    private void removeOverlayOnPost(RecyclableItem item) {
        removeOverlay(item);
    }

    private synchronized void drawMarker(MarkerItem marker, GeoPoint3D geoPoint, MarkerStyle style, float zIndex) {
        if (map == null) return;
        updateMarker(marker, geoPoint, style, zIndex);
    }

    private synchronized void drawLabel(TextItem text, GeoPoint3D geoPoint, String formatText, TextStyle style, float zIndex) {
        if (map == null) return;
        updateText(text, geoPoint, formatText, style, zIndex);
    }

    private void redrawLater() {
        redraw();
    }

    private void removeOverlayLater(RecyclableItem item) {
        removeOverlay(item);
    }


    private void redrawNow() {
        redraw();
    }

    private void removeOverlayNow(RecyclableItem item) {
        removeOverlay(item);
    }

    private void redrawAsync() {
        redraw();
    }

    @Override
    public String getCRS() {
        // Geographic latitude/longitude on WGS84, the same axes toGeoPoint produces.
        return "EPSG:4326";
    }

    @Override
    public TileCache getCache() {
        return overlayEvents;
    }

    @Override
    public CameraUpdater getCameraUpdater() {
        return new MapCameraUpdater(this);
    }

    @Override
    public Projection2 getProjection() {
        return new MapProjection(this);
    }

    @Override
    public void addCameraListener(final CameraListener cameraListener) {
        // With no map attached the listener is never registered, and attachMap does not register
        // it later.
        if (map == null) return;
        map.addNavigatorListener(new NavigatorListener() {
            // Starts at 0, so move events are reported until the first idle event arrives.
            public long lastIdleTime;
            // Scratch objects reused for every event; buildCameraPosition copies their values into
            // a new position object.
            public CameraLocation position = new CameraLocation();
            public CameraOrientation orientation = new CameraOrientation();

            @Override
            public void onNavigatorEvent(MapView map, NavigatorEvent mapEvent) {
                long now = System.currentTimeMillis();
                long duration = now - lastIdleTime;
                // Action 1 is treated as idle: always reported and it restarts the 50 ms window;
                // e.g. idle at 1000 ms drops a move at 1030 ms and reports one at 1060 ms.
                if (mapEvent.getAction() == 1) {
                    cameraListener.onCameraIdle(buildCameraPosition(mapEvent.getNavigator(), orientation, position));
                    lastIdleTime = now;
                } else {
                    // move events are only reported once 50 ms have passed since the last idle event
                    if (duration > 50) {
                        cameraListener.onCameraMove(buildCameraPosition(mapEvent.getNavigator(), orientation, position));
                    }
                }
            }
        });
    }

    @Override
    public CameraPosition2 getCameraPosition() {
        // Needs an attached map; fresh scratch objects keep this call independent of a listener's
        // reused ones.
        return buildCameraPosition(map.getNavigator(), new CameraOrientation(), new CameraLocation());
    }

    @Override
    public void addTouchListener(TouchListener touchListener) {

    }

    @Override
    public void addTargetListener(TargetListener clickListener) {
        this.clickListener = clickListener;
    }

    public GeoPoint3D toGeoPoint(Coordinate coordinate) {
        // Coordinate y is latitude and x longitude; a NaN z becomes altitude 0, e.g. x=8.2,
        // y=47.5, z=NaN gives 47.5°, 8.2°, 0.0.
        return new GeoPoint3D(coordinate.y, coordinate.x, Double.isNaN(coordinate.z) ? 0 : coordinate.z);
    }

    /**
     * A null geometry yields null, which the update methods read as keeping the current position
     * or, for a new item, creating nothing.
     */
    public GeoPoint3D markerToGeoPoint(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        return toGeoPoint(geometry.getCoordinate());
    }

    public CameraPosition2 buildCameraPosition(Navigator model, CameraOrientation orientation, CameraLocation camera) {
        final Globe globe = map.getGlobe();
        double altitude;
        final CameraOrientation tilt = model.getOrientation(globe, orientation);
        final CameraLocation position = model.getLocation(globe, camera);
        // The orientation's range, not the location's altitude, becomes the camera distance passed
        // last; the location's altitude stays inside the CrsPosition.
        altitude = tilt.range;
        final MapCameraPosition cameraPosition = new MapCameraPosition(new CrsPosition("EPSG:4326", position.latitude, position.longitude, position.altitude), tilt.heading, tilt.tilt, altitude);
        return cameraPosition;
    }

    public List<GeoPoint3D> toGeoPoints(LineGeometry line) {
        // No geometry is passed on as null; an empty line gives an empty list, which makes the
        // update methods remove an existing shape or create none.
        if (line == null) return null;
        final List<GeoPoint3D> geoPoints = new ArrayList<>();
        for (Coordinate coordinate : line.getCoordinates()) {
            final GeoPoint3D geoPoint = new GeoPoint3D(coordinate.y, coordinate.x, Double.isNaN(coordinate.z) ? 0 : coordinate.z);
            geoPoints.add(geoPoint);
        }
        return geoPoints;
    }


    /**
     * Removes every shape from the layer before clearing the map, then takes the layer off the
     * map; with map and container null, pending draws are skipped and drawOverlays returns early.
     */
    public synchronized void clearOverlays() {
        synchronized (overlays) {
            for (Object overlay : overlays.values()) {
                removeLayerItem(overlay);
            }
            overlays.clear();
        }
        if (map != null) {
            map.getLayers().removeLayer(overlayLayer);
        }
        map = null;
        container = null;
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {

    }

    @Override
    public int getMapType() {
        return 1;
    }

    @Override
    public void setMapType(int type) {

    }


    @Override
    public boolean equals(Object obj) {
        // Object identity, since the parent is Object.
        return super.equals(obj);
    }

    public OverlayLayer overlayLayer = new OverlayLayer("Overlay");

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shapes from a previous attachment are discarded first, so items are rebuilt on the new map
     * as the cache reports them; the filter routes cache updates to drawOverlays.
     */
    public synchronized void attachMap(MapView mapView, ViewGroup container) {
        this.map = mapView;
        this.container = container;
        synchronized (overlays) {
            for (Object overlay : overlays.values()) {
                removeLayerItem(overlay);
            }
            overlays.clear();
        }

        overlayEvents.setFilter((item, items) -> onOverlaysUpdated(item, items));
        setZIndex(overlayLayer, 127);
        map.getLayers().addLayer(overlayLayer);
    }


    /**
     * An unknown item gives null, which removeLayerItem ignores; the layer call runs outside the
     * lock.
     */
    public void removeOverlay(RecyclableItem overlayItem) {
        final Object overlay;
        synchronized (overlays) {
            overlay = overlays.remove(overlayItem);
        }
        removeLayerItem(overlay);
    }

    /**
     * Cases: an existing polygon with an empty point list is removed later and nothing else
     * happens; an existing polygon with points or style is edited in place; any other shape type
     * is discarded and rebuilt; with no shape, one is created only from non-empty points.
     */
    public void updateOverlay(RecyclableItem item, List<GeoPoint3D> geoPoints, PolylineStyle style, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(item);
            if (overlay instanceof PolygonShape) {
                if (geoPoints != null && geoPoints.isEmpty()) {
                    // Removal is deferred to a later post on the container; returning here also
                    // skips the redraw post at the end.
                    container.post(() -> removeOverlayLater(item));
                    return;
                }
                PolygonShape polygon = (PolygonShape) overlay;
                if (geoPoints != null) {
                    // Boundary 0 is the outer ring; a polygon without one gets it added instead of
                    // replaced.
                    if (polygon.getBoundaryCount() < 1) {
                        polygon.addBoundary(geoPoints);
                    } else {
                        polygon.setBoundary(0, geoPoints);
                    }
                }
                if (style != null) {
                    polygon.setAttributes(style);
                    // The highlight copies the normal attributes with a 1.5x outline, e.g. width 4
                    // becomes 6.
                    polygon.setHighlightAttributes(new PolylineStyle(polygon.getAttributes()).setOutlineWidth(style.getOutlineWidth() * 1.5f));
                }
            } else if (overlay != null) {
                removeLayerItem(overlay);
                overlay = null;
                overlays.remove(item);
            }
            if (overlay == null && geoPoints != null && !geoPoints.isEmpty()) {
                if (style == null) {
                    style = new PolylineStyle();
                }
                PolygonShape polygon = new PolygonShape(geoPoints, style);
                polygon.setHighlightAttributes(new PolylineStyle(polygon.getAttributes()).setOutlineWidth(style.getOutlineWidth() * 1.5f));
                // Altitude mode 1 and terrain following are applied only at creation; edits keep
                // whatever the shape already has.
                polygon.setAltitudeMode(1);
                polygon.setFollowTerrain(true);
                overlayLayer.addRenderable(polygon);
                overlays.put(item, polygon);
            }
        }
        container.post(() -> redrawLater());
    }


    public void addMarker(final MarkerItem marker) {
        final float zIndex = marker.getZIndex();
        GeoPoint3D markerGeoPoint = markerToGeoPoint(marker.getPosition());
        final ImageOffset anchor;
        final Bitmap image = marker.getIcon();
        MarkerStyle markerStyle = null;
        if (image != null) {
            // The V anchor is flipped as 1 - v, e.g. anchorV 1 becomes 0 and 0.25 becomes 0.75,
            // while U passes unchanged. Without an icon the style stays null, so an existing
            // placemark keeps its look and a new one gets a default MarkerStyle.
            anchor = new ImageOffset(0, marker.getAnchorU(), 0, 1 - marker.getAnchorV());
            markerStyle = MarkerStyle.withImage(ImageSource.fromBitmap(image)).setImageOffset(anchor);
        }
        final MarkerStyle finalMarkerStyle = markerStyle;
        container.post(() -> drawMarker(marker, markerGeoPoint, finalMarkerStyle, zIndex));
    }

    public void updateMarker(MarkerItem marker, GeoPoint3D geoPoint, MarkerStyle style, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(marker);
            if (overlay instanceof PlacemarkShape) {
                PlacemarkShape markerOverlay = (PlacemarkShape) overlay;
                if (geoPoint != null) {
                    markerOverlay.setPosition(geoPoint);
                }
                if (style != null) {
                    markerOverlay.setAttributes(style);
                    // Highlighted markers draw at 1.5x image scale.
                    markerOverlay.setHighlightAttributes(new MarkerStyle(markerOverlay.getAttributes()).setImageScale(1.5));
                }
            } else if (overlay != null) {
                removeLayerItem(overlay);
                overlay = null;
                overlays.remove(marker);
            }
            if (overlay == null && geoPoint != null) {
                if (style == null) {
                    style = new MarkerStyle();
                }
                // The item's title becomes the placemark's label; a null position never creates a
                // placemark.
                PlacemarkShape markerOverlay = new PlacemarkShape(geoPoint, style, marker.getTitle());
                markerOverlay.setHighlightAttributes(new MarkerStyle(markerOverlay.getAttributes()).setImageScale(1.5));
                markerOverlay.setAltitudeMode(1);
                overlayLayer.addRenderable(markerOverlay);
                overlays.put(marker, markerOverlay);
            }
        }
        container.post(() -> redraw());
    }

    public void addPolyline(final PolylineItem polyline) {
        final float zIndex = polyline.getZIndex();
        LineGeometry geometry = polyline.getPosition();
        final List<GeoPoint3D> geoPoints = toGeoPoints(geometry);
        final PolylineStyle style = new PolylineStyle();
        // The line color fills both outline and interior; an interior image is set only for closed
        // lines that have a bitmap.
        style.setOutlineColor(new ColorValue(polyline.getColor()));
        style.setInteriorColor(new ColorValue(polyline.getColor()));
        style.setOutlineWidth(polyline.getWidth());
        final boolean isDottedLine = polyline.isDottedLine();
        if (polyline.isClosed()) {
            final Bitmap bitmap = polyline.getBitmap();
            if (bitmap != null) {
                style.setInteriorImage(ImageSource.fromBitmap(bitmap));
            }
        }
        if (isDottedLine) {
            // Dotted lines get a stipple outline image with factor 2.
            style.setOutlineImage(ImageSource.fromLineStipple(2, (short) 0xf0f0));
        }

        container.post(() -> drawPolyline(polyline, geoPoints, style, zIndex));
    }


    public void addText(final TextItem text) {
        final float zIndex = text.getZIndex();
        GeoPoint3D geoPoint = markerToGeoPoint(text.getPosition());
        String formatText = text.getText();
        final TextStyle style = new TextStyle();
        style.setTypeface(text.getTypeface());
        style.setTextSize(text.getFontSize());
        ColorValue fontColor = new ColorValue(text.getFontColor());
        style.setTextColor(fontColor);
        ColorValue backColor = new ColorValue(text.getBackgroundColor());
        style.setBackgroundColor(backColor);
        // Every label gets the same fixed outline width of 5.
        style.setOutlineWidth(5.0f);
        final double u;
        final int alignX = text.getAlignX();
        // alignX 4 maps to u 0 and 5 to u 1, anything else centres at 0.5; alignY 0 and 6 map v to
        // 0 and 1 in the same way.
        if (alignX == 4) {
            u = 0;
        } else if (alignX == 5) {
            u = 1;
        } else {
            u = .5;
        }
        final double v;
        final int alignY = text.getAlignY();
        if (alignY == 0) {
            v = 0;
        } else if (alignY == 6) {
            v = 1;
        } else {
            v = .5;
        }
        final ImageOffset anchor = new ImageOffset(0, u, 0, v);
        style.setTextOffset(anchor);
        container.post(() -> drawLabel(text, geoPoint, formatText, style, zIndex));
    }

    public void updateText(TextItem text, GeoPoint3D geoPoint, String formatText, TextStyle style, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(text);
            if (overlay instanceof LabelShape) {
                LabelShape labelOverlay = (LabelShape) overlay;
                if (geoPoint != null) {
                    labelOverlay.setPosition(geoPoint);
                }
                // A null text leaves the label's current text; a new label may still be created
                // with null text.
                if (formatText != null) {
                    labelOverlay.setText(formatText);
                }
                if (style != null) {
                    labelOverlay.setAttributes(style);
                    // Highlighted text is 1.5x larger, e.g. size 16 becomes 24.
                    labelOverlay.setHighlightAttributes(new TextStyle(labelOverlay.getAttributes()).setTextSize(style.getTextSize() * 1.5f));
                }
            } else if (overlay != null) {
                removeLayerItem(overlay);
                overlay = null;
                overlays.remove(text);
            }
            if (overlay == null && geoPoint != null) {
                if (style == null) {
                    style = new TextStyle();
                }
                overlay = new LabelShape(geoPoint, formatText, style);
                ((LabelShape) overlay).setHighlightAttributes(new TextStyle(((LabelShape) overlay).getAttributes()).setTextSize(style.getTextSize() * 1.5f));
                overlayLayer.addRenderable((LabelShape) overlay);
                overlays.put(text, overlay);
            }
        }
        container.post(() -> redrawAsync());
    }

    /**
     * null is ignored so callers can pass the result of a map lookup directly; anything that is
     * not Renderable throws.
     */
    public void removeLayerItem(Object overlay) {
        if (overlay instanceof Renderable) {
            Renderable overlayItem = (Renderable) overlay;
            overlayLayer.removeRenderable(overlayItem);
        } else if (overlay != null) {
            throw new RuntimeException("Unknown overlay: " + overlay.getClass().getName());
        }
    }

    /**
     * Holds this object's lock and each item's lock while reading it; the add methods read the
     * item now and post the shape work. Expired items are removed on a later post, items of other
     * types are ignored, and a class matching several checks is handled by the first.
     */
    public synchronized void drawOverlays(Collection<RecyclableItem> items) {
        if (container == null) return;
        for (final RecyclableItem item : items) {
            synchronized (item) {
                if (item.isExpired()) {
                    container.post(() -> removeOverlayOnPost(item));
                    continue;
                }
                if (item instanceof MarkerItem) {
                    addMarker((MarkerItem) item);
                } else if (item instanceof PolylineItem) {
                    addPolyline((PolylineItem) item);
                } else if (item instanceof CircleItem) {
                    addPolygon((CircleItem) item);
                } else if (item instanceof TextItem) {
                    addText((TextItem) item);
                }
            }
        }
    }

    public void updateOverlayPath(RecyclableItem item, List<GeoPoint3D> geoPoints, PolylineStyle style, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(item);
            if (overlay instanceof PathShape) {
                if (geoPoints != null && geoPoints.isEmpty()) {
                    container.post(() -> removeOverlayNow(item));
                    return;
                }
                PathShape polyline = (PathShape) overlay;
                if (geoPoints != null) {
                    // The whole position list is replaced; paths have no boundary index.
                    polyline.setPositions(geoPoints);
                }
                if (style != null) {
                    polyline.setAttributes(style);
                    polyline.setHighlightAttributes(new PolylineStyle(polyline.getAttributes()).setOutlineWidth(style.getOutlineWidth() * 1.5f));
                }
                // Unlike updateOverlay, an edited path requests a redraw at once as well as
                // through the post at the end.
                map.requestRedraw();
            } else if (overlay != null) {
                removeLayerItem(overlay);
                overlay = null;
                overlays.remove(item);
            }

            if (overlay == null && geoPoints != null && !geoPoints.isEmpty()) {
                if (style == null) {
                    style = new PolylineStyle();
                }
                PathShape polyline = new PathShape(geoPoints, style);
                polyline.setHighlightAttributes(new PolylineStyle(polyline.getAttributes()).setOutlineWidth(style.getOutlineWidth() * 1.5f));
                polyline.setAltitudeMode(1);
                polyline.setFollowTerrain(true);
                overlayLayer.addRenderable(polyline);
                overlays.put(item, polyline);
            }
        }
        container.post(() -> redrawNow());
    }
}
