/* Stand-in for the GeoAPI simple feature (not in the served geoapi 3.0.0): an id, a geometry and named attributes. */
package org.opengis.feature.simple;

public interface SimpleFeature {
    String getID();
    Object getDefaultGeometry();
    Object getAttribute(String name);
}
