/* Stand-in for GeoTools (org.geotools, not served): a map projection applied to a geographic system. */
package org.geotools.referencing.crs;

import java.util.Map;

import org.geotools.referencing.operation.DefaultConversion;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.Projection;

public class DefaultProjectedCRS extends AbstractCRS implements ProjectedCRS {
    private final GeographicCRS baseCRS;
    private final DefaultConversion conversion;

    public DefaultProjectedCRS(Map<String, ?> properties, GeographicCRS base, DefaultConversion conversion, CartesianCS cs) {
        super(properties, base.getDatum(), cs);
        this.baseCRS = base;
        this.conversion = conversion;
    }

    public GeographicCRS getBaseCRS() { return baseCRS; }
    public Projection getConversionFromBase() { return conversion; }
    public CartesianCS getCoordinateSystem() { return (CartesianCS) coordinateSystem; }
    public GeodeticDatum getDatum() { return (GeodeticDatum) datum; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((AbstractCRS) baseCRS);
        conversion.formatParameters(formatter);
        formatUnitAndAxes(formatter);
        return "PROJCS";
    }
}
