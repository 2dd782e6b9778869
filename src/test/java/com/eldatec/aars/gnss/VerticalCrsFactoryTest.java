package com.eldatec.aars.gnss;

import org.geotools.referencing.ReferencingFactoryFinder;
import org.junit.Test;
import org.opengis.referencing.crs.VerticalCRS;

import static org.junit.Assert.*;

/** The vertical tab of the CRS editor (job 42) turns its two picks into WKT. */
public class VerticalCrsFactoryTest {
    @Test
    public void picksGiveVerticalWkt() throws Exception {
        VerticalCrsFactory factory = new VerticalCrsFactory();
        factory.setName("Yellow Sea 1985");
        factory.axisName = "Gravity-related height";
        factory.datumTypeName = "GEOIDAL";
        String wkt = factory.createVerticalCrs().toWKT();
        assertEquals("VERT_CS[\"Yellow Sea 1985\", \n  VERT_DATUM[\"Yellow Sea 1985\", 2005], \n"
                + "  UNIT[\"m\", 1.0], \n  AXIS[\"Gravity-related height\", UP]]", wkt);
        VerticalCRS parsed = (VerticalCRS) ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(wkt);
        assertEquals(wkt, parsed.toWKT());
    }

    @Test
    public void unknownPickGivesNoSystem() {
        VerticalCrsFactory factory = new VerticalCrsFactory();
        factory.setName("h");
        factory.axisName = "Gravity-related height";
        factory.datumTypeName = "NO_SUCH_TYPE";
        assertNull(factory.createVerticalCrs());
    }
}
