/* Stand-in for GeoTools (org.geotools, not served): hands out the filter factory (the hints are not used). */
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;

public final class CommonFactoryFinder {
    private static final FilterFactoryImpl FILTERS = new FilterFactoryImpl();

    private CommonFactoryFinder() {
    }

    public static FilterFactoryImpl getFilterFactory(Object hints) {
        return FILTERS;
    }
}
