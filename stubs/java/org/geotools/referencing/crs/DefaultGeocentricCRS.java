/* Stand-in for GeoTools (org.geotools, not served): an earth-centred X/Y/Z system. */
package org.geotools.referencing.crs;

import java.util.Collections;
import java.util.Map;

import org.geotools.referencing.datum.AbstractDatum;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.GeodeticDatum;

public class DefaultGeocentricCRS extends AbstractCRS implements GeocentricCRS {
    public DefaultGeocentricCRS(String name, GeodeticDatum datum, CoordinateSystem cs) {
        this(Collections.singletonMap(NAME_KEY, name), datum, cs);
    }

    public DefaultGeocentricCRS(Map<String, ?> properties, GeodeticDatum datum, CoordinateSystem cs) {
        super(properties, datum, cs);
    }

    public GeodeticDatum getDatum() { return (GeodeticDatum) datum; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((AbstractDatum) datum);
        formatter.append((org.geotools.referencing.AbstractIdentifiedObject) getDatum().getPrimeMeridian());
        formatUnitAndAxes(formatter);
        return "GEOCCS";
    }
}
