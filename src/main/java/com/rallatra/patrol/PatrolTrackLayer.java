/*
 * Keeps an on-map track of this device's patrol positions by turning stored PatrolLocation records
 * into TrackSegment polylines written into the map's TileCache. Two producers feed it. HistoryTask
 * reads up to a day of stored points, grouped by locator and newest first, and consumeHistory
 * prepends segments to the list. LiveTrackTask reads points after latestPoint in ascending order,
 * and addPoint appends them, while addLocation stretches a live segment from latestPoint to the
 * current device fix. refresh keeps at most one request in activeRequest and retries after three
 * seconds while that request is busy. load must run first because it obtains statusSource, which
 * the observer methods and addLocation dereference.
 */
package com.rallatra.patrol;

import android.graphics.Color;
import android.location.Location;
import android.os.SystemClock;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ArrayPolyline;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.CachedDataSource;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapApi;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.PatrolCallbackAdapter;
import com.apps.lifecycle.PatrolTask;
import org.locationtech.jts.geom.PrecisionModel;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.ValuedSyncItem;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Caches {@link PatrolLocation}s in an optimized form that can be efficiently rendered on the map.
 */
@MenuButtonInfo(api = MapLifecycle.class)
public class PatrolTrackLayer extends CachedDataSource<PatrolLocation> {

	/**
	 * Polyline that also carries a dashed flag and a time span in epoch millis. startTime is
	 * always the older point's time and endTime the newer one's, in both history and live
	 * building; fadeSegment and pruneSegments read them.
	 */
	public static class TrackSegment extends ArrayPolyline {
		public boolean dashed = false;
		public long startTime = 0;
		public long endTime = 0;

		public TrackSegment(GeometryFactory crs, int refresh, boolean appendMode, Projection2 projection, long timeStamp) {
			super(crs, refresh, appendMode, projection, timeStamp);
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public void setDashed(boolean dashed) {
			this.dashed = dashed;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		@Override
		public boolean isDottedLine() {
			return dashed;
		}
	}

	/**
	 * Creation time in epoch millis; it separates history, read up to this instant, from points
	 * queried after latestPoint.
	 */
	public final long startTime = System.currentTimeMillis();

	/**
	 * Kept oldest first: consumeHistory inserts at index 0 and addPoint appends at the end; both
	 * stop adding once 100 segments exist.
	 */
	public final List<TrackSegment> segments = new LinkedList<>();
	public final Holder<GeometryFactory> crsCache = new Holder<GeometryFactory>();
	/**
	 * History segment being extended backwards in time; it is reset when the locator changes
	 * between consecutive history points.
	 */
	public final Holder<TrackSegment> pendingSegment = new Holder<TrackSegment>();

	/**
	 * Previously consumed history point, which is the newer neighbour of the point read next.
	 */
	public PatrolLocation lastPoint = null;
	/**
	 * Becomes false when history is exhausted or the segment cap is hit, so newProducer stops
	 * querying the store.
	 */
	public boolean hasMore = true;
	/**
	 * Run of slow or stationary history points merged into one vertex; pointCount is the divisor
	 * of that vertex's running average.
	 */
	public final List<PatrolLocation> recentPoints = new LinkedList<>();
	public long pointCount = 0;

	public PatrolTask statusSource;
	public PatrolTask.PatrolListener statusObserver;

	public UUID locator;

	/**
	 * Creates a new data source for retrieving and mapping positions.
	 */
	public PatrolTrackLayer() {
		super(PatrolLocation.class);
	}

	@Override
	public void load() {
		super.load();

		// Obtain services
		if (statusSource == null) {
			// Fetched only once; registerStatusObserver and addLocation use it without a null
			// check.
			statusSource = apiContext.getApi(PatrolTask.class);
		}

		// Start listening for location updates
		startLocationUpdates();
		registerStatusObserver();
		refresh();
	}

	@Override
	public void setApiImplContext(ApiImplContext mapContext) {
		this.apiContext = mapContext;
	}

	@Override
	public BaseMapProducer.Producer newProducer(ApiImplContext mapContext, TileCache target, Projection2 projection, long timeStamp) {
		// A producer with a null iterator finishes on its first hasMore call, so finished history
		// costs no further query.
		if (!hasMore) {
			return new HistoryTask(mapContext, null, target, projection, timeStamp);
		}

		EntityStore<PatrolLocation> dataSource = getDataSource();
		if (dataSource == null) {
			return null;
		}

		LocationService locationService = getLocationService();
		if (locationService == null) {
			return null;
		}

		AuthRequestInfo auth = getZone();
		if (auth == null) {
			return null;
		}

		Query query = apiContext.getService(Query.class);

		// Lower bound is 24 hours back: 1000 * 60 * 60 * 24 = 86,400,000 ms before the location
		// service's current time.
		long queryCutoffTime = locationService.now() - 1000 * 60 * 60 * 24;
		query.and("timestamp", Query.Condition.Operator.GT, new Timestamp(queryCutoffTime));
		// Upper bound at startTime so history does not overlap the points read after latestPoint.
		query.and("timestamp", Query.Condition.Operator.LTE, new Timestamp(startTime));
		query.and("signature", Query.Condition.Operator.EQ, auth.getUserId());

		// Order by locator first, then by timestamp.
		query.orderBy("locator", Query.Order.Direction.ASC);
		// Descending timestamps within each locator let consumeHistory walk each track backwards;
		// isNewerThan relies on this order.
		query.orderBy("timestamp", Query.Order.Direction.DESC);

		Iterator<PatrolLocation> iter = dataSource.get(query);
		return new HistoryTask(mapContext, iter, target, projection, timeStamp);
	}

	/**
	 * Builds a producer over points of latestPoint's locator that are newer than latestPoint, in
	 * ascending order, so each one can extend the track forward.
	 */
	public BaseMapProducer.Producer createHistoryTask(ApiImplContext mapContext, TileCache target, Projection2 projection, long timeStamp) {
		Timestamp cutoff;
		UUID cutoffLocator;
		// Locked on this because the synchronized addPoint replaces latestPoint.
		synchronized (this) {
			cutoff = latestPoint == null ? null : latestPoint.timestamp;
			cutoffLocator = latestPoint == null ? null : latestPoint.getRangerId();
		}

		// With no anchor point yet, the query starts at layer creation and uses this device's
		// locator.
		if (cutoff == null || cutoffLocator == null) {
			cutoff = new Timestamp(startTime);
			cutoffLocator = getLocator();
		}

		EntityStore<PatrolLocation> dataSource = getDataSource();
		if (dataSource == null) {
			return null;
		}

		LocationService locationService = getLocationService();
		if (locationService == null) {
			return null;
		}

		AuthRequestInfo auth = getZone();
		if (auth == null) {
			return null;
		}

		Query query = apiContext.getService(Query.class);
		query.and("timestamp", Query.Condition.Operator.GT, cutoff);
		query.and("signature", Query.Condition.Operator.EQ, auth.getUserId());
		query.and("locator", Query.Condition.Operator.EQ, cutoffLocator);
		query.orderBy("timestamp", Query.Order.Direction.ASC);

		Iterator<PatrolLocation> iter = dataSource.get(query);
		return new LiveTrackTask(mapContext, iter, target, projection, timeStamp);
	}

	public class HistoryTask extends BaseMapProducer.BaseProducer {
		public final Iterator<PatrolLocation> points;

		public HistoryTask(ApiImplContext mapContext, Iterator<PatrolLocation> points,
				TileCache target, Projection2 projection, long timeStamp) {
			super(mapContext, target, projection, timeStamp);
			this.points = points;
		}

		/**
		 * Point items only trigger a refresh; device fixes extend the live segment directly.
		 */
		@Override
		public <T> void add(T val) {
			if (val instanceof PatrolLocation) {
				onNewPoint((PatrolLocation) val);
			} else if (val instanceof Location) {
				addLocation((Location) val, cache, projection, timestamp);
			}
		}

		@Override
		public boolean hasMore() {
			// In both producers, true means nothing is left to process and false means one point
			// was handled.
			if (points == null) return true;
			return consumeHistory(points, cache, projection, timestamp);
		}

		@Override
		public boolean accepts(Object feature) {
			return false;
		}
	}

	public class LiveTrackTask extends BaseMapProducer.BaseProducer {
		public final Iterator<PatrolLocation> points;

		public LiveTrackTask(ApiImplContext mapContext, Iterator<PatrolLocation> points,
				TileCache target, Projection2 projection, long timeStamp) {
			super(mapContext, target, projection, timeStamp);
			this.points = points;
		}

		@Override
		public <T> void add(T val) {
			if (val instanceof PatrolLocation) {
				onNewPoint((PatrolLocation) val);
			} else if (val instanceof Location) {
				addLocation((Location) val, cache, projection, timestamp);
			}
		}

		@Override
		public boolean hasMore() {
			if (points == null) return true;
			// Consumes one point per call; an exhausted iterator ends the task.
			if (!points.hasNext()) return true;
			PatrolLocation next = points.next();
			if (next == null) return false;

			addPoint(next, cache, projection, timestamp);
			return false;
		}

		@Override
		public boolean accepts(Object feature) {
			return false;
		}
	}

	public PatrolLocation latestPoint = null;

	/**
	 * Resolves the locator id lazily through PatrolLocationCollector and the settings store, then
	 * caches it in the field.
	 */
	public UUID getLocator() {
		if (locator == null) {
			locator = PatrolLocationCollector.getOrCreateLocatorId(apiContext, apiContext.getApi(SettingsStore.class));
		}
		return locator;
	}

	/**
	 * Two null ranger ids count as the same locator.
	 */
	public boolean sameLocator(PatrolLocation p1, PatrolLocation p2) {
		if (p1.getRangerId() == null) {
			return p2.getRangerId() == null;
		}

		return p1.getRangerId().equals(p2.getRangerId());
	}

	@Override
	public void setMap(MapController controller) {
		// Seeds latestPoint so the first live query starts after the newest stored point from
		// before startTime.
		this.map = controller;

		if (latestPoint == null) {
			latestPoint = queryLatestPoint();
		}
	}

	@Override
	public void start() {
		super.start();
		refresh();
	}

	@Override
	public void stop() {
		super.stop();
		cancelRequest();
	}

	/**
	 * Unregisters the status observer; only load registers it again, since start just refreshes.
	 */
	@Override
	public void pause() {
		// Stop listening for location updates
		stopLocationUpdates();
		unregisterStatusObserver();
		super.pause();
		cancelRequest();
	}

	/**
	 * Returns the single newest point of this device's locator strictly before startTime, using a
	 * page size of 1, or null if none exists or a service is missing.
	 */
	public PatrolLocation queryLatestPoint() {
		EntityStore<PatrolLocation> dataSource = getDataSource();
		if (dataSource == null) {
			return null;
		}

		LocationService locationService = getLocationService();
		if (locationService == null) {
			return null;
		}

		Query query = apiContext.getService(Query.class).setPageSize(1L);
		query.and("locator", Query.Condition.Operator.EQ, getLocator());
		query.and("timestamp", Query.Condition.Operator.LT, new Timestamp(startTime));
		query.orderBy("timestamp", Query.Order.Direction.DESC);

		Iterator<PatrolLocation> iter = dataSource.get(query);
		while (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	/**
	 * Ten minutes is 600,000 ms; a larger time gap or a distance over 1000 m between neighbours
	 * makes the join dashed.
	 */
	public long maxGapMillis = 1000 * 60 * 10;
	public long minDistanceMeters = 1000;

	/**
	 * The single request refresh tracks; its own monitor guards every read and write.
	 */
	public final Holder<BaseMapProducer.ProducerTask> activeRequest = new Holder<BaseMapProducer.ProducerTask>();

	/**
	 * currentSegment is the live segment being appended to; liveSegment is the two-point line from
	 * latestPoint to the device's current fix.
	 */
	public final Holder<TrackSegment> currentSegment = new Holder<TrackSegment>();
	public final Holder<TrackSegment> liveSegment = new Holder<TrackSegment>();

	public static void notifyStatus(PatrolTrackLayer patrolTrackLayer,
			PatrolTask task, ValuedSyncItem item) {
		patrolTrackLayer.dispatchStatus(task, item);
	}

	// Forwards a status item to the producer of the currently running request.
	private void dispatchStatus(PatrolTask task, ValuedSyncItem item) {
		// Null items are ignored; otherwise the item goes to the running producer's add.
		if (item == null) return;

		BaseMapProducer.ProducerTask current;
		synchronized (producer) {
			current = producer.get();
		}
		if (current != null) {
			current.producer.add(item);
		}
	}

	/**
	 * Returns null when the map, its MapApi or its cache is missing. The elapsed-realtime
	 * timestamp orders requests for refreshAfter.
	 */
	public BaseMapProducer.ProducerTask buildRequest() {
		MapController controller = map;
		if (controller == null) return null;

		MapApi mapApi = controller.getMap();
		if (mapApi == null) return null;

		TileCache db = mapApi.getCache();
		if (db == null) return null;

		long timeStamp = SystemClock.elapsedRealtimeNanos();
		BaseMapProducer.Producer producer = createHistoryTask(apiContext, db, mapApi.getProjection(), timeStamp);
		if (producer == null) return null;

		return new BaseMapProducer.ProducerTask(apiContext, db, producer);
	}

	/**
	 * A running request defers this call by three seconds; a finished one is dropped, and the new
	 * request is built outside the lock.
	 */
	public void refresh() {
		synchronized (activeRequest) {
			BaseMapProducer.ProducerTask current = activeRequest.get();
			if (current != null) {
				if (current.isRunning()) {
					scheduleRefresh(current);
					return;
				} else activeRequest.set(null);
			}
		}
		BaseMapProducer.ProducerTask next = buildRequest();
		if (next == null) return;
		startIfIdle(activeRequest, next);
	}

	// Retries the refresh after three seconds while a request is still running.
	public void scheduleRefresh(BaseMapProducer.ProducerTask task) {
		long timestamp = task.timestamp;
		apiContext.postDelayed(() -> refreshAfter(timestamp), 3000L);
	}

	/**
	 * Skips the retry when a newer request has replaced the one it waited for. For example, a
	 * retry for timestamp 100 does nothing if the active request has timestamp 250.
	 */
	private void refreshAfter(long timestamp) {
		synchronized (activeRequest) {
			BaseMapProducer.ProducerTask current = activeRequest.get();
			if (current != null) {
				if (current.timestamp > timestamp) {
					return;
				}
			}
		}
		refresh();
	}

	/**
	 * The request is cleared under the lock but cancelled outside it.
	 */
	public void cancelRequest() {
		BaseMapProducer.ProducerTask task;
		synchronized (activeRequest) {
			task = activeRequest.get();
			activeRequest.set(null);
		}
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Does nothing when an observer is already registered, so repeated load calls register once.
	 */
	public synchronized void registerStatusObserver() {
		if (statusObserver != null) return;
		statusObserver = new PatrolCallbackAdapter(this);
		statusSource.registerObserver(statusObserver);
	}

	public synchronized void unregisterStatusObserver() {
		if (statusObserver != null) {
			statusSource.unregisterObserver(statusObserver);
			statusObserver = null;
		}
	}

	/**
	 * Points from other locators, including those with a null ranger id, are ignored; matching
	 * ones trigger a refresh that reads them from the store.
	 */
	public void onNewPoint(PatrolLocation feature) {
		UUID thisLocator = getLocator();
		if (!thisLocator.equals(feature.getRangerId())) {
			return;
		}
		refresh();
	}

	/**
	 * At 100 or more segments, the oldest segment (index 0) is recycled and handed back to the
	 * cache. Then segments whose endTime is at least 24 hours old are removed and recycled, and
	 * faded ones are redrawn. Segments fadeSegment leaves unchanged are skipped by continue.
	 */
	public void pruneSegments(List<TrackSegment> segments, TileCache db) {
		if (segments.size() >= 100) {
			TrackSegment remove = segments.remove(0);
			remove.recycle();
			db.addItems(Collections.singleton(remove));
		}

		LocationService service = getLocationService();
		if (service == null) return;

		long now = service.now();
		for (Iterator<TrackSegment> i = segments.iterator(); i.hasNext(); ) {
			TrackSegment next = i.next();

			if (now - next.getEndTime() >= 1000 * 60 * 60 * 24) {
				i.remove();
				next.recycle();
			} else if (!fadeSegment(now, next)) continue;

			db.addItems(Collections.singleton(next));
		}
	}

	public Location lastLocation = null;

	// Extends the live segment from the latest stored point to the current device location.
	public synchronized void addLocation(Location location, TileCache db,
			Projection2 projection, long timestamp) {
		Location previous = lastLocation;
		if (previous != null && previous.getTime() >= location.getTime()) {
			return;
		}

		PatrolTask.PatrolState status = statusSource.getStatus();
		if (PatrolTask.PatrolState.IDLE.equals(status)) return;
		if (PatrolTask.PatrolState.PAUSED.equals(status)) return;
		if (PatrolTask.PatrolState.STOPPED.equals(status)) return;

		if (latestPoint == null) return;

		// Updated only after all checks, so a rejected fix never blocks later ones.
		lastLocation = location;

		TrackSegment currentLiveSegment = liveSegment.get();
		// The first fix creates a segment from latestPoint to the fix; later fixes only move
		// vertex 1.
		if (currentLiveSegment == null) {
			Coordinate end = new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude());
			TrackSegment created = createSegment(projection, timestamp, true, true,
					latestPoint.point.getCoordinate(), end);
			liveSegment.set(created);
			db.addItems(Collections.singleton(created));
		} else {
			currentLiveSegment.setPoint(1,
					new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude()));
			db.addItems(Collections.singleton(currentLiveSegment));
		}
	}

	/**
	 * Appends one live point. Segments start at the previous point's vertex, so the drawn line
	 * stays continuous.
	 */
	public synchronized void addPoint(PatrolLocation point, TileCache db,
			Projection2 projection, long timestamp) {
		LocationService locationService = getLocationService();
		if (locationService == null) return;

		if (latestPoint == null) {
			latestPoint = queryLatestPoint();
		}

		// The first point only becomes the anchor; a segment needs two points.
		if (latestPoint == null) {
			// Fresh start
			latestPoint = point;
			return;
		}

		// Check timestamps
		if (latestPoint.timestamp.getTime() >= point.timestamp.getTime()) {
			return;
		}

		PatrolLocation oldPoint = latestPoint;
		latestPoint = point;

		TrackSegment currentLiveSegment = liveSegment.get();
		// Vertex 0 of the live segment follows the newest stored point, so it keeps joining the
		// track to the device.
		if (currentLiveSegment != null) {
			// Move the live segment's start to the new point
			currentLiveSegment.setPoint(0, point.point.getCoordinate());
			// Redraw.
			db.addItems(Collections.singleton(currentLiveSegment));
		}

		boolean shouldDash = shouldBreakSegment(oldPoint, point);

		// Build into current segment
		TrackSegment currentSegment = this.currentSegment.get();
		if (currentSegment == null) {
			long beforeTime = oldPoint.timestamp.getTime();
			long afterTime = point.timestamp.getTime();

			currentSegment = createSegment(projection, timestamp, true,
					shouldDash,
					oldPoint.point.getCoordinate(),
					point.point.getCoordinate());
			currentSegment.setStartTime(beforeTime);
			currentSegment.setEndTime(afterTime);

			segments.add(currentSegment);
			this.currentSegment.set(currentSegment);

			fadeSegment(locationService.now(), currentSegment);
			db.addItems(Collections.singleton(currentSegment));
		} else {
			long afterTime = point.timestamp.getTime();
			Coordinate newEndPoint = point.point.getCoordinate();

			// The segment is extended only while the dash style is unchanged and addPoint accepts
			// the point. Otherwise the old segment is pruned, faded and redrawn, and a new one
			// starts from its last vertex.
			if (shouldDash == currentSegment.dashed && currentSegment.addPoint(newEndPoint)) {
				currentSegment.setEndTime(afterTime);
			} else {
				pruneSegments(segments, db);
				fadeSegment(locationService.now(), currentSegment);

				db.addItems(Collections.singleton(currentSegment));

				long beforeTime = currentSegment.getEndTime();

				currentSegment = createSegment(projection, timestamp, true,
						shouldDash,
						currentSegment.getPoint(currentSegment.size() - 1),
						newEndPoint);

				currentSegment.setStartTime(beforeTime);
				currentSegment.setEndTime(afterTime);

				segments.add(currentSegment);
				this.currentSegment.set(currentSegment);
			}

			fadeSegment(locationService.now(), currentSegment);

			db.addItems(Collections.singleton(currentSegment));
		}

	}

	/**
	 * Locators are compared by string form, with null first. A greater locator in point1 returns
	 * true. For the same locator, true means point1's time is not after point2's.
	 */
	public boolean isNewerThan(PatrolLocation point1, PatrolLocation point2) {
		UUID locator1 = point1.getRangerId();
		UUID locator2 = point2.getRangerId();

		int lcc;
		if (locator1 == null) {
			lcc = locator2 == null ? 0 : -1;
		} else if (locator2 == null) {
			lcc = 1;
		} else {
			lcc = locator1.toString().compareTo(locator2.toString());
		}
		if (lcc > 0) return true;
		if (lcc < 0) return false;

		// Example: lastPoint at 10:05 and p at 10:00 with the same locator gives false, so p is
		// consumed. A p at or after 10:05 gives true and is skipped without replacing lastPoint.
		return point1.timestamp.getTime() <= point2.timestamp.getTime();
	}

	// Returns true once no further history should be read.
	// Returns false if earlier points can be obtained
	public boolean consumeHistory(Iterator<PatrolLocation> points, TileCache db,
			Projection2 projection, long timestamp) {

		// The whole step runs under this, which addPoint and addLocation also lock.
		synchronized (this) {
			if (!points.hasNext()) {
				hasMore = false;
				return true;
			}
			PatrolLocation p = points.next();
			if (p == null) return false;

			// The first history point only becomes the anchor.
			if (lastPoint == null) {
				lastPoint = p;
				return false;
			}

			if (isNewerThan(lastPoint, p)) {
				return false;
			}

			LocationService locationService = getLocationService();
			if (locationService == null) return false;

			PatrolLocation oldPoint = lastPoint;
			lastPoint = p;

			TrackSegment currentSegment = pendingSegment.get();
			// At a locator change the pending segment is dropped. p stays as lastPoint, so the
			// next group starts from it.
			if (!sameLocator(p, oldPoint)) {
				if (currentSegment != null) {
					pendingSegment.set(null);
				}
				return false;
			}

			// Decided before any segment change; its result picks between appending a vertex and
			// averaging into the last one.
			boolean shouldKeep = shouldKeepPoint(recentPoints, p);

			// Decide whether the connection to the previous point is dashed
			boolean needsSegmentBreak = shouldBreakSegment(p, oldPoint);

			if (currentSegment == null) {
				// Time to make the first segment

				// Prune the preceding set of static points, if applicable
				recentPoints.clear();
				pointCount = 0;

				// The 100-segment cap ends history reading for good through hasMore.
				if (segments.size() >= 100) {
					// Stop querying further into the past.
					hasMore = false;
					return true;
				}

				if (shouldKeep) {
					recentPoints.add(p);
					pointCount += 1;
				}

				long beforeTime = oldPoint.timestamp.getTime();
				long afterTime = p.timestamp.getTime();

				// appendMode is false for history and true for live segments. oldPoint is the
				// newer point here, so it supplies the end time.
				currentSegment = createSegment(projection, timestamp, false,
						needsSegmentBreak,
						oldPoint.point.getCoordinate(),
						p.point.getCoordinate());
				currentSegment.setEndTime(beforeTime);
				currentSegment.setStartTime(afterTime);

				segments.add(0, currentSegment);
				pendingSegment.set(currentSegment);

				fadeSegment(locationService.now(), currentSegment);
				db.addItems(Collections.singleton(currentSegment));
			} else {
				long afterTime = p.timestamp.getTime();
				Coordinate newStartPoint = p.point.getCoordinate();

				// A change in dash style forces a new segment.
				boolean insufficientSegment = !(needsSegmentBreak == currentSegment.dashed);
				if (!insufficientSegment) {
					// A moving point ends the stationary run and becomes a new vertex; if addPoint
					// refuses it, a new segment is started.
					if (!shouldKeep) {
						recentPoints.clear();
						pointCount = 0;

						if (!currentSegment.addPoint(newStartPoint)) {
							insufficientSegment = true;
						} else {
							currentSegment.setStartTime(afterTime);
						}
					} else {
						// Merge the point into the segment's last vertex
						if (recentPoints.size() > 99) {
							recentPoints.remove(0);
						}
						recentPoints.add(p);
						pointCount += 1;

						// Running mean of the last vertex. Example: vertex x 10, new x 14,
						// pointCount raised to 2 gives 10 + 4 / 2 = 12. NaN components are left
						// unchanged.
						Coordinate cachedStartPoint = currentSegment.getPoint(currentSegment.size() - 1);

						// Average the points
						if (!Double.isNaN(cachedStartPoint.x) && !Double.isNaN(newStartPoint.x)) {
							cachedStartPoint.x = cachedStartPoint.x
									+ (newStartPoint.x - cachedStartPoint.x) / pointCount;
						}
						if (!Double.isNaN(cachedStartPoint.y) && !Double.isNaN(newStartPoint.y)) {
							cachedStartPoint.y = cachedStartPoint.y
									+ (newStartPoint.y - cachedStartPoint.y) / pointCount;
						}
						if (!Double.isNaN(cachedStartPoint.z) && !Double.isNaN(newStartPoint.z)) {
							cachedStartPoint.z = cachedStartPoint.z
									+ (newStartPoint.z - cachedStartPoint.z) / pointCount;
						}

						currentSegment.setStartTime(afterTime);
					}
				}

				// The new segment begins at the previous segment's last vertex so the track stays
				// continuous.
				if (insufficientSegment) {

					// Prune the preceding set of static points, if applicable
					recentPoints.clear();
					pointCount = 0;

					if (segments.size() >= 100) {
						// Stop querying further into the past.
						hasMore = false;
						return true;
					}

					// Start new segment
					if (shouldKeep) {
						recentPoints.add(p);
						pointCount += 1;
					}

					// The old segment's start, its oldest time, becomes the new segment's end
					// time.
					long beforeTime = currentSegment.getStartTime();

					currentSegment = createSegment(projection, timestamp, false,
							needsSegmentBreak, currentSegment.getPoint(currentSegment.size() - 1),
							newStartPoint);
					currentSegment.setEndTime(beforeTime);
					currentSegment.setStartTime(afterTime);

					segments.add(0, currentSegment);
					pendingSegment.set(currentSegment);
				}

				fadeSegment(locationService.now(), currentSegment);
				db.addItems(Collections.singleton(currentSegment));
			}

		}
		return false;
	}

	/**
	 * Returns true for points whose enabled flag is false or whose speed is under 0.1 m/s. Below 2
	 * km/h with a non-empty run, the result depends on the speed of the run entry
	 * StringUtils4.elementAt returns for index 1. Otherwise it returns false.
	 */
	public boolean shouldKeepPoint(List<PatrolLocation> recentPoints, PatrolLocation p) {
		if(!p.enabled) return true;

		if(p.speed < 0.1) return true;

		// 0.5555555555555556 m/s equals 2 km/h
		if (p.speed < 0.5555555555555556 && recentPoints.size() > 0) {
			PatrolLocation p2 = (PatrolLocation) StringUtils4.elementAt(recentPoints, 1);
			return p2.speed < 0.5555555555555556;
		}
		return false;
	}

	/**
	 * True means dashed. This holds for different locators, any listed patrol state, a missing
	 * timestamp or point, a time gap over maxGapMillis, or a distance over minDistanceMeters.
	 * Example: points 11 minutes apart give 660,000 > 600,000, so the join is dashed.
	 */
	public boolean shouldBreakSegment(PatrolLocation p, PatrolLocation oldPoint) {

		if (!sameLocator(p, oldPoint)) return true;

		// Only points recorded while a patrol is running can form a solid line
		PatrolTask.PatrolState state = p.getSource();
		if (PatrolTask.PatrolState.IDLE.equals(state)) return true;
		if (PatrolTask.PatrolState.PAUSED.equals(state)) return true;
		if (PatrolTask.PatrolState.STOPPED.equals(state)) return true;

		PatrolTask.PatrolState oldState = oldPoint.getSource();
		if (PatrolTask.PatrolState.IDLE.equals(oldState)) return true;
		if (PatrolTask.PatrolState.STARTED.equals(oldState)) return true;
		if (PatrolTask.PatrolState.PAUSED.equals(oldState)) return true;

		if (p.timestamp == null || oldPoint.timestamp == null) return true;

		// Break segment when gap in time or space are encountered
		long gapInTime = oldPoint.timestamp.getTime() - p.timestamp.getTime();
		if (Math.abs(gapInTime) > maxGapMillis) return true;

		if(p.point != null && oldPoint.point != null) {
			float distance[] = new float[1];
			// The y value is passed as latitude and x as longitude, matching the Coordinate order
			// used when building segments.
			Location.distanceBetween(p.point.getY(), p.point.getX(),
					oldPoint.point.getY(), oldPoint.point.getX(), distance);
			return distance[0] > minDistanceMeters;
		}

		return true;
	}

	/**
	 * Builds a blue segment with refresh 1000 and adds the coordinates in the given order.
	 */
	public TrackSegment createSegment(Projection2 projection, long timestamp,
			boolean appendMode, boolean shouldDash, Coordinate... coordinates) {
		TrackSegment currentSegment = new TrackSegment(getCrs(), 1000, appendMode,
				projection, timestamp);
		for (Coordinate c : coordinates) {
			currentSegment.addPoint(c);
		}
		currentSegment.setDashed(shouldDash);
		currentSegment.setColor(Color.BLUE);
		return currentSegment;
	}

	// Fades segments older than two hours; returns whether the color was changed.
	public boolean fadeSegment(long now, TrackSegment trail) {

		final long transitionTime = 1000 * 60 * 60 * 2;

		long mid = (trail.getStartTime() + trail.getEndTime()) / 2;
		long age = now - mid;
		if (age < transitionTime) return false;

		final long pruneAfterTime = 1000 * 60 * 60 * 24;
		final long tailLength = pruneAfterTime;

		final float bopacityCut = 0.2f;

		float opacity = (float) (pruneAfterTime - age);
		if (opacity < 0) opacity = 0;
		opacity /= tailLength;

		int alpha = (int) (256 * opacity);
		if (alpha < bopacityCut * 256) {
			alpha = (int) (bopacityCut * 256);
		}

		// & binds tighter than |, so the old RGB bits are kept and the new alpha fills the top
		// byte.
		int color = trail.getColor() & 0xFFFFFF | alpha << 24;
		trail.setColor(color);
		return true;
	}

	/**
	 * Prefers the location service's spatial reference. Otherwise it lazily builds one shared
	 * factory for SRID 4326, WGS 84, under the crsCache lock.
	 */
	public GeometryFactory getCrs() {
		LocationService service = getLocationService();
		if (service != null) return service.getSpatialReference();
		synchronized (crsCache) {
			GeometryFactory crs = crsCache.get();
			if (crs == null) {
				crs = new GeometryFactory(new PrecisionModel(), 4326);
				crsCache.set(crs);
			}
			return crs;
		}
	}

}
