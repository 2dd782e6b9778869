/*
 * Hosts a pluggable map controller in a fragment, lays a user-configurable grid of action buttons
 * and a button panel over it, and draws the device position as a marker. On attach, the controller
 * and both plugin lists are looked up by registry name. Lifecycle callbacks are then relayed to
 * the controller and the plugins in a fixed order, and camera, selection, location and touch
 * events from the map fan out to the fragment's listener vectors. Button assignments live in the
 * private "Map" preferences under grid-size keys, with size-free keys as fallback;
 * ButtonGridAdapter resolves them lazily and caches them, and its change notifications drive the
 * panel refresh. A location updater moves the camera to each fix unless touches or selections have
 * raised a suspension counter above zero for a limited time, and ten quick map selections open the
 * button editor.
 */
package com.apps.lifecycle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;

/**
 * Registers itself with the controller's map for render, camera, target, location and touch events
 * and passes them on to its own listener vectors, so plugins subscribe here rather than on the
 * controller.
 */
public abstract class AbstractMapFragment extends BaseFragment implements FragmentHost.BackPressListener, MapContainer, TargetListener,
    CameraListener, GeoPointListener, RenderListener, TouchListener, FragmentHost.ResumeCallback
{
    public static final String TAG = "AbstractMapFragment";
    /** placeholder cached for grid cells without a button */
    public static final InfoWindow EMPTY_ITEM = new ViewEventAdapter()
    {
        @Override
        public Bitmap getBitmap()
        {
            return null;
        }

        @Override
        public String getLabel()
        {
            return null;
        }

        @Override
        public String getName()
        {
            return null;
        }

        @Override
        public String getToolTip()
        {
            return null;
        }
    };
    /**
     * Shared by the grid view and the button panel: the grid shows every row except the last, the
     * panel shows the last row, and both read cells through getItem.
     */
    public final ButtonGridAdapter buttonAdapter = new ButtonGridAdapter();
    /**
     * Non-null only while location updates are enabled through setEnabled; its activeCount decides
     * whether fixes move the camera and what getContainerId reports.
     */
    public LocationUpdater locationTracker = null;
    /**
     * When true, cells show add icons or delete badges, and clicks edit the layout instead of
     * running buttons.
     */
    public boolean editMode = false;
    /**
     * Consecutive map selections counted toward opening the editor; reset by a delayed task or
     * when the editor opens.
     */
    public int editCountdown = 0;
    public Toast toast = null;
    /**
     * Filled in onAttach from the registered MapLifecycleListener implementations; stays empty
     * when no map controller could be loaded.
     */
    public List<MapLifecycleListener> plugins = new Vector<>();
    public List<MapLifecycle> mapPlugins = new Vector<>();
    public MapController mapView = null;
    public LocationOverlay locationOverlay = new LocationOverlay();
    /**
     * Never assigned within this class; refreshLayers and LocationTracker do nothing while it is
     * null.
     */
    public LocationTracker mapTracker = null;
    public Vector<CameraListener> cameraListeners = new Vector<>();
    public Vector<TargetListener> targetListeners = new Vector<>();
    /**
     * Listeners registered through addLocationListener; onLocation forwards each point to them.
     */
    public Vector<GeoPointListener> targetChangeListeners = new Vector<>();
    /**
     * Told setActive when location updates start or stop, and onPause when tracking is suspended
     * or resumed.
     */
    public Vector<Pausable> locationStateListeners = new Vector<>();
    /**
     * Moved by LocationTracker on each selection and cleared by refreshLayers.
     */
    public Vector<ResetListener> scaleListeners = new Vector<>();
    public Vector<TouchListener> touchListeners = new Vector<>();
    public ViewGroup rootView = null;
    /**
     * The private "Map" preferences, set in onAttach; the button layout, controller name and last
     * camera are all stored here.
     */
    public SharedPreferences prefs = null;
    public SettingsStore configStore = null;
    /**
     * Listener on configStore that reacts to button setting changes; onResume adds it once and
     * onPause removes it.
     */
    public SettingsStore.SettingsListener configListener = null;
    /** Registered while resumed: after a login the grid asks its buttons again whether the user may use them. */
    public AuthManager.AuthObserver authObserver = null;
    /**
     * Passed to LocationUpdater.startWithInterval when setEnabled starts updates; a change takes
     * effect only on the next start.
     */
    public long minTime = 0L;
    public float minDistance = 0.0f;
    /**
     * Saved and restored with instance state; decides whether onRelease asks the host for an empty
     * fragment or behaves like back.
     */
    public boolean hostHandlesBack = false;
    /**
     * Lazily filled cache of the LocationService, guarded by its own monitor in
     * getLocationService.
     */
    public final Holder<LocationService> locationServiceSlot = new Holder<>();

    /**
     * Subscribes the edit-mode countdown to map selections, which onCoordinateSelected forwards to
     * targetListeners.
     */
    public AbstractMapFragment()
    {
        super();
        TargetListener listener = this::onTargetMoved;

        if (!this.targetListeners.contains(listener))
        {
            this.targetListeners.add(listener);
        }
    }

    /**
     * Writes a size-free button key into the same "Map" preferences the fragment reads, so it
     * works without a fragment instance.
     */
    public static void saveButtonName(ApiImplContext ctx, String name, int x, int y)
    {
        putButtonName(ctx.getContext().getSharedPreferences("Map", Context.MODE_PRIVATE), name, x, y);
    }

    /**
     * Counts selections toward opening the editor. From the fourth selection on, a toast shows how
     * many remain, and the tenth enables edit mode; for example, after the sixth selection
     * countdown is 10 - 6 = 4. Does nothing while the editor is open or the view is gone.
     */
    private void onTargetMoved(GeoPoint point)
    {
        if (this.editMode)
        {
            return;
        }

        final View view = this.getView();

        if (view != null)
        {
            // selecting the map ten times in a row opens the button layout editor
            this.editCountdown++;
            int countdown = 10 - this.editCountdown;

            if (countdown < 0)
            {
                countdown = 0;
            }

            if (countdown == 0)
            {
                // Reset before switching, so the next editor session starts counting from zero.
                this.editCountdown = 0;
                if (this.toast != null)
                {
                    // dismiss prior toast message
                    this.toast.cancel();
                }
                this.setEditMode(true);
            }
            else if (this.editCountdown > 3)
            {
                // show text message for edit mode countdown
                if (this.toast != null)
                {
                    this.toast.cancel();
                }
                // The message is prefix, remaining count, suffix, so the number can sit anywhere
                // in the translated sentence.
                String message = this.getString(R.string.app_map_fragment_layout_editor_prefix) + countdown + this.getString(R.string.app_map_fragment_layout_editor_suffix);
                this.toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                // Each toast posts its own reset and selections one to three post none, so the
                // reset from the fourth selection clears the count first: selections four to ten
                // must fall within ten seconds of the fourth.
                this.toast.show();
                // reset countdown after 10 second
                view.postDelayed(this::resetCountdown, 10000);
            }
        }
    }

    private void resetCountdown()
    {
        this.editCountdown = 0;
    }

    @Override
    public void setDelegateClass(Class<? extends MapController> delegate)
    {
        // Selecting the controller already in use does nothing, so the fragment is not rebuilt.
        if (this.mapView != null && this.mapView.getClass().equals(delegate))
        {
            return;
        }
        // The preference is written and the host shows a new map fragment, whose onAttach picks
        // the saved controller.
        saveMapViewName(this.apiImplContext(), this.prefs, delegate);
        BaseActivity host = (BaseActivity) this.getActivity();

        // Only hosts implementing FragmentHost are asked to rebuild; otherwise the saved name
        // takes effect the next time a map fragment attaches.
        if (host instanceof FragmentHost)
        {
            host.showMapFragment(this.hostHandlesBack, false);
        }
    }

    /**
     * Stores the name from the MenuButtonInfo annotation, which onAttach later resolves with
     * findApiImpl; a class without that annotation is not saved and the previous choice stays.
     */
    public static void saveMapViewName(ApiImplContext ctx, SharedPreferences prefs, Class<? extends MapController> delegate)
    {
        MenuButtonInfo menu = delegate.getAnnotation(MenuButtonInfo.class);

        if (menu == null)
        {
            return;
        }

        // The remove and the put share one editor, so the net effect is a single overwrite,
        // applied asynchronously.
        prefs.edit().remove("MapView").putString("MapView", menu.name()).apply();
    }

    /**
     * Loads the map controller and both plugin lists before any view exists; onCreate,
     * onCreateView and onActivityCreated rely on mapView and the lists set here.
     */
    @Override
    @Deprecated
    public void onAttach(final Context ctx)
    {
        super.onAttach(ctx);
        ApiImplContext app = this.apiImplContext();
        boolean debug = app.isDebugEnabled();
        long start = 0;
        long method = debug ? System.currentTimeMillis() : 0;
        this.configStore = app.getApi(SettingsStore.class);
        // All map preferences share the file "Map".
        SharedPreferences prefs = this.prefs = app.getContext().getSharedPreferences("Map", Context.MODE_PRIVATE);
        // load map controller
        MapController map;

        try
        {
            // A missing key defaults to AMAP, and the next line also maps a stored empty name to
            // AMAP.
            String name = prefs.getString("MapView", "AMAP");
            Class<?> type = app.findApiImpl(!name.isEmpty() ? name : "AMAP", MapController.class);
            // A name without a registered implementation leaves map null and sends control to the
            // fallback below.
            map = type != null ? (MapController)app.getService(type) : null;
        }
        catch (Exception e)
        {
            if (app.isDebugEnabled())
            {
                app.logError(TAG, e);
            }
            map = null;
        }

        this.mapView = map;

        if (map == null)
        {
            ApiImplContext fallback = this.apiImplContext();
            MapController found = null;

            // Fallback: tries the registered controllers in order, keeps the first whose service
            // can be created and saves its name, so the next attach resolves it directly. A null
            // service throws at getClass and is skipped like any other failure.
            for (Class<?> type : fallback.getApiImpls(MapController.class))
            {
                try
                {
                    MapController candidate = (MapController)fallback.getService(type);
                    saveMapViewName(fallback, this.prefs, candidate.getClass());
                    found = candidate;
                }
                catch (Exception e)
                {
                    if (fallback.isDebugEnabled())
                    {
                        fallback.logError(TAG, e);
                    }
                    continue;
                }
                // Reached only after a candidate succeeded; failures continue with the next type.
                break;
            }

            this.mapView = found;
        }

        // Without any controller, the plugins are never loaded, so later lifecycle loops run over
        // empty lists.
        if (this.mapView == null)
        {
            return;
        }

        this.mapView.attachContext(ctx);

        // Each listener service is created on its own, so one failing constructor does not stop
        // the others; in debug mode, creation longer than 100 ms is reported.
        for (Class<?> type : app.getApiImpls(MapLifecycleListener.class))
        {
            try
            {
                if (debug)
                {
                    start = System.currentTimeMillis();
                }
                MapLifecycleListener listener = (MapLifecycleListener)app.getService(type);

                if (listener != null)
                {
                    this.plugins.add(listener);
                }
                if (debug && System.currentTimeMillis() - start > 100)
                {
                    app.debug(type + " <init> has run a long time " + (System.currentTimeMillis() - start));
                }
            }
            catch (Exception e)
            {
                if (app.isDebugEnabled())
                {
                    app.logError(TAG, e);
                }
            }
        }

        // Same loading for MapLifecycle plugins; these receive the controller and container only
        // later, in onActivityCreated.
        for (Class<?> type : app.getApiImpls(MapLifecycle.class))
        {
            try
            {
                if (debug)
                {
                    start = System.currentTimeMillis();
                }
                MapLifecycle plugin = (MapLifecycle)app.getService(type);

                if (plugin != null)
                {
                    this.mapPlugins.add(plugin);
                }
                if (debug && System.currentTimeMillis() - start > 100)
                {
                    app.debug(type + " <init> has run a long time " + (System.currentTimeMillis() - start));
                }
            }
            catch (Exception e)
            {
                if (app.isDebugEnabled())
                {
                    e.printStackTrace();
                }
            }
        }

        // The whole method is reported when it takes longer than 200 ms.
        if (debug && System.currentTimeMillis() - method > 200)
        {
            app.debug("MapFragment onAttach has run a long time " + (System.currentTimeMillis() - method));
        }
    }

    /**
     * Consumes back only to leave edit mode; returning false lets the host handle it.
     */
    @Override
    public boolean onBackPressed()
    {
        if (this.editMode)
        {
            this.setEditMode(false);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds the view tree once and keeps it in rootView; later calls return the same tree, so the
     * map, grid and panel survive view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle saved)
    {
        ApiImplContext app = this.apiImplContext();
        boolean debug = app.isDebugEnabled();
        long start = 0;
        long method = debug ? System.currentTimeMillis() : 0;
        Context ctx = inflater.getContext();

        if (this.rootView == null)
        {
            this.rootView = new RelativeLayout(ctx);
            this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // create mapview container
            ViewGroup view = new RelativeLayout(ctx);
            // Child ids are lookup keys used elsewhere: text1 holds the map, text2 the grid that
            // setEditMode and onSettingsChanged find, icon the panel, and button3 the centre
            // image.
            view.setId(android.R.id.text1);
            // Added first, so the grid and panel added later draw above the map inside the
            // RelativeLayout.
            this.rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // create button panel
            LinearLayout linear = new LinearLayout(ctx);
            linear.setOrientation(LinearLayout.VERTICAL);
            GridView gridView = new ButtonGridView(ctx);
            gridView.setId(android.R.id.text2);
            gridView.setAdapter(this.buttonAdapter);
            // Height 0 with weight 1 lets the grid take all space above the panel, whose height
            // follows its content.
            linear.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            // register data set observer
            final ButtonPanel buttonPanel = new ButtonPanel(ctx);
            buttonPanel.setId(android.R.id.icon);
            // Every notifyDataSetChanged of the shared adapter schedules a panel refresh through
            // this observer.
            LayoutRefreshObserver observer = new LayoutRefreshObserver(buttonPanel);
            this.buttonAdapter.registerDataSetObserver(observer);
            // Posted so the first fill runs after layout, when the containers have the width that
            // refreshButtons divides.
            buttonPanel.post(() -> this.refreshPanel(buttonPanel));
            // add button panel to linear layout
            linear.addView(buttonPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // add linear layout to rootview
            this.rootView.addView(linear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // attach mapview
            view = (ViewGroup)this.rootView.findViewById(android.R.id.text1);
            MapController map = this.mapView;

            // The map and its five subscriptions are wired only on the first build; a reused
            // rootView is already attached.
            if (map != null)
            {
                map.attachView(view);
                MapApi model = this.mapView.getMap();
                // Each subscription points at this fragment, which forwards to its own listener
                // vectors.
                model.addRenderer((RenderListener)this);
                model.addCameraListener((CameraListener)this);
                model.addTargetListener((TargetListener)this);
                model.addLocationListener((GeoPointListener)this);
                model.addTouchListener((TouchListener)this);
            }

            // Plugins get onViewCreated once per rootView, not on each onCreateView call.
            for (MapLifecycleListener plugin : this.plugins)
            {
                if (debug)
                {
                    start = System.currentTimeMillis();
                }
                plugin.onViewCreated(this);
                if (debug && (System.currentTimeMillis() - start > 100))
                {
                    app.debug(plugin.getClass() + ".onViewCreated has run a long time " + (System.currentTimeMillis() - start));
                }
            }

            // The centre image starts hidden; it is added last, so it draws over everything when
            // made visible.
            ImageView image = new ImageView(ctx);
            image.setImageBitmap(loadAssetBitmap("mapcenter.png"));
            image.setId(android.R.id.button3);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setVisibility(View.GONE);
            this.rootView.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            // A reused rootView may still sit in its previous container; it is detached first
            // because a view can have only one parent.
            ViewGroup view = (ViewGroup)this.rootView.getParent();

            if (view != null)
            {
                view.removeView(this.rootView);
            }
        }

        if (debug && System.currentTimeMillis() - method > 200)
        {
            app.debug("MapFragment.onCreateView has run a long time " + (System.currentTimeMillis() - method));
        }

        return this.rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (this.authObserver != null)
        {
            this.apiImplContext().getApi(AuthManager.class).unregisterObserver(this.authObserver);
            this.authObserver = null;
        }

        if (this.configListener != null)
        {
            // The field is cleared before removal, so a failed removal still lets onResume
            // register a fresh listener.
            SettingsStore.SettingsListener configListener = this.configListener;
            this.configListener = null;

            try
            {
                this.configStore.removeListener(configListener);
            }
            catch (Exception e)
            {
            }
        }

        // The overlay stops receiving fixes while paused; failures of the service lookup are
        // ignored.
        final LocationOverlay overlay = this.locationOverlay;

        try
        {
            ObserverRegistry service = this.getLocationService();

            if (service != null)
            {
                service.unregisterObserver(overlay);
            }
        }
        catch (Exception e)
        {
        }

        // Listener plugins pause first, then map plugins, then the controller.
        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onPause(this);
        }

        for (MapLifecycle plugin : this.mapPlugins)
        {
            plugin.pause();
        }

        if (this.mapView == null)
        {
            return;
        }
        else
        {
            this.mapView.onPause();
        }

        MapApi map = this.mapView.getMap();

        if (map == null)
        {
            return;
        }

        // The camera is stored as floats, so the saved coordinates keep only float precision.
        CameraPosition2 camera = map.getCameraPosition();

        if (camera != null)
        {
            GeoPoint pivot = camera.getTarget();
            float longitude = (float)pivot.getLongitude();
            float latitude = (float)pivot.getLatitude();
            float altitude = (float)pivot.getAltitude();
            float zoom = (float)camera.getZoom();
            SharedPreferences.Editor editor = this.prefs.edit();

            // A camera at longitude -180 or at zoom exactly 16 is not saved, and the previous
            // values stay in the preferences.
            if (longitude != -180.0 && zoom != 16.0)
            {
                editor.putFloat("MapView.Target.Longitude", longitude);
                editor.putFloat("MapView.Target.Latitude", latitude);
                editor.putFloat("MapView.Target.Altitude", altitude);
                editor.putFloat("MapView.Zoom", zoom);
                editor.apply();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final View view = this.rootView;
        AuthManager auth = this.apiImplContext().getApi(AuthManager.class);

        // as the main menu does, the grid shows the buttons the user may use once logged in
        if (this.authObserver == null && auth != null && view != null)
        {
            // The callback is posted to the view's queue, and clearing the cache makes getItem
            // rebuild each cell, calling isAuthorized again.
            this.authObserver = (id, url, user, password, token, encrypted, state, code) -> view.post(() -> {
                if (this.isAdded()) this.buttonAdapter.clearCache(); // a grid that is gone asks nothing
            });
            auth.registerObserver(this.authObserver);
        }

        if (view != null)
        {
            // hide soft Keyboard
            InputMethodManager mgr = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mgr != null && mgr.isActive())
            {
                mgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }

        MapController map = this.mapView;

        // Without a controller or a map, the method stops here, so the settings listener, camera
        // restore, plugin resume and overlay setup are all skipped.
        if (map == null)
        {
            return;
        }

        MapApi model = map.getMap();

        if (model == null)
        {
            return;
        }

        ApiImplContext app = this.apiImplContext();
        boolean debug = app.isDebugEnabled();
        long start = 0;
        long method = debug ? System.currentTimeMillis() : 0;

        if (this.configListener == null)
        {
            // The listener stays in the field so onPause can remove exactly this instance.
            SettingsStore.SettingsListener listener = keys -> this.onSettingsChanged(keys);
            this.configListener = listener;
            SettingsStore configStore = this.configStore;

            if (configStore != null)
            {
                configStore.addListener(listener);
            }
        }

        CameraUpdater updater = model.getCameraUpdater();

        if (updater != null)
        {
            // The point reads the preferences on each getter call, so it carries what onPause
            // saved; on the first start the defaults apply: latitude 39, longitude 116, altitude
            // 50 and zoom 10.
            GeoPoint point = new GeoPoint()
            {
                @Override
                public double getAltitude()
                {
                    return AbstractMapFragment.this.prefs.getFloat("MapView.Target.Altitude", 50.0f);
                }

                @Override
                public double getLatitude()
                {
                    return AbstractMapFragment.this.prefs.getFloat("MapView.Target.Latitude", 39.0f);
                }

                @Override
                public double getLongitude()
                {
                    return AbstractMapFragment.this.prefs.getFloat("MapView.Target.Longitude", 116.0f);
                }

                @Override
                public String getCRS()
                {
                    return AbstractMapFragment.this.mapView.getMap().getCRS();
                }
            };

            updater.moveToZoom(point, this.prefs.getFloat("MapView.Zoom", 10.0f));
        }

        // The controller resumes before the plugins, the reverse of onPause, where plugins pause
        // first.
        this.mapView.onResume();

        for (final MapLifecycleListener plugin : this.plugins)
        {
            if (debug)
            {
                start = System.currentTimeMillis();
            }
            plugin.onResume(this);
            if (debug && System.currentTimeMillis() - start > 100)
            {
                app.debug(plugin.getClass() + ".onResume has run a long time " + (System.currentTimeMillis() - start));
            }
        }

        // Map plugins resume through load, the same call onCameraIdle uses after a camera move.
        for (MapLifecycle mapLifeCycle : this.mapPlugins)
        {
            if (debug)
            {
                start = System.currentTimeMillis();
            }
            mapLifeCycle.load();
            if (debug && System.currentTimeMillis() - start > 100)
            {
                app.debug(mapLifeCycle.getClass() + ".resume has run a long time " + (System.currentTimeMillis() - start));
            }
        }

        // update overlay parameters
        final LocationOverlay overlay = this.locationOverlay;
        Activity activity = this.getActivity();

        if (activity != null)
        {
            Resources resources = activity.getResources();

            // gps overlay parameters
            if (resources != null)
            {
                // Worked example at densityDpi 160: square is 25600, sqrt(51200) is about 226.3,
                // and times 0.001 / 0.0254 that gives pixelsPerMeter of about 8.91; the icons
                // become 50 px and the minimum accuracy radius about 71.3 px.
                int density = resources.getDisplayMetrics().densityDpi;
                int square = density * density;
                overlay.pixelsPerMeter = (float)(Math.sqrt(square + square) * 0.001f / 0.0254f);
                int iconSize = (int)(overlay.pixelsPerMeter * 5.656f);
                // Icons are loaded once and kept across resumes, so a later density change does
                // not rescale them.
                if (overlay.bearingIcon == null)
                {
                    overlay.bearingIcon = this.loadScaledAssetBitmap("gpspos.png", iconSize, iconSize);
                }
                if (overlay.plainIcon == null)
                {
                    overlay.plainIcon = this.loadScaledAssetBitmap("gpspos1.png", iconSize, iconSize);
                }
                // Blue at alpha 51 of 255, used to fill the accuracy circle.
                overlay.color = Color.argb(51, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE));
                overlay.accuracyRadius = overlay.pixelsPerMeter * 8.0f;
            }
        }

        // Pairs with the unregister in onPause; exceptions are swallowed, so a missing service
        // does not stop resume.
        try
        {
            ObserverRegistry service = this.getLocationService();

            if (service != null)
            {
                service.registerObserver(overlay);
            }
        }
        catch (Exception e)
        {
        }

        if (debug && System.currentTimeMillis() - method > 200)
        {
            app.debug("MapFragment.onResume has run a long time " + (System.currentTimeMillis() - method));
        }
    }

    /**
     * Each touch suspends camera following for 15 seconds: activeCount rises by one now and falls
     * by one later, so following resumes 15 seconds after the last touch.
     */
    @Override
    public void onTouch(MotionEvent event)
    {
        for (TouchListener listener : this.touchListeners)
        {
            listener.onTouch(event);
        }

        if (this.locationTracker != null)
        {
            // pause following the location while the user handles the map
            this.locationTracker.setTracking(true);
            // new Handler() binds to the looper of the calling thread, here the thread that
            // delivers touches.
            new Handler().postDelayed(() -> this.stopTracking(), 15000L);
        }
    }

    private void onSettingsChanged(List<String> keys)
    {
        // only changes of button settings need a refresh
        if (keys != null)
        {
            boolean found = false;

            for (String key : keys)
            {
                if (key != null && key.startsWith("mobile.mapview.button."))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                return;
            }
        }

        // Reached when the keys include a button key or when the key list is null, which counts as
        // a change of everything.
        final View child = this.rootView.findViewById(android.R.id.text2);

        if (child instanceof ButtonGridView)
        {
            ListAdapter adapter = ((ButtonGridView)child).getAdapter();

            if (adapter instanceof ButtonGridAdapter)
            {
                final ButtonGridAdapter grid = (ButtonGridAdapter)adapter;
                final SettingsStore store = this.configStore;

                // Cancelling the previous runnable restarts the ten-second wait, so a burst of
                // changes leads to one migration; the runnable itself runs on the UI thread and
                // hands the work to the executor.
                if (grid.pendingRefresh != null)
                {
                    child.removeCallbacks(grid.pendingRefresh);
                }

                // wait 10 seconds to aggregate value updates in a batch
                child.postDelayed(grid.pendingRefresh = () -> grid.scheduleMigration(store, child), 10000L);
            }
        }
    }

    /**
     * Three cases: enabling starts a new updater, enabling again resets its suspension count so
     * following resumes at once, and disabling stops and drops the updater.
     */
    @Override
    public void setEnabled(boolean active)
    {
        if (active && this.locationTracker == null)
        {
            this.locationTracker = new LocationUpdater();
            BaseActivity host = (BaseActivity) this.getActivity();
            // Updates start if either fine or coarse location is granted; with neither, the
            // updater is discarded and the listeners are not told.
            boolean error = PermissionChecker.checkPermission(host, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkPermission(host, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

            if (error)
            {
                this.locationTracker = null;
                return;
            }

            // A failed start is logged, but the listeners are still told that location is active.
            try
            {
                this.locationTracker.startWithInterval(this.apiImplContext(), this.minTime, this.minDistance);
            }
            catch (final IllegalStateException e)
            {
                if (this.apiImplContext().isDebugEnabled())
                {
                    this.apiImplContext().logError(TAG, e);
                }
            }

            for (final Pausable state : this.locationStateListeners)
            {
                state.setActive(true);
            }
        }
        else if (active)
        {
            this.locationTracker.activeCount = 0;
        }
        else if (this.locationTracker != null)
        {
            // Disabling stops updates and drops the updater, so getContainerId reports 0
            // afterwards.
            this.locationTracker.stop();
            this.locationTracker = null;

            for (final Pausable state : this.locationStateListeners)
            {
                state.setActive(false);
            }
        }
    }

    /**
     * Returns 0 when updates are off, 1 when the camera follows fixes, and 2 while touches or
     * selections have suspended following.
     */
    @Override
    public int getContainerId()
    {
        return this.locationTracker == null ? 0 : this.locationTracker.activeCount > 0 ? 2 : 1;
    }

    /**
     * Clears the whole "Map" file, so the saved controller name and camera go too, not only the
     * button keys.
     */
    public static void clearButtonPrefs(ApiImplContext ctx)
    {
        ctx.getContext().getSharedPreferences("Map", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** converts a length in inches to pixels */
    public static int inchToPx(float inches, DisplayMetrics metrics)
    {
        // Truncates toward zero: 0.31496063 inch at densityDpi 420 gives 132 px.
        return (int)(metrics.densityDpi * inches);
    }

    /** id of button at specific position
     * @param x vertical position
     * @param y horizontal position
     * @return the id of button at specified coordinates
     */
    public static String buttonKey(int x, int y)
    {
        // Size-free key read by getButtonName; getItem consults it only when the grid-size key is
        // absent.
        return "MapViewButton." + x + "." + y;
    }

    /**
     * Cells past the middle row or column are counted from the far edge as negative offsets, so a
     * cell keeps its key relative to the nearer edge. Example: rows 5, cols 4, x 3, y 1 gives x 3
     * - 5 = -2 and y 1 (1 is not above 1.5), so the key is MapViewButton.5X4.-2.1.
     */
    public static String gridButtonKey(int x, int y, int rows, int cols)
    {
        return "MapViewButton." + rows + "X" + cols + "." + (x > ((rows - 1) / 2.0f) ? x - rows : x) + "."
                + (y > ((cols - 1) / 2.0f) ? y - cols : y);
    }

    /**
     * Returns null when the key is absent, and an empty string for a cell that was deliberately
     * cleared.
     */
    public static String getButtonName(SharedPreferences prefs, int x, int y)
    {
        return prefs.getString(buttonKey(x, y), null);
    }

    /** save button name to shared preferences
     * @param x button row index
     * @param y button column index
     */
    public static void putButtonName(SharedPreferences prefs, String name, int x, int y)
    {
        // Writing an empty string still makes the key present, so getItem's fallback chain stops
        // at this key instead of trying the next one.
        String key = buttonKey(x, y);
        // if value is null an empty string will be stored
        prefs.edit().remove(key).putString(key, name == null ? "" : name).apply();
    }

    public static void putGridButtonName(SharedPreferences prefs, String name, int row, int col, int rows, int cols)
    {
        // An empty value under the grid key marks the cell as cleared: getItem finds the key and
        // shows no button instead of consulting the size-free keys.
        String key = gridButtonKey(row, col, rows, cols);
        // if value is null an empty string will be stored
        prefs.edit().remove(key).putString(key, name == null ? "" : name).apply();
    }

    /**
     * Same offset scheme as gridButtonKey, but with the settings-store prefix that
     * onSettingsChanged watches and migrateButtons reads.
     */
    public static String mobileButtonKey(int x, int y, int rows, int cols)
    {
        return "mobile.mapview.button." + rows + "X" + cols + "." + (x > ((rows - 1) / 2.0f) ? x - rows : x) + "."
                + (y > ((cols - 1) / 2.0f) ? y - cols : y);
    }

    /**
     * Matches DialogInterface.OnClickListener, so it can be passed as a method reference.
     */
    public static void dismissDialog(DialogInterface di, int which)
    {
        di.dismiss();
    }

    /**
     * Used by the first post in onCreateView, before the observer has seen any change.
     */
    private void refreshPanel(ButtonPanel panel)
    {
        panel.refreshButtons(this.buttonAdapter);
    }

    /**
     * Undoes one setTracking(true) from a touch or selection; does nothing if updates were
     * disabled in the meantime.
     */
    private void stopTracking()
    {
        LocationUpdater updater = this.locationTracker;

        if (updater != null)
        {
            updater.setTracking(false);
        }
    }

    /**
     * Fits the bitmap inside width by height and keeps its aspect ratio by taking the smaller
     * scale; it may enlarge too. Example: 64x32 into 30x30 uses 0.46875 and gives 30x15.
     */
    public Bitmap scaleBitmap(Bitmap source, int width, int height)
    {
        if (source == null)
        {
            return null;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = (float)width / sourceWidth;
        float scaleY = (float)height / sourceHeight;
        if (scale > scaleY)
        {
            scale = scaleY;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Returns null when the asset cannot be opened; the stream is closed on both paths.
     */
    public Bitmap loadAssetBitmap(String name)
    {
        Bitmap bitmap = null;
        InputStream stream = null;

        try
        {
            stream = apiImplContext().getContext().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(stream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Uses the mean of the two scales, so for a non-square source the result can exceed the box on
     * one side. Example: 40x20 into 50x50 averages 1.25 and 2.5 to 1.875, which gives about 75x38.
     */
    public Bitmap loadScaledAssetBitmap(String name, int width, int height)
    {
        Bitmap bitmap = null;
        InputStream stream = null;

        try
        {
            stream = apiImplContext().getContext().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(stream);
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            // average of the horizontal and vertical scale
            float scale = ((float)height / sourceHeight + (float)width / sourceWidth) / 2.0f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Stores under the grid-size key for the adapter's current rows and columns, so the same cell
     * under another grid size is unaffected.
     */
    public void saveButtonClass(int row, int col, Class<? extends InfoWindow> clazz)
    {
        int rows = this.buttonAdapter.rows;
        int cols = this.buttonAdapter.columns;
        String name = null;

        // A null class is saved as null, which clears the cell; a class is saved under the name
        // its registry annotation gives (the class name without one), as getItem looks it up.
        if (clazz != null)
        {
            name = BaseApplication.getImplName(clazz);
        }

        putGridButtonName(this.prefs, name, row, col, rows, cols);
    }

    /**
     * Forwards the map's location callbacks to the listeners added through addLocationListener.
     */
    @Override
    public void onLocation(GeoPoint point)
    {
        for (GeoPointListener listener : this.targetChangeListeners)
        {
            listener.onLocation(point);
        }
    }

    @Override
    public void onCameraMove(CameraPosition2 position)
    {
        // Map plugins are paused while the camera moves and resumed in onCameraIdle.
        for (MapLifecycle plugin : this.mapPlugins)
        {
            plugin.pause();
        }

        // Listeners see the move only after the plugins are paused.
        for (CameraListener listener : this.cameraListeners)
        {
            listener.onCameraMove(position);
        }
    }

    @Override
    public void removeCameraListener(CameraListener listener)
    {
        this.cameraListeners.remove(listener);
    }

    @Override
    public void removeLocationListener(GeoPointListener listener)
    {
        this.targetChangeListeners.remove(listener);
    }

    /**
     * Draws nothing itself; the position marker reaches the map through its cache instead.
     */
    @Override
    public void onDraw(GL10 gl, Projection2 projection)
    {
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    /**
     * Fans selections out to targetListeners, which include the edit-mode countdown added by the
     * constructor.
     */
    @Override
    public void onCoordinateSelected(GeoPoint point)
    {
        for (TargetListener listener : this.targetListeners)
        {
            listener.onCoordinateSelected(point);
        }
    }

    @Override
    public void onCameraIdle(CameraPosition2 position)
    {
        for (CameraListener listener : this.cameraListeners)
        {
            listener.onCameraIdle(position);
        }

        // Resumes the plugins paused in onCameraMove.
        for (MapLifecycle plugin : this.mapPlugins)
        {
            plugin.load();
        }
    }

    /**
     * Duplicates are ignored, so a listener added twice is called once and removed by one call.
     */
    @Override
    public void addCameraListener(CameraListener listener)
    {
        if (!this.cameraListeners.contains(listener))
        {
            this.cameraListeners.add(listener);
        }
    }

    @Override
    public void addLocationListener(GeoPointListener listener)
    {
        if (!this.targetChangeListeners.contains(listener))
        {
            this.targetChangeListeners.add(listener);
        }
    }

    /**
     * Needs the view built by onCreateView. Dropping the cached items and notifying makes every
     * cell, and through the observer the panel, redraw with or without edit icons.
     */
    public void setEditMode(boolean editing)
    {
        if (this.editMode != editing)
        {
            this.editMode = editing;
            View child = this.rootView.findViewById(android.R.id.text2);

            if (child instanceof ButtonGridView)
            {
                GridView grid = (ButtonGridView)child;
                ((ButtonGridAdapter)grid.getAdapter()).buttons.clear();
                ((ButtonGridAdapter)grid.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when the map is released: with hostHandlesBack the host swaps in an empty fragment,
     * otherwise it acts like back and leaves edit mode.
     */
    @Override
    public void onRelease()
    {
        if (this.hostHandlesBack)
        {
            BaseActivity host = (BaseActivity) this.getActivity();

            if (host instanceof FragmentHost)
            {
                host.showEmptyFragment(true);
            }
        }
        else
        {
            this.onBackPressed();
        }
    }

    @Override
    public MapController getDelegate()
    {
        return this.mapView;
    }

    /**
     * Caches the first non-null service under the holder's lock; a null lookup is not cached and
     * is retried on the next call.
     */
    public LocationService getLocationService()
    {
        synchronized(this.locationServiceSlot)
        {
            LocationService service = this.locationServiceSlot.get();

            if (service == null)
            {
                ApiImplContext app = this.apiImplContext();

                if (app != null)
                {
                    service = app.getApi(LocationService.class);

                    if (service != null)
                    {
                        this.locationServiceSlot.set(service);
                    }
                }
            }

            return service;
        }
    }

    /**
     * Ends one selection started by LocationTracker: the tracker's count drops by one and each
     * scale listener is cleared.
     */
    public void refreshLayers()
    {
        if (this.mapTracker == null)
        {
            return;
        }

        this.mapTracker.release();

        for (ResetListener listener : this.scaleListeners)
        {
            listener.clear();
        }
    }

    /**
     * There is nothing to commit or discard, so apply, cancel and stash report success.
     */
    @Override
    public boolean apply()
    {
        return true;
    }

    @Override
    public boolean cancel()
    {
        return true;
    }

    @Override
    public MapApi getMap()
    {
        return this.mapView == null ? null : this.mapView.getMap();
    }

    /**
     * Runs after onAttach, so the plugins get a controller that already has its context; onDestroy
     * detaches them again with nulls.
     */
    @Override
    public void onActivityCreated(Bundle data)
    {
        super.onActivityCreated(data);
        MapController map = this.mapView;

        if (map != null)
        {
            map.onCreate(data);
            ApiImplContext app = this.apiImplContext();
            boolean debug = app.isDebugEnabled();
            long started = 0;
            long start = debug ? System.currentTimeMillis() : 0;

            for (MapLifecycle mapLifeCycle : this.mapPlugins)
            {
                if (debug)
                {
                    started = System.currentTimeMillis();
                }
                mapLifeCycle.setMap(this.mapView);
                mapLifeCycle.attach((MapContainer)this);
                if (debug && System.currentTimeMillis() - started > 100)
                {
                    app.debug(mapLifeCycle.getClass().getName() + " setMapView and setMapFragment has run a long time " + (System.currentTimeMillis() - started));
                }
            }

            if (debug && System.currentTimeMillis() - start > 200)
            {
                app.debug("MapFragment.onActivityCreated has run a long time " + (System.currentTimeMillis() - start));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    /**
     * Restores hostHandlesBack written by onSaveInstanceState before the plugins see the saved
     * bundle.
     */
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        if (saved != null) this.hostHandlesBack = saved.getBoolean("hostHandlesBack");
        ApiImplContext app = this.apiImplContext();
        boolean debug = app.isDebugEnabled();
        long start = 0;
        long method = debug ? System.currentTimeMillis() : 0;

        for (MapLifecycleListener plugin : this.plugins)
        {
            if (debug)
            {
                start = System.currentTimeMillis();
            }
            plugin.onCreate(this, saved);
            if (debug && System.currentTimeMillis() - start > 100)
            {
                app.debug(plugin.getClass() + ".onCreate has run a long time " + (System.currentTimeMillis() - start));
            }
        }

        if (debug && System.currentTimeMillis() - method > 200)
        {
            app.debug("MapFragment.onCreate has run a long time " + (System.currentTimeMillis() - method));
        }
    }

    /**
     * Tears down in this order: plugins, then map plugins lose their controller and container,
     * then the controller; finally location updates stop and the migration executor shuts down,
     * after which new migrations are dropped silently by DiscardOldestPolicy instead of throwing.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onDestroy(this);
        }

        for (MapLifecycle mapLifeCycle : this.mapPlugins)
        {
            mapLifeCycle.setMap((MapController)null);
            mapLifeCycle.attach((MapContainer)null);
        }

        if (this.mapView != null)
        {
            this.mapView.onDestroy();
        }

        this.setEnabled(false);
        this.buttonAdapter.executor.shutdown();
    }

    /**
     * Plugins are told onDetach each time the view is destroyed, while rootView itself is kept for
     * reuse.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onDetach(this);
        }
    }

    /**
     * Plugins receive onHidden as their low-memory signal before the controller's onLowMemory.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onHidden(this);
        }

        if (this.mapView != null)
        {
            this.mapView.onLowMemory();
        }
    }

    /**
     * hostHandlesBack is saved here and read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle saved)
    {
        super.onSaveInstanceState(saved);
        saved.putBoolean("hostHandlesBack", this.hostHandlesBack);

        if (this.mapView != null)
        {
            this.mapView.onSaveInstanceState(saved);
        }

        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onSaveState(this, saved);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ApiImplContext app = this.apiImplContext();
        boolean debug = app.isDebugEnabled();
        long start = 0;
        long method = debug ? System.currentTimeMillis() : 0;

        for (MapLifecycleListener plugin : this.plugins)
        {
            if (debug)
            {
                start = System.currentTimeMillis();
            }
            plugin.onStart(this);
            if (debug && System.currentTimeMillis() - start > 100)
            {
                app.debug(plugin.getClass() + ".onStart has run a long time " + (System.currentTimeMillis() - start));
            }
        }

        for (MapLifecycle mapLifeCycle : this.mapPlugins)
        {
            if (debug)
            {
                start = System.currentTimeMillis();
            }
            mapLifeCycle.start();
            if (debug && System.currentTimeMillis() - start > 100)
            {
                app.debug(mapLifeCycle.getClass() + ".start has run a long time " + (System.currentTimeMillis() - start));
            }
        }

        if (debug && System.currentTimeMillis() - method > 200)
        {
            app.debug("MapFragment.onStart has run a long time " + (System.currentTimeMillis() - method));
        }
    }

    /**
     * Plugins stop before the superclass, the mirror of onStart, where they start after it.
     */
    @Override
    public void onStop()
    {
        for (MapLifecycleListener plugin : this.plugins)
        {
            plugin.onStop(this);
        }

        for (MapLifecycle mapLifeCycle : this.mapPlugins)
        {
            mapLifeCycle.stop();
        }

        super.onStop();
    }

    @Override
    public boolean stash()
    {
        return true;
    }

    /**
     * Shows a marker at the last selected coordinate, and pendingCount tracks overlapping
     * selections: each selection acquires, and refreshLayers releases 30 seconds later.
     */
    public class LocationTracker implements TargetListener
    {
        public int pendingCount;
        public Point point;
        public MarkerItem marker;
        public AbstractMapFragment fragment;

        @Override
        public void onCoordinateSelected(final GeoPoint point)
        {
            final AbstractMapFragment fragment = this.fragment;
            // Works through the fragment's mapTracker, which need not be this instance, and does
            // nothing while that is null.
            final LocationTracker tracker = fragment.mapTracker;

            if (tracker != null)
            {
                tracker.acquire(point);

                for (final ResetListener listener : fragment.scaleListeners)
                {
                    listener.move(point);
                }

                // release after 30 seconds
                fragment.rootView.postDelayed(() -> fragment.refreshLayers(), 30000L);

                // Selections also suspend camera following, for 30 seconds, twice as long as a
                // touch.
                LocationUpdater updater = fragment.locationTracker;

                if (updater != null)
                {
                    updater.setTracking(true);
                    new Handler().postDelayed(() -> fragment.stopTracking(), 30000L);
                }
            }
        }

        /**
         * Clamped at zero, so a release without a matching acquire, such as a direct refreshLayers
         * call, does not go negative.
         */
        public synchronized void release()
        {
            if (--this.pendingCount < 0)
            {
                this.pendingCount = 0;
            }

            this.updateMarker();
        }

        /**
         * A null point keeps the previous marker position but still counts as pending.
         */
        public synchronized void acquire(GeoPoint point)
        {
            if (point != null)
            {
                this.point = this.fragment.apiImplContext().getApi(LocationService.class).getSpatialReference()
                        .createPoint(new Coordinate(point.getLongitude(), point.getLatitude()));
            }

            this.pendingCount++;
            this.updateMarker();
        }

        /**
         * Adds the marker to the map cache once a point exists; pendingCount is not consulted
         * here.
         */
        public void updateMarker()
        {
            MapController view = this.fragment.mapView;

            if (view == null)
            {
                return;
            }

            if (this.point == null)
            {
                return;
            }

            view.getMap().getCache().addItems(Collections.singletonList(this.marker));
        }
    }

    /**
     * Lists the buttons the user may add in the editor dialog: the registered InfoWindow
     * implementations plus the ViewItem implementations that are also InfoWindows, keeping only
     * authorized ones.
     */
    public class ButtonChoiceAdapter extends BaseAdapter
    {
        public final AbstractMapFragment fragment = AbstractMapFragment.this;
        public MapButtonView owner;
        public int row;
        public int column;
        public final List<InfoWindow> items;

        @Override
        @SuppressLint("InlinedApi")
        public View getView(int position, View child, ViewGroup parent)
        {
            Context context = parent.getContext();
            View root;

            // A new row is built only when no view is recycled; a recycled row keeps its structure
            // and is only refilled below.
            if (child == null)
            {
                // create button info view
                LinearLayout layoutRoot = new LinearLayout(context);
                root = layoutRoot;
                layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
                layoutRoot.setGravity(Gravity.START);
                layoutRoot.setPadding(10, 3, 10, 3);
                layoutRoot.setBackgroundColor(Color.WHITE);
                LinearLayout button = new LinearLayout(context);
                int size = AbstractMapFragment.inchToPx(0.31496063f, context.getResources().getDisplayMetrics());
                button.setOrientation(LinearLayout.VERTICAL);
                button.setGravity(Gravity.CENTER);
                button.setPadding(10, 3, 10, 3);
                button.setBackgroundColor(Color.LTGRAY);
                // The icon cell includes its 10 px side padding and 3 px top and bottom padding;
                // at densityDpi 420, size 132 gives a cell of 152 x 138.
                final int width = 10 + size + 10;
                final int height = 3 + size + 3;
                layoutRoot.addView(button, width, height);
                // add icon
                ImageView image = new ImageView(context);
                image.setId(android.R.id.icon);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setAdjustViewBounds(false);
                button.addView(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.START);
                layout.setPadding(10, 0, 10, 0);
                layoutRoot.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                // add text
                TextView text = new TextView(context);
                // The title is 3.6 mm high at any density.
                text.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.6f);
                text.setId(android.R.id.title);
                text.setTextColor(Color.BLACK);
                text.setSingleLine();
                layout.addView(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                text = new TextView(context);
                text.setId(android.R.id.text1);
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.START | Gravity.BOTTOM);
                text.setPadding(0, 0, 0, 3);
                layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
            else
            {
                root = child;
            }

            final InfoWindow item = this.items.get(position);

            if (item == null)
            {
                return root;
            }

            // refresh image
            ImageView image = (ImageView)root.findViewById(android.R.id.icon);
            Bitmap icon = item.getBitmap();

            // Items without an icon get a transparent 32x32 placeholder, scaled like real icons,
            // so the rows stay aligned.
            if (icon == null)
            {
                icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.TRANSPARENT);
            }
            final int size = AbstractMapFragment.inchToPx(0.31496063f, AbstractMapFragment.this.getResources().getDisplayMetrics());
            image.setImageBitmap(AbstractMapFragment.this.scaleBitmap(icon, size, size));
            image.setEnabled(true);
            // refresh label
            String label = item.getLabel();
            TextView text = (TextView)root.findViewById(android.R.id.title);
            text.setText(label);
            text.setEnabled(true);
            // refresh tooltip
            text = (TextView)root.findViewById(android.R.id.text1);
            text.setText(item.getToolTip());
            text.setEnabled(true);

            return root;
        }

        public ButtonChoiceAdapter(final MapButtonView owner, int row, int column)
        {
            this.owner = owner;
            this.row = row;
            this.column = column;
            final List<Class<?>> types = new ArrayList<>(apiImplContext().getApiImpls(InfoWindow.class));

            // ViewItem implementations count only if they also implement InfoWindow, since each
            // dialog row is built from an InfoWindow.
            for (final Class<?> type : apiImplContext().getApiImpls(ViewItem.class))
            {
                if (InfoWindow.class.isAssignableFrom(type))
                {
                    types.add(type);
                }
            }

            this.items = new ArrayList<>();

            for (final Class<?> type : types)
            {
                // Each candidate service is created when the dialog opens; missing or unauthorized
                // services are left out.
                final InfoWindow item = (InfoWindow)apiImplContext().getService(type);

                // check authorized
                if (item != null && item.isAuthorized())
                {
                    this.items.add(item);
                }
            }
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }

    /**
     * Resolves each cell's button from the preferences on first request and caches it by position.
     * A cell is addressed as row * columns + col; the extra last row lies beyond getCount and is
     * used by the panel.
     */
    public class ButtonGridAdapter extends BaseAdapter
    {
        /**
         * Position cache; EMPTY_ITEM marks cells already found empty, so their preferences are not
         * read again.
         */
        public SparseArray<InfoWindow> buttons = new SparseArray<>();
        /**
         * The debounced runnable posted by onSettingsChanged, kept so the next change can cancel
         * it.
         */
        public Runnable pendingRefresh = null;
        public float rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int columns = 1;
        public int rows = 1;
        /**
         * One worker with an unbounded queue runs migrations in order, off the UI thread.
         */
        public ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        /**
         * Copies both key forms from the settings store into the preferences for each cell of the
         * current grid, then posts clearCache to the UI thread so cells resolve again with the new
         * names. Settings that are absent leave the existing preferences untouched.
         */
        private void migrateButtons(SettingsStore config, final View view)
        {
            int rows = this.rows;
            int cols = this.columns;

            // migrate values by row first
            for (int row = rows; row-- > 0; )
            {
                for (int col = 0; col < cols; col++)
                {
                    String name = config.get(mobileButtonKey(row, col, rows, cols));

                    if (name != null)
                    {
                        putGridButtonName(AbstractMapFragment.this.prefs, name, row, col, rows, cols);
                    }

                    // The size-free settings key uses row and column without offsets, matching
                    // buttonKey.
                    name = config.get("mobile.mapview.button." + row + "." + col);

                    if (name != null)
                    {
                        putButtonName(AbstractMapFragment.this.prefs, name, row, col);
                    }
                }
            }

            view.post(this::clearCache);
        }

        /**
         * Lookup order: the grid-size key, then the four size-free keys, then resolution as
         * InfoWindow, as ViewItem, and as a plain class name. Returns null for empty cells.
         */
        @Override
        public InfoWindow getItem(int position)
        {
            InfoWindow item = this.buttons.get(position);

            if (item == null)
            {
                int columns = this.columns;
                int row = position / columns;
                int col = position % columns;
                int rows = this.rows;
                ApiImplContext app = apiImplContext();
                SharedPreferences prefs = AbstractMapFragment.this.prefs;
                String key = gridButtonKey(row, col, rows, columns);
                String name;

                // A present key wins even when its value is empty, which is how a cleared cell
                // stays empty.
                if (prefs.contains(key))
                {
                    name = prefs.getString(key, null);
                }
                else
                {
                    // fall back to the keys without grid size, nearest corner first
                    boolean upper = row <= (rows - 1) / 2.0f;
                    boolean left = col <= (columns - 1) / 2.0f;
                    // Example: rows 5, columns 4, position 13 is row 3, col 1. Row 3 is in the
                    // lower half, so nearRow is -2 and farRow is 3; col 1 is on the left, so
                    // nearCol is 1 and farCol is -3. The keys tried are (-2,1), (-2,-3), (3,1) and
                    // (3,-3).
                    int nearRow = upper ? row : row - rows;
                    int farRow = upper ? row - rows : row;
                    int nearCol = left ? col : col - columns;
                    int farCol = left ? col - columns : col;
                    name = getButtonName(prefs, nearRow, nearCol);

                    if (name == null)
                    {
                        name = getButtonName(prefs, nearRow, farCol);
                    }
                    if (name == null)
                    {
                        name = getButtonName(prefs, farRow, nearCol);
                    }
                    if (name == null)
                    {
                        name = getButtonName(prefs, farRow, farCol);
                    }
                }

                // A null name and an empty name both mean no button.
                if (name != null && !name.isEmpty())
                {
                    Class<?> clazz = app.findApiImpl(name, InfoWindow.class);

                    // try find it in view items
                    if (clazz == null)
                    {
                        Class<?> viewItem = app.findApiImpl(name, ViewItem.class);

                        if (viewItem != null && InfoWindow.class.isAssignableFrom(viewItem))
                        {
                            clazz = viewItem;
                        }
                    }

                    if (clazz == null)
                    {
                        try
                        {
                            // Last resort: the stored name taken as a fully qualified class name.
                            clazz = Class.forName(name);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (clazz == null)
                    {
                        // delete preference of unknown button
                        String gridKey = gridButtonKey(row, col, rows, columns);
                        // Only the grid-size key is removed; a name read from a size-free key is
                        // left in place.
                        app.getContext().getSharedPreferences("Map", Context.MODE_PRIVATE).edit().remove(gridKey).apply();
                        item = null;
                    }
                    else
                    {
                        item = (InfoWindow)app.getService(clazz);

                        // A button the user may not use is cached as empty until the cache is
                        // cleared, for example by the auth observer.
                        if (item == null || !item.isAuthorized())
                        {
                            item = null;
                        }
                    }
                }
                else
                {
                    item = null;
                }

                if (item == null)
                {
                    item = EMPTY_ITEM;
                }

                this.buttons.put(position, item);
            }

            // The sentinel is mapped back to null, so callers get null rather than EMPTY_ITEM.
            return !EMPTY_ITEM.equals(item) ? item : null;
        }

        /**
         * Runs on the UI thread; the notification also refreshes the panel through its observer.
         */
        private void clearCache()
        {
            this.buttons.clear();
            this.notifyDataSetChanged();
        }

        private void scheduleMigration(SettingsStore config, View view)
        {
            this.executor.execute(() -> this.migrateButtons(config, view));
        }

        /**
         * Rows are counted in cell widths: as many as fit in the height, plus one for the panel.
         * Example: 1080 x 800 with 6 columns gives cellWidth 180, 4 rows of 200 px, then rows 5
         * and getCount 24.
         */
        public void updateLayout(GridView grid, int itemWidth, int itemHeight)
        {
            this.columns = grid.getNumColumns();
            this.cellWidth = (int)((float)itemWidth / this.columns);
            AbstractMapFragment.this.getResources().getDisplayMetrics();
            float height = itemHeight;
            // When the height is below one cell width, rows is 0 here and 1 after the increment,
            // so getCount is 0.
            this.rows = (int)Math.floor(height / this.cellWidth);
            this.rowHeight = height / this.rows;

            // add an extra row
            this.rows++;

            this.notifyDataSetChanged();
        }

        /**
         * Wraps negative columns from the right edge: with 6 columns, col(-1) is 5; values at or
         * above columns are returned unchanged.
         */
        public int col(int x)
        {
            while (x < 0)
            {
                x += this.columns;
            }

            return x;
        }

        /**
         * Shuts the worker down if the adapter is collected without onDestroy having run.
         */
        @Override
        public void finalize() throws Throwable
        {
            super.finalize();
            this.executor.shutdown();
        }

        /**
         * The last row is left out because ButtonPanel shows it.
         */
        @Override
        public int getCount()
        {
            return (this.rows - 1) * this.columns;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses MapButtonView children and sizes each cell from updateLayout's values before
         * binding the item.
         */
        @Override
        public View getView(int position, View child, ViewGroup parent)
        {
            if (!(child instanceof MapButtonView))
            {
                // create button view
                Context ctx = parent.getContext();
                LinearLayout button = new MapButtonView(ctx);
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                child = button;
            }

            MapButtonView view = (MapButtonView)child;
            int row = position / this.columns;
            int col = position % this.columns;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = this.cellWidth;
            params.height = (int)this.rowHeight;
            // Example: rowHeight 100.4 gives height 100 and remainder 0.4; row 3 compares (int)1.2
            // = 1 with (int)0.8 = 0 and gets 101 px, while rows 0 to 2 stay at 100.
            float remaining = (this.rowHeight - params.height);

            // spread the fractional row height over the rows
            if ((int)(row * remaining) != (int)(remaining * (row - 1)))
            {
                params.height += 1;
            }

            view.setItem(this.getItem(position), row, col);

            return child;
        }

        /**
         * Wraps negative rows from the bottom: row(-1) is rows - 1, the panel row.
         */
        public int row(int y)
        {
            while (y < 0)
            {
                y += this.rows;
            }

            return y;
        }
    }

    /**
     * Grid laid over the map; touches that start outside a visible icon are refused, so they reach
     * the map below.
     */
    public class ButtonGridView extends GridView
    {
        public ButtonGridView(Context context)
        {
            super(context);
            this.setGravity(Gravity.CENTER);
            this.setNumColumns(GridView.AUTO_FIT);
            this.setStretchMode(GridView.STRETCH_SPACING);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = inchToPx(0.2952756f, metrics);
            int actual = metrics.widthPixels;
            // If the leftover width is at least half a column, one more column fits by narrowing
            // each. Example at densityDpi 420: width 124 leaves 88 of 1080 px, so the width
            // becomes 1080 / 9 = 120.
            width = actual % width >= width / 2 ? actual / ((actual / width) + 1) : width;
            this.setColumnWidth(width);
        }

        /**
         * Only ACTION_DOWN is checked; refusing it makes the rest of that gesture skip this grid,
         * while the later events of an accepted gesture pass through.
         */
        private boolean acceptTouch(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                final int position = this.pointToPosition((int)event.getX(), (int)event.getY());

                if (position == -1)
                {
                    return false;
                }

                // Child indexes count from the first visible position, so the adapter position is
                // shifted before the lookup.
                View button = this.getChildAt(position - this.getFirstVisiblePosition());

                if (button == null)
                {
                    return false;
                }

                View icon = button.findViewById(android.R.id.icon);

                if (icon == null)
                {
                    return false;
                }
                else if (icon.getVisibility() != View.VISIBLE)
                {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            if (this.acceptTouch(event))
            {
                return super.dispatchTouchEvent(event);
            }

            return false;
        }

        /**
         * Each size change recomputes rows and columns and notifies the adapter, which also
         * refreshes the panel.
         */
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            ((ButtonGridAdapter)this.getAdapter()).updateLayout(this, w, h);
        }
    }

    /**
     * Row below the grid that shows the adapter's last row: an add button at column 0, buttons
     * from the highest columns to its left, and buttons from column 1 upward to its right, as many
     * per side as the width allows.
     */
    public class ButtonPanel extends RelativeLayout
    {
        /**
         * Elapsed realtime of the last refresh, used by scheduleRefresh and refreshThrottled to
         * merge requests.
         */
        public long lastRefreshTime = 0L;
        public List<ButtonHolder> topButtons = new ArrayList<>();
        public List<ButtonHolder> bottomButtons = new ArrayList<>();
        public LinearLayout topContainer;
        public AddButton addButton;
        public LinearLayout bottomContainer;

        public ButtonPanel(final Context ctx)
        {
            super(ctx);
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int width = AbstractMapFragment.inchToPx(0.61417323f, metrics);
            AbstractMapFragment.inchToPx(0.45669293f, metrics);
            int height = AbstractMapFragment.inchToPx(0.47244096f, metrics);
            // create background decoration
            LinearLayout back = new LinearLayout(ctx);
            back.setOrientation(LinearLayout.VERTICAL);
            back.addView(new LinearLayout(ctx), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            LinearLayout border = new LinearLayout(ctx);
            border.setBackgroundColor(Color.LTGRAY);
            back.addView(border, ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The gray strip fills the lower part of the panel area, whose height is the first
            // computed size; at densityDpi 420 the panel is 257 px high with a 198 px strip.
            this.addView(back, ViewGroup.LayoutParams.MATCH_PARENT, width);
            // create container
            LinearLayout rootLayout = new LinearLayout(ctx);
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            // top button container
            LinearLayout topLayout = new LinearLayout(ctx);
            topLayout.setOrientation(LinearLayout.VERTICAL);
            topLayout.addView(new LinearLayout(ctx), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            this.topContainer = new LinearLayout(ctx);
            // The weighted empty view absorbs spare width beside the buttons.
            this.topContainer.addView(new LinearLayout(ctx), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            topLayout.addView(this.topContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top container sits left of the add button and the bottom container right of it,
            // in one horizontal row.
            rootLayout.addView(topLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            // add item button
            this.addButton = new AddButton(ctx);
            rootLayout.addView(this.addButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout bottomLayout = new LinearLayout(ctx);
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
            bottomLayout.addView(new LinearLayout(ctx), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            this.bottomContainer = new LinearLayout(ctx);
            this.bottomContainer.addView(new LinearLayout(ctx), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            bottomLayout.addView(this.bottomContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(bottomLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            this.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, width);
            // The first refresh is queued from the constructor while sizes are still zero;
            // onSizeChanged queues another once the panel is measured.
            this.scheduleRefresh();
        }

        /**
         * Creates holders on demand and reuses them, binds one cell per slot, and hides holders
         * beyond items. Backward fills take columns -1, -2, and so on (wrapped to columns - 1,
         * columns - 2) and insert at the front; forward fills take columns 1, 2, and so on and
         * append.
         */
        public void fillButtons(final ButtonGridAdapter adapter, final LinearLayout group, final List<ButtonHolder> cache, int items, final boolean forward)
        {
            AbstractMapFragment.inchToPx(0.35433072f, getResources().getDisplayMetrics());
            Context ctx = group.getContext();
            // Every panel button comes from the last row, rows - 1.
            int row = adapter.row(-1);

            for (int i = 0; i < items; i++)
            {
                final ButtonHolder holder;

                if (cache.size() <= i)
                {
                    // add an extra button
                    holder = new ButtonHolder(new LabelButton(ctx), new LinearLayout(ctx));
                    cache.add(holder);
                    MapButtonView button = holder.button;

                    if (forward)
                    {
                        group.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        group.addView(holder.container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    }
                    else
                    {
                        // Inserting at index 0 puts the container before the button, so each new
                        // pair lands left of the earlier ones.
                        group.addView(button, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        group.addView(holder.container, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    }
                }
                else
                {
                    holder = cache.get(i);
                }

                int col = adapter.col(forward ? i + 1 : -i - 1);
                int index = adapter.row(row) * adapter.columns;
                InfoWindow item = adapter.getItem(adapter.col(col) + index);
                holder.button.setItem(item, row, col);
                holder.setVisibility(View.VISIBLE);
            }

            // Holders left over from a wider layout are hidden rather than removed, so they can be
            // reused.
            for (int i = items; i < cache.size(); i++)
            {
                cache.get(i).setVisibility(View.GONE);
            }
        }

        /**
         * The add button shows column 0 of the last row. Both sides take their count from the top
         * container's width; at densityDpi 420, 500 px divided by 148 px gives 3 buttons per side.
         */
        public void refreshButtons(final ButtonGridAdapter adapter)
        {
            int col = adapter.col(0);
            int row = adapter.row(-1);
            int index = adapter.row(row) * adapter.columns;

            // refresh add button
            this.addButton.setItem(adapter.getItem(adapter.col(col) + index), row, col);
            // refresh grid buttons
            int items = this.topContainer.getWidth() / inchToPx(0.35433072f, getResources().getDisplayMetrics());
            this.fillButtons(adapter, this.topContainer, this.topButtons, items, false);
            this.fillButtons(adapter, this.bottomContainer, this.bottomButtons, items, true);
        }

        /**
         * Skips a request scheduled before the latest refresh, so queued duplicates collapse into
         * the one that ran first.
         */
        private void refreshThrottled(long time)
        {
            if (this.lastRefreshTime > time)
            {
                return;
            }

            this.lastRefreshTime = SystemClock.elapsedRealtime();
            this.refreshButtons(AbstractMapFragment.this.buttonAdapter);
        }

        /**
         * Example: three notifications arriving right after a refresh are each delayed 500 ms; the
         * first to run sets lastRefreshTime past the other two times, so they are skipped. A
         * request more than 3 seconds after the last refresh runs on the next loop pass.
         */
        public void scheduleRefresh()
        {
            long time = SystemClock.elapsedRealtime();
            Runnable runnable = () -> this.refreshThrottled(time);

            if (time - this.lastRefreshTime > 3 * 1000)
            {
                this.post(runnable);
            }
            else
            {
                this.postDelayed(runnable, 500);
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            this.scheduleRefresh();
        }
    }

    /**
     * Pairs a panel button with the weighted spacer beside it, so both show or hide together.
     */
    public static class ButtonHolder
    {
        public MapButtonView button;
        public LinearLayout container;

        public void setVisibility(int visibility)
        {
            this.button.setVisibility(visibility);
            // the spacer stays hidden beside an empty button outside the editor
            this.container.setVisibility(this.button.isOccupied() ? visibility : View.GONE);
        }

        public ButtonHolder(final MapButtonView button, final LinearLayout container)
        {
            this.button = button;
            this.container = container;
        }
    }

    /**
     * Panel button for column 0 of the last row, drawn over a background image with an action
     * overlay, and starting with icon and label visible.
     */
    public class AddButton extends LabelButton
    {
        public AddButton(Context context)
        {
            super(context);

            // Row -1 and column 0 are placeholders until refreshButtons binds the real last-row
            // cell.
            this.column = 0;
            this.row = -1;
            this.icon.setVisibility(View.VISIBLE);
            this.label.setVisibility(View.VISIBLE);
            this.label.setPadding(0, 1, 0, 0);
            this.label.setText(R.string.app_map_fragment_add_button_label);
        }

        /**
         * Runs from the MapButtonView constructor, before this class's fields are set, so it uses
         * only outer-class helpers. It stacks the background, the regular icon centred, and the
         * action image in one RelativeLayout.
         */
        @Override
        public void addIconView(Context context, ViewGroup container, ViewGroup.LayoutParams params)
        {
            RelativeLayout panel = new RelativeLayout(context);
            RelativeLayout layout = new RelativeLayout(context);
            ImageView background = new ImageView(context);
            background.setScaleType(ImageView.ScaleType.CENTER);
            background.setAdjustViewBounds(false);
            background.setImageBitmap(this.scaleActionIcon(loadAssetBitmap("map_action_bg.png")));
            layout.addView(background, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(params);
            centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            super.addIconView(context, layout, centeredParams);
            ImageView action = new ImageView(context);
            action.setScaleType(ImageView.ScaleType.CENTER);
            action.setAdjustViewBounds(false);
            action.setImageBitmap(this.scaleActionIcon(loadAssetBitmap("map_action.png")));
            layout.addView(action, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Top padding plus negative bottom padding shift the icon stack down by dp pixels
            // without changing its height; at densityDpi 420, dp is 8.
            int dp = inchToPx(0.01968504f, getResources().getDisplayMetrics());

            // add layout to panel
            panel.setPadding(0, dp, 0, -dp);
            panel.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Background and action images fit a square larger than regular icons: 198 px at
         * densityDpi 420.
         */
        public Bitmap scaleActionIcon(final Bitmap icon)
        {
            int size = AbstractMapFragment.inchToPx(0.47244096f, getResources().getDisplayMetrics());
            return scaleBitmap(icon, size, size);
        }
    }

    /**
     * Button with a text label under its icon, used in the panel; grid cells use plain
     * MapButtonView.
     */
    public class LabelButton extends MapButtonView
    {
        public TextView label;

        public LabelButton(final Context ctx)
        {
            super(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.label = new TextView(ctx);
            this.label.setPadding(0, 3, 0, 0);
            this.label.setGravity(Gravity.CENTER);
            this.label.setSingleLine();
            this.label.setOnClickListener(this);
            this.label.setOnLongClickListener(this);
            // The label is added after the icon the super constructor created, so it sits below
            // the icon in the vertical layout.
            this.addView(this.label, params);
        }

        @Override
        public void updateIcon()
        {
            super.updateIcon();
            String label;

            // An empty cell shows the add label only in edit mode and no label otherwise; a button
            // without a label gets an empty string, which keeps the label row visible so buttons
            // stay aligned.
            if (this.item == null)
            {
                label = AbstractMapFragment.this.editMode ? AbstractMapFragment.this.getString(R.string.app_map_fragment_add_button_label) : null;
            }
            else
            {
                label = this.item.getLabel();

                if (label == null)
                {
                    label = "";
                }
            }

            this.label.setText(label);

            if (label != null)
            {
                // add delayed relayout, add task to event loop
                this.post(this::requestLabelLayout);
            }

            this.label.setVisibility(label != null ? View.VISIBLE : View.GONE);
        }

        private void requestLabelLayout()
        {
            this.label.requestLayout();
        }

        /**
         * Panel icons are larger than grid icons: 132 px instead of 99 px at densityDpi 420.
         */
        @Override
        public Bitmap scaleIcon(final Bitmap icon)
        {
            int size = AbstractMapFragment.inchToPx(0.31496063f, getResources().getDisplayMetrics());

            return scaleBitmap(icon, size, size);
        }

        @Override
        public ViewGroup.LayoutParams createLayoutParams()
        {
            int size = AbstractMapFragment.inchToPx(0.31496063f, getResources().getDisplayMetrics());

            return new LinearLayout.LayoutParams(size, size);
        }
    }

    /**
     * A cell showing one InfoWindow: it gets the item from the registry, subscribes to its changes
     * only while attached to a window, and routes clicks to the item or, in edit mode, to the
     * editor.
     */
    public class MapButtonView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
    {
        public ImageView icon;
        public Observer observer;
        public int column = 0;
        public int row = 0;
        public InfoWindow item = null;
        /**
         * True between onAttachedToWindow and onDetachedFromWindow; setItem uses it to decide
         * whether to call onViewShow and onViewHide.
         */
        public boolean attached = false;

        /**
         * Empty cells show the add image only in edit mode; a button shows its icon, and in edit
         * mode a delete badge is composed onto it.
         */
        public void updateIcon()
        {
            Bitmap bitmap = null;

            if (this.item == null)
            {
                if (AbstractMapFragment.this.editMode)
                {
                    bitmap = this.scaleIcon(loadAssetBitmap("addbutton.png"));
                }
            }
            else
            {
                Bitmap image = this.scaleIcon(this.item.getBitmap());

                if (AbstractMapFragment.this.editMode)
                {
                    // add cancel badge
                    if (image == null)
                    {
                        // A button without an icon still gets a transparent square, so the badge
                        // has something to sit on.
                        image = this.scaleIcon(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
                        image.eraseColor(Color.TRANSPARENT);
                    }
                    final Bitmap delete = loadAssetBitmap("delbutton.png");
                    int width = delete.getWidth();
                    int height = delete.getHeight();
                    int bitmapWidth = image.getWidth();
                    int bitmapHeight = image.getHeight();
                    // The badge is scaled to at most half the icon's width and height. Example: a
                    // 132 px icon and a 64 px badge give scale 66 / 64 and a 66 px badge drawn at
                    // x 66, in the top-right quarter.
                    float scaleX = bitmapWidth / 2.0f / width;
                    float scaleY = bitmapHeight / 2.0f / height;
                    float scale = scaleX > scaleY ? scaleY : scaleX;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap badge = Bitmap.createBitmap(delete, 0, 0, width, height, matrix, true);
                    int iconWidth = badge.getWidth();
                    badge.getHeight();
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    canvas.drawBitmap(image, 0, 0, paint);
                    canvas.translate(bitmapWidth - iconWidth, 0);
                    canvas.drawBitmap(badge, 0, 0, paint);
                }
                else
                {
                    bitmap = image;
                }
            }

            this.icon.setImageBitmap(bitmap);

            if (bitmap != null)
            {
                // add delayed relayout, add task to event loop
                this.post(this::requestIconLayout);
            }

            // With no bitmap the icon is hidden, which makes the grid's acceptTouch refuse touches
            // on this cell.
            this.icon.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        }

        /**
         * In edit mode a filled cell is cleared and an empty one opens the choice dialog; outside
         * edit mode, clicks on empty cells do nothing.
         */
        @Override
        public void onClick(View view)
        {
            if (AbstractMapFragment.this.editMode)
            {
                if (this.item != null)
                {
                    // Null writes an empty grid-size key, so the cell stays empty even if a
                    // size-free key names a button.
                    AbstractMapFragment.this.saveButtonClass(this.row, this.column, null);
                    this.setItem(null, this.row, this.column);
                }
                else
                {
                    ButtonChoiceAdapter adapter = new ButtonChoiceAdapter(this, this.row, this.column);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Holo_Light_Dialog);
                    builder.setTitle(this.getContext().getString(R.string.app_map_fragment_add_button));
                    // -1 means no row is preselected.
                    builder.setSingleChoiceItems(adapter, -1, new ItemClickListener(adapter));
                    // The positive button carries the cancel text and only dismisses the dialog.
                    builder.setPositiveButton(this.getContext().getString(android.R.string.cancel), AbstractMapFragment::dismissDialog);
                    builder.create().show();
                }
            }
            else if (this.item != null)
            {
                this.item.onViewClick(AbstractMapFragment.this, this);
            }
        }

        /**
         * Long clicks reach the item only outside edit mode; otherwise false lets the event
         * continue.
         */
        @Override
        public boolean onLongClick(View view)
        {
            if (!AbstractMapFragment.this.editMode && this.item != null)
            {
                return this.item.onViewLongClick(AbstractMapFragment.this, this);
            }

            return false;
        }

        public MapButtonView(final Context ctx)
        {
            super(ctx);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER);
            // Calls the overridable createLayoutParams and addIconView from the constructor, so
            // subclasses shape the icon before their own fields exist.
            this.addIconView(ctx, this, this.createLayoutParams());
        }

        /** whether this slot holds a button or the editor is open */
        public boolean isOccupied()
        {
            return this.item != null || AbstractMapFragment.this.editMode;
        }

        private void requestIconLayout()
        {
            this.icon.requestLayout();
        }

        private void onDataChanged(Observable2 observable, Object ntfType)
        {
            // refresh icon and label
            this.updateIcon();
        }

        public Bitmap scaleIcon(final Bitmap icon)
        {
            int size = AbstractMapFragment.inchToPx(0.23622048f, getResources().getDisplayMetrics());

            return scaleBitmap(icon, size, size);
        }

        public ViewGroup.LayoutParams createLayoutParams()
        {
            int size = AbstractMapFragment.inchToPx(0.23622048f, getResources().getDisplayMetrics());

            return new LinearLayout.LayoutParams(size, size);
        }

        public void addIconView(Context context, ViewGroup container, ViewGroup.LayoutParams params)
        {
            this.icon = new ImageView(context);
            this.icon.setId(android.R.id.icon);
            this.icon.setScaleType(ImageView.ScaleType.CENTER);
            this.icon.setAdjustViewBounds(false);
            this.icon.setOnClickListener(this);
            this.icon.setOnLongClickListener(this);
            container.addView(this.icon, params);
        }

        /**
         * Keeps at most one observer per view; while one is registered, further calls return at
         * once, and failures are logged in debug mode.
         */
        public void registerItemObserver(final InfoWindow item)
        {
            if (this.observer != null)
            {
                return;
            }

            try
            {
                this.observer = (observable, ntfType) -> this.onDataChanged(observable, ntfType);
                item.registerObserver(this.observer);
            }
            catch (final Exception e)
            {
                if (apiImplContext().isDebugEnabled())
                {
                    apiImplContext().logError(e.getMessage(), e);
                }
            }
        }

        /**
         * Keeps the current instance when the class is unchanged. Otherwise it hides the old item
         * and takes a new service for the new class from the registry, not the object passed in;
         * row, column and icon update in both cases.
         */
        public void setItem(final InfoWindow item, final int row, final int col)
        {
            if (this.item != null && (item == null || !item.getClass().equals(this.item.getClass())))
            {
                if (this.attached)
                {
                    this.unregisterItemObserver(this.item);
                    this.item.onViewHide(AbstractMapFragment.this, this);
                }

                this.item = null;
            }

            if (this.item == null && item != null)
            {
                this.item = apiImplContext().getService(item.getClass());

                if (this.item != null && this.attached)
                {
                    this.registerItemObserver(this.item);
                    this.item.onViewShow(AbstractMapFragment.this, this);
                }
            }

            this.row = row;
            this.column = col;
            this.updateIcon();
        }

        /**
         * Clears the field first, so a failing unregister still allows a new registration later.
         */
        public void unregisterItemObserver(final InfoWindow item)
        {
            Observer observer = this.observer;

            if (observer == null)
            {
                return;
            }

            this.observer = null;

            try
            {
                item.unregisterObserver(observer);
            }
            catch (final Exception e)
            {
                if (apiImplContext().isDebugEnabled())
                {
                    apiImplContext().logError(e.getMessage(), e);
                }
            }
        }

        /**
         * Mirrors setItem: the view shows and subscribes its item on entering a window, and hides
         * and unsubscribes it on leaving in onDetachedFromWindow.
         */
        @Override
        public void onAttachedToWindow()
        {
            this.attached = true;
            super.onAttachedToWindow();

            if (this.item != null)
            {
                this.registerItemObserver(this.item);
                this.item.onViewShow(AbstractMapFragment.this, this);
            }
        }

        @Override
        public void onDetachedFromWindow()
        {
            this.attached = false;

            if (this.item != null)
            {
                this.unregisterItemObserver(this.item);
                this.item.onViewHide(AbstractMapFragment.this, this);
            }

            super.onDetachedFromWindow();
        }
    }

    /** location icon overlay */
    public class LocationOverlay implements LocationService.Listener
    {
        /**
         * Fill colour of the accuracy circle, set in onResume.
         */
        public int color;
        /**
         * Set in onResume from screen density; scales the icon size and the accuracy radius.
         */
        public float pixelsPerMeter;
        public Point position;
        public Bitmap currentIcon = null;
        public Bitmap bearingIcon = null;
        public Bitmap plainIcon = null;
        public float accuracyRadius = 10.0f;
        public float bearing = 10.0f;
        public boolean hasAccuracy = false;
        public boolean hasHeading = false;
        /**
         * When false, renderIcon draws nothing and the marker is transparent; onSignalLost flips
         * it.
         */
        public boolean blinkOn = false;
        public Paint paint;
        public MarkerItem marker;

        /**
         * Turns a fix into render state under the overlay lock and pushes the rendered marker to
         * the map; renderIcon copies the same fields under that lock.
         */
        public synchronized void updateLocation(final LocationService service, final Location location)
        {
            if (AbstractMapFragment.this.mapView == null)
            {
                return;
            }

            // set accuracy radius
            this.hasAccuracy = location.hasAccuracy();

            if (location.hasAccuracy())
            {
                service.getCrs(location.getProvider());
                location.getLongitude();
                location.getLatitude();
                location.getAltitude();
                this.blinkOn = true;
                // Accuracy is capped at 60, scaled by a quarter, then raised to at least eight
                // times pixelsPerMeter. Example with pixelsPerMeter 8.91: 20 gives 44.5, raised to
                // 71.3; 60 gives 133.6.
                float distance = location.getAccuracy() > 60 ? 60 : location.getAccuracy();
                this.accuracyRadius = distance * this.pixelsPerMeter / 4.0f;

                if (this.accuracyRadius < this.pixelsPerMeter * 8.0f)
                {
                    this.accuracyRadius = this.pixelsPerMeter * 8.0f;
                }
            }
            else
            {
                this.blinkOn = false;
            }

            // A heading counts only when both bearing and speed are reported.
            this.hasHeading = location.hasBearing() && location.hasSpeed();

            if (this.hasHeading)
            {
                this.bearing = location.getBearing();
                // Normalises into the range from 0 up to 360: 370 becomes 10, and -30 becomes 330.
                while (this.bearing >= 360)
                {
                    this.bearing -= 360;
                }

                while (this.bearing < 0)
                {
                    this.bearing += 360;
                }
            }

            this.updateMarker(this.renderIcon(), service, location);
        }

        /**
         * The marker reads currentIcon and position live, so updating those fields and adding the
         * marker again moves it.
         */
        public LocationOverlay()
        {
            new Matrix();
            this.paint = new Paint();
            this.marker = new MarkerItem()
            {
                @Override
                public long getId()
                {
                    // Fixed id 1 for the single position marker.
                    return 1L;
                }

                @Override
                public void setId(long id)
                {
                }

                @Override
                public boolean isExpired()
                {
                    return false;
                }

                @Override
                public float getAnchorU()
                {
                    return 0.5f;
                }

                @Override
                public float getAnchorV()
                {
                    return 0.5f;
                }

                @Override
                public Bitmap getIcon()
                {
                    return LocationOverlay.this.currentIcon;
                }

                @Override
                public Point getPosition()
                {
                    return LocationOverlay.this.position;
                }

                @Override
                public String getTitle()
                {
                    return null;
                }

                @Override
                public float getZIndex()
                {
                    // Highest z index, keeping the position above other items.
                    return Float.MAX_VALUE;
                }

                @Override
                public void recycle()
                {
                }
            };
        }

        @Override
        public void onSignalLost()
        {
            this.toggleBlink();
        }

        /**
         * Fixes are ignored while no LocationService can be found.
         */
        @Override
        public void onLocationLegacy(final Location location, final boolean gpsFix)
        {
            LocationService service = getLocationService();

            if (service != null)
            {
                this.updateLocation(service, location);
            }
        }

        /**
         * The bitmap holds the icon or the circle, whichever is larger, plus 6 px. Example: radius
         * 71.3 truncates to 71, and the diameter 142 beats a 50 px icon, so the bitmap is 148 x
         * 148.
         */
        public Bitmap renderIcon()
        {
            final boolean hasAccuracy;
            final boolean hasHeading;
            final float bearing;
            final boolean blinkOn;
            final Bitmap icon = this.hasHeading ? this.bearingIcon : this.plainIcon;

            // define bitmap size to fit accuracy
            int width, height;

            if (icon != null)
            {
                width = icon.getWidth();
                height = icon.getHeight();
            }
            else
            {
                width = height = 100;
            }

            int tempWidth = (int)this.accuracyRadius * 2;

            if (tempWidth > width)
            {
                width = tempWidth;
            }
            if (tempWidth > height)
            {
                height = tempWidth;
            }

            // create bitmap
            width += 6;
            height += 6;
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.TRANSPARENT);

            // The flags are copied under the lock, so the drawing below uses one consistent set.
            synchronized(this)
            {
                hasAccuracy = this.hasAccuracy;
                hasHeading = this.hasHeading;
                blinkOn = this.blinkOn;
                bearing = this.bearing;
            }

            if (blinkOn)
            {
                canvas.save();
                canvas.translate(width / 2.0f, height / 2.0f);
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.paint.setColor(this.color);
                this.paint.setStrokeWidth(1.0f);
                canvas.drawCircle(0, 0, this.accuracyRadius, this.paint);
                // Blue when accuracy is known, red otherwise, which includes the state after
                // toggleBlink.
                this.paint.setColor(hasAccuracy ? Color.BLUE : Color.RED);

                if (hasHeading)
                {
                    canvas.rotate(bearing);
                }

                if (icon != null)
                {
                    canvas.drawBitmap(icon, -icon.getWidth() / 2.0f, -icon.getHeight() / 2.0f, this.paint);
                }
                else
                {
                    // Without an icon, a > glyph is drawn instead and rotated with the heading.
                    canvas.drawText(">", 0, -this.paint.getFontMetrics().bottom, this.paint);
                }

                canvas.restore();
            }

            return image;
        }

        /**
         * After the signal is lost the circle stays red and each call flips visibility, so
         * repeated calls make the marker blink.
         */
        public synchronized void toggleBlink()
        {
            // toggle visibility of accuracy circle
            if (this.hasAccuracy)
            {
                this.hasAccuracy = false;
            }

            this.blinkOn = !this.blinkOn;
            this.updateMarker(this.renderIcon(), null, null);
        }

        /**
         * Recycles the previously rendered bitmap unless it is one of the two asset icons, then
         * publishes the new icon and, when there is a fix, a new position. The same icon with no
         * location returns early.
         */
        public void updateMarker(final Bitmap icon, LocationService service, final Location location)
        {
            if (this.currentIcon == icon && location == null)
            {
                return;
            }
            else if (this.currentIcon != null && icon != this.currentIcon && this.currentIcon != this.bearingIcon && this.currentIcon != this.plainIcon && !this.currentIcon.isRecycled())
            {
                this.currentIcon.recycle();
            }

            if (icon != null)
            {
                this.currentIcon = icon;
            }
            if (location != null && service != null)
            {
                this.position = service.getSpatialReference().createPoint(new Coordinate(location.getLongitude(), location.getLatitude()));
            }

            MapController map = AbstractMapFragment.this.mapView;

            if (map != null)
            {
                map.getMap().getCache().addItems(Collections.singletonList(this.marker));
            }
        }
    }

    /**
     * Moves the camera to each accurate fix unless activeCount shows that following is suspended.
     */
    public class LocationUpdater extends LocationListenerBase
    {
        /**
         * Number of outstanding suspensions; setEnabled(true) on a running updater resets it to 0.
         */
        public int activeCount = 0;

        @Override
        public void onLocation(final Location location, final boolean gpsFix)
        {
            LocationService service = this.listener.get();

            // keep map in right position
            if (this.activeCount <= 0 && AbstractMapFragment.this.mapView != null && location.hasAccuracy() && service != null)
            {
                try
                {
                    // Camera errors are ignored, so one bad fix does not stop later updates.
                    AbstractMapFragment.this.mapView.getMap().getCameraUpdater().moveTo(new LocationPoint(service, location));
                }
                catch (final Exception e)
                {
                }
            }
        }

        /**
         * Counts suspensions, clamped at zero, and notifies locationStateListeners only when the
         * count crosses between zero and positive.
         */
        public void setTracking(final boolean active)
        {
            boolean listening = this.activeCount > 0;
            this.activeCount += active ? 1 : -1;

            if (this.activeCount < 0)
            {
                this.activeCount = 0;
            }

            if (listening == (this.activeCount > 0))
            {
                return;
            }
            else if (this.activeCount > 0)
            {
                for (final Pausable state : AbstractMapFragment.this.locationStateListeners)
                {
                    state.onPause();
                }
            }
            else
            {
                for (final Pausable state : AbstractMapFragment.this.locationStateListeners)
                {
                    state.onPause();
                }
            }
        }
    }

    /**
     * Fixed snapshot of a fix, with the CRS the service gives for its provider, used as the camera
     * target.
     */
    public static class LocationPoint implements GeoPoint
    {
        public final String crs;
        public final double longitude;
        public final double latitude;
        public final double altitude;

        public LocationPoint(final LocationService service, final Location location)
        {
            super();
            this.crs = service.getCrs(location.getProvider());
            this.longitude = location.getLongitude();
            this.latitude = location.getLatitude();
            this.altitude = location.getAltitude();
        }

        @Override
        public double getAltitude()
        {
            return this.altitude;
        }

        @Override
        public double getLatitude()
        {
            return this.latitude;
        }

        @Override
        public double getLongitude()
        {
            return this.longitude;
        }

        @Override
        public String getCRS()
        {
            return this.crs;
        }
    }
}
