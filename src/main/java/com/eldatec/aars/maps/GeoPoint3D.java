/*
 * Extends a latitude/longitude point with an altitude and gives copying, in-place assignment,
 * exact value equality over all three coordinates and a readable form; both copy paths log a
 * message and throw IllegalArgumentException on null.
 */
package com.eldatec.aars.maps;

public class GeoPoint3D extends GeoPoint {
    public double altitude;

    public GeoPoint3D() {
    }

    public GeoPoint3D(double latitude, double longitude, double altitude) {
        super(latitude, longitude);
        this.altitude = altitude;
    }

    
    public GeoPoint3D(GeoPoint3D position) {
        if (position == null) {
            String message = MessageLogger.logMessage(6, "Position", "constructor", "missingPosition");
            throw new IllegalArgumentException(message);
        }

        this.latitude = position.latitude;
        this.longitude = position.longitude;
        this.altitude = position.altitude;
    }

    
    /**
     * Returns this after copying so calls can be chained; later changes to the argument don't
     * reach this point, since only the primitive values are copied.
     */
    public GeoPoint3D assign(GeoPoint3D position) {
        if (position == null) {
            String message = MessageLogger.logMessage(6, "Position", "set", "missingPosition");
            throw new IllegalArgumentException(message);
        }

        this.latitude = position.latitude;
        this.longitude = position.longitude;
        this.altitude = position.altitude;

        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Requiring the exact class means a GeoPoint3D never equals a plain GeoPoint or a subclass
        // instance, even with the same coordinates; doubles are compared with ==.
        if (o == null || GeoPoint3D.class != o.getClass())
            return false;

        GeoPoint3D that = (GeoPoint3D) o;
        return this.latitude == that.latitude
                && this.longitude == that.longitude
                && this.altitude == that.altitude;
    }

    @Override
    public int hashCode() {
        // Folds the altitude's 64-bit pattern into the parent's hash with the usual 31 multiplier,
        // XORing the high and low halves into one int.
        int result = super.hashCode();
        long temp = Double.doubleToLongBits(this.altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Latitude and longitude carry a degree sign while altitude is printed bare, e.g. 47.5°,
        // 8.2°, 410.0.
        return this.latitude + "°, " + this.longitude + "°, " + this.altitude;
    }
}
