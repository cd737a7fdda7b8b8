/*
 * Shows one button per available energy type and marks the fragment's current energy as selected.
 * Buttons are created only on the first call that finds the list empty, so later calls reuse them
 * and only redo the selection. A click sends the parsed energy to the fragment's modifyEnergy.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import helpers.EnumHelper;

import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.RtDataTypeEnum;

public class EnergyChoiceView extends GenericChoiceView
{

	public EnergyChoiceView(Context context) 
	{
		super(context);
	}
	
	public EnergyChoiceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Inserts the available energy.
	 * 
	 * @param energyList List of the available energies.
	 */
	public void setData(ConsumptionDashboardFragment dashboardFragment, ArrayList<RtDataTypeEnum> energyList)
	{
		// The fragment is stored even when the list is null, so clicks still reach it.
		this.fragment = dashboardFragment;
		if(energyList == null)
		{
			return;
		}
		
		// Later lists are ignored once buttons exist.
		if(this.choiceButtonList.isEmpty())
		{
			for(RtDataTypeEnum element : energyList)
			{
				this.addButton(this.getContext(), element);
			}
		}
		
		this.sendMessageToHandler("updateUi");
		
		for(int i = 0 ; i < this.choiceButtonList.size(); i++)
		{
			RtDataTypeEnum energy = EnumHelper.getEnumFromString(RtDataTypeEnum.class, this.choiceButtonList.get(i).getTag().toString());
			
			// Selects only the first match and leaves the others as they are.
			if(energy != null && energy.equals(this.fragment.getEnergy()))
			{
				this.choiceButtonList.get(i).setSelected(true);
				break;
			}
		}
	}


	@Override
	public void onClick(final View v) 
	{
		if(this.choiceButtonList.contains(v))
		{
			this.setButtonClicked(v);
			
			// The tag is parsed back into the energy type passed to the fragment.
			this.fragment.modifyEnergy(EnumHelper.getEnumFromString(RtDataTypeEnum.class, ((Button) v).getTag().toString()));
		}
	}

}
