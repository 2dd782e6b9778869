package com.apps.lifecycle;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    public static final TimeInterpolator PRIMARY_EASING = new FastOutSlowInInterpolator();
    public static final TimeInterpolator SECONDARY_EASING = new FastOutLinearInInterpolator();
    public static final TimeInterpolator TERTIARY_EASING = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
    public static final TimeInterpolator LINEAR = new LinearInterpolator();


    public static float lerp(float f, float f2, float f3) {
        return StringUtils4.interpolate(f2, f, f3, f);
    }

    /**
     * The scaled difference is rounded before the start is added, e.g. 10→20 at 0.25 gives
     * round(2.5)=3, so 13. Fractions outside 0..1 extrapolate.
     */
    public static int lerpInt(int i, int i2, float f) {
        return Math.round(f * ((float) (i2 - i))) + i;
    }
}
