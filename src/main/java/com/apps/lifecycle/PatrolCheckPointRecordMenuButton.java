/*
 * Main-menu version of the checkpoint record entry: it uses the same GET permission on
 * "patrolCheckpointRecords", and a click loads a new PatrolCheckpointRecordFragment from the
 * fragment hosting the menu.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;
import com.dranotix.android.patrol.R;

@ApiImpl(api = ViewItem.class, name = "k.PatrolCheckPointRecordMainMenuButton")
public class PatrolCheckPointRecordMenuButton extends AbstractViewListenerFragment {

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.patrol_check_point_record);
    }

    @Override
    public String getLabel() {
        return getString(R.string.patrol_checkpoint_title);
    }

    @Override
    public String getName() {
        // Returns the same string as the name attribute of the @ApiImpl annotation on this class.
        return "k.PatrolCheckPointRecordMainMenuButton";
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolCheckpointRecords", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new PatrolCheckpointRecordFragment(), true);
    }
}
