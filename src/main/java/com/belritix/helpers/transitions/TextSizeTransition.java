/*
 * Animates a TextView's text size across a scene change. Both captures store getTextSize under one
 * private key, and when the two sizes differ, createAnimator puts the view back to the start size
 * and drives it to the end size with a float ValueAnimator. Other views, and sizes that did not
 * change, get no animator.
 */
package com.belritix.helpers.transitions;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Transition that grows or shrinks a TextView's text size from its value in the start scene to
 * the one in the end scene.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TextSizeTransition extends Transition {

    /**
     * The class-prefixed name keeps the entry apart from other transitions' values.
     */
    private static final String PROPNAME_TEXT_SIZE = "com.belritix:textSize:size";

    public TextSizeTransition() {
    }

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            // getTextSize is in pixels, and it is boxed to a Float for the values map.
            transitionValues.values.put(PROPNAME_TEXT_SIZE, ((TextView) transitionValues.view).getTextSize());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }
        Float startSize = (Float) startValues.values.get(PROPNAME_TEXT_SIZE);
        Float endSize = (Float) endValues.values.get(PROPNAME_TEXT_SIZE);
        // The comparison is exact, so any difference, however small, is animated.
        if (startSize == null || endSize == null || startSize.equals(endSize)) {
            return null;
        }

        final TextView view = (TextView) endValues.view;
        // Sizes are set in pixels because they were captured in pixels. Plain setTextSize would
        // read them as sp, so at a scale of 2 a 32px size would become 64px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
