/* Stand-in for GeoTools (org.geotools, not served): writes WKT 1, one nested element per line. */
package org.geotools.referencing.wkt;

import java.math.BigDecimal;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.opengis.referencing.ReferenceIdentifier;

public class Formatter {
    /** The metre, looked up by symbol (SI.METER in JSR-275 0.9.1, SI.METRE in later drafts). */
    @SuppressWarnings("unchecked")
    public static final Unit<javax.measure.quantity.Length> METRE = (Unit<javax.measure.quantity.Length>) Unit.valueOf("m");

    private final StringBuilder out = new StringBuilder();
    private int level = 0;

    /** Starts a nested element on its own line: KEYWORD["name". */
    private void open(String keyword, String name) {
        if (out.length() > 0) {
            out.append(", \n");
            for (int i = 0; i < level; i++) out.append("  ");
        }
        out.append(keyword).append("[\"").append(name).append('"');
    }

    public void append(AbstractIdentifiedObject object) {
        int start = out.length();
        String placeholder = "\u0000";
        open(placeholder, String.valueOf(object.getName().getCode()));
        int keywordAt = out.indexOf(placeholder, start);
        level++;
        String keyword = object.formatWKT(this);
        for (ReferenceIdentifier id : object.getIdentifiers()) {
            out.append(", AUTHORITY[\"").append(id.getCodeSpace()).append("\",\"").append(id.getCode()).append("\"]");
        }
        level--;
        out.replace(keywordAt, keywordAt + 1, keyword);
        out.append(']');
    }

    public void append(double value) {
        out.append(", ").append(number(value));
    }

    public void appendCode(String code) {
        out.append(", ").append(code);
    }

    /** A leaf element such as UNIT["m", 1.0] or PARAMETER["scale_factor", 1.0]. */
    public void element(String keyword, String name, double... values) {
        open(keyword, name);
        for (double v : values) append(v);
        out.append(']');
    }

    /** TOWGS84[...] and other unnamed elements. */
    public void values(String keyword, double... values) {
        out.append(", \n");
        for (int i = 0; i < level; i++) out.append("  ");
        out.append(keyword).append('[');
        for (int i = 0; i < values.length; i++) out.append(i == 0 ? "" : ", ").append(number(values[i]));
        out.append(']');
    }

    public void axis(String name, String direction) {
        open("AXIS", name);
        appendCode(direction);
        out.append(']');
    }

    public void unit(Unit<?> unit) {
        if (unit == null) return;
        if (unit.isCompatible(SI.RADIAN)) {
            element("UNIT", NonSI.DEGREE_ANGLE.equals(unit) ? "degree" : SI.RADIAN.equals(unit) ? "radian" : unit.toString(),
                    convert(unit, SI.RADIAN, 1));
        } else if (unit.isCompatible(METRE)) {
            element("UNIT", METRE.equals(unit) ? "m" : unit.toString(), convert(unit, METRE, 1));
        } else if (unit.isCompatible(SI.SECOND)) {
            element("UNIT", SI.SECOND.equals(unit) ? "s" : unit.toString(), convert(unit, SI.SECOND, 1));
        } else {
            element("UNIT", unit.toString(), 1);
        }
    }

    /** The value in unit "from" expressed in unit "to" (both of one kind). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static double convert(Unit from, Unit to, double value) {
        return from.getConverterTo(to).convert(value);
    }

    public static String number(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return new BigDecimal(v).toPlainString() + ".0";
        String s = Double.toString(v);
        return s.contains("E") ? new BigDecimal(s).toPlainString() : s;
    }

    @Override
    public String toString() { return out.toString(); }
}
