/*
 * Animates a TextView's uniform scale between two scene states. captureStartValues and
 * captureEndValues both record the view's horizontal scale under a single key. createAnimator
 * reads both values, treating a missing entry as 1. If they differ, it returns a float animator
 * that writes each frame's value to the end view's X and Y scale. No animator is created when
 * either state is absent or either view is not a TextView.
 */
package com.apps.lifecycle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class TextScaleTransition extends Transition {
    @Override
    public Animator createAnimator(ViewGroup viewGroup, TransitionValues startValues, TransitionValues endValues) {
        ValueAnimator valueAnimatorOfFloat = null;
        if (startValues == null || endValues == null) {
            return null;
        }
        View start = startValues.view;
        if (!(start instanceof TextView) || !((endValues.view) instanceof TextView)) {
            return null;
        }
        TextView endView = (TextView) endValues.view;
        Map<String, Object> values = startValues.values;
        Map<String, Object> vals = endValues.values;
        // A missing key defaults to 1. For example, a start of 0.8 with no end value animates from
        // 0.8 to 1.
        Float startScale = values.get("android:textscale:scale") != null ? (Float) values.get("android:textscale:scale") : 1f;
        Float endScale = vals.get("android:textscale:scale") != null ? (Float) vals.get("android:textscale:scale") : 1f;
        // Equal scales leave the animator null, so nothing runs for this view pair.
        if (startScale.floatValue() != endScale.floatValue()) {
            valueAnimatorOfFloat = ValueAnimator.ofFloat(startScale.floatValue(), endScale.floatValue());
            valueAnimatorOfFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float floatValue = (Float) valueAnimator.getAnimatedValue();
                    endView.setScaleX(floatValue);
                    endView.setScaleY(floatValue);
                }
            });
        }
        return valueAnimatorOfFloat;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    /**
     * Stores only scaleX. createAnimator sets both axes from it, so a view whose X and Y scales
     * differ ends with both at the X value.
     */
    public final void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            transitionValues.values.put("android:textscale:scale", Float.valueOf(textView.getScaleX()));
        }
    }
}
