/*
 * Turns the stock SeekBar upright so progress grows from bottom to top. Measurement and size
 * changes are passed to the base class with width and height swapped, and onDraw rotates the
 * canvas so the base class's horizontal drawing fills the tall view. Touch moves turn the finger's
 * Y position into a progress value and report it to a listener that this class keeps for itself.
 * setProgress then calls onSizeChanged with zero old sizes so the base class lays the track out
 * again at the new value.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	/**
	 * Set only through the override below and never handed to the base class, so every callback
	 * comes from onTouchEvent.
	 */
	private OnSeekBarChangeListener onChangeListener;

	/**
	 * Last value reported or set; onProgressChanged fires only when a move gives a different
	 * value.
	 */
	private int lastProgress = 0;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Callers that pass old sizes of 0, as setProgress does, get past this check unless the
		// view itself is 0 by 0.
		if (w == oldw && h == oldh)
			return;

		// Swapped so the base class treats the view's height as the track length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	/**
	 * Centres the track and thumb across the height h. With h 40 and a 30-pixel thumb, the else
	 * branch gives trackTop 0 and thumbTop (40 - 30) / 2 = 5.
	 */
	private void updateThumbAndTrackPos(int w, int h) {

		Drawable progressDrawable = getProgressDrawable();

		Drawable d = getThumb();

		int thumbHeight = d == null ? 0 : d.getIntrinsicHeight();

		int trackHeight = h;

		int trackTop, thumbTop;

		if (thumbHeight > trackHeight) {
			int offsetHeight = (h - thumbHeight) / 2;
			trackTop = offsetHeight + (thumbHeight - trackHeight) / 2;
			thumbTop = offsetHeight;
		} else {
			int offsetHeight = (h - trackHeight) / 2;
			thumbTop = offsetHeight + (trackHeight - thumbHeight) / 2;
			trackTop = offsetHeight;
		}

		if (progressDrawable != null) {
			progressDrawable.setBounds(0, trackTop, w, trackHeight + trackTop);
		}

		if (d != null) {
			setThumbPos(w, d, getScale(), thumbTop);
		}
	}

	/**
	 * The thumb's left edge is scale times (w - thumbWidth + 20), rounded. With w 200, thumb width
	 * 40 and scale 0.5, available is 180 and thumbLeft is 90. A top of Integer.MIN_VALUE keeps the
	 * thumb's current vertical bounds.
	 */
	private void setThumbPos(int w, Drawable thumb, float scale, int top) {

		int available = w;

		// Bounds for the actual thumb
		int thumbWidth = thumb.getIntrinsicWidth();
		int thumbHeight = thumb.getIntrinsicHeight();
		available -= thumbWidth - 20;

		int thumbLeft = (int) (scale * available + 0.5f);

		int bottom;

		if (top == Integer.MIN_VALUE) {
			Rect oldBounds = thumb.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			bottom = top + thumbHeight;
		}

		int right = thumbLeft + thumbWidth;
		Drawable background = getBackground();
		if (background != null) {
			// The background hotspot gets the thumb's rectangle, so touch feedback is drawn over
			// the thumb.
			background.setHotspotBounds(thumbLeft + 0, top + 0, right + 0,
					bottom + 0);
		}

		thumb.setBounds(thumbLeft, top, right, bottom);
	}

	/**
	 * Progress as a fraction of max: 25 of 100 gives 0.25. A max of zero or less gives 0 and
	 * avoids dividing by zero.
	 */
	private float getScale() {

		int max = getMax();
		float scale = 0;
		if (max > 0)
			scale = (float) getProgress() / (float) max;
		return scale;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {

		// Measured with the specs swapped, then the result is swapped back so the view reports a
		// tall size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);

		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {

		// After rotating by -90 the drawing would sit above the view; moving it by -height brings
		// it back into the visible area.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			// Only the listener and the pressed and selected state are updated on DOWN; the base
			// class does not see this event.
			case MotionEvent.ACTION_DOWN: {

				if (onChangeListener != null) {
					onChangeListener.onStartTrackingTouch(this);
				}

				setPressed(true);
				setSelected(true);
			}
			break;
			case MotionEvent.ACTION_MOVE: {

				// The base class handles the move first, and the value computed below then
				// overrides its progress. With max 100 and height 400, Y 100 gives 100 - 25 = 75.
				super.onTouchEvent(event);

				// Translate the touch position to a progress value
				int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

				// Ensure progress stays within boundaries
				if (progress < 0) {
					progress = 0;
				}
				// A touch outside the view goes out of range: with max 100 and height 400, Y 440
				// gives -10 (caught above), and Y -40 gives 110, which is capped to 100.
				if (progress > getMax()) {
					progress = getMax();
				}

				if (progress != lastProgress) {
					lastProgress = progress;
					if (onChangeListener != null) {
						onChangeListener.onProgressChanged(this, progress, true);
					}
				}

				setProgress(progress);

				// Old sizes of 0 get past the guard in onSizeChanged, so the base class lays the
				// track out again for the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);

				setPressed(true);
				setSelected(true);
			}
			break;
			// The base class is not called on UP, so only the listener's stop callback and the
			// state flags change.
			case MotionEvent.ACTION_UP: {

				if (onChangeListener != null) {
					onChangeListener.onStopTrackingTouch(this);
				}

				setPressed(false);
				setSelected(false);
			}
			break;
			case MotionEvent.ACTION_CANCEL: {

				super.onTouchEvent(event);

				setPressed(false);
				setSelected(false);
			}
			break;
		}

		// Returns true for every action, so the view keeps receiving the rest of the gesture while
		// it is enabled.
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		lastProgress = progress;

		int max = getMax();

		// Works out to progress itself: with max 100 and progress 30, it is 100 - 70 = 30.
		int realProgress = max - (max - progress);

		super.setProgress(realProgress);

		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * Synchronized wrapper around setMax.
	 */
	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}

	public synchronized int getMaximum() {
		return getMax();
	}
}
