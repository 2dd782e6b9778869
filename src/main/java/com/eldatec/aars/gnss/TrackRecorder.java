/*
 * Records GNSS fixes into the track point store and broadcasts them to RouteListener observers.
 * startTracking replaces any running LocationListenerBase with one that passes only GNSS fixes to
 * recordIfNewer. That method queues recordPointAsync on the context's executor, which re-checks
 * order under the object lock, inserts the point and calls notifyPoint. taskRef holds the single
 * listener task and is locked wherever it is read or replaced, and getStatus derives RUNING,
 * PAUSED or IDEL from it. setApiImplContext must come first because starting, replaying and
 * logging go through context.
 */
package com.eldatec.aars.gnss;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Observable;
import android.location.Location;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.ItemConsumer;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.RouteRecorder;
import com.apps.lifecycle.StoreProvider;
import com.dranotix.android.gnss.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

@MenuButtonInfo(api = RouteRecorder.class)
public class TrackRecorder extends Observable<RouteRecorder.RouteListener> implements RouteRecorder, ApiImplContextSetter {
    public ApiImplContext context;

    /**
     * 定位服务
     */
    public LocationService locator;

    /**
     * 定位任务
     */
    public final Holder<LocationListenerBase> taskRef = new Holder<>();

    /**
     * 轨迹标识
     */
    public UUID trackId = UUID.randomUUID();

    /**
     * 上一点，用于时间戳对比
     */
    public volatile Location lastLocation;

    /**
     * 最小时间
     */
    public long minTime = 0;

    /**
     * 最小距离(米)
     */
    public float minDistance = 0;

    /**
     * 记录日志
     */
    public ResourceChecker logger;


    /**
     * 开启任务
     */
    @Override
    public void start(StoreProvider storeProvider, long minTime, float minDistance) {
        // Starts with a fresh random track id, since startTracking replaces a null track with
        // UUID.randomUUID().
        startTracking(storeProvider, null, minTime, minDistance);
    }

    /**
     * 按时间范围查询轨迹点
     */
    @Override
    public void replay(StoreProvider storeProvider, ItemConsumer<RouteRecorder.TrackPoint> consumer, Timestamp from, Timestamp to) {
        // Both bounds are inclusive and results ascend by time, so from 1000 to 2000 returns
        // points stamped 1000 and 2000. Points are read from the DatabaseResolver base URI store,
        // and an exception from the consumer skips only that point.
        Query query = context.getService(Query.class)
                .and("timestamp", Query.Condition.Operator.GTE, from)
                .and("timestamp", Query.Condition.Operator.LTE, to)
                .orderBy("timestamp", Query.Order.Direction.ASC);
        Iterator<com.eldatec.aars.gnss.TrackPoint> points = storeProvider.getStore(context.getApi(DatabaseResolver.class).getBaseUri(), com.eldatec.aars.gnss.TrackPoint.class).get(query);
        while (points.hasNext()) {
            try {
                consumer.accept(points.next());
            } catch (Exception e) {
                // 单点处理失败时继续处理后续轨迹点
            }
        }
    }

    /**
     * 开启任务，已有任务时先停止
     *
     * @param storeProvider 轨迹点存储提供器
     * @param track         轨迹标识
     */
    public void startTracking(StoreProvider storeProvider, UUID track, long minTime, float minDistance) {
        // The whole swap happens under taskRef so stop and getStatus never see a half-replaced
        // task; the old task is stopped before the new one starts, so only one listener records at
        // a time.
        synchronized (taskRef) {
            LocationListenerBase task = taskRef.get();
            if (task != null) {
                task.stop();
                logDebug(context.getContext().getString(R.string.locator_task_stop_gps));
                taskRef.set(null);
            }
            this.minTime = minTime;
            this.minDistance = minDistance;
            trackId = track == null ? UUID.randomUUID() : track;
            EntityStore<com.eldatec.aars.gnss.TrackPoint> store = storeProvider.getStore(context.getApi(DatabaseResolver.class).getBaseUri(), com.eldatec.aars.gnss.TrackPoint.class);
            task = new LocationListenerBase() {
                @Override
                public void onLocation(Location location, boolean gnssLocation, boolean networkLocation) {
                    super.onLocation(location, gnssLocation, networkLocation);
                    // Only fixes flagged as GNSS and not network are recorded, so network
                    // positions never enter the track.
                    if (gnssLocation && !networkLocation) {
                        recordIfNewer(store, location);
                    }
                }
            };
            taskRef.set(task);
            task.startWithInterval(context, this.minTime, this.minDistance);
            logDebug(context.getContext().getString(R.string.locator_task_start_gps));
        }
        // Listeners are notified after the taskRef lock is released; getStatus takes that lock
        // itself.
        notifyStatus(getStatus());
    }


    /**
     * 如果时间戳大于最后记录的点，则保存
     */
    public void recordIfNewer(EntityStore<com.eldatec.aars.gnss.TrackPoint> store, Location location) {
        // Pre-check on the caller's thread: a fix is queued only when strictly newer than the last
        // recorded one, so with the last at 1000 a fix at 999 or 1000 is dropped and 1001 is
        // queued. trackId is read now, so a fix queued before a restart keeps its old track id.
        boolean needRecord = true;
        if (lastLocation != null) {
            if (location.getTime() < lastLocation.getTime()) {
                needRecord = false;
            } else if (location.getTime() == lastLocation.getTime()) {
                needRecord = false;
            }
        }
        if (needRecord) {
            UUID track = trackId;
            context.execute(() -> recordPointAsync(store, location, track));
        }
    }

    /**
     * 异步记录
     */
    private synchronized void recordPointAsync(EntityStore<com.eldatec.aars.gnss.TrackPoint> store, Location location, UUID track) {
        // Re-checks under the object lock because several fixes may be queued before any is
        // recorded; lastLocation only moves in recordPoint, so the lock makes the check and the
        // update one step.
        if (lastLocation != null && location.getTime() <= lastLocation.getTime()) {
            return;
        }
        recordPoint(store, location, track);
    }


    /**
     * 记录
     */
    public void recordPoint(EntityStore<com.eldatec.aars.gnss.TrackPoint> store, Location location) {
        // Records under the current trackId with no ordering check.
        recordPoint(store, location, trackId);
    }

    private void recordPoint(EntityStore<com.eldatec.aars.gnss.TrackPoint> store, Location location, UUID track) {
        // The LocationService is looked up lazily on the first recorded point.
        if (locator == null) {
            locator = context.getApi(LocationService.class);
        }
        try {
            com.eldatec.aars.gnss.TrackPoint trackPoint = com.eldatec.aars.gnss.TrackPoint.fromLocation(track, locator, location);
            if (trackPoint != null) {
                // insert's result is stored as the entity id before listeners see it; lastLocation
                // advances only after a successful insert, so after a failed insert the next fix
                // is still eligible.
                trackPoint.id = store.insert(trackPoint);
                lastLocation = location;
                notifyPoint(trackPoint);
            }
        } catch (Exception e) {
            // On failure no listener is notified, and the error is logged only in debug mode.
            if (context.isDebugEnabled()) {
                context.logError("TrackCollector", e);
            }
        }
    }

    @Override
    public void stop() {
        // Stops and clears the task under taskRef, then broadcasts the resulting status, IDEL once
        // cleared; with no task running it just re-sends IDEL.
        synchronized (taskRef) {
            LocationListenerBase task = taskRef.get();
            if (task != null) {
                task.stop();
                logDebug(context.getContext().getString(R.string.locator_task_stop_gps));
                taskRef.set(null);
            }
        }
        notifyStatus(getStatus());
    }


    public void notifyPoint(RouteRecorder.TrackPoint point) {
        ArrayList<RouteListener> plain;
        // The observer list from android.database.Observable is copied under its lock, so
        // callbacks run without the lock and may register or unregister observers mid-loop.
        synchronized (mObservers) {
            plain = new ArrayList<>(mObservers);
        }
        for (RouteListener routeListener : plain) {
            routeListener.onPoint(point);
        }
    }

    public void notifyStatus(RouteStatus status) {
        ArrayList<RouteListener> plain;
        synchronized (mObservers) {
            plain = new ArrayList<>(mObservers);
        }
        for (RouteListener routeListener : plain) {
            routeListener.onStatus(status);
        }
    }


    public void logDebug(String message) {
        // Messages go to the ResourceChecker API, looked up lazily; outside debug mode nothing
        // happens, and a failure is logged rather than thrown.
        try {
            if (context.isDebugEnabled()) {
                if (logger == null) {
                    this.logger = context.getApi(ResourceChecker.class);
                }
                if (this.logger != null) {
                    logger.check("TrackCollector", message);
                }
            }
        } catch (Exception e) {
            if (context.isDebugEnabled()) {
                context.logError("TrackCollector", e);
            }
        }
    }

    @Override
    public RouteStatus getStatus() {
        // RUNING when a task exists and is listening, PAUSED when it exists but is not listening,
        // IDEL when there is none.
        synchronized (taskRef) {
            LocationListenerBase task = taskRef.get();
            if (task != null) {
                if (task.isListening()) {
                    return RouteStatus.RUNING;
                } else {
                    return RouteStatus.PAUSED;
                }
            } else {
                return RouteStatus.IDEL;
            }
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context  = context;
    }

    @Override
    public void stop(Activity activity) {
        // Asks for confirmation only while running and does nothing in any other state; OK
        // dismisses the dialog and calls stop(), while Cancel only dismisses.
        if (getStatus() == RouteStatus.RUNING) {
            DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(activity);
            dialogBuilder.title = activity.getString(R.string.gnss_track_stop_title);
            dialogBuilder.message = activity.getString(R.string.gnss_track_stop_tips);
            dialogBuilder.positiveText = activity.getString(android.R.string.ok);
            dialogBuilder.positiveListener = this::onStopConfirmed;
            dialogBuilder.negativeText = activity.getString(android.R.string.cancel);
            dialogBuilder.negativeListener = (dialog, which) -> dialog.dismiss();
            dialogBuilder.create().show();
        }
    }

    private void onStopConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        stop();
    }
}
