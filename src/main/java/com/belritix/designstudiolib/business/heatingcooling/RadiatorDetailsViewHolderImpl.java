/*
 * Binds the radiator details layout to view fields declared in the base holder. The layout named
 * by getLayout_resId is inflated by the caller and passed to initView. initView looks up each
 * child by id: on/off buttons, heat/cool indicators, two containers of heat-mode buttons and the
 * setpoint row. It then flags the holder as initialised.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.RadiatorDetailsViewHolder;

public class RadiatorDetailsViewHolderImpl extends RadiatorDetailsViewHolder{
	
	/**
	 * Public and mutable, so getLayout_resId reflects any change made before inflation.
	 */
	public int layout_resId = R.layout.dimmer_radiator;

	/**
	 * Package-private constructor; creation is limited to this package.
	 */
	RadiatorDetailsViewHolderImpl(){
		super(false);
	}
	
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}
		
	@Override
	public void initView(Activity activity, View view) {
		llCcontainerOnOff = view.findViewById(R.id.llCcontainerOnOff);
		bOn = (Button) view.findViewById(R.id.bOn);
		bOff = (Button) view.findViewById(R.id.bOff);
		ivThermModeChaud = (ImageView) view.findViewById(R.id.ivThermModeChaud);
		ivThermModeFroid = (ImageView) view.findViewById(R.id.ivThermModeFroid);
		llContainerThermMode = (ViewGroup) view.findViewById(R.id.llContainerThermMode);
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		// Both heat-mode containers are cast to ViewGroup, so those ids must be ViewGroups in the
		// layout. A missing id leaves the field null.
		llCcontainerHeatmode = (ViewGroup) view.findViewById(R.id.llCcontainerHeatmode);
		llCcontainerHeatmode2 = (ViewGroup) view.findViewById(R.id.llCcontainerHeatmode2);
		// Eight heat-mode buttons are bound, numbered 1 to 8 to match their ids.
		ibHeatMode1 = (ImageButton) view.findViewById(R.id.ibHeatMode1);
		ibHeatMode2 = (ImageButton) view.findViewById(R.id.ibHeatMode2);
		ibHeatMode3 = (ImageButton) view.findViewById(R.id.ibHeatMode3);
		ibHeatMode4 = (ImageButton) view.findViewById(R.id.ibHeatMode4);
		ibHeatMode5 = (ImageButton) view.findViewById(R.id.ibHeatMode5);
		ibHeatMode6 = (ImageButton) view.findViewById(R.id.ibHeatMode6);
		ibHeatMode7 = (ImageButton) view.findViewById(R.id.ibHeatMode7);
		ibHeatMode8 = (ImageButton) view.findViewById(R.id.ibHeatMode8);
		vSeparator1 = view.findViewById(R.id.vSeparator1);
		vSeparator2 = view.findViewById(R.id.vSeparator2);
		// Unlike the other containers, this setpoint container is kept as a plain View with no
		// cast.
		llContainerConsigne = view.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		// Runs only once all fields are bound.
		setViewInited();
	}
	
}
