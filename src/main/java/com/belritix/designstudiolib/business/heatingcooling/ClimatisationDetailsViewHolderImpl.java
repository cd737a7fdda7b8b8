/*
 * Binds the air-conditioning details layout to the view fields declared in the base holder. A
 * caller inflates the layout named by getLayout_resId and then passes the result to initView.
 * initView finds each child by id: on/off, fan speed, mode, louver and two setpoint rows. It then
 * marks the holder as initialised.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ClimatisationDetailsViewHolder;

public class ClimatisationDetailsViewHolderImpl extends ClimatisationDetailsViewHolder{
	
	/**
	 * Mutable public field; getLayout_resId returns its value at call time, so a change made
	 * before inflation changes the layout used.
	 */
	public int layout_resId = R.layout.dimmer_climatisation;

	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	ClimatisationDetailsViewHolderImpl(){
		super(false);
	}
	
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}
	
	@Override
	public void initView(Activity activity, View view) {
		// The row containers are stored as plain View without a cast, so any view type under these
		// ids is accepted. Only the controls need to match their casts, or initView throws
		// ClassCastException.
		llContainerOnOff = view.findViewById(R.id.llContainerOnOff);
		tvValue = (TextView) view.findViewById(R.id.tvValue);
		swStarted = (CompoundButton) view.findViewById(R.id.swStarted);
		vSeparator0 = view.findViewById(R.id.vSeparator0);
		llContainerClimfan = view.findViewById(R.id.llContainerClimfan);
		ibClimFan1 = (ImageButton) view.findViewById(R.id.ibClimFan1);
		ibClimFan2 = (ImageButton) view.findViewById(R.id.ibClimFan2);
		ibClimFan3 = (ImageButton) view.findViewById(R.id.ibClimFan3);
		ibClimFan4 = (ImageButton) view.findViewById(R.id.ibClimFan4);
		vSeparator1 = view.findViewById(R.id.vSeparator1);
		llContainerClimmode = view.findViewById(R.id.llContainerClimmode);
		ibClimModeAuto = (ImageButton) view.findViewById(R.id.ibClimModeAuto);
		ibClimModeHeat = (ImageButton) view.findViewById(R.id.ibClimModeHeat);
		ibClimModeCool = (ImageButton) view.findViewById(R.id.ibClimModeCool);
		ibClimModeFan = (ImageButton) view.findViewById(R.id.ibClimModeFan);
		ibClimModeDry = (ImageButton) view.findViewById(R.id.ibClimModeDry);
		vSeparator2 = view.findViewById(R.id.vSeparator2);
		llContainerLouverPosition = view.findViewById(R.id.llContainerLouverPosition);
		bLouverPosition = (Button) view.findViewById(R.id.bLouverPosition);
		vSeparator3 = view.findViewById(R.id.vSeparator3);
		// The first setpoint row.
		llContainerConsigne = view.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
		tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
		// The second setpoint row, with its own minus, value and plus controls, is bound the same
		// way.
		llContainerConsigne2 = view.findViewById(R.id.llContainerConsigne2);
		ibMinus2 = (ImageButton) view.findViewById(R.id.ibMinus2);
		tvConsigne2 = (TextView) view.findViewById(R.id.tvConsigne2);
		ibPlus2 = (ImageButton) view.findViewById(R.id.ibPlus2);
		// Last step, after every field has been assigned.
		setViewInited();
	}

}
