/*
 * Binds the on/off container and its two buttons from an inflated layout into fields inherited
 * from RemoteControlDetailsViewHolder, then marks the holder as initialised.
 */
package com.belritix.designstudiolib.business.remotecontrol;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.designstudiolib.R;
import com.belritix.ui.remotecontrol.RemoteControlDetailsViewHolder;

public class RemoteControlDetailsViewHolderImpl extends RemoteControlDetailsViewHolder {

    public int layout_resId = R.layout.widget_deft_tor_control;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    RemoteControlDetailsViewHolderImpl(){
        super(false);
    }

    @Override
    public void initView(Activity activity, View inflate) {

        llOnOffContainer             = (ViewGroup) inflate.findViewById(R.id.llOnOffContainer);
        bOn                          = (Button) inflate.findViewById(R.id.bOn);
        bOff                         = (Button) inflate.findViewById(R.id.bOff);

        // Called only after all three views are assigned, so the holder is never flagged
        // initialised while a field is still unbound.
        setViewInited();
    }
}
