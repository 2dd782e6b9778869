/* Stand-in for GeoTools (org.geotools, not served): hands out the referencing factories (the hints are not used). */
package org.geotools.referencing;

import org.geotools.referencing.factory.ReferencingObjectFactory;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.cs.CSFactory;
import org.opengis.referencing.datum.DatumFactory;
import org.opengis.referencing.operation.CoordinateOperationFactory;

public final class ReferencingFactoryFinder {
    private static final ReferencingObjectFactory OBJECTS = new ReferencingObjectFactory();
    private static final DefaultCoordinateOperationFactory OPERATIONS = new DefaultCoordinateOperationFactory();

    private ReferencingFactoryFinder() {
    }

    public static CRSFactory getCRSFactory(Object hints) { return OBJECTS; }
    public static CSFactory getCSFactory(Object hints) { return OBJECTS; }
    public static DatumFactory getDatumFactory(Object hints) { return OBJECTS; }
    public static CoordinateOperationFactory getCoordinateOperationFactory(Object hints) { return OPERATIONS; }
}
