/*
 * Derives which LED controls an object may use from the action descriptors it carries, and keeps
 * the answer in public boolean flags that callers read directly. The one-argument method delegates
 * with fullAccess false. The two-argument method rebuilds every flag from scratch in locals,
 * compares them with the stored flags, then overwrites all of them, so each call fully replaces
 * the previous state rather than adding to it. The returned boolean tells the caller whether any
 * flag changed, so it can skip work when nothing moved.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class LEDActionPermHolder implements ActionPermHolder {

    /**
     * Each flag starts false and is changed only by authorizationManagement; after a call a flag
     * is true only if the latest source supplied a matching descriptor, or, for the five flags
     * that mode grants, fullAccess was set.
     */
    public boolean actionOnEnabled = false;
    public boolean actionOffEnabled = false;
    public boolean actionToggleEnabled = false;
    public boolean actionDimmerEnabled = false;
    public boolean actionDimmerREnabled = false;
    public boolean actionDimmerGEnabled = false;
    public boolean actionDimmerBEnabled = false;
    public boolean actionValueREnabled = false;
    public boolean actionValueGEnabled = false;
    public boolean actionValueBEnabled = false;
    public boolean actionValueRGBEnabled = false;
    public boolean actionValueCWEnabled = false;
    public boolean actionValueWWEnabled = false;
    public boolean actionHueOnEnabled = false;
    public boolean actionHueOffEnabled = false;
    public boolean actionHueRGBEnabled = false;
    public boolean actionHueCTEnabled = false;
    public boolean actionHueBrightnessEnabled = false;

    public LEDActionPermHolder() {
    }

    /**
     * Ordinary path: a flag is granted only when a descriptor's property, and for the switch and
     * hue properties its action, match.
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction src) {
        return authorizationManagement(src,false);
    }

    /**
     * Returns true when at least one flag differs from its value before the call. Example: all
     * flags false and src holds a single LEDRGB_SW/ON descriptor, so newOn becomes true,
     * actionOnEnabled flips and true is returned; a second identical call changes nothing and
     * returns false.
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction src, boolean fullAccess) {
        // Locals start false so that any permission absent from src ends up revoked when they are
        // copied into the fields.
        boolean newOn = false;
        boolean newOff = false;
        boolean newToggle = false;
        boolean newDimr = false;
        boolean newDimrR = false;
        boolean newDimrG = false;
        boolean newDimrB = false;
        boolean newValr = false;
        boolean newValg = false;
        boolean newValb = false;
        boolean newValRGB = false;
        boolean newValCW = false;
        boolean newValWW = false;
        boolean newHueOn = false;
        boolean newHueOff = false;
        boolean newHueRGB = false;
        boolean newHueCT = false;
        boolean newHueBrightness = false;
        // A null source or a null action list leaves every local false, so all flags are cleared;
        // the result is then true only if some flag had been set.
        if (src != null && src.getActions() != null) {
            for(IActionDescriptor act : src.getActions()){
                // With fullAccess the descriptor content is ignored: a non-empty action list
                // grants on, off and the three per-channel value flags, while the other thirteen
                // flags stay false. An empty list grants nothing even here.
                if (fullAccess){
                    newOn = true;
                    newOff = true;
                    newValr = true;
                    newValg= true;
                    newValb = true;
                } else {
                    // The property picks the branch; for the switch property the action then picks
                    // on, off or toggle, and any other action on it grants nothing.
                    if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_SW) {
                        if (act.getAction_clsid() == DeviceActionEnum.ON){
                            newOn = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF){
                            newOff = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.TOGGLE){
                            newToggle = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_POS) {
                        newDimr = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_POS_R) {
                        newDimrR = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_POS_G) {
                        newDimrG = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_POS_B) {
                        newDimrB = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_R) {
                        newValr = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_G) {
                        newValg = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_B) {
                        newValb = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_RGB) {
                        newValRGB = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_CW) {
                        newValCW = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDRGB_VA_WW) {
                        newValWW = true;
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDHUE_SW) {
                        if (act.getAction_clsid() == DeviceActionEnum.ON){
                            newHueOn = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF){
                            newHueOff = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDHUE_VA_RGB) {
                        if (act.getAction_clsid() == DeviceActionEnum.ACTION){
                            newHueRGB = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDHUE_VA_CT) {
                        if (act.getAction_clsid() == DeviceActionEnum.ACTION){
                            newHueCT = true;
                        }
                    }
                    else if (act.getProp_clsid() == DevicePropertyEnum.LEDHUE_VA_BRIGHTNESS) {
                        if (act.getAction_clsid() == DeviceActionEnum.ACTION){
                            newHueBrightness = true;
                        }
                    }
                }
            }


        }
        // The change test must run before the assignments below: once the fields are overwritten
        // the old values are lost and every comparison would be false.
        boolean updated = false;
        updated |= (actionOnEnabled != newOn);
        updated |= (actionOffEnabled != newOff);
        updated |= (actionToggleEnabled != newToggle);
        updated |= (actionDimmerEnabled != newDimr);
        updated |= (actionDimmerREnabled != newDimrR);
        updated |= (actionDimmerGEnabled != newDimrG);
        updated |= (actionDimmerBEnabled != newDimrB);
        updated |= (actionValueREnabled != newValr);
        updated |= (actionValueGEnabled != newValg);
        updated |= (actionValueBEnabled != newValb);
        updated |= (actionValueRGBEnabled != newValRGB);
        updated |= (actionValueCWEnabled != newValCW);
        updated |= (actionValueWWEnabled != newValWW);
        updated |= (actionHueOnEnabled != newHueOn);
        updated |= (actionHueOffEnabled != newHueOff);
        updated |= (actionHueRGBEnabled != newHueRGB);
        updated |= (actionHueCTEnabled != newHueCT);
        updated |= (actionHueBrightnessEnabled != newHueBrightness);
        // Every field is assigned, including those whose value did not change, so the stored state
        // always equals this call's result.
        actionOnEnabled = newOn;
        actionOffEnabled = newOff;
        actionToggleEnabled = newToggle;
        actionDimmerEnabled =  newDimr;
        actionDimmerREnabled = newDimrR;
        actionDimmerGEnabled = newDimrG;
        actionDimmerBEnabled = newDimrB;
        actionValueREnabled = newValr;
        actionValueGEnabled = newValg;
        actionValueBEnabled = newValb;
        actionValueRGBEnabled = newValRGB;
        actionValueCWEnabled = newValCW;
        actionValueWWEnabled = newValWW;
        actionHueOnEnabled = newHueOn;
        actionHueOffEnabled = newHueOff;
        actionHueRGBEnabled = newHueRGB;
        actionHueCTEnabled = newHueCT;
        actionHueBrightnessEnabled = newHueBrightness;
        return updated;
    }
}
