/*
 * Converts between the WGS-84 and GCJ-02 coordinate forms named by its methods. wgs84ToGcj02 feeds
 * offsets from (105, 35) into the two transform polynomials and scales their shifts into degrees
 * with the ellipsoid constants. gcj02ToWgs84 inverts that by subtracting the forward shift once.
 * Points outside the fixed longitude/latitude box pass through unchanged.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.StringUtils4;

public class CoordinateTransform {
    public static double SEMI_MAJOR_AXIS = 6.378245E06;
    public static double ECCENTRICITY_SQUARED = 0.006693421622965943;
    public static double PI = 3.141592653589793;

    /**
     * Mutable result pair; the private constructor means only this class creates instances.
     */
    public static final class LatLng2 {
        public double latitude;
        public double longitude;

        private LatLng2(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static boolean isOutOfChina(double latitude, double longitude) {
        // The comparisons are strict, so a point exactly on a bound counts as inside; a longitude
        // of 140, for example, is outside and comes back unshifted.
        return longitude < 72.004d || longitude > 137.8347d || latitude < 0.8293d || latitude > 55.8271d;
    }

    public static LatLng2 wgs84ToGcj02(double latitude, double longitude) {
        if (isOutOfChina(latitude, longitude)) {
            return new LatLng2(latitude, longitude);
        }
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double latitudeShift = transformLatitude(x, y);
        double longitudeShift = transformLongitude(x, y);
        double radLatitude = latitude / 180.0 * PI;
        double sin = Math.sin(radLatitude);
        double magic = StringUtils4.subtractProduct(ECCENTRICITY_SQUARED, sin, sin, 1.0);
        double sqrtMagic = Math.sqrt(magic);
        double semiMajorAxis = SEMI_MAJOR_AXIS;
        // Both shifts become degree offsets by dividing by ellipsoid-based factors that depend on
        // the latitude; the longitude factor also includes cos(latitude).
        double latitudeOffset = latitudeShift * 180.0 / ((1.0 - ECCENTRICITY_SQUARED) * semiMajorAxis / (magic * sqrtMagic) * PI);
        double longitudeOffset = longitudeShift * 180.0 / (Math.cos(radLatitude) * (semiMajorAxis / sqrtMagic) * PI);
        return new LatLng2(latitude + latitudeOffset, longitude + longitudeOffset);
    }

    /**
     * Sum of a polynomial in x and y, a sqrt(|x|) term and sine terms in 6x, 2x, y, y/3, y/12 and
     * y/30; wgs84ToGcj02 scales the result into degrees.
     */
    public static double transformLatitude(double x, double y) {
        double doubleX = x * 2.0;
        double polynomial = StringUtils4.addProduct(x, 0.1, y, StringUtils4.addProduct(y, 0.2, y, y * 3.0 + (-100.0 + doubleX)));
        double withRoot = Math.sqrt(Math.abs(x)) * 0.2 + polynomial;
        double sixX = Math.sin(6.0 * x * PI) * 20.0;
        double withX = (Math.sin(doubleX * PI) * 20.0 + sixX) * 2.0 / 3.0 + withRoot;
        double sinY = Math.sin(PI * y) * 20.0;
        double withY = (Math.sin(y / 3.0 * PI) * 40.0 + sinY) * 2.0 / 3.0 + withX;
        double twelfthY = Math.sin(y / 12.0 * PI) * 160.0;
        return (Math.sin(PI * y / 30.0) * 320.0 + twelfthY) * 2.0 / 3.0 + withY;
    }

    /**
     * Same pattern as transformLatitude, with the sine terms taken in x and different
     * coefficients.
     */
    public static double transformLongitude(double x, double y) {
        double tenthX = x * 0.1;
        double polynomial = Math.sqrt(Math.abs(x)) * 0.1 + (tenthX * y + (tenthX * x + (y * 2.0 + (x + 300.0))));
        double sixX = Math.sin(6.0 * x * PI) * 20.0;
        double withTwoX = (Math.sin(x * 2.0 * PI) * 20.0 + sixX) * 2.0 / 3.0 + polynomial;
        double sinX = Math.sin(PI * x) * 20.0;
        double withX = (Math.sin(x / 3.0 * PI) * 40.0 + sinX) * 2.0 / 3.0 + withTwoX;
        double twelfthX = Math.sin(x / 12.0 * PI) * 150.0;
        return (Math.sin(x / 30.0 * PI) * 300.0 + twelfthX) * 2.0 / 3.0 + withX;
    }

    public static LatLng2 gcj02ToWgs84(double latitude, double longitude) {
        // One-step inverse: the forward offset is computed at the input point and subtracted, so
        // the result is close but not exact where the offset varies. Longitude is corrected first,
        // and the latitude pass uses that corrected longitude.
        double wgsLongitude = longitude - (wgs84ToGcj02(latitude, longitude).longitude - longitude);
        return new LatLng2(latitude - (wgs84ToGcj02(latitude, wgsLongitude).latitude - latitude), wgsLongitude);
    }
}
