/*
 * Services an activity offers its fragments: bar, title and loading indicators, refresh, fragment
 * display with a push flag, and access to the ApiImplContext and the activity.
 * AbstractApiFragment.loadFragment reaches showFragment through this interface.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public interface FragmentHost {

	 void setBarsVisible(boolean visible, boolean allowAnim);
	void setTitleVisible(boolean visible);
	void setLoading(boolean loading);
	void refresh();
	void showFragment(Fragment newFragment, boolean push);
	ApiImplContext getApiContext();
	Activity getActivity();

	interface NewIntentListener {
		boolean onNewIntent(Intent intent);
	}

	interface BackPressListener {
		public boolean onBackPressed();
	}

	interface FinishListener {
		public boolean onFinish();
	}
	
	interface KeyEventCallback extends KeyEvent.Callback {
	
	}
	
	interface ResumeCallback {
		public void onRelease();
	}
}
