/*
 * Converts between packed ARGB ints and "#RRGGBBAA" strings, the form ShapeFileLayer keeps its
 * default colours in. formatColor writes the alpha last, and parseColor reads it back from the
 * last two digits.
 */
package com.apps.lifecycle;

import java.math.BigInteger;

public class ColorUtils {
    public static Integer parseColor(String argb) {
        if (argb.startsWith("#")) {
            if (argb.length() != 9) {
                throw new RuntimeException("color string is not hexadecimal");
            }
            // Characters 1 to 6 are the colour digits and 7 to 8 the alpha. They go to
            // StringUtils4.concat alpha first and are read in base 16. intValue keeps only the low
            // 32 bits, so an alpha of hex 80 or more gives a negative int.
            String rgb = argb.substring(1, argb.length() - 2);
            String a = argb.substring(7);
            System.out.println(rgb + "--" + a);
            return new BigInteger(StringUtils4.concat(a, rgb), 16).intValue();
        }
        throw new RuntimeException("color string is not hexadecimal");
    }

    public static String formatColor(int color) {
        // Each byte is padded to two hex digits, e.g. 0x80FF0000 gives "#ff000080".
        String a = Integer.toHexString((color >> 24) & 255);
        String r = Integer.toHexString((color >> 16) & 255);
        String g = Integer.toHexString((color >> 8) & 255);
        String b = Integer.toHexString(color & 255);
        if (a.length() == 1) {
            a = StringUtils4.concat("0", a);
        }
        if (r.length() == 1) {
            r = StringUtils4.concat("0", r);
        }
        if (g.length() == 1) {
            g = StringUtils4.concat("0", g);
        }
        if (b.length() == 1) {
            b = StringUtils4.concat("0", b);
        }
        return "#" + r + g + b + a;
    }
}
