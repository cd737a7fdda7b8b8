/*
 * Supplies the Netatmo details layout id to its base holder, which is built with false, and binds
 * annotated view fields with ButterKnife before marking the view as initialised.
 */
package com.belritix.designstudiolib.business.sensor;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;

import com.belritix.designstudiolib.R;
import com.belritix.ui.sensor.NetatmoDetailsViewHolder;

public class NetatmoDetailsViewHolderImpl extends NetatmoDetailsViewHolder {

    public int layout_resId = R.layout.widget_ld_control_sensor_netatmo;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }
    NetatmoDetailsViewHolderImpl() {
        super (false);
    }

    @Override
    public void initView(Activity activity, View view)
    {
        ButterKnife.bind(this, view);
        setViewInited();
    }

}
