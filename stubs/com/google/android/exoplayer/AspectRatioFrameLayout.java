package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 1.x's AspectRatioFrameLayout (ExoPlayer 1.x is not served by any
 * registry): the frame that holds the video surface.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Lays out as a plain FrameLayout, unlike ExoPlayer's, which fits its child to an aspect
     * ratio.
     */
    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
