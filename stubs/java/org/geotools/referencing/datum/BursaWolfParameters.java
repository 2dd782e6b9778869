/* Stand-in for GeoTools (org.geotools, not served): the seven-parameter (Bursa-Wolf) shift to a target datum. */
package org.geotools.referencing.datum;

import org.opengis.referencing.datum.GeodeticDatum;

public class BursaWolfParameters {
    /** Translations in metres, rotations in arc-seconds, scale difference in parts per million. */
    public double dx, dy, dz, ex, ey, ez, ppm;
    public final GeodeticDatum targetDatum;

    public BursaWolfParameters(GeodeticDatum target) {
        this.targetDatum = target;
    }

    public double[] getValues() {
        return new double[]{dx, dy, dz, ex, ey, ez, ppm};
    }
}
