/*
 * Renders a compact VMC widget from the fields of a VMCStateHolder and reacts to the flags of a
 * VMCActionPermHolder. Both holders are created once per widget and handed to the base class
 * through the two getters. refreshUI picks an icon from the mode, or else from the started flag,
 * and builds a label from speed or ventilation rate. It switches to error mode when the holder is
 * initialised but knows nothing. refreshUIControls and the two listener-management methods read
 * the same twelve action flags. Each refresh method updates its own views first and then delegates
 * to the superclass.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

import model.airtreatment.vmc.VMCModeEnum;
import model.state.StateDescriptor;

public class SmallVMCDisp extends SmallWidgetDisp {


    /**
     * Single instance for this widget, returned by getActionPermHolder; its twelve action flags
     * are the only input to refreshUIControls and both listener-management methods.
     */
    VMCActionPermHolder actionPermHolder = new VMCActionPermHolder();
    /**
     * Single instance returned by getStateHolder; refreshUI reads only its fields and never
     * queries the device directly.
     */
    VMCStateHolder stateHolder = new VMCStateHolder();


    public SmallVMCDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
        super(activity, device, widget, isPageStatic);

        // Inflated with attachToRoot true into this view, which must happen before the
        // findViewById lookups below or they would return null.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_vmc_disp, this, true);

        // attach compound
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);


        // Called only after every inherited view field has been assigned, so that code runs with
        // the bound views.
        onFinishInflate();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }


    /**
     * Left empty: individual states get no extra setup here, because refreshUI reads everything
     * from stateHolder.
     */
    @Override
    protected void initOneState(StateDescriptor s) {

    }

    @Override
    protected boolean initStateValue() {
        // Always reports success without reading any state.
        return true;
    }



    @Override
    protected void refreshUI() {
        // 0 means no icon; the resId > 0 check later hides the icon container in that case.
        int resId = 0;
        String stateLabel = null;
        // Starts true and changes only in the isStarted branch, so when a mode is known the label
        // logic always runs.
        boolean isOn = true;

        // error only when initialised and no state at all is known
        boolean hasState = !(stateHolder.inited == true && stateHolder.isStarted == null && stateHolder.speed == null && stateHolder.vmc_mode == null);

        // pick state icon from mode, else from started state
        if (stateHolder.vmc_mode != null) {
            // Mode takes precedence over isStarted; a mode constant not listed here leaves resId
            // at 0, which hides the icon.
            switch (stateHolder.vmc_mode) {
                case AUTO:
                    resId = R.drawable.climmode_auto_off;
                    break;
                case MANUAL:
                    resId = R.drawable.thermo_mode_manual_off;
                    break;
                case OFF:
                    resId = R.drawable.thermo_dd_power_off;
                    break;
                case ECO:
                    resId = R.drawable.thermo_dd_eco_off;
                    break;
                case SCHEDULE:
                    resId = R.drawable.thermo_dd_absence_knx_off;
                    break;
            }
        } else if (stateHolder.isStarted != null) {

            // Reached only when vmc_mode is null; with a mode set, isOn stays true whatever the
            // mode is.
            isOn = stateHolder.isStarted == true;

            resId = isOn == true ?
                    DeviceTypeDisplayEnum.VMC.getResIdOnOpened() :
                    DeviceTypeDisplayEnum.VMC.getResIdOffClosed();


        } else {
            // Neither mode nor started flag known: falls back to the "on" icon rather than none.
            resId = DeviceTypeDisplayEnum.VMC.getResIdOnOpened();
        }

        if (isOn == true) {
            if (stateHolder.speed != null) {
                // Speed wins over ventilation rate; e.g. speed 2 gives the label "2".
                stateLabel = "" + stateHolder.speed;
            } else if (stateHolder.ventilation_rate != null) {
                // The rate is shown only in MANUAL mode: rate 40 in MANUAL gives "40%", while in
                // any other mode no label is set and the label container is hidden.
                if (stateHolder.vmc_mode == VMCModeEnum.MANUAL) {
                    stateLabel = stateHolder.ventilation_rate + "%";
                }
            }
        }

        // hasState is false only when inited is true and isStarted, speed and vmc_mode are all
        // null; ventilation_rate is not part of that test.
        if (hasState == true) {
            // remove error mode
            if (hasError() == true) {
                // Leaves a previous error display before the normal icon and label are shown.
                setNormalMode();
            }

            if (resId > 0) {
                ivWidgetState.setImageResource(resId);
                rlStateIconContainer.setVisibility(VISIBLE);
            } else {
                rlStateIconContainer.setVisibility(GONE);
            }

            if (stateLabel != null) {
                rlStateLabelContainer.setVisibility(VISIBLE);
                tvWidgetMainStateLabel.setText(stateLabel);
            } else {
                rlStateLabelContainer.setVisibility(GONE);
            }

        } else {
            // With no state, both containers are hidden before error mode is set, so no stale icon
            // or label remains.
            rlStateLabelContainer.setVisibility(GONE);
            rlStateIconContainer.setVisibility(GONE);
            setErrorMode();
        }

        // Base refresh runs last, after this widget's own views are updated.
        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        // set visibility of controls
        boolean hasPossibleAction = (actionPermHolder.actionStartEnabled == true ||
                actionPermHolder.actionStopEnabled == true ||
                actionPermHolder.actionToggleEnabled == true ||
                actionPermHolder.actionSetSpeedEnabled == true ||
                actionPermHolder.actionLowSpeedEnabled == true ||
                actionPermHolder.actionHighSpeedEnabled == true ||
                actionPermHolder.actionModeAutoEnabled == true ||
                actionPermHolder.actionModeManualEnabled == true ||
                actionPermHolder.actionModeEcoEnabled == true ||
                actionPermHolder.actionModeScheduleEnabled == true ||
                actionPermHolder.actionModeOffEnabled == true ||
                actionPermHolder.actionVentilationRateEnabled == true);

        // The foreground view is shown if any of the twelve flags is true; it may be absent, hence
        // the null checks.
        if (hasPossibleAction == true) {
            if (vForeground != null) {
                vForeground.setVisibility(VISIBLE);
            }
        } else {
            if (vForeground != null) {
                vForeground.setVisibility(GONE);
            }
        }

        super.refreshUIControls();

    }

    /**
     * True only when every one of the twelve action flags equals false, i.e. the widget has no
     * permitted action; any single enabled action makes it false.
     */
    @Override
    protected boolean getCustomOnClickListenerManagement() {
        return (actionPermHolder.actionStartEnabled == false &&
                actionPermHolder.actionStopEnabled == false &&
                actionPermHolder.actionToggleEnabled == false &&
                actionPermHolder.actionSetSpeedEnabled == false &&
                actionPermHolder.actionLowSpeedEnabled == false &&
                actionPermHolder.actionHighSpeedEnabled == false &&
                actionPermHolder.actionModeAutoEnabled == false &&
                actionPermHolder.actionModeManualEnabled == false &&
                actionPermHolder.actionModeEcoEnabled == false &&
                actionPermHolder.actionModeScheduleEnabled == false &&
                actionPermHolder.actionModeOffEnabled == false &&
                actionPermHolder.actionVentilationRateEnabled == false);
    }

    /**
     * Same twelve-flag condition as the click variant, applied to long clicks.
     */
    @Override
    protected boolean getCustomOnLongClickListenerManagement() {
        return (actionPermHolder.actionStartEnabled == false &&
                actionPermHolder.actionStopEnabled == false &&
                actionPermHolder.actionToggleEnabled == false &&
                actionPermHolder.actionSetSpeedEnabled == false &&
                actionPermHolder.actionLowSpeedEnabled == false &&
                actionPermHolder.actionHighSpeedEnabled == false &&
                actionPermHolder.actionModeAutoEnabled == false &&
                actionPermHolder.actionModeManualEnabled == false &&
                actionPermHolder.actionModeEcoEnabled == false &&
                actionPermHolder.actionModeScheduleEnabled == false &&
                actionPermHolder.actionModeOffEnabled == false &&
                actionPermHolder.actionVentilationRateEnabled == false);
    }


}
