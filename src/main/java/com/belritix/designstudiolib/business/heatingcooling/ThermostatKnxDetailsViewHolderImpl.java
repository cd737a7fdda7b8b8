/*
 * Maps the dimmer_thermostat_knx layout onto the fields of ThermostatKnxDetailsViewHolder. These
 * fields are the heat and cool mode images, the mode buttons, the setpoint minus, plus and text,
 * and a params image, together with their containers and separators. getLayout_resId supplies the
 * layout to inflate. initView looks each view up by id and ends with setViewInited.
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
import com.belritix.ui.heatingcooling.ThermostatKnxDetailsViewHolder;

public class ThermostatKnxDetailsViewHolderImpl extends ThermostatKnxDetailsViewHolder {

	/**
	 * The field is public and not final, so it can be replaced. Any replacement layout must have
	 * every id and widget type that initView looks up.
	 */
	public int layout_resId = R.layout.dimmer_thermostat_knx;

	ThermostatKnxDetailsViewHolderImpl() {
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
		ivThermModeChaud = (ImageView) view.findViewById(R.id.ivThermModeChaud);
		ivThermModeFroid = (ImageView) view.findViewById(R.id.ivThermModeFroid);
		// This id is cast only to ViewGroup, so the layout may use any container type for it.
		llContainerThermMode = (ViewGroup) view.findViewById(R.id.llContainerThermMode);
		// Separators are kept as plain View objects with no cast.
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		llContainerMode = (LinearLayout) view.findViewById(R.id.llContainerMode);
		vSeparator1 = view.findViewById(R.id.vSeparator1);
		llContainerConsigne = (LinearLayout) view.findViewById(R.id.llContainerConsigne);
		ibModeConfort = (ImageButton) view.findViewById(R.id.ibModeConfort);
		ibModeReduit = (ImageButton) view.findViewById(R.id.ibModeReduit);
		ibModeEco = (ImageButton) view.findViewById(R.id.ibModeEco);
		ibModeHortGel = (ImageButton) view.findViewById(R.id.ibModeHortGel);
		ibModeAuto = (ImageButton) view.findViewById(R.id.ibModeAuto);
		ibModeMan = (ImageButton) view.findViewById(R.id.ibModeMan);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		ivParams = (ImageView) view.findViewById(R.id.ivParams);
		// Called last, after every lookup has run.
		setViewInited();
	}

}
