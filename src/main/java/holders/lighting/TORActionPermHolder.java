/*
 * Recomputes on/off, toggle and open/close permission flags from a device's action list and
 * reports whether any flag differs from the previous call. Every flag starts false on each call,
 * so a null device or empty list turns every flag off. The one-argument form applies property
 * filtering, so only actions on TOR_SW count. Without filtering, actions of any property count,
 * TOGGLE enables both on and off, and OPEN enables both open and close.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class TORActionPermHolder implements ActionPermHolder {

    public boolean actionToggleEnabled = false;

    public boolean actionOnEnabled = false;
    public boolean actionOffEnabled = false;

    public boolean actionOpenEnabled = false;
    public boolean actionCloseEnabled = false;

    @Override
    public boolean authorizationManagement(IObjectWithAction device) {
        // Delegates with filtering on, so only TOR_SW actions are considered.
        return authorizationManagement(device, false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction device, boolean no_prop_filtering) {
        boolean hasChanged = false;

        boolean actionToggleEnabledUpdated = false;

        boolean actionOnEnabledUpdated = false;
        boolean actionOffEnabledUpdated = false;

        boolean actionOpenEnabledUpdated = false;
        boolean actionCloseEnabledUpdated = false;

        if(device != null && device.getActions() != null) {
            for (IActionDescriptor actionDescriptor : device.getActions()) {
                if(no_prop_filtering || actionDescriptor.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
                    // Without filtering, a TOGGLE action enables on and off instead of toggle, so
                    // the toggle flag can only become true under filtering.
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.TOGGLE) { if(no_prop_filtering) { actionOnEnabledUpdated = true; actionOffEnabledUpdated = true; } else actionToggleEnabledUpdated = true; }
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.ON) actionOnEnabledUpdated = true;
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.OFF) actionOffEnabledUpdated = true;
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.OPEN) {if(no_prop_filtering) { actionOpenEnabledUpdated = true; actionCloseEnabledUpdated = true; } else actionOpenEnabledUpdated = true; }
                    if(actionDescriptor.getAction_clsid() == DeviceActionEnum.CLOSE) actionCloseEnabledUpdated = true;
                }
            }
        }

        // Comparison happens before the fields are overwritten; swapping these steps would make
        // the method always return false.
        if(actionToggleEnabled != actionToggleEnabledUpdated)
            hasChanged = true;
        if(actionOnEnabled != actionOnEnabledUpdated)
            hasChanged = true;
        if(actionOffEnabled != actionOffEnabledUpdated)
            hasChanged = true;
        if(actionOpenEnabled != actionOpenEnabledUpdated)
            hasChanged = true;
        if(actionCloseEnabled != actionCloseEnabledUpdated)
            hasChanged = true;

        actionToggleEnabled = actionToggleEnabledUpdated;
        actionOnEnabled = actionOnEnabledUpdated;
        actionOffEnabled = actionOffEnabledUpdated;
        actionOpenEnabled = actionOpenEnabledUpdated;
        actionCloseEnabled = actionCloseEnabledUpdated;

        return hasChanged;
    }
}
