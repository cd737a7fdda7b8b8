/*
 * Draws a horizontal three-stop gradient and maps the touch's horizontal position to an integer
 * temperature value. On each down or move, onTouchEvent clamps the touch, converts x with
 * interpTemp, reports the value to mListener and redraws the ring cursor. On release, it reports
 * the last value to mPickedListener. Only x affects the value; y just places the cursor.
 */
package com.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TemperaturePickerBarView extends View {
    public OnTemperatureChangedListener mListener;
    public OnPickingTemperatureListener mPickedListener;
    private Context context;
    private Paint cursorPaint;
    /**
     * A value of -1 means no touch yet, so onDraw hides the cursor.
     */
    private float currentX = -1f, currentY = -1f;
    private int currentTemperature;

    private Paint mPaint;
    private final int[] mColors;

    public TemperaturePickerBarView(Context context, OnTemperatureChangedListener l, OnPickingTemperatureListener pickedListener, int temperature, int width, int height) {
        super(context);
        this.context = context;
        currentTemperature = temperature;
        mListener = l;
        mPickedListener = pickedListener;

        // These colors are only drawn. interpTemp does not read them; it maps x linearly on its
        // own.
        mColors = new int[] {0xFFFFD966, 0xFFFFFFFF, 0xFFC9FBFF};

        // The gradient spans the constructed width, while interpTemp uses getWidth, so the two
        // match only when the view is laid out at that width.
        Shader s = new LinearGradient(0, 0, width, 0, mColors, null, Shader.TileMode.CLAMP);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xAA000000);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(mPaint);
        if (currentX >= 0 && getWidth() > 0)
        {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.getResources().getDisplayMetrics());
            canvas.drawCircle(currentX, currentY, radius, cursorPaint);
        }
    }

    public interface OnTemperatureChangedListener {
        public void temperatureChanged(int temp);
    }

    /**
     * Example: with width 400 and x = 100, 347 × 300 / 400 is 260.25, truncated to 260, plus 153
     * gives 413. A zero width returns 0.
     */
    private int interpTemp(float x, int width) {
        if (width <= 0)
            return 0;
        if (x < 0)
            x = 0;
        if (x > width)
            x = width;

        // 500 at the left edge down to 153 at the right edge
        return (int)(347*(width-x)/width) + 153;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // This stops a scrolling parent from taking the drag; it is undone on ACTION_UP.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                currentX = Math.max(0, Math.min(getWidth(), event.getX()));
                currentY = Math.max(0, Math.min(getHeight(), event.getY()));
                currentTemperature = interpTemp(currentX, getWidth());
                // The listeners are called without null checks, so both must be set before touches
                // arrive.
                mListener.temperatureChanged(currentTemperature);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // This reports the value from the last down or move, or the constructor value if
                // there was none.
                mPickedListener.temperaturePicked(currentTemperature);
                invalidate();
                break;
        }
        return true;
    }

    private int ave(int s, int d, double p) {
        return (int)(d * p + s * (1.0 - p));
    }

    public interface OnPickingTemperatureListener {
        public void temperaturePicked(int temp);
    }
}
