package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Context given to the edge-effect views: it keeps their edge glow colour and, before Android 5
 * (where the glow is drawn from the overscroll_edge and overscroll_glow drawables), serves those
 * drawables tinted with it. From Android 5 on the platform draws the glow with the theme's
 * colour.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    private ResourcesEdgeEffect mResourcesEdgeEffect;
    /**
     * Stays 0 until setEdgeEffectColor. With SRC_IN, colour 0 (transparent) makes the tinted glow
     * invisible.
     */
    private int mColor;

    public ContextWrapperEdgeEffect(Context context) {
        super(context);
    }

    public void setEdgeEffectColor(int color) {
        mColor = color;
    }

    @Override
    public Resources getResources() {
        // From Android 5 on, the base resources are returned untouched and mColor is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.getResources();
        }
        // Made once and then reused. getDrawable reads mColor at each call, so a later colour
        // applies to drawables fetched after it is set.
        if (mResourcesEdgeEffect == null) {
            Resources resources = super.getResources();
            mResourcesEdgeEffect = new ResourcesEdgeEffect(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        }
        return mResourcesEdgeEffect;
    }

    private class ResourcesEdgeEffect extends Resources {
        private final int overscrollEdge;
        private final int overscrollGlow;

        ResourcesEdgeEffect(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
            // getIdentifier gives 0 for a name that is not found, hence the resId != 0 test below.
            overscrollEdge = getIdentifier("overscroll_edge", "drawable", "android");
            overscrollGlow = getIdentifier("overscroll_glow", "drawable", "android");
        }

        @Override
        public Drawable getDrawable(int resId) throws Resources.NotFoundException {
            Drawable drawable = super.getDrawable(resId);
            if (drawable != null && resId != 0 && (resId == overscrollEdge || resId == overscrollGlow)) {
                drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
            }
            return drawable;
        }
    }
}
