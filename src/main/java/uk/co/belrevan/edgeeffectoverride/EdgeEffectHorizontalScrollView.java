/*
 * Scroll view whose edge-effect colour goes through a ContextWrapperEdgeEffect. Every constructor
 * hands the superclass that wrapper in place of the caller's context, then applies a default
 * colour from a colour resource. Later colour changes are forwarded to the wrapper that
 * getContext() returns.
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.belritix.commonresourceslib.R;

public class EdgeEffectHorizontalScrollView extends HorizontalScrollView {

    ///////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////


    public EdgeEffectHorizontalScrollView(Context context) {
        this(context, null);
    }


    public EdgeEffectHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EdgeEffectHorizontalScrollView(final Context context, AttributeSet attrs, int defStyle) {
        // Both shorter constructors chain here, so getContext() is always the wrapper. The cast in
        // setEdgeEffectColor depends on this and would fail with any other context.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        init(context, attrs, defStyle);
    }

    ///////////////////////////////////////////////////////////////
    // Other Methods
    ///////////////////////////////////////////////////////////////


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The colour is resolved against the caller's context, not the wrapper.
        setEdgeEffectColor(ContextCompat.getColor(context, R.color.dd_2017_theme_green));
    }


    /**
     * Changes the colour of the edge effects
     *
     * @param edgeEffectColor the colour value
     */
    @Override
    public void setEdgeEffectColor(int edgeEffectColor) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(edgeEffectColor);
    }

}
