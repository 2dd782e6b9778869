/*
 * Map view button that switches the displayed map between two map types through a popup. A click
 * first checks that the container's delegate class is exactly AMapProvider, and shows an error
 * toast otherwise. The popup holds a standard and a satellite button, highlighted to match the
 * current type. Clicking either one sets its type, flips both highlights and closes the popup. The
 * popup is placed above the tapped view, or below it when there is no room above, and centered on
 * the view while kept inside the visible frame.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eldatec.aars.amap.AMapProvider;
import com.dranotix.android.amap.R;

@ApiImplementation(api=MapViewButton.class, name="AMapTypeSelectorMapViewButton")
public class MapTypeSelectorButton
extends ViewEventAdapter {
    @Override
    public String getName() {
        return "AMapTypeSelectorMapViewButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.mbn_mapper_type_tips);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.mbn_mapper_type);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.mbn_mapper_type);
    }

    /**
     * Show and hide need no work, because every popup and its state are built fresh on each click.
     */
    @Override
    public void onViewShow(MapContainer mapContainer, View view) {
    }

    @Override
    public void onViewHide(MapContainer mapContainer, View view) {
    }

    @Override
    public void onViewClick(MapContainer mapContainer, View view) {
        MapController mapController = mapContainer.getDelegate();
        // The delegate's class must equal AMapProvider exactly: a subclass fails the check, and a
        // null delegate also ends in the error toast.
        if (mapController != null && AMapProvider.class.equals(mapController.getClass())) {
            MapApi map = mapContainer.getMap();
            Context context = view.getContext();
            View contentView = LayoutInflater.from(context).inflate(R.layout.mbn_mapper_type, null, false);
            PopupWindow popupWindow = new PopupWindow(contentView, -2, -2);
            // Measures the content before it is shown, so its width and height can position the
            // popup below.
            contentView.measure(0, 0);
            int measuredWidth = contentView.getMeasuredWidth();
            int measuredHeight = contentView.getMeasuredHeight();
            int mapType = map.getMapType();
            View standardView = contentView.findViewById(R.id.select_standard);
            Button standardButton;
            // A view that is missing or is not a Button is treated as absent, and the listener
            // setup below skips it.
            if (standardView instanceof Button) {
                standardButton = (Button)standardView;
                standardButton.setSelected(mapType == 1);
            } else {
                standardButton = null;
            }
            View satelliteView = contentView.findViewById(R.id.select_satellite);
            Button satelliteButton;
            if (satelliteView instanceof Button) {
                satelliteButton = (Button)satelliteView;
            } else {
                satelliteButton = null;
            }
            if (standardButton != null) {
                standardButton.setSelected(mapType == 1);
                // Selects map type 1 and clears the other button's highlight, so only one button
                // looks selected.
                standardButton.setOnClickListener(clickedView -> {
                    map.setMapType(1);
                    standardButton.setSelected(true);
                    if (satelliteButton != null) {
                        satelliteButton.setSelected(false);
                    }
                    popupWindow.dismiss();
                });
            }
            if (satelliteButton != null) {
                satelliteButton.setSelected(mapType == 2);
                satelliteButton.setOnClickListener(clickedView -> {
                    map.setMapType(2);
                    satelliteButton.setSelected(true);
                    if (standardButton != null) {
                        standardButton.setSelected(false);
                    }
                    popupWindow.dismiss();
                });
            }
            // These settings, together with a background drawable (even one with no bitmap), let
            // touches outside the popup reach and close it.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // show above the button, or below it when there is no room above
            int y = location[1] - measuredHeight;
            // Example: view top at 300, popup height 400, frame top 50. Then 300 - 400 = -100 is
            // above 50, so the popup goes below, at 300 plus the view height.
            if (y < frame.top) {
                y = location[1] + view.getHeight();
            }
            int centerX = view.getWidth() / 2 + location[0];
            int frameWidth = frame.width();
            int halfWidth = measuredWidth / 2;
            // If the popup's right half would pass the frame width, the center moves left.
            // Example: frame width 1080, center 1050, popup width 300. Then 1080 - 1050 = 30 <
            // 150, so the center becomes 930 and x becomes 780.
            if (frameWidth - centerX < halfWidth) {
                centerX = frameWidth - halfWidth;
            }
            // Clamping the center to at least halfWidth keeps x at 0 or more. Example: center 100
            // with width 300 gives x = 150 - 150 = 0.
            popupWindow.showAtLocation(view, 0, (centerX < halfWidth ? halfWidth : centerX) - halfWidth, y);
            return;
        }
        Toast.makeText(view.getContext(), R.string.mbn_mapper_type_error, Toast.LENGTH_SHORT).show();
    }
}
