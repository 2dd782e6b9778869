/*
 * Wraps an AMapLocationClient as a location sensor: the constructor sets high-accuracy mode, a
 * 2000 ms interval and no address lookup, and startLocating attaches a listener and starts the
 * client. The first fix the client delivers stops it, is shifted from GCJ-02 to WGS-84 through
 * CoordinateTransform and is passed to onLocationChanged.
 */
package com.eldatec.aars.gnss;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.apps.lifecycle.QualifiedLocationSensor;

public abstract class AmapLocationProvider extends QualifiedLocationSensor {
    public final AMapLocationClient client;

    public AmapLocationProvider(Context context) {
        super(context);
        AMapLocationClient locationClient = null;
        // Any Throwable while building or configuring the client leaves client null; startLocating
        // then skips the AMap client and only calls the superclass.
        try {
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(2000L);
            option.setNeedAddress(false);
            locationClient.setLocationOption(option);
        } catch (Throwable e) {
        }
        this.client = locationClient;
    }

    private Location convertCoordinates(AMapLocation aMapLocation) {
        CoordinateTransform.LatLng2 converted = CoordinateTransform.gcj02ToWgs84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // Copying the AMap fix keeps its time, accuracy and other Location fields; only latitude
        // and longitude are replaced.
        Location location = new Location(aMapLocation);
        location.setLatitude(converted.latitude);
        location.setLongitude(converted.longitude);
        return location;
    }

    private void onAmapLocation(AMapLocationClient aMapLocationClient, AMapLocation aMapLocation) {
        // The client is stopped on its first callback, so each startLocating yields one AMap fix.
        aMapLocationClient.stopLocation();
        onLocationChanged(convertCoordinates(aMapLocation));
    }

    @Override
    public boolean startLocating() {
        AMapLocationClient aMapLocationClient = this.client;
        if (aMapLocationClient != null) {
            startClient(aMapLocationClient);
        }
        return super.startLocating();
    }

    public void startClient(AMapLocationClient aMapLocationClient) {
        aMapLocationClient.setLocationListener(location -> onAmapLocation(aMapLocationClient, location));
        aMapLocationClient.startLocation();
    }
}
