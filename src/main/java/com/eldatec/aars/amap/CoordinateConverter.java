/*
 * Converts latitude/longitude pairs into the frame tagged "GCJ02:1" and approximately back.
 * wgs84ToGcj02 adds offsets from transformLat and transformLon, scaled with a, ee and pi, to
 * points inside the outOfChina box; toGcj02 picks the conversion from a CRS string, accepting only
 * "EPSG:4326", "GCJ02:1" and the empty string. All members are static.
 */
package com.eldatec.aars.amap;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.apps.lifecycle.StringUtils4;

public class CoordinateConverter {
    public static double a = 6378245.0;
    public static double ee = 0.00669342162296594323;

    public static LatLng gcj02ToWgs84(double latG, double lngG) {
        // approximate inverse: subtract the forward offset
        double lngW = lngG - (wgs84ToGcj02(latG, lngG).longitude - lngG);
        double latW = latG - (wgs84ToGcj02(latG, lngW).latitude - latG);
        return new LatLng(latW, lngW);
    }

    public static LatLng wgs84ToGcj02(double lat, double lng) {
        // Points outside the box come back unchanged, so for them both directions are identity;
        // e.g. lat 40, lng 0 returns 40, 0.
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        // Offsets are computed relative to lng 105, lat 35; e.g. lat 39, lng 116 gives x = 11, y =
        // 4.
        double x = lng - 105.0d;
        double y = lat - 35.0d;
        double latOffset = transformLat(x, y);
        double lonOffset = transformLon(x, y);
        // Latitude is turned into radians by lat / 180 * pi; magic and sqrt then scale each offset
        // into a degree shift, and the returned point is the input plus those shifts.
        double sin = Math.sin((lat / 180.0d) * pi);
        double magic = StringUtils4.subtractProduct(ee, sin, sin, 1.0d);
        double sqrt = Math.sqrt(magic);
        return new LatLng((((latOffset * 180.0d) / (((a * (1.0d - ee)) / (magic * sqrt)) * pi)) + lat), (((lonOffset * 180.0d) / (((a / sqrt) * Math.cos((lat / 180.0d) * pi)) * pi)) + lng));
    }

    public static boolean outOfChina(double lat, double lng) {
        // The box edges count as inside: lng 72.004 exactly is not out.
        return lng < 72.004d || lng > 137.8347d || lat < 0.8293d || lat > 55.8271d;
    }

    public static double transformLat(double x, double y) {
        double twoX = x * 2.0d;
        double ret = StringUtils4.addProduct(x, 0.1d, y, StringUtils4.addProduct(y, 0.2d, y, y * 3.0d + (-100.0d + twoX)));
        ret = Math.sqrt(Math.abs(x)) * 0.2d + ret;
        ret = (Math.sin(twoX * pi) * 20.0d + Math.sin(6.0d * x * pi) * 20.0d) * 2.0d / 3.0d + ret;
        ret = (Math.sin(y / 3.0d * pi) * 40.0d + Math.sin(pi * y) * 20.0d) * 2.0d / 3.0d + ret;
        return (Math.sin(pi * y / 30.0d) * 320.0d + Math.sin(y / 12.0d * pi) * 160.0d) * 2.0d / 3.0d + ret;
    }

    public static double transformLon(double x, double y) {
        double tenthX = x * 0.1d;
        double ret = Math.sqrt(Math.abs(x)) * 0.1d + (tenthX * y + (tenthX * x + (y * 2.0d + (x + 300.0d))));
        ret = (Math.sin(x * 2.0d * pi) * 20.0d + Math.sin(6.0d * x * pi) * 20.0d) * 2.0d / 3.0d + ret;
        ret = (Math.sin(x / 3.0d * pi) * 40.0d + Math.sin(pi * x) * 20.0d) * 2.0d / 3.0d + ret;
        return (Math.sin(x / 30.0d * pi) * 300.0d + Math.sin(x / 12.0d * pi) * 150.0d) * 2.0d / 3.0d + ret;
    }

    /**
     * Declared below its uses; as a static field it is set when the class loads, before any method
     * runs.
     */
    public static double pi = 3.1415926535897932384626d;

    
    // 扩展坐标系转换功能
    public static LatLng convertWithContext(double lat, double lng, String crs, Context ctx)
    {
        return toGcj02(lat, lng, crs);
    }

    public static LatLng toGcj02(double lat, double lng, String crs) {
        // An empty CRS (a geometry with no SRID) is taken as WGS-84, as GnssNavigator takes it. A
        // null CRS or any other CRS goes through fromSrid, which throws for anything but "EPSG:4326".
        if ("EPSG:4326".equals(crs) || "".equals(crs))
            return wgs84ToGcj02(lat, lng);
        else if ("GCJ02:1".equals(crs))
            return new LatLng(lat, lng);
        else {
            // e.g. crs "EPSG:3857" ends in a RuntimeException with message "Unknown SRID
            // EPSG:3857", thrown out of toGcj02 to any caller that does not catch it.
            LatLng wgsPoint = fromSrid(lat, lng, crs);
            return wgs84ToGcj02(wgsPoint.latitude, wgsPoint.longitude);
        }
    }

    /**
     * Only "EPSG:4326" is known, and it passes through unchanged.
     */
    public static LatLng fromSrid(double lat, double lng, String srid) {
        if ("EPSG:4326".equals(srid)) {
            return new LatLng(lat, lng);
        } else {
            throw new RuntimeException("Unknown SRID " + srid);
        }
    }
}
