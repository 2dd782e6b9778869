/* Stand-in for GeoTools (org.geotools, not served): base of the datum classes. */
package org.geotools.referencing.datum;

import java.util.Map;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.datum.Datum;

public abstract class AbstractDatum extends AbstractIdentifiedObject implements Datum {
    protected AbstractDatum(Map<String, ?> properties) {
        super(properties);
    }
}
