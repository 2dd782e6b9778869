/*
 * Builds a compound coordinate reference system named by the inherited name, from the component
 * list given to the constructor.
 */
package com.eldatec.aars.gnss;

import java.util.List;

import org.geotools.referencing.crs.DefaultCompoundCRS;
import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class CompoundCrsBuilder extends AbstractCrsBuilder<CompoundCRS> {
    public List<CoordinateReferenceSystem> components;

    public CompoundCrsBuilder(List<CoordinateReferenceSystem> components) {
        this.components = components;
    }

    public CompoundCRS build() {
        // A null or empty component list yields null instead of a compound system; the list order
        // becomes the component order.
        if (components == null || components.size() == 0)
            return null;
        CoordinateReferenceSystem[] array = components.toArray(new CoordinateReferenceSystem[0]);
        return new DefaultCompoundCRS(name, array);
    }
}
