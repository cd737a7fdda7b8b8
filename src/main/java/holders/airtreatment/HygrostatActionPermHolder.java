/*
 * Derives which hygrostat controls to show from the action descriptors a device lists, keeping one
 * boolean per control. authorizationManagement rebuilds all three flags from scratch on each call,
 * stores them, and reports whether any flag differs from what the previous call stored.
 */
package holders.airtreatment;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * This class helps managing device action authorization
 */
public class HygrostatActionPermHolder implements ActionPermHolder {

    // MANAGED ACTION
    public boolean actionValueEnabled = false;
    public boolean actionOnEnabled = false;
    public boolean actionOffEnabled = false;

    public HygrostatActionPermHolder() {}

    @Override
    public boolean authorizationManagement(IObjectWithAction o) {
        // The single-argument form always uses the stricter matching, where the property class
        // must match as well as the action.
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

        // Flags start false on every call, so an action that disappears from the device clears its
        // control, and a null object or action list clears all three.
        boolean tmp_actionValueEnabled = false;
        boolean tmp_actionOnEnabled = false;
        boolean tmp_actionOffEnabled = false;

        if (o != null && o.getActions() != null) {

            for (IActionDescriptor action_descriptor : o.getActions()) {
                if (allMode) {
                    // In allMode a VALUE action enables the set-point control whatever its
                    // property, and ON or OFF counts for any property. Because of the else-if
                    // chain, a descriptor whose property is the set-point never also enables on or
                    // off.
                    if (action_descriptor.getProp_clsid() == DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE || action_descriptor.getAction_clsid() == DeviceActionEnum.VALUE) {
                        tmp_actionValueEnabled = true;
                    }
                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.ON) {
                        tmp_actionOnEnabled = true;
                    }
                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.OFF) {
                        tmp_actionOffEnabled = true;
                    }
                }

                else if (action_descriptor.getProp_clsid() == DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE) {
                    if (action_descriptor.getAction_clsid() == DeviceActionEnum.VALUE) {
                        tmp_actionValueEnabled = true;
                    }
                }

                else if (action_descriptor.getProp_clsid() == DevicePropertyEnum.TOR_SW) {

                    if (action_descriptor.getAction_clsid() == DeviceActionEnum.ON) {
                        tmp_actionOnEnabled = true;
                    }
                    else if (action_descriptor.getAction_clsid() == DeviceActionEnum.OFF) {
                        tmp_actionOffEnabled = true;
                    }
                }
            }
        }

        // Example: stored flags value=false, on=true, off=true and a scan finding only VALUE
        // returns true, since every flag changed; repeating that scan returns false.
        boolean flag = (actionValueEnabled != tmp_actionValueEnabled);
        if (actionOnEnabled != tmp_actionOnEnabled) {
            flag = true;
        }
        if (actionOffEnabled != tmp_actionOffEnabled) {
            flag = true;
        }

        this.actionValueEnabled = tmp_actionValueEnabled;
        this.actionOnEnabled = tmp_actionOnEnabled;
        this.actionOffEnabled = tmp_actionOffEnabled;

        return flag; // changes made
    }
}
