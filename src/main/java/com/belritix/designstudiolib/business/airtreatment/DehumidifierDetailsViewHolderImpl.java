/*
 * Binds the on/off part of a dehumidifier details panel. getLayout_resId supplies the layout its
 * owner inflates; initView then looks up the container and the On and Off buttons in that inflated
 * view, stores them in inherited fields and marks the view as initialised.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.designstudiolib.R;
import com.belritix.ui.airtreatment.DehumidifierDetailsViewHolder;

public class DehumidifierDetailsViewHolderImpl extends DehumidifierDetailsViewHolder {


    public int layout_resId = R.layout.widget_deft_tor_control;
    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    DehumidifierDetailsViewHolderImpl(){
        super(false);
    }

    @Override
    public void initView(Activity activity, View masterLayout) {
        llOnOffContainer = (ViewGroup) masterLayout.findViewById(R.id.llOnOffContainer);
        bOn = (Button) masterLayout.findViewById(R.id.bOn);
        bOff = (Button) masterLayout.findViewById(R.id.bOff);

        setViewInited();
    }
}
