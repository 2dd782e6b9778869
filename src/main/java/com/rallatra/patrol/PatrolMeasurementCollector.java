/*
 * Runs a patrol track collection. bindActivity shows a full-screen popup asking for a label and
 * comments. Pressing start creates a PatrolMeasureLayer on the map service given to setPlan and
 * starts a location listener that adds each fixed location as a point. The listener lives in
 * taskHolder, whose monitor also guards lastLocation and trackTask. start, pause and stop resume,
 * halt or discard it, and getStatus derives the patrol state from them. setApiImplContext and
 * setPlan must run before a collection can begin. Most state changes end with notifyChangedAsync,
 * which notifies observers through the context's executor.
 */
package com.rallatra.patrol;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.Measurer;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ObservableList;
import com.dranotix.android.patrol.R;

/**
 * 采集巡视轨迹,对外提供状态监听方法
 */
@MenuButtonInfo(api = PatrolController.class)
public class PatrolMeasurementCollector extends ObservableList<PatrolController.PatrolListener> implements
    PatrolController, ApiImplContextSetter {

    /**
     * Replaced each time startCollection gets past the map check. The location callback reads
     * whichever layer is current when a fix arrives.
     */
    public PatrolMeasureLayer collector;
    /**
     * Map service from setPlan. While it is null, startCollection returns at once without
     * notifying observers.
     */
    public MapApi listener;

    public PopupWindow popup;
    public Activity activity;

    public ApiImplContext context;
    /**
     * Last fixed location, or null before the first fix. getStatus uses it to tell STARTED from
     * PATROL.
     */
    public Location lastLocation;
    /**
     * Cleared on start and stop. getStatus reports STOPPED when this is non-null and no listener
     * is held.
     */
    public PatrolLocation trackTask;

    /**
     * Interval and minimum distance passed to startWithInterval, both when the listener is created
     * and when start resumes it. Both default to 0.
     */
    public long intervalMs = 0;
    public float minDistance = 0;
    /**
     * Final so it can serve as the lock for all listener state. It holds at most one active
     * listener.
     */
    public final Holder<LocationListenerBase> taskHolder = new Holder<>();

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
    }



    private void startCollection(String label, String comments) {

        if (listener == null) {
            return;
        }
        collector = new PatrolMeasureLayer(context, label, comments, listener,
            "EPSG:4326", true);

        // The finally block also runs after the early return inside the lock, so observers are
        // notified even when a listener was already running.
        try {
            synchronized (taskHolder) {
                // A second start while a listener exists leaves that listener untouched.
                if (taskHolder.get() != null) {
                    return;
                }

                // Reset so getStatus reports STARTED until the new listener delivers its first
                // fix.
                lastLocation = null;
                trackTask = null;

                LocationListenerBase task = new LocationListenerBase() {
                    @Override
                    public void onLocation(Location location, boolean fixed) {
                        // Unfixed locations are ignored and do not count as the last location.
                        // Longitude becomes x and latitude y, matching the EPSG:4326 layer created
                        // above.
                        if(fixed) {
                            PatrolMeasurementCollector.this.lastLocation = location;
                            Coordinate coordinate = new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude());
                            getCollector(PatrolMeasurementCollector.this).addPoint(coordinate);
                        }
                    }
                };
                // Stored before starting, so the catch block can clear it if startWithInterval
                // throws.
                taskHolder.set(task);
                task.startWithInterval(context, intervalMs, minDistance);
                if (context.isDebugEnabled()) {
                    context.debug(context.getContext().getString(R.string.locator_task_start_gps));
                }
            }
        } catch (Exception e) {
            // Clearing the holder after a failure lets the next popup start create a fresh
            // listener.
            synchronized (taskHolder) {
                taskHolder.set(null);
            }
            context.logError("PatrolMeasurementCollectorImpl", e);
        } finally {
            notifyChangedAsync();
        }

    }

    @Override
    public void stop() {
        // Stopping discards the listener entirely, unlike pause, so start cannot resume it
        // afterwards.
        synchronized (taskHolder) {
            LocationListenerBase task = taskHolder.get();
            if (task != null) {

                task.stop();

                // Reset the task.
                taskHolder.set(null);
            }
            // Cleared even when no listener was held, which leaves getStatus at IDLE.
            this.lastLocation = null;
            this.trackTask = null;

        }
        notifyChangedAsync();

    }

    public static PatrolMeasureLayer getCollector(PatrolMeasurementCollector measurementCollector) {
        return measurementCollector.collector;
    }


    /**
     * Cancel only closes the popup. Start requires a non-empty label: with an empty one it shows a
     * toast and keeps the popup open. Comments may be empty.
     */
    private void onPopupClick(EditText label, EditText comments, Activity activity, View v) {
        if (v.getId() == R.id.pop_info_cancel) {
            popup.dismiss();
        }  else if (v.getId() == R.id.pop_info_start) {
            String labelStr = label.getText().toString();
            String commentsStr = comments.getText().toString();
            if (labelStr.isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.patrol_measure_ment_input_label), Toast.LENGTH_SHORT).show();
                return;
            }
            // The popup closes before collection starts, so it is gone even if starting the
            // listener fails.
            popup.dismiss();
            startCollection(labelStr, commentsStr);
        }
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void start() {
        synchronized (taskHolder) {
            LocationListenerBase task = taskHolder.get();

            // Resumes only an existing listener that was paused. With no listener it does nothing,
            // because a collection can only begin from the popup.
            if(task != null && !task.isListening())
                task.startWithInterval(context, intervalMs, minDistance);
        }
        notifyChangedAsync();
    }

    @Override
    public boolean isRunning() {
        return collector.saveRecord();
    }

    @Override
    public int getProgress() {
        // The point count of the current layer. It grows by one for each fixed location.
        return collector.getPoints().size();
    }

    @Override
    public void bindActivity(Activity activity) {
        // The activity is stored even when null, which cancel later passes to the layer. The popup
        // appears only for a non-null activity.
        this.activity = activity;
        if (activity == null) {
            return;
        }
        showPopup(activity);
    }

    @Override
    public void setPlan(MapApi mapService) {
        this.listener = mapService;
    }

    public void notifyChangedAsync() {
        // Posted through the context rather than called directly, so observers do not run on the
        // caller's thread. Callers invoke it after leaving the taskHolder lock.
        context.execute(() -> notifyChanged());
    }

    public void showPopup(Activity activity) {

        View popupTextView = LayoutInflater.from(activity).inflate(R.layout.pop_patrol_measurement_info_edit, null);
        EditText label = popupTextView.findViewById(R.id.pop_info_label);
        EditText comments = popupTextView.findViewById(R.id.pop_info_comments);
        View.OnClickListener listener = v -> onPopupClick(label, comments, activity, v);


        popupTextView.findViewById(R.id.pop_info_cancel).setOnClickListener(listener);
        popupTextView.findViewById(R.id.pop_info_start).setOnClickListener(listener);


        // Fills the whole window. Focus is enabled afterwards so the two text fields can take
        // keyboard input.
        popup = new PopupWindow(popupTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setFocusable(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void cancel() {

        collector.cancelCollect(activity);
    }

    @Override
    public Measurer getArea() {
        return collector.getMeasurer();
    }

    @Override
    public PatrolStatus getStatus() {
        // Priority order: a held but non-listening listener means PAUSED; a listening one without
        // a fix means STARTED; one with a fix means PATROL; no listener but a trackTask means
        // STOPPED; otherwise IDLE.
        synchronized (taskHolder) {

            LocationListenerBase task = taskHolder.get();
            if (task != null) {
                if (!task.isListening()) {
                    return PatrolStatus.PAUSED;
                }
                if (lastLocation == null) {
                    return PatrolStatus.STARTED;
                }
                return PatrolStatus.PATROL;
            } else if (trackTask != null) {
                return PatrolStatus.STOPPED;
            } else {
                return PatrolStatus.IDLE;
            }
        }
    }

    @Override
    public void pause() {
        synchronized (taskHolder) {
            LocationListenerBase task = taskHolder.get();
            // The listener stays in the holder after stopping, so getStatus reports PAUSED and
            // start can resume it with the same settings.
            if (task !=null && task.isListening()) {
                task.stop();
            }
        }
        notifyChangedAsync();

    }

}
