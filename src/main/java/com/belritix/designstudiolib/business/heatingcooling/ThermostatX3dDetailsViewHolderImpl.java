/*
 * Connects a thermostat details screen to its Android layout. getLayout_resId names the layout to
 * inflate, and initView fills the image views, containers, buttons and text views inherited from
 * ThermostatX3dDetailsViewHolder by id lookup in a view built from that layout. Any id absent from
 * that tree leaves its field null, since findViewById returns null when nothing matches.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatX3dDetailsViewHolder;

public class ThermostatX3dDetailsViewHolderImpl extends ThermostatX3dDetailsViewHolder {

    /**
     * Public and not final, so another layout can be set before getLayout_resId is read, as long
     * as it holds every id initView needs.
     */
    public int layout_resId = R.layout.dimmer_thermostat_flat;

    /**
     * Package-private, so only classes in this package can create an instance.
     */
    ThermostatX3dDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity ctx, View view) {

        // Each result is cast to its widget type; a view of another class under one of these ids
        // throws ClassCastException here.
        ivThermModeChaud = (ImageView)view.findViewById(R.id.ivThermModeChaud);
        ivThermModeFroid = (ImageView)view.findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView)view.findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView)view.findViewById(R.id.ivThermModeAuto);
        llContainerThermMode = (ViewGroup)view.findViewById(R.id.llContainerThermMode);
        llContainerFlags = (ViewGroup)view.findViewById(R.id.llContainerFlags);
        vSeparator0 = view.findViewById(R.id.vSeparator0);
        llContainerMode = (LinearLayout)view.findViewById(R.id.llContainerMode);
        vSeparator1 = view.findViewById(R.id.vSeparator1);
        llContainerConsigne = (LinearLayout)view.findViewById(R.id.llContainerConsigne);
        ibMode1 = (ImageButton)view.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton)view.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton)view.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton)view.findViewById(R.id.ibMode4);
        ibMode5 = (ImageButton)view.findViewById(R.id.ibMode5);
        ibMinus = (ImageButton)view.findViewById(R.id.ibMinus);
        tvConsigne = (TextView)view.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton)view.findViewById(R.id.ibPlus);
        ivFlag1 = (ImageView)view.findViewById(R.id.ivFlag1);
        ivFlag2 = (ImageView)view.findViewById(R.id.ivFlag2);
        ivFlag3 = (ImageView)view.findViewById(R.id.ivFlag3);
        tvPowerState = (TextView)view.findViewById(R.id.tvPowerState);
        ivParams = (ImageView)view.findViewById(R.id.ivParams);

        // Runs only after every field has been assigned.
        setViewInited();

    }

}
