/*
 * A seek bar that tells drags near the thumb apart from taps elsewhere on the track. A tap right
 * or left of the thumb steps progress by one and, while the finger stays down, keeps stepping
 * every 200 ms through handler-posted runnables, reporting each step to the listener. Lifting,
 * cancelling or stopTrackingTouch ends the stepping and, one second later, a timer tells the
 * listener the tap change stopped. The touched flag decides whether later events follow the tap
 * path or the default drag handling.
 */
package com.belritix.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belritix.helpers.DimensionHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SoundSeekBar extends AppCompatSeekBar {

    /**
     * Only set through the setThumb override; onTouchEvent reads its bounds without a null check,
     * so a thumb must be set before touches arrive.
     */
    private Drawable mThumb;
    private Handler incrementationHandler = new Handler();
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;

    private boolean touched = false;
    private OnTapChangeListener tapChangeListener = null;

    /**
     * Cancels any pending stop notification, steps up by one while touched and below max, then
     * reposts itself after 200 ms, so holding repeats until touched clears or max is reached.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();
            if (touched && getProgress() < getMax()) {
                setProgress(getProgress() + 1);
                if (tapChangeListener != null)
                    tapChangeListener.onTapChangeProgressListener(SoundSeekBar.this, getProgress());
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement that steps down and stops at zero.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();
            if (touched && getProgress() > 0) {
                setProgress(getProgress() - 1);
                if (tapChangeListener != null)
                    tapChangeListener.onTapChangeProgressListener(SoundSeekBar.this, getProgress());
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    public SoundSeekBar(Context context) {
        super(context);
    }

    public SoundSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapChangeListener(OnTapChangeListener listener) {
        tapChangeListener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);

            // Touches inside a 50dp-wide area around the thumb are handled as a normal drag
            int liveArea = (DimensionHelper.convertOneDpToPixel(50, getContext()) - (mThumb.getBounds().right - mThumb.getBounds().left)) / 2;
            if (event.getX() >= mThumb.getBounds().left - liveArea && event.getX() <= mThumb.getBounds().right + liveArea) {
                // Clearing touched sends the rest of this gesture to the default handling in the
                // final else branch.
                touched = false;
                return super.onTouchEvent(event);
            }
            touched = true;
            // A true return consumes the tap without stepping, while touched stays true so the UP
            // or CANCEL still runs the stop logic.
            if (tapChangeListener != null && tapChangeListener.onTapStartChangeListener(this))
                return true;

            if (event.getX() > mThumb.getBounds().right) {
                if (getProgress() < getMax()) {
                    setProgress(getProgress() + 1);
                    if (tapChangeListener != null)
                        tapChangeListener.onTapChangeProgressListener(this, getProgress());
                    incrementationHandler.postDelayed(updateIncrement, 200);
                }
            } else if (event.getX() < mThumb.getBounds().left) {
                if (getProgress() > 0) {
                    setProgress(getProgress() - 1);
                    if (tapChangeListener != null)
                        tapChangeListener.onTapChangeProgressListener(this, getProgress());
                    incrementationHandler.postDelayed(updateDecrement, 200);
                }
            }
        } else if (touched) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Keeps scrolling parents from intercepting the gesture while a tap-hold is
                    // active.
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    onStopTrackingTouch();
                    setPressed(false);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    setPressed(false);
                    invalidate();
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Ends an active tap-hold from outside touch handling; does nothing when no tap is active.
     */
    public void stopTrackingTouch() {
        if (touched) {
            onStopTrackingTouch();
            setPressed(false);
            invalidate();
        }
    }

    /**
     * Clearing touched first stops running step runnables from reposting, then queued ones are
     * removed. The one-shot stop timer is restarted, and a step runnable that runs within the
     * second cancels it, so quick repeated taps report a single stop. java.util.Timer calls
     * onTapStopChangeListener on its own thread, not the UI thread.
     */
    private synchronized void onStopTrackingTouch() {
        touched = false;

        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(false);
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null)
            incrementationTimer.cancel();
        if (incrementationTimerTask != null)
            incrementationTimerTask.cancel();
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (tapChangeListener != null)
                    tapChangeListener.onTapStopChangeListener(SoundSeekBar.this);
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    public interface OnTapChangeListener {

        boolean onTapStartChangeListener(SoundSeekBar seekBar);

        void onTapChangeProgressListener(SoundSeekBar seekBar, int progress);

        void onTapStopChangeListener(SoundSeekBar seekBar);
    }
}
