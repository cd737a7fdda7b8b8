/*
 * Vertical scroll view that is created with a ContextWrapperEdgeEffect around the given context.
 * After construction it sets a default edge-effect colour taken from a colour resource.
 * setEdgeEffectColor hands the colour to that wrapper, reached through getContext().
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.belritix.commonresourceslib.R;

public class EdgeEffectScrollView extends ScrollView {

    ///////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////


    public EdgeEffectScrollView(Context context) {
        this(context, null);
    }


    public EdgeEffectScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EdgeEffectScrollView(final Context context, AttributeSet attrs, int defStyle) {
        // All three constructors end here, so getContext() always returns the wrapper the cast in
        // setEdgeEffectColor expects.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        init(context, attrs, defStyle);
    }

    ///////////////////////////////////////////////////////////////
    // Other Methods
    ///////////////////////////////////////////////////////////////


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The colour comes from the caller's context rather than the wrapper.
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
