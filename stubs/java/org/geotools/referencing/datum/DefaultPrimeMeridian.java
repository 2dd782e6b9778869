/* Stand-in for GeoTools (org.geotools, not served): a prime meridian by its longitude from Greenwich. */
package org.geotools.referencing.datum;

import java.util.Collections;
import java.util.Map;

import javax.measure.quantity.Angle;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.datum.PrimeMeridian;

public class DefaultPrimeMeridian extends AbstractIdentifiedObject implements PrimeMeridian {
    public static final DefaultPrimeMeridian GREENWICH = new DefaultPrimeMeridian("Greenwich", 0, NonSI.DEGREE_ANGLE);

    private final double longitude;
    private final Unit<Angle> unit;

    public DefaultPrimeMeridian(String name, double greenwichLongitude, Unit<Angle> angularUnit) {
        this(Collections.singletonMap(NAME_KEY, name), greenwichLongitude, angularUnit);
    }

    public DefaultPrimeMeridian(Map<String, ?> properties, double greenwichLongitude, Unit<Angle> angularUnit) {
        super(properties);
        this.longitude = greenwichLongitude;
        this.unit = angularUnit;
    }

    public double getGreenwichLongitude() { return longitude; }
    public Unit<Angle> getAngularUnit() { return unit; }

    /** The longitude in decimal degrees. */
    public double getGreenwichLongitudeDegrees() {
        return unit.getConverterTo(NonSI.DEGREE_ANGLE).convert(longitude);
    }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append(getGreenwichLongitudeDegrees());
        return "PRIMEM";
    }
}
