/*
 * Wires a ThermostatX3dDetailsViewHolderImpl into a small thermostat panel, the same way as the
 * sibling controls. The constructor inflates and binds the view, forwards button actions for the
 * bound device, and toggles the refresh timer during user interaction. The panel height does not
 * come from mode counts. countVisibleLigne derives it from which lines the stateHolder and
 * actionPermHolder flags make visible. createSubView passes that height to getPositionCustom on
 * every device type.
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

public class SmallThermostatX3dControl extends SmallWidgetControl {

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

	protected ThermostatX3dDetailsViewHolderImpl viewHolder;

	public SmallThermostatX3dControl(final Project project,
			ScrollViewWithOnScroll scrollView, SmallWidgetDisp disp, boolean editable) {
		super(project, scrollView, disp, editable);

		viewHolder = new ThermostatX3dDetailsViewHolderImpl();

		customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);

		viewHolder.initView(project, customView);

		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

				if (getDevice() == null) {
					return;
				}

				// The arguments are passed as action then property, the reverse of the listener's
				// order. Nothing is sent when no device is bound.
				SmallThermostatX3dControl.this.executeAction(action, property, propertyArgumentsXml,
						getDevice().getDevice_key(), channel);

				refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// The timer is paused for the length of the interaction.
				setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				refreshUILater();
				// Refreshes later, then restarts the timer unless lock mode is displayed.
				setEnableTimer(!smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatX3dControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delayInMilliSecond) {
				SmallThermostatX3dControl.this.refreshUILater(delayInMilliSecond);
			}

			@Override
			public boolean refreshTimer(int loopCount) {
				return SmallThermostatX3dControl.this.refreshTimer(loopCount);
			}
		});
	}

	@Override
	protected void createSubView() {
		if (customView != null) {
			// There is no phone check here; the height comes from countVisibleLigne.
			Point newPoint = getPositionCustom(countVisibleLigne());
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

	/**
	 * Returns 11 plus 50 for each visible line (nbV) plus 11 for each separator (nbS). A separator
	 * exists only where a line follows another visible line.
	 */
	protected int countVisibleLigne() {
		// which state must be displayed ?
		boolean genAtLeast2 = stateHolder.stateSetPoint6PosEnabled || stateHolder.stateSetPoint5PosEnabled || stateHolder.stateSetPoint3PosEnabled;
		// If any 6-, 5- or 3-position setpoint state is present, the on/off line is forced
		// visible. The setpoint state is then ignored, and the setpoint line depends only on
		// actionGeneralConstEnabled.
		boolean genSetPointMinus1Enabled = false;
		boolean genOnOffEnabled;
		if (!genAtLeast2)
		{
			genSetPointMinus1Enabled = stateHolder.stateSetPointEnabled;
			genOnOffEnabled = stateHolder.stateOnOffEnabled;
		}
		else{
			genOnOffEnabled = true;
		}

		// setpoint line: shown for the setpoint state or the setpoint action
		boolean actionPermConst = genSetPointMinus1Enabled || actionPermHolder.actionGeneralConstEnabled;

		// which states must be displayed ?
		boolean genAngDisplayed = stateHolder.stateAuth4PosEnabled ||
				stateHolder.stateAuthHeatEnabled || stateHolder.stateAuthCoolEnabled;
		// A flag or fault state also makes the top line visible.
		genAngDisplayed = genAngDisplayed || stateHolder.stateFlagOrFaultEnabled ;

		int nbV;
		if (genAngDisplayed)
		{
			nbV = 1;
		}
		else{
			nbV = 0;
		}
		if (genOnOffEnabled)
		{
			nbV += 1;
		}
		if (actionPermConst)
		{
			nbV += 1;
		}
		int nbS;
		// The first separator is counted only when both the top line and the on/off line are
		// shown.
		if (genAngDisplayed && genOnOffEnabled)
		{
			nbS = 1;
		}
		else{
			nbS = 0;
		}
		// The second separator sits above the setpoint line, and only when some line above it is
		// shown.
		if (actionPermConst && (genAngDisplayed || genOnOffEnabled))
		{
			nbS += 1;
		}


		// Example: with all three lines shown, nbV is 3 and nbS is 2, so the height is 11 + 150 +
		// 22 = 183. With only the on/off line it is 11 + 50 = 61, and with no lines it is 11.
		int newHeight = 11 + ((nbV) * 50) + (11*(nbS));
		return newHeight;
	}

}
