/*
 * Draws patrol alarm deals on a map, each as a status icon plus an optional text label.
 * newProducer queries deals in ascending timestamp order and hands the iterator to an
 * AlarmDrawTask, which takes one deal per hasMore call. For each deal, add finds the related
 * alarm's location through a map of alarms built once by getAlarmsById, then either builds and
 * caches new map items or re-stamps cached ones. Icons are decoded once and kept in Holders, each
 * guarded by its own lock, and dealsExhausted stops new producers until setMap clears it.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TitledOverlay;
import com.dranotix.android.patrol.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

@MenuButtonInfo(api = MapLifecycle.class)
public class PatrolAlarmLayer extends
        CachedDataSource<PatrolAlarmDeal> {
    /**
     * Set by a draw task once its iterator runs dry; while it is true newProducer returns null,
     * and setMap resets it.
     */
    public boolean dealsExhausted = false;
    public final Holder<Bitmap> beforeDealIcon = new Holder<>();
    public final Holder<Bitmap> inDealIcon = new Holder<>();
    public final Holder<Bitmap> afterDealIcon = new Holder<>();
    public final Holder<EntityStore<PatrolAlarm>> alarmSource = new Holder<>();
    /**
     * Alarms keyed by syncId, filled at most once by getAlarmsById and read by every draw task.
     */
    public final Holder<Map<UUID, PatrolAlarm>> alarmMap = new Holder<>();

    public PatrolAlarmLayer() {
        super(PatrolAlarmDeal.class);
    }

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext context, TileCache cache, Projection2 projection,
                                   long id) {
        final EntityStore<PatrolAlarmDeal> dataSource = getDataSource();
        // Returns null when there is no deal source, deals are already exhausted, or no Query
        // service is available.
        if (dataSource != null && !dealsExhausted) {
            Query query = apiContext.getService(Query.class);
            if (query != null) {
                // Ascending order means older deals are added to the cache first.
                query.orderBy("timestamp", Query.Order.Direction.ASC);
                final Iterator<PatrolAlarmDeal> iterator = dataSource.get(query);
                return new AlarmDrawTask(context, iterator, cache, projection, id);
            }
            return null;
        }
        return null;
    }

    public class AlarmDrawTask extends BaseMapProducer.BaseProducer {
        public final Iterator<PatrolAlarmDeal> alarmIterator;

        public AlarmDrawTask(ApiImplContext context, Iterator<PatrolAlarmDeal> iterator, TileCache cache,
                                 Projection2 projection, long id) {
            super(context, cache, projection, id);
            this.alarmIterator = iterator;
        }

        @Override
        public boolean accepts(Object obj) {
            return false;
        }

        @Override
        public <T> void add(T t) {
            if (t instanceof PatrolAlarmDeal) {
                final PatrolAlarmDeal alarm = (PatrolAlarmDeal) t;
                // The cache is keyed by the deal's syncId, so a hit means the items already exist
                // and only need their ids refreshed.
                SparseArray<RecyclableItem> items = cache.out(alarm.syncId);
                if (items == null) {
                    Map<UUID,PatrolAlarm> alarmsById = getAlarmsById();
                    PatrolAlarm alarmObj = alarmsById!=null?alarmsById.get(alarm.getAlarm()):null;
                    Point location = alarmObj!=null?alarmObj.location:null;
                    // A deal whose alarm is unknown or has no location is skipped without caching
                    // anything, so it is tried again on a later pass.
                    if (location == null) {
                        return;
                    }
                    items = new SparseArray<RecyclableItem>();
                    // Slot 0 always holds the icon; slot 1 holds the label only when the deal's
                    // type is non-empty.
                    items.append(0,new AlarmIconMarker(alarm, location, projection, timestamp));
                    final String alarmName = alarm.type;
                    if (alarmName != null && !alarmName.isEmpty()) {
                        items.append(1,new AlarmTextOverlay(location,
                                alarmName,projection,timestamp));
                    }
                    flushItems(items);
                } else {
                    for (int i = 0, j =items.size(); i < j; i++) {
                        // Stamps every cached item with this producer's timestamp.
                        items.valueAt(i).setId(timestamp);
                    }
                }
            }
        }

        @Override
        public boolean hasMore() {
            // Returns true only after the iterator is drained, also marking the layer exhausted;
            // otherwise it handles exactly one deal and returns false.
            if (!alarmIterator.hasNext()) {
                dealsExhausted = true;
                return true;
            }
            add(alarmIterator.next());
            return false;
        }
    }

    public static class AlarmTextOverlay extends AbstractTextOverlay {

        public AlarmTextOverlay(Point location, String text,
                                Projection2 projection, long id) {
            super(location, text,  projection, id);
        }

        @Override
        public int getAlignY() {
            return 6;
        }
    }

    public class AlarmIconMarker extends TitledOverlay {
        public PatrolAlarmDeal alarm;

        public AlarmIconMarker(PatrolAlarmDeal alarm,
                               Point point, Projection2 projection, long id) {
            super(point, projection, id);
            this.alarm = alarm;
        }

        @Override
        public float getAnchorU() {
            return 0.5f;
        }

        /**
         * With U = 0.5 and V = 1.0, the bottom centre of the icon sits on the alarm's point.
         */
        @Override
        public float getAnchorV() {
            return 1.0f;
        }

        @Override
        public Bitmap getIcon() {
            Bitmap iconBitmap;
            try {
                // A status of "100" gives the after-deal icon and "0" the before-deal icon. A null
                // or non-numeric status such as "abc" makes parseInt throw, and the catch falls
                // back to the before-deal icon.
                int iStatus = Integer.parseInt(alarm.status);
                // 0: not yet handled, 100: handled, anything else: in progress
                if (iStatus == 0) {
                    iconBitmap = getBeforeDealIcon();
                } else if (iStatus == 100) {
                    iconBitmap = getAfterDealIcon();
                } else {
                    iconBitmap = getInDealIcon();
                }
            } catch (Exception ex) {
                iconBitmap = getBeforeDealIcon();
            }
            return  iconBitmap;
        }
    }

    /**
     * The fast path reads the cached map under the lock. Otherwise the map is built outside the
     * lock, and a second locked check publishes it only if no other thread got there first; in
     * that case the earlier map is returned. With no Query service or no source, nothing is
     * cached, and the current value, possibly null, is returned so a later call can retry.
     */
    public Map<UUID,PatrolAlarm> getAlarmsById() {
        synchronized (alarmMap) {
            Map<UUID,PatrolAlarm> map = alarmMap.get();
            if (map != null) return map;
        }
        Query query = apiContext.getService(Query.class);
        EntityStore<PatrolAlarm> source = query!=null?getAlarmSource():null;
        Map<UUID,PatrolAlarm> map = null;
        if (source != null) {
            map = new HashMap<>();
            Iterator<PatrolAlarm> iterator = source.get(query);
            while (iterator.hasNext()) {
                PatrolAlarm alarm = iterator.next();
                // If two alarms share a syncId, the later one replaces the earlier.
                map.put(alarm.syncId, alarm);
            }
        }
        synchronized (alarmMap) {
            Map<UUID,PatrolAlarm> current = alarmMap.get();
            if (current == null && map != null) {
                alarmMap.set(map);
                return map;
            } else {
                return current;
            }
        }
    }

    public EntityStore<PatrolAlarm> getAlarmSource() {
        return resolveSource(alarmSource, PatrolAlarm.class);
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        apiContext = context;
    }

    @Override
    public void setMap(MapController controller) {
        map = controller;
        // Clearing the flag lets the new map get a producer again.
        dealsExhausted = false;
    }

    /**
     * Decodes the drawable on first use and keeps it in the holder. While apiContext is unset it
     * returns null and tries again on the next call; the two icon getters below work the same way.
     */
    public Bitmap getAfterDealIcon() {
        synchronized (afterDealIcon) {
            Bitmap icon = afterDealIcon.get();
            if (icon == null && apiContext != null) {
                icon = BitmapFactory.decodeResource(apiContext.getContext().getResources(),
                        R.drawable.patrol_alarm_after_deal);
                afterDealIcon.set(icon);
            }
            return icon;
        }
    }

    public Bitmap getBeforeDealIcon() {
        synchronized (beforeDealIcon) {
            Bitmap icon = beforeDealIcon.get();
            if (icon == null && apiContext != null) {
                icon = BitmapFactory.decodeResource(apiContext.getContext().getResources(),
                        R.drawable.patrol_alarm_before_deal);
                beforeDealIcon.set(icon);
            }
            return icon;
        }
    }
    public Bitmap getInDealIcon() {
        synchronized (inDealIcon) {
            Bitmap icon = inDealIcon.get();
            if (icon == null && apiContext != null) {
                icon = BitmapFactory.decodeResource(apiContext.getContext().getResources(),
                        R.drawable.patrol_alarm_in_deal);
                inDealIcon.set(icon);
            }
            return icon;
        }
    }

    /**
     * Only delegates; the cached icons and alarm map stay in their holders.
     */
    @Override
    public void stop() {
        super.stop();
    }
}
