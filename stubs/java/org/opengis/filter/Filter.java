/* Stand-in for the GeoAPI filter interface (not in the served geoapi 3.0.0): a test on a feature. */
package org.opengis.filter;

public interface Filter {
    boolean evaluate(Object object);
}
