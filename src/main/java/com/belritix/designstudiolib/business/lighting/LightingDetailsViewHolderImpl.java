/*
 * Binds the on/off buttons, the minus/plus setpoint buttons, the percentage label and the seek bar
 * of the lighting control layout to the fields inherited from LightingDetailsViewHolder, so the
 * inherited logic can drive them.
 */
package com.belritix.designstudiolib.business.lighting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.lighting.LightingDetailsViewHolder;

public class LightingDetailsViewHolderImpl extends LightingDetailsViewHolder {

	/**
	 * Layout that callers inflate through getLayout_resId. It is a public, non-final field, so it
	 * can be changed before inflation.
	 */
	public int layout_resId = R.layout.widget_deft_lighting_control;
	
	LightingDetailsViewHolderImpl() {
		super(false);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}


	@Override
	public void initView(Activity activity, View rootView) {
			
		llOnOffContainer 				= (ViewGroup) 	rootView.findViewById(R.id.llOnOffContainer);
		bOn 										= (Button) 			rootView.findViewById(R.id.bOn);
		bOff 										= (Button) 			rootView.findViewById(R.id.bOff);
		vSeparator0 						= 										rootView.findViewById(R.id.vSeparator0);
		llContainerConsigne 			= (ViewGroup) 	rootView.findViewById(R.id.llContainerConsigne);
		ibMinus 								= (ImageButton) rootView.findViewById(R.id.ibMinus);
		ibPlus 									= (ImageButton) rootView.findViewById(R.id.ibPlus);
		tvPercentage 						= (TextView) 		rootView.findViewById(R.id.tvPercentage);
		rlContainerConsigneBar 	= (ViewGroup) 	rootView.findViewById(R.id.rlContainerConsigneBar);
		sbValue 								= (SeekBar) 		rootView.findViewById(R.id.sbValue);

		// Called only after every field has been assigned from rootView.
		setViewInited();
		

	}

}
