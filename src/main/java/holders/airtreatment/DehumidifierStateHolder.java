/*
 * Tracks a dehumidifier's on/off flag on top of the battery level and init flag kept by
 * StateHolder, reading both from an IObjectWithState each time stateManagement runs.
 */
package holders.airtreatment;

import holders.StateHolder;

import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * <li>Dehumidifier battery level</li>
 * <li>Dehumidifier on/off</li>
 */
public class DehumidifierStateHolder extends StateHolder {

    /**
     * Null until a dehumidifier state with a first value has been read; later calls that find none
     * keep the previous value.
     */
    public Boolean isOn = null;

    public DehumidifierStateHolder() { }

    @Override
    public void stateManagement(IObjectWithState o, List<DeviceStateEnum> stateNames, boolean allMode) {
        super.stateManagement(o, stateNames, allMode);

        if (o == null || o.getStates() == null) {
            return;
        }

        // IS ON ?
        IStateDescriptor identifiers = o.getState(stateNames, DeviceStateEnum.STATE_DEHUMIDIFIER.toString());
        if (identifiers != null && identifiers.getValue(0) != null) {
            this.isOn = Boolean.parseBoolean(identifiers.getValue(0).getValue());
        }

    }
}
