/* Stand-in for GeoTools (org.geotools, not served): the features of a source, read afresh by each iterator. */
package org.geotools.data.simple;

public interface SimpleFeatureCollection {
    SimpleFeatureIterator features();
}
