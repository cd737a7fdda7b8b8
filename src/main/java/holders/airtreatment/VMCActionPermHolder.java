/*
 * Decides which ventilation controls to show from a device's action descriptors: start, stop,
 * toggle, speed, low and high speed, five operating modes and a ventilation rate. Each
 * authorizationManagement call rebuilds all twelve flags from scratch, replaces the stored ones,
 * and returns true when at least one of them changed. While scanning a VALUE action it also
 * records a numeric range in min and max, which take no part in that change check.
 */
package holders.airtreatment;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.IObjectWithAction;

/**
 * This class helps managing device action authorization
 */
public class VMCActionPermHolder implements ActionPermHolder {

    // MANAGED ACTION
    public boolean actionStartEnabled = false;
    public boolean actionStopEnabled = false;
    public boolean actionToggleEnabled = false;
    public boolean actionSetSpeedEnabled = false;
    public boolean actionLowSpeedEnabled = false;
    public boolean actionHighSpeedEnabled = false;
    public boolean actionModeAutoEnabled = false;
    public boolean actionModeManualEnabled = false;
    public boolean actionModeEcoEnabled = false;
    public boolean actionModeScheduleEnabled = false;
    public boolean actionModeOffEnabled = false;
    public boolean actionVentilationRateEnabled = false;

    // PARAMETERS AND DESCRIPTORS
    public float min = Float.NaN;
    public float max = Float.NaN;

    public VMCActionPermHolder() {}

    @Override
    public boolean authorizationManagement(IObjectWithAction o) {
        // The single-argument form always uses per-action matching, never the "all" shortcut.
        return authorizationManagement(o, false);
    }

    /**
     * This setter will set the hide/show flag according to the device description
     *
     * @param o       IObjectWithAction
     * @param allMode set to true to activate all controls regardless of available actions
     * @return true if changes/updates made to authorization flags
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction o, boolean allMode) {

        // All flags start false, so any action missing from this scan clears its control, and a
        // null object or action list clears all twelve.
        boolean tmp_actionStartEnabled = false;
        boolean tmp_actionStopEnabled = false;
        boolean tmp_actionToggleEnabled = false;
        boolean tmp_actionSetSpeedEnabled = false;
        boolean tmp_actionLowSpeedEnabled = false;
        boolean tmp_actionHighSpeedEnabled = false;
        boolean tmp_actionModeAutoEnabled = false;
        boolean tmp_actionModeManualEnabled = false;
        boolean tmp_actionModeEcoEnabled = false;
        boolean tmp_actionModeScheduleEnabled = false;
        boolean tmp_actionModeOffEnabled = false;
        boolean tmp_actionVentilationRateEnabled = false;

        if (o != null && o.getActions() != null) {

            for (IActionDescriptor action_descriptor : o.getActions()) {

                // In allMode, a descriptor whose action text is "all" in any letter case turns on
                // start, stop and speed only, and skips the per-action chain for that descriptor;
                // other descriptors are still matched one by one.
                if (allMode && action_descriptor.getAction_clsid_cdata().equalsIgnoreCase("all")) {
                    tmp_actionStartEnabled = true;
                    tmp_actionStopEnabled = true;
                    tmp_actionSetSpeedEnabled = true;
                }
                else {

                    // Each descriptor enables at most one flag, chosen by its action class; action
                    // classes not listed in this chain are ignored.
                    if (action_descriptor.getAction_clsid() == DeviceActionEnum.START) {
                        tmp_actionStartEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.STOP) {
                        tmp_actionStopEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                        tmp_actionToggleEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.SPEED) {
                        tmp_actionSetSpeedEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.SPEED_V0) {
                        tmp_actionLowSpeedEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.SPEED_V2) {
                        tmp_actionHighSpeedEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VMCMODE_AUTO) {
                        tmp_actionModeAutoEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VMCMODE_MANUAL) {
                        tmp_actionModeManualEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VMCMODE_ECONOMIC) {
                        tmp_actionModeEcoEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VMCMODE_SCHEDULE) {
                        tmp_actionModeScheduleEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VMCMODE_OFF) {
                        tmp_actionModeOffEnabled = true;
                    }

                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.VALUE) {
                        if (action_descriptor.getDescriptor() != null) {
                            for (ActionParameterDescriptor param : action_descriptor.getDescriptor()) {
                                if (!Float.isNaN(param.min) && !Float.isNaN(param.max)) {
                                    this.min = param.min;
                                    this.max = param.max;
                                }
                            }
                        }
                        tmp_actionVentilationRateEnabled = true;
                    }

                }

            }
        }

        // flag ends true if any of the twelve stored flags differs from its new value; a scan
        // equal to the previous one returns false, as does a first scan that matches no actions.
        boolean flag = (actionStartEnabled != tmp_actionStartEnabled);
        if (actionStopEnabled != tmp_actionStopEnabled) {
            flag = true;
        }
        if (actionToggleEnabled != tmp_actionToggleEnabled) {
            flag = true;
        }
        if (actionSetSpeedEnabled != tmp_actionSetSpeedEnabled) {
            flag = true;
        }
        if (actionLowSpeedEnabled != tmp_actionLowSpeedEnabled) {
            flag = true;
        }
        if (actionHighSpeedEnabled != tmp_actionHighSpeedEnabled) {
            flag = true;
        }
        if (actionModeAutoEnabled != tmp_actionModeAutoEnabled) {
            flag = true;
        }
        if (actionModeManualEnabled != tmp_actionModeManualEnabled) {
            flag = true;
        }
        if (actionModeEcoEnabled != tmp_actionModeEcoEnabled) {
            flag = true;
        }
        if (actionModeScheduleEnabled != tmp_actionModeScheduleEnabled) {
            flag = true;
        }
        if (actionModeOffEnabled != tmp_actionModeOffEnabled) {
            flag = true;
        }
        if (actionVentilationRateEnabled != tmp_actionVentilationRateEnabled) {
            flag = true;
        }

        // The new flags are stored only after the comparison, which needs the old values.
        this.actionStartEnabled = tmp_actionStartEnabled;
        this.actionStopEnabled = tmp_actionStopEnabled;
        this.actionToggleEnabled = tmp_actionToggleEnabled;
        this.actionSetSpeedEnabled = tmp_actionSetSpeedEnabled;

        this.actionLowSpeedEnabled = tmp_actionLowSpeedEnabled;
        this.actionHighSpeedEnabled = tmp_actionHighSpeedEnabled;

        this.actionModeAutoEnabled = tmp_actionModeAutoEnabled;
        this.actionModeManualEnabled = tmp_actionModeManualEnabled;
        this.actionModeEcoEnabled = tmp_actionModeEcoEnabled;
        this.actionModeScheduleEnabled = tmp_actionModeScheduleEnabled;
        this.actionModeOffEnabled = tmp_actionModeOffEnabled;

        this.actionVentilationRateEnabled = tmp_actionVentilationRateEnabled;

        return flag; // changes made
    }
}
