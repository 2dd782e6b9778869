/*
 * Main-menu entry that opens AlarmDealFragment. It supplies the icon, label, tooltip and
 * IMPL_NAME, and it counts as authorized only when GET on patrolAlarmDeals is allowed.
 */
package com.dranotix.android.patrol;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AbstractApiFragment;
import com.apps.lifecycle.AbstractViewListenerFragment;
import com.apps.lifecycle.ViewItem;

@MenuButtonInfo(api = ViewItem.class, name = AlarmDealFragmentMenuButton.IMPL_NAME)
public class AlarmDealFragmentMenuButton extends AbstractViewListenerFragment {

    /**
     * Serves both as the annotation name and as the flag key, so enable() switches this exact
     * entry on or off.
     */
    public static final String IMPL_NAME = "h.AlarmDealFragmentMenuButton";

    public static void enable(ApiImplContext apiImpl, Boolean enable) {
        apiImpl.setFlag(IMPL_NAME, enable);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.mipmap.menu_alarm_deal);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.alarm_deal_menu);
    }

    @Override
    public String getName() {
        return IMPL_NAME;
    }

    public String getToolTip() {
        return this.getString(R.string.alarm_deal_menu);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("patrolAlarmDeals", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment sender, View view) {
        // Each click loads a new AlarmDealFragment from the sender.
        AbstractApiFragment.loadFragment(sender, new AlarmDealFragment(), true);
    }
}
