/* Stand-in for GeoTools (org.geotools, not served): a height or depth system. */
package org.geotools.referencing.crs;

import java.util.Map;

import org.geotools.referencing.datum.AbstractDatum;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.cs.VerticalCS;
import org.opengis.referencing.datum.VerticalDatum;

public class DefaultVerticalCRS extends AbstractCRS implements VerticalCRS {
    public DefaultVerticalCRS(Map<String, ?> properties, VerticalDatum datum, VerticalCS cs) {
        super(properties, datum, cs);
    }

    public VerticalCS getCoordinateSystem() { return (VerticalCS) coordinateSystem; }
    public VerticalDatum getDatum() { return (VerticalDatum) datum; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((AbstractDatum) datum);
        formatUnitAndAxes(formatter);
        return "VERT_CS";
    }
}
