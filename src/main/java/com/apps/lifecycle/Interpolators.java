/*
 * Shared, stateless easing curves kept as single static instances for reuse, plus two helpers that
 * blend a value between two endpoints.
 */
package com.apps.lifecycle;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    /**
     * Each interpolator is created once when the class loads and is shared by every caller.
     */
    public static final TimeInterpolator PRIMARY_EASING = new FastOutSlowInInterpolator();
    public static final TimeInterpolator SECONDARY_EASING = new FastOutLinearInInterpolator();
    public static final TimeInterpolator TERTIARY_EASING = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
    public static final TimeInterpolator LINEAR = new LinearInterpolator();


    /**
     * Does no work of its own and hands end, start, fraction and start, in that order, to
     * StringUtils4.interpolate.
     */
    public static float lerp(float start, float end, float fraction) {
        return StringUtils4.interpolate(end, start, fraction, start);
    }

    /**
     * The difference is scaled in float and rounded to the nearest int before start is added. For
     * start 10, end 20 and fraction 0.25, Math.round(2.5f) gives 3, so the result is 13. A
     * fraction outside 0..1 extrapolates past the endpoints.
     */
    public static int lerpInt(int start, int end, float fraction) {
        return Math.round(fraction * ((float) (end - start))) + start;
    }
}
