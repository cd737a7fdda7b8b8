/*
 * Builds a square, round-backed image view for one consumption category. It picks a background
 * tint from the DistributionViewLayout start colours and an icon drawable for each known category.
 * The category string is turned into a CategoryValueTypeEnum, and the matching branch sets
 * startColor and resId. The background is then tinted and the icon set.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telletor.itydom.tabs.home.consumption.charts.DistributionViewLayout;
import com.belritix.designstudiolib.R;

import helpers.EnumHelper;

import model.consumption.rt.CategoryValueTypeEnum;

public class RoundedConsumptionButton extends ImageView {

	/**
	 * Stays white, and resId stays 0, when the category matches none of the branches below.
	 */
	private int startColor = Color.WHITE;
	private int resId;
	
	public RoundedConsumptionButton(Context context) {
		super(context);
	}

	public RoundedConsumptionButton(Context context, String category) {
		super(context);

		CategoryValueTypeEnum catTypeEnum = EnumHelper.getEnumFromString(CategoryValueTypeEnum.class, category);
		if( catTypeEnum.equals(CategoryValueTypeEnum.HEATING) ){
			startColor = DistributionViewLayout.METER_HEATING_START_COLOR;
			resId = R.drawable.consumption_segment_heating;
		}		
		else if( catTypeEnum.equals(CategoryValueTypeEnum.COOLING) ){
			startColor = DistributionViewLayout.METER_COOLING_START_COLOR;
			resId = R.drawable.consumption_segment_cooling;
		}		
		else if( catTypeEnum.equals(CategoryValueTypeEnum.BOILER) ){
			startColor = DistributionViewLayout.METER_HOT_WATER_SYSTEM_START_COLOR;
			resId = R.drawable.consumption_segment_boiler;
		}				
		else if( catTypeEnum.equals(CategoryValueTypeEnum.HOTWATER) ){
			startColor = DistributionViewLayout.METER_HOT_WATER_START_COLOR;
			resId = R.drawable.consumption_segment_hotwater;
		}		
		else if( catTypeEnum.equals(CategoryValueTypeEnum.COLDWATER) ){
			startColor = DistributionViewLayout.METER_COLD_WATER_START_COLOR;
			resId = R.drawable.consumption_segment_coldwater;
		}
		else if( catTypeEnum.equals(CategoryValueTypeEnum.PLUG) ){
			startColor = DistributionViewLayout.METER_PLUG_START_COLOR;
			resId = R.drawable.consumption_segment_plugs;
		}
		else if( catTypeEnum.equals(CategoryValueTypeEnum.UNDETERMINED) ){
			startColor = DistributionViewLayout.METER_OTHER_START_COLOR;
			resId = R.drawable.consumption_segment_automaticcontrol;
		}	
			
		// Width and height both come from pie_roundedButtonWidth, so the button is square, with a
		// bottom margin to space stacked buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.pie_roundedButtonWidth),
				getResources().getDimensionPixelSize(R.dimen.pie_roundedButtonWidth));
		params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.pie_roundedButton_marginBottom));
		
		setBackgroundResource(R.drawable.consumption_button);
		// The SRC colour filter paints the background in the category colour and ignores the
		// drawable's own colours.
		getBackground().setColorFilter(startColor, PorterDuff.Mode.SRC);
		
		setImageResource(resId);
	
		setLayoutParams(params);
		
		
		
	}
}
