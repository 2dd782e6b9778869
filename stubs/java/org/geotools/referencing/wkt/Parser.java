/*
 * Stand-in for GeoTools (org.geotools, not served): reads WKT 1 (OGC 01-009, also the ESRI .prj
 * flavour) into the referencing objects: GEOGCS, PROJCS, GEOCCS, VERT_CS, LOCAL_CS, COMPD_CS with
 * their DATUM, SPHEROID, TOWGS84, PRIMEM, UNIT, AXIS, PROJECTION, PARAMETER and AUTHORITY elements.
 * Without AXIS elements a geographic system is (longitude, latitude) and a projected one (easting, northing).
 */
package org.geotools.referencing.wkt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.parameter.ParameterGroup;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.crs.DefaultCompoundCRS;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.cs.AbstractCS;
import org.geotools.referencing.cs.DefaultCartesianCS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.cs.DefaultEllipsoidalCS;
import org.geotools.referencing.cs.DefaultUserDefinedCS;
import org.geotools.referencing.cs.DefaultVerticalCS;
import org.geotools.referencing.datum.BursaWolfParameters;
import org.geotools.referencing.datum.DefaultEllipsoid;
import org.geotools.referencing.datum.DefaultEngineeringDatum;
import org.geotools.referencing.datum.DefaultGeodeticDatum;
import org.geotools.referencing.datum.DefaultPrimeMeridian;
import org.geotools.referencing.datum.DefaultVerticalDatum;
import org.geotools.referencing.operation.DefaultConversion;
import org.geotools.referencing.operation.projection.AlbersEqualArea;
import org.geotools.referencing.operation.projection.LambertAzimuthalEqualArea;
import org.geotools.referencing.operation.projection.LambertConformal1SP;
import org.geotools.referencing.operation.projection.LambertConformal2SP;
import org.geotools.referencing.operation.projection.MapProjection;
import org.geotools.referencing.operation.projection.Mercator1SP;
import org.geotools.referencing.operation.projection.Mercator2SP;
import org.geotools.referencing.operation.projection.TransverseMercator;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.PrimeMeridian;

public class Parser {
    /** One bracketed element: its keyword and its items (String for quoted text, Double, bare words, Element). */
    static final class Element {
        final String keyword;
        final List<Object> items = new ArrayList<Object>();

        Element(String keyword) { this.keyword = keyword; }

        String name() { return items.isEmpty() ? "" : String.valueOf(items.get(0)); }

        double number(int index) throws ParseException {
            int n = 0;
            for (Object o : items) {
                if (o instanceof Double && n++ == index) return (Double) o;
            }
            throw new ParseException("Missing value " + (index + 1) + " in " + keyword, 0);
        }

        Element child(String... keywords) {
            for (Object o : items) {
                if (o instanceof Element) for (String k : keywords) if (((Element) o).keyword.equals(k)) return (Element) o;
            }
            return null;
        }

        List<Element> children(String keyword) {
            List<Element> list = new ArrayList<Element>();
            for (Object o : items) if (o instanceof Element && ((Element) o).keyword.equals(keyword)) list.add((Element) o);
            return list;
        }

        Element require(String... keywords) throws ParseException {
            Element e = child(keywords);
            if (e == null) throw new ParseException("Missing " + keywords[0] + " in " + keyword, 0);
            return e;
        }
    }

    private String text;
    private int pos;

    public CoordinateReferenceSystem parseCoordinateReferenceSystem(String wkt) throws ParseException {
        text = wkt;
        pos = 0;
        Element root = readElement();
        skipSpaces();
        if (pos < text.length()) throw new ParseException("Unexpected text after the WKT element", pos);
        return crs(root);
    }

    // ---- reading ---------------------------------------------------------------------------
    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private Element readElement() throws ParseException {
        skipSpaces();
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
        if (start == pos) throw new ParseException("A WKT keyword was expected", pos);
        Element e = new Element(text.substring(start, pos).toUpperCase(Locale.ROOT));
        skipSpaces();
        if (pos >= text.length() || (text.charAt(pos) != '[' && text.charAt(pos) != '(')) {
            throw new ParseException("\"[\" expected after " + e.keyword, pos);
        }
        char close = text.charAt(pos++) == '[' ? ']' : ')';
        while (true) {
            skipSpaces();
            if (pos >= text.length()) throw new ParseException("Missing \"" + close + "\" of " + e.keyword, pos);
            char c = text.charAt(pos);
            if (c == close) { pos++; return e; }
            if (c == ',') { pos++; continue; }
            if (c == '"') {
                int end = text.indexOf('"', pos + 1);
                if (end < 0) throw new ParseException("Unclosed quote", pos);
                e.items.add(text.substring(pos + 1, end));
                pos = end + 1;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int s = pos++;
                while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) pos++;
                try {
                    e.items.add(Double.parseDouble(text.substring(s, pos)));
                } catch (NumberFormatException ex) {
                    throw new ParseException("Bad number " + text.substring(s, pos), s);
                }
            } else {
                int s = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
                skipSpaces();
                if (pos < text.length() && (text.charAt(pos) == '[' || text.charAt(pos) == '(')) {
                    pos = s;
                    e.items.add(readElement());
                } else if (s == pos) {
                    throw new ParseException("Unexpected character '" + c + "'", pos);
                } else {
                    e.items.add(new StringBuilder(text.substring(s, pos).trim()));
                }
            }
        }
    }

    // ---- building --------------------------------------------------------------------------
    private static Map<String, Object> properties(Element e) {
        Map<String, Object> p = new HashMap<String, Object>();
        Element authority = e.child("AUTHORITY");
        if (authority != null && authority.items.size() >= 2) {
            String space = String.valueOf(authority.items.get(0));
            Object code = authority.items.get(1);
            String codeText = code instanceof Double ? String.valueOf(((Double) code).intValue()) : String.valueOf(code);
            p.put(IdentifiedObject.NAME_KEY, new NamedIdentifier(space, e.name()));
            p.put(IdentifiedObject.IDENTIFIERS_KEY, new NamedIdentifier(space, codeText));
        } else {
            p.put(IdentifiedObject.NAME_KEY, e.name());
        }
        return p;
    }

    private CoordinateReferenceSystem crs(Element e) throws ParseException {
        String k = e.keyword;
        if (k.equals("GEOGCS")) return geographic(e);
        if (k.equals("PROJCS")) return projected(e);
        if (k.equals("GEOCCS")) {
            Unit<Length> unit = linearUnit(e.child("UNIT"));
            GeodeticDatum datum = datum(e.require("DATUM"), primeMeridian(e.child("PRIMEM"), NonSI.DEGREE_ANGLE));
            AbstractCS cs = e.children("AXIS").size() == 3 ? new DefaultCartesianCS("Geocentric", axes(e, unit)) : DefaultCartesianCS.GEOCENTRIC;
            return new DefaultGeocentricCRS(properties(e), datum, cs);
        }
        if (k.equals("VERT_CS")) {
            Element d = e.require("VERT_DATUM");
            DefaultVerticalDatum datum = new DefaultVerticalDatum(properties(d), DefaultVerticalDatum.fromLegacyCode((int) d.number(0)));
            Unit<Length> unit = linearUnit(e.child("UNIT"));
            CoordinateSystemAxis[] axes = axes(e, unit);
            CoordinateSystemAxis axis = axes.length > 0 ? axes[0] : DefaultCoordinateSystemAxis.GRAVITY_RELATED_HEIGHT;
            return new DefaultVerticalCRS(properties(e), datum, new DefaultVerticalCS(axis));
        }
        if (k.equals("LOCAL_CS")) {
            Element d = e.require("LOCAL_DATUM");
            Element u = e.child("UNIT");
            Unit<?> unit = u == null ? Formatter.METRE : unit(u, Formatter.METRE);
            return new DefaultEngineeringCRS(properties(e), new DefaultEngineeringDatum(properties(d)),
                    new DefaultUserDefinedCS(java.util.Collections.singletonMap(IdentifiedObject.NAME_KEY, e.name()), axes(e, unit)));
        }
        if (k.equals("COMPD_CS")) {
            List<CoordinateReferenceSystem> parts = new ArrayList<CoordinateReferenceSystem>();
            for (Object o : e.items) {
                if (o instanceof Element && !((Element) o).keyword.equals("AUTHORITY")) parts.add(crs((Element) o));
            }
            return new DefaultCompoundCRS(properties(e), parts.toArray(new CoordinateReferenceSystem[0]));
        }
        throw new ParseException("Unknown coordinate system type " + k, 0);
    }

    private GeographicCRS geographic(Element e) throws ParseException {
        Element u = e.child("UNIT");
        @SuppressWarnings("unchecked")
        Unit<Angle> unit = u == null ? NonSI.DEGREE_ANGLE : (Unit<Angle>) unit(u, SI.RADIAN);
        GeodeticDatum datum = datum(e.require("DATUM"), primeMeridian(e.child("PRIMEM"), unit));
        AbstractCS cs = e.children("AXIS").size() >= 2 ? new DefaultEllipsoidalCS("Ellipsoidal", axes(e, unit))
                : new DefaultEllipsoidalCS("Ellipsoidal", axis("Geodetic longitude", AxisDirection.EAST, unit), axis("Geodetic latitude", AxisDirection.NORTH, unit));
        return new DefaultGeographicCRS(properties(e), datum, (DefaultEllipsoidalCS) cs);
    }

    private DefaultProjectedCRS projected(Element e) throws ParseException {
        GeographicCRS base = geographic(e.require("GEOGCS"));
        Element projection = e.require("PROJECTION");
        MapProjection.AbstractProvider provider = provider(projection.name());
        ParameterGroup values = (ParameterGroup) provider.getParameters().createValue();
        values.parameter("semi_major").setValue(base.getDatum().getEllipsoid().getSemiMajorAxis(), base.getDatum().getEllipsoid().getAxisUnit());
        values.parameter("semi_minor").setValue(base.getDatum().getEllipsoid().getSemiMinorAxis(), base.getDatum().getEllipsoid().getAxisUnit());
        for (Element p : e.children("PARAMETER")) {
            try {
                values.parameter(p.name()).setValue(p.number(0));
            } catch (org.opengis.parameter.ParameterNotFoundException ignore) {
                // a parameter this projection does not use (e.g. ESRI's Auxiliary_Sphere_Type)
            }
        }
        Unit<Length> unit = linearUnit(e.child("UNIT"));
        CoordinateSystemAxis[] axes = e.children("AXIS").size() >= 2 ? axes(e, unit)
                : provider.isSouthOriented()
                ? new CoordinateSystemAxis[]{axis("Westing", AxisDirection.WEST, unit), axis("Southing", AxisDirection.SOUTH, unit)}
                : new CoordinateSystemAxis[]{axis("Easting", AxisDirection.EAST, unit), axis("Northing", AxisDirection.NORTH, unit)};
        Map<String, Object> props = properties(e);
        return new DefaultProjectedCRS(props, base, new DefaultConversion(props, provider, values), new DefaultCartesianCS("Cartesian", axes));
    }

    private static MapProjection.AbstractProvider provider(String name) throws ParseException {
        String n = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (n.contains("south")) return new TransverseMercator.Provider_SouthOrientated();
        if (n.equals("transversemercator") || n.equals("gausskruger") || n.equals("gaussian")) return new TransverseMercator.Provider();
        if (n.equals("mercator1sp") || n.equals("mercator")) return new Mercator1SP.Provider();
        if (n.equals("mercator2sp")) return new Mercator2SP.Provider();
        if (n.equals("lambertconformalconic1sp")) return new LambertConformal1SP.Provider();
        if (n.equals("lambertconformalconic2sp") || n.equals("lambertconformalconic")) return new LambertConformal2SP.Provider();
        if (n.equals("lambertazimuthalequalarea")) return new LambertAzimuthalEqualArea.Provider();
        if (n.equals("albersconicequalarea") || n.equals("albers")) return new AlbersEqualArea.Provider();
        throw new ParseException("Unsupported projection " + name, 0);
    }

    private DefaultGeodeticDatum datum(Element d, PrimeMeridian pm) throws ParseException {
        Element s = d.require("SPHEROID", "ELLIPSOID");
        DefaultEllipsoid ellipsoid = DefaultEllipsoid.createFlattenedSphere(properties(s), s.number(0), s.number(1), Formatter.METRE);
        Map<String, Object> p = properties(d);
        Element shift = d.child("TOWGS84");
        if (shift != null) {
            BursaWolfParameters bw = new BursaWolfParameters(DefaultGeodeticDatum.WGS84);
            int count = 0;
            for (Object o : shift.items) if (o instanceof Double) count++;
            double[] v = new double[7];
            for (int i = 0; i < Math.min(7, count); i++) v[i] = shift.number(i);
            bw.dx = v[0]; bw.dy = v[1]; bw.dz = v[2]; bw.ex = v[3]; bw.ey = v[4]; bw.ez = v[5]; bw.ppm = v[6];
            p.put(DefaultGeodeticDatum.BURSA_WOLF_KEY, bw);
        }
        return new DefaultGeodeticDatum(p, ellipsoid, pm);
    }

    private PrimeMeridian primeMeridian(Element e, Unit<Angle> unit) throws ParseException {
        if (e == null) return DefaultPrimeMeridian.GREENWICH;
        double longitude = e.number(0);
        if (longitude == 0 && e.name().equalsIgnoreCase("Greenwich") && e.child("AUTHORITY") == null) return DefaultPrimeMeridian.GREENWICH;
        return new DefaultPrimeMeridian(properties(e), longitude, unit);
    }

    @SuppressWarnings("unchecked")
    private Unit<Length> linearUnit(Element u) throws ParseException {
        return u == null ? Formatter.METRE : (Unit<Length>) unit(u, Formatter.METRE);
    }

    /** UNIT["name", factor to the base unit]. Degrees and metres come back as the standard units. */
    private static Unit<?> unit(Element u, Unit<?> base) throws ParseException {
        double factor = u.number(0);
        if (base == SI.RADIAN && Math.abs(factor - Math.PI / 180) < 1e-12) return NonSI.DEGREE_ANGLE;
        if (base == SI.RADIAN && factor == 1) return SI.RADIAN;
        if (base == Formatter.METRE && factor == 1) {
            String n = u.name().toLowerCase(Locale.ROOT);
            if (n.equals("s") || n.startsWith("second")) return SI.SECOND;
            if (n.equals("rad") || n.startsWith("radian")) return SI.RADIAN;
            return Formatter.METRE;
        }
        return base.times(factor);
    }

    private CoordinateSystemAxis[] axes(Element e, Unit<?> unit) {
        List<CoordinateSystemAxis> list = new ArrayList<CoordinateSystemAxis>();
        for (Element a : e.children("AXIS")) {
            String direction = a.items.size() > 1 ? String.valueOf(a.items.get(1)).trim().toUpperCase(Locale.ROOT) : "OTHER";
            list.add(axis(a.name(), AxisDirection.valueOf(direction), unit));
        }
        return list.toArray(new CoordinateSystemAxis[0]);
    }

    private static CoordinateSystemAxis axis(String name, AxisDirection direction, Unit<?> unit) {
        return new DefaultCoordinateSystemAxis(java.util.Collections.singletonMap(IdentifiedObject.NAME_KEY, name), name, direction, unit);
    }
}
