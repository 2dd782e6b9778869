/* Stand-in for GeoTools (org.geotools, not served): a coordinate system as its list of axes. */
package org.geotools.referencing.cs;

import java.util.Collections;
import java.util.Map;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;

public class AbstractCS extends AbstractIdentifiedObject implements CoordinateSystem {
    private final CoordinateSystemAxis[] axes;

    public AbstractCS(Map<String, ?> properties, CoordinateSystemAxis... axes) {
        super(properties);
        this.axes = axes.clone();
    }

    protected AbstractCS(String name, CoordinateSystemAxis... axes) {
        this(Collections.singletonMap(NAME_KEY, name), axes);
    }

    public int getDimension() { return axes.length; }
    public CoordinateSystemAxis getAxis(int dimension) { return axes[dimension]; }

    /** A coordinate system is written through its axes by the CRS that holds it. */
    @Override
    public String formatWKT(Formatter formatter) {
        return "CS";
    }
}
