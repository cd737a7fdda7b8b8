/*
 * Connects a thermostat details screen to its Android layout. getLayout_resId names the layout to
 * inflate, and initView fills the buttons, containers, text views and separators inherited from
 * ThermostatZwaveDetailsViewHolder by id lookup in a view built from that layout. Any id absent
 * from that tree leaves its field null, because findViewById returns null when nothing matches.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatZwaveDetailsViewHolder;

public class ThermostatZwaveDetailsViewHolderImpl extends ThermostatZwaveDetailsViewHolder {

    /**
     * Public and not final, so another layout can be set before getLayout_resId is read, provided
     * it holds every id initView looks up.
     */
    public int layout_resId = R.layout.dimmer_thermostat_zwave;

    /**
     * Package-private, so only classes in this package can create an instance.
     */
    ThermostatZwaveDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity ctx, View view) {

        // Each result is cast to its widget type, so a view of another class under one of these
        // ids throws ClassCastException here.
        llContainerMode1 = (LinearLayout)view.findViewById(R.id.llContainerMode1);
        llContainerMode2 = (LinearLayout)view.findViewById(R.id.llContainerMode2);
        ibMode1 = (ImageButton)view.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton)view.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton)view.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton)view.findViewById(R.id.ibMode4);
        ibMode5 = (ImageButton)view.findViewById(R.id.ibMode5);
        ibMode6 = (ImageButton)view.findViewById(R.id.ibMode6);
        ibMode7 = (ImageButton)view.findViewById(R.id.ibMode7);
        llContainerValues = (LinearLayout)view.findViewById(R.id.llContainerValues);
        tvTemperature = (TextView)view.findViewById(R.id.tvTemperature);
        tvHumidity = (TextView)view.findViewById(R.id.tvHumidity);
        llContainerConsigne = (LinearLayout)view.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton)view.findViewById(R.id.ibMinus);
        tvConsigne = (TextView)view.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton)view.findViewById(R.id.ibPlus);
        llContainerConsigne2 = (LinearLayout)view.findViewById(R.id.llContainerConsigne2);
        ibMinus2 = (ImageButton)view.findViewById(R.id.ibMinus2);
        tvConsigne2 = (TextView)view.findViewById(R.id.tvConsigne2);
        ibPlus2 = (ImageButton)view.findViewById(R.id.ibPlus2);
        vSeparator0 = view.findViewById(R.id.vSeparator0);
        vSeparator1 = view.findViewById(R.id.vSeparator1);
        vSeparator2 = view.findViewById(R.id.vSeparator2);
        vSeparator3 = view.findViewById(R.id.vSeparator3);

        // Runs only after all lookups are assigned.
        setViewInited();

    }

}
