/* Stand-in for GeoTools (org.geotools, not served): a system made of several systems (e.g. horizontal + height). */
package org.geotools.referencing.crs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class DefaultCompoundCRS extends AbstractCRS implements CompoundCRS {
    private final List<CoordinateReferenceSystem> components;

    public DefaultCompoundCRS(String name, CoordinateReferenceSystem... components) {
        this(Collections.singletonMap(NAME_KEY, name), components);
    }

    public DefaultCompoundCRS(Map<String, ?> properties, CoordinateReferenceSystem... components) {
        super(properties, null, null);
        this.components = Collections.unmodifiableList(Arrays.asList(components.clone()));
    }

    public List<CoordinateReferenceSystem> getComponents() { return components; }

    @Override
    public String formatWKT(Formatter formatter) {
        for (CoordinateReferenceSystem c : components) formatter.append((AbstractCRS) c);
        return "COMPD_CS";
    }
}
