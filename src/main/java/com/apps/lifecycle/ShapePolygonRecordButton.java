/*
 * Main menu button that loads a new ShapePolygonRecordFragment when clicked. It is authorized only
 * when the inherited check grants GET on shapePolygons. It supplies name, label and icon, and
 * takes the rest from AbstractViewListenerFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePolygonRecordFragment;

@ApiImplementation(api=MainMenuButton.class, name="ShapePolyGonRecordMainMenuButton")
public class ShapePolygonRecordButton
extends AbstractViewListenerFragment {
    @Override
    public String getName() {
        return "ShapePolyGonRecordMainMenuButton";
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.record_shape_polygon);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new ShapePolygonRecordFragment(), true);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.record_shapepolygon_title);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePolygons", AuthChecker.HttpMethod.GET);
    }
}
