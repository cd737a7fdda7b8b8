/*
 * Follows four monitored states through the base StateHolder and also derives one on/off flag for
 * the device. After the base handling, the first state found among filtration, electrolyser and
 * regulator, in that order, supplies the flag from its first value.
 */
package holders.watertreatment;

import holders.StateHolder;

import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class WaterTreatStateHolder extends StateHolder {

    /**
     * Stays null until a matching state with a first value has been seen, and keeps its last value
     * when a later update carries none.
     */
    public Boolean isOn;

    public WaterTreatStateHolder() {
        super(new DeviceStateEnum[]{
                DeviceStateEnum.STATE_FILTRATION, DeviceStateEnum.STATE_ELECTROLYSER,
                DeviceStateEnum.STATE_REGULATOR, DeviceStateEnum.BATTERY
        });
        this.isOn = null;
    }

    @Override
    public void stateManagement(IObjectWithState stateObj, List<DeviceStateEnum> monitoredStates, boolean forceRedraw) {
        // The base class handles the update first; the lookup below runs only when a state list
        // exists.
        super.stateManagement(stateObj, monitoredStates, forceRedraw);

        if (stateObj == null || stateObj.getStates() == null)
            return;

        IStateDescriptor state = stateObj.getState(monitoredStates, DeviceStateEnum.STATE_FILTRATION.toString());

        if (state == null) {
            state = stateObj.getState(monitoredStates, DeviceStateEnum.STATE_ELECTROLYSER.toString());
        }

        if (state == null) {
            state = stateObj.getState(monitoredStates, DeviceStateEnum.STATE_REGULATOR.toString());
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case; every other text, or
        // null text, sets false.
        if (state != null && state.getValue(0) != null) {
            this.isOn = Boolean.parseBoolean(state.getValue(0).getValue());
        }
    }
}
