package com.eldatec.aars.gis;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.Spinner;
import com.apps.lifecycle.AbstractMainMenuFragment;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.BaseContentProvider;
import com.apps.lifecycle.LayerManagerMenuButton;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.SetShapePolygonButton;
import com.apps.lifecycle.ShapePolygonButton;
import com.apps.lifecycle.ShapePolygonRecordButton;
import com.apps.lifecycle.ShapePolylineRecordButton;
import com.apps.lifecycle.ShapePointRecordButton;
import com.apps.lifecycle.ShapePolylineMenuButton;
import com.apps.lifecycle.ShpFile;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.WmsCacheMapViewButton;
import com.dranotix.android.gis.ShapePolygonRecordFragment;
import com.dranotix.android.gis.ShapePolyLinesRecordFragment;
import com.dranotix.android.gis.ShapePointRecordFragment;
import com.dranotix.android.gis.ShpfileDataStoreFactoryFragment;
import com.dranotix.android.gis.WMSoverlayMessagerFragment;
import com.dranotix.android.gis.layermanager.LayerManagerFragment;
import com.dranotix.view.AppActionBar;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import android.widget.TextView;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.ListView;
import com.amap.api.maps.model.TileOverlay;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.PointStyleEditorFragment;
import android.view.ViewGroup;
import com.dranotix.android.patrol.NewMapLayerManagerSetupFragment;
import com.dranotix.view.SlipButton;
import com.apps.lifecycle.MapLayerManagerMapViewButton;
import com.eldatec.aars.amap.AMapProvider;
import com.rallatra.patrol.MapLayerProvider;

import com.apps.lifecycle.AbstractMapFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.MapViewSelectorButton;
import com.dranotix.android.MainActivity;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.gis.R;
import com.eldatec.aars.data.SqliteEntityStore;
import com.eldatec.aars.hateoas.EntitySyncTasks;
import com.eldatec.aars.maps.Default3dMapProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.dranotix.android.MainApplication;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GIS collection and layers, each from the map or the main menu after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GisJobsTest {
    private StubServer server;
    private SiteLogin site;
    private ApiImplContext api;
    private MainActivity activity;
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(server = new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SiteLogin.filesOnDevice();
        activity = site.startActivityThenLogin();
        api = activity.getApiContext();
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(100, done);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Puts the button in a grid cell of a map on the engine other than AMap and presses it. */
    private Default3dMapProvider pressOnDefaultMap(String button, Class<? extends InfoWindow> type) {
        if (!(top() instanceof AbstractMapFragment)) activity.showMapFragment(false);
        idle();
        AbstractMapFragment map = (AbstractMapFragment) top();
        AbstractMapFragment.ButtonGridAdapter grid = map.buttonAdapter;
        AbstractMapFragment.putGridButtonName(map.prefs, button, 1, 1, grid.rows, grid.columns);
        if (map.getDelegate() instanceof Default3dMapProvider) activity.showMapFragment(false); // a fresh map reads the cell
        else api.getService(MapViewSelectorButton.class).onViewClick(map, null);
        idle();
        map = (AbstractMapFragment) top();
        assertTrue(map.getDelegate() instanceof Default3dMapProvider);
        InfoWindow item = map.buttonAdapter.getItem(map.buttonAdapter.columns + 1);
        assertTrue(button, type.isInstance(item));
        item.onViewClick(map, null);
        idle();
        return (Default3dMapProvider) map.getDelegate();
    }

    /** Moves the camera to each point and presses "add point", as the ranger does. */
    private void addPoints(Default3dMapProvider engine, double[][] lonLat) {
        View root = top().getView();
        for (double[] p : lonLat) {
            engine.longitude = p[0];
            engine.latitude = p[1];
            root.findViewById(R.id.select_add).performClick();
        }
    }

    /** Presses the main-menu entry of the given class, as the ranger would. */
    private Fragment open(Class<?> entry) {
        activity.showEmptyFragment(true);
        idle();
        AbstractMainMenuFragment menu = (AbstractMainMenuFragment) top();
        for (AbstractMainMenuFragment.MenuEntry e : menu.menuItems) {
            if (entry.isInstance(e.menuItem)) {
                e.menuItem.onViewClick(menu, null);
                idle();
                return top();
            }
        }
        throw new AssertionError("no menu entry " + entry.getSimpleName());
    }

    /** "My polygons", "my lines" and "my points" pull the ranger's older features from the server; the open list shows each fetched one once; a fetched point shows as uploaded and is not sent again. */
    @Test
    public void myFeaturesFetchOlderFeaturesFromTheServer() throws Exception {
        for (String table : new String[]{"shapePolygons", "shapePolylines", "shapePoints"}) {
            for (String label : new String[]{"north slope", "south slope"}) {
                Map<String, Object> row = new HashMap<>();
                row.put("id", UUID.randomUUID().toString());
                row.put("label", label);
                row.put("timestamp", System.currentTimeMillis() - (label.startsWith("north") ? 3600_000L : 7200_000L));
                row.put("enabled", true);
                row.put("deleted", false);
                server.put(table, row, "ranger");
            }
        }
        ShapePolygonRecordFragment polygons = (ShapePolygonRecordFragment) open(ShapePolygonRecordButton.class);
        pull(polygons, () -> polygons.pendingSyncId);
        assertEquals("north slope", polygons.records.get(0).getFeature().featureLabel);
        ShapePolyLinesRecordFragment lines = (ShapePolyLinesRecordFragment) open(ShapePolylineRecordButton.class);
        pull(lines, () -> lines.pendingSyncId);
        ShapePointRecordFragment points = (ShapePointRecordFragment) open(ShapePointRecordButton.class);
        pull(points, () -> points.syncTaskId);
        assertEquals(activity.getString(R.string.Uploaded), points.records.get(0).getText());
        points.adapter.setSelectionWithItem(true, 0);
        points.getView().findViewById(R.id.btn_upload).performClick();
        assertNull(points.records.get(0).getFeature().syncTaskId);
    }

    /**
     * Pulls on the open list as a swipe does. The pull's reports reach the list back to back while the site's table is
     * held, so that every load they start is in flight at once; the list then shows the two site rows once each.
     */
    private void pull(Fragment list, LongSupplier task) throws Exception {
        List<?> records = ReflectionHelpers.getField(list, "records");
        assertTrue(records.isEmpty());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "refreshLayout"), "mListener")).onRefresh();
        waitForPull(task);
        Uri site = com.apps.lifecycle.BaseFragment.repository(api, ShapePoint.class).getBaseUri();
        SqliteEntityStore store = (SqliteEntityStore) ((BaseContentProvider) ShadowContentResolver.getProvider(site)).resolveDatabase(site, new ArrayList<>(site.getPathSegments()));
        ReentrantLock table = ReflectionHelpers.getField(store.database.getWritableDatabase(), "lock");
        table.lock();
        try {
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getState() != Thread.State.RUNNABLE
                    && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(list.getClass().getName()))).count() >= 2);
        } finally {
            table.unlock();
            Reference.reachabilityFence(store);
        }
        ThreadPoolExecutor loads = (ThreadPoolExecutor) ((MainApplication) activity.getApplication()).executor;
        waitFor(() -> records.size() >= 2 && loads.getActiveCount() == 0);
        assertEquals(2, records.size());
    }

    /**
     * Waits, with the main looper standing still as when the UI thread is busy, until the pull's download task has
     * finished and told the list; the list then handles the sync's reports back to back.
     */
    private void waitForPull(LongSupplier task) throws InterruptedException {
        for (int i = 0; i < 3000 && !pulled(task.getAsLong()); i++) Thread.sleep(100);
        assertTrue("timed out", pulled(task.getAsLong()));
    }

    private boolean pulled(long task) {
        SyncRecord pull = com.apps.lifecycle.BaseFragment.entitySync(api).get(task);
        synchronized (EntitySyncTasks.syncLockedTasks) {
            return pull != null && pull.getError() == SyncError.SUCCEEDED
                    && EntitySyncTasks.syncLockedTasks.values().stream().noneMatch(locked -> locked.contains(task));
        }
    }

    private LayerManagerFragment openLayerManager(int dialogButton) {
        pressOnDefaultMap("LayerManagerMainMenuButton", LayerManagerMenuButton.class);
        LayerManagerFragment manager = (LayerManagerFragment) top();
        ((AppActionBar) manager.getView().findViewById(R.id.action_bar)).getButton("D").performClick();
        ((DialogBuilder) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        idle();
        return manager;
    }

    /** A shapefile of one record per point (type 1) or one part holding all points (3 line, 5 polygon). */
    private static File shp(File dir, String name, int type, double... xy) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        b.position(100);
        for (int r = 0; r < (type == 1 ? xy.length / 2 : 1); r++) {
            int start = b.position();
            b.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(0).order(ByteOrder.LITTLE_ENDIAN).putInt(type);
            if (type == 1) {
                b.putDouble(xy[2 * r]).putDouble(xy[2 * r + 1]);
            } else {
                b.put(new byte[32]).putInt(1).putInt(xy.length / 2).putInt(0);
                for (double d : xy) b.putDouble(d);
            }
            b.order(ByteOrder.BIG_ENDIAN).putInt(start + 4, (b.position() - start - 8) / 2).order(ByteOrder.LITTLE_ENDIAN);
        }
        File f = new File(dir, name + ".shp");
        Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
        return f;
    }

    /** A polygon collected on the default map, with the area unit setting and the area and length rules. */
    @Test
    public void collectOnTheDefaultMap() throws Exception {
        AbstractMapFragment.ButtonGridAdapter grid = ((AbstractMapFragment) top()).buttonAdapter;
        AbstractMapFragment.putGridButtonName(((AbstractMapFragment) top()).prefs, "MyPlaceMapViewButton", 0, 1, grid.rows, grid.columns);
        // the area unit setting, then the area rule: the unit chosen in the settings shows in the polygon editor
        Fragment settings = open(SetShapePolygonButton.class);
        ((Spinner) settings.getView().findViewById(R.id.set_shape_polygon_format_sp)).setSelection(2); // '公顷'
        idle();
        activity.showMapFragment(false);
        idle();
        Default3dMapProvider engine = pressOnDefaultMap("ShapePolygonMapViewButton", ShapePolygonButton.class);
        addPoints(engine, new double[][]{{116.0, 40.0}, {116.01, 40.0}, {116.01, 40.01}, {116.0, 40.01}});
        top().getView().findViewById(R.id.select_param).performClick();
        idle();
        // 1e-4 square degrees at the code's 9.10116e9 m² each
        assertEquals("91.01公顷", ((TextView) top().getView().findViewById(R.id.area_value)).getText().toString());
        // the length rule: a polyline's length in metres in its editor; a fix the ranger has just seen in "my place"
        // (in the cell beside the tool) is sent as the line's location
        engine = pressOnDefaultMap("ShapePolyLineMapViewButton", ShapePolylineMenuButton.class);
        addPoints(engine, new double[][]{{116.0, 40.0}, {116.01, 40.0}});
        AbstractMapFragment map = (AbstractMapFragment) top();
        map.buttonAdapter.getItem(1).onViewClick(map, map.getView());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.0);
        fix.setLatitude(40.0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        LocationService located = api.getApi(LocationService.class); // the locator's own thread hands the fix on
        waitFor(() -> located.getLastKnownLocation() != null && located.getLastKnownLocation().getTime() == fix.getTime());
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        top().getView().findViewById(R.id.select_param).performClick();
        idle();
        assertEquals("1112.02 米", ((TextView) top().getView().findViewById(R.id.leng_value)).getText().toString());
        waitFor(() -> server.records("shapeLocations").size() == 1);
        // a collected polygon is uploaded and the collection menu closes; the label saved in its editor stays saved, so
        // opening the editor again and going back asks nothing and keeps the polygon
        engine = pressOnDefaultMap("ShapePolygonMapViewButton", ShapePolygonButton.class);
        addPoints(engine, new double[][]{{116.0, 40.0}, {116.01, 40.0}, {116.01, 40.01}});
        top().getView().findViewById(R.id.select_param).performClick();
        idle();
        ((EditText) top().getView().findViewById(R.id.feature_attributes_label)).setText("stand 7");
        top().getView().findViewById(R.id.app_action_bar_positive).performClick();
        idle();
        top().getView().findViewById(R.id.select_param).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof AbstractMapFragment);
        top().getView().findViewById(R.id.select_ok).performClick();
        waitFor(() -> server.records("shapePolygons").size() == 1);
        assertEquals("stand 7", server.records("shapePolygons").get(0).get("label"));
        assertNull(top().getView().findViewById(R.id.map_button_collection_point_line_gon));
    }

    /** The layer manager and the WMS cache, with the WMS URL and shapefile import rules, editing, ordering, styling and drawing the layers, and leaving the manager. */
    @Test
    public void layerManagerAndWmsCache() throws Exception {
        // the WMS rule: only an http:// URL is saved
        openLayerManager(DialogInterface.BUTTON_NEGATIVE);
        WMSoverlayMessagerFragment form = (WMSoverlayMessagerFragment) top();
        View v = form.getView();
        ((EditText) v.findViewById(R.id.wms_show_overlay_name)).setText("water");
        ((EditText) v.findViewById(R.id.wms_overlay_inside)).setText("forestry:water");
        ((EditText) v.findViewById(R.id.wms_url)).setText("ftp://localhost/wms");
        ((AppActionBar) v.findViewById(R.id.action_bar)).getButton("right").performClick();
        idle();
        assertEquals(activity.getString(R.string.check_url_bad), ShadowToast.getTextOfLatestToast());
        assertSame(form, top());
        assertFalse(form.overlayStore.get(api.getService(Query.class).and("name", Query.Condition.Operator.EQ, "forestry:water")).hasNext());
        ((EditText) v.findViewById(R.id.wms_url)).setText(server.getBaseUrl() + "/webgis/wms");
        ((AppActionBar) v.findViewById(R.id.action_bar)).getButton("right").performClick();
        idle();
        assertTrue(form.overlayStore.get(api.getService(Query.class).and("name", Query.Condition.Operator.EQ, "forestry:water")).hasNext());
        // the import rule: a point, a line and a polygon shapefile each become a layer of its type
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File[] files = {shp(dir, "wells", 1, 116.0, 39.0, 116.1, 39.1),
                shp(dir, "roads", 3, 116.0, 39.0, 116.1, 39.1, 116.2, 39.0),
                shp(dir, "stands", 5, 116.0, 39.0, 116.0, 39.1, 116.1, 39.1, 116.0, 39.0)};
        openLayerManager(DialogInterface.BUTTON_POSITIVE);
        ShpfileDataStoreFactoryFragment picker = (ShpfileDataStoreFactoryFragment) top();
        for (File f : files) assertTrue(ShpfileDataStoreFactoryFragment.toggleFileRegistration(picker, f));
        Set<Integer> types = new HashSet<>();
        for (ShpFile layer : ((LayerManager) api.getApi(ResourceRegistry.class)).getLayers()) types.add(layer.getShpType());
        assertEquals(new HashSet<>(Arrays.asList(1, 12, 13)), types);
        // the layers are drawn: zoomed in on the map's saved camera, the map around them is handed their points, line and polygon
        activity.showMapFragment(false);
        idle();
        Default3dMapProvider engine = (Default3dMapProvider) ((AbstractMapFragment) top()).getDelegate();
        engine.setZoom(10);
        Map<String, Integer> drawn = new HashMap<>();
        waitFor(() -> {
            drawn.clear();
            synchronized (engine.cache.cache) {
                engine.cache.cache.forEach((key, items) -> {
                    for (File f : files) for (int i = 0; key.toString().startsWith(f.toURI().toString()) && i < items.size(); i++)
                        drawn.merge(items.valueAt(i).getClass().getSimpleName(), 1, Integer::sum);
                });
            }
            return drawn.equals(Map.of("PointGraphic", 2, "LineGraphic", 1, "PolygonGraphic", 1));
        });
        // "move down" on the last WMS and SHP rows keeps them last
        pressOnDefaultMap("LayerManagerMainMenuButton", LayerManagerMenuButton.class);
        LayerManagerFragment manager = (LayerManagerFragment) top();
        ListView wms = manager.getView().findViewById(R.id.layer_manager_layers_wms);
        ListView shp = manager.getView().findViewById(R.id.layer_manager_layers_shp);
        int lastWms = manager.wmsLayers.size() - 1;
        WmsOverLayer wmsRow = manager.wmsLayers.get(lastWms);
        ShpFile lastShp = manager.shpLayers.get(2);
        wms.getAdapter().getView(lastWms, null, wms).performClick();
        shp.getAdapter().getView(2, null, shp).performClick();
        ((AppActionBar) manager.getView().findViewById(R.id.action_bar)).getButton("B").performClick();
        idle();
        assertSame(wmsRow, manager.wmsLayers.get(lastWms));
        assertSame(lastShp, manager.shpLayers.get(2));
        // going back out of the manager hands the map's layer group the release
        OverlayGroup2 group = api.getApi(OverlayGroup2.class);
        boolean[] released = {false};
        group.registerObserver(overlay -> released[0] |= overlay == null);
        activity.onBackPressed();
        waitFor(() -> released[0]);
        pressOnDefaultMap("LayerManagerMainMenuButton", LayerManagerMenuButton.class);
        wms = top().getView().findViewById(R.id.layer_manager_layers_wms);
        ((ViewGroup) wms.getAdapter().getView(lastWms, null, wms)).getChildAt(5).performClick();
        idle();
        // editing the WMS layer shows its name
        assertEquals(wmsRow.label11, ((EditText) top().getView().findViewById(R.id.wms_show_overlay_name)).getText().toString());
        // the style icon of the point layer opens its style editor, the style linked in the layer table
        pressOnDefaultMap("LayerManagerMainMenuButton", LayerManagerMenuButton.class);
        manager = (LayerManagerFragment) top();
        shp = manager.getView().findViewById(R.id.layer_manager_layers_shp);
        int point = 0;
        while (manager.shpLayers.get(point).getShpType() != 1) point++;
        ((ViewGroup) shp.getAdapter().getView(point, null, shp)).getChildAt(3).performClick();
        idle();
        assertTrue(top() instanceof PointStyleEditorFragment);
        LayerManager registry = (LayerManager) api.getApi(ResourceRegistry.class);
        assertNotNull(registry.getTable().findBy("path", manager.shpLayers.get(point).path).style);
        // the WMS cache button only tells an offline ranger that the network is down
        activity.showMapFragment(false);
        idle();
        AbstractMapFragment map = (AbstractMapFragment) top();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        api.getService(WmsCacheMapViewButton.class).onViewClick(map, null);
        assertEquals(activity.getString(R.string.network_disconnect_error), ShadowToast.getTextOfLatestToast());
    }

    /** Slides a switch to the right (on) or back to the left (off), as a finger does. */
    private static void slide(View view, boolean on) {
        SlipButton b = (SlipButton) view;
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? b.backoffBmp.getWidth() - 1 : 0, 0, 0));
        idle();
    }

    /** The layers panel's switch turns the cached layers on (stored, and the map's tile layer shows), the setup list turns them off. */
    @Test
    public void patrolMapLayersPanel() throws Exception {
        AbstractMapFragment map = (AbstractMapFragment) top(); // the map the app opens with
        api.getService(MapLayerManagerMapViewButton.class).onViewClick(map, null);
        idle();
        slide(map.getView().findViewById(R.id.map_layers_manager_cached_button), true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("wms.layer.manager.cached.layers.visible", false));
        MapLayerProvider layers = (MapLayerProvider) api.getApi(OverlayGroup2.class);
        TileOverlay tile = ((AMapProvider) map.getDelegate()).overlays.get(layers.layers.get(0)); // the offline Google layer
        assertTrue(tile.isVisible());
        map.getView().findViewById(R.id.map_layers_manager_setup).performClick();
        idle();
        ListView list = top().getView().findViewById(R.id.layers_offlinelist);
        assertEquals("离线谷歌地图", ((NewMapLayerManagerSetupFragment.LayerItem) list.getAdapter().getItem(0)).getLayer().getLabel());
        slide(list.getAdapter().getView(0, null, list).findViewById(R.id.layer_visible), false);
        assertFalse(prefs.getBoolean("wms.layer.manager.cached.layers.visible", true));
        assertFalse(layers.layers.get(0).isVisible());
    }

}
