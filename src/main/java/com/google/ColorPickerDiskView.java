/*
 * Draws a round color disk, with hue changing by angle and fading toward white at the center, and
 * maps touches to the color shown under the finger. The constructor fixes the center and radius
 * from the given size and builds a sweep shader plus a radial white overlay. On each down or move,
 * onTouchEvent turns the touch's angle and distance into a color, reports it to mListener and
 * redraws the cursor. On release, it reports the last color to mPickedListener.
 */
package com.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDiskView extends View {
    public OnColorChangedListener mListener;
    public OnPickingColorListener mPickedListener;
    private Context context;
    private Paint cursorPaint;
    private float currentX = -1f, currentY = -1f;
    private int currentColor;
    /**
     * Half the constructed width. It also serves as the disk radius for drawing and for the
     * distance scale in onTouchEvent, so a height smaller than the width crops the disk.
     */
    private int CENTER_X;
    private int CENTER_Y;

    private Paint mPaint;
    private Paint mPaintWhite;
    /**
     * The last stop repeats the first, so the sweep has no seam where the angle wraps from 1 back
     * to 0.
     */
    private final int[] mColors;

    public ColorPickerDiskView(Context context, OnColorChangedListener l, OnPickingColorListener pickedListener, int color, int width, int height) {
        super(context);
        this.context = context;
        CENTER_X = width / 2;
        CENTER_Y = height / 2;
        currentColor = color;
        mListener = l;
        mPickedListener = pickedListener;
        mColors = new int[] {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
                0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        Shader s = new SweepGradient(CENTER_X, CENTER_Y, mColors, null);
        // The overlay shares the disk's center and radius and starts at Color.WHITE in the middle,
        // so the drawn fade matches the mix toward white done in onTouchEvent.
        Shader sWhite = new RadialGradient(CENTER_X, CENTER_Y, CENTER_X, new int[] { Color.WHITE, 16777215}, null, Shader.TileMode.CLAMP);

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
        if (currentX >= 0 && getWidth() > 0)
        {
        }
        // The sweep disk is drawn first and the white overlay second, both with radius CENTER_X.
        // The cursor comes last so it stays visible.
        canvas.drawCircle(CENTER_X, CENTER_Y, CENTER_X, mPaint);
        canvas.drawCircle(CENTER_X, CENTER_Y, CENTER_X, mPaintWhite);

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
     * Here width is the stop count minus one, so each segment is exactly 1 unit wide and x is a
     * fractional stop index.
     */
    private int interpColor(int colors[], float x, int width) {
        if (width <= 0 || colors.length == 0)
            return 0x000000;
        if (colors.length == 1)
            return colors[0];
        if (x < 0)
            x = 0;
        if (x > width)
            x = width;
        double segment = width / (colors.length - 1);
        int section = (int)Math.floor(x / segment);
        double relativeX = (x - section * segment) / segment;
        // Only x equal to width gets here, which returns the final stop.
        if (section >= colors.length - 1)
            return colors[colors.length - 1];

        int c0 = colors[section];
        int c1 = colors[section + 1];

        int a = ave(Color.alpha(c0), Color.alpha(c1), relativeX);
        int r = ave(Color.red(c0), Color.red(c1), relativeX);
        int g = ave(Color.green(c0), Color.green(c1), relativeX);
        int b = ave(Color.blue(c0), Color.blue(c1), relativeX);

        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The touch is clamped to the view bounds, so a drag outside the view keeps the
                // cursor on the nearest edge.
                currentX = Math.max(0, Math.min(getWidth(), event.getX()));
                currentY = Math.max(0, Math.min(getHeight(), event.getY()));
                // The color follows the disk as drawn: the angle picks the hue and the distance
                // from the center sets how much white is mixed in.
                float dx = currentX - CENTER_X, dy = currentY - CENTER_Y;
                float unit = (float) (Math.atan2(dy, dx) / (2 * Math.PI));
                if (unit < 0)
                    unit += 1;
                // Example: a touch straight below the center gives unit 0.25, so x = 1.5. That
                // blends stops 1 and 2 half and half, giving r 127, g 255, b 0.
                int hue = interpColor(mColors, unit * (mColors.length - 1), mColors.length - 1);
                // p is 0 at the center and reaches 1 at the rim; touches beyond the rim in the
                // corners are capped at 1.
                double p = Math.min(1.0, Math.hypot(dx, dy) / CENTER_X);
                // ave blends from white at p = 0 to the pure hue at p = 1. At half the radius, the
                // hue above becomes r 191, g 255, b 127. Alpha is always opaque here.
                currentColor = Color.rgb(ave(255, Color.red(hue), p), ave(255, Color.green(hue), p), ave(255, Color.blue(hue), p));
                mListener.colorChanged(currentColor);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // This reports the color from the last down or move, or the constructor color if
                // the finger never moved.
                mPickedListener.colorPicked(currentColor);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Linear blend where p = 0 gives s and p = 1 gives d, truncated toward zero.
     */
    private int ave(int s, int d, double p) {
        return (int)(d * p + s * (1.0 - p));
    }
}
