/*
 * Horizontal scroller that reports each new horizontal offset to one registered listener and tints
 * its overscroll glow. The two- and three-argument constructors wrap the context in
 * ContextWrapperEdgeEffect and then call init, which sets the theme green through
 * setEdgeEffectColor.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.belritix.designstudiolib.R;

import uk.co.belrevan.edgeeffectoverride.ContextWrapperEdgeEffect;

public class ScrollViewWithOnScroll extends HorizontalScrollView {

    /**
     * Single listener slot. setOnScrollListener replaces any earlier listener, and null stops
     * reporting.
     */
    OnScrollListener listenerOnScroll;

    public ScrollViewWithOnScroll(Context context) {
        super(context);
    }

    public ScrollViewWithOnScroll(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        // The unwrapped context is used only to read the color resource. The color itself is
        // applied through getContext().
        init(context, attrs, 0);
    }

    public ScrollViewWithOnScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor wraps the context, which setEdgeEffectColor needs.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, then the listener receives only the new horizontal offset l.
        // The vertical and old values are dropped.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listenerOnScroll!=null) {
            listenerOnScroll.onScroll(l);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        listenerOnScroll = listener;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setEdgeEffectColor(context.getResources().getColor(R.color.dd_2017_theme_green));
    }

    @Override
    public void setEdgeEffectColor(int color) {
        // With the one-argument constructor the context is not wrapped and this cast
        // fails.
        ContextWrapperEdgeEffect contextWrapperEdgeEffect = (ContextWrapperEdgeEffect) getContext();
        contextWrapperEdgeEffect.setEdgeEffectColor(color);
    }

    public interface OnScrollListener {
        public void onScroll(int scrollX);
    }
}
