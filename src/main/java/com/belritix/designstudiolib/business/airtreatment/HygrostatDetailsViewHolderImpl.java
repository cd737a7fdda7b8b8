/*
 * Binds the controls of a hygrostat details panel: an on/off pair, and a setpoint section with
 * minus and plus buttons, a percentage text and a seek bar. The owner inflates the layout named by
 * getLayout_resId and passes the result to initView, which fills the inherited view fields from
 * it.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.airtreatment.HygrostatDetailsViewHolder;

public class HygrostatDetailsViewHolderImpl extends HygrostatDetailsViewHolder {


    public int layout_resId = R.layout.widget_deft_lighting_control;
    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    HygrostatDetailsViewHolderImpl(){
        super(false);
    }

    @Override
    public void initView(Activity activity, View masterLayout) {
        llOnOffContainer = (ViewGroup) masterLayout.findViewById(R.id.llOnOffContainer);
        bOn = (Button) masterLayout.findViewById(R.id.bOn);
        bOff = (Button) masterLayout.findViewById(R.id.bOff);
        vSeparator0 = masterLayout.findViewById(R.id.vSeparator0);

        llContainerConsigne = (ViewGroup) masterLayout.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton) masterLayout.findViewById(R.id.ibMinus);
        ibPlus = (ImageButton) masterLayout.findViewById(R.id.ibPlus);
        tvPercentage = (TextView) masterLayout.findViewById(R.id.tvPercentage);
        rlContainerConsigneBar = (ViewGroup) masterLayout.findViewById(R.id.rlContainerConsigneBar);
        sbValue = (SeekBar) masterLayout.findViewById(R.id.sbValue);

        // Last step, after all ten lookups, so the view is flagged as initialised only once every
        // field has been set.
        setViewInited();
    }
}
