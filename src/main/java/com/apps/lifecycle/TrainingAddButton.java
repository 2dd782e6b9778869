/*
 * Menu button that is authorized when the user may POST to trainingQuestions; a click loads a new
 * TrainingAddFragment through AbstractApiFragment.loadFragment, passing true as the third
 * argument.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.AuthChecker.HttpMethod;
import com.dranotix.android.patrol.R;
import com.dranotix.android.patrol.TrainingAddFragment;

/**
 * The annotation's name repeats the literal that getName returns.
 */
@ApiImpl(api=ViewItem.class,name="TrainingAddMenuButton")
public class TrainingAddButton extends AbstractViewListenerFragment {
	
	@Override
	public String getName() {
		return "TrainingAddMenuButton";
	}

	@Override
	public Bitmap getBitmap() {
		return decodeResource(R.mipmap.ic_train_add);
	}
	
	@Override
	public boolean isAuthorized() {
		return isAuthorized("trainingQuestions", HttpMethod.POST);
	}

	@Override
	public String getLabel() {
		return getString(R.string.train_add_title);
	}

	@Override
	public void onViewClick(Fragment baseFragment, View anchor) {
		AbstractApiFragment.loadFragment(baseFragment, new TrainingAddFragment(),true);
    }
}
