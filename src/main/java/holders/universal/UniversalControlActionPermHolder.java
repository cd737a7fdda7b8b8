/*
 * Decides whether a device offers a VALUE action on its CONTROL_VA_CONS property, and records that
 * action's numeric range. The enabled flag is rebuilt on each call and compared with the stored
 * flag to produce the return value. min and max are overwritten in place and never reset, so they
 * keep earlier values when nothing matches.
 */
package holders.universal;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class UniversalControlActionPermHolder implements ActionPermHolder {

    //region Members
    public boolean actionConsValueEnable = false;
    public float min = Float.NaN;
    public float max = Float.NaN;
    //endregion

    //region Overrides
    @Override
    public boolean authorizationManagement(IObjectWithAction deviceObject) {
        // The two-argument form never reads any_action, so both entry points give the same result.
        return authorizationManagement(deviceObject, false);
    }

    @Override
    public boolean authorizationManagement(IObjectWithAction deviceObject, boolean any_action) {
        boolean changes_detected = false;
        boolean new_actionConsValueEnable = false;

        if (deviceObject != null && deviceObject.getActions() != null) {
            for (IActionDescriptor action : deviceObject.getActions()) {
                if (action.getProp_clsid() == DevicePropertyEnum.CONTROL_VA_CONS) {
                    if (action.getAction_clsid() == DeviceActionEnum.VALUE) {
                        if (action.getDescriptor() != null) {
                            for (ActionParameterDescriptor descriptor : action.getDescriptor()) {
                                // Descriptors with a NaN bound are skipped; when several carry
                                // both bounds, the last one wins.
                                if (!Float.isNaN(descriptor.min) &&
                                    !Float.isNaN(descriptor.max)) {
                                    min = descriptor.min;
                                    max = descriptor.max;
                                }
                            }
                        }
                        // Enabled even without descriptors, so min and max may still be NaN while
                        // the flag is true.
                        new_actionConsValueEnable = true;
                    }
                }
            }
        }

        if (actionConsValueEnable != new_actionConsValueEnable) {
            changes_detected = true;
        }

        actionConsValueEnable = new_actionConsValueEnable;

        // A change of min or max alone does not count as a change; only a flip of the flag returns
        // true.
        return changes_detected;
    }
    //endregion
}
