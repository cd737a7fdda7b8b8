/*
 * Animates colour changes during a scene transition. captureValues stores a ColorDrawable
 * background's colour and a TextView's current text colour for both scenes, under names private to
 * this class, and createAnimator compares the two captures. For each property that differs, it
 * resets the view to the start colour and builds a ValueAnimator through ArgbEvaluator that writes
 * every frame back to the view. The animators for both properties play together in one
 * AnimatorSet, and a view with no differing colour gets no animator.
 */
package com.belritix.helpers.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Transition that fades a view's plain background colour, and a TextView's text colour, from
 * their values in the start scene to those in the end scene.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class Recolor extends Transition {

    /**
     * The class-prefixed names keep these entries from clashing with other transitions' entries in
     * the shared values map.
     */
    private static final String PROPNAME_BACKGROUND = "com.belritix:recolor:background";
    private static final String PROPNAME_TEXT_COLOR = "com.belritix:recolor:textColor";

    public Recolor() {
    }

    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        Drawable background = view.getBackground();
        // Other backgrounds, such as gradients or pictures, are not recorded, so they are never
        // animated.
        if (background instanceof ColorDrawable) {
            transitionValues.values.put(PROPNAME_BACKGROUND, ((ColorDrawable) background).getColor());
        }
        if (view instanceof TextView) {
            transitionValues.values.put(PROPNAME_TEXT_COLOR, ((TextView) view).getCurrentTextColor());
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
        // A view present in only one scene has null values and gets no colour animation.
        if (startValues == null || endValues == null) {
            return null;
        }
        final View view = endValues.view;
        List<Animator> animators = new ArrayList<>();

        Integer startBackground = (Integer) startValues.values.get(PROPNAME_BACKGROUND);
        Integer endBackground = (Integer) endValues.values.get(PROPNAME_BACKGROUND);
        if (startBackground != null && endBackground != null && !startBackground.equals(endBackground)
                && view.getBackground() instanceof ColorDrawable) {
            final ColorDrawable background = (ColorDrawable) view.getBackground();
            // The end scene already shows the end colour, so the start colour is set first and the
            // animation starts from the start scene's colour instead of jumping from the end
            // colour.
            background.setColor(startBackground);
            // ArgbEvaluator blends alpha, red, green and blue channel by channel between the two
            // colours.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startBackground, endBackground);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    background.setColor((Integer) animation.getAnimatedValue());
                }
            });
            animators.add(animator);
        }

        Integer startTextColor = (Integer) startValues.values.get(PROPNAME_TEXT_COLOR);
        Integer endTextColor = (Integer) endValues.values.get(PROPNAME_TEXT_COLOR);
        // A text colour is only captured for a TextView, so a non-null end colour means the cast
        // below holds.
        if (startTextColor != null && endTextColor != null && !startTextColor.equals(endTextColor)) {
            final TextView textView = (TextView) view;
            textView.setTextColor(startTextColor);
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startTextColor, endTextColor);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setTextColor((Integer) animation.getAnimatedValue());
                }
            });
            animators.add(animator);
        }

        if (animators.isEmpty()) {
            // Returning null tells the framework there is nothing to animate for this view.
            return null;
        }
        AnimatorSet set = new AnimatorSet();
        // Both animators share the set's timing, so the background and the text change in step.
        set.playTogether(animators);
        return set;
    }
}
