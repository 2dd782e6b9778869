/*
 * Map toolbar toggle for the patrol checkpoint overlay. The visibility flag lives in
 * CheckpointMapOverlayProducer, keyed by mApiImplContext. getBitmap reads that flag to pick the
 * open or closed checkpoint icon, onViewClick flips it, and the button keeps no visibility state
 * of its own.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.rallatra.patrol.CheckpointMapOverlayProducer;
import com.dranotix.android.patrol.R;

@ApiImpl(api = InfoWindow.class, name = "PatrolCheckPointMapViewButton")
public class PatrolCheckPointMapButton extends ViewEventAdapter {


	@Override
	public Bitmap getBitmap() {
	    return decodeResource(CheckpointMapOverlayProducer.isOverlayVisible(mApiImplContext) ?
                R.drawable.patrol_check_point_open : R.drawable.patrol_check_point_close);
	}

	@Override
	public String getLabel() {
		return getString(R.string.map_patrol_check_point);
	}

	@Override
	public String getName() {
		return "PatrolCheckPointMapViewButton";
	}

	@Override
	public String getToolTip() {
		return getString(R.string.map_patrol_check_point_tips);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolCheckpoints", AuthChecker.HttpMethod.GET);
	}

	@Override
	public void onViewClick(MapContainer tu, View view) {
        // Each click writes the negation of the current value, so visible becomes hidden and
        // hidden becomes visible.
        CheckpointMapOverlayProducer.setOverlayVisible(mApiImplContext, !CheckpointMapOverlayProducer.isOverlayVisible(mApiImplContext));
        setChanged();
        notifyObservers();
	}
}
