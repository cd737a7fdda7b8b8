/*
 * Binds the controls of the VMC details layout to fields inherited from VMCDetailsViewHolder.
 * getLayout_resId supplies the layout to inflate. initView then looks up every control in the
 * inflated view and finally marks the holder as initialised.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.airtreatment.VMCDetailsViewHolder;

public class VMCDetailsViewHolderImpl extends VMCDetailsViewHolder {


    /**
     * Public and mutable; getLayout_resId returns whatever value it holds at call time.
     */
    public int layout_resId = R.layout.dimmer_vmc;


    /**
     * Package-private, so only classes in this package can create it; passes false to the
     * superclass constructor.
     */
    VMCDetailsViewHolderImpl() {
        super(false);
    }


    @Override
    public int getLayout_resId() {
        return layout_resId;
    }


    @Override
    public void initView(Activity parent, View v) {
        // Field and id names differ here (llCcontainerOnOff is bound to llOnOffContainer);
        // findViewById returns null if the id is missing from the layout.
        llCcontainerOnOff = (LinearLayout) v.findViewById(R.id.llOnOffContainer);
        bOn = (Button) v.findViewById(R.id.bOn);
        bOff = (Button) v.findViewById(R.id.bOff);
        llCcontainerfan = (LinearLayout) v.findViewById(R.id.llCcontainerfan);
        ibFan1 = (ImageButton) v.findViewById(R.id.ibFan1);
        ibFan2 = (ImageButton) v.findViewById(R.id.ibFan2);
        llContainerConsigne = (LinearLayout) v.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton) v.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) v.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) v.findViewById(R.id.ibPlus);


        llContainerMode = (LinearLayout) v.findViewById(R.id.llContainerMode);
        // The four big mode buttons map to ids ibMode1..4 and the five small ones to ibMode5..9,
        // so ibModeSmall1 is ibMode5 and so on.
        ibModeBig1 = (ImageButton) v.findViewById(R.id.ibMode1);
        ibModeBig2 = (ImageButton) v.findViewById(R.id.ibMode2);
        ibModeBig3 = (ImageButton) v.findViewById(R.id.ibMode3);
        ibModeBig4 = (ImageButton) v.findViewById(R.id.ibMode4);
        ibModeSmall1 = (ImageButton) v.findViewById(R.id.ibMode5);
        ibModeSmall2 = (ImageButton) v.findViewById(R.id.ibMode6);
        ibModeSmall3 = (ImageButton) v.findViewById(R.id.ibMode7);
        ibModeSmall4 = (ImageButton) v.findViewById(R.id.ibMode8);
        ibModeSmall5 = (ImageButton) v.findViewById(R.id.ibMode9);

        llContainerConsigneVentRate = (LinearLayout) v.findViewById(R.id.llContainerConsigneVentRate);
        ibMinusVentRate = (ImageButton) v.findViewById(R.id.ibMinusVentRate);
        tvPercentageVentRate = (TextView) v.findViewById(R.id.tvPercentageVentRate);
        ibPlusVentRate = (ImageButton) v.findViewById(R.id.ibPlusVentRate);
        // Bound to the id container_vent_rate, which does not follow the field's naming.
        rlContainerVentRate = (RelativeLayout) v.findViewById(R.id.container_vent_rate);
        sbValue = (SeekBar) v.findViewById(R.id.sbValue);

        vSeparator0 = v.findViewById(R.id.vSeparator0);
        vSeparator1 = v.findViewById(R.id.vSeparator1);
        vSeparator2 = v.findViewById(R.id.vSeparator2);

        // Called after all lookups, so the holder is marked initialised only once every field has
        // been assigned.
        setViewInited();
    }
}
