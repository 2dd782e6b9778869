/* Stand-in for GeoTools (org.geotools, not served): all features, or those a filter accepts. */
package org.geotools.data.simple;

import java.io.IOException;

import org.opengis.filter.Filter;

public interface SimpleFeatureSource {
    SimpleFeatureCollection getFeatures() throws IOException;
    SimpleFeatureCollection getFeatures(Filter filter) throws IOException;
}
