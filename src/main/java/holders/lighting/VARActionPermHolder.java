/*
 * Recomputes toggle, on, off and value permission flags from a device's action list and reports
 * whether any flag changed since the previous call. Flags start false on each call, so a null
 * device or empty action list disables everything. The one-argument form filters by property:
 * DIMMER_SW actions drive toggle, on and off, and a VALUE action on DIMMER_VA_POS drives value.
 * Without filtering, the presence of any action at all enables on, off and value, whatever its
 * kind.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class VARActionPermHolder implements ActionPermHolder {

    public boolean actionToggleEnabled = false;
    public boolean actionOnEnabled = false;
    public boolean actionOffEnabled = false;
    public boolean actionValueEnabled = false;

    @Override
    public boolean authorizationManagement(IObjectWithAction device) {
        return authorizationManagement(device, false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction device, boolean no_prop_filtering) {
        boolean hasChanged = false;

        boolean actionToggleEnabledUpdated = false;
        boolean actionOnEnabledUpdated = false;
        boolean actionOffEnabledUpdated = false;
        boolean actionValueEnabledUpdated = false;

        if(device != null && device.getActions() != null) {
            for (IActionDescriptor actionDescriptor : device.getActions()) {
                // In this mode the action's own type and property are ignored, and toggle is never
                // enabled.
                if(no_prop_filtering) {
                    actionOnEnabledUpdated = true;
                    actionOffEnabledUpdated = true;
                    actionValueEnabledUpdated = true;
                } else if(actionDescriptor.getProp_clsid() == DevicePropertyEnum.DIMMER_SW) {
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.TOGGLE)
                        actionToggleEnabledUpdated = true;
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.ON)
                        actionOnEnabledUpdated = true;
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.OFF)
                        actionOffEnabledUpdated = true;
                } else if(actionDescriptor.getProp_clsid() == DevicePropertyEnum.DIMMER_VA_POS) {
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.VALUE)
                        actionValueEnabledUpdated = true;
                }
            }
        }

        // Old values are compared before being replaced, so the return reflects the difference
        // from the previous call.
        if(actionToggleEnabled != actionToggleEnabledUpdated)
            hasChanged = true;
        if(actionOnEnabled != actionOnEnabledUpdated)
            hasChanged = true;
        if(actionOffEnabled != actionOffEnabledUpdated)
            hasChanged = true;
        if(actionValueEnabled != actionValueEnabledUpdated)
            hasChanged = true;

        actionToggleEnabled = actionToggleEnabledUpdated;
        actionOnEnabled = actionOnEnabledUpdated;
        actionOffEnabled = actionOffEnabledUpdated;
        actionValueEnabled = actionValueEnabledUpdated;

        return hasChanged;
    }
}
