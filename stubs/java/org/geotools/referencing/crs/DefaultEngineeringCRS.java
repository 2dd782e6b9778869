/* Stand-in for GeoTools (org.geotools, not served): a local (engineering) system. */
package org.geotools.referencing.crs;

import java.util.Map;

import org.geotools.referencing.datum.AbstractDatum;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.EngineeringCRS;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.EngineeringDatum;

public class DefaultEngineeringCRS extends AbstractCRS implements EngineeringCRS {
    public DefaultEngineeringCRS(Map<String, ?> properties, EngineeringDatum datum, CoordinateSystem cs) {
        super(properties, datum, cs);
    }

    public EngineeringDatum getDatum() { return (EngineeringDatum) datum; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((AbstractDatum) datum);
        formatUnitAndAxes(formatter);
        return "LOCAL_CS";
    }
}
