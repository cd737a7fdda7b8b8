/*
 * Binds the central thermostat details layout to the view fields declared in the base holder. The
 * owning control inflates the layout named by getLayout_resId, then calls initView once on that
 * inflated view before any refresh. initView looks up each child by id, casting where the field
 * needs a specific widget type, and then marks the holder as initialised.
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
import com.belritix.ui.heatingcooling.CentralThermoDetailsViewHolder;

public class CentralThermoDetailsViewHolderImpl extends CentralThermoDetailsViewHolder{
	
	/**
	 * A public, mutable field rather than a constant, so getLayout_resId returns whatever value it
	 * holds at call time.
	 */
	public int layout_resId = R.layout.dimmer_centralthermo_bticino2;

	/**
	 * Package-private, so only code in this package, such as SmallCentralThermoControl, can create
	 * it.
	 */
	CentralThermoDetailsViewHolderImpl(){
		super(false);
	}
	
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public void initView(Activity activity, View view) {
		// An id missing from the layout leaves its field null. A child of another widget type
		// makes the cast throw ClassCastException.
		ivThermModeChaud = (ImageView) view.findViewById(R.id.ivThermModeChaud);
		ivThermModeFroid = (ImageView) view.findViewById(R.id.ivThermModeFroid);
		llContainerThermMode = (ViewGroup) view.findViewById(R.id.llContainerThermMode);
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		llContainerMode = (ViewGroup) view.findViewById(R.id.llContainerMode);
		vSeparator1 = view.findViewById(R.id.vSeparator1);
		ibModeAuto = (ImageButton) view.findViewById(R.id.ibModeAuto);
		ibModeMan = (ImageButton) view.findViewById(R.id.ibModeMan);
		ibModeProtec = (ImageButton) view.findViewById(R.id.ibModeProtec);
		ibModeOff = (ImageButton) view.findViewById(R.id.ibModeOff);
		llContainerProgNConsigne = (ViewGroup) view.findViewById(R.id.llContainerProgNConsigne);
		llCcontainerProg = (ViewGroup) view.findViewById(R.id.llCcontainerProg);
		ibModeProg1 = (ImageButton) view.findViewById(R.id.ibModeProg1);
		ibModeProg2 = (ImageButton) view.findViewById(R.id.ibModeProg2);
		ibModeProg3 = (ImageButton) view.findViewById(R.id.ibModeProg3);
		llContainerConsigne = (ViewGroup) view.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		ivParams = (ImageView) view.findViewById(R.id.ivParams);
		vSeparator2 = view.findViewById(R.id.vSeparator2);
		vgContainerAmbiance = (ViewGroup) view.findViewById(R.id.vgContainerAmbiance);
		bAmbiance = (Button) view.findViewById(R.id.bAmbiance);
		// Called only after every field is assigned, so the init flag is never set on a half-bound
		// holder.
		setViewInited();		
	}

}
