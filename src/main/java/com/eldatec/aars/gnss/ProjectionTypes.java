/*
 * Defines the fixed catalogue of map projections offered. Each entry is a ProjectionType carrying
 * a display name and a map of editable parameters keyed by GeoTools parameter codes. The static
 * block creates the eight shared instances and lists them in allProjectionTypes.
 * ProjectedCrsFactory compares against these same instances to pick a provider and copies their
 * parameter values into the GeoTools parameter group.
 */
package com.eldatec.aars.gnss;

import java.util.HashMap;
import java.util.Map;

import org.geotools.referencing.operation.projection.AlbersEqualArea;
import org.geotools.referencing.operation.projection.LambertAzimuthalEqualArea;
import org.geotools.referencing.operation.projection.LambertConformal1SP;
import org.geotools.referencing.operation.projection.LambertConformal2SP;
import org.geotools.referencing.operation.projection.MapProjection;
import org.geotools.referencing.operation.projection.Mercator1SP;
import org.geotools.referencing.operation.projection.Mercator2SP;
import org.geotools.referencing.operation.projection.TransverseMercator;

public final class ProjectionTypes {
    /**
     * These are shared singletons with mutable parameter maps, so a value stored by one user of a
     * constant is seen by every other user.
     */
    public static final ProjectionType albersConicEqualArea;
    public static final ProjectionType lambertAzimuthalEqualArea;
    public static final ProjectionType lambertConformal1SP;
    public static final ProjectionType lambertConformal2SP;
    public static final ProjectionType mercator1SP;
    public static final ProjectionType mercator2SP;
    public static final ProjectionType transverseMercator;
    public static final ProjectionType transverseMercatorSouthOriented;
    /**
     * Holds the same eight instances as the constants, in the order built below. The field is not
     * final, so reassigning it changes the list for every reader.
     */
    public static ProjectionType[] allProjectionTypes;

    static {
        // Each key list decides which parameters a type exposes. All eight share central meridian,
        // latitude of origin, false easting and false northing. The Transverse Mercator variants,
        // Mercator 1SP and Lambert 1SP add a scale factor, and Mercator 2SP adds the first
        // standard parallel. Lambert 2SP adds both parallels and a scale factor, Albers adds both
        // parallels, and Lambert azimuthal adds nothing.
        transverseMercatorSouthOriented = new ProjectionType("Transverse_Mercator (South Orientated)", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.SCALE_FACTOR_KEY}, new TransverseMercator.Provider_SouthOrientated());
        transverseMercator = new ProjectionType("Transverse_Mercator", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.SCALE_FACTOR_KEY}, new TransverseMercator.Provider());
        mercator1SP = new ProjectionType("Mercator_1SP", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.SCALE_FACTOR_KEY}, new Mercator1SP.Provider());
        mercator2SP = new ProjectionType("Mercator_2SP", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.STANDARD_PARALLEL_1_KEY}, new Mercator2SP.Provider());
        lambertConformal1SP = new ProjectionType("Lambert_Conformal_Conic_1SP", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.SCALE_FACTOR_KEY}, new LambertConformal1SP.Provider());
        lambertConformal2SP = new ProjectionType("Lambert_Conformal_Conic_2SP", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.STANDARD_PARALLEL_1_KEY, ProjectionType.STANDARD_PARALLEL_2_KEY, ProjectionType.SCALE_FACTOR_KEY}, new LambertConformal2SP.Provider());
        lambertAzimuthalEqualArea = new ProjectionType("Lambert_Azimuthal_Equal_Area", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY}, new LambertAzimuthalEqualArea.Provider());
        albersConicEqualArea = new ProjectionType("Albers_Conic_Equal_Area", new String[]{ProjectionType.CENTRAL_MERIDIAN_KEY, ProjectionType.LATITUDE_OF_ORIGIN_KEY, ProjectionType.FALSE_EASTING_KEY, ProjectionType.FALSE_NORTHING_KEY, ProjectionType.STANDARD_PARALLEL_1_KEY, ProjectionType.STANDARD_PARALLEL_2_KEY}, new AlbersEqualArea.Provider());
        ProjectionType[] types = new ProjectionType[]{transverseMercator, transverseMercatorSouthOriented, mercator1SP, mercator2SP, lambertConformal1SP, lambertConformal2SP, lambertAzimuthalEqualArea, albersConicEqualArea};
        allProjectionTypes = types;
    }

    /**
     * Holds a display name and a parameter map whose keys are GeoTools parameter codes.
     */
    public static class ProjectionType {
        public static final String SEMI_MAJOR_KEY;
        public static final String SEMI_MINOR_KEY;
        public static final String CENTRAL_MERIDIAN_KEY;
        public static final String STANDARD_PARALLEL_1_KEY;
        public static final String STANDARD_PARALLEL_2_KEY;
        public static final String LATITUDE_OF_ORIGIN_KEY;
        public static final String LONGITUDE_OF_CENTRE_KEY;
        public static final String FALSE_EASTING_KEY;
        public static final String FALSE_NORTHING_KEY;
        public static final String SCALE_FACTOR_KEY;
        public final Map<String, Object> parameters;
        public String name;

        static {
            // Each key is the code of a GeoTools descriptor's name. These are the same strings
            // ProjectedCrsFactory passes to ParameterValueGroup.parameter.
            SEMI_MAJOR_KEY = MapProjection.AbstractProvider.SEMI_MAJOR.getName().getCode();
            SEMI_MINOR_KEY = MapProjection.AbstractProvider.SEMI_MINOR.getName().getCode();
            CENTRAL_MERIDIAN_KEY = MapProjection.AbstractProvider.CENTRAL_MERIDIAN.getName().getCode();
            STANDARD_PARALLEL_1_KEY = MapProjection.AbstractProvider.STANDARD_PARALLEL_1.getName().getCode();
            STANDARD_PARALLEL_2_KEY = MapProjection.AbstractProvider.STANDARD_PARALLEL_2.getName().getCode();
            LATITUDE_OF_ORIGIN_KEY = MapProjection.AbstractProvider.LATITUDE_OF_ORIGIN.getName().getCode();
            LONGITUDE_OF_CENTRE_KEY = LambertAzimuthalEqualArea.Provider.LONGITUDE_OF_CENTRE.getName().getCode();
            FALSE_EASTING_KEY = MapProjection.AbstractProvider.FALSE_EASTING.getName().getCode();
            FALSE_NORTHING_KEY = MapProjection.AbstractProvider.FALSE_NORTHING.getName().getCode();
            SCALE_FACTOR_KEY = MapProjection.AbstractProvider.SCALE_FACTOR.getName().getCode();
        }

        /**
         * Each listed key starts with an empty string as its value. ProjectedCrsFactory passes
         * every entry unchanged to the parameter group, so each must hold a value of the
         * parameter's type before a CRS is built. Repeated keys collapse into one entry.
         */
        public ProjectionType(String name, String[] parameterKeys, MapProjection.AbstractProvider abstractProvider) {
            this.name = name;
            this.parameters = new HashMap<>();
            for (String key : parameterKeys) {
                this.parameters.put(key, "");
            }

        }
    }
}
