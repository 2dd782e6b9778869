/*
 * Loads recorded track points for a time range from the RouteRecorder API and gives them out by
 * index, as points and as times. setRange replaces the list and then tells the playback listener.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RouteRecorder;
import com.apps.lifecycle.StoreProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TrackRecordList implements TimestampRecords {
	public RouteRecorder trackStore;
	public ApiImplContext apiContext;
	public List<RouteRecorder.TrackPoint> items=new ArrayList<>();
	public TrackPlayback listener;
	public TrackRecordList(ApiImplContext context, TrackPlayback playback) {
		this.apiContext=context;
		// Runs after apiContext is set, because setRange uses trackStore directly and the lookup
		// needs the context.
		getStore();
		this.listener=playback;
	}
	private RouteRecorder getStore() {
		if (trackStore==null) {
			trackStore=apiContext.getApi(RouteRecorder.class);
		}
		return trackStore;
	}
	@Override
	public Point getRecord(int index) {
		return items.get(index).getPoint();
	}
	@Override
	public void setRange(Timestamp t1, Timestamp t2) {
		items.clear();
		// Replay fills a separate list that is copied in afterward, so items holds only the new
		// range before the listener is notified.
		List<RouteRecorder.TrackPoint> result=new ArrayList<>();
		trackStore.replay(apiContext.getApi(StoreProvider.class),point->result.add(point),t1,t2);
		items.addAll(result);
		if (listener!=null) {
			listener.notifyRange(items);
		}
	}
	@Override
	public void clear() {
		items.clear();
	}
	@Override
	public Timestamp getTime(int index) {
		return items.get(index).getTime();
	}

	@Override
	public int size() {
		return items.size();
	}
}
