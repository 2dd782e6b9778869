/*
 * Builds a geodetic datum from the inherited name, an ellipsoid factory, an optional Bursa-Wolf
 * shift and a prime meridian longitude in degrees. GeographicCrsBuilder and GeocentricCrsBuilder
 * call build to get the datum for their systems. The setters may be called in any order before
 * build, which reads the fields at that moment.
 */
package com.eldatec.aars.gnss;

import java.util.HashMap;

import javax.measure.unit.NonSI;

import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.datum.DefaultPrimeMeridian;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;

public class GeodeticDatumBuilder extends AbstractCrsBuilder<GeodeticDatum> {
    public EllipsoidFactory ellipsoid;
    public BursaWolfParameters bursaWolf;
    public double primeMeridianLongitude;

    public void setPrimeMeridianLongitude(double longitude) {
        primeMeridianLongitude = longitude;
    }

    public void setEllipsoid(EllipsoidFactory ellipsoid) {
        this.ellipsoid = ellipsoid;
    }

    public void setBursaWolf(BursaWolfParameters bursaWolf) {
        this.bursaWolf = bursaWolf;
    }


    public GeodeticDatum build() {
        DefaultGeodeticDatum geodeticDatum = null;
        // With no ellipsoid set, build returns null.
        if (this.ellipsoid != null) {
            Ellipsoid ellipsoid = this.ellipsoid.createEllipsoid();
            DefaultPrimeMeridian primeMeridian;
            // A longitude of exactly zero reuses GeoTools' Greenwich constant; any other value,
            // such as 2.337, makes a meridian with that offset in degrees, still named Greenwich.
            if (primeMeridianLongitude == 0)
                primeMeridian = DefaultPrimeMeridian.GREENWICH;
            else
                primeMeridian = new DefaultPrimeMeridian("Greenwich", primeMeridianLongitude, NonSI.DEGREE_ANGLE);
            // The name always goes into the property map under NAME_KEY, and the Bursa-Wolf
            // parameters go in under bursaWolf only when set.
            HashMap<String, Object> fact = new HashMap<>();
            fact.put(IdentifiedObject.NAME_KEY, name);
            if (this.bursaWolf != null)
                fact.put("bursaWolf", this.bursaWolf);
            geodeticDatum = new DefaultGeodeticDatum(fact, ellipsoid, primeMeridian);
        }
        return geodeticDatum;
    }


}
