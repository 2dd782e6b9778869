/* Stand-in for GeoTools (org.geotools, not served): a vertical datum of a given type. */
package org.geotools.referencing.datum;

import java.util.Map;

import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.datum.VerticalDatum;
import org.opengis.referencing.datum.VerticalDatumType;

public class DefaultVerticalDatum extends AbstractDatum implements VerticalDatum {
    private final VerticalDatumType type;

    public DefaultVerticalDatum(Map<String, ?> properties, VerticalDatumType type) {
        super(properties);
        this.type = type;
    }

    public VerticalDatumType getVerticalDatumType() { return type; }

    /** The WKT 1 datum type code (OGC 01-009). */
    public static int legacyCode(VerticalDatumType type) {
        String n = type.name();
        if (n.equals("ORTHOMETRIC")) return 2001;
        if (n.equals("ELLIPSOIDAL")) return 2002;
        if (n.equals("BAROMETRIC")) return 2003;
        if (n.equals("GEOIDAL")) return 2005;
        if (n.equals("DEPTH")) return 2006;
        return 2000;
    }

    public static VerticalDatumType fromLegacyCode(int code) {
        switch (code) {
            case 2001: return VerticalDatumType.valueOf("ORTHOMETRIC");
            case 2002: return VerticalDatumType.valueOf("ELLIPSOIDAL");
            case 2003: return VerticalDatumType.BAROMETRIC;
            case 2005: return VerticalDatumType.GEOIDAL;
            case 2006: return VerticalDatumType.DEPTH;
            default: return VerticalDatumType.OTHER_SURFACE;
        }
    }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.appendCode(String.valueOf(legacyCode(type)));
        return "VERT_DATUM";
    }
}
