/* Stand-in for GeoTools (org.geotools, not served): an ellipsoid by semi-major axis and inverse flattening. */
package org.geotools.referencing.datum;

import java.util.Collections;
import java.util.Map;

import javax.measure.quantity.Length;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.datum.Ellipsoid;

public class DefaultEllipsoid extends AbstractIdentifiedObject implements Ellipsoid {
    public static final DefaultEllipsoid WGS84 = createFlattenedSphere("WGS84", 6378137.0, 298.257223563, Formatter.METRE);

    private final double semiMajor;
    private final double semiMinor;
    private final double inverseFlattening;
    private final boolean ivfDefinitive;
    private final Unit<Length> unit;

    protected DefaultEllipsoid(Map<String, ?> properties, double semiMajor, double semiMinor, double inverseFlattening,
                               boolean ivfDefinitive, Unit<Length> unit) {
        super(properties);
        this.semiMajor = semiMajor;
        this.semiMinor = semiMinor;
        this.inverseFlattening = inverseFlattening;
        this.ivfDefinitive = ivfDefinitive;
        this.unit = unit;
    }

    public static DefaultEllipsoid createFlattenedSphere(String name, double semiMajor, double inverseFlattening, Unit<Length> unit) {
        return createFlattenedSphere(Collections.singletonMap(NAME_KEY, name), semiMajor, inverseFlattening, unit);
    }

    public static DefaultEllipsoid createFlattenedSphere(Map<String, ?> properties, double semiMajor, double inverseFlattening, Unit<Length> unit) {
        double semiMinor = (inverseFlattening == 0 || Double.isInfinite(inverseFlattening)) ? semiMajor : semiMajor * (1 - 1 / inverseFlattening);
        return new DefaultEllipsoid(properties, semiMajor, semiMinor, inverseFlattening, true, unit);
    }

    public static DefaultEllipsoid createEllipsoid(Map<String, ?> properties, double semiMajor, double semiMinor, Unit<Length> unit) {
        double ivf = semiMajor == semiMinor ? Double.POSITIVE_INFINITY : semiMajor / (semiMajor - semiMinor);
        return new DefaultEllipsoid(properties, semiMajor, semiMinor, ivf, false, unit);
    }

    public Unit<Length> getAxisUnit() { return unit; }
    public double getSemiMajorAxis() { return semiMajor; }
    public double getSemiMinorAxis() { return semiMinor; }
    public double getInverseFlattening() { return inverseFlattening; }
    public boolean isIvfDefinitive() { return ivfDefinitive; }
    public boolean isSphere() { return semiMajor == semiMinor; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append(unit.getConverterTo(Formatter.METRE).convert(semiMajor));
        formatter.append(isSphere() ? 0 : inverseFlattening);
        return "SPHEROID";
    }
}
