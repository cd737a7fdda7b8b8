/*
 * Small-widget control popup for a central thermostat. It owns a permission holder, a state holder
 * that tracks three control-unit states, and the view holder. The constructor inflates the layout,
 * binds it through initView and wires listeners: user actions go to the base executeAction, and
 * interaction events go to the refresh timers. createSubView sizes and places the inflated view
 * from which action groups are permitted. refreshUI and refreshUIControls pass the current device
 * and both holders to the view holder, and do nothing when no device is bound.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.CentraleThermoActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.state.DeviceStateEnum;

public class SmallCentralThermoControl extends SmallWidgetControl {

/**
 * This instance is returned by getActionPermHolder and also passed to the view holder, so
 * createSubView reads the same flags both of them use.
 */
CentraleThermoActionPermHolder actionPermHolder=new CentraleThermoActionPermHolder();
	
	/**
	 * Tracks only the mode, function and program states of the control unit.
	 */
	HeatingCoolingStateHolder stateHolder=new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.TEMPCTRLUNIT_MODE,DeviceStateEnum.TEMPCTRLUNIT_FUNCTION,DeviceStateEnum.TEMPCTRLUNIT_PROGRAM});
	
	CentralThermoDetailsViewHolderImpl viewHolder = new CentralThermoDetailsViewHolderImpl();
	
	public SmallCentralThermoControl(Project activity,
			ScrollViewWithOnScroll scroll, SmallWidgetDisp smallWidget,
			boolean isEditionMode) {
		super(activity, scroll, smallWidget, isEditionMode);
		// Inflated with no parent and not attached; createSubView later positions it by hand.
		customView=LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(),null,false);
		//initialisation du holder
		viewHolder.initView(activity, customView);
		//injection du listener
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
				// Actions are dropped while no device is bound.
				if (getDevice() == null)
					return;
				// The base method takes the action before the property, hence the swapped
				// argument order.
				SmallCentralThermoControl.this.executeAction(action, property, propertyArgumentsXml,getDevice().getDevice_key(), channel);
				// After each action the display timer is reset to the short duration.
				SmallCentralThermoControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
			}		
		});
		//injection du listener d'interactions utilisateurs
		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public boolean refreshTimer(int deviceId) {
				return SmallCentralThermoControl.this.refreshTimer(deviceId);
			}
			@Override
			public void refreshUILater(long delay) {	
				SmallCentralThermoControl.this.refreshUILater(delay);
			}
			@Override
			public void refreshUILater() {
				SmallCentralThermoControl.this.refreshUILater();
			}
			@Override
			public void stopInteraction() {
				// When interaction ends, a UI refresh is scheduled. The auto timer comes back on
				// only if the small widget is not showing lock mode.
				refreshUILater();
				setEnableTimer(!SmallCentralThermoControl.this.smallWidget.lockModeDisplayed());
			}
			@Override
			public void startInteraction() {
				// Keeps the timer off for as long as the user is interacting.
				setEnableTimer(false);
			}
		});
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	@Override
	protected void createSubView() {
		if (customView == null)
			return;
		
		// The heating/cooling switch row counts only when both the cool and the warm permissions
		// are present.
		boolean actionCoolMode = actionPermHolder.actionCoolModeEnabled && actionPermHolder.actionWarmModeEnabled;
		boolean actionHeatMode = actionPermHolder.actionHMManualEnabled
				|| actionPermHolder.actionHMFrostEnabled
				|| actionPermHolder.actionHMProtectEnabled
				|| actionPermHolder.actionHMOffEnabled
				|| actionPermHolder.actionHMWarm1Enabled
				|| actionPermHolder.actionHMWarm2Enabled
				|| actionPermHolder.actionHMWarm3Enabled
				|| actionPermHolder.actionHMCool1Enabled
				|| actionPermHolder.actionHMCool2Enabled
				|| actionPermHolder.actionHMCool3Enabled
				;
		// Frost, protect and off do not count here: only manual and the warm/cool programs need
		// the program and setpoint row.
		boolean actionProgNCons = actionPermHolder.actionHMManualEnabled
				|| actionPermHolder.actionHMWarm1Enabled
				|| actionPermHolder.actionHMWarm2Enabled
				|| actionPermHolder.actionHMWarm3Enabled
				|| actionPermHolder.actionHMCool1Enabled
				|| actionPermHolder.actionHMCool2Enabled
				|| actionPermHolder.actionHMCool3Enabled
				;
		boolean actionAmbiance=
				actionPermHolder.actionAmbianceEnabled
				;
		
		// Height budget: 11 to start, 50 per visible row, and 11 per separator between visible
		// rows. With every group enabled: 11 + 4×50 + 3×11 = 244. With only cool and heat enabled:
		// 11 + 50 + 50 + 11 = 122.
		int lgt=11;
		
		if(actionCoolMode)
		{lgt+=50;}
		if(actionHeatMode)
		{lgt+=50;}
		if(actionProgNCons)
		{lgt+=50;}
		if(actionAmbiance)
		{lgt+=50;}
		if(actionCoolMode && actionHeatMode)
		{lgt+=11;}
		if(actionProgNCons && (actionCoolMode || actionHeatMode) )
		{lgt+=11;}
		if(actionAmbiance && (actionCoolMode || actionHeatMode || actionProgNCons) )
		{lgt+=11;}
		
		// The base getPositionCustom turns the computed height into the X/Y position used below.
		Point positionCustom = getPositionCustom(lgt);
		customView.setX(positionCustom.x);
		customView.setY(positionCustom.y);
		customView.setTag("action");
	}

	@Override
	protected void refreshUI() {
		if (getDevice() == null)
			return;
		viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
	}
	
	@Override
	protected void refreshUIControls() {
		if (getDevice() == null)
			return;
		viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);
		// The view holder updates its controls before the base class does its own control refresh.
		super.refreshUIControls();
	}

}
