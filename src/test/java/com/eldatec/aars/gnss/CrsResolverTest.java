package com.eldatec.aars.gnss;

import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

import static org.junit.Assert.*;

/** Coordinate conversion (the conversion screen and the GPS page's display CRS), checked against PROJ's cs2cs. */
public class CrsResolverTest {
    private final CrsResolver resolver = new CrsResolver();

    private Coordinate convert(String from, String to, double x, double y) throws Exception {
        MathTransform t = resolver.createTransform(resolver.getCrs(from), resolver.getCrs(to));
        assertNotNull(t);
        return resolver.transformRect(new Coordinate(x, y), null, t);
    }

    @Test
    public void wgs84ToUtmZoneAndBack() throws Exception {
        Coordinate utm = convert("EPSG:4326", "EPSG:32650", 118, 40);
        assertEquals(585360.4618, utm.x, 1e-3);
        assertEquals(4428236.0646, utm.y, 1e-3);
        Coordinate back = convert("EPSG:32650", "EPSG:4326", utm.x, utm.y);
        assertEquals(118, back.x, 1e-9);
        assertEquals(40, back.y, 1e-9);
    }

    @Test
    public void gaussKrugerZoneGivenAsWkt() throws Exception {
        String wkt = "PROJCS[\"CGCS2000\", GEOGCS[\"China Geodetic Coordinate System 2000\", "
                + "DATUM[\"China 2000\", SPHEROID[\"CGCS2000\", 6378137.0, 298.257222101]], PRIMEM[\"Greenwich\", 0.0], "
                + "UNIT[\"degree\", 0.017453292519943295], AXIS[\"Geodetic longitude\", EAST], AXIS[\"Geodetic latitude\", NORTH]], "
                + "PROJECTION[\"Transverse_Mercator\"], PARAMETER[\"central_meridian\", 120], PARAMETER[\"latitude_of_origin\", 0.0], "
                + "PARAMETER[\"scale_factor\", 1.0], PARAMETER[\"false_easting\", 500000.0], PARAMETER[\"false_northing\", 0.0], "
                + "UNIT[\"m\", 1.0], AXIS[\"Easting\", EAST], AXIS[\"Northing\", NORTH]]";
        Coordinate gk = convert("EPSG:4490", wkt, 121, 31);
        assertEquals(595506.5563, gk.x, 1e-3);
        assertEquals(3431403.6101, gk.y, 1e-3);
        Coordinate epsg = convert("EPSG:4490", "EPSG:4549", 121, 31);
        assertEquals(gk.x, epsg.x, 1e-6);
        assertEquals(gk.y, epsg.y, 1e-6);
    }

    @Test
    public void datumShiftFromTowgs84() throws Exception {
        Coordinate wgs = convert("EPSG:4214", "EPSG:4326", 116.4, 39.9);
        assertEquals(116.40063729, wgs.x, 1e-7);
        assertEquals(39.90029487, wgs.y, 1e-7);
    }

    @Test
    public void unknownSystemsGiveNull() {
        CoordinateReferenceSystem wgs = resolver.getCrs("EPSG:4326");
        assertEquals("EPSG:WGS 84", wgs.getName().toString());
        assertNull(resolver.getCrs("EPSG:999999"));
        assertNull(resolver.getCrs("GEOGCS[\"broken\""));
        assertNull(resolver.createTransform(wgs, null));
    }
}
