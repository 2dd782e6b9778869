/*
 * Map button that opens a "my place" dialog and follows the device position while it is open. A
 * click shows a fixed message, then posts a task that moves the camera to the last known fix and
 * shows its details if it is recent enough. A location listener then updates the text and camera
 * on each changed fix until dismissal stops it through DialogDismissHandler.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;

import java.sql.Timestamp;
import java.text.DecimalFormat;

@ApiImpl(api = InfoWindow.class, name = "MyPlaceMapViewButton")
public class MyPlaceMapViewButton extends ViewEventAdapter
{
    @Override
    public String getName()
    {
        return "MyPlaceMapViewButton";
    }

    @Override
    public Bitmap getBitmap()
    {
        return decodeResource(R.drawable.ic_my_location_white_24dp);
    }

    @Override
    public String getLabel()
    {
        return getString(R.string.lbl_my_place);
    }

    @Override
    public String getToolTip()
    {
        return getString(R.string.cmt_my_place);
    }

    @Override
    public void onViewClick(MapContainer container, View view)
    {
        Activity activity = container.getFragment().getActivity();
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.lbl_my_place_detail));

        String msg = activity.getString(R.string.msg_my_place);
        // The resource checker is optional; when present it receives the message under the key
        // "app_my_place".
        ResourceChecker checker = mApiImplContext.getApi(ResourceChecker.class);
        if (checker != null)
            checker.check("app_my_place", msg);

        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, NoOpClickListener.INSTANCE);
        // The instance returned by show() is the one the later callbacks update and watch for
        // dismissal.
        final AlertDialog dialog = builder.show();

        view.post(() ->
                  {
                      LocationService locationService = mApiImplContext.getApi(LocationService.class);
                      if (locationService != null)
                      {
                          Location loc = locationService.getLastKnownLocation();
                          if (loc != null)
                          {
                              long diff = locationService.now() - loc.getTime();
                              // 3 * 60000 is 180000 milliseconds, three minutes. An older fix
                              // still moves the camera but leaves the default message.
                              if (diff <= 3 * 60000)
                                  dialog.setMessage(formatLocation(activity, loc));
                              container.getMap().getCameraUpdater().moveTo(new LocationPosition(this, loc));
                          }
                      }
                  });

        final LocationListenerBase callback = new LocationListenerBase()
        {
            @Override
            public void onLocation(Location location, boolean changed)
            {
                // Unchanged fixes leave the dialog text and the camera as they are.
                if (!changed)
                    return;
                dialog.setMessage(formatLocation(activity, location));
                view.post(() -> container.getMap().getCameraUpdater().moveTo(new LocationFix(this, location)));
            }

            @Override
            public void onTrackPoint(Location location, boolean changed)
            {
            }
        };
        callback.start(mApiImplContext);
        DialogInterface.OnDismissListener listener = new DialogDismissHandler(callback);
        dialog.setOnDismissListener(listener);
    }

    /**
     * Builds four CRLF-separated lines for longitude, latitude, altitude and time. ValueFormatter
     * is used without a null check, so that API must be available.
     */
    public final String formatLocation(Activity activity, Location loc)
    {
        ValueFormatter formatter = mApiImplContext.getApi(ValueFormatter.class);
        String lng = formatter.formatLongitude(loc.getLongitude());
        String lat = formatter.formatLatitude(loc.getLatitude());
        double altitude = loc.getAltitude();
        String alt = new DecimalFormat("0.0##").format(altitude);
        // If the default locale's decimal separator is not a point, index is -1 and the altitude
        // is kept whole.
        int index = alt.indexOf(".");
        if (index != -1)
        {
            // The text is cut to its first max(pointIndex, 5) characters. For example, 12.3456
            // formats as "12.346" and is cut to "12.34", while 123456.7 is cut at the point to
            // "123456".
            if (index < 5)
                index = 5;
            alt = alt.substring(0, Math.min(alt.length(), index));
        }
        alt = StringUtils4.newBuilder(alt).append(getString(R.string.lbl_meter_abbr)).toString();
        String time = formatter.formatDate(new Timestamp(loc.getTime()));

        StringBuilder builder = new StringBuilder();
        return builder.append(activity.getString(R.string.sts_longitude)).append(lng)
                .append("\r\n")
                .append(activity.getString(R.string.sts_latitude)).append(lat)
                .append("\r\n")
                .append(activity.getString(R.string.sts_altitude)).append(alt)
                .append("\r\n")
                .append(activity.getString(R.string.sts_lbl_time)).append(time).toString();
    }
}
