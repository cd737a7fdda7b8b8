/*
 * Builds the small thermostat panel around a ThermostatVirtuelDetailsViewHolderImpl. The
 * constructor inflates the holder's layout into customView, binds the views, and connects two
 * listeners back to this control. Button presses come back through the execute listener and are
 * sent as actions for the current device. The start and end of a user interaction switch the
 * refresh timer off and on. createSubView sizes and places the panel from the enabled thermostat
 * mode actions. Both refresh methods pass the shared stateHolder and actionPermHolder to the view
 * holder.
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

public class SmallThermostatVirtuelControl extends SmallWidgetControl {

	/**
	 * getActionPermHolder returns this same instance, and it is also passed to the view holder on
	 * every refresh. Its mode flags set the panel height in createSubView.
	 */
	protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	protected ThermostatVirtuelDetailsViewHolderImpl viewHolder;

	public SmallThermostatVirtuelControl(final Project project,
			ScrollViewWithOnScroll scrollView, SmallWidgetDisp disp, boolean editable) {
		super(project, scrollView, disp, editable);

		viewHolder = new ThermostatVirtuelDetailsViewHolderImpl();

		// The view is inflated with no parent and attachToRoot false, so it starts detached.
		// initView has to come after this line because it looks up child views inside customView.
		customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);

		viewHolder.initView(project, customView);

		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

				if (getDevice() == null) {
					return;
				}

				// The arguments go out as action then property, the reverse of the order the
				// listener receives them in. When no device is bound, nothing is sent and the
				// timer is not refreshed.
				SmallThermostatVirtuelControl.this.executeAction(action, property, propertyArgumentsXml,
						getDevice().getDevice_key(), channel);

				refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// The refresh timer stays off while the user interacts, and stopInteraction turns
				// it back on.
				setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				refreshUILater();
				// Schedules a UI refresh first. It then re-enables the timer only when the widget
				// is not showing lock mode.
				setEnableTimer(!smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatVirtuelControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delayInMilliSecond) {
				SmallThermostatVirtuelControl.this.refreshUILater(delayInMilliSecond);
			}

			@Override
			public boolean refreshTimer(int loopCount) {
				return SmallThermostatVirtuelControl.this.refreshTimer(loopCount);
			}
		});
	}

	@Override
	protected void createSubView() {
		// Sizing and positioning happen only on non-phone devices. On a phone the view's position
		// is not set here.
		if (customView != null && !activity.isPhoneDevice()) {
			int countThermModes = 0;

			if (actionPermHolder.actionThermostatModeOffEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeProgramEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeConfortEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeConfortMinus1Enabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeConfortMinus2Enabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeReducedEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeAwayEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeEcoEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeFreezoutEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeProtectEnabled) {
				countThermModes++;
			}
			if (actionPermHolder.actionThermostatModeManualEnabled) {
				countThermModes++;
			}

			// Eleven mode flags are counted above, and the count picks a base height. More than 8
			// modes gives 222, 5 to 8 gives 172, 1 to 4 gives 122, and none gives 61.
			boolean actionPermConst = actionPermHolder.actionGeneralConstEnabled;

			// height grows with the number of rows of mode buttons
			int newHeight = (countThermModes > 8) ? 222 : (countThermModes > 4) ? 172 :
					(countThermModes > 0) ? 122 : 61;

			// The setpoint line adds 61 more. Example: 5 enabled modes with
			// actionGeneralConstEnabled give 172 + 61 = 233.
			if (actionPermConst) {
				newHeight += 61;
			}

			// getPositionCustom takes the computed height and returns the coordinates applied to
			// the view.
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

		// Skipped when no device is bound. Otherwise the view holder gets the activity, the device
		// and both holders.
		viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
	}

	@Override
	protected void refreshUIControls() {
		if (getDevice() == null) {
			return;
		}
		viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

		// The view holder updates its action controls before the base class refresh runs.
		super.refreshUIControls();
	}
}
