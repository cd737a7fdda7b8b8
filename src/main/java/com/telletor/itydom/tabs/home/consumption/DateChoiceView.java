/*
 * Builds the period buttons from the chart types in RtData, keeping two lists of which period
 * labels support historic and distribution views. initValues must run before setData, since it
 * creates those lists and stores the dashboard fragment. setData then selects the button that
 * matches the fragment's date, or the first one, and reports it back through setInitialDate.
 * Clicks pass the chosen period to the fragment through modifyDate.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import data.consumption.rt.RtData;

import helpers.EnumHelper;

import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public class DateChoiceView extends GenericChoiceView
{
	/**
	 * Every label that got a button.
	 */
	private List<ChartTypeLabelEnum> tabChoiceHistoric;
	/**
	 * Only YEAR and TOTAL, the labels that also support distribution.
	 */
	private List<ChartTypeLabelEnum> tabChoiceDistribution;

	public DateChoiceView(Context context) 
	{
		super(context);
	}

	public DateChoiceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	
	/**
	 * Init the different values of the view.
	 * 
	 */
	public void initValues(ConsumptionDashboardFragment dashboardFragment)
	{
		this.tabChoiceHistoric = new ArrayList<ChartTypeLabelEnum>();
		this.tabChoiceDistribution = new ArrayList<ChartTypeLabelEnum>();
		
		this.fragment = dashboardFragment;
	}
	
	/**
	 * Insert the date available for the current energy.
	 * 
	 */
	public void setData() 
	{
		// All three lists are rebuilt from scratch on each call.
		this.choiceButtonList.clear();
		this.tabChoiceHistoric.clear();
		this.tabChoiceDistribution.clear();

		if(RtData.getInstance().getChartTypeList() != null)
		{
			for (ChartTypeEnum chartType : RtData.getInstance().getChartTypeList())
			{
				switch (chartType)
				{
					// Hourly data gives two buttons; every other type is skipped for temperature.
					case HOUR:
						this.addButton(this.getContext(), ChartTypeLabelEnum.TODAY);
						this.addButton(this.getContext(), ChartTypeLabelEnum.YESTERDAY);
						tabChoiceHistoric.add(ChartTypeLabelEnum.TODAY);
						tabChoiceHistoric.add(ChartTypeLabelEnum.YESTERDAY);
						break;
					case DAY_OF_WEEK:
						if(!this.fragment.getEnergy().equals(RtDataTypeEnum.TEMP))
						{
							this.addButton(this.getContext(), ChartTypeLabelEnum.WEEK);
							tabChoiceHistoric.add(ChartTypeLabelEnum.WEEK);
						}
						break;
					case DAY_OF_MONTH:
						if(!this.fragment.getEnergy().equals(RtDataTypeEnum.TEMP))
						{
							this.addButton(this.getContext(), ChartTypeLabelEnum.MONTH);
							tabChoiceHistoric.add(ChartTypeLabelEnum.MONTH);
						}
						break;
					case MONTH:
						if(!this.fragment.getEnergy().equals(RtDataTypeEnum.TEMP))
						{
							this.addButton(this.getContext(), ChartTypeLabelEnum.YEAR);
							tabChoiceHistoric.add(ChartTypeLabelEnum.YEAR);
							tabChoiceDistribution.add(ChartTypeLabelEnum.YEAR);
						}
						break;
					case YEAR:
						if(!this.fragment.getEnergy().equals(RtDataTypeEnum.TEMP))
						{
							this.addButton(this.getContext(), ChartTypeLabelEnum.TOTAL);
							tabChoiceHistoric.add(ChartTypeLabelEnum.TOTAL);
							tabChoiceDistribution.add(ChartTypeLabelEnum.TOTAL);
						}
						break;
					default:
						break;
				}
		    }
		}
		
		this.sendMessageToHandler("updateUi");

		
		// Falls back to the first button when the fragment's date matches no button.
		int indexButton = 0;
		if (this.fragment.getDate() != null &&  !this.fragment.getDate().equals(""))
		{
			for(int i = 0 ; i < this.choiceButtonList.size(); i++)
			{
				// The button tag is parsed back into its period label.
				ChartTypeLabelEnum buttonDate = EnumHelper.getEnumFromString(ChartTypeLabelEnum.class, this.choiceButtonList.get(i).getTag().toString());
	
				if (this.fragment.getDate().equals(buttonDate))
				{
					indexButton = i;
					break;
				}
			}
		}
		
		// With no buttons, nothing is selected and the fragment's initial date is left unchanged.
		if(!this.choiceButtonList.isEmpty())
		{
			this.choiceButtonList.get(indexButton).setSelected(true);
			this.fragment.setInitialDate(EnumHelper.getEnumFromString(ChartTypeLabelEnum.class, this.choiceButtonList.get(indexButton).getTag().toString()));
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Ignores views that are not this view's own buttons.
		if(this.choiceButtonList.contains(v))
		{
			this.setButtonClicked(v);
			
			this.fragment.modifyDate(EnumHelper.getEnumFromString(ChartTypeLabelEnum.class, ((Button) v).getTag().toString()));
		}
	}

	
	public void onDataUpdated() 
	{
		
	}
	
	public void modifyEnergy()
	{
		// Rebuilds the buttons for the fragment's new energy and makes sure the view is shown.
		this.setData();
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True when the fragment's current date is one of the labels in tabChoiceHistoric.
	 */
	public boolean isHistoricAvailable()
	{
		for(ChartTypeLabelEnum date : tabChoiceHistoric)
		{
			if(date.equals(fragment.getDate()))
	    	{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the current date is YEAR or TOTAL and that button was added.
	 */
	public boolean isDistributionAvailable()
	{
		for(ChartTypeLabelEnum date : tabChoiceDistribution)
		{
			if(date.equals(fragment.getDate()))
	    	{
				return true;
			}
		}
		return false;
	}
	
}
