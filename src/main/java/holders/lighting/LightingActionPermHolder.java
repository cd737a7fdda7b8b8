/*
 * Computes which relay, dimmer and open/close controls an object may use from its action
 * descriptors, and stores the result in public flags that callers read. Each call rebuilds every
 * flag from locals and returns whether any changed. In restricted mode a flag needs a matching
 * property and action; in full-access mode only the action type matters, and one action type can
 * grant several flags.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class LightingActionPermHolder implements ActionPermHolder {

    /**
     * All flags start false and are rewritten together on each authorizationManagement call.
     */
    public boolean actionTORToggleEnabled = false;
    public boolean actionTOROnEnabled = false;
    public boolean actionTOROffEnabled = false;
    public boolean actionOpenEnabled = false;
    public boolean actionCloseEnabled = false;
    public boolean actionDIMToggleEnabled = false;
    public boolean actionDIMOnEnabled = false;
    public boolean actionDIMOffEnabled = false;
    public boolean actionValueEnabled = false;

    public LightingActionPermHolder() {
    }

    /**
     * Restricted path: delegates with fullAccess false, so property and action must both match.
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction src) {
        return authorizationManagement(src,false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction src, boolean fullAccess) {
        boolean newTORToggle = false;
        boolean newTOROn = false;
        boolean newTORoff = false;
        boolean newOpen = false;
        boolean newClose = false;
        boolean newDIMToggle = false;
        boolean newDIMOn = false;
        boolean newDIMOff = false;
        boolean newValue = false;
        // A null source or a null action list clears every flag.
        if (src != null && src.getActions() != null) {
            for(IActionDescriptor act : src.getActions()){
                // Full access ignores the property entirely and looks only at the action type.
                // Neither toggle flag can become true in this mode.
                if (fullAccess){
                    if (act.getAction_clsid() == DeviceActionEnum.OPEN){
                        newOpen = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE){
                        newClose = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.VALUE){
                        // A single VALUE action grants dimmer on, dimmer off and value together.
                        newDIMOn = true;
                        newDIMOff = true;
                        newValue = true;
                    } else {
                        // TOGGLE grants relay on and off but not the relay toggle flag. Example:
                        // with fullAccess a DIMMER_SW/TOGGLE descriptor sets newTOROn and
                        // newTORoff, not any dimmer flag.
                        if (act.getAction_clsid() == DeviceActionEnum.TOGGLE){
                            newTOROn = true;
                            newTORoff = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.ON){
                            newTOROn = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF){
                            newTORoff = true;
                        }
                    }
                } else {
                    // Open and close are reachable only through the relay switch property here,
                    // not through the dimmer properties.
                    if (act.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
                        if (act.getAction_clsid() == DeviceActionEnum.TOGGLE){
                            newTORToggle = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.ON){
                            newTOROn = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF){
                            newTORoff = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OPEN){
                            newOpen = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE){
                            newClose = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.DIMMER_SW) {
                        if (act.getAction_clsid() == DeviceActionEnum.TOGGLE){
                            newDIMToggle = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.ON){
                            newDIMOn = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF){
                            newDIMOff = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.DIMMER_VA_POS) {
                        if (act.getAction_clsid() == DeviceActionEnum.VALUE){
                            newValue = true;
                        }
                    }
                }
            }

        }
        // Comparison runs before the assignments below, since comparing after overwriting would
        // always report no change.
        boolean updated = false;
        updated |= (actionTORToggleEnabled != newTORToggle);
        updated |= (actionTOROnEnabled != newTOROn);
        updated |= (actionTOROffEnabled != newTORoff);
        updated |= (actionOpenEnabled != newOpen);
        updated |= (actionCloseEnabled != newClose);
        updated |= (actionDIMToggleEnabled != newDIMToggle);
        updated |= (actionDIMOnEnabled != newDIMOn);
        updated |= (actionDIMOffEnabled != newDIMOff);
        updated |= (actionValueEnabled != newValue);
        // Every field is overwritten, so a permission missing from this source is revoked even if
        // it was granted before.
        actionTORToggleEnabled = newTORToggle;
        actionTOROnEnabled = newTOROn;
        actionTOROffEnabled = newTORoff;
        actionOpenEnabled = newOpen;
        actionCloseEnabled = newClose;
        actionDIMToggleEnabled = newDIMToggle;
        actionDIMOnEnabled = newDIMOn;
        actionDIMOffEnabled = newDIMOff;
        actionValueEnabled = newValue;
        return updated;
    }

}
