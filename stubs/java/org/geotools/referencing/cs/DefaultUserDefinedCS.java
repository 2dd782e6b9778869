/*
 * Stand-in for GeoTools (org.geotools, not served): the other coordinate system kinds the CRS editor
 * builds (affine, polar, cylindrical, spherical, time, linear, user-defined) differ only by their axes.
 */
package org.geotools.referencing.cs;

import java.util.Map;

import org.opengis.referencing.cs.AffineCS;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.CylindricalCS;
import org.opengis.referencing.cs.LinearCS;
import org.opengis.referencing.cs.PolarCS;
import org.opengis.referencing.cs.SphericalCS;
import org.opengis.referencing.cs.TimeCS;
import org.opengis.referencing.cs.UserDefinedCS;

public class DefaultUserDefinedCS extends AbstractCS
        implements AffineCS, PolarCS, CylindricalCS, SphericalCS, TimeCS, LinearCS, UserDefinedCS {
    public DefaultUserDefinedCS(Map<String, ?> properties, CoordinateSystemAxis... axes) {
        super(properties, axes);
    }
}
