/*
 * Works out which scene-related actions a device offers by scanning its action descriptors, and
 * turns them into three enabled flags plus range, default and scheme values that callers read from
 * the public fields. The two-argument authorizationManagement builds fresh flags in locals,
 * compares them with the stored flags, then overwrites them. Its return value therefore reports
 * only whether a flag flipped since the previous call. min, max, deft and android_scheme are
 * written in place during the scan and are never reset, so they keep earlier values when no
 * matching action turns up.
 */
package holders.scenario;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;
import model.state.GetterTypeEnum;

public class SceneActionPermHolder implements ActionPermHolder {

    //region Members
    public boolean actionSceneEnabled = false;
    public boolean actionRecEnabled = false;
    public boolean actionSchemeEnabled = false;
    /**
     * Default scene parameter, clamped into [min, max]; it keeps its last value whenever no
     * parsable integer default is seen.
     */
    public int deft;
    /**
     * Taken from the last action outside SCENE_SC that carries a non-null Android scheme.
     */
    public String android_scheme = null;
    public float min = Float.NaN;
    public float max = Float.NaN;
    //endregion

    //region Overrides
    @Override
    public boolean authorizationManagement(IObjectWithAction deviceObject) {
        // With any_action false, only actions whose class is SCENE can enable the scene flag.
        return authorizationManagement(deviceObject, false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction deviceObject, boolean any_action) {
        // Working flags start false, so an action missing from this scan switches its stored flag
        // off.
        boolean changes_detected = false;
        boolean new_actionSceneEnabled = false;
        boolean new_actionRecEnabled = false;
        boolean new_actionSchemeEnabled = false;

        if (deviceObject != null && deviceObject.getActions() != null) {
            for (IActionDescriptor action : deviceObject.getActions()) {
                if (action.getProp_clsid() == DevicePropertyEnum.SCENE_SC) {
                    // With any_action true, every action on the SCENE_SC property counts as a
                    // scene action, not only SCENE.
                    if (any_action || action.getAction_clsid() == DeviceActionEnum.SCENE) {
                        if (action.getDescriptor() != null) {
                            // Enabled first; a later INTEGER descriptor of this action with an
                            // empty range or a bad default can switch it back off.
                            new_actionSceneEnabled = true;
                            for (ActionParameterDescriptor descriptor : action.getDescriptor()) {
                                if (descriptor.type == GetterTypeEnum.INTEGER) {
                                    if (!Float.isNaN(descriptor.min) &&
                                        !Float.isNaN(descriptor.max)) {
                                        min = descriptor.min;
                                        max = descriptor.max;
                                        try {
                                            // A non-numeric or null default throws
                                            // NumberFormatException, which lands in the catch
                                            // below and disables the scene action.
                                            int newValue = Integer.parseInt(descriptor.default_);

                                            // Clamping example: with min 0 and max 10, a default
                                            // of "15" becomes 10 and "-3" becomes 0.
                                            if (newValue < min) {
                                                newValue = (int)min;
                                            }
                                            else if (newValue > max) {
                                                newValue = (int)max;
                                            }
                                            // Checked after clamping. With min and max both 5,
                                            // deft is still stored as 5, but the scene action is
                                            // disabled.
                                            if ((max - min) <= 0f) {
                                                // Unsupported action (minValue must be < maxValue)
                                                new_actionSceneEnabled = false;
                                            }
                                            deft = newValue;
                                        } catch (NumberFormatException ex) {
                                            // Unsupported action
                                            new_actionSceneEnabled = false;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Without a descriptor the action is enabled outright, and min, max
                            // and deft are left untouched.
                            new_actionSceneEnabled = true;
                        }
                    }
                    // Tested separately from the scene branch, so with any_action true a RECORDING
                    // action sets both the scene and recording flags.
                    if (action.getAction_clsid() == DeviceActionEnum.RECORDING) {
                        new_actionRecEnabled = true;
                    }
                }
                else {
                    // Every action on a property other than SCENE_SC can supply the scheme.
                    if (action.getAndroidScheme() != null) {
                        android_scheme = action.getAndroidScheme();
                        new_actionSchemeEnabled = true;
                    }
                }
            }
        }

        if (actionSceneEnabled != new_actionSceneEnabled) {
            changes_detected = true;
        }
        if (actionRecEnabled != new_actionRecEnabled) {
            changes_detected = true;
        }
        if (actionSchemeEnabled != new_actionSchemeEnabled) {
            changes_detected = true;
        }

        actionSceneEnabled = new_actionSceneEnabled;
        actionRecEnabled = new_actionRecEnabled;
        actionSchemeEnabled = new_actionSchemeEnabled;

        // Only flips of the three flags are reported; new min, max, deft or scheme values alone
        // return false.
        return changes_detected;
    }
    //endregion
}
