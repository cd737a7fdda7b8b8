/*
 * Keeps text on a single ellipsized line and steps the text size down until the last line shows no
 * ellipsis. onMeasure first restores the largest size seen so far and measures. onMeasureRecusive
 * then shrinks and remeasures repeatedly, with a floor of 5 px.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SingleLineTextView extends TextView {

    /**
     * Largest text size in px seen in onMeasure. It only grows, so a smaller size set from outside
     * is undone on the next measure.
     */
    private float maxSize = 5f;

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public SingleLineTextView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float sizePx = getTextSize();
        if (sizePx > maxSize) {
            maxSize = sizePx;
        } else if (maxSize > sizePx) {
            // Starting each pass from the largest size lets text grow back once the view gets
            // wider.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        onMeasureRecusive(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onMeasureRecusive(int widthMeasureSpec, int heightMeasureSpec) {
        Layout layout = getLayout();
        if (null != layout) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    float oldSizePx = getTextSize();
                    float sizePx = oldSizePx;
                    // we have been ellipsized, reduce the text size
                    if (ellipsisCount > 5) {
                        sizePx -= 3;
                    } else if (ellipsisCount > 2) {
                        sizePx -= 2;
                    } else {
                        sizePx -= 1;
                    }
                    // Recursion ends once the size reaches 5 px or the text fits, since each step
                    // lowers the size by at least 1 px.
                    if (oldSizePx > 5) {
                        if (sizePx < 5f) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, 5f);
                        } else {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
                        }
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        // recurse
                        onMeasureRecusive(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }
}
