/*
 * Supplies map items for stored PatrolHiddenDanger alarms. newProducer queries all alarms oldest
 * first and returns an AlarmItemIterator; each hasMore call consumes one alarm, either building an
 * icon item plus, when the alarm has an address, a text label, or reusing items the tile cache
 * already holds under the alarm's syncId. Once the query is exhausted iterationDone is set, and
 * newProducer returns null until setMap clears the flag. The icon bitmap is decoded once and
 * shared by all icon items.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.BaseMapProducer;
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

import java.util.Iterator;

@MenuButtonInfo(api= MapLifecycle.class)
public class PatrolAlarmOverlay extends CachedDataSource<PatrolHiddenDanger> {
	/**
	 * Holds the decoded icon; loadAlarmIcon locks on this holder, so concurrent callers decode it
	 * at most once.
	 */
	public final Holder<Bitmap> iconCache = new Holder<>();

	public boolean iterationDone = false;

	@Override
	public void setApiImplContext(ApiImplContext context) {
		apiContext = context;
	}

	/**
	 * Clearing iterationDone lets the next producer query the alarms again for the new map.
	 */
	@Override
	public void setMap(MapController map) {
		this.map  = map;
		iterationDone = false;
	}

	public PatrolAlarmOverlay() {
		super(PatrolHiddenDanger.class);
	}
	/**
	 * Returns null when there is no data source, when the alarms were already iterated, or when no
	 * Query service exists.
	 */
	@Override
	public BaseMapProducer.Producer newProducer(ApiImplContext apiContext, TileCache cache, Projection2 projection, long timestamp) {

		EntityStore<PatrolHiddenDanger> dataSource = getDataSource();

		if (dataSource!=null && !iterationDone) {
			Query query = this.apiContext.getService(Query.class);
			if (query != null) {
				query = query.orderBy("timestamp", Query.Order.Direction.ASC);
				Iterator<PatrolHiddenDanger> alarms = dataSource.get(query);
				return new AlarmItemIterator(apiContext, alarms, cache, projection, timestamp);
			}
		}
		return null;
	}

	/**
	 * Produces the map items of the alarms one alarm at a time.
	 */
	public class AlarmItemIterator extends BaseMapProducer.BaseProducer {
		public AlarmItemIterator(ApiImplContext apiContext, Iterator<PatrolHiddenDanger> alarms, TileCache cache, Projection2 projection, long timestamp) {
			super(apiContext, cache, projection, timestamp);
			this.alarms = alarms;
		}
		public final Iterator<PatrolHiddenDanger> alarms;

		@Override
		public <P> void add(P item) {
			// Items of any other type are ignored.
			if (item instanceof PatrolHiddenDanger) {
				PatrolHiddenDanger alarm = (PatrolHiddenDanger) item;
				// reuse the cached items of this alarm when present
				SparseArray<RecyclableItem> result = cache.out(alarm.syncId);
				if (result == null)
				{
					// we have to build from scratch with no space to recycle..
					result = new SparseArray<>();

					// icon first, then the optional address label
					result.append(0, new AlarmIconItem(alarm.position, projection, timestamp));
					// Keys 0 and 1 put the icon before the label; an alarm with a null or empty
					// address gets only key 0.
					String txt = alarm.getAddressValue();
					if (txt != null && !txt.isEmpty())
					{
						result.append(1, new AlarmLabelItem(alarm.position, txt, projection, timestamp));
					}
					flushItems(result);
				}
				else for (int sub=0, len=result.size(); sub < len; ++sub) {
					// Cached items are kept and only re-stamped with this producer's timestamp as
					// their id.
					result.valueAt(sub).setId(timestamp);
				}
			}
		}

		@Override
		public boolean hasMore() {
			if (!alarms.hasNext()) {
				iterationDone = true;
				return true;
			}
			add(alarms.next());
			return false;
		}
		@Override
		public boolean accepts(Object item) {
			// Rejects every outside item; items come only from the alarm query.
			return false;
		}
	}

	/**
	 * Decodes the drawable on the first call and keeps it; while apiContext is unset it returns
	 * null and tries again on the next call.
	 */
	public Bitmap loadAlarmIcon() {
		synchronized(iconCache)
		{
			Bitmap result = iconCache.get();
			if (result == null && apiContext!=null)
			{
				result = BitmapFactory.decodeResource(apiContext.getContext().getResources(), R.drawable.patrol_alarm_map_overlay);
				iconCache.set(result);
			}
			return result;
		}
	}
	public static class AlarmLabelItem extends AbstractTextOverlay {
		public AlarmLabelItem(Point position, String text, Projection2 projection, long id) {
			super(position, text, projection, id);
		}

		@Override
		public int getAlignY() {
			return 6;
		}
	}
	public class AlarmIconItem extends TitledOverlay {
		public AlarmIconItem(Point position, Projection2 projection, long id) {
			super(position, projection, id);
		}
		@Override
		public float getAnchorU() {
			return 0.5f;
		}

		@Override
		public float getAnchorV() {
			return 1.0f;
		}

		@Override
		public Bitmap getIcon() {
			return loadAlarmIcon();
		}
	}

	@Override
	public void stop() {
		super.stop();
	}
}
