/*
 * Map button that starts or stops track recording through one of two back ends, chosen once by
 * hasPatrolService: a PatrolTask when an AuthManager is available, otherwise a RouteRecorder.
 * getBitmap and onViewClick read the same status, so the icon shown and the action taken agree.
 * onViewShow registers a status observer on the chosen back end and onViewHide unregisters it.
 * Each reported status change marks this button changed and notifies its own observers.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.apps.lifecycle.PatrolTask.PatrolListener;
import com.apps.lifecycle.PatrolTask.PatrolState;
import com.apps.lifecycle.AuthChecker.HttpMethod;
import com.apps.lifecycle.RouteRecorder.RouteListener;
import com.apps.lifecycle.RouteRecorder.RouteStatus;
import com.apps.lifecycle.RouteRecorder.TrackPoint;
import com.dranotix.android.patrol.R;

@ApiImpl(api = InfoWindow.class, name = TrackRecordButton.BUTTON_NAME)
public class TrackRecordButton extends ViewEventAdapter {

	public final static String BUTTON_NAME = "TrackRecordMapViewButton";
    public RouteListener recordStatusObserver;
    public PatrolListener locationObserver;
    /**
     * A null value means the check has not run; after the first call the cached answer holds for
     * this button's lifetime.
     */
    public Boolean hasPatrolService;
    public PatrolTask locationService;
    public RouteRecorder recordService;
    
	@Override
	public String getName() {
		return BUTTON_NAME;
	}
	
	/**
	 * STARTED, PAUSED and PATROL all count as active and show the end icon; a missing back end
	 * returns null instead of an icon.
	 */
	@Override
	public Bitmap getBitmap() {
		int resId = 0;
		if(hasPatrolService()){
			PatrolTask sn = getLocationService();
			if(sn == null) return null;
			PatrolTask.PatrolState status = sn.getStatus();
			if(PatrolState.STARTED.equals(status) || PatrolState.PAUSED.equals(status)|| PatrolState.PATROL.equals(status)){
				resId = R.drawable.track_end;
			}else{
				resId = R.drawable.track_start;
			}
		}else{
			RouteRecorder localRecord = getRecordService();
			if(localRecord == null) return null;
			if(RouteStatus.RUNING.equals(localRecord.getStatus())){
				resId = R.drawable.track_end;
			}else{
				resId = R.drawable.track_start;
			}
		}
		return decodeResource(resId);
	}

	@Override
	public String getLabel() {
		return getString(R.string.map_track_record);
	}

	@Override
	public String getToolTip() {
		return getString(R.string.map_track_record_tips);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolLocations", HttpMethod.POST);
	}

	/**
	 * Uses the same active-state test as getBitmap, so a click always performs the action the
	 * current icon shows.
	 */
	@Override
	public void onViewClick(final MapContainer container, View anchor) {
		if(hasPatrolService()){
			PatrolTask sn = getLocationService();
			if(sn == null) return;
			PatrolTask.PatrolState status = sn.getStatus();
			if(PatrolState.STARTED.equals(status) ||PatrolState.PAUSED.equals(status)|| PatrolState.PATROL.equals(status)){
				sn.stop();
			}else{
				sn.start();
			}
		}else{
			RouteRecorder recorder = getRecordService();
			if(recorder == null)return;
			if(RouteStatus.RUNING.equals(recorder.getStatus())){
				// The fragment's activity must be a BaseActivity or this cast throws; when there
				// is no activity, the stop overload without one is used.
				BaseActivity activity = (BaseActivity) container.getFragment().getActivity();
				if(activity!=null){
					recorder.stop(activity);
				}else{
					recorder.stop();
				}
			}else{
				recorder.start(mApiImplContext.getApi(StoreProvider.class), 1000L, 0f);
			}
		}
	}
	
	public boolean hasPatrolService(){
		if(this.hasPatrolService == null)
			this.hasPatrolService = mApiImplContext.getApi(AuthManager.class) != null;
		return this.hasPatrolService;
	}
	
	public PatrolTask getLocationService() {
		if(this.locationService == null)
			this.locationService = mApiImplContext.getApi(PatrolTask.class);
		return this.locationService;
	}
	
	public RouteRecorder getRecordService() {
		if(this.recordService == null)
			this.recordService = mApiImplContext.getApi(RouteRecorder.class);
		return this.recordService;
	}
	

	@Override
	public void onViewHide(MapContainer container, View noUsedView) {
		// Each observer is unregistered and its field cleared, so the next onViewShow registers a
		// fresh one.
		if(recordStatusObserver!=null){
			getRecordService().unregisterObserver(recordStatusObserver);
			recordStatusObserver = null;
		}
		if(locationObserver!=null){
			getLocationService().unregisterObserver(locationObserver);	
			locationObserver = null;
		}
		super.onViewHide(container, noUsedView);
	}
	
	@Override
	public void onViewShow(MapContainer container, View noUsedView) {
		super.onViewShow(container, noUsedView);
		if(hasPatrolService()){
			PatrolTask sn = getLocationService();
			// The null check keeps repeated onViewShow calls from registering a second observer.
			if(locationObserver==null && sn != null) {
				locationObserver = new TrackRecordPatrolObserver(this);
				sn.registerObserver(locationObserver);
			}
		}else{
			RouteRecorder recorder = getRecordService();
			if(recordStatusObserver==null && recorder != null){
				recordStatusObserver = new RouteListener(){
					@Override
					public void onPoint(TrackPoint point) {
						
					}

					@Override
					public void onStatus(RouteStatus status) {
						// Any exception thrown while notifying is swallowed, so a failing observer
						// cannot break the recorder's callback.
						try{
							markChanged(TrackRecordButton.this);
							TrackRecordButton.this.notifyObservers();
						}catch(Exception e){}
					}
				};
				recorder.registerObserver(recordStatusObserver);	
			}	
		}
	}
	
	/**
	 * Static entry points that delegate to the instance methods on the given button.
	 */
	public static void handleLocationStatus(TrackRecordButton button, PatrolTask sn, ValuedSyncItem msg) {
		button.handleLocationStatus(sn, msg);
	}

	public static void markChanged(TrackRecordButton button) {
		button.setChanged();
	}
	
	private void handleLocationStatus(PatrolTask sn, ValuedSyncItem msg) {
		// Only a null message triggers a notification; any non-null message is ignored.
		if(msg != null)return;
		try{
			setChanged();
			notifyObservers();
		}catch(Exception e){}
	}
}
