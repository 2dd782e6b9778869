/*
 * A menu button registered under IMPL_NAME for the ViewItem API. It is authorized by a GET check
 * on systemNotices, and a click loads a NoticesFragment with setNotice(false) in front of the
 * current fragment. The label and the tooltip both use the schedule string, and the icon is
 * decoded from a mipmap resource.
 */
package com.dranotix.android.patrol;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.AbstractApiFragment;
import com.apps.lifecycle.AbstractViewListenerFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ViewItem;

@MenuButtonInfo(name = DispatchsFragmentMenuButton.IMPL_NAME, api = ViewItem.class)
public class DispatchsFragmentMenuButton extends AbstractViewListenerFragment {
    public static final String IMPL_NAME = "o.DispatchsFragmentMenuButton";

    /**
     * Stores the given value in the context as the flag named IMPL_NAME.
     */
    public static void enable(ApiImplContext context, Boolean value) {
        context.setFlag(IMPL_NAME, value);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        NoticesFragment noticesFragment = new NoticesFragment();
        noticesFragment.setNotice(false);
        AbstractApiFragment.loadFragment(fragment, noticesFragment, true);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("systemNotices", AuthChecker.HttpMethod.GET);
    }

    @Override
    public String getName() {
        return IMPL_NAME;
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_schedule);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_diaodu);
    }

    public String getToolTip() {
        return getString(R.string.main_menu_schedule);
    }
}
