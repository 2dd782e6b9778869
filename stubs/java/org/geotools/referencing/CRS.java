/*
 * Stand-in for GeoTools (org.geotools, not served): CRS utilities. Authority codes ("EPSG:4549") are
 * read from the EPSG definitions shipped in the proj4j jar (proj4/wkt/epsg.properties, WKT in
 * (longitude, latitude) / (easting, northing) axis order); the math is handed on to proj4j.
 */
package org.geotools.referencing;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.geotools.referencing.operation.Proj4Transform;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CompoundCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeocentricCRS;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.util.FactoryException;

public final class CRS {
    private static Properties epsg;

    private CRS() {
    }

    private static synchronized Properties epsg() throws FactoryException {
        if (epsg == null) {
            Properties p = new Properties();
            InputStream in = CRS.class.getResourceAsStream("/proj4/wkt/epsg.properties");
            if (in == null) throw new FactoryException("EPSG definitions not found (proj4/wkt/epsg.properties)");
            try {
                p.load(in);
                in.close();
            } catch (IOException e) {
                throw new FactoryException("Can't read the EPSG definitions", e);
            }
            epsg = p;
        }
        return epsg;
    }

    /** "EPSG:4326" style codes. */
    public static CoordinateReferenceSystem decode(String code) throws NoSuchAuthorityCodeException, FactoryException {
        String c = code.trim();
        int colon = c.indexOf(':');
        String authority = colon < 0 ? "EPSG" : c.substring(0, colon).trim().toUpperCase(Locale.ROOT);
        String number = c.substring(colon + 1).trim();
        String wkt = authority.equals("EPSG") ? epsg().getProperty(number) : null;
        if (wkt == null) throw new NoSuchAuthorityCodeException("No code \"" + code + "\"", authority, number);
        return ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(wkt);
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws FactoryException {
        if (source == null || target == null) throw new FactoryException("Source and target systems are needed");
        return new Proj4Transform(horizontal(source), horizontal(target));
    }

    /** The projected system itself, or the projected part of a compound system, else null. */
    public static ProjectedCRS getProjectedCRS(CoordinateReferenceSystem crs) {
        if (crs instanceof ProjectedCRS) return (ProjectedCRS) crs;
        if (crs instanceof CompoundCRS) {
            for (CoordinateReferenceSystem c : ((CompoundCRS) crs).getComponents()) {
                ProjectedCRS p = getProjectedCRS(c);
                if (p != null) return p;
            }
        }
        return null;
    }

    private static CoordinateReferenceSystem horizontal(CoordinateReferenceSystem crs) {
        if (crs instanceof CompoundCRS) {
            for (CoordinateReferenceSystem c : ((CompoundCRS) crs).getComponents()) {
                if (c instanceof GeographicCRS || c instanceof ProjectedCRS || c instanceof GeocentricCRS) return c;
            }
        }
        return crs;
    }
}
