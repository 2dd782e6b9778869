package com.apps.lifecycle;

import java.util.List;
import java.util.Objects;

/**
 * The app's string, builder and small arithmetic helpers.
 */
public final class StringUtils4 {
    private StringUtils4() {
    }

    public static StringBuilder newBuilder(Object start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder concatBuilder(Object first, Object second) {
        return newBuilder(first).append(second);
    }

    /** The parts one after the other; a StringBuilder part is taken as its text so far. */
    public static String concat(Object... parts) {
        return buildString(new StringBuilder(), parts);
    }

    public static String buildString(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** toString step: the value, its closing quote, then the next field's opening text. */
    public static StringBuilder appendField(StringBuilder sb, Object value, char quote, String next) {
        return sb.append(value).append(quote).append(next);
    }

    /** Drops -end characters from the end (end is negative), starting at begin. */
    public static String substring(String text, int end, int begin) {
        return text.substring(begin, text.length() + end);
    }

    /** Keeps begin up to the character at end counted from the back (-1 the last), inclusive. */
    public static String cut(String text, int end, int begin) {
        return text.substring(begin, text.length() + end + 1);
    }

    /** The n-th element from the end of the list: 1 is the last. */
    public static <T> T elementAt(List<T> list, int n) {
        return list.get(list.size() - n);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** One step of the 31-based hash over doubles: (hash + bits(value)) * multiplier. */
    public static long hashStep(double value, long hash, long multiplier) {
        return (hash + Double.doubleToLongBits(value)) * multiplier;
    }

    /** a * b * c + d. */
    public static double addProduct(double a, double b, double c, double d) {
        return a * b * c + d;
    }

    /** d - a * b * c. */
    public static double subtractProduct(double a, double b, double c, double d) {
        return d - a * b * c;
    }

    /** index * step + offset; the third argument repeats the index. */
    public static double mulAdd(double index, double step, double sameIndex, double offset) {
        return index * step + offset;
    }

    /** (to - from) * fraction + sameFrom; the fourth argument repeats from. */
    public static float interpolate(float to, float from, float fraction, float sameFrom) {
        return (to - from) * fraction + sameFrom;
    }
}
