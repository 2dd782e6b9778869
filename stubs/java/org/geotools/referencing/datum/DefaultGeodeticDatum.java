/*
 * Stand-in for GeoTools (org.geotools, not served): a geodetic datum, its ellipsoid, prime meridian
 * and the optional Bursa-Wolf shift to WGS84 read from the "bursaWolf" property.
 */
package org.geotools.referencing.datum;

import java.util.Collections;
import java.util.Map;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.datum.PrimeMeridian;

public class DefaultGeodeticDatum extends AbstractDatum implements GeodeticDatum {
    public static final String BURSA_WOLF_KEY = "bursaWolf";
    public static final DefaultGeodeticDatum WGS84 = new DefaultGeodeticDatum(
            Collections.singletonMap(NAME_KEY, "WGS84"), DefaultEllipsoid.WGS84, DefaultPrimeMeridian.GREENWICH);

    private final Ellipsoid ellipsoid;
    private final PrimeMeridian primeMeridian;
    private final BursaWolfParameters bursaWolf;

    public DefaultGeodeticDatum(Map<String, ?> properties, Ellipsoid ellipsoid, PrimeMeridian primeMeridian) {
        super(properties);
        this.ellipsoid = ellipsoid;
        this.primeMeridian = primeMeridian;
        Object bw = properties.get(BURSA_WOLF_KEY);
        if (bw instanceof BursaWolfParameters[]) bw = ((BursaWolfParameters[]) bw).length > 0 ? ((BursaWolfParameters[]) bw)[0] : null;
        this.bursaWolf = (BursaWolfParameters) bw;
    }

    public Ellipsoid getEllipsoid() { return ellipsoid; }
    public PrimeMeridian getPrimeMeridian() { return primeMeridian; }

    /** The shift to WGS84, or null when none was given. */
    public BursaWolfParameters getBursaWolfParameters() { return bursaWolf; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.append((DefaultEllipsoid) ellipsoid);
        if (bursaWolf != null) formatter.values("TOWGS84", bursaWolf.getValues());
        return "DATUM";
    }
}
