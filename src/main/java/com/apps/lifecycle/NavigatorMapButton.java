/*
 * Map button whose icon shows whether the tracking status is 2 and whose click stops tracking.
 * After a click, and whenever it is shown, it marks itself changed and notifies its observers so
 * they can refresh the button.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.gnss.R;

@ApiImpl(api = InfoWindow.class, name = "NavigatorMapButton")
public class NavigatorMapButton extends ViewEventAdapter {
    @Override
    public Bitmap getBitmap() {
        // The status is read each time the bitmap is requested: status 2 gives the navigate icon,
        // and any other status gives the end icon.
        return this.decodeResource(mApiImplContext.getApi(TrackingController.class).getStatus() == 2 ? R.mipmap.ic_navigate : R.mipmap.ic_navigate_end);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.app_navigate);
    }

    @Override
    public String getName() {
        return "NavigatorMapButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.app_navigate);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public void onViewClick(MapContainer mContainer, View view) {
        TrackingController trackingController = mApiImplContext.getApi(TrackingController.class);
        try {
            // An IllegalStateException from stop is swallowed and logged only in debug mode, so
            // observers are still notified.
            trackingController.stop();
        } catch (IllegalStateException ex) {
            if (mApiImplContext.isDebugEnabled()) mApiImplContext.debug(ex);

        }
        this.setChanged();
        this.notifyObservers();
    }

    @Override
    public void onViewShow(MapContainer mContainer, View view) {
        super.onViewShow(mContainer, view);
        this.setChanged();
        this.notifyObservers();
    }
}
