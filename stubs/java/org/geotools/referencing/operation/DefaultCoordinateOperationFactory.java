/* Stand-in for GeoTools (org.geotools, not served): makes defining conversions and the operations between two systems. */
package org.geotools.referencing.operation;

import java.util.Map;

import org.geotools.referencing.CRS;
import org.geotools.referencing.operation.projection.MapProjection;
import org.opengis.metadata.citation.Citation;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.Conversion;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.CoordinateOperationFactory;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.referencing.operation.OperationNotFoundException;
import org.opengis.util.FactoryException;

public class DefaultCoordinateOperationFactory implements CoordinateOperationFactory {
    public Citation getVendor() { return null; }

    public CoordinateOperation createOperation(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws FactoryException {
        return new Proj4Operation(source, target, CRS.findMathTransform(source, target));
    }

    public CoordinateOperation createOperation(CoordinateReferenceSystem source, CoordinateReferenceSystem target, OperationMethod method) throws FactoryException {
        return createOperation(source, target);
    }

    public CoordinateOperation createConcatenatedOperation(Map<String, ?> properties, CoordinateOperation... operations) throws FactoryException {
        if (operations.length == 0) throw new FactoryException("No operation to concatenate");
        return createOperation(operations[0].getSourceCRS(), operations[operations.length - 1].getTargetCRS());
    }

    public Conversion createDefiningConversion(Map<String, ?> properties, OperationMethod method, ParameterValueGroup parameters) throws FactoryException {
        if (!(method instanceof MapProjection.AbstractProvider)) throw new OperationNotFoundException("Unsupported method " + method.getName());
        return new DefaultConversion(properties, (MapProjection.AbstractProvider) method, parameters);
    }
}
