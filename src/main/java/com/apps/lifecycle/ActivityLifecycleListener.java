/*
 * Callbacks for the activity lifecycle steps and for back presses, each of which receives a
 * FragmentHost.
 */
package com.apps.lifecycle;

import android.os.Bundle;

public interface ActivityLifecycleListener {
	public void onCreate(FragmentHost host);
	
	public void onCreateWithState(FragmentHost host, Bundle state);

	public void onStart(FragmentHost host);

	public void onResume(FragmentHost host);

	public void onPause(FragmentHost host);

	public void onStop(FragmentHost host);

	public boolean onBackPressed(FragmentHost host);
}
