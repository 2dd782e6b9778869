package com.eldatec.aars.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns geometry WKB between the two forms on the way in and out of SpatiaLite: JTS writes and
 * reads the extended form (Z and M as flag bits of the type word), SpatiaLite's GeomFromWKB and
 * ST_AsBinary take and give the ISO form (Z adds 1000 to the type, M 2000, little-endian). Only the
 * type words differ, so they are rewritten in place, nested geometries included.
 */
public final class WkbFormat {
    private WkbFormat() {
    }

    /** Extended WKB as JTS writes it, to ISO WKB for GeomFromWKB. */
    public static byte[] toIso(byte[] wkb) {
        if (wkb != null) convert(wkb, 0, true);
        return wkb;
    }

    /** ISO WKB as ST_AsBinary gives it, to the extended WKB JTS reads. */
    public static byte[] toExtended(byte[] wkb) {
        if (wkb != null) convert(wkb, 0, false);
        return wkb;
    }

    private static int convert(byte[] wkb, int offset, boolean toIso) {
        ByteBuffer buf = ByteBuffer.wrap(wkb).order(wkb[offset] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int pos = offset + 1;
        int type = buf.getInt(pos);
        int base;
        boolean z;
        boolean m;
        if (toIso) {
            base = type & 0xff;
            z = (type & 0x80000000) != 0;
            m = (type & 0x40000000) != 0;
            buf.putInt(pos, base + (z ? 1000 : 0) + (m ? 2000 : 0));
        } else {
            base = (type & 0xffff) % 1000;
            int dims = (type & 0xffff) / 1000;
            z = dims == 1 || dims == 3 || (type & 0x80000000) != 0;
            m = dims == 2 || dims == 3 || (type & 0x40000000) != 0;
            buf.putInt(pos, base | (z ? 0x80000000 : 0) | (m ? 0x40000000 : 0));
        }
        pos += 4;
        int point = 8 * (2 + (z ? 1 : 0) + (m ? 1 : 0));
        switch (base) {
            case 1:
                return pos + point;
            case 2:
                return pos + 4 + buf.getInt(pos) * point;
            case 3: {
                int rings = buf.getInt(pos);
                pos += 4;
                for (int i = 0; i < rings; i++) {
                    pos += 4 + buf.getInt(pos) * point;
                }
                return pos;
            }
            default: {
                int parts = buf.getInt(pos);
                pos += 4;
                for (int i = 0; i < parts; i++) {
                    pos = convert(wkb, pos, toIso);
                }
                return pos;
            }
        }
    }
}
