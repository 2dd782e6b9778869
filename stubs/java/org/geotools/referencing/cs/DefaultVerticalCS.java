/* Stand-in for GeoTools (org.geotools, not served): a one-axis vertical coordinate system. */
package org.geotools.referencing.cs;

import java.util.Map;

import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.VerticalCS;

public class DefaultVerticalCS extends AbstractCS implements VerticalCS {
    public DefaultVerticalCS(CoordinateSystemAxis axis) {
        super(axis.getName().getCode(), axis);
    }

    public DefaultVerticalCS(Map<String, ?> properties, CoordinateSystemAxis axis) {
        super(properties, axis);
    }
}
