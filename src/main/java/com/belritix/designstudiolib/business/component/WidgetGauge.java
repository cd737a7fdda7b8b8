/*
 * Shows a numeric device state as a round gauge: a rotating thumb over a square background, a
 * centred value label and optional min and max labels. refreshUI reads the range from the widget
 * descriptor, keeps the square views sized to the widget, takes the current value from the shared
 * DeviceData state store and then calls refreshUIStyle to turn the thumb. Four methods find the
 * state through the same lookup by target type, target key, state class id and property number.
 * The activation, observer and forced-activation methods use that lookup to mark the state active,
 * subscribe this widget to it, or pin it while the page is static, and then delegate to the
 * superclass.
 */
package com.belritix.designstudiolib.business.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import data.device.DeviceData;

import helpers.StringHelper;

import holders.ActionPermHolder;

import model.state.StateDescriptor;

public class WidgetGauge extends WidgetComplexRelativeView {

    // SUB VIEWS
    private View mContainer;
    private View mBackground;
    private View mThumb;
    private View mViewMinMaxContainer;
    private TextView mTextViewValue;
    private TextView mTextViewMinTitle;
    private TextView mTextViewMin;
    private TextView mTextViewMaxTitle;
    private TextView mTextViewMax;

    // DATA
    private int size;

    /**
     * Last successfully parsed value. A missing state or an empty value leaves the previous one in
     * place, and only a parse failure clears it.
     */
    public Float currentValue = null;
    /**
     * Appended to the value and to both bound labels; an empty unit from the state is stored as
     * "".
     */
    public String currentValueUnit = "";
    public float minValue = 0;
    public float maxValue = 100;
    public boolean showminmax = false;
    public float rotation = 0;

    //================================================================================
    // Life cycle
    //================================================================================

    public WidgetGauge(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float screenScale, boolean isPageStatic) {
        super(context, device, widgetDescriptor, screenScale, isPageStatic);
        LayoutInflater.from(context).inflate(R.layout.widget_gauge, this, true);

        this.mContainer = findViewById(R.id.mContainer);
        this.mBackground = findViewById(R.id.mBackground);
        this.mThumb = findViewById(R.id.mThumb);
        this.mViewMinMaxContainer = findViewById(R.id.mViewMinMaxContainer);
        this.mTextViewValue = findViewById(R.id.mTextViewValue);
        this.mTextViewMinTitle = findViewById(R.id.mTextViewMinTitle);
        this.mTextViewMin = findViewById(R.id.mTextViewMin);
        this.mTextViewMaxTitle = findViewById(R.id.mTextViewMaxTitle);
        this.mTextViewMax = findViewById(R.id.mTextViewMax);

        this.onFinishInflate();
    }

    //================================================================================
    // Refresh UI
    //================================================================================

    @Override
    public void refreshUI() {
        if (!isAttachedToWindow){
            return;
        }

        this.minValue = this.widgetDescriptor.getMin();
        this.maxValue = this.widgetDescriptor.getMax();
        this.showminmax = this.widgetDescriptor.showMinMax();

        Log.d("LD_TAG","DS | GAUGE minValue="+this.minValue+", maxValue="+this.maxValue);


        // Size is the widget's smaller side; the dimensions are already ints, so floor leaves them
        // unchanged. When the size changes, the container, background, thumb and value label are
        // all set to size by size, so they share one square.
        if (this.size != (int)Math.floor(Math.min(this.getWidth(), this.getHeight()))){
            this.size = (int)Math.floor(Math.min(this.getWidth(), this.getHeight()));

            ViewGroup.LayoutParams container_params = this.mContainer.getLayoutParams();
            if (container_params != null) {
                container_params.width = this.size;
                container_params.height = this.size;
                this.mContainer.setLayoutParams(container_params);
            }

            ViewGroup.LayoutParams gauge_rel_params = this.mBackground.getLayoutParams();
            if (gauge_rel_params != null) {
                gauge_rel_params.width = this.size;
                gauge_rel_params.height = this.size;
                this.mBackground.setLayoutParams(gauge_rel_params);
            }

            ViewGroup.LayoutParams gauge_ivgauge_params = this.mThumb.getLayoutParams();
            if (gauge_ivgauge_params != null) {
                gauge_ivgauge_params.width = this.size;
                gauge_ivgauge_params.height = this.size;
                this.mThumb.setLayoutParams(gauge_ivgauge_params);
            }

            ViewGroup.LayoutParams gauge_tvvalue_params = this.mTextViewValue.getLayoutParams();
            if (gauge_tvvalue_params != null) {
                gauge_tvvalue_params.width = this.size;
                gauge_tvvalue_params.height = this.size;
                this.mTextViewValue.setLayoutParams(gauge_tvvalue_params);
            }

            // Text is scaled against a 200 px reference side: a 300 px gauge gives ratio 1.5, so
            // the value text becomes 33 px and the four min and max texts become 18 px.
            float ratio = (float)this.size/200f;
            this.mTextViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*ratio);
            this.mTextViewMinTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*ratio);
            this.mTextViewMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*ratio);
            this.mTextViewMaxTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*ratio);
            this.mTextViewMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*ratio);

        }

        // A missing or non-numeric property number falls back to 0, and a parse failure is only
        // printed.
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only the first value entry of the state is read, and a value that does not parse as a
        // float resets currentValue to null.
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);
        if (state != null && state.getValue(0) != null && !TextUtils.isEmpty(state.getValue(0).getValue())){
            try {
                this.currentValue = Float.parseFloat(state.getValue(0).getValue());
                this.currentValueUnit = (TextUtils.isEmpty(state.getValue(0).getUnit()) ? "" : state.getValue(0).getUnit());
            } catch (NumberFormatException e) {
                this.currentValue = null;
            }
        }

        if (this.currentValue == null){
            // "--" marks an unknown value; the thumb stays where it was, because refreshUIStyle
            // returns early on null.
            this.mTextViewValue.setText("--");
        } else {
            this.mTextViewValue.setText(StringHelper.round(this.currentValue) + (this.currentValueUnit != null ? this.currentValueUnit : ""));
        }
        // The bounds carry the current value's unit, which is the empty string until a unit has
        // been read.
        this.mTextViewMin.setText(StringHelper.round(this.minValue) + (this.currentValueUnit != null ? this.currentValueUnit : ""));
        this.mTextViewMax.setText(StringHelper.round(this.maxValue) + (this.currentValueUnit != null ? this.currentValueUnit : ""));

        // INVISIBLE rather than GONE keeps the space of the hidden labels reserved, so the layout
        // does not shift when the option is toggled.
        this.mViewMinMaxContainer.setVisibility(this.showminmax ? View.VISIBLE : View.INVISIBLE);

        refreshUIStyle();
    }

    /**
     * Maps the value linearly onto a 266-degree sweep centred on zero, from -133 at minValue to
     * +133 at maxValue. With range 0..100, a value of 25 gives 25*266/100-133 = -66.5 degrees and
     * 50 gives 0. The target is an absolute rotation animated over 150 ms, so repeating a refresh
     * with the same value does not move the thumb further.
     */
    public void refreshUIStyle() {
        if (this.currentValue == null){
            return;
        }
        float value = (this.currentValue - this.minValue)*266/(this.maxValue - this.minValue) - 133;
        this.mThumb.animate().rotation(value).setDuration(150).start();
    }

    //================================================================================
    // State management
    //================================================================================

    @Override
    public void stateActivationManagement() {
        // Resolves the state with the same four keys refreshUI uses, so the state marked active is
        // the one the gauge reads.
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);
        if (state != null) {
            state.setActive();
        }

        super.stateActivationManagement();
    }

    @Override
    public void observerManagement(boolean isAdding) {
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Adding and removing each look the state up anew. If the descriptor parameters change
        // between the two calls, removal targets a different state and this widget stays
        // registered on the first.
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);

        if (state != null) {
            if (isAdding) {
                state.addObserver(this);
            } else {
                state.deleteObserver(this);
            }
        }
        super.observerManagement(isAdding);
    }


    @Override
    public void stateForceActivationManagement(boolean isAdding) {
        // Forced activation applies only to static pages; on other pages the method returns
        // without reaching the superclass either.
        if (!isPageStatic){
            return;
        }
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);

        // When DeviceData has no such state, only the superclass step runs; each add needs a later
        // remove with the same parameters.
        if (state != null) {
            if (isAdding) {
                state.addForcedActive();
            } else {
                state.removeForcedActive();
            }
        }
        super.stateForceActivationManagement(isAdding);
    }

    //================================================================================
    // Action perm holder
    //================================================================================

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
