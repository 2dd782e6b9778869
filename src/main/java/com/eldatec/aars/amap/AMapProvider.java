/*
 * Hosts an AMap TextureMapView behind the MapController lifecycle and mirrors the host's visible
 * overlays onto AMap tile overlays. setApiImplContext must run before attachContext and onResume,
 * since they use apiContext and prefs; attachContext must run before attachView, or tileSource is
 * still null and attachTileListener does nothing. attachView creates the view, stores it in
 * viewHolder and binds mapDelegate; the lifecycle callbacks then forward to that view, with
 * onResume restoring the camera from prefs and onPause saving it. Overlay changes reach
 * syncOverlays through VisibilityListener and RefreshTask, and tile overlay creation and removal
 * are posted to the view's message queue.
 */
package com.eldatec.aars.amap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.BitmapProvider;
import com.apps.lifecycle.GeoPoint;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.OverlayItem;
import com.apps.lifecycle.RegionRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

@MenuButtonInfo(api = MapController.class,name = "AMAP")
public class AMapProvider implements MapController, ApiImplContextSetter {
    /**
     * Makes view.onCreate run at most once per attached view; attachView resets it to false for
     * each new view.
     */
    public boolean created=false;
    public ApiImplContext apiContext;
    /**
     * Holds the current view; every access locks on the holder, and onDestroy empties it so later
     * callbacks find null and return early.
     */
    public final Holder<TextureMapView> viewHolder =new Holder<>();
    public OverlayGroup2.OverlayListener overlayListener=null;
    /**
     * Host overlay group looked up in attachContext; while it is null, attachTileListener returns
     * without syncing or registering a listener.
     */
    public OverlayGroup2 tileSource=null;
    public SharedPreferences prefs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
        }
        // A second onCreate for the same view, or one before attachView, is ignored.
        if(view==null || created)
            return;
        created=true;
        view.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
        }
        if(view==null)
            return;

        // 初始化位置
        (new CameraController(mapDelegate)).moveToZoom(
            new GeoPoint() {
                // Each getter reads prefs when called, falling back to latitude 39.0, longitude
                // 116.0 and altitude 50.0 when nothing was saved; the zoom falls back to 10.0 and
                // the point is tagged "GCJ02:1".
                @Override
                public double getAltitude() {
                    return prefs.getFloat("MapView.Target.Altitude", 50.0f);
                }

                @Override
                public double getLatitude() {
                    return prefs.getFloat("MapView.Target.Latitude", 39.0f);
                }

                @Override
                public double getLongitude() {
                    return prefs.getFloat("MapView.Target.Longitude", 116.0f);
                }

                @Override
                public String getCRS() {
                    return "GCJ02:1";
                }
            },
            (double)(prefs.getFloat("MapView.Zoom", 10.0f))
        );

        // The camera move above was only posted to the delegate's container, so it runs after this
        // method returns and is dropped if the container is null. Zoom controls are turned off on
        // every resume.
        view.onResume();
        mapDelegate.map.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    public void onPause() {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
        }
        if(view==null)
            return;
        view.onPause();

        // Both casts require the delegate to return a CameraState whose target is a CrsPoint;
        // anything else throws ClassCastException here, after the view has already been paused.
        CameraState state = (CameraState) mapDelegate.getCameraPosition();
        CrsPoint position = (CrsPoint) state.getTarget();
        float longitude = (float) position.latLng.longitude;
        float latitude = (float) position.latLng.latitude;
        float altitude = (float) position.altitude;
        float zoom = (float) state.getZoom();
        // Values are narrowed to float because prefs stores floats, so coordinates keep about
        // seven significant digits; near longitude 116 one float step is about 0.0000076 degrees.
        SharedPreferences.Editor editor = prefs.edit();

        // Nothing is saved when the longitude is exactly -180.0 or the zoom is exactly 16.0;
        // otherwise the four keys go out together in one apply.
        if (longitude != -180.0 && zoom != 16.0) {
            editor.putFloat("MapView.Target.Longitude", longitude);
            editor.putFloat("MapView.Target.Latitude", latitude);
            editor.putFloat("MapView.Target.Altitude", altitude);
            editor.putFloat("MapView.Zoom", zoom);
            editor.apply();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
        }
        if(view==null)
            return;
        view.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
        }
        if(view==null)
            return;
        view.onLowMemory();

    }

    @Override
    public void onDestroy() {
        TextureMapView view;
        synchronized (viewHolder){
            view= viewHolder.get();
            // Clearing inside the same lock means later callers get null instead of the destroyed
            // view.
            viewHolder.set(null);
        }
        if(view!=null)
            view.onDestroy();
        // The delegate is released even when no view was attached.
        mapDelegate.release();
    }

    @Override
    public void attachContext(Context context) {
        try {
            // A RemoteException is only printed; the API-key lookup and delegate setup still run.
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String key=appInfo.metaData.getString("com.amap.api.v2.apikey");
                // The key comes from the manifest meta-data; a missing or empty value skips
                // setApiKey.
                if(key!=null && !"".equals(key)){
                    MapsInitializer.setApiKey(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mapDelegate.attachContext(context);
        // Requires setApiImplContext first, else apiContext is null and this throws
        // NullPointerException.
        tileSource=apiContext.getApi(OverlayGroup2.class);
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        AMapOptions options=new AMapOptions();
        TextureMapView mapView = new TextureMapView(viewGroup.getContext(),options);

        synchronized (viewHolder){
            viewHolder.set(mapView);
        }
        // A fresh view has not been created yet, so the next onCreate is allowed to forward.
        created=false;

        mapView.setId(android.R.id.icon);
        // -1 for width and height is MATCH_PARENT, so the map fills the container.
        viewGroup.addView(mapView,-1,-1);

        attachTileListener();
        mapDelegate.bindMap(mapView.getMap(), viewGroup);

    }

    @Override
    public BitmapProvider createWatermark(Context applicationContext) {
        return new MapIconProvider(applicationContext);
    }


    public void attachTileListener() {
        // Registers the listener only once; later calls drop the old map's tile overlays and
        // sync the newly attached view.
        if(tileSource==null)
            return;
        if(overlayListener!=null){
            overlays.clear();
            TextureMapView current;
            synchronized (viewHolder){
                current= viewHolder.get();
            }
            syncOverlays(current);
            return;
        }
        tileSource.clear();
        TextureMapView mapView;
        synchronized (viewHolder){
            mapView= viewHolder.get();
        }
        syncOverlays(mapView);
        overlayListener=new VisibilityListener();
        tileSource.registerObserver(overlayListener);
    }

    /**
     * Maps each host overlay to the AMap tile overlay drawn for it; entries are added by
     * updateOverlay when a posted update runs and removed by syncOverlays.
     */
    public final ConcurrentHashMap<Overlay, TileOverlay> overlays =new ConcurrentHashMap<>();

    private void postOverlayUpdate(
        View mapView, AMap aMap, Overlay overlay, TileOverlay tileOverlay,
        OverlayFactory overlayFactory, float z
    ) {
        // The tile overlay passed in is the one looked up at sync time; null makes updateOverlay
        // create a new one 100 ms later.
        mapView.postDelayed(() -> AMapProvider.this.updateOverlay(tileOverlay, overlayFactory, overlay, z, aMap), 100);
    }

    private void syncOverlays(TextureMapView mapView) {
        AMap aMap;
        if(mapView==null)
            return;
        aMap = mapView.getMap();
        // Snapshot of the overlays currently mapped; whatever is still in it after the visible
        // ones are taken out is deleted below.
        HashSet<Overlay> originOverlays=new HashSet<>(overlays.keySet());

        /** 将可见图层设置为瓦片服务图层,并更新需要重绘后改变状态属性的图层 */
        Collection<? extends Overlay> visibleOverlays = tileSource.getVisibleOverlays();
        if(visibleOverlays!=null){
            OverlayFactory overlayFactory = apiContext.getApi(OverlayFactory.class);
            // Visible overlays get descending z-indexes starting near -128: with 3 visible
            // overlays z starts at 3+5-128 = -120, and they get -120, -121, -122 in iteration
            // order.
            float z= (float) (visibleOverlays.size()+5-128);// 需要根据图层个数动态设置

            for (Overlay overlay : visibleOverlays) {
                originOverlays.remove(overlay);
                TileOverlay tileOverlay=overlays.get(overlay);
                postOverlayUpdate(mapView, aMap, overlay, tileOverlay, overlayFactory, z);
                z -= 1;
            }
        }
        /** 删除那些没用的图层 */
        for (Overlay overlay : originOverlays) {
            // The map entry goes at once, while the AMap removal is posted to the view's queue.
            TileOverlay tileOverlay=overlays.remove(overlay);
            if(tileOverlay!=null){
                mapView.postDelayed(tileOverlay::remove,1);
            }
        }
    }

    private void updateOverlay(TileOverlay overlay, OverlayFactory overlayFactory, Overlay tileSource, float z, AMap aMap){
        // A null overlay means none exists yet: the factory builds the region source, and only
        // tile sources get an AMap tile overlay; any other RegionRequest is left unmapped, so the
        // next sync tries again.
        if(overlay==null){
            RegionRequest source = overlayFactory.createRegion(tileSource);
            TileOverlayOptions options;
            // GoogleTileSource is tested first and gets the computed z; other TileSource instances
            // are pinned at -128. Both use a memory-only cache and wrap the source in
            // FallbackTileProvider.
            if(source instanceof GoogleTileSource)
                options = new TileOverlayOptions().diskCacheEnabled(false).memoryCacheEnabled(true)
                    .tileProvider(new FallbackTileProvider((TileSource)source)).visible(tileSource.isVisible()).zIndex(z);
            else if(source instanceof TileSource)
                options = new TileOverlayOptions().diskCacheEnabled(false).memoryCacheEnabled(true)
                    .tileProvider(new FallbackTileProvider((TileSource)source))
                    .visible(tileSource.isVisible()).zIndex(-128);
            else
                return;
            overlay = aMap.addTileOverlay(options);
            // Recording the new overlay makes later syncs update it in place instead of adding
            // another.
            overlays.put(tileSource,overlay);
        } else {
            // An existing overlay is only re-layered and shown or hidden; OverlayItem instances
            // stay at -128.
            if(tileSource instanceof OverlayItem){
                overlay.setZIndex(-128);
            }else{//瓦片图层
                overlay.setZIndex(z);
            }
            overlay.setVisible(tileSource.isVisible());
        }
    }

    @Override
    public MapApi getMap() {
        return mapDelegate;
    }

    /**
     * Registered with tileSource once, from attachTileListener.
     */
    public class VisibilityListener implements OverlayGroup2.OverlayListener {
        public RefreshTask task=null;

        @Override
        public void onOverlaySelected(Overlay tileSource) {
            // An overlay that already has a tile overlay just has its visibility copied, directly
            // rather than posted; a null or not-yet-mapped overlay triggers a full resync.
            if(tileSource!=null){
                TileOverlay overlay = overlays.get(tileSource);
                if(overlay!=null){
                    overlay.setVisible(tileSource.isVisible());
                    return;
                }
            }
            synchronized (viewHolder){
                View view = viewHolder.get();
                if(view!=null){
                    if(task!=null)
                        view.removeCallbacks(task);
                    // Cancelling the pending task before posting a new one collapses bursts:
                    // selections 200 ms apart produce a single sync 500 ms after the last one.
                    view.postDelayed(task =new RefreshTask(), 500);
                }
            }
        }
    }

    /**
     * Reads the view when it runs, so a sync after onDestroy gets null and syncOverlays returns at
     * once.
     */
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            TextureMapView view;
            synchronized (viewHolder){
                view= viewHolder.get();
            }
            runSync(AMapProvider.this, view);// 需要注意内部类调用自由类静态方法
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext=apiContext;
        // Prefs must be set here before onResume or onPause use them.
        prefs = getPrefs(this.apiContext);
    }

    // Helpers

    public static SharedPreferences getPrefs(ApiImplContext apiContext) {
        // The camera keys live in the private "Map" preferences file of the context's app.
        return apiContext.getContext().getSharedPreferences("Map", Context.MODE_PRIVATE);
    }

    /**
     * CameraController reads this delegate's map, container and context fields.
     */
    public final AmapMapDelegate mapDelegate = new AmapMapDelegate();

    public static void runSync(final AMapProvider that, TextureMapView view) {
        that.syncOverlays(view);
    }

    /**
     * Returns the live map itself, as a raw type.
     */
    public static ConcurrentHashMap overlaysOf(final AMapProvider that) {
        return that.overlays;
    }
}
