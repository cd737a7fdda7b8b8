/*
 * Binds the widgets of the LED dimmer layout to the fields inherited from
 * LightingLedDetailsViewHolder: on/off, colour and temperature pickers, the dimmer setpoint, the
 * cold and warm white bars, and the scenes and groups buttons. It also shows dialog fragments
 * inside the host activity's view tree. initView must run on the inflated rootView before the
 * inherited logic uses those fields.
 */
package com.belritix.designstudiolib.business.lighting;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.lighting.LightingLedDetailsViewHolder;

public class LightingLedDetailsViewHolderImpl extends LightingLedDetailsViewHolder {

	/**
	 * Public and non-final, so the layout can be replaced before getLayout_resId is read.
	 */
	public int layout_resId = R.layout.dimmer_led;
	
	LightingLedDetailsViewHolderImpl() {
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
		rlColorContainer 				= (ViewGroup) 	rootView.findViewById(R.id.rlColorContainer);
		rlTemperaturePicker 		= (ViewGroup) 	rootView.findViewById(R.id.rlTemperaturePicker);
		rlColorPicker 					= (ViewGroup) 	rootView.findViewById(R.id.rlColorPicker);
		vSeparator1 						= 										rootView.findViewById(R.id.vSeparator1);
		tvTitleDimmer 					= (TextView) 		rootView.findViewById(R.id.tvTitleDimmer);
		llContainerConsigneBtn 	= (ViewGroup) 	rootView.findViewById(R.id.llContainerConsigneBtn);
		ibMinus 								= (ImageButton) rootView.findViewById(R.id.ibMinus);
		tvPercentage 						= (TextView) 		rootView.findViewById(R.id.tvPercentage);
		ibPlus 									= (ImageButton) rootView.findViewById(R.id.ibPlus);
		llContainerConsigne			= (ViewGroup) 	rootView.findViewById(R.id.llContainerConsigne);
		sbValue 								= (SeekBar) 		rootView.findViewById(R.id.sbValue);
		vSeparator2 						= 										rootView.findViewById(R.id.vSeparator2);
		tvTitleWhite 						= (TextView) 		rootView.findViewById(R.id.tvTitleWhite);
		llContainerWhiteCold 		= (ViewGroup) 	rootView.findViewById(R.id.llContainerWhiteCold);
		sbValueCold							= (SeekBar) 		rootView.findViewById(R.id.sbValueCold);
		llContainerWhiteWarm 		= (ViewGroup) 	rootView.findViewById(R.id.llContainerWhiteWarm);
		sbValueWarm 						= (SeekBar) 		rootView.findViewById(R.id.sbValueWarm);
		vSeparator3 						= 										rootView.findViewById(R.id.vSeparator3);
		llContainerExtra 				= (ViewGroup) 	rootView.findViewById(R.id.llContainerExtra);
		bScenes 								= (Button) 			rootView.findViewById(R.id.bScenes);
		bGroups 								= (Button) 			rootView.findViewById(R.id.bGroups);
		
		// Runs after all fields above have been assigned.
		setViewInited();
		

	}
	
	@Override
	public void showDialogFragmentInFullscreen(Context context, 
			DialogFragment dialogFragment) {
		// The context must be a FragmentActivity; otherwise the cast throws ClassCastException.
		final FragmentTransaction ft = ((FragmentActivity)context).
				getSupportFragmentManager().beginTransaction();

		// The four animations cover enter and exit, plus the reverse pair that plays when the back
		// stack is popped.
		ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout); 
		
		// Adding the transaction to the back stack lets the Back button remove the dialog and
		// replay the pop animations.
		ft.addToBackStack("DialogFragmentTag");
		
		// The activity's current layout must contain flDialogContainer, which receives the dialog
		// fragment's view.
		ft.add(R.id.flDialogContainer, dialogFragment);					
		ft.commit();
	}

}
