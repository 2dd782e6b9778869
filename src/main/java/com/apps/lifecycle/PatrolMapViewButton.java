package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.rallatra.patrol.PatrolRangerMapOverlayProducer;
import com.dranotix.android.patrol.R;

/**
 * Map button the patrol registry lists among its InfoWindows: shows or hides the other rangers on
 * the map (PatrolRangerMapOverlayProducer), the way PatrolCheckPointMapButton does for checkpoints.
 */
public class PatrolMapViewButton extends ViewEventAdapter implements MapViewButton {
    @Override
    public String getName() {
        return "PatrolMapViewButton";
    }

    @Override
    public String getLabel() {
        return getString(R.string.map_patrol_ranger);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_patrol_ranger_tips);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(PatrolRangerMapOverlayProducer.isShowInMap(mApiImplContext) ?
                R.drawable.partner_patrol_ranger_open : R.drawable.partner_patrol_ranger_close);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolRangers", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(MapContainer holder, View view) {
        PatrolRangerMapOverlayProducer.setShowInMap(mApiImplContext, !PatrolRangerMapOverlayProducer.isShowInMap(mApiImplContext));
        setChanged();
        notifyObservers();
    }
}
