/*
 * Map toolbar button that pauses and resumes a patrol measurement run by the PatrolController
 * obtained from mApiImplContext. onViewShow binds the controller to the map and registers a
 * listener, and onViewHide removes it. getBitmap shows the active pause icon for STARTED, PATROL
 * or any unlisted status. onViewClick chooses start() or pause() by status.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.rallatra.patrol.PatrolController;
import com.dranotix.android.patrol.R;

@ApiImpl(api = InfoWindow.class, name = "PatrolMeasurementPauseResumeMapViewButton")
public class PatrolMeasureResumeMapButton extends ViewEventAdapter {


	public PatrolController measurer;

	public PatrolController.PatrolListener observer;


	private void onMeasurerChanged(PatrolController m, Object status) {
		try {
			setChanged();
			notifyObservers();
		} catch (Exception e) {
		}
	}

	private PatrolController getMeasurer() {
		// Looks the controller up again on every call and stores it in measurer, so the field
		// stays null until the first call, normally from onViewShow.
		measurer = mApiImplContext.getApi(PatrolController.class);
		return measurer;
	}

	@Override
	public Bitmap getBitmap() {
		int res;
		if (measurer != null) {
			switch (getMeasurer().getStatus()) {
				case IDLE:
				case PAUSED:
				case STOPPED:
					res = R.drawable.map_area_pause_disabled;
					break;
				case STARTED:
				case PATROL:
				default:
					res = R.drawable.map_area_pause;
					break;
			}
		} else res = R.drawable.map_area_pause_disabled;
		return decodeResource(res);
	}

	@Override
	public String getLabel() {
		return getString(R.string.PauseMeasure);
	}

	@Override
	public String getName() {
		return "PatrolMeasurementPauseResumeMapViewButton";
	}

	@Override
	public String getToolTip() {
		return getString(R.string.MeasuresTips);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolMeasurements", AuthChecker.HttpMethod.POST);
	}

	@Override
	public void onViewClick(MapContainer mapContainer, View v) {
		super.onViewClick(mapContainer, v);
		// Uses the field as last looked up, so a click before any show does nothing. PAUSED
		// resumes, STARTED or PATROL pauses, and IDLE or STOPPED are ignored.
		if (measurer != null) {
			switch (measurer.getStatus()) {
				case PAUSED:
					measurer.start();
					break;
				case PATROL:
				case STARTED:
					measurer.pause();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onViewHide(MapContainer mapContainer, View v) {
		if (observer != null) {
			getMeasurer().unregisterObserver(observer);
			observer = null;
		}
		super.onViewHide(mapContainer, v);

	}

	@Override
	public void onViewShow(MapContainer mapContainer, View v) {
		super.onViewShow(mapContainer, v);
		getMeasurer().setPlan(mapContainer.getMap());
		// observer is null only before the first show or after onViewHide clears it, so each show
		// registers at most one listener.
		if (observer == null) {
			observer = new PatrolListener(this);
			getMeasurer().registerObserver(observer);
		}
		setChanged();
		notifyObservers();
	}

}
