/*
 * Button whose text color and background drawable follow its selected state. setSelected stores
 * the state and then calls stateChanged, which picks the selected or normal color and shape
 * resources.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.widget.Button;

import com.belritix.designstudiolib.R;
import com.belritix.helpers.DimensionHelper;

/**
 * Custom button to display metrics choice in the consumption fragment
 */
public class ConsumptionButton extends Button {

	public ConsumptionButton(Context p_context) {
		super(p_context);
	}
	
	/**
	 * Constructor
	 * 
	 * @param p_context the context
	 * @param p_text the button text
	 * @param p_selected the initial selection state
	 */
	public ConsumptionButton(Context p_context, String p_text, boolean p_selected) {
		super(p_context);
		setText(p_text);
		setSelected(p_selected);
		// Runs after setSelected, so the initial text color is meterNormal even when p_selected is
		// true. The background still follows p_selected.
		setTextColor(p_context.getResources().getColor(R.color.meterNormal));
		setTextSize(20);
		// 15dp and 10dp are converted to pixels for the device density.
		int padX = DimensionHelper.convertOneDpToPixel(15, p_context);
		int padY = DimensionHelper.convertOneDpToPixel(10, p_context);
		this.setPadding(padX, padY, padX, padY);
		
	}
	
	public void stateChanged()
	{
		if(isSelected())
		{			
			setTextColor(getContext().getResources().getColor(R.color.meterSelected));
			setBackgroundResource(R.drawable.consumption_button_shape_selected);			
		}
		else
		{			
			setBackgroundResource(R.drawable.consumption_button_shape);		
			setTextColor(this.getContext().getResources().getColor(R.color.meterNormal));
		}
	}

	@Override
	public void setSelected(boolean p_selected) {
		super.setSelected(p_selected);
		// stateChanged below replaces this color with the one that matches the new state.
		this.setTextColor(getContext().getResources().getColor(R.color.meterSelected));
		stateChanged();
	}
	
}
