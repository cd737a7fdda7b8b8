/*
 * Draws a horizontal hue strip under a vertical fade toward white, and turns touches on it into
 * colors. The constructor builds both gradient shaders for the given width and height. onDraw
 * paints them in order and adds a ring cursor at the last touch. On each down or move,
 * onTouchEvent clamps the touch into the view, computes the color with interpColor and sends it to
 * mListener; on release it sends the last color to mPickedListener.
 */
package com.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerBarView extends View {
    public OnColorChangedListener mListener;
    public OnPickingColorListener mPickedListener;
    private Context context;
    private Paint cursorPaint;
    /**
     * A value of -1 means no touch has happened yet, so onDraw skips the cursor until the first
     * down or move.
     */
    private float currentX = -1f, currentY = -1f;
    private int currentColor;

    private Paint mPaint;
    private Paint mPaintWhite;
    /**
     * Hue stops shared by the drawn gradient and by interpColor. The last stop repeats the first,
     * so both ends of the strip show the same hue.
     */
    private final int[] mColors;

    /**
     * width and height only shape the gradients, while interpColor uses the laid-out size, so the
     * picked colors match the drawing only when these equal the view's real size.
     */
    public ColorPickerBarView(Context context, OnColorChangedListener l, OnPickingColorListener pickedListener, int color, int width, int height) {
        super(context);
        this.context = context;
        currentColor = color;
        mListener = l;
        mPickedListener = pickedListener;
        mColors = new int[] {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
                0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        Shader s = new LinearGradient(0, 0, width, 0, mColors, null, Shader.TileMode.CLAMP);
        Shader sWhite = new LinearGradient(0, 0, 0, height, new int[] { 16777215, Color.WHITE}, null, Shader.TileMode.CLAMP);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);

        mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWhite.setShader(sWhite);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(0xAA000000);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(mPaint);
        // This is drawn after mPaint so the vertical fade lies over the hues. It ends in
        // Color.WHITE at the bottom, matching interpColor, which adds more brightness as y grows.
        canvas.drawPaint(mPaintWhite);
        if (currentX >= 0 && getWidth() > 0)
        {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.getResources().getDisplayMetrics());
            canvas.drawCircle(currentX, currentY, radius, cursorPaint);
        }
    }

    public interface OnColorChangedListener {
        public void colorChanged(int color);
    }

    /**
     * Finds the gradient segment under x, blends its two end stops linearly, then lifts r, g and b
     * by y scaled to 0..255. Empty stops or a zero width return 0.
     */
    private int interpColor(int colors[], float x, float y, int width, int height) {
        if (width <= 0 || colors.length == 0)
            return 0x000000;
        if (colors.length == 1)
            return colors[0];
        if (x < 0)
            x = 0;
        if (x > width)
            x = width;
        // Integer division. With width 600 and 7 stops, segment is 100, so x = 150 gives section 1
        // and relativeX 0.5, halfway between stops 1 and 2.
        double segment = width / (colors.length - 1);
        int section = (int)Math.floor(x / segment);
        double relativeX = (x - section * segment) / segment;
        // Reached only when x equals the right edge, where no next stop exists to blend with.
        if (section >= colors.length - 1)
            return colors[colors.length - 1];

        int c0 = colors[section];
        int c1 = colors[section + 1];

        int a = ave(Color.alpha(c0), Color.alpha(c1), relativeX);
        int r = ave(Color.red(c0), Color.red(c1), relativeX);
        int g = ave(Color.green(c0), Color.green(c1), relativeX);
        int b = ave(Color.blue(c0), Color.blue(c1), relativeX);

        // Example: y = 50 with height 100 gives 127.5, truncated to 127 below. A stop blend of r
        // 127, g 255, b 0 then becomes 254, 255, 127, with each channel capped at 255.
        y = y * 255 / height;
        y = Math.max(0, Math.min(255, y));

        r = Math.min(255, (int)y + r);
        g = Math.min(255, (int)y + g);
        b = Math.min(255, (int)y + b);

        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // This keeps a scrolling parent from taking over the gesture while the finger
                // drags across the strip. It is released again on ACTION_UP.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                currentX = Math.max(0, Math.min(getWidth(), event.getX()));
                currentY = Math.max(0, Math.min(getHeight(), event.getY()));
                currentColor = interpColor(mColors, currentX, currentY, getWidth(), getHeight());
                // mListener and mPickedListener are called without a null check, so both must be
                // set before the first touch.
                mListener.colorChanged(currentColor);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // Reports the color from the last down or move. A release with no earlier move
                // reports the color passed to the constructor.
                mPickedListener.colorPicked(currentColor);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Linear blend where p = 0 gives s and p = 1 gives d. The cast truncates, so ave(255, 0, 0.5)
     * is 127.
     */
    private int ave(int s, int d, double p) {
        return (int)(d * p + s * (1.0 - p));
    }
}
