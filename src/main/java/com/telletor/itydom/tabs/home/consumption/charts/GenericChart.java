package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

/**
 * The Generic chart is a super class reserved for graphics with x/y coordinates.
 * It contains the standard mechanism to manage the display and the commutation 
 * between chart.
 *
 */
public abstract class GenericChart extends LinearLayout{

	//Animation
	protected boolean _animationInProcess = false;
	/**
	 * Set when an update is requested while graphics are shown. The end callbacks use it to chain
	 * a delete and then a redraw.
	 */
	protected boolean _needUpdateView = false;
	
	//Edition properties
	protected RtDataTypeEnum energy;
	protected ChartTypeLabelEnum date;
	
	protected String unity;
	
	//Datas properties
	protected boolean isData;
	
	protected ConsumptionDashboardFragment fragment;
	
	public GenericChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public GenericChart(Context context)
	{
		super(context);
	}
	
	/**
	 * Load the view.
	 */
	protected abstract void initView(Context context);

	public void reset(){}
	
	public abstract void modifyDate(ChartTypeLabelEnum date);

	public abstract void modifyEnergy(RtDataTypeEnum energy);
	
	public abstract void onDataUpdated();
	
	public abstract void commandFailure();

	/* Override methods */
	protected abstract boolean hasGraphics();

	protected void removeAllDatas(){}
	
	/**
	 * The default hooks do nothing. Subclasses that animate must call endDisplayGraphics or
	 * endDeleteGraphics when they finish, otherwise the chaining stops.
	 */
	protected void startUpdateView(){}
	
	/**
	 * When the ending animation is done, function is launch.
	 */
	protected void endDisplayGraphics() {
		//Update the animation's boolean
		
		_animationInProcess = false;
		
		Log.v("TYDOM2000-GenericChart", "endDisplayGraphics : _animationInProcess = " + _animationInProcess);
		
		//When the display is finished, check if an update needs to be done.
		if (_needUpdateView)
		{
			// A pending update after a display animation starts a delete first; endDeleteGraphics
			// then redraws.
			startDeleteGraphics();
		}
	}
	
	protected void startDeleteGraphics(){}
	
	/**
	 * When the ending animation is done, function is launch.
	 */
	protected void endDeleteGraphics() {
		//Update the animation's boolean
		_animationInProcess = false;
		
		Log.v("TYDOM2000-GenericChart", "endDeleteGraphics : _animationInProcess = " + _animationInProcess);
		
		//When the delete is finished, launch update view.
		if (_needUpdateView)
		{
			// The flag is cleared after this call, even if startUpdateView set it again.
			startUpdateView();
		}
		
		//Reinit the needs of display
		_needUpdateView = false;
	}
	
	/**
	 * With graphics on screen, they are deleted before redrawing. With none, the chart draws
	 * directly.
	 */
	protected void updateView()
	{
		Log.v("TYDOM2000-GenericChart", "updateView : _animationInProcess = " + _animationInProcess);
		if (hasGraphics())
		{
			//Launch deleting graphics if it's not already a one process.
			if (!_animationInProcess){
				// While an animation runs, no delete starts here; the flag set below makes the end
				// callback start it.
				startDeleteGraphics();
			}
			
			//Inform the graphical elements needed to be update
			_needUpdateView = true;
		}else
		{
			startUpdateView();
		}
	}
}
