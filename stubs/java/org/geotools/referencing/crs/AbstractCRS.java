/* Stand-in for GeoTools (org.geotools, not served): base of the coordinate reference systems. */
package org.geotools.referencing.crs;

import java.util.Map;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.datum.Datum;

public abstract class AbstractCRS extends AbstractIdentifiedObject implements CoordinateReferenceSystem {
    protected final CoordinateSystem coordinateSystem;
    protected final Datum datum;

    protected AbstractCRS(Map<String, ?> properties, Datum datum, CoordinateSystem cs) {
        super(properties);
        this.datum = datum;
        this.coordinateSystem = cs;
    }

    public CoordinateSystem getCoordinateSystem() { return coordinateSystem; }
    public Datum getDatum() { return datum; }

    /** UNIT of the first axis, then every AXIS. */
    protected void formatUnitAndAxes(Formatter formatter) {
        if (coordinateSystem == null || coordinateSystem.getDimension() == 0) return;
        formatter.unit(coordinateSystem.getAxis(0).getUnit());
        for (int i = 0; i < coordinateSystem.getDimension(); i++) {
            CoordinateSystemAxis axis = coordinateSystem.getAxis(i);
            formatter.axis(axis.getName().getCode(), axis.getDirection().name());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractCRS && o.getClass() == getClass() && toWKT().equals(((AbstractCRS) o).toWKT());
    }

    @Override
    public int hashCode() { return toWKT().hashCode(); }
}
