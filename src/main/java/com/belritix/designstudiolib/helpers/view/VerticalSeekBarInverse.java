/*
 * A vertical SeekBar whose values grow from top to bottom. It swaps width and height for the base
 * class the same way VerticalSeekBar does, but it rotates the canvas by +90 degrees and maps the
 * touch Y position straight to progress. Progress callbacks go to a listener this class keeps, and
 * they fire from onTouchEvent only when the value changes.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Custom vertical seekbar whose values increase from top to bottom
 */
public class VerticalSeekBarInverse extends SeekBar {

	private OnSeekBarChangeListener onChangeListener;

	private int lastProgress = 0;

	public VerticalSeekBarInverse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBarInverse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBarInverse(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Always forwards with the sizes swapped; unlike VerticalSeekBar, there is no check for an
		// unchanged size.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// The +90 rotation makes the base class's track run downward, and moving it by -width
		// brings the drawing back into view.
		c.rotate(90);
		c.translate(0, -getWidth());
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
			case MotionEvent.ACTION_DOWN: {
				if (onChangeListener != null) {
					onChangeListener.onStartTrackingTouch(this);
				}

				setPressed(true);
				setSelected(true);
			} break;
			case MotionEvent.ACTION_MOVE: {

				// Here the value grows with Y: with max 100 and height 400, Y 100 gives 25 and Y
				// 500 gives 125, which is capped to max.
				super.onTouchEvent(event);
				// Translate the touch position to a progress value
				int progress = (int) (getMax() * event.getY() / getHeight());
				// Ensure progress stays within boundaries
				if (progress < 0) {
					progress = 0;
				}
				if (progress > getMax()) {
					progress = getMax();
				}

				// Notifies only on a real change; setProgress also updates lastProgress, so a
				// value set from code is not reported again on the next move.
				if (progress != lastProgress) {
					lastProgress = progress;
					if (onChangeListener != null) {
						onChangeListener.onProgressChanged(this, progress, true);
					}
				}
				setProgress(progress);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				setPressed(true);
				setSelected(true);
			} break;
			case MotionEvent.ACTION_UP: {
				if (onChangeListener != null) {
					onChangeListener.onStopTrackingTouch(this);
				}

				setPressed(false);
				setSelected(false);
			} break;
			case MotionEvent.ACTION_CANCEL: {
				super.onTouchEvent(event);

				setPressed(false);
				setSelected(false);
			} break;
		}
		// True for every action while enabled, so this view keeps the whole gesture.
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		lastProgress = progress;
		// Passed on unchanged, because the rotation alone reverses the direction.
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}

	public synchronized int getMaximum() {
		return getMax();
	}
}
