/*
 * Observable info window with an authorization interface. It handles click, long click, show and
 * hide of its view in a MapContainer, and supplies a tooltip, bitmap and label.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

public interface InfoWindow extends Observable2<Observer>, Authorizable {


    boolean onViewLongClick(MapContainer mapContainer, View view);
    void onViewClick(MapContainer mapContainer,View view);

    void onViewShow(MapContainer container, View view);
    void onViewHide(MapContainer container, View view);

    String getToolTip();

    Bitmap getBitmap();

    String getLabel();
}
