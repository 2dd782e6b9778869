package com.apps.lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.eldatec.aars.gnss.CrsResolver;

import static org.junit.Assert.*;

/** The geographic and projected tabs of the CRS editor turn their values into WKT that converts right. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrsEditorTabTest {
    @Test
    public void geographicTabWithShiftGivesTowgs84() throws Exception {
        GeographicSystemFragment tab = new GeographicSystemFragment();
        tab.putValue("Ellipsoid_name", "Krassowsky 1940");
        tab.putValue("Ellipsoid_semimajor_Axis", -108f);
        tab.putValue("Ellipsoid_inverse_Flattening", 4.807596e-7f);
        tab.putValue("Datum_name", "Beijing 1954");
        tab.putValue("Datum_value", "0");
        tab.putValue("Benchmark_conversion", new Object());
        tab.putValue("Benchmark_conversion_DX", "15.8");
        tab.putValue("Benchmark_conversion_DY", "-154.4");
        tab.putValue("Benchmark_conversion_DZ", "-82.3");
        String wkt = tab.buildWkt("BJ54");
        assertTrue(wkt, wkt.startsWith("GEOGCS[\"BJ54\", \n  DATUM[\"Beijing 1954\", \n    SPHEROID[\"Krassowsky 1940\", 6378245.0, 298.3"));
        assertTrue(wkt, wkt.contains("TOWGS84[15.8, -154.4, -82.3, 0.0, 0.0, 0.0, 0.0]"));
        CrsResolver resolver = new CrsResolver();
        Coordinate c = resolver.transformRect(new Coordinate(116.4, 39.9), null,
                resolver.createTransform(resolver.getCrs(wkt), resolver.getCrs("EPSG:4326")));
        assertEquals(116.40063729, c.x, 1e-6);
        assertEquals(39.90029487, c.y, 1e-6);
    }
}
