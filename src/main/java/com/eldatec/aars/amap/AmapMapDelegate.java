/*
 * Adapts the app's map API onto one AMap instance: listener, renderer, camera and projection calls
 * are forwarded to the map, and the points they report are tagged "GCJ02:1". Overlay items reach
 * updateOverlays either as cache notifications from overlayNotifier or through the filter that
 * bindMap installs. updateOverlays reads each item's geometry and style on the calling thread,
 * then posts a draw to the container's queue. Each draw creates or updates the matching AMap
 * Marker, Polyline, Polygon or Text and records it in the overlays table. attachContext must run
 * before bindMap, and release detaches the map so that later posted draws do nothing.
 */
package com.eldatec.aars.amap;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Observable;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileProvider;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.CameraListener;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.CameraUpdater;
import com.apps.lifecycle.CircleItem;
import com.apps.lifecycle.GeoPointListener;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.MarkerItem;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.PolylineItem;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.RegionRequest;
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

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AmapMapDelegate implements MapApi, ApiImplContextSetter {
    /**
     * Links each item to the AMap object drawn for it. Every read and write holds this map's lock.
     */
    public final Map<RecyclableItem, Object> overlays = new HashMap<>();
    /**
     * Its change notifications drive updateOverlays, and getCache hands it out to callers.
     */
    public final TileCache overlayNotifier = new OverlayCache();
    /**
     * Loaded once by attachContext. bindMap reads the compass, map type and traffic settings from
     * it, and setMapType writes the map type back.
     */
    public SharedPreferences prefs = null;
    public AMap map = null;
    public ViewGroup container = null;
    public ApiImplContext apiContext;
    public Context context;
    public OverlayFactory tileProviderFactory;

    /**
     * The cast requires OverlayCache to extend android.database.Observable, or construction throws
     * ClassCastException. Notifications that arrive before bindMap are ignored, because
     * updateOverlays returns while container is null.
     */
    public AmapMapDelegate() {
        ((Observable) overlayNotifier).registerObserver((TileCache.ItemsListener) this::updateOverlays);
    }

    @Override
    public String getCRS() {
        // Every point, camera state and projection this delegate creates carries this same CRS
        // string.
        return "GCJ02:1";
    }

    @Override
    public CameraPosition2 getCameraPosition() {
        return new CameraState(map.getCameraPosition(), "GCJ02:1");
    }

    @Override
    public TileCache getCache() {
        return overlayNotifier;
    }

    @Override
    public void addCameraListener(CameraListener listener) {
        // The listener is set on the map rather than added, so a later call replaces the earlier
        // listener; the same holds for the click, long-press, touch and renderer methods.
        map.setOnCameraChangeListener(new CameraChangeForwarder(listener));
    }

    @Override
    public void addTargetListener(TargetListener listener) {
        map.setOnMapClickListener(latLng -> dispatchMapClick(listener, latLng));
    }

    @Override
    public void addLocationListener(GeoPointListener listener) {
        // Long presses, not plain taps, are reported to the GeoPointListener as CrsPoint
        // locations.
        map.setOnMapLongClickListener(latLng -> dispatchMapLongClick(listener, latLng));
    }

    @Override
    public void addTouchListener(TouchListener listener) {
        map.setOnMapTouchListener(listener::onTouch);
    }

    @Override
    public void addRenderer(final RenderListener renderer) {
        // Only onDrawFrame does any work: it builds a new ProjectionHelper for each frame and
        // passes it to the renderer with the GL handle.
        CustomRenderer customMapRenderer = new CustomRenderer() {
            @Override
            public void OnMapReferencechanged() {

            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDraw(gl, new ProjectionHelper(AmapMapDelegate.this, "GCJ02:1", context));
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }
        };
        map.setCustomRenderer(customMapRenderer);
    }

    private void dispatchMapLongClick(GeoPointListener listener, LatLng latLng) {
        listener.onLocation(new CrsPoint(latLng, "GCJ02:1"));
    }

    private void dispatchMapClick(TargetListener listener, LatLng latLng) {
        listener.onCoordinateSelected(new CrsPoint(latLng, "GCJ02:1"));
    }

    /**
     * This is the cache filter set by bindMap. It copies the sparse array's values in index order
     * into a list and updates them synchronously, and it returns true in every case. A value that
     * is not a RecyclableItem throws ClassCastException.
     */
    private boolean collectOverlays(Object tileSource, SparseArray sparseArray) {
        ArrayList<RecyclableItem> filteredMarkers = new ArrayList<>();
        int length = sparseArray.size();
        for (int index = 0; index < length; index++) {
            filteredMarkers.add((RecyclableItem) sparseArray.valueAt(index));
        }
        updateOverlays(filteredMarkers);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    private void removeOverlayOnMain(RecyclableItem item) {
        removeOverlay(item);
    }

    /**
     * The four *Safe wrappers are the targets of container.post. They drop a draw when release has
     * cleared map between posting and running.
     */
    private void drawMarkerSafe(MarkerItem marker, LatLng trans, BitmapDescriptor icon) {
        if (map == null) return;
        drawMarker(marker, trans, icon);
    }

    private void drawPolygonSafe(CircleItem polygon, List<LatLng> trans, float strokeWidth, int strokeColor, int fillColor, float zIndex) {
        if (map == null) return;
        drawPolygon(polygon, trans, strokeWidth, strokeColor, fillColor, zIndex);
    }

    private void drawPolylineSafe(PolylineItem polyline, List<LatLng> trans, float strokeWidth, int strokeColor, boolean isDottedLine,
                                  boolean isGradient, boolean isArrow, BitmapDescriptor texture, float zIndex) {
        if (map == null) return;
        drawPolyline(polyline, trans, strokeWidth, strokeColor, isDottedLine, isGradient, isArrow, texture, zIndex);
    }

    private void drawTextSafe(TextItem textItem, LatLng watermarkTrans, String watermarkString, int oX, int oY, int mColor, Typeface typeface, int minTextSize, int maxTextSize) {
        if (map == null) return;
        drawText(textItem, watermarkTrans, watermarkString, oX, oY, mColor, typeface, minTextSize, maxTextSize);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        apiContext = apiImplContext;
    }

    /**
     * Looks up the OverlayFactory lazily, so setApiImplContext must have been called first. A
     * provider is returned only when the region also implements TileSource; any other region gives
     * null.
     */
    public TileProvider createTileProvider(Overlay overlay) {
        if (tileProviderFactory == null) {
            tileProviderFactory = apiContext.getApi(OverlayFactory.class);
        }
        RegionRequest region = tileProviderFactory.createRegion(overlay);
        if (region instanceof TileSource) {
            return new FallbackTileProvider((TileSource) region);
        }
        return null;
    }

    /**
     * Must precede bindMap, which would throw NullPointerException on a null prefs. Later calls
     * replace only the context.
     */
    public void attachContext(Context context) {
        this.context = context;
        if (prefs == null) {
            prefs = context.getSharedPreferences("MapViewAmap", Context.MODE_PRIVATE);
        }
    }

    /**
     * Applies fixed gesture, scale and zoom settings, then restores the compass (default on), map
     * type (default satellite) and traffic (default off) from prefs.
     */
    public synchronized void bindMap(AMap newMap, ViewGroup container) {
        map = newMap;
        this.container = container;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        uiSettings.setCompassEnabled(prefs.getBoolean("CompassEnabled", true));
        map.setMapType(prefs.getInt("MapType", AMap.MAP_TYPE_SATELLITE));
        map.setTrafficEnabled(prefs.getBoolean("TrafficEnabled", false));
        uiSettings.setZoomControlsEnabled(false);
        // Drops the item-to-object entries without removing any object from a map, so the next
        // draw of each item creates a fresh object on newMap.
        overlays.clear();
        overlayNotifier.setFilter((tileSource, items) -> collectOverlays(tileSource, items));
    }

    @Override
    public int getMapType() {
        return fromAmapMapType(map.getMapType());
    }

    @Override
    public void setMapType(int type) {
        type = toAmapMapType(type);
        map.setMapType(type);
        // Stores the AMap code that bindMap restores on the next bind.
        prefs.edit().remove("MapType").putInt("MapType", type).apply();
    }

    @Override
    public CameraUpdater getCameraUpdater() {
        // Each call wraps this delegate in a new controller.
        return new CameraController(this);
    }

    @Override
    public Projection2 getProjection() {
        return new ProjectionHelper(this, "GCJ02:1", context);
    }

    public void setScaleControlsEnabled(boolean enable) {
        map.getUiSettings().setScaleControlsEnabled(enable);
    }

    public boolean isScaleControlsEnabled() {
        return map.getUiSettings().isScaleControlsEnabled();
    }

    // the map type codes 1..4 are passed through unchanged
    public int toAmapMapType(int type) {
        // Values outside 1..4 reach the final return as well, so every int maps to itself.
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;

        }
        return type;
    }

    public int fromAmapMapType(int type) {
        // Mirrors toAmapMapType; for example, 7 returns 7.
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;

        }
        return type;
    }

    /**
     * The table entry is removed under the lock and the map object is removed after it. An item
     * with no entry yields null, which removeMapObject ignores.
     */
    public void removeOverlay(RecyclableItem overlay) {
        Object removed;
        synchronized (overlays) {
            removed = overlays.remove(overlay);
        }
        removeMapObject(removed);
    }

    /**
     * minTextSize is applied as the font size and maxTextSize as the font colour; updateText
     * passes the item's font size and font colour in these two slots.
     */
    public void drawText(RecyclableItem render, LatLng watermarkTrans, String watermarkString, int oX, int oY, int mColor, Typeface typeface, int minTextSize, int maxTextSize) {
        // translate the item's alignment codes into AMap text alignment flags
        int horizontalAlign = 4;
        // oX 4 gives 1, oX 5 gives 2, and any other value keeps 4; for example, oX 5 gives
        // horizontalAlign 2.
        if (oX == 4) {
            horizontalAlign = 1;
        } else if (oX == 5) {
            horizontalAlign = 2;
        }
        int verticalAlign;
        // oY 0 gives 16, oY 6 gives 8, and any other value gives 32.
        if (oY == 0) {
            verticalAlign = 16;
        } else if (oY == 6) {
            verticalAlign = 8;
        } else {
            verticalAlign = 32;
        }

        synchronized (overlays) {
            Object overlay = overlays.get(render);
            Text mText;
            // An existing Text is edited in place. A null position or string keeps the old value,
            // while colours, size and alignment are always overwritten.
            if (overlay instanceof Text) {
                mText = (Text) overlay;
                if (watermarkTrans != null) {
                    mText.setPosition(watermarkTrans);
                }
                if (watermarkString != null) {
                    mText.setText(watermarkString);
                }
                mText.setBackgroundColor(mColor);
                mText.setFontSize(minTextSize);
                mText.setFontColor(maxTextSize);
                mText.setAlign(horizontalAlign, verticalAlign);
                if (typeface != null) mText.setTypeface(typeface);
            } else {
                // An object of another kind is removed from the map and the table, so a new Text
                // is built below.
                if (overlay != null) {
                    removeMapObject(overlay);
                    overlay = null;
                    overlays.remove(render);
                }
            }
            if (overlay == null) {
                // A new Text needs both a position and a string; without them the item stays
                // undrawn and has no entry.
                if (watermarkTrans == null || watermarkString == null) return;
                TextOptions mTextOptions = new TextOptions();
                mTextOptions.position(watermarkTrans);
                mTextOptions.text(watermarkString);
                mTextOptions.backgroundColor(mColor);
                mTextOptions.fontSize(minTextSize);
                mTextOptions.fontColor(maxTextSize);
                mTextOptions.align(horizontalAlign, verticalAlign);
                if (typeface != null) mTextOptions.typeface(typeface);
                mTextOptions.visible(true);
                mText = map.addText(mTextOptions);
                overlays.put(render, mText);
            }
        }
    }

    /**
     * Style setters run only when a value differs. Points are replaced only with three or more;
     * for example, a two-point list keeps the old outline, and with no existing polygon nothing is
     * drawn.
     */
    public void drawPolygon(RecyclableItem render, List<LatLng> trans, float strokeWidth, int strokeColor, int fillColor, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(render);
            Polygon mPolygon;
            if (overlay instanceof Polygon) {
                mPolygon = (Polygon) overlay;
                if (mPolygon.getStrokeWidth() != strokeWidth) {
                    mPolygon.setStrokeWidth(strokeWidth);
                }
                if (mPolygon.getStrokeColor() != strokeColor) {
                    mPolygon.setStrokeColor(strokeColor);
                }
                if (mPolygon.getFillColor() != fillColor) {
                    mPolygon.setFillColor(fillColor);
                }
                if (mPolygon.getZIndex() != zIndex) {
                    mPolygon.setZIndex(zIndex);
                }
                if (trans != null && trans.size() > 2) {
                    mPolygon.setPoints(trans);
                }
            } else {
                if (overlay != null) {
                    removeMapObject(overlay);
                    overlay = null;
                    overlays.remove(render);
                }
            }
            if (overlay == null) {
                if (trans == null || trans.size() < 3) return;
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.addAll(trans);
                polygonOptions.fillColor(fillColor);
                polygonOptions.strokeColor(strokeColor);
                polygonOptions.strokeWidth(strokeWidth);
                polygonOptions.zIndex(zIndex);
                mPolygon = map.addPolygon(polygonOptions);
                overlays.put(render, mPolygon);
            }
        }
    }

    /**
     * Only width, colour, z-index and points change in place. Dotted, geodesic and texture
     * settings are fixed when the Polyline is created, so changing them on an existing item has no
     * effect while its object survives.
     */
    public void drawPolyline(RecyclableItem render, List<LatLng> trans, float strokeWidth, int strokeColor,
                             boolean isDottedLine, boolean isGradient, boolean isArrow, BitmapDescriptor texture, float zIndex) {
        synchronized (overlays) {
            Object overlay = overlays.get(render);
            Polyline mPolyline;
            if (overlay instanceof Polyline) {
                mPolyline = (Polyline) overlay;
                if (mPolyline.getWidth() != strokeWidth) {
                    mPolyline.setWidth(strokeWidth);
                }
                if (mPolyline.getColor() != strokeColor) {
                    mPolyline.setColor(strokeColor);
                }
                if (mPolyline.getZIndex() != zIndex) {
                    mPolyline.setZIndex(zIndex);
                }
                // At least two points are needed, both to replace the points of an existing line
                // and to create a new one.
                if (trans != null && trans.size() > 1) {
                    mPolyline.setPoints(trans);
                }
            } else {
                if (overlay != null) {
                    removeMapObject(overlay);
                    overlay = null;
                    overlays.remove(render);
                }
            }
            if (overlay == null) {
                if (trans == null || trans.size() < 2) return;
                PolylineOptions linePolylineOptions = new PolylineOptions();
                linePolylineOptions.addAll(trans);
                linePolylineOptions.color(strokeColor);
                linePolylineOptions.width(strokeWidth);
                linePolylineOptions.zIndex(zIndex);
                linePolylineOptions.setDottedLine(isDottedLine);
                // The isGradient flag drives the geodesic option.
                linePolylineOptions.geodesic(isGradient);
                // A texture is used only when the arrow flag is set and a bitmap was supplied.
                if (isArrow && texture != null) {
                    linePolylineOptions.setUseTexture(true);
                    linePolylineOptions.setCustomTexture(texture);
                } else {
                    linePolylineOptions.setUseTexture(false);
                }
                mPolyline = map.addPolyline(linePolylineOptions);
                overlays.put(render, mPolyline);
            }
        }
    }

    /**
     * Coordinate conversion and the bitmap descriptor are built on the calling thread, and only
     * the drawing is posted to the container's thread.
     */
    public void updateMarker(MarkerItem marker) {
        LatLng trans = CrsPoint.fromGeometry(marker.getPosition(), context);
        BitmapDescriptor mIcon = null;
        Bitmap icon = marker.getIcon();
        if (icon != null) {
            mIcon = BitmapDescriptorFactory.fromBitmap(icon);
        }
        BitmapDescriptor finalMIcon = mIcon;
        container.post(() -> drawMarkerSafe(marker, trans, finalMIcon));
    }

    /**
     * An existing Marker keeps its position when trans is null and keeps its icon when icon is
     * null. Creating a new marker needs both.
     */
    public void drawMarker(MarkerItem render, LatLng trans, BitmapDescriptor icon) {
        synchronized (overlays) {
            Object overlay = overlays.get(render);
            Marker mMarker;
            if (overlay instanceof Marker) {
                mMarker = (Marker) overlay;
                if (trans != null) {
                    mMarker.setPosition(trans);
                }
                if (icon != null) {
                    mMarker.setIcon(icon);
                    // The anchor is reapplied only together with a new icon, so a change of anchor
                    // alone is not shown.
                    mMarker.setAnchor(render.getAnchorU(), render.getAnchorV());
                }
            } else {
                if (overlay != null) {
                    removeMapObject(overlay);
                    overlays.remove(render);
                    overlay = null;
                }
            }

            if (overlay == null) {
                if (trans == null || icon == null) return;
                MarkerOptions options = new MarkerOptions();
                options.position(trans);
                options.icon(icon);
                options.anchor(render.getAnchorU(), render.getAnchorV());
                options.title(null);
                options.draggable(false);
                mMarker = map.addMarker(options);
                overlays.put(render, mMarker);
            }
        }
    }

    /**
     * The position must be a JTS Polygon. Any other geometry yields a null list, and then the
     * existing polygon keeps its points and no new one is created.
     */
    public void updatePolygon(CircleItem polygon) {
        float strokeWidth = polygon.getStrokeWidth();
        int strokeColor = polygon.getStrokeColor();
        int fillColor = polygon.getFillColor();
        float zIndex = polygon.getZIndex();
        List<LatLng> trans = CrsPoint.toPolygonPoints(polygon.getPosition(), context);
        container.post(() -> drawPolygonSafe(polygon, trans, strokeWidth, strokeColor, fillColor, zIndex));
    }

    public void updatePolyline(PolylineItem polyline) {
        float strokeWidth = polyline.getWidth();
        int strokeColor = polyline.getColor();
        float zIndex = polyline.getZIndex();
        boolean isDottedLine = polyline.isDottedLine();
        boolean isGradient = polyline.isGeodesic();
        // isClosed() supplies the arrow flag, and the bitmap is read only when that flag is set.
        boolean isArrow = polyline.isClosed();
        List<LatLng> trans = CrsPoint.toPolylinePoints(polyline.getPosition(), context);
        BitmapDescriptor texture = null;
        if (isArrow) {
            Bitmap bitmap = polyline.getBitmap();
            if (bitmap != null) {
                texture = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }
        BitmapDescriptor finalTexture = texture;
        container.post(() -> drawPolylineSafe(polyline, trans, strokeWidth, strokeColor, isDottedLine, isGradient, isArrow, finalTexture, zIndex));
    }

    public void updateText(TextItem textItem) {
        LatLng trans = CrsPoint.fromGeometry(textItem.getPosition(), context);
        final String text = textItem.getText();
        final int oX = textItem.getAlignX();
        final int oY = textItem.getAlignY();
        final int mBackgroundColor = textItem.getBackgroundColor();
        final Typeface typeface = textItem.getTypeface();
        final int textSize = textItem.getFontSize();
        final int align = textItem.getFontColor();
        // Font size and font colour are passed in the minTextSize and maxTextSize slots of
        // drawText.
        container.post(() -> drawTextSafe(textItem, trans, text, oX, oY, mBackgroundColor, typeface, textSize, align));
    }

    /**
     * Null is ignored. Any type other than the four AMap overlay kinds throws RuntimeException.
     */
    public void removeMapObject(Object overlay) {
        if (overlay instanceof Marker) {
            ((Marker) overlay).remove();
        } else if (overlay instanceof Polyline) {
            ((Polyline) overlay).remove();
        } else if (overlay instanceof Polygon) {
            ((Polygon) overlay).remove();
        } else if (overlay instanceof Text) {
            ((Text) overlay).remove();
        } else if (overlay != null) {
            throw new RuntimeException("Unknow AMap overlay: " + overlay.getClass().getName());
        }
    }

    /**
     * Holds the delegate lock for the whole batch and each item's lock while its fields are read.
     * Expired items are removed through a post. Other items are matched in the order marker,
     * polyline, circle, text, so an item implementing several types is handled only as the first;
     * unmatched items are skipped.
     */
    public synchronized void updateOverlays(Collection<RecyclableItem> overlays) {
        if (container == null) return;
        for (RecyclableItem overlay : overlays) {
            synchronized (overlay) {
                if (overlay.isExpired()) {
                    container.post(() -> removeOverlayOnMain(overlay));
                } else if (overlay instanceof MarkerItem) {
                    updateMarker((MarkerItem) overlay);
                } else if (overlay instanceof PolylineItem) {
                    updatePolyline((PolylineItem) overlay);
                } else if (overlay instanceof CircleItem) {
                    updatePolygon((CircleItem) overlay);
                } else if (overlay instanceof TextItem) {
                    updateText((TextItem) overlay);
                }
            }
        }
    }

    /**
     * Clears the table without removing AMap objects. Nulling map makes pending posted draws
     * return, and nulling container makes later updateOverlays calls return early.
     */
    public synchronized void release() {
        overlays.clear();
        map = null;
        container = null;
    }
}
