/*
 * Registers a menu entry, under the ViewItem API and the IMPL_NAME name, that opens the
 * early-warning list. It supplies label, tooltip and icon from resources. It counts as authorized
 * only when GET on "patrolEarlyWarnings" is allowed. A click loads a new
 * PatrolEarlyWarningFragment, and enable sets an on/off flag keyed by IMPL_NAME.
 */
package com.dranotix.android.patrol;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.AbstractViewListenerFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AbstractApiFragment;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ViewItem;

@MenuButtonInfo(
    api = ViewItem.class,
    name = PatrolEarlyWarningFragmentMenuButton.IMPL_NAME
)
public class PatrolEarlyWarningFragmentMenuButton extends AbstractViewListenerFragment {

    public static final String IMPL_NAME = "l.PatrolEarlyWarningFragmentMenuButton";

    public static void enable(ApiImplContext apiImplContext, Boolean enable) {
        // The flag key is the same string the annotation registers and getName returns.
        apiImplContext.setFlag(IMPL_NAME, enable);
    }

    @Override
    public String getLabel() {
        return getString(R.string.warning_title);
    }

    @Override
    public String getName() {
        return IMPL_NAME;
    }

    public String getToolTip() {
        return getString(R.string.warning_title);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.ic_menu_warns);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolEarlyWarnings", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(final Fragment self, View v) {
        AbstractApiFragment.loadFragment(self, new PatrolEarlyWarningFragment(), true);
    }

}
