/*
 * Builds a geocentric system from the inherited name and a datum builder, using GeoTools' standard
 * geocentric Cartesian axes.
 */
package com.eldatec.aars.gnss;

import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.cs.DefaultCartesianCS;
import org.opengis.referencing.crs.GeocentricCRS;

public class GeocentricCrsBuilder extends AbstractCrsBuilder<GeocentricCRS> {
    public GeodeticDatumBuilder datum;

    public void setDatum(GeodeticDatumBuilder datum) {
        this.datum = datum;
    }
        public GeocentricCRS build() {
            // Without a datum builder there is nothing to build, so null is returned; otherwise
            // the datum is built again on each call.
            if (this.datum == null)
                return null;
            return new DefaultGeocentricCRS(this.name, this.datum.build(), DefaultCartesianCS.GEOCENTRIC);
        }
}
