/*
 * Supplies the widget_ld_control_thermostat_univ layout to ThermostatUnivDetailsViewHolder and
 * binds its views with ButterKnife rather than with individual lookups.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatUnivDetailsViewHolder;

public class ThermostatUnivDetailsViewHolderImpl extends ThermostatUnivDetailsViewHolder {

	public int layout_resId = R.layout.widget_ld_control_thermostat_univ;

	ThermostatUnivDetailsViewHolderImpl() {
		super(false);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public void initView(Activity activity, View view) {
		/**
		 * =====================================================================================================
		 * Initialisation de tous les Widgets manipulés
		 */
		ButterKnife.bind(this, view);
		setViewInited();
	}

}
