/*
 * Main-menu entry for notices: isAuthorized gates it on a GET permission for "systemNotices", and
 * a click builds a new NoticesFragment, marks it with setNotice(true) and loads it through
 * AbstractApiFragment from the fragment that hosts the menu.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.NoticesFragment;
import com.dranotix.android.patrol.R;

@ApiImpl(api = ViewItem.class)
public class NoticesMenuButton extends AbstractViewListenerFragment {


	@Override
	public Bitmap getBitmap() {
		return decodeResource(R.mipmap.menu_notices);
	}

	@Override
	public String getLabel() {
		return getString(R.string.menu_notices);
	}

	@Override
	public String getName() {
		return "n.NoticesMainMenuButton";
	}

	@Override
	public boolean isAuthorized() {
		return isAuthorized("systemNotices", AuthChecker.HttpMethod.GET);
	}

	@Override
	public void onViewClick(Fragment fragment, View view) {
		NoticesFragment noticesFragment = new NoticesFragment();
		// The flag is set before loadFragment so the fragment is configured when it is handed
		// over.
		noticesFragment.setNotice(true);
		AbstractApiFragment.loadFragment(fragment, noticesFragment, true);
	}
}
