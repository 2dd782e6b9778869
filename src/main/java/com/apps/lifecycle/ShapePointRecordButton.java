/*
 * Main menu button that loads a new ShapePointRecordFragment when clicked. It is authorized only
 * when the inherited check grants GET on shapePoints. It supplies name, label and icon, and takes
 * the rest from AbstractViewListenerFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePointRecordFragment;

@ApiImplementation(api=MainMenuButton.class, name="ShapePointRecordMainMenuButton")
public class ShapePointRecordButton
extends AbstractViewListenerFragment {
    @Override
    public String getName() {
        return "ShapePointRecordMainMenuButton";
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePoints", AuthChecker.HttpMethod.GET);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.record_shapepoint_title);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.record_shape_point);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new ShapePointRecordFragment(), true);
    }
}
