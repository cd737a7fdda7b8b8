/*
 * Horizontal scroller meant for nesting inside a pager, deciding on each touch event whether the
 * parent may intercept. Every event goes through a gesture detector whose listener records the
 * direction of the last scroll. onTouchEvent then blocks parent interception only while the
 * content can still scroll that way, so at either end the parent can take the swipe.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewInPager extends HorizontalScrollView {

    private CustomGestureDetector mGestureDetector;
    private HorizontalScrollDetector mHorizontalScrollDetector = new HorizontalScrollDetector();

    public HorizontalScrollViewInPager(Context context) {
        super(context);
        mGestureDetector = new CustomGestureDetector(context, mHorizontalScrollDetector);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        boolean consume = false;
        if (handled) {
            if (mHorizontalScrollDetector.isRightToLeft()) {
                // A child 1000 px wide in a 400 px view can scroll to x = 600. At 600, a
                // right-to-left swipe leaves consume false, so the parent may intercept.
                if ((getChildAt(0) != null) && (getChildAt(0).getWidth() - getWidth() > 0)) {
                    if (getScrollX() < getChildAt(0).getWidth() - getWidth()) {
                        consume = true;
                    }
                }
            } else {
                if (getScrollX() > 0) {
                    consume = true;
                }
            }
        }
        if (getParent() != null) {
            // Set again on every event, so a false value hands interception back to the parent
            // mid-gesture.
            getParent().requestDisallowInterceptTouchEvent(consume);
        }
        super.onTouchEvent(event);
        return handled;
    }

    private class CustomGestureDetector extends GestureDetector {

        private final HorizontalScrollDetector mListener;

        public CustomGestureDetector(Context context, HorizontalScrollDetector listener) {
            super(context, listener);
            mListener = listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Both paths return true, so handled in the outer onTouchEvent is always true.
            if (super.onTouchEvent(ev)) {
                mListener.isRightToLeft();
                return true;
            }
            return true;
        }
    }

    private class HorizontalScrollDetector extends GestureDetector.SimpleOnGestureListener {

        private boolean isRightToLeft = false;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so it is positive while the finger
            // moves left.
            isRightToLeft = distanceX > 0;
            // True only when the movement is more horizontal than vertical.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }

        public boolean isRightToLeft() {
            return isRightToLeft;
        }
    }
}
