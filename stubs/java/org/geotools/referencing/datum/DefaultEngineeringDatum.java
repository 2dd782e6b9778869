/* Stand-in for GeoTools (org.geotools, not served): the datum of a local (engineering) system. */
package org.geotools.referencing.datum;

import java.util.Map;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.datum.EngineeringDatum;

public class DefaultEngineeringDatum extends AbstractDatum implements EngineeringDatum {
    public DefaultEngineeringDatum(Map<String, ?> properties) {
        super(properties);
    }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.appendCode("0");
        return "LOCAL_DATUM";
    }
}
