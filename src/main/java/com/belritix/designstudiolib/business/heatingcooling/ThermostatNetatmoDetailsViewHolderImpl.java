/*
 * Maps the dimmer_thermostat_netatmo layout onto ThermostatNetatmoDetailsViewHolder fields. These
 * are two mode containers, six numbered mode buttons, a setpoint container with minus, plus and
 * text, and one separator. getLayout_resId names the layout, and initView fills the fields by id
 * before calling setViewInited.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatNetatmoDetailsViewHolder;

public class ThermostatNetatmoDetailsViewHolderImpl extends ThermostatNetatmoDetailsViewHolder {

	public int layout_resId = R.layout.dimmer_thermostat_netatmo;

	/**
	 * The constructor is package-private, so only this package can create the holder.
	 */
	ThermostatNetatmoDetailsViewHolderImpl() {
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
		llContainerMode1 = (LinearLayout) view.findViewById(R.id.llContainerMode1);
		llContainerMode2 = (LinearLayout) view.findViewById(R.id.llContainerMode2);
		// The six mode buttons are bound by number, ibMode1 to ibMode6, with no mode name in the
		// field.
		ibMode1 = (ImageButton) view.findViewById(R.id.ibMode1);
		ibMode2 = (ImageButton) view.findViewById(R.id.ibMode2);
		ibMode3 = (ImageButton) view.findViewById(R.id.ibMode3);
		ibMode4 = (ImageButton) view.findViewById(R.id.ibMode4);
		ibMode5 = (ImageButton) view.findViewById(R.id.ibMode5);
		ibMode6 = (ImageButton) view.findViewById(R.id.ibMode6);
		llContainerConsigne = (LinearLayout) view.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		// The separator is fetched as a plain View and is the last lookup before the holder is
		// marked as initialized.
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		setViewInited();
	}

}
