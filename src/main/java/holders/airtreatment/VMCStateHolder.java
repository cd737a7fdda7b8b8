/*
 * Reads a ventilation unit's running flag, speed, mode, ventilation rate, room temperature and
 * humidity from an IObjectWithState, after StateHolder has taken the battery level. Each value is
 * replaced only when its state is found with a first value, so fields otherwise keep earlier
 * readings. A failed parse sets the field to null, except for speed, which keeps its previous
 * value.
 */
package holders.airtreatment;

import helpers.EnumHelper;

import holders.StateHolder;

import java.util.List;

import model.airtreatment.vmc.VMCModeEnum;
import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;

/**
 * <li>VMC mode</li>
 * <li>VMC battery level</li>
 * <li>VMC started</li>
 */
public class VMCStateHolder extends StateHolder {

    public Boolean isStarted = null;
    public Integer speed = null;
    /**
     * Set to 8 when a numeric speed state is read and to 2 for a boolean one; stays 0 until any
     * speed state has been read.
     */
    public int speedCount = 0;
    public Float temperature = null;
    public Integer humidity = null;
    public VMCModeEnum vmc_mode = null;
    public Integer ventilation_rate = null;

    public VMCStateHolder() {
        // This list is what the one-argument stateManagement passes on as stateNames.
        super(new DeviceStateEnum[] {DeviceStateEnum.STARTED, DeviceStateEnum.CURRENT_SPEED, DeviceStateEnum.VMC_SPEED, DeviceStateEnum.BATTERY, DeviceStateEnum.VMC_MODE, DeviceStateEnum.BYPASS, DeviceStateEnum.VENTILATION_RATE, DeviceStateEnum.ROOMT, DeviceStateEnum.HUMIDITY});
    }

    @Override
    public void stateManagement(IObjectWithState o, List<DeviceStateEnum> stateNames, boolean allMode) {
        super.stateManagement(o, stateNames, allMode);

        if (o == null || o.getStates() == null) {
            return;
        }

        IStateDescriptor identifiers;

        // IS STARTED ?
        identifiers = o.getState(stateNames, DeviceStateEnum.STARTED.toString());
        if (identifiers != null && identifiers.getValue(0) != null) {
            this.isStarted = Boolean.parseBoolean(identifiers.getValue(0).getValue());
        }

        // SPEED
        identifiers = o.getState(stateNames, DeviceStateEnum.CURRENT_SPEED.toString());
        // CURRENT_SPEED is tried first, and VMC_SPEED only if that lookup yields nothing.
        if (identifiers == null) {
            identifiers = o.getState(stateNames, DeviceStateEnum.VMC_SPEED.toString());
        }

        if (identifiers != null && identifiers.getValue(0) != null) {
            try {
                if (identifiers.getData_type() == StateDataTypeEnum.NUMERIC) {
                    // speedCount is set before parsing, so unparseable numeric text leaves
                    // speedCount at 8 and speed at its previous value, with the stack trace
                    // printed.
                    this.speedCount = 8;
                    this.speed = Integer.parseInt(identifiers.getValue(0).getValue());
                } else if (identifiers.getData_type() == StateDataTypeEnum.BOOLEAN) {
                    this.speedCount = 2;
                    // A boolean speed maps true to 2 and anything else to 1; data types other than
                    // NUMERIC and BOOLEAN leave both fields untouched.
                    this.speed = (Boolean.parseBoolean(identifiers.getValue(0).getValue()) ? 2 : 1);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // MODE
        identifiers = o.getState(stateNames, DeviceStateEnum.VMC_MODE.toString());
        if (identifiers != null && identifiers.getValue(0) != null) {
            this.vmc_mode = EnumHelper.getEnumFromString(VMCModeEnum.class, identifiers.getValue(0).getValue());
        }

        // VENTILATION RATE
        identifiers = o.getState(stateNames, DeviceStateEnum.VENTILATION_RATE.toString());
        if (identifiers != null && identifiers.getValue(0) != null) {
            try {
                this.ventilation_rate = Integer.parseInt(identifiers.getValue(0).getValue());
            } catch (NumberFormatException ignored) {
                this.ventilation_rate = null;
            }
        }

        // TEMPERATURE
        identifiers = o.getState(stateNames, DeviceStateEnum.ROOMT.toString());
        if (identifiers != null && identifiers.getValue(0) != null) {
            // The comma becomes a dot and is written back into the descriptor, so "19,5" parses to
            // 19.5; unlike the integer readings, the decimal part is kept.
            identifiers.getValue(0).setValue(identifiers.getValue(0).getValue().replace(',', '.'));
            try {
                this.temperature = Float.parseFloat(identifiers.getValue(0).getValue());
            } catch (NumberFormatException ignored) {
                this.temperature = null;
            }
        }

        // HUMIDITY
        identifiers = o.getState(stateNames, DeviceStateEnum.HUMIDITY.toString());
        // Humidity goes through Integer.parseInt with no comma handling, so "45" gives 45 while
        // "45.5" or "45,5" sets the field to null.
        if (identifiers != null && identifiers.getValue(0) != null) {
            try {
                this.humidity = Integer.parseInt(identifiers.getValue(0).getValue());
            } catch (NumberFormatException ignored) {
                this.humidity = null;
            }
        }
    }
}
