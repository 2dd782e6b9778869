/* Stand-in for GeoTools (org.geotools, not served): walks the features of a collection; close releases the file. */
package org.geotools.feature;

public interface FeatureIterator<F> {
    boolean hasNext();
    F next();
    void close();
}
