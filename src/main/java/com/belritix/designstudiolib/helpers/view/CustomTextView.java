/*
 * Shrinks a TextView's text size so its current text fits the available width when the layout
 * changes. onLayout passes the text to calculateFontSize before the superclass lays out. That
 * method scales the size by the ratio of free width to measured text width, and never goes below
 * minFontSize. The size is only ever lowered, so text that already fits keeps its size.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

public class CustomTextView extends TextView {

    /**
     * Floor in pixels for the shrunk size. At 0 there is no effective floor.
     */
    private float minFontSize;
    private Paint paint;

    public float getMinFontSize() {
        return minFontSize;
    }

    public void setMinFontSize(float minFontSize) {
        this.minFontSize = minFontSize;
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        // Defaults to 10 px. The other constructors leave minFontSize at 0 unless the attribute is
        // set or setMinFontSize is called.
        minFontSize = a.getDimension(R.styleable.CustomTextView_minFontSize, 10.0f);
        a.recycle();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        minFontSize = a.getDimension(R.styleable.CustomTextView_minFontSize, 0f);
        a.recycle();
    }

    public CustomTextView(Context context) {
        super(context);
    }

    // Shrinks the text size so the text fits the available width, never below minFontSize
    private void calculateFontSize(String text) {
        if (!TextUtils.isEmpty(text) && getWidth() != 0) {
            // The view's own paint, so measureText uses the current text size and typeface.
            if (paint == null) {
                paint = getPaint();
            }
			float textSize = getTextSize();
			int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float width = paint.measureText(text);
			if (width > maxWidth) {
				// At 40 px, with text measuring 250 px against 200 px of room, the new size is 40
				// * 200 / 250 = 32 px.
				float newSize = textSize * (maxWidth / width);
				if (newSize > minFontSize) {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				} else {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
				}
			}
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only recalculated when bounds changed, so new text alone is not refitted until a layout
        // with changed bounds.
        if (changed) {
            calculateFontSize(getText().toString());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

}
