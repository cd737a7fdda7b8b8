/*
 * ViewPager whose overscroll glow is tinted. The two-argument constructor wraps the context in
 * ContextWrapperEdgeEffect and sets the theme green through it.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.belritix.designstudiolib.R;

import uk.co.belrevan.edgeeffectoverride.ContextWrapperEdgeEffect;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        setEdgeEffectColor(context.getResources().getColor(R.color.dd_2017_theme_green));
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setEdgeEffectColor(int color) {
        // Works only when getContext() returns that wrapper, which the one-argument constructor
        // does not supply.
        ContextWrapperEdgeEffect contextWrapperEdgeEffect = (ContextWrapperEdgeEffect) getContext();
        contextWrapperEdgeEffect.setEdgeEffectColor(color);
    }
}
