/*
 * Main menu button that loads a new ShapePolyLinesRecordFragment when clicked. It is authorized
 * only when the inherited check grants GET on shapePolylines. It supplies name, label and icon,
 * and takes the rest from AbstractViewListenerFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePolyLinesRecordFragment;

@ApiImplementation(api=MainMenuButton.class, name="ShapePolyLineRecordMainMenuButton")
public class ShapePolylineRecordButton
extends AbstractViewListenerFragment {
    @Override
    public String getName() {
        return "ShapePolyLineRecordMainMenuButton";
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.record_shape_polyline);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePolylines", AuthChecker.HttpMethod.GET);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.record_shapepolyline_title);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new ShapePolyLinesRecordFragment(), true);
    }
}
