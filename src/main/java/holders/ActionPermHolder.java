package holders;

import model.device.IObjectWithAction;

/**
 * Implementations rebuild their action flags from the descriptors on each call and report whether
 * any flag now differs from before.
 */
public interface ActionPermHolder {

    /**
     * This setter will set the hide/show flag according to the device description
     *
     * @param o IObjectWithAction,
     * @return true if changes/updates made to authorization flags
     */
    boolean authorizationManagement(IObjectWithAction o);

    /**
     * This setter will set the hide/show flag according to the device description
     *
     * @param o       IObjectWithAction
     * @param allMode set to true if a support for all devices is wanted
     * @return true if changes/updates made to authorization flags
     */
    boolean authorizationManagement(IObjectWithAction o, boolean allMode);

}
