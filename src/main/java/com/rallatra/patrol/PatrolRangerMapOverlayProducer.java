/*
 * Draws patrol rangers on the map as an icon plus an optional name label, controlled by two shared
 * preferences. newProducer hands out a RangerOverlayCollector that walks every ranger from the
 * entity store. It gives one with no iterator when the layer is hidden, no map is set, a reload is
 * flagged, or the store, model or query is missing. The collector reuses cached overlays per
 * ranger key, restamps them, and flags needsReload after a full pass that belongs to the current
 * task. Preference changes toggle visibility and call start or recycle, and setMap ties the
 * preference listener to whether a map is attached.
 */
package com.rallatra.patrol;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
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

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;

@MenuButtonInfo(api = MapLifecycle.class, name = "PatrolRangerMapOverlayProducer")
public class PatrolRangerMapOverlayProducer extends CachedDataSource<PatrolRanger> implements SharedPreferences.OnSharedPreferenceChangeListener {
	public SharedPreferences prefs;

	/**
	 * Exposes the inherited producer holder, which hasMore locks on; getUpdateState returns the
	 * same holder.
	 */
	public static Holder getShowState(PatrolRangerMapOverlayProducer provider) {
		return provider.producer;
	}

	public static void setShowInMap(ApiImplContext apiContext, boolean value) {
		// apply updates the in-memory preferences at once and writes to disk in the background,
		// and registered change listeners are notified.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(apiContext.getContext()).edit();
		editor.putBoolean("ShowPatrolRangerInMapper", value).apply();

	}

	/**
	 * Defaults to false, so the layer stays hidden until the preference is set.
	 */
	public static boolean isShowInMap(ApiImplContext apiContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(apiContext.getContext());
		return prefs.getBoolean("ShowPatrolRangerInMapper", false);
	}

	public static Holder getUpdateState(PatrolRangerMapOverlayProducer provider) {
		return provider.producer;
	}

	/**
	 * onSharedPreferenceChanged treats true as a request to recycle and false as a request to
	 * start again.
	 */
	public static void setUpdateInMap(ApiImplContext apiContext, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(apiContext.getContext()).edit();
		editor.putBoolean("UpdatePatrolRangerInMapper", value).apply();

	}

	@Override
	public RangerOverlayCollector newProducer(ApiImplContext context, TileCache cache, Projection2 projection, long seq) {
		synchronized (visible) {
			if (!visible.get())
				return new RangerOverlayCollector(context, null, cache, projection, seq);
		}

		if (map == null)
			return new RangerOverlayCollector(context, null, cache, projection, seq);

		if (needsReload)
			return new RangerOverlayCollector(context, null, cache, projection, seq);

		EntityStore<PatrolRanger> store = getDataSource();
		if (store == null)
			return new RangerOverlayCollector(context, null, cache, projection, seq);

		if (getModel() == null)
			return new RangerOverlayCollector(context, null, cache, projection, seq);

		Query query = apiContext.getService(Query.class);
		if (query == null)
			return new RangerOverlayCollector(context, null, cache, projection, seq);

		Iterator<PatrolRanger> iterator = store.get(query);
		return new RangerOverlayCollector(context, iterator, cache, projection, seq);
	}

	public class RangerOverlayCollector extends BaseMapProducer.BaseProducer {

		/**
		 * Null means there is nothing to draw.
		 */
		public final Iterator<PatrolRanger> items;

		public RangerOverlayCollector(ApiImplContext apiContext, Iterator<PatrolRanger> items, TileCache cache, Projection2 projection, long seq) {
			super(apiContext, cache, projection, seq);

			this.items = items;
		}

		/**
		 * For example, a ranger with syncId X gets the key "EntityPatrolRanger:X", and accepts
		 * claims any string key with that prefix.
		 */
		public String getOverlayKey(PatrolRanger patrolRanger) {
			return "EntityPatrolRanger:" + patrolRanger.syncId;
		}

		@Override
		public boolean accepts(Object key) {
			if (key instanceof String)
				return ((String) key).startsWith("EntityPatrolRanger:");

			return false;
		}

		@Override
		public <T> void add(T t) {

			synchronized (visible) {
				//判断显示条件
				if (!visible.get()) return;
			}

			if (t instanceof PatrolRanger) {
				final PatrolRanger ranger = (PatrolRanger) t;
				final String key = getOverlayKey(ranger);
				SparseArray<RecyclableItem> instance = this.cache.out(key);
				if (instance == null) {
					instance = new SparseArray();
					instance.append(0, new RangerIconOverlay(ranger, this.projection, this.timestamp));
					String name = ranger.name;

					if (name != null && !name.isEmpty()) {
						instance.append(1, new RangerLabelOverlay(ranger.owner, name, this.projection, this.timestamp));
					}
					this.cache.put(key, instance);
					this.flushItems(instance);
				} else {
					int i = 0;

					for (int size = instance.size(); i < size; ++i) {
						(instance.valueAt(i)).setId(this.timestamp);
					}

					this.cache.put(key, instance);
				}
			}
		}

		@Override
		public boolean hasMore() {

			if (items == null)
				return true;

			synchronized (visible) {
				if (!visible.get())
					return true;
			}

			if (!items.hasNext()) {
				synchronized (PatrolRangerMapOverlayProducer.getShowState(PatrolRangerMapOverlayProducer.this)) {
					BaseMapProducer.ProducerTask task = (BaseMapProducer.ProducerTask) getUpdateState(PatrolRangerMapOverlayProducer.this).get();
					if (task != null && (task.timestamp == timestamp))
						needsReload = true;
				}
				return true;
			} else {
				add(items.next());
				return false;
			}
		}

	}

	/**
	 * These icons are decoded lazily and cached, and each holder is also the lock for its own
	 * decode.
	 */
	public final Holder<Bitmap> loggedInIcon = new Holder<>();
	public final Holder<Bitmap> loggedOutIcon = new Holder<>();
	/**
	 * Every read and write of the visibility flag locks on this holder.
	 */
	public final Holder<Boolean> visible = new Holder<>(false);
	/**
	 * While this is true, newProducer returns empty collectors. It is set by setMap and after a
	 * finished pass, and cleared by recycle and by the preference handler.
	 */
	public boolean needsReload = false;

	public PatrolRangerMapOverlayProducer() {
		super(PatrolRanger.class);
		new Holder<>();
	}

	@Override
	public void recycle() {
		// Clearing the flag before super.recycle lets the next newProducer load rangers again.
		needsReload = false;
		super.recycle();
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void setApiImplContext(ApiImplContext apiContext) {
		this.apiContext = apiContext;

	}

	@Override
	public void setMap(MapController map) {
		// Visibility is re-read from preferences on every attach and detach. The change listener
		// is registered once while a map is attached and removed when the map becomes null.
		// needsReload is set either way, so collectors stay empty until recycle or a preference
		// change clears it.
		this.map = map;

		synchronized (visible) {
			visible.set(isShowInMap(apiContext));
		}

		if (map == null) {
			if (prefs != null) {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
				prefs = null;
			}
		} else if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(apiContext.getContext());
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		this.needsReload = true;

	}

	/**
	 * Returns null without decoding when no context is set yet; the first decoded bitmap is
	 * returned on every later call.
	 */
	public Bitmap getLoggedInIcon() {
		synchronized (loggedInIcon) {
			Bitmap result = loggedInIcon.get();
			if (result == null && apiContext != null) {
				result = BitmapFactory.decodeResource(apiContext.getContext().getResources(), R.drawable.partner_patrol_ranger_logined);
				loggedInIcon.set(result);
			}
			return result;
		}
	}

	public Bitmap getLoggedOutIcon() {
		synchronized (loggedOutIcon) {
			Bitmap result = loggedOutIcon.get();
			if (result == null && apiContext != null) {
				result = BitmapFactory.decodeResource(apiContext.getContext().getResources(), R.drawable.partner_patrol_ranger_unlogin);
				loggedOutIcon.set(result);
			}
			return result;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("ShowPatrolRangerInMapper".equals(key)) {
			synchronized (visible) {
				boolean isShow = prefs.getBoolean(key, visible.get());
				if (isShow != visible.get()) {
					needsReload = false;
					visible.set(isShow);
					if (isShow) {
						super.start();
					} else {
						recycle();
					}
				}
			}

		} else if ("UpdatePatrolRangerInMapper".equals(key)) {

			if (!isShowInMap(this.apiContext)) return;

			if (prefs.getBoolean("UpdatePatrolRangerInMapper", false)) {
				Log.e("getProducer", " update  recycle");
				recycle();

			} else {
				Log.e("getProducer", " update  start");
				needsReload = false;
				super.start();
			}
		}
	}

	public static class RangerLabelOverlay extends AbstractTextOverlay {

		public RangerLabelOverlay(Point point, String name, Projection2 proj, long id) {
			super(point, name, proj, id);
		}

		@Override
		public int getAlignY() {
			return 6;
		}

	}

	public class RangerIconOverlay extends TitledOverlay {

		public RangerIconOverlay(PatrolRanger patrolRanger, Projection2 proj, long id) {
			super(patrolRanger.owner, proj, id);
			this.patrolRanger = patrolRanger;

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
			Timestamp timestamp = this.patrolRanger.getTimestamp();
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Date.getMonth is zero-based like Calendar.MONTH, so both add 1. For example, March
			// gives 2 + 1 = 3 on each side. Year, month and day are compared.
			boolean isNearDate = (year == (timestamp.getYear() + 1900)) && (month == (timestamp.getMonth() + 1)) && (day == timestamp.getDate());

			if (isNearDate) {
				return getLoggedInIcon();

			} else
				return getLoggedOutIcon();

		}

		public PatrolRanger patrolRanger;
	}

}
