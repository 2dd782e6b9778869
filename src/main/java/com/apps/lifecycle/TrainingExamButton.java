/*
 * Menu button that is authorized when the user may GET trainingQuestions; a click loads a new
 * TrainingFragment through AbstractApiFragment.loadFragment, passing true as the third argument.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.AuthChecker.HttpMethod;
import com.dranotix.android.patrol.R;
import com.dranotix.android.patrol.TrainingFragment;

/**
 * The annotation's name repeats the literal that getName returns.
 */
@ApiImpl(api=ViewItem.class,name="TrainingExamButton")
public class TrainingExamButton extends AbstractViewListenerFragment {
	
	@Override
	public String getName() {
		return "TrainingExamButton";
	}

	@Override
	public Bitmap getBitmap() {
		return decodeResource(R.mipmap.ic_train_exam);
	}
	
	@Override
	public boolean isAuthorized() {
		return isAuthorized("trainingQuestions", HttpMethod.GET);
	}

	@Override
	public String getLabel() {
		return getString(R.string.train_exam_title);
	}

	@Override
	public void onViewClick(Fragment baseFragment, View anchor) {
		AbstractApiFragment.loadFragment(baseFragment, new TrainingFragment(),true);
    }
}
