/*
 * Stand-in for the default 3D map engine ("default3dmap", the globe renderer OverlayManager was
 * written for; not in the tree). It draws nothing: it keeps the camera (target, zoom, bearing, tilt),
 * the items the layers and collection tools hand to its cache, and maps screen points to
 * coordinates around the camera target, so the project's map and collection code runs on it.
 */
package com.eldatec.aars.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;
import com.apps.lifecycle.BitmapProvider;
import com.apps.lifecycle.CameraListener;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.CameraUpdater;
import com.apps.lifecycle.GeoBounds;
import com.apps.lifecycle.GeoPoint;
import com.apps.lifecycle.GeoPointListener;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.RenderListener;
import com.apps.lifecycle.TargetListener;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TouchListener;
import com.eldatec.aars.amap.OverlayCache;
import com.eldatec.aars.amap.VisibleRegionInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@MenuButtonInfo(api = MapController.class, name = "default3dmap")
public class Default3dMapProvider implements MapController, MapApi, CameraUpdater, Projection2, CameraPosition2, GeoPoint {
    public Context context;
    public FrameLayout view;
    public final OverlayCache cache = new OverlayCache();
    public final List<CameraListener> cameraListeners = new CopyOnWriteArrayList<>();
    public final List<GeoPointListener> locationListeners = new CopyOnWriteArrayList<>();
    public double longitude = 116.39, latitude = 39.91, altitude = 50.0, zoom = 10.0, bearing = 0.0, tilt = 0.0;
    public int mapType = 1;

    @Override public void attachContext(Context context) { this.context = context; }

    @Override
    public void attachView(ViewGroup group) {
        view = new FrameLayout(group.getContext());
        // a long press hands the pressed point to the location listeners, as the AMap engine does
        view.setOnLongClickListener(v -> {
            GeoPoint p = fromScreen(v.getWidth() / 2f, v.getHeight() / 2f);
            for (GeoPointListener l : locationListeners) l.onLocation(p);
            return true;
        });
        group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override public MapApi getMap() { return this; }
    @Override public void onCreate(Bundle savedInstanceState) { }
    @Override public void onSaveInstanceState(Bundle out) { }
    @Override public void onDestroy() { if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view); }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onLowMemory() { }
    @Override public BitmapProvider createWatermark(Context context) { return null; }

    // MapApi
    @Override public void addCameraListener(CameraListener listener) { cameraListeners.add(listener); }
    @Override public void addLocationListener(GeoPointListener listener) { locationListeners.add(listener); }
    @Override public void addTargetListener(TargetListener listener) { }
    @Override public void addRenderer(RenderListener listener) { }
    @Override public void addTouchListener(TouchListener listener) { }
    @Override public CameraUpdater getCameraUpdater() { return this; }
    @Override public CameraPosition2 getCameraPosition() { return this; }
    @Override public TileCache getCache() { return cache; }
    @Override public int getMapType() { return mapType; }
    @Override public void setMapType(int type) { mapType = type; }
    @Override public String getCRS() { return "EPSG:4326"; }
    @Override public Projection2 getProjection() { return this; }

    // CameraUpdater: moves are applied at once and reported to the camera listeners
    @Override public void moveTo(GeoPoint target) { moveToZoom(target, zoom); }
    @Override public void setZoom(double tilt) { this.tilt = tilt; moved(); } // as the AMap engine: the camera's tilt
    @Override public void setBearing(double bearing) { this.bearing = bearing; moved(); }

    @Override
    public void moveToZoom(GeoPoint position, double zoom) {
        if (position != null) {
            longitude = position.getLongitude();
            latitude = position.getLatitude();
            altitude = position.getAltitude();
        }
        this.zoom = zoom;
        moved();
    }

    @Override
    public void fitBounds(GeoBounds bounds, int padding) {
        GeoPoint ne = bounds.getNorthEast(), sw = bounds.getSouthWest();
        longitude = (ne.getLongitude() + sw.getLongitude()) / 2;
        latitude = (ne.getLatitude() + sw.getLatitude()) / 2;
        moved();
    }

    private void moved() {
        for (CameraListener l : cameraListeners) {
            l.onCameraMove(this);
            l.onCameraIdle(this);
        }
    }

    // Projection2: the camera target sits at the view's centre; 256 px span 360 degrees at zoom 0
    private double degreesPerPixel() { return 360.0 / (256.0 * Math.pow(2, zoom)); }

    @Override
    public GeoPoint fromScreen(float x, float y) {
        double w = view != null ? view.getWidth() : 0, h = view != null ? view.getHeight() : 0;
        final double lon = longitude + (x - w / 2) * degreesPerPixel();
        final double lat = latitude - (y - h / 2) * degreesPerPixel();
        final double alt = altitude;
        return new GeoPoint() {
            @Override public double getAltitude() { return alt; }
            @Override public double getLatitude() { return lat; }
            @Override public double getLongitude() { return lon; }
            @Override public String getCRS() { return "EPSG:4326"; }
        };
    }

    @Override
    public VisibleRegionInfo getVisibleRegion() {
        double w = view != null ? view.getWidth() : 0, h = view != null ? view.getHeight() : 0, d = degreesPerPixel();
        LatLng sw = new LatLng(latitude - h / 2 * d, longitude - w / 2 * d), ne = new LatLng(latitude + h / 2 * d, longitude + w / 2 * d);
        LatLng nw = new LatLng(ne.latitude, sw.longitude), se = new LatLng(sw.latitude, ne.longitude);
        return new VisibleRegionInfo(new VisibleRegion(sw, se, nw, ne, new LatLngBounds(sw, ne)), getCRS(), context);
    }

    // CameraPosition2 and the target point
    @Override public GeoPoint getTarget() { return this; }
    @Override public double getZoom() { return zoom; }
    @Override public double getBearing() { return bearing; }
    @Override public double getTilt() { return tilt; }
    @Override public double getAltitude() { return altitude; }
    @Override public double getLatitude() { return latitude; }
    @Override public double getLongitude() { return longitude; }
}
