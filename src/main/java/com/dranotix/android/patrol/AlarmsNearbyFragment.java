/*
 * Lists stored patrol alarms and, as the device moves, records a request for alarms near the
 * current position. While resumed, NearbyLocationListener passes fixes through its own interval
 * and distance filter, and each accepted fix runs queryNearby on the background executor.
 * queryNearby builds a circle around the point and inserts a "patrolAlarms" request with a time
 * window into the SyncRecordStore. Separately, loadAlarms fills alarmsById with the newest stored
 * alarms and a ContentObserver adds each newly stored one; both then post refreshTask, which
 * rebuilds the list adapter from the map. Background threads and the UI thread share alarmsById,
 * so every access to it is synchronized on the map itself.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PatrolEvent;
import com.rallatra.patrol.PatrolCheckPointHandler;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ValueFormatter;
import com.apps.lifecycle.ObjectMapperModule;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.AffineTransformation;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AlarmsNearbyFragment extends BaseFragment {

    /**
     * Metres, compared with the Location.distanceBetween result in onLocation.
     */
    private static double minDistance = 50.0;
    /**
     * Milliseconds, compared with the difference between two Location.getTime values.
     */
    private static long minInterval = 20000;
    /**
     * One day in milliseconds, added to the fix time to give the upper end of the timestamp
     * window.
     */
    private static long forwardMillis = 86400000L;
    /**
     * Thirty days in milliseconds; the L suffix keeps the product in long, since 2,592,000,000
     * does not fit in an int.
     */
    private static long lookbackMillis = 30 * 86400000L;

    /**
     * Parameters come in longitude-then-latitude order and toTime-before-fromTime order. It
     * returns without doing anything when no SyncRecordStore is available.
     */
    private void queryNearby(double longitude, double latitude, long toTime, long fromTime) {
        SyncRecordStore store = BaseFragment.entitySync(apiImplContext());
        if (store == null) {
            return;
        }
        LocationService locationService = apiImplContext().getApi(LocationService.class);
        // JTS Coordinate takes x then y, so x is longitude and y is latitude here.
        Geometry location = locationService.getSpatialReference().createPoint(new Coordinate(longitude, latitude));

        // The radius defaults to 100 when the setting is missing or not a number. It is in
        // metres, turned into degrees of arc for the longitude/latitude point, the circle widened east and west by
        // 1/cos(latitude) so that it reaches as many metres there as north and south.
        double distance = 100;
        String measureStr = settings.get("mobile.location.nearby");
        if (measureStr != null) {
            try {
                distance = Double.parseDouble(measureStr);
            } catch (NumberFormatException ignore) {
            }
        }
        // Worked example: 100 m / 6378137 is about 1.568e-5 rad, or about 0.000898 degrees. At
        // latitude 60 the cosine is 0.5, so x is scaled by 2 to about 0.0018 degrees. The scale is
        // anchored at the point itself, so the circle's centre stays put.
        Geometry geometry = AffineTransformation.scaleInstance(1 / Math.cos(Math.toRadians(latitude)), 1, longitude, latitude)
                .transform(location.buffer(Math.toDegrees(distance / 6378137.0)));
        try {
            final ObjectMapper mapper = getMapper();
            // The Geometry is serialized to a JSON string by the mapper carrying
            // ObjectMapperModule, and that string becomes the WITHIN operand.
            final String bounds = mapper.writeValueAsString(geometry);
            // Both timestamp bounds are inclusive: fromTime <= timestamp <= toTime, and theGeom
            // must lie within the circle.
            Query query = apiImplContext().getService(Query.class)
                    .and("timestamp", Query.Condition.Operator.GTE, fromTime)
                    .and("timestamp", Query.Condition.Operator.LTE, toTime)
                    .and("theGeom", Query.Condition.Operator.WITHIN, bounds);
            // Stores the request under the nearby-alarms menu label with the built condition and
            // sort order.
            store.insert(apiImplContext().getString(R.string.menu_alarms_nearby),
                    null, null, "patrolAlarms", query.getCondition(), query.getSortOrder());
        } catch (JsonProcessingException e) {
            // If serialization fails, the trace is printed and no request is recorded for this
            // fix.
            e.printStackTrace();
        }
    }

    /**
     * A single instance is kept so that handler.removeCallbacks in the observer can find and
     * cancel a pending refresh; a new lambda each time would not match.
     */
    private final Runnable refreshTask = this::refreshList;
    private ListView listView = null;
    private ContentObserver observer = null;
    /**
     * Keyed by syncId, so an alarm that arrives from both loadAlarms and the observer appears
     * once. The map is also the lock for every reader and writer.
     */
    private final Map<UUID, PatrolAlarm> alarmsById = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Passed to RecordDeFragment when an alarm is opened; set in onActivityCreated.
     */
    private AuthRequestInfo recordManager;
    private ValueFormatter formatter;
    private ObjectMapper mapper;
    private SettingsStore settings;
    private NearbyLocationListener locationListener = new NearbyLocationListener();
    /**
     * Keyed by option value, filled in onActivityCreated, and read by AlarmAdapter to label each
     * row. A later option with the same value replaces an earlier one.
     */
    private Map<String, OptionProvider.Option> alarmTypes = new HashMap<>();

    /**
     * Reads the row from the adapter now on screen rather than from the map, so the position
     * matches the snapshot the user sees. A non-alarm item does nothing.
     */
    private void onAlarmClicked(AdapterView parent, View view, int position, long id) {
        PatrolAlarm alarm = null;
        synchronized (alarmsById) {
            ListAdapter listAdapter = listView.getAdapter();
            Object item = listAdapter.getItem(position);
            if (item instanceof PatrolAlarm) {
                alarm = (PatrolAlarm) item;
            }
        }
        if (alarm == null) {
            return;
        }
        RecordDeFragment fragment = new RecordDeFragment();
        EntityStore<PatrolAlarm> repo = BaseFragment.repository(apiImplContext(), PatrolAlarm.class);
        fragment.setRecord(recordManager, alarm, PatrolEvent.EventType.ALARM, repo);
        loadFragment(fragment, true);
    }

    /**
     * Runs on PatrolCheckPointHandler's thread (posted by bindViews) and takes the 20 newest
     * alarms by timestamp. The map is never cleared, so a repeated call merges with what is
     * already there.
     */
    private void loadAlarms() {
        final EntityStore<PatrolAlarm> repo = BaseFragment.repository(apiImplContext(), PatrolAlarm.class);
        // The assert is only checked when assertions are enabled; otherwise a null repo makes
        // repo.get throw NullPointerException inside the try, where it is caught and logged.
        assert repo != null;
        try {
            Query query = apiImplContext().getService(Query.class);
            Iterator<PatrolAlarm> iterator = repo.get(query.setPageSize(20L)
                    .orderBy("timestamp", Query.Order.Direction.DESC));
            synchronized (alarmsById) {
                while (iterator.hasNext()) {
                    PatrolAlarm item = iterator.next();
                    alarmsById.put(item.syncId, item);
                }
            }
        } catch (Exception e) {
            apiImplContext().debug(e);
        } finally {
            // This runs in finally, so alarms loaded before a failure, or added by the observer,
            // are still shown. An empty map posts nothing.
            synchronized (alarmsById) {
                if (alarmsById.size() > 0) {
                    handler.post(refreshTask);
                }
            }
        }
    }

    /**
     * Does nothing until bindViews has found the ListView. The map is copied under the lock and
     * setAdapter runs outside it. Rows follow HashMap value order, not timestamp order.
     */
    private void refreshList() {
        if (listView != null) {
            AlarmAdapter adapter;
            synchronized (alarmsById) {
                adapter = new AlarmAdapter(alarmsById);
            }
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns early if the fragment has no view yet. loadAlarms is posted even when no ListView is
     * found, in which case refreshList skips the update.
     */
    private void bindViews() {
        View fragmentView = getView();
        if (fragmentView == null) {
            return;
        }
        View view = fragmentView.findViewById(R.id.nearbyalarms_List);
        if (view instanceof ListView) {
            listView = (ListView) view;
            listView.setOnItemClickListener((parent, view1, position, id) -> onAlarmClicked(parent, view1, position, id));
        }
        PatrolCheckPointHandler.getInstance().post(this::loadAlarms);
    }

    /**
     * Built lazily and reused. NON_EMPTY leaves null or empty fields out of the JSON, and
     * ObjectMapperModule is needed to serialize Geometry.
     */
    private ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            // With these settings, empty beans serialize as {} instead of throwing, and unknown or
            // ignored properties are skipped when reading.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
            mapper.registerModule(new ObjectMapperModule());
        }
        return mapper;
    }

    /**
     * apply, cancel and stash do no work and return true.
     */
    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The settings, formatter, recordManager and alarmTypes are filled before bindViews,
        // because loadAlarms, the adapter and queryNearby read them.
        super.onActivityCreated(savedInstanceState);
        final ApiImplContext context = apiImplContext();
        settings = context.getApi(SettingsStore.class);
        formatter = context.getApi(ValueFormatter.class);
        recordManager = context.getApi(AuthManager.class).getRequest();
        OptionProvider optionProvider = context.getApi(OptionProvider.class);
        Iterator<OptionProvider.Option> iterator = optionProvider.get("patrol.alarms.type", null);
        while (iterator.hasNext()) {
            OptionProvider.Option option = iterator.next();
            String key = option.getValue();
            alarmTypes.put(key, option);
        }
        bindViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_nearbyalarms, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Location updates stop and the observer is unregistered and nulled, so the next onResume
        // registers a fresh one.
        locationListener.stop();
        if (observer != null) {
            apiImplContext().getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Whatever rate the listener is started with, onLocation still drops fixes that fall
        // within minInterval or minDistance of the last accepted one.
        locationListener.startWithInterval(apiImplContext(), 2000L, 100.0f);
        final EntityStore<PatrolAlarm> store = BaseFragment.repository(apiImplContext(), PatrolAlarm.class);
        // The null check prevents registering a second observer if onResume runs again without
        // onPause; with no repository there is nothing to watch.
        if (observer == null && store != null) {
            // With no Handler, onChange runs on the thread that delivers the change, so the store
            // lookup is moved onto apiImplContext().execute.
            observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    apiImplContext().execute(() -> handleUri(uri, store));
                }

                // Skips a null URI, a URI without an id (parseId gives -1) and an id the store
                // cannot find. A non-numeric id throws inside the try and is swallowed. An alarm
                // already in the map is kept as is, so changes to it are not picked up.
                void handleUri(Uri uri, EntityStore<PatrolAlarm> sg) {
                    try {
                        if (uri == null) {
                            return;
                        }
                        long id = ContentUris.parseId(uri);
                        if (id == -1) {
                            return;
                        }
                        PatrolAlarm item = sg.get(id);
                        if (item == null) {
                            return;
                        }
                        synchronized (alarmsById) {
                            PatrolAlarm old = alarmsById.get(item.syncId);
                            if (old != null) {
                                return;
                            }
                            alarmsById.put(item.syncId, item);
                        }
                        // Debounce: each insert cancels the pending refresh and schedules a new
                        // one for 1 s later. Three inserts 200 ms apart therefore give one
                        // rebuild, about 1 s after the last.
                        handler.removeCallbacks(refreshTask);
                        handler.postDelayed(refreshTask, 1000);
                    } catch (Exception ignore) {
                    }
                }
            };
            ContentResolver resolver = apiImplContext().getContext().getContentResolver();
            Uri uri = store.uriFor((String) null);
            // notifyForDescendants is true, so changes to per-row URIs under the store's root URI
            // reach the observer.
            resolver.registerContentObserver(uri, true, observer);
        }
        super.onResume();
    }

    @Override
    public boolean stash() {
        return true;
    }

    /**
     * Holds a copy of the map's values taken at construction, so later map changes show only after
     * refreshList builds a new adapter. getItemId returns the position, so ids are not stable
     * across refreshes.
     */
    private class AlarmAdapter extends BaseAdapter {
        private final List<PatrolAlarm> items = new ArrayList<>();

        AlarmAdapter(Map<UUID, PatrolAlarm> items) {
            this.items.addAll(items.values());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatrolAlarm alarm = items.get(position);
            View containerView;
            // Recycles convertView when one is given. Every TextView below is set on every path,
            // using an empty string when data is missing, so a recycled row never keeps the
            // previous alarm's text.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                containerView = inflater.inflate(R.layout.nearbyalarms_list_item, parent, false);
            } else {
                containerView = convertView;
            }
            View view;
            view = containerView.findViewById(R.id.nearbyalarm_type);
            if (view instanceof TextView) {
                TextView typeTv = (TextView) view;
                // The type label is looked up by getCode against option values. An unknown code
                // shows an empty label.
                OptionProvider.Option option2 = alarmTypes.get(alarm.getCode());
                if (option2 != null) {
                    typeTv.setText(option2.getLabel());
                } else {
                    typeTv.setText("");
                }
            }
            // The Point's x is longitude and y is latitude, shown as "lon, lat"; a missing
            // location shows an empty string.
            Point geometry = alarm.location;
            view = containerView.findViewById(R.id.nearbyalarm_lnglat);
            if (view instanceof TextView) {
                TextView longLatTv = (TextView) view;
                String lenLatStr = geometry != null ? new StringBuilder()
                        .append(formatter.formatLongitude(geometry.getX())).append(", ")
                        .append(formatter.formatLatitude(geometry.getY())).toString() : "";
                longLatTv.setText(lenLatStr);
            }
            view = containerView.findViewById(R.id.nearbyalarm_datetime);
            if (view instanceof TextView) {
                TextView datetimeTv = (TextView) view;
                String datetimeStr = alarm.timestamp != null ? formatter.formatDate(alarm.timestamp) : "";
                datetimeTv.setText(datetimeStr);
            }
            view = containerView.findViewById(R.id.nearbyalarm_forester);
            if (view instanceof TextView) {
                TextView foresterTv = (TextView) view;
                if (alarm.signatory != null) {
                    foresterTv.setText(alarm.signatory);
                } else {
                    foresterTv.setText("");
                }
            }
            view = containerView.findViewById(R.id.nearbyalarm_comments);
            if (view instanceof TextView) {
                TextView commentsTv = (TextView) view;
                if (alarm.note != null) {
                    commentsTv.setText(alarm.note);
                } else {
                    commentsTv.setText("");
                }
            }
            return containerView;
        }
    }

    /**
     * Remembers the last accepted fix. lastFixTime of 0 means none yet, so the first fix always
     * passes the filter.
     */
    private class NearbyLocationListener extends LocationListenerBase {

        private double lastLongitude = 0;
        private double lastLatitude = 0;
        private long lastFixTime = 0;

        /**
         * Passes the arguments through unchanged, keeping queryNearby's toTime-before-fromTime
         * order.
         */
        private void requestAlarms(double longitude, double latitude, long toTime, long fromTime) {
            queryNearby(longitude, latitude, toTime, fromTime);
        }

        @Override
        public void onLocation(Location location, boolean fake) {
            // Checks run in order: time first, then distance, and both must pass. A fix 10 s later
            // at 500 m fails on time, and one 30 s later at 40 m fails on distance. Rejected fixes
            // leave the stored fix unchanged, so distance is measured from the last accepted fix.
            if (lastFixTime != 0) {
                long interval = location.getTime() - lastFixTime;
                if (interval < minInterval) {
                    return;
                }
                float[] results = new float[1];
                // distanceBetween takes latitude before longitude, unlike queryNearby.
                Location.distanceBetween(lastLatitude, lastLongitude, location.getLatitude(),
                        location.getLongitude(), results);
                float distance = results[0];
                if (distance < minDistance) {
                    return;
                }
            }
            lastLongitude = location.getLongitude();
            lastLatitude = location.getLatitude();
            lastFixTime = location.getTime();
            final double longitude = lastLongitude;
            final double latitude = lastLatitude;
            // Example: a fix at T = 1,000,000,000,000 ms gives toTime 1,000,086,400,000 and
            // fromTime 997,408,000,000.
            final long toTime = lastFixTime + forwardMillis;
            final long fromTime = lastFixTime - lookbackMillis;
            //noinspection CodeBlock2Expr
            apiImplContext().execute(() -> {
                requestAlarms(longitude, latitude, toTime, fromTime);
            });
        }
    }
}
