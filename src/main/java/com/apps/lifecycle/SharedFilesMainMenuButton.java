package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.worker.R;
import com.dranotix.android.worker.SharedFilesFragment;

/**
 * Registered as a ViewItem implementation without an explicit name.
 */
@ApiImpl(api = ViewItem.class)
public class SharedFilesMainMenuButton extends AbstractClickableItem {
    @Override
    public String getName() {
        return "SharedFilesMainMenuButton";
    }

    @Override
    public String getLabel() {
        return getString(R.string.shared_files_menu);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.shared_files_menu_tip);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.shared_menu);
    }

    @Override
    public boolean isAuthorized() {
        // The item counts as authorized only when GET on "sharedFiles" is permitted.
        return isAuthorized("sharedFiles", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new SharedFilesFragment(), true);
    }
}
