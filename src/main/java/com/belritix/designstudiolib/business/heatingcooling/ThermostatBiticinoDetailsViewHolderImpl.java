/*
 * Binds the views of the dimmer_thermostat_bticino layout to the fields declared in
 * ThermostatBticinoDetailsViewHolder. getLayout_resId names the layout to inflate. initView then
 * looks up each widget by id in the inflated view and finally calls setViewInited.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatBticinoDetailsViewHolder;

public class ThermostatBiticinoDetailsViewHolderImpl extends ThermostatBticinoDetailsViewHolder {

	public int layout_resId = R.layout.dimmer_thermostat_bticino;

	/**
	 * The constructor is package-private, so only classes in this package can create this holder.
	 */
	ThermostatBiticinoDetailsViewHolderImpl() {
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
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		// Each cast expects that widget type under the id. A different type throws
		// ClassCastException here, and an id missing from the layout leaves the field null.
		llContainerMode = (LinearLayout) view.findViewById(R.id.llContainerMode);
		llContainerConsigne = (LinearLayout) view.findViewById(R.id.llContainerConsigne);
		ibModeAuto = (ImageButton) view.findViewById(R.id.ibModeAuto);
		ibModeMan = (ImageButton) view.findViewById(R.id.ibModeMan);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		tvOffset = (TextView) view.findViewById(R.id.tvOffset);
		tvConsigneWithOffset = (TextView) view.findViewById(R.id.tvConsigneWithOffset);
		// Runs only after every field above has been assigned.
		setViewInited();
	}

}
