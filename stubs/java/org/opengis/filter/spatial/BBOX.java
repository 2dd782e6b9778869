/* Stand-in for the GeoAPI bounding-box filter (not in the served geoapi 3.0.0). */
package org.opengis.filter.spatial;

import org.opengis.filter.Filter;

public interface BBOX extends Filter {
    String getPropertyName();
    String getSRS();
    double getMinX();
    double getMinY();
    double getMaxX();
    double getMaxY();
}
