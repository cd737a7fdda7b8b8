package com.belritix.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Conversions between dp and pixels, and screen sizes.
 */
public class DimensionHelper {

    /**
     * Widest a settings screen gets on a large screen, in dp.
     */
    private static final int SETTINGS_MAX_WIDTH_DP = 600;

    /**
     * Converts a value in dp to pixels for the context's screen density, truncated to an int.
     */
    public static int convertOneDpToPixel(float dp, Context context) {
        // Truncates rather than rounds: 1.5 dp at density 1.5 is 2.25 and gives 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getResolutionScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // The size follows the current orientation, so x is the width at the time of the call.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * On a large screen, the settings view is centred in a frame no wider than
     * SETTINGS_MAX_WIDTH_DP. On smaller screens the view is returned as it is.
     */
    public static View getSettingsDisplayLayout(View view, Context context) {
        // Only the size bits of screenLayout count; sizes rise from small to xlarge, so xlarge
        // gets the frame too.
        int screenLayoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayoutSize < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return view;
        }

        FrameLayout frame = new FrameLayout(context);
        // 600 dp at density 2 is 1200 px, so on a 1080 px wide screen the width is 1080.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.min(convertOneDpToPixel(SETTINGS_MAX_WIDTH_DP, context), getResolutionScreen(context).x),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        // These params replace the view's own; the caller must use the returned frame, not the
        // view.
        frame.addView(view, params);
        return frame;
    }
}
