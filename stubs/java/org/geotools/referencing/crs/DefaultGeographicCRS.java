/* Stand-in for GeoTools (org.geotools, not served): a geographic (longitude, latitude) system. */
package org.geotools.referencing.crs;

import java.util.Collections;
import java.util.Map;

import org.geotools.referencing.cs.DefaultEllipsoidalCS;
import org.geotools.referencing.datum.AbstractDatum;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.cs.EllipsoidalCS;
import org.opengis.referencing.datum.GeodeticDatum;

public class DefaultGeographicCRS extends AbstractCRS implements GeographicCRS {
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84", DefaultGeodeticDatum.WGS84, DefaultEllipsoidalCS.GEODETIC_2D);

    public DefaultGeographicCRS(String name, GeodeticDatum datum, EllipsoidalCS cs) {
        this(Collections.singletonMap(NAME_KEY, name), datum, cs);
    }

    public DefaultGeographicCRS(Map<String, ?> properties, GeodeticDatum datum, EllipsoidalCS cs) {
        super(properties, datum, cs);
    }

    public EllipsoidalCS getCoordinateSystem() { return (EllipsoidalCS) coordinateSystem; }
    public GeodeticDatum getDatum() { return (GeodeticDatum) datum; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((AbstractDatum) datum);
        formatter.append((org.geotools.referencing.AbstractIdentifiedObject) getDatum().getPrimeMeridian());
        formatUnitAndAxes(formatter);
        return "GEOGCS";
    }
}
