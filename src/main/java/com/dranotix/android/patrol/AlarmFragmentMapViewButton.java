/*
 * Adds a map info-window menu button that opens the alarm fragment on top of the map container's
 * fragment. Its authorization is tied to POST access on "patrolAlarms". enable stores an on/off
 * flag under the same name that the annotation and getName use.
 */
package com.dranotix.android.patrol;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AbstractApiFragment;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.MapContainer;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ViewEventAdapter;

@MenuButtonInfo(
		api = InfoWindow.class,
		name = AlarmFragmentMapViewButton.IMPL_NAME)
public class AlarmFragmentMapViewButton extends ViewEventAdapter {
	/**
	 * Serves as the annotation name, the flag key in enable, and the getName result, so all three
	 * always match.
	 */
	public static final String IMPL_NAME = "AlarmFragmentMapViewButton";

	public AlarmFragmentMapViewButton() {}

	/**
	 * A null Boolean is passed straight to setFlag.
	 */
	public static void enable(final ApiImplContext config, final Boolean onOff) {
		config.setFlag(IMPL_NAME, onOff);
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("patrolAlarms", AuthChecker.HttpMethod.POST);
	}

	@Override
	public String getName() {
		return IMPL_NAME;
	}

	@Override
	public String getLabel() {
		return getString(R.string.patrol_alarm_menu);
	}

	@Override
	public Bitmap getBitmap() {
		return decodeResource(R.mipmap.menu_patrol_alarm);
	}

	@Override
	public String getToolTip() {
		return getString(R.string.patrol_alarm_menu_tips);
	}

	@Override
	public void onViewClick(final MapContainer container, final View view) {
		final Fragment parent = container.getFragment();

		// 切换Fragment
		final AlarmFragment fragment = new AlarmFragment();
		// The new fragment is loaded with the map container's fragment as parent and the flag set
		// to true.
		AbstractApiFragment.loadFragment(parent, fragment, true);
	}
}
