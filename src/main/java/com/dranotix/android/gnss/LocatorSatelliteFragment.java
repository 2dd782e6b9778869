/*
 * Shows the device's GPS fix: raw longitude, latitude and altitude, then the same point
 * transformed from EPSG:4326 into the formatter's spatial reference, plus accuracy, bearing,
 * speed, date and time. onCreateView fetches the formatter and TrackingController through
 * getService and decodes the button bitmaps. onResume builds the transform, then either requests
 * location permission or registers for GPS updates, and subscribes to controller status; onPause
 * undoes both registrations. Fixes flow through onLocationChanged into showLocation, while status
 * callbacks and the two button clicks flow into updateNavigationViews, which switches between the
 * navigation panel and the GPS panel. transform, geographicCoords and formatter are shared state
 * that showLocation reads.
 */
package com.dranotix.android.gnss;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.TrackingController;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ValueFormatter;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.PermissionChecker;
import com.apps.lifecycle.StringUtils4;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public class LocatorSatelliteFragment extends BaseFragment implements LocationListener, TrackingController.StatusListener {
    /**
     * Button images decoded in onCreateView and recycled and nulled in onDestroyView;
     * updateNavigationViews places them on NaviStart and NaviStop.
     */
    public Bitmap pauseBitmap = null;
    public Bitmap playBitmap = null;
    public Bitmap stopBitmap = null;
    /**
     * Stays true when the target CRS contains no projected component or no transform was built, so
     * showLocation formats East/North as longitude/latitude instead of plain coordinate values.
     */
    public boolean geographicCoords = true;
    /**
     * Assigned only in onResume once fine or coarse permission is held; while null,
     * onLocationChanged skips the last-known-fix fallback and shows the fix it was given.
     */
    public LocationManager locationManager = null;
    public TrackingController navigator = null;
    /**
     * EPSG:4326 to formatter-reference transform, rebuilt on each onResume; when null,
     * showLocation displays the untransformed point.
     */
    public MathTransform transform = null;
    public CoordinateTransformer projector = null;
    public ValueFormatter formatter = null;

    /**
     * Depth-first search: returns crs itself when projected, otherwise the first projected CRS
     * found among a compound CRS's components, recursing into nested compounds, otherwise null.
     * For example, a compound of a projected horizontal CRS and a vertical CRS yields the
     * horizontal part.
     */
    private ProjectedCRS findProjectedCrs(CoordinateReferenceSystem crs) {
        if (crs instanceof ProjectedCRS) {
            return (ProjectedCRS) crs;
        }
        if (crs instanceof CompoundCRS) {
            for (CoordinateReferenceSystem item : ((CompoundCRS) crs).getComponents()) {
                ProjectedCRS projected = findProjectedCrs(item);
                if (projected != null) {
                    return projected;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the projector lazily, then rebuilds transform and geographicCoords from the
     * formatter's current spatial reference. Any Throwable, including one raised by a null
     * formatter, goes to reportException and leaves the earlier transform and flag unchanged.
     */
    private void initTransform() {
        try {
            if (this.projector == null) {
                this.projector = getService(CoordinateTransformer.class);
            }
            if (this.projector != null) {
                CoordinateReferenceSystem source = this.projector.getCrs("EPSG:4326");
                CoordinateReferenceSystem target = this.projector.getCrs(this.formatter.getSpatialReference());
                this.transform = this.projector.createTransform(source, target);
                // Defaults to geographic so that, without a transform, the raw degrees are still
                // formatted as longitude and latitude.
                boolean geographic = true;
                if (this.transform != null) {
                    geographic = findProjectedCrs(target) == null;
                } else {
                    // No transform could be built; the spatial reference string is logged only
                    // when debug output is enabled.
                    ApiImplContext context = apiImplContext();
                    if (context != null && context.isDebugEnabled()) {
                        context.debug(this.formatter.getSpatialReference());
                    }
                }
                this.geographicCoords = geographic;
            }
        } catch (Throwable e) {
            reportException(e);
        }
    }

    /**
     * Click handler for NaviStart. Any status outside 1 to 3, including 0, returns before the view
     * refresh; otherwise the views are refreshed straight after the controller call.
     */
    private void toggleNavigation(View v) {
        if (this.navigator == null) {
            return;
        }
        // status 1 starts, 2 pauses, 3 resumes
        switch (this.navigator.getStatus()) {
            case 3:
                this.navigator.update();
                break;
            case 1:
                this.navigator.start();
                break;
            case 2:
                this.navigator.pause();
                break;
            default:
                return;
        }
        updateNavigationViews(getView());
    }

    /**
     * Click handler for NaviStop; acts only in status 2 or 3, the two states in which
     * updateNavigationViews shows the stop button.
     */
    private void stopNavigation(View v) {
        if (this.navigator == null) {
            return;
        }
        switch (this.navigator.getStatus()) {
            case 2:
            case 3:
                this.navigator.stop();
                updateNavigationViews(getView());
                return;
            default:
                return;
        }
    }

    /**
     * Maps controller status to button images and panel visibility: 2 shows pause, 3 shows play,
     * and both show stop plus the navigation panel; any other status, including 0 when there is no
     * navigator, hides stop and shows the GPS location panel instead.
     */
    private void updateNavigationViews(View v) {
        ImageView imageView;
        if (v == null) {
            return;
        }
        boolean running = false;
        int status = this.navigator != null ? this.navigator.getStatus() : 0;
        switch (status) {
            case 2:
                imageView = (ImageView) v.findViewById(R.id.NaviStart);
                imageView.setImageBitmap(this.pauseBitmap);
                imageView = (ImageView) v.findViewById(R.id.NaviStop);
                imageView.setImageBitmap(this.stopBitmap);
                running = true;
                break;
            case 3:
                imageView = (ImageView) v.findViewById(R.id.NaviStart);
                imageView.setImageBitmap(this.playBitmap);
                imageView = (ImageView) v.findViewById(R.id.NaviStop);
                imageView.setImageBitmap(this.stopBitmap);
                running = true;
                break;
            default:
                imageView = (ImageView) v.findViewById(R.id.NaviStart);
                imageView.setImageBitmap(this.playBitmap);
                v.findViewById(R.id.NaviStop).setVisibility(View.INVISIBLE);
                break;
        }
        // The default branch hides NaviStop, so a running status has to make it visible again.
        if (running) {
            v.findViewById(R.id.NaviStop).setVisibility(View.VISIBLE);
        }
        View view = v.findViewById(R.id.SatelliteNavigation);
        if (view != null) {
            view.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        view = v.findViewById(R.id.SatelliteGpsLocation);
        if (view != null) {
            view.setVisibility(running ? View.GONE : View.VISIBLE);
        }
        // Past this point running implies status 2 or 3, which can only come from a non-null
        // navigator, so the navigator calls below are reached only with one present.
        if (!running) {
            return;
        }
        TextView nameText = (TextView) v.findViewById(R.id.NaviName);
        if (nameText != null) {
            int count = this.navigator.getCount();
            nameText.setText(this.navigator.describe(count));
        }
        TextView azimuthText = (TextView) v.findViewById(R.id.NaviAzimuth);
        if (azimuthText != null) {
            double azimuth = this.navigator.getHeading();
            azimuthText.setText(this.formatter.formatAngle(azimuth));
        }
        TextView distanceText = (TextView) v.findViewById(R.id.NaviDistance);
        if (distanceText != null) {
            double distance = this.navigator.getSpeed();
            distanceText.setText(this.formatter.formatNumber(distance));
        }
    }

    /**
     * Decodes an asset file into a bitmap and returns null, after printing the stack trace, when
     * the asset cannot be opened; the stream is closed in finally whether or not decoding
     * succeeded.
     */
    public static Bitmap loadBitmap(Context context, String name) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Looks up an implementation through the ApiImplContext; returns null when the fragment has no
     * activity, when no context exists, or when getApi throws.
     */
    public <T> T getService(Class<T> api) {
        if (getActivity() == null) {
            return null;
        }
        ApiImplContext context = apiImplContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getApi(api);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the fix into whichever GPS text views the layout holds; ids that are missing or not
     * TextViews are skipped, and formatter must already be set.
     */
    public void showLocation(Location location) {
        View v = getView();
        if (v == null) {
            return;
        }
        View view = v.findViewById(R.id.GpsLongitude);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatLongitude(location.getLongitude()));
        }
        view = v.findViewById(R.id.GpsLatitude);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatLatitude(location.getLatitude()));
        }
        view = v.findViewById(R.id.GpsAltitude);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatAltitude(location.getAltitude()));
        }

        // Packs the fix as x = longitude, y = latitude, z = altitude, the order in which the
        // transform receives it.
        Coordinate sourcePoint = new Coordinate(
                location.getLongitude(),
                location.getLatitude(),
                location.getAltitude()
        );
        // Falls back to the raw degrees when there is no transform or the transform throws, so
        // East and North then repeat longitude and latitude.
        Coordinate targetPoint = sourcePoint;
        if (this.transform != null && this.projector != null) {
            try {
                targetPoint = this.projector.transformRect(sourcePoint, null, this.transform);
            } catch (TransformException e) {
                reportException(e);
            }
        }
        // A geographic target keeps degree formatting, whereas a projected target is formatted as
        // plain coordinate values.
        if (this.geographicCoords) {
            view = v.findViewById(R.id.GpsEast);
            if (view instanceof TextView) {
                ((TextView) view).setText(this.formatter.formatLongitude(targetPoint.x));
            }
            view = v.findViewById(R.id.GpsNorth);
            if (view instanceof TextView) {
                ((TextView) view).setText(this.formatter.formatLatitude(targetPoint.y));
            }
        } else {
            view = v.findViewById(R.id.GpsEast);
            if (view instanceof TextView) {
                ((TextView) view).setText(this.formatter.formatCoordinate(targetPoint.x));
            }
            view = v.findViewById(R.id.GpsNorth);
            if (view instanceof TextView) {
                ((TextView) view).setText(this.formatter.formatCoordinate(targetPoint.y));
            }
        }
        // GpsHeight shows the transformed z, while GpsAltitude above shows the raw altitude.
        view = v.findViewById(R.id.GpsHeight);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatAltitude(targetPoint.z));
        }
        view = v.findViewById(R.id.GpsAccuracy);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatLength(location.getAccuracy()));
        }
        view = v.findViewById(R.id.GpsBearing);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatAngle(location.getBearing()));
        }
        view = v.findViewById(R.id.GpsSpeed);
        if (view instanceof TextView) {
            ((TextView) view).setText(this.formatter.formatSpeed(location.getSpeed()));
        }
        // Date and time come from the fix's millisecond timestamp in the default time zone;
        // Locale.US keeps the digits and separators fixed.
        view = v.findViewById(R.id.GpsDate);
        if (view instanceof TextView) {
            Date nowDate = new Date(location.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            ((TextView) view).setText(dateFormat.format(nowDate));
        }
        view = v.findViewById(R.id.GpsTime);
        if (view instanceof TextView) {
            Date nowDate = new Date(location.getTime());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            String timeText = StringUtils4.newBuilder("").append(timeFormat.format(nowDate)).toString();
            // Drops an all-zero millisecond part: 12:34:56.000 becomes 12:34:56, while
            // 12:34:56.250 is kept unchanged.
            int pos = timeText.indexOf(".000");
            if (pos != -1) {
                timeText = timeText.substring(0, pos);
            }
            ((TextView) view).setText(timeText);
        }
    }

    /**
     * Returns false with no other effect, as do cancel and stash.
     */
    @Override
    public boolean apply() {
        return false;
    }

    @Override
    public boolean cancel() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved before inflating because updateNavigationViews, called below, and the later
        // showLocation calls read formatter and navigator.
        this.formatter = getService(ValueFormatter.class);
        this.formatter.formatLatitude(116.369232);
        this.navigator = getService(TrackingController.class);
        Resources resources = getResources();
        this.playBitmap = BitmapFactory.decodeResource(resources, android.R.drawable.ic_media_play);
        this.pauseBitmap = BitmapFactory.decodeResource(resources, android.R.drawable.ic_media_pause);
        this.stopBitmap = BitmapFactory.decodeResource(resources, R.drawable.stop);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_satellite, container, false);
        // Sets the button images and panels for the controller's current status before any status
        // callback arrives.
        updateNavigationViews(view);
        view.findViewById(R.id.NaviStart).setOnClickListener((v) -> toggleNavigation(v));
        view.findViewById(R.id.NaviStop).setOnClickListener((v) -> stopNavigation(v));
        return view;
    }

    /**
     * Frees the bitmaps' pixel memory; onCreateView decodes fresh ones, so each view creation is
     * paired with this release.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.playBitmap.recycle();
        this.playBitmap = null;
        this.pauseBitmap.recycle();
        this.pauseBitmap = null;
        this.stopBitmap.recycle();
        this.stopBitmap = null;
    }

    /**
     * Works on a copy of the fix. When the copy lacks accuracy and a location permission is held,
     * it is replaced with the GPS provider's last known fix, and if no such fix exists the update
     * is dropped entirely.
     */
    @Override
    public void onLocationChanged(Location location) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        Location validLocation = new Location(location);
        if (!validLocation.hasAccuracy()
                && (PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (this.locationManager != null) {
                Location origin = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (origin == null) {
                    return;
                }
                validLocation = new Location(origin);
            }
        }
        showLocation(validLocation);
    }

    /**
     * Removes both listeners registered in onResume so no status or location callbacks reach the
     * fragment while paused.
     */
    @Override
    public void onPause() {
        if (this.navigator != null) {
            this.navigator.removeStatusListener(this);
        }
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    /**
     * Provider enable and disable events, and provider status changes further down, are ignored.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * The transform is rebuilt first so that the last-known fix shown below is already projected
     * into the current spatial reference.
     */
    @Override
    public void onResume() {
        super.onResume();
        initTransform();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Permission is requested only when neither fine nor coarse location is granted; either
        // one alone leads to the else branch.
        if (PermissionChecker.checkPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // ACCESS_BACKGROUND_LOCATION exists only from API 29, and later versions refuse it in
            // the same request as foreground location, so it is requested only on API 29.
            // This branch registers no location updates.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            } else {
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            // Shows the last known GPS fix at once, then asks for every GPS update with zero
            // minimum time and distance, delivered to onLocationChanged.
            this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (this.locationManager != null) {
                Location lastKnown = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnown != null) {
                    showLocation(new Location(lastKnown));
                }
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            }
        }
        // Added whatever the permission outcome, and removed again in onPause.
        if (this.navigator != null) {
            this.navigator.addStatusListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * TrackingController callback: redraws the navigation controls for the new status using the
     * current view, which updateNavigationViews tolerates being null.
     */
    @Override
    public void onStatusChanged(int status) {
        updateNavigationViews(this.getView());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Logs under this fragment's tag only when debug output is enabled; otherwise the throwable is
     * discarded.
     */
    public void reportException(Throwable throwable) {
        ApiImplContext context = apiImplContext();
        if (context != null && context.isDebugEnabled()) {
            context.logError("LocatorSatelliteFragment", throwable);
        }
    }

    @Override
    public boolean stash() {
        return false;
    }
}
