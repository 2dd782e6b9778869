/* Stand-in for GeoTools (org.geotools, not served): creates coordinate systems, datums and CRSs, and reads WKT. */
package org.geotools.referencing.factory;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.measure.unit.Unit;

import org.geotools.referencing.crs.DefaultCompoundCRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.cs.DefaultCartesianCS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.cs.DefaultEllipsoidalCS;
import org.geotools.referencing.cs.DefaultUserDefinedCS;
import org.geotools.referencing.cs.DefaultVerticalCS;
import org.geotools.referencing.datum.DefaultEllipsoid;
import org.geotools.referencing.datum.DefaultEngineeringDatum;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.datum.DefaultPrimeMeridian;
import org.geotools.referencing.datum.DefaultVerticalDatum;
import org.geotools.referencing.operation.DefaultConversion;
import org.geotools.referencing.wkt.Parser;
import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.DerivedCRS;
import org.opengis.referencing.crs.EngineeringCRS;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ImageCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.crs.TemporalCRS;
import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.cs.AffineCS;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CSFactory;
import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.CylindricalCS;
import org.opengis.referencing.cs.EllipsoidalCS;
import org.opengis.referencing.cs.LinearCS;
import org.opengis.referencing.cs.PolarCS;
import org.opengis.referencing.cs.SphericalCS;
import org.opengis.referencing.cs.TimeCS;
import org.opengis.referencing.cs.UserDefinedCS;
import org.opengis.referencing.cs.VerticalCS;
import org.opengis.referencing.datum.DatumFactory;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.EngineeringDatum;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.ImageDatum;
import org.opengis.referencing.datum.PixelInCell;
import org.opengis.referencing.datum.PrimeMeridian;
import org.opengis.referencing.datum.TemporalDatum;
import org.opengis.referencing.datum.VerticalDatum;
import org.opengis.referencing.datum.VerticalDatumType;
import org.opengis.referencing.operation.Conversion;
import org.opengis.util.FactoryException;

public class ReferencingObjectFactory implements CRSFactory, CSFactory, DatumFactory {
    public Citation getVendor() { return null; }

    // ---- CRS -------------------------------------------------------------------------------
    public CompoundCRS createCompoundCRS(Map<String, ?> p, CoordinateReferenceSystem... elements) { return new DefaultCompoundCRS(p, elements); }
    public EngineeringCRS createEngineeringCRS(Map<String, ?> p, EngineeringDatum datum, CoordinateSystem cs) { return new DefaultEngineeringCRS(p, datum, cs); }
    public VerticalCRS createVerticalCRS(Map<String, ?> p, VerticalDatum datum, VerticalCS cs) { return new DefaultVerticalCRS(p, datum, cs); }
    public GeocentricCRS createGeocentricCRS(Map<String, ?> p, GeodeticDatum datum, CartesianCS cs) { return new DefaultGeocentricCRS(p, datum, cs); }
    public GeocentricCRS createGeocentricCRS(Map<String, ?> p, GeodeticDatum datum, SphericalCS cs) { return new DefaultGeocentricCRS(p, datum, cs); }
    public GeographicCRS createGeographicCRS(Map<String, ?> p, GeodeticDatum datum, EllipsoidalCS cs) { return new DefaultGeographicCRS(p, datum, cs); }

    public ProjectedCRS createProjectedCRS(Map<String, ?> p, GeographicCRS base, Conversion conversion, CartesianCS cs) throws FactoryException {
        if (!(conversion instanceof DefaultConversion)) throw new FactoryException("Unsupported conversion " + conversion.getName());
        return new DefaultProjectedCRS(p, base, (DefaultConversion) conversion, cs);
    }

    public ImageCRS createImageCRS(Map<String, ?> p, ImageDatum datum, AffineCS cs) throws FactoryException { throw unsupported("image CRS"); }
    public TemporalCRS createTemporalCRS(Map<String, ?> p, TemporalDatum datum, TimeCS cs) throws FactoryException { throw unsupported("temporal CRS"); }
    public DerivedCRS createDerivedCRS(Map<String, ?> p, CoordinateReferenceSystem base, Conversion c, CoordinateSystem cs) throws FactoryException { throw unsupported("derived CRS"); }
    public CoordinateReferenceSystem createFromXML(String xml) throws FactoryException { throw unsupported("GML"); }

    public CoordinateReferenceSystem createFromWKT(String wkt) throws FactoryException {
        try {
            return new Parser().parseCoordinateReferenceSystem(wkt);
        } catch (ParseException e) {
            throw new FactoryException(e.getMessage(), e);
        }
    }

    private static FactoryException unsupported(String what) {
        return new FactoryException("Creating a " + what + " is not supported");
    }

    // ---- coordinate systems ----------------------------------------------------------------
    public CoordinateSystemAxis createCoordinateSystemAxis(Map<String, ?> p, String abbreviation, AxisDirection direction, Unit<?> unit) {
        return new DefaultCoordinateSystemAxis(p, abbreviation, direction, unit);
    }
    public CartesianCS createCartesianCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1) { return new DefaultCartesianCS(p, a0, a1); }
    public CartesianCS createCartesianCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultCartesianCS(p, a0, a1, a2); }
    public AffineCS createAffineCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1) { return new DefaultUserDefinedCS(p, a0, a1); }
    public AffineCS createAffineCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultUserDefinedCS(p, a0, a1, a2); }
    public PolarCS createPolarCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1) { return new DefaultUserDefinedCS(p, a0, a1); }
    public CylindricalCS createCylindricalCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultUserDefinedCS(p, a0, a1, a2); }
    public SphericalCS createSphericalCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultUserDefinedCS(p, a0, a1, a2); }
    public EllipsoidalCS createEllipsoidalCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1) { return new DefaultEllipsoidalCS(p, a0, a1); }
    public EllipsoidalCS createEllipsoidalCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultEllipsoidalCS(p, a0, a1, a2); }
    public VerticalCS createVerticalCS(Map<String, ?> p, CoordinateSystemAxis axis) { return new DefaultVerticalCS(p, axis); }
    public TimeCS createTimeCS(Map<String, ?> p, CoordinateSystemAxis axis) { return new DefaultUserDefinedCS(p, axis); }
    public LinearCS createLinearCS(Map<String, ?> p, CoordinateSystemAxis axis) { return new DefaultUserDefinedCS(p, axis); }
    public UserDefinedCS createUserDefinedCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1) { return new DefaultUserDefinedCS(p, a0, a1); }
    public UserDefinedCS createUserDefinedCS(Map<String, ?> p, CoordinateSystemAxis a0, CoordinateSystemAxis a1, CoordinateSystemAxis a2) { return new DefaultUserDefinedCS(p, a0, a1, a2); }

    // ---- datums ----------------------------------------------------------------------------
    public EngineeringDatum createEngineeringDatum(Map<String, ?> p) { return new DefaultEngineeringDatum(p); }
    public GeodeticDatum createGeodeticDatum(Map<String, ?> p, Ellipsoid ellipsoid, PrimeMeridian pm) { return new DefaultGeodeticDatum(p, ellipsoid, pm); }
    public VerticalDatum createVerticalDatum(Map<String, ?> p, VerticalDatumType type) { return new DefaultVerticalDatum(p, type); }
    public Ellipsoid createEllipsoid(Map<String, ?> p, double semiMajor, double semiMinor, Unit<Length> unit) { return DefaultEllipsoid.createEllipsoid(p, semiMajor, semiMinor, unit); }
    public Ellipsoid createFlattenedSphere(Map<String, ?> p, double semiMajor, double ivf, Unit<Length> unit) { return DefaultEllipsoid.createFlattenedSphere(p, semiMajor, ivf, unit); }
    public PrimeMeridian createPrimeMeridian(Map<String, ?> p, double longitude, Unit<Angle> unit) { return new DefaultPrimeMeridian(p, longitude, unit); }
    public ImageDatum createImageDatum(Map<String, ?> p, PixelInCell pixelInCell) throws FactoryException { throw unsupported("image datum"); }
    public TemporalDatum createTemporalDatum(Map<String, ?> p, Date origin) throws FactoryException { throw unsupported("temporal datum"); }
}
