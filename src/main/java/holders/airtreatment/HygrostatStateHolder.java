/*
 * Reads a hygrostat's lock flag, set point, measured humidity and on/off status from an
 * IObjectWithState, after StateHolder has taken the battery level. Each value is overwritten only
 * when a matching state with a first value is found, so fields keep what earlier calls stored.
 */
package holders.airtreatment;

import holders.StateHolder;

import java.util.List;
import java.util.Map;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;

/**
 * <li>Hygrostat consigne</li>
 * <li>Hygrostat humidity</li>
 * <li>Hygrostat lock</li>
 * <li>Hygrostat on/off</li>
 * <li>Hygrostat battery level</li>
 */
public class HygrostatStateHolder extends StateHolder {

    public Integer consigne = null;
    public Integer humidity = null;
    public Boolean isLocked = null;
    public Boolean isOn = null;

    public HygrostatStateHolder() {
        // This list is what the one-argument stateManagement passes on as stateNames.
        super(new DeviceStateEnum[] {DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE, DeviceStateEnum.VALUE, DeviceStateEnum.STATE_HYGROSTAT_LOCK});
    }

    @Override
    public void stateManagement(IObjectWithState o, List<DeviceStateEnum> stateNames, boolean allMode) {
        super.stateManagement(o, stateNames, allMode);

        if (o == null || o.getStates() == null) {
            return;
        }

        IStateDescriptor identcon;

        // IS LOCKED ?
        identcon = o.getState(stateNames, DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString());
        if (identcon != null && identcon.getValue(0) != null) {
            this.isLocked = Boolean.parseBoolean(identcon.getValue(0).getValue());
        }

        // CONSIGNE
        identcon = o.getState(stateNames, DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString());
        if (identcon != null && identcon.getValue(0) != null) {
            // The comma is turned into a dot and written back into the descriptor itself, so
            // Float.parseFloat accepts decimal-comma text and later readers of that descriptor see
            // the dot form.
            identcon.getValue(0).setValue(identcon.getValue(0).getValue().replace(',', '.'));
            try {
                // Math.round gives the nearest whole number, so "21,6" becomes 21.6 and then 22;
                // text that still fails to parse resets the field to null.
                this.consigne = Math.round(Float.parseFloat(identcon.getValue(0).getValue()));
            } catch (NumberFormatException ignored) {
                this.consigne = null;
            }
        }

        // HUM
        identcon = o.getState(stateNames, DeviceStateEnum.VALUE.toString());
        if (identcon != null && identcon.getValue(0) != null) {
            identcon.getValue(0).setValue(identcon.getValue(0).getValue().replace(',', '.'));
            try {
                this.humidity = Math.round(Float.parseFloat(identcon.getValue(0).getValue()));
            } catch (NumberFormatException ignored) {
                this.humidity = null;
            }
        }

        // IS STARTED ?
        if (o.getStates() != null && o.getStates().size() == 1) {
            for (Map.Entry<String, ? extends IStateDescriptor> entry : o.getStates().entrySet()) {
                IStateDescriptor value = entry.getValue();
                if (value.getValue(0) != null && value.getData_type() == StateDataTypeEnum.BOOLEAN) {
                    this.isOn = Boolean.parseBoolean(value.getValue(0).getValue());
                }
            }
        }
    }
}
