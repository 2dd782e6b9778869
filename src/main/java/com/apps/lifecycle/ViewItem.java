/*
 * Observable, authorizable item with a label, name and bitmap, plus callbacks for view hide, show
 * and click within a fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

public interface ViewItem extends Observable2<Observer>, Authorizable {
	
	String getLabel();

	String getName();

	Bitmap getBitmap();

	void onViewHide(Fragment scene, View v);

	void onViewShow(Fragment scene, View v);

	void onViewClick(Fragment scene, View v);

}
