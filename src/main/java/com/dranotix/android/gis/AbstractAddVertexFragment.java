/*
 * A base fragment that captures one GPS fix and appends it as a vertex to a collection mode chosen
 * by id. Arguments written by arguments are read in onCreate, and onActivityCreated fetches the
 * value formatter and location service. View restoration then builds the WGS84-to-user-CRS
 * transform, draws placeholders and starts the location listener. Each fixed location that has an
 * accuracy is stored in the four mGps fields and shown in both GPS and user coordinates. apply and
 * stash succeed only once all four fields are set, adding the point before they delegate to the
 * base class.
 */
package com.dranotix.android.gis;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.CollectionMode;
import com.apps.lifecycle.CollectionModeFactory;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ValueFormatter;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.view.AppActionBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * 向矢量要素添加结点
 */
public abstract class AbstractAddVertexFragment extends BaseFragment {

    public static final String TAG = "AbstractAddVertexFragment";

    /**
     * Argument key for the collection mode id, which onCreate resolves through
     * CollectionModeFactory.
     */
    public static final String ARG_COLLECTOR_ID = "COLLECTOR_ID";

    /**
     * Argument key for the target CRS code; when it is absent or empty, initSpatialReference uses
     * the formatter's spatial reference instead.
     */
    public static final String ARG_CRS = "CRS";
    /**
     * 结点坐标是经纬度
     */
    public boolean mIsLatLng = true;
    /**
     * The last accepted fix, null until onLocation receives a fixed location with an accuracy;
     * checkValidAndSave refuses to save while any of these four is null.
     */
    public Double mGpsLongitude;
    public Double mGpsLatitude;
    public Double mGpsAltitude;
    public Float mGpsAccuracy;

    /**
     * Formats every displayed value and supplies the default CRS; it is set in onActivityCreated,
     * which runs before initSpatialReference or updateView use it.
     */
    public ValueFormatter mUserInterface = null;
    public LocationService mLocator;
    /**
     * Receives the vertex; it stays null when no collector id was given or no factory exists, and
     * saving then succeeds without adding a point.
     */
    public CollectionMode mFeatureCollector = null;
    /**
     * 将经纬度坐标变换到用户坐标系统
     */
    public MathTransform mSpatialReferenceTransform = null;
    /**
     * 地理坐标系统变换
     */
    public CoordinateTransformer mSpatialReferenceSystem = null;
    /**
     * 要素坐标参考系统
     */
    public String mCRS = null;
    /**
     * 获取对象
     *
     * @param <T>   类型
     * @param clazz 类型
     */
    public <T> T getApi(Class<T> clazz) {
        // Returns null rather than throwing when the activity is detached, when there is no
        // context or when the lookup fails, so callers must handle null.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return null;
        }
        final ApiImplContext ctx = apiImplContext();
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getApi(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first search for the first projected component: a compound of a projected CRS and a
     * vertical CRS yields the projected part, while a purely geographic CRS yields null.
     */
    private ProjectedCRS findProjectedCrs(CoordinateReferenceSystem crs) {
        if(crs instanceof ProjectedCRS){
            return (ProjectedCRS) crs;
        }
        if(crs instanceof CompoundCRS){
            final CompoundCRS compoundCRS = (CompoundCRS) crs;
            for(CoordinateReferenceSystem child : compoundCRS.getComponents()){
                final ProjectedCRS projectedCRS = findProjectedCrs(child);
                if(projectedCRS != null){
                    return projectedCRS;
                }
            }
        }
        return null;
    }
    public void initSpatialReference() {
        try {
            // The transformer is fetched once and then reused, but the CRS pair and the transform
            // are rebuilt on every call, so a changed mCRS takes effect.
            if (mSpatialReferenceSystem == null) {
                mSpatialReferenceSystem = getApi(CoordinateTransformer.class);
            }
            if (mSpatialReferenceSystem != null) {
                CoordinateReferenceSystem crsSPLatLng;
                CoordinateReferenceSystem crsSPCustom;
                crsSPLatLng = mSpatialReferenceSystem.getCrs("EPSG:4326");
                // An mCRS taken from the arguments is kept; only a null or empty value is replaced
                // by the formatter's reference, which then persists.
                if (mCRS == null || mCRS.isEmpty()) {
                    mCRS = mUserInterface.getSpatialReference();
                }
                crsSPCustom = mSpatialReferenceSystem.getCrs(mCRS);

                mSpatialReferenceTransform = mSpatialReferenceSystem.createTransform(crsSPLatLng, crsSPCustom);
                // With no transform, or with a target CRS that has no projected component, user
                // fields show longitude and latitude; otherwise they show easting and northing
                // through formatCoordinate.
                mIsLatLng = (mSpatialReferenceTransform == null) || (findProjectedCrs(crsSPCustom) == null);
            }
        } catch (Exception e) {
            // A failure leaves the previous transform and mIsLatLng in place and is logged only in
            // debug mode.
            reportException(e);
        }
    }

    @Override
    public boolean apply() {
        // The base apply runs only after the vertex has been added; without a fix this returns
        // false and the base class is never called.
        if (checkValidAndSave()) {
            return super.apply();
        }
        return false;
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }

    public boolean checkValidAndSave() {
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return false;
        }

        // onLocation sets all four values together from one location, so any null means no fix has
        // been accepted yet.
        if (mGpsAccuracy == null || mGpsLongitude == null || mGpsLatitude == null || mGpsAltitude == null) {
            Toast.makeText(activity, R.string.add_vertex_not_fixed, Toast.LENGTH_SHORT).show();
            //测试添加结点
            if(apiImplContext().isDebugEnabled()) {
                Location location = mLocator.getLastKnownLocation();
                if (location == null) {
                    location = new Location(LocationManager.GPS_PROVIDER);
                    location.setAccuracy(1.0f);
                    location.setAltitude(20.0);
                    location.setBearing(10.0f);
                    location.setLatitude(Math.random() + 39.0);
                    location.setLongitude(Math.random() + 116.0);
                    location.setSpeed(1.0f);
                    location.setTime(System.currentTimeMillis());
                }
                onLocation(location, true);
            }
            return false;
        }

        if (mFeatureCollector != null) {
            // The order is x = longitude, y = latitude, z = altitude, and the raw GPS values are
            // stored, not the transformed user point.
            mFeatureCollector.addPoint(new Coordinate(mGpsLongitude, mGpsLatitude, mGpsAltitude));
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the fragment lifecycle this runs before onViewStateRestored and onResume, so the
        // formatter and locator exist when the view is first drawn.
        final ApiImplContext ctx = apiImplContext();
        mUserInterface = ctx.getApi(ValueFormatter.class);
        mLocator = ctx.getApi(LocationService.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // A key that is present with a null value still sets mCRS to null, which
            // initSpatialReference treats like a missing CRS.
            if (bundle.containsKey(ARG_CRS)) {
                mCRS = bundle.getString(ARG_CRS);
            }
            if (bundle.containsKey(ARG_COLLECTOR_ID)) {
                String fcid = bundle.getString(ARG_COLLECTOR_ID);
                if (fcid != null) {
                    // A lookup happens only when the key holds a non-null id and a factory is
                    // registered; otherwise mFeatureCollector stays null.
                    CollectionModeFactory factory = apiImplContext().getApi(CollectionModeFactory.class);
                    if (factory != null) {
                        mFeatureCollector = factory.getMode(fcid);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_add_vertex, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates when the view goes away; refreshLocation starts them again once the view
        // state is restored.
        mLocationListener.stop();
    }

    /**
     * Created with the fragment and forwarding to onLocation; refreshLocation starts it and
     * onDestroyView stops it.
     */
    public LocationListenerBase mLocationListener = new LocationListenerBase() {

        @Override
        public void onLocation(Location location, boolean isFixed) {
            AbstractAddVertexFragment.this.onLocation(location, isFixed);
        }

    };

    public void onLocation(Location location, boolean isFixed) {
        // Locations with no accuracy, or not yet fixed, are ignored, leaving the previous fix and
        // the display as they were.
        if (!location.hasAccuracy()) {
            return;
        }
        if (!isFixed) {
            return;
        }

        // Sets the inherited modified flag each time a fix is accepted.
        mHasModify = true;

        mGpsLatitude = location.getLatitude();
        mGpsLongitude = location.getLongitude();
        mGpsAltitude = location.getAltitude();
        mGpsAccuracy = location.getAccuracy();

        updateView(location);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the transform in case the CRS changed while paused; passing null shows
        // placeholders for accuracy, bearing, speed, date and time even when coordinates are
        // stored.
        initSpatialReference();
        updateView(null);
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        final View view = getView();
        assert view != null;
        AppActionBar actionBar = view.findViewById(R.id.action_bar);
        // The update-position action restarts location updates when they are not already running.
        actionBar.addAction(R.string.add_vertex_update_position, this::onPositionButtonClick);
        initSpatialReference();
        updateView(null);
        // Starts listening at once, so a fix can arrive without the button being pressed.
        refreshLocation();
    }

    private void onPositionButtonClick(View view) {
        if (getActivity() != null) {
            refreshLocation();
        }
    }

    public void refreshLocation() {
        // Prevents a second start when both the button and view restoration trigger this.
        if (mLocationListener.isListening()) {
            return;
        }
        mLocationListener.start(apiImplContext());
    }


    public void reportException(Exception e) {
        final ApiImplContext ctx = apiImplContext();
        // Errors are dropped silently outside debug mode or when there is no context.
        if (ctx != null && ctx.isDebugEnabled()) {
            ctx.logError(TAG, e);
        }
    }

    @Override
    public boolean stash() {
        // Same gate as apply: the base stash runs only with a fix, and the vertex is added to the
        // collector first.
        if (checkValidAndSave()) {
            return super.stash();
        }
        return false;
    }

    public void updateView(Location location) {
        // Returns early before the view exists or after it has been destroyed.
        final View view = getView();
        if (view == null) {
            return;
        }
        {
            // GPS经度
            final View childView = view.findViewById(R.id.add_vertex_gps_longitude);
            if (childView instanceof TextView) {
                String formatText;
                if (mGpsLongitude != null) {
                    formatText = mUserInterface.formatLongitude(mGpsLongitude);
                } else {
                    // The placeholder is the formatter's output for zero with every 0 turned into
                    // an underscore, so 0.000000 would show as _.______ and keep the shape of a
                    // real value.
                    formatText = mUserInterface.formatLongitude(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // GPS纬度
            final View childView = view.findViewById(R.id.add_vertex_gps_latitude);
            if (childView instanceof TextView) {
                String formatText;
                if (mGpsLatitude != null) {
                    formatText = mUserInterface.formatLatitude(mGpsLatitude);
                } else {
                    formatText = mUserInterface.formatLatitude(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // GPS海拔
            final View childView = view.findViewById(R.id.add_vertex_gps_altitude);
            if (childView instanceof TextView) {
                String formatText;
                if (mGpsAltitude != null) {
                    formatText = mUserInterface.formatAltitude(mGpsAltitude);
                } else {
                    formatText = mUserInterface.formatAltitude(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }

        Coordinate userPoint = null;
        // 将GPS经纬度坐标转换到用户坐标系统
        if (mGpsLongitude != null && mGpsLatitude != null) {
            final Coordinate gpsPoint = new Coordinate(mGpsLongitude, mGpsLatitude, mGpsAltitude);
            // Without a transform the GPS point is shown unchanged; a failed transform leaves
            // userPoint null, so all user fields show placeholders.
            if (mSpatialReferenceTransform != null && mSpatialReferenceSystem != null) {
                try {
                    userPoint = mSpatialReferenceSystem.transformRect(gpsPoint, null, mSpatialReferenceTransform);
                } catch (TransformException e) {
                    reportException(e);
                }
            } else {
                userPoint = gpsPoint;
            }
        }
        // mIsLatLng only selects the formatting; the same view ids hold either longitude and
        // latitude or easting and northing.
        if(mIsLatLng) {
            {
                // 用户经度
                final View childView = view.findViewById(R.id.add_vertex_user_east);
                if (childView instanceof TextView) {
                    String formatText;
                    if (userPoint != null) {
                        formatText = mUserInterface.formatLongitude(userPoint.x);
                    } else {
                        formatText = mUserInterface.formatLongitude(0).replace("0", "_");
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
            {
                // 用户纬度
                final View childView = view.findViewById(R.id.add_vertex_user_north);
                if (childView instanceof TextView) {
                    String formatText;
                    if (userPoint != null) {
                        formatText = mUserInterface.formatLatitude(userPoint.y);
                    } else {
                        formatText = mUserInterface.formatLatitude(0).replace("0", "_");
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
            {
                // 用户海拔
                final View childView = view.findViewById(R.id.add_vertex_user_height);
                if (childView instanceof TextView) {
                    String formatText;
                    // Height uses formatAltitude in both branches, taking z from the transformed
                    // point.
                    if (userPoint == null) {
                        formatText = mUserInterface.formatAltitude(0).replace("0", "_");
                    } else {
                        formatText = mUserInterface.formatAltitude(userPoint.z);
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
        } else {
            {
                // 用户东向
                final View childView = view.findViewById(R.id.add_vertex_user_east);
                if (childView instanceof TextView) {
                    String formatText;
                    if (userPoint != null) {
                        formatText = mUserInterface.formatCoordinate(userPoint.x);
                    } else {
                        formatText = mUserInterface.formatCoordinate(0).replace("0", "_");
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
            {
                // 用户北向
                final View childView = view.findViewById(R.id.add_vertex_user_north);
                if (childView instanceof TextView) {
                    String formatText;
                    if (userPoint != null) {
                        formatText = mUserInterface.formatCoordinate(userPoint.y);
                    } else {
                        formatText = mUserInterface.formatCoordinate(0).replace("0", "_");
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
            {
                // 用户高度
                final View childView = view.findViewById(R.id.add_vertex_user_height);
                if (childView instanceof TextView) {
                    String formatText;
                    if (userPoint == null) {
                        formatText = mUserInterface.formatAltitude(0).replace("0", "_");
                    } else {
                        formatText = mUserInterface.formatAltitude(userPoint.z);
                    }
                    ((TextView) childView).setText(formatText);
                }
            }
        }


        {
            // GPS精度
            final View childView = view.findViewById(R.id.add_vertex_gps_accuracy);
            if (childView instanceof TextView) {
                String formatText;
                // Accuracy, bearing, speed and time come only from the location passed in, so
                // updateView(null) blanks them even when mGpsAccuracy holds a value.
                if (location != null) {
                    formatText = mUserInterface.formatLength(mGpsAccuracy);
                } else {
                    formatText = mUserInterface.formatLength(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // GPS方位角
            final View childView = view.findViewById(R.id.add_vertex_gps_bearing);
            if (childView instanceof TextView) {
                String formatText;
                if (location != null) {
                    formatText = mUserInterface.formatAngle(location.getBearing());
                } else {
                    formatText = mUserInterface.formatAngle(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // 运动速度
            final View childView = view.findViewById(R.id.add_vertex_gps_speed);
            if (childView instanceof TextView) {
                String formatText;
                if (location != null) {
                    formatText = mUserInterface.formatSpeed(location.getSpeed());
                } else {
                    formatText = mUserInterface.formatSpeed(0).replace("0", "_");
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // 定位日期
            final View childView = view.findViewById(R.id.add_vertex_gps_date);
            if (childView instanceof TextView) {
                String formatText;
                if (location != null) {
                    Date date = new Date(location.getTime());
                    // Uses the default time zone, and Locale.US keeps the digits ASCII.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    formatText = dateFormat.format(date);
                } else {
                    formatText = "____-__-__";
                }
                ((TextView) childView).setText(formatText);
            }
        }
        {
            // 定位时间
            final View childView = view.findViewById(R.id.add_vertex_gps_time);
            if (childView instanceof TextView) {
                String formatText;
                if (location != null) {
                    Date date = new Date(location.getTime());
                    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
                    formatText = timeFormat.format(date);
                    StringBuilder builder = StringUtils4.newBuilder("");
                    builder.append(formatText);
                    formatText = builder.toString();
                    // Whole-second times drop the milliseconds, so 12:30:45.000 becomes 12:30:45
                    // while 12:30:45.120 stays as it is.
                    int index = formatText.indexOf(".000");
                    if (index != -1) {
                        formatText = formatText.substring(0, index);
                    }
                } else {
                    // The placeholder has the same shape as the HH:mm:ss.SSS pattern.
                    formatText = "__:__:__.___";
                }
                ((TextView) childView).setText(formatText);
            }
        }
    }

    /**
     * Null values are left out of the bundle, so onCreate keeps its defaults. A missing CRS later
     * falls back to the formatter's spatial reference.
     */
    public static void arguments(final Bundle bundle, String crs, String collectorId) {
        if (crs != null) {
            bundle.putString(ARG_CRS, crs);
        }
        if (collectorId != null) {
            bundle.putString(ARG_COLLECTOR_ID, collectorId);
        }
    }
}
