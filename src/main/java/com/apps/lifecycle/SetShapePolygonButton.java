/*
 * Main menu button that loads a new SetShapePolygonFragment when clicked. It is authorized only
 * when the inherited check grants GET on shapePolygons. It supplies name, label and icon, and
 * takes everything else from AbstractViewListenerFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gis.R;
import com.dranotix.android.gis.SetShapePolygonFragment;

@ApiImplementation(api=MainMenuButton.class, name="SetShapePolygonMainMenuButton")
public class SetShapePolygonButton
extends AbstractViewListenerFragment {
    @Override
    public String getName() {
        return "SetShapePolygonMainMenuButton";
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePolygons", AuthChecker.HttpMethod.GET);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.set_shapepolygon_title);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.set_shape_polygon_format);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new SetShapePolygonFragment(), true);
    }
}
