/*
 * Builds a small thermostat panel on ThermostatZwaveDetailsViewHolderImpl, wired like the sibling
 * controls. The constructor inflates and binds the holder, sends button actions for the bound
 * device, and pauses the refresh timer while the user interacts. createSubView adds up the panel
 * height from three things: the enabled therm mode actions, whether temperature or humidity is
 * present, and which comfort setpoint actions are allowed. The shared holders are handed to the
 * view holder on each refresh.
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
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.state.DeviceStateEnum;

public class SmallThermostatZWaveControl extends SmallWidgetControl {

	ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	/**
	 * Built with seven DeviceStateEnum values, unlike the no-argument holders of the sibling
	 * controls. Its temperature and humidity fields are tested in createSubView.
	 */
	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(
			DeviceStateEnum.THERM_MODE,
			DeviceStateEnum.TEMPERATURE,
			DeviceStateEnum.COMFORT_TEMPERATURE,
			DeviceStateEnum.TEMP_CONFORTCONSTHIGH,
			DeviceStateEnum.TEMP_CONFORTCONSTLOW,
			DeviceStateEnum.HUMIDITY,
			DeviceStateEnum.BATTERY);

	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	ThermostatZwaveDetailsViewHolderImpl viewHolder;

	public SmallThermostatZWaveControl(final Project project,
									   ScrollViewWithOnScroll scrollView, SmallWidgetDisp disp, boolean editable) {
		super(project, scrollView, disp, editable);

		viewHolder = new ThermostatZwaveDetailsViewHolderImpl();

		customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);

		viewHolder.initView(project, customView);

		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

				if (getDevice() == null) {
					return;
				}

				// The arguments go out as action then property, the reverse of the listener's
				// order. Nothing is sent when no device is bound.
				SmallThermostatZWaveControl.this.executeAction(action, property, propertyArgumentsXml,
						getDevice().getDevice_key(), channel);

				refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// The timer stays off until stopInteraction.
				setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				refreshUILater();
				// Refreshes later, then turns the timer back on unless lock mode is displayed.
				setEnableTimer(!smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatZWaveControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delayInMilliSecond) {
				SmallThermostatZWaveControl.this.refreshUILater(delayInMilliSecond);
			}

			@Override
			public boolean refreshTimer(int loopCount) {
				return SmallThermostatZWaveControl.this.refreshTimer(loopCount);
			}
		});
	}

	@Override
	protected void createSubView() {
		if (customView != null) {
			int newHeight = 0,
					countValidableActionsThermMode = 0;

			if ((actionPermHolder.actionThermModeHeatEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeHeatEcoEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeCoolEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeCoolEcoEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeAutoEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeOffEnabled)) {
				countValidableActionsThermMode++;
			}
			if ((actionPermHolder.actionThermModeAwayEnabled)) {
				countValidableActionsThermMode++;
			}

			// Seven mode flags are counted. Up to four modes take one button row, five or more
			// take two, and none takes zero.
			int nbV = (countValidableActionsThermMode > 0) ? (countValidableActionsThermMode > 4) ? 2 : 1 : 0;
			// Each row adds 61; with no rows the height starts at 11.
			newHeight = (nbV > 0) ? nbV * 61 : 11;

			// When both temperature and humidity are null, the reading line is left out. Otherwise
			// it adds 50, plus an 11 separator when a row sits above it. nbV is then raised so the
			// setpoint block below always gets its separator.
			if (stateHolder.temperature != null || stateHolder.humidity != null) {
				newHeight += (nbV > 0) ? 11 : 0;
				newHeight += 50;
				nbV += 1;
			}
			// Having both comfort high and comfort low actions takes a 111 block. Any single one
			// of them, or the general setpoint action, takes 50.
			if ((actionPermHolder.actionConfortConstHighEnabled) && (actionPermHolder.actionConfortConstLowEnabled)) {
				newHeight += (nbV > 0) ? 11 : 0;
				newHeight += 111;
			}
			else if ((actionPermHolder.actionGeneralConstEnabled) || (actionPermHolder.actionConfortConstHighEnabled) || (actionPermHolder.actionConfortConstLowEnabled)) {
				newHeight += (nbV > 0) ? 11 : 0;
				newHeight += 50;
			}

			// Example: five modes and a temperature reading with both comfort actions give 122,
			// then +11 +50 = 183, then +11 +111 = 305.
			Point newPoint = getPositionCustom(newHeight);
			customView.setX(newPoint.x);
			customView.setY(newPoint.y);
			customView.setTag("action");
		}
	}

	@Override
	protected void refreshUI() {
		if (getDevice() == null) {
			return;
		}

		viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
	}

	@Override
	protected void refreshUIControls() {
		if (getDevice() == null) {
			return;
		}
		viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

		// The view holder refreshes its action controls before the base class does.
		super.refreshUIControls();
	}

}
