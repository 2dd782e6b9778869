package com.apps.lifecycle;

/**
 * Bit patterns of floating-point values, as the vector classes fold them into their hash codes.
 */
public final class LangUtils {
    private LangUtils() {
    }

    public static long doubleBits(double value) {
        return Double.doubleToLongBits(value);
    }

    public static int floatBits(float value) {
        return Float.floatToIntBits(value);
    }
}
