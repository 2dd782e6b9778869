/*
 * Builds a geographic system from the inherited name and a datum builder, using GeoTools'
 * two-dimensional latitude and longitude axes.
 */
package com.eldatec.aars.gnss;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.cs.DefaultEllipsoidalCS;
import org.opengis.referencing.crs.GeographicCRS;

public class GeographicCrsBuilder extends AbstractCrsBuilder<GeographicCRS> {

    public GeodeticDatumBuilder datum;

    public void setDatum(GeodeticDatumBuilder datum) {
        this.datum = datum;
    }

    public GeographicCRS build() {
        // Without a datum builder, null is returned; otherwise the datum is built again on each
        // call.
        if (this.datum == null)
            return null;
        return new DefaultGeographicCRS(this.name, this.datum.build(), DefaultEllipsoidalCS.GEODETIC_2D);
    }
}
