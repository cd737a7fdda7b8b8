/*
 * Works out which of the toggle, on and off controls an object's actions allow, and keeps the
 * answer in three public flags. The one-argument method calls the two-argument one with
 * fullDisplay false. In normal mode only actions on the TOR_SW property count, and a TOGGLE action
 * sets the toggle flag. In full display every action counts, and TOGGLE enables on and off instead
 * of toggle. The method returns whether any flag differs from its value after the previous call.
 */
package holders.watertreatment;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class WaterTreatActionPermHolder implements ActionPermHolder {
    public boolean actionToggleEnabled = false;
    public boolean actionOnEnabled = false;
    public boolean actionOffEnabled = false;

    @Override
    public boolean authorizationManagement(IObjectWithAction action) {
        return authorizationManagement(action, false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction action, boolean fullDisplay) {
        boolean actionToggle = false;
        boolean actionOn = false;
        boolean actionOff = false;

        // A null object or a null action list leaves all three local flags false, so a holder that
        // had any flag enabled reports a change.
        if (action != null && action.getActions() != null) {
            for (IActionDescriptor actionDesc : action.getActions()) {
                if (fullDisplay || (actionDesc.getProp_clsid() == DevicePropertyEnum.TOR_SW)) {

                    if (actionDesc.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                        // In full display the toggle flag itself is never set; a TOGGLE action is
                        // shown as separate on and off controls.
                        if (fullDisplay) {
                            actionOn = true;
                            actionOff = true;
                        } else {
                            actionToggle = true;
                        }
                    }

                    if (actionDesc.getAction_clsid() == DeviceActionEnum.ON) {
                        actionOn = true;
                    }

                    if (actionDesc.getAction_clsid() == DeviceActionEnum.OFF) {
                        actionOff = true;
                    }
                }
            }
        }

        // The comparison must come before the fields are overwritten below, or it would always
        // return false. Example: the fields hold on=true, the new scan finds no ON action, so
        // modified becomes true.
        boolean modified = false;

        if (this.actionToggleEnabled != actionToggle) {
            modified = true;
        }

        if (this.actionOnEnabled != actionOn) {
            modified = true;
        }

        if (this.actionOffEnabled != actionOff) {
            modified = true;
        }

        this.actionToggleEnabled = actionToggle;
        this.actionOnEnabled = actionOn;
        this.actionOffEnabled = actionOff;
        return modified;
    }
}
