/*
 * Menu entry registered as a ViewItem implementation under IMPL_NAME. It takes its icon, label and
 * tooltip from resources, is authorized only when GET on "alertNotices" is allowed, and opens
 * AlertFragment when clicked.
 */
package com.dranotix.android.patrol;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AbstractApiFragment;
import com.apps.lifecycle.AbstractViewListenerFragment;
import com.apps.lifecycle.ViewItem;

@ApiImpl(api = ViewItem.class, name = AlertMenuBtnFragment.IMPL_NAME)
public class AlertMenuBtnFragment extends AbstractViewListenerFragment {

    public static final String IMPL_NAME = "AlertMenuBtnFragment";

    public static void enable(ApiImplContext context, Boolean enable) {
        context.setFlag(IMPL_NAME, enable);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_alert);
    }

    @Override
    public String getLabel() {
        return getString(R.string.alert_title);
    }

    @Override
    public String getName() {
        return IMPL_NAME;
    }

    public String getToolTip() {
        return getString(R.string.alert_title);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("alertNotices", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment context, View view) {
        AbstractApiFragment.loadFragment(context, new AlertFragment(), true);
    }

}
