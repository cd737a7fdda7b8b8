/*
 * Binds the scene controls from an inflated layout into fields inherited from
 * SceneDetailsViewHolder. These are an on/off container with an action button, and a setpoint row
 * of a minus button, a value text and a plus button, plus a separator view.
 */
package com.belritix.designstudiolib.business.scenario;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.scenario.SceneDetailsViewHolder;

public class SceneDetailsViewHolderImpl extends SceneDetailsViewHolder {

    public int layout_resId = R.layout.dimmer_scene_scenario;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    SceneDetailsViewHolderImpl(){
        super(false);
    }

    @Override
    public void initView(Activity activity, View inflate) {

        llCcontainerOnOff           = (LinearLayout) inflate.findViewById(R.id.llOnOffContainer);
        bAction                     = (Button) inflate.findViewById(R.id.bAction);
        llContainerConsigne         = (LinearLayout) inflate.findViewById(R.id.llContainerConsigne);
        ibMinus                     = (ImageButton) inflate.findViewById(R.id.ibMinus);
        tvConsigne                  = (TextView) inflate.findViewById(R.id.tvConsigne);
        ibPlus                      = (ImageButton) inflate.findViewById(R.id.ibPlus);
        vSeparator0                 = inflate.findViewById(R.id.vSeparator0);

        // Set last, so the holder is flagged initialised only after all seven views are assigned.
        setViewInited();
    }
}
