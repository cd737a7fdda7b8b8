/*
 * Binds the water-treatment details layout to the on/off fields of its base view holder.
 * getLayout_resId tells SmallWaterTreatControl which layout to inflate. initView then finds the
 * container and both buttons in that inflated view and calls setViewInited once all three fields
 * are assigned.
 */
package com.belritix.designstudiolib.business.watertreatment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.designstudiolib.R;
import com.belritix.ui.watertreatment.WaterTreatDetailsViewHolder;

public class WaterTreatDetailsViewHolderImpl extends WaterTreatDetailsViewHolder {

    public int layout_resId = R.layout.widget_deft_tor_control;

    WaterTreatDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View customView) {

        llOnOffContainer = (ViewGroup) customView.findViewById(R.id.llOnOffContainer);
        bOn = (Button) customView.findViewById(R.id.bOn);
        bOff = (Button) customView.findViewById(R.id.bOff);

        setViewInited();
    }
}
