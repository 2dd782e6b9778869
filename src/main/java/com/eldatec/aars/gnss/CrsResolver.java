/*
 * Resolves coordinate reference systems and transforms for the CoordinateTransformer API using
 * GeoTools. getCrs turns an authority code or WKT text into a CRS, createTransform builds a
 * MathTransform between two systems, and the transform methods apply it to JTS coordinates or
 * geometries. Lookup failures are logged through the injected ApiImplContext and returned as null
 * rather than thrown. Until setApiImplContext has run, every debug and error message is skipped.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.CoordinateTransformer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

@MenuButtonInfo(api = CoordinateTransformer.class)
public class CrsResolver implements CoordinateTransformer, ApiImplContextSetter {

    public ApiImplContext apiContext;

    @Override
    public Coordinate transformRect(Coordinate sourceCenter, Coordinate targetCenter, MathTransform transform) throws TransformException {
        // Delegates to GeoTools and passes the target coordinate straight through; GnssNavigator
        // calls this with a null target.
        return JTS.transform(sourceCenter, targetCenter, transform);
    }

    @Override
    public Geometry transformPoint(Geometry point, MathTransform transform) throws TransformException {
        return JTS.transform(point, transform);
    }

    @Override
    public CoordinateReferenceSystem getCrs(String wkt) {

        if (apiContext != null && apiContext.isDebugEnabled())
            apiContext.debug("Find Coordinate Reference System with: " + wkt);

        CoordinateReferenceSystem crs = null;

        try {
            // Strings with an EPSG: or AUTO: prefix are looked up as authority codes, and anything
            // else is parsed as WKT. A null argument throws inside the try, so it is logged and
            // yields null like any other input that cannot be parsed.
            if (wkt.startsWith("EPSG:") || wkt.startsWith("AUTO:"))
                crs = CRS.decode(wkt);
            else
                crs = ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(wkt);
        } catch (Exception e) {
            logError(e);
        }

        if (crs == null && apiContext != null && apiContext.isDebugEnabled())
            apiContext.debug("Can't find Coordinate Reference System with: " + wkt);

        return crs;
    }

    /**
     * Find Math Transform
     *
     * @param sourceCRS Source Coordinate Reference System
     * @param targetCRS Target Coordinate Reference System
     * @return Math Transform
     */
    @Override
    public MathTransform createTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS) {
        if (apiContext != null && apiContext.isDebugEnabled())
            apiContext.debug("Find Math Transform from: " + sourceCRS + " TO " + targetCRS);

        try {
            // Returns directly on success. Any exception, such as having no path between the two
            // systems, falls through to the null return below.
            return CRS.findMathTransform(sourceCRS, targetCRS);
        } catch (Exception e) {
            logError(e);
        }

        if (apiContext != null && apiContext.isDebugEnabled())
            apiContext.debug("Can't find Math Transform from: " + sourceCRS + " TO " + targetCRS);
        return null;
    }

    @Override
    public void transformPoints(
            CoordinateReferenceSystem crs,
            Coordinate sourceCoord,
            Coordinate targetCoord,
            float[] dist) {
        // Every call throws. GnssNavigator.measureDistance catches this exception and logs it.
        throw new UnsupportedOperationException();
    }

    public void logError(Exception error) {
        // An error is recorded only when a context is set and debugging is on; otherwise it is
        // dropped.
        if (apiContext != null && apiContext.isDebugEnabled())
            apiContext.logError("com.dranotix.impl.gnss.srs.SpatialReferenceSystem", error);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
    }
}
