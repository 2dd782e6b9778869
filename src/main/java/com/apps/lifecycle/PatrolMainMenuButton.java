package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Main-menu entry the patrol registry lists among its ViewItems. The menu creates every registered
 * entry, so it must be a class; nothing in the tree tells what it opens, so, like
 * PatrolTaskStatsButton, it is never authorized and never shown.
 */
public class PatrolMainMenuButton extends AbstractViewListenerFragment implements MainMenuButton {
    @Override
    public String getName() {
        return "PatrolMainMenuButton";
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
