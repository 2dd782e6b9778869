/*
 * Main-menu item, offered only when the user may POST to patrolRemovals, that opens the removal
 * record form on top of the removals list.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.PatrolRemovalFragment;
import com.dranotix.android.patrol.RemovalsFragment;
import com.dranotix.android.patrol.R;

@ButtonInfo(name = "PatrolRemovalMainMenuButton", api = ViewItem.class)
public class PatrolRemovalMenuButton extends AbstractViewListenerFragment {

    @Override
    public String getName() {
        return "PatrolRemovalMainMenuButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_removal);
    }

    @Override
    public String getLabel() {
        return getString(R.string.removals_record);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolRemovals", AuthChecker.HttpMethod.POST);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        // The record list goes underneath the new-record form, so saving or leaving the form
        // lands on the list, where records are uploaded.
        AbstractApiFragment.loadFragment(fragment, new RemovalsFragment(), true);
        // The form has to be loaded second; swapping the two calls would leave the list on top
        // instead of the form.
        AbstractApiFragment.loadFragment(fragment, new PatrolRemovalFragment(), true);
    }
}
