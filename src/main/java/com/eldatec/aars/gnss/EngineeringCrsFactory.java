/*
 * Collects the parts of an engineering coordinate reference system and assembles them through the
 * GeoTools CRS factory. The constructor fills three lookup tables that map display names to
 * coordinate-system descriptors, axis-direction names to AxisDirection constants, and unit strings
 * to SI units, so callers can turn user choices into referencing objects. Callers then set datum
 * and coordinateSystem, and createCrs joins them under the builder's name. The lookup tables do
 * not build the datum or the coordinate system themselves.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.ApiImplContext;
import com.dranotix.android.gnss.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.EngineeringCRS;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.EngineeringDatum;
import org.opengis.util.CodeList;

public class EngineeringCrsFactory extends AbstractCrsBuilder<EngineeringCRS> {
    /**
     * Lists the axis directions a user may pick. The constructor indexes this array by each
     * constant's CodeList name, so adding a direction here is enough to make it resolvable by
     * name.
     */
    public static AxisDirection[] axisDirections = new AxisDirection[]{
            AxisDirection.NORTH,
            AxisDirection.NORTH_NORTH_EAST,
            AxisDirection.NORTH_EAST,
            AxisDirection.EAST_NORTH_EAST,
            AxisDirection.EAST,
            AxisDirection.EAST_SOUTH_EAST,
            AxisDirection.SOUTH_EAST,
            AxisDirection.SOUTH_SOUTH_EAST,
            AxisDirection.SOUTH,
            AxisDirection.SOUTH_SOUTH_WEST,
            AxisDirection.SOUTH_WEST,
            AxisDirection.WEST_SOUTH_WEST,
            AxisDirection.WEST,
            AxisDirection.WEST_NORTH_WEST,
            AxisDirection.NORTH_WEST,
            AxisDirection.NORTH_NORTH_WEST,

            AxisDirection.FUTURE,
            AxisDirection.PAST,
            AxisDirection.UP,
            AxisDirection.DOWN,

            AxisDirection.GEOCENTRIC_X,
            AxisDirection.GEOCENTRIC_Y,
            AxisDirection.GEOCENTRIC_Z,

            AxisDirection.COLUMN_POSITIVE,
            AxisDirection.COLUMN_NEGATIVE,
            AxisDirection.ROW_POSITIVE,
            AxisDirection.ROW_NEGATIVE,
            AxisDirection.DISPLAY_RIGHT,
            AxisDirection.DISPLAY_LEFT,
            AxisDirection.DISPLAY_UP,
            AxisDirection.DISPLAY_DOWN,
            AxisDirection.OTHER
    };
    /**
     * Keys are localized resource strings, so they depend on the device language. If two resources
     * resolve to the same text, the later put replaces the earlier descriptor.
     */
    public Map<String, CsDescriptor> csDescriptors = new HashMap<>();
    public Map<String, AxisDirection> axisDirectionsByName = new HashMap<>();
    public Map<String, Unit> unitsByName = new HashMap<>();
    /**
     * Both this and datum must be set before createCrs, which returns null while either one is
     * null.
     */
    public CoordinateSystem coordinateSystem = null;
    public EngineeringDatum datum = null;

    public EngineeringCrsFactory(ApiImplContext context) {
        super();
        // Dimensions are 1 for the linear, vertical and time systems, 2 for polar, 3 for
        // cylindrical and spherical, and 2 or 3 for the affine, Cartesian, ellipsoidal and
        // user-defined variants, matching each resource's suffix.
        CsDescriptor descriptor = new CsDescriptor(context.getString(R.string.LinearCS), 1);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.AffineCS2), 2);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.AffineCS3), 3);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.CartesianCS2), 2);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.CartesianCS3), 3);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.CylindricalCS), 3);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.EllipsoidalCS3), 3);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.EllipsoidalCS2), 2);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.PolarCS), 2);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.SphericalCS), 3);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.VerticalCS), 1);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.TimeCS), 1);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.UserDefinedCS2), 2);
        csDescriptors.put(descriptor.name, descriptor);
        descriptor = new CsDescriptor(context.getString(R.string.UserDefinedCS3), 3);
        csDescriptors.put(descriptor.name, descriptor);
        // Each constant is stored under its CodeList name(), so a lookup must use that exact form.
        for (CodeList list : axisDirections) {
            axisDirectionsByName.put(list.name(), (AxisDirection) list);
        }
        // Units are keyed by their toString form, so a lookup must use that exact string. Only
        // metre, radian and second are available.
        unitsByName.put(SI.METER.toString(), SI.METER);
        unitsByName.put(SI.RADIAN.toString(), SI.RADIAN);
        unitsByName.put(SI.SECOND.toString(), SI.SECOND);
    }

    /**
     * Returns null rather than throwing when datum or coordinateSystem is missing or the factory
     * rejects them. The FactoryException is only printed, so callers must check the result for
     * null.
     */
    public EngineeringCRS createCrs() {
        EngineeringCRS crs = null;
        if (datum != null && coordinateSystem != null) {
            // A null hints argument asks GeoTools for its default CRS factory.
            CRSFactory factory = ReferencingFactoryFinder.getCRSFactory(null);
            try {
                crs = factory.createEngineeringCRS(Collections.singletonMap("name", getName()), datum, coordinateSystem);
            } catch (FactoryException factoryException) {
                factoryException.printStackTrace();
            }
        }
        return crs;
    }

    /**
     * Pairs a coordinate-system display name with its number of axes.
     */
    public static class CsDescriptor {
        public String name;
        public int dimension;

        public CsDescriptor(String name, int dimension) {
            this.name = name;
            this.dimension = dimension;
        }
    }
}
