/*
 * Draws a color ring and maps the touch angle around the center to a color from a fixed list of
 * stops. The constructor converts the dp sizes to pixels, builds a sweep shader and sets the
 * stroke. onMeasure sizes the view to twice the center offsets. On each down or move outside the
 * small center circle, onTouchEvent interpolates a color, reports it to mListener and redraws.
 * Touches that start inside the center circle only update highlight state. Every release reports
 * the current color to mPickedListener.
 */
package com.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final float PI = 3.1415925f;
    private final int[] mColors;

    public OnColorChangedListener mListener;
    public OnPickingColorListener mPickedListener;
    private Paint mPaint;
    private Paint mCenterPaint;
    private Context context;
    private int currentColor;
    private int CENTER_X;
    private int CENTER_Y;

    private int CENTER_RADIUS;
    /**
     * The parameters come in the order height then width. width becomes CENTER_X, which sets half
     * the measured width and the ring's outer radius, and height becomes CENTER_Y. Both are dp
     * values converted to pixels.
     */
    public ColorPickerView(Context c, OnColorChangedListener l, OnPickingColorListener pickedListener, int color, int height, int width) {
        super(c);
        context = c;
        CENTER_X = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
        CENTER_Y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
        // This is the radius of the center circle that is excluded from picking, 25 dp in pixels.
        CENTER_RADIUS = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        mListener = l;
        mPickedListener = pickedListener;
        currentColor = color;
        // Nine stops spread evenly around the ring. The two equal WHITE stops produce a flat band
        // from unit 4/8 to 5/8, and the last stop repeats the first so the ring closes without a
        // seam.
        mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
                0xFF00FFFF, Color.WHITE, Color.WHITE, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000 };

        // The gradient is centered at the origin because onDraw translates the canvas to the view
        // center before drawing.
        Shader s = new SweepGradient(0, 0, mColors, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, context.getResources().getDisplayMetrics()));

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(color);
        mCenterPaint.setStrokeWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
    }

    public interface OnColorChangedListener {
        public void colorChanged(int color);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is pulled in by half the stroke width so the thick stroke stays within the 2
        // × CENTER_X box set by onMeasure.
        float r = CENTER_X - mPaint.getStrokeWidth()*0.5f;

        canvas.translate(CENTER_X, CENTER_Y);
        canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the size always comes from the constructor values.
        setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
    }

    /**
     * Rounded blend. ave(0, 255, 0.4) is 0 + round(102.0), which is 102.
     */
    private int ave(int s, int d, float p) {
        return s + java.lang.Math.round(p * (d - s));
    }

    /**
     * Example with nine stops: unit 0.3 gives p = 2.4, so i = 2 and the fraction is 0.4. Blending
     * stops 2 and 3 gives r 0, g 102, b 255. Values outside 0..1 return the end stops, so i + 1
     * never runs past the array.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }


    /**
     * Set on ACTION_DOWN to whether the gesture began inside the center circle. It holds for the
     * whole gesture, so a drag that starts in the center never picks from the ring.
     */
    private boolean mTrackingCenter;
    /**
     * Tracks whether a center-started gesture is still inside the circle. It is only changed, with
     * a redraw, when that changes.
     */
    private boolean mHighlightCenter;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        // The distance is measured from the view center in pixels and compared against
        // CENTER_RADIUS.
        boolean inCenter = java.lang.Math.sqrt(x*x + y*y) <= CENTER_RADIUS;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTrackingCenter = inCenter;
                if (inCenter) {
                    mHighlightCenter = true;
                    invalidate();
                    break;
                }
                // a touch outside the center is handled like a move
            case MotionEvent.ACTION_MOVE:
                if (mTrackingCenter) {
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter;
                        invalidate();
                    }
                } else {
                    // Screen y points down, so the angle grows clockwise, the same direction the
                    // sweep gradient uses.
                    float angle = (float)java.lang.Math.atan2(y, x);
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = angle/(2*PI);
                    if (unit < 0) {
                        unit += 1;
                    }
                    currentColor = interpColor(mColors, unit);
                    mListener.colorChanged(currentColor);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release always reports currentColor, including after a center-only gesture.
                // That is the last ring color, or the constructor color if the ring was never
                // touched.
                mPickedListener.colorPicked(currentColor);
                invalidate();
                break;
        }
        return true;
    }
}
