/*
 * Builds a projected CRS from the geographic CRS of a GeographicCrsBuilder and one of the
 * ProjectionTypes constants. setProjection and setGeographicSource must both be called before
 * createProjectedCrs. That method picks the matching GeoTools projection provider and fills its
 * parameter group from the source ellipsoid and the projection's parameter map. It then asks the
 * GeoTools factories for a defining conversion and the resulting CRS.
 */
package com.eldatec.aars.gnss;

import com.eldatec.aars.gnss.ProjectionTypes.ProjectionType;

import java.util.Collections;
import java.util.Map;

import javax.measure.quantity.Length;
import javax.measure.unit.Unit;

import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.cs.DefaultCartesianCS;
import org.geotools.referencing.operation.projection.AlbersEqualArea;
import org.geotools.referencing.operation.projection.LambertAzimuthalEqualArea;
import org.geotools.referencing.operation.projection.LambertConformal1SP;
import org.geotools.referencing.operation.projection.LambertConformal2SP;
import org.geotools.referencing.operation.projection.MapProjection;
import org.geotools.referencing.operation.projection.Mercator1SP;
import org.geotools.referencing.operation.projection.Mercator2SP;
import org.geotools.referencing.operation.projection.TransverseMercator;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.operation.CoordinateOperationFactory;

public class ProjectedCrsFactory extends AbstractCrsBuilder<ProjectedCRS> {
    public ProjectionType projection;
    public GeographicCrsBuilder geographicSource;

    /**
     * ProjectionType does not override equals, so only the shared instances in ProjectionTypes
     * match here. Any other instance reaches the exception.
     */
    private MapProjection.AbstractProvider createProjectionProvider(ProjectionType type) {
        if (type.equals(ProjectionTypes.albersConicEqualArea))
            return new AlbersEqualArea.Provider();
        if (type.equals(ProjectionTypes.lambertAzimuthalEqualArea))
            return new LambertAzimuthalEqualArea.Provider();
        if (type.equals(ProjectionTypes.lambertConformal2SP))
            return new LambertConformal2SP.Provider();
        if (type.equals(ProjectionTypes.lambertConformal1SP))
            return new LambertConformal1SP.Provider();
        if (type.equals(ProjectionTypes.mercator2SP))
            return new Mercator2SP.Provider();
        if (type.equals(ProjectionTypes.mercator1SP))
            return new Mercator1SP.Provider();
        if (type.equals(ProjectionTypes.transverseMercatorSouthOriented))
            return new TransverseMercator.Provider_SouthOrientated();
        if (type.equals(ProjectionTypes.transverseMercator))
            return new TransverseMercator.Provider();
        throw new RuntimeException("provider is null");
    }

    public void setProjection(ProjectionType projection) {
        this.projection = projection;
    }

    public void setGeographicSource(GeographicCrsBuilder builder) {
        this.geographicSource = builder;
    }

    /**
     * Throws RuntimeException instead of returning null, both for missing inputs and for a factory
     * failure.
     */
    public ProjectedCRS createProjectedCrs() {
        if (geographicSource == null || projection == null)
            throw new RuntimeException("date is null ");
        GeographicCRS crs = this.geographicSource.build();
        Ellipsoid ellipsoid = crs.getDatum().getEllipsoid();
        MapProjection.AbstractProvider provider = createProjectionProvider(projection);
        ParameterValueGroup parameters = provider.getParameters().createValue();
        // The semi-major and semi-minor axes are set first, in the ellipsoid's own unit, so they
        // follow the chosen datum. The loop below then passes each projection value through
        // unchanged, so every entry must hold a value the named parameter accepts.
        Unit<Length> unit = ellipsoid.getAxisUnit();
        parameters.parameter(MapProjection.AbstractProvider.SEMI_MAJOR.getName().getCode()).setValue(ellipsoid.getSemiMajorAxis(), unit);
        parameters.parameter(MapProjection.AbstractProvider.SEMI_MINOR.getName().getCode()).setValue(ellipsoid.getSemiMinorAxis(), unit);
        for (String key : projection.parameters.keySet()) {
            parameters.parameter(key).setValue(projection.parameters.get(key));
        }
        Map<String, String> properties = Collections.singletonMap("name", this.name);
        // Uses the GeoTools predefined projected Cartesian coordinate system for every projection
        // type.
        DefaultCartesianCS axis = DefaultCartesianCS.PROJECTED;
        CRSFactory crsFactory = ReferencingFactoryFinder.getCRSFactory(null);
        CoordinateOperationFactory operationFactory = ReferencingFactoryFinder.getCoordinateOperationFactory(null);
        try {
            // The defining conversion and the CRS share the same name properties.
            return crsFactory.createProjectedCRS(properties, crs, operationFactory.createDefiningConversion(properties, provider, parameters), axis);
        } catch (FactoryException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("Generate error");
    }
}
