/*
 * Collects a semi-major axis and an inverse flattening through its setters and, together with the
 * inherited name, turns them into a GeoTools flattened-sphere ellipsoid in metres; any value never
 * set is still 0.0 when createEllipsoid runs.
 */
package com.eldatec.aars.gnss;

import javax.measure.unit.SI;

import org.geotools.referencing.datum.DefaultEllipsoid;
import org.opengis.referencing.datum.Ellipsoid;

public class EllipsoidFactory extends AbstractCrsBuilder<Ellipsoid> {
    public double semiMajorAxis;
    public double inverseFlattening;

    public void setInverseFlattening(double inverseFlattening) {
        this.inverseFlattening = inverseFlattening;
    }

    public Ellipsoid createEllipsoid() {
        return DefaultEllipsoid.createFlattenedSphere(this.name, this.semiMajorAxis, this.inverseFlattening, SI.METER);
    }

    public void setSemiMajorAxis(double semiMajorAxis) {
        this.semiMajorAxis = semiMajorAxis;
    }
}
