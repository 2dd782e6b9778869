/* Stand-in for GeoTools (org.geotools, not served): makes the bounding-box filter the shapefile layer uses. */
package org.geotools.filter;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.spatial.BBOX;

public class FilterFactoryImpl {
    /** Accepts the features whose geometry envelope meets the box. */
    public BBOX bbox(final String propertyName, final double minx, final double miny, final double maxx, final double maxy, final String srs) {
        return new BBOX() {
            public String getPropertyName() { return propertyName; }
            public String getSRS() { return srs; }
            public double getMinX() { return minx; }
            public double getMinY() { return miny; }
            public double getMaxX() { return maxx; }
            public double getMaxY() { return maxy; }

            public boolean evaluate(Object object) {
                Object g = object instanceof SimpleFeature ? ((SimpleFeature) object).getAttribute(propertyName) : object;
                return g instanceof Geometry && ((Geometry) g).getEnvelopeInternal().intersects(new Envelope(minx, maxx, miny, maxy));
            }
        };
    }
}
