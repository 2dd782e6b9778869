package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Map button the patrol registry lists among its InfoWindows. The map's button chooser creates
 * every registered button and asks isAuthorized without a null check, so it must be a class;
 * nothing in the tree tells what it does, so, like PatrolTaskStatsButton, it is never authorized
 * and never shown.
 */
public class PatrolMapViewButton extends ViewEventAdapter implements MapViewButton {
    @Override
    public String getName() {
        return "PatrolMapViewButton";
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getToolTip() {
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
