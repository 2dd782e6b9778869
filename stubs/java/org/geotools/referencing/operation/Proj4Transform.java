/*
 * Stand-in for GeoTools (org.geotools, not served): the math transform between two systems. Each
 * system is written as a PROJ.4 definition and the projection and datum math is handed on to proj4j.
 * Geographic values are decimal degrees, projected values metres; axes that point north first or
 * west/south are turned into proj4j's east/north order here. A datum without a TOWGS84 shift is taken
 * as WGS84-equivalent (GeoTools' lenient datum shift).
 */
package org.geotools.referencing.operation;

import java.util.Locale;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.parameter.ParameterGroup;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.datum.DefaultPrimeMeridian;
import org.geotools.referencing.wkt.Formatter;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.geometry.DirectPosition;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CoordinateSystem;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.Matrix;
import org.opengis.referencing.operation.TransformException;
import org.opengis.util.FactoryException;

public class Proj4Transform implements MathTransform {
    private static final org.locationtech.proj4j.CRSFactory CRS_FACTORY = new org.locationtech.proj4j.CRSFactory();

    private final CoordinateReferenceSystem source, target;
    private final String sourceDef, targetDef;
    private final org.locationtech.proj4j.CoordinateTransform transform;
    private final int sourceDim, targetDim;
    private final boolean sourceSwap, targetSwap, sourceNegate, targetNegate;

    public Proj4Transform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws FactoryException {
        this.source = source;
        this.target = target;
        sourceDef = definition(source);
        targetDef = definition(target);
        try {
            transform = new CoordinateTransformFactory().createTransform(
                    CRS_FACTORY.createFromParameters(null, sourceDef), CRS_FACTORY.createFromParameters(null, targetDef));
        } catch (RuntimeException e) {
            throw new FactoryException("No transform from " + sourceDef + " to " + targetDef, e);
        }
        sourceDim = source.getCoordinateSystem().getDimension();
        targetDim = target.getCoordinateSystem().getDimension();
        sourceSwap = northFirst(source.getCoordinateSystem());
        targetSwap = northFirst(target.getCoordinateSystem());
        sourceNegate = southOriented(source);
        targetNegate = southOriented(target);
    }

    private static boolean northFirst(CoordinateSystem cs) {
        AxisDirection d = cs.getAxis(0).getDirection();
        return d == AxisDirection.NORTH || d == AxisDirection.SOUTH;
    }

    private static boolean southOriented(CoordinateReferenceSystem crs) {
        return crs instanceof DefaultProjectedCRS
                && ((DefaultProjectedCRS) crs).getConversionFromBase() != null
                && ((DefaultConversion) ((DefaultProjectedCRS) crs).getConversionFromBase()).getMethod().isSouthOriented();
    }

    /** The PROJ.4 definition of a geographic, geocentric or projected system. */
    public static String definition(CoordinateReferenceSystem crs) throws FactoryException {
        if (crs instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS p = (DefaultProjectedCRS) crs;
            DefaultConversion c = (DefaultConversion) p.getConversionFromBase();
            Unit<?> unit = p.getCoordinateSystem().getAxis(0).getUnit();
            double toMeter = unit == null ? 1 : Formatter.convert(unit, Formatter.METRE, 1);
            return c.getMethod().toProj4((ParameterGroup) c.getParameterValues()) + geodetic(p.getDatum())
                    + " +to_meter=" + num(toMeter) + " +no_defs";
        }
        if (crs instanceof GeographicCRS) return "+proj=longlat" + geodetic(((GeographicCRS) crs).getDatum()) + " +no_defs";
        if (crs instanceof GeocentricCRS) return "+proj=geocent" + geodetic(((GeocentricCRS) crs).getDatum()) + " +units=m +no_defs";
        throw new FactoryException("No transform for " + crs.getName() + " (not a geographic, geocentric or projected system)");
    }

    private static String geodetic(GeodeticDatum datum) {
        Ellipsoid e = datum.getEllipsoid();
        double toMeter = Formatter.convert(e.getAxisUnit(), Formatter.METRE, 1);
        StringBuilder sb = new StringBuilder(" +a=").append(num(e.getSemiMajorAxis() * toMeter));
        sb.append(" +b=").append(num(e.getSemiMinorAxis() * toMeter));
        BursaWolfParameters bw = datum instanceof DefaultGeodeticDatum ? ((DefaultGeodeticDatum) datum).getBursaWolfParameters() : null;
        double[] shift = bw == null ? new double[7] : bw.getValues();
        sb.append(" +towgs84=");
        for (int i = 0; i < 7; i++) sb.append(i == 0 ? "" : ",").append(num(shift[i]));
        if (datum.getPrimeMeridian() instanceof DefaultPrimeMeridian) {
            double pm = ((DefaultPrimeMeridian) datum.getPrimeMeridian()).getGreenwichLongitudeDegrees();
            if (pm != 0) sb.append(" +pm=").append(num(pm));
        }
        return sb.toString();
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.15g", v).replaceAll("\\.?0+($|e)", "$1");
    }

    /** Transforms one point given in the source axis order, writing it in the target axis order. */
    private void transformPoint(double[] src, int srcOff, double[] dst, int dstOff) throws TransformException {
        double x = src[srcOff], y = src[srcOff + 1];
        if (sourceSwap) { double t = x; x = y; y = t; }
        if (sourceNegate) { x = -x; y = -y; }
        ProjCoordinate in = sourceDim > 2 ? new ProjCoordinate(x, y, src[srcOff + 2]) : new ProjCoordinate(x, y);
        ProjCoordinate out = new ProjCoordinate();
        try {
            transform.transform(in, out);
        } catch (RuntimeException e) {
            throw new TransformException("Can't transform (" + src[srcOff] + ", " + src[srcOff + 1] + "): " + e.getMessage(), e);
        }
        x = out.x;
        y = out.y;
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
            throw new TransformException("Point (" + src[srcOff] + ", " + src[srcOff + 1] + ") is outside the domain of " + target.getName());
        }
        if (targetNegate) { x = -x; y = -y; }
        if (targetSwap) { double t = x; x = y; y = t; }
        dst[dstOff] = x;
        dst[dstOff + 1] = y;
        if (targetDim > 2) dst[dstOff + 2] = Double.isNaN(out.z) ? (sourceDim > 2 ? src[srcOff + 2] : 0) : out.z;
    }

    public int getSourceDimensions() { return sourceDim; }
    public int getTargetDimensions() { return targetDim; }

    public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst) throws TransformException {
        if (ptDst == null) throw new TransformException("A destination position is needed");
        double[] out = new double[targetDim];
        transformPoint(ptSrc.getCoordinate(), 0, out, 0);
        for (int i = 0; i < targetDim; i++) ptDst.setOrdinate(i, out[i]);
        return ptDst;
    }

    public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException {
        double[] in = new double[sourceDim], out = new double[targetDim];
        for (int i = 0; i < numPts; i++) {
            System.arraycopy(srcPts, srcOff + i * sourceDim, in, 0, sourceDim);
            transformPoint(in, 0, out, 0);
            System.arraycopy(out, 0, dstPts, dstOff + i * targetDim, targetDim);
        }
    }

    public void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) throws TransformException {
        double[] d = new double[numPts * Math.max(sourceDim, targetDim)];
        for (int i = 0; i < numPts * sourceDim; i++) d[i] = srcPts[srcOff + i];
        transform(d, 0, d, 0, numPts);
        for (int i = 0; i < numPts * targetDim; i++) dstPts[dstOff + i] = (float) d[i];
    }

    public void transform(float[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException {
        double[] d = new double[numPts * sourceDim];
        for (int i = 0; i < d.length; i++) d[i] = srcPts[srcOff + i];
        transform(d, 0, dstPts, dstOff, numPts);
    }

    public void transform(double[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) throws TransformException {
        double[] d = new double[numPts * targetDim];
        transform(srcPts, srcOff, d, 0, numPts);
        for (int i = 0; i < d.length; i++) dstPts[dstOff + i] = (float) d[i];
    }

    public Matrix derivative(DirectPosition point) throws TransformException {
        throw new TransformException("Derivative not computed by the proj4j transform");
    }

    public MathTransform inverse() {
        try {
            return new Proj4Transform(target, source);
        } catch (FactoryException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isIdentity() {
        return sourceDef.equals(targetDef) && sourceSwap == targetSwap && sourceNegate == targetNegate && sourceDim == targetDim;
    }

    public String toWKT() {
        return "PARAM_MT[\"proj4\", PARAMETER[\"source\", \"" + sourceDef + "\"], PARAMETER[\"target\", \"" + targetDef + "\"]]";
    }

    @Override
    public String toString() { return toWKT(); }
}
