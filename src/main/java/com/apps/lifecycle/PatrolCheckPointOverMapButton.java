/*
 * Map toolbar button gated by a GET permission on "patrolCheckpointRecords". A click takes the
 * fragment hosting the map container and loads a new PatrolCheckpointRecordFragment from it
 * through AbstractApiFragment.loadFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;
import com.dranotix.android.patrol.R;

/**
 * 巡查主界面巡查结束按钮
 */
@ApiImpl(api = InfoWindow.class, name = "PatrolCheckPointOverMainMapButton")
public class PatrolCheckPointOverMapButton extends ViewEventAdapter {

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.patrol_over);
    }

    @Override
    public String getLabel() {
        return getString(R.string.patrol_checkpoint_over_title);
    }

    @Override
    public String getName() {
        return "PatrolCheckPointOverMainMapButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.patrol_checkpoint_over_title_tip);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolCheckpointRecords", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(MapContainer tu, View view) {
        // A new fragment instance is created on every click rather than reused, and the map
        // container supplies the host fragment.
        AbstractApiFragment.loadFragment(tu.getFragment(), new PatrolCheckpointRecordFragment(), true);
    }
    
}
