package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Menu entry the patrol registry lists among its ViewItems. The menu and the map's button chooser
 * create every registered entry, so it must be a class; nothing in the tree tells what it opens,
 * so, like PatrolTaskStatsButton, it is never authorized and never shown.
 */
public class PatrolMenuButton extends AbstractViewListenerFragment {
    @Override
    public String getName() {
        return "PatrolMenuButton";
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }
}
