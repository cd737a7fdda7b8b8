/*
 * List view that is built on a ContextWrapperEdgeEffect instead of the caller's context. Once the
 * superclass is set up, it takes a default edge-effect colour from a resource. setEdgeEffectColor
 * passes each colour on to the wrapper that getContext() returns.
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belritix.commonresourceslib.R;

public class EdgeEffectListView extends ListView {

    ///////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////


    public EdgeEffectListView(Context context) {
        this(context, null);
    }


    public EdgeEffectListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EdgeEffectListView(final Context context, AttributeSet attrs, int defStyle) {
        // Each constructor path reaches this call, which is what makes the cast to
        // ContextWrapperEdgeEffect in setEdgeEffectColor hold.
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        init(context, attrs, defStyle);
    }

    ///////////////////////////////////////////////////////////////
    // Other Methods
    ///////////////////////////////////////////////////////////////


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The colour resource is looked up through the original context passed in.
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
