package holders;

import android.support.annotation.CallSuper;

import helpers.EnumHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.device.BatteryLevelEnum;
import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * This class helps managing device state
 */
public abstract class StateHolder {

    /**
     * Once true it stays true; later calls no longer read getAllStateInited.
     */
    public boolean inited;
    public BatteryLevelEnum batteryLevel = BatteryLevelEnum.NO_STATUS_AVAILABLE;
    /**
     * Null means no filter list was given; the no-argument stateManagement then passes null as
     * stateNames.
     */
    protected final List<DeviceStateEnum> filterStateList;

    public StateHolder() {
        filterStateList = null;
    }

    public StateHolder(DeviceStateEnum[] filterStateList) {
        // The array is copied into a new list, so later changes to the caller's array do not reach
        // the filter.
        this.filterStateList = (filterStateList == null ? null : new ArrayList<DeviceStateEnum>(Arrays.asList(filterStateList)));
    }

    public List<DeviceStateEnum> getFilterStateList() {
        return this.filterStateList;
    }

    /**
     * This setter will :
     * <li>check for battery level</li>
     *
     * @param o the object implementing IObjectWithState
     */
    @CallSuper
    public void stateManagement(IObjectWithState o) {
        // Uses the subclass's default filter list, with allMode off.
        stateManagement(o, getFilterStateList(), false);
    }

    /**
     * This setter will :
     * <li>check for battery level</li>
     *
     * @param o          the object implementing IObjectWithState
     * @param stateNames the subsets string of target states
     */
    @CallSuper
    public void stateManagement(IObjectWithState o, List<DeviceStateEnum> stateNames) {
        stateManagement(o, stateNames, false);
    }


    /**
     * This setter will :
     * <li>check for battery level</li>
     *
     * @param o          the object implementing IObjectWithState
     * @param stateNames the subsets string of target states
     * @param allMode    indicates that all should match for half interface mode (custom)
     */
    @CallSuper
    public void stateManagement(IObjectWithState o, List<DeviceStateEnum> stateNames, boolean allMode) {
        if (o == null || o.getStates() == null) {
            return;
        }

        if (!this.inited) {
            this.inited = o.getAllStateInited();
        }

        // The battery lookup uses the unfiltered getState, so stateNames does not restrict it.
        // BATTERY takes precedence, and BATTERY_LEVEL is read only when no BATTERY state exists.
        IStateDescriptor identifiers = o.getState(DeviceStateEnum.BATTERY.toString());
        if (identifiers == null) {
            identifiers = o.getState(DeviceStateEnum.BATTERY_LEVEL.toString());
        }
        // Without a battery state or first value, the previous level is kept.
        if (identifiers != null && identifiers.getValue(0) != null) {
            this.batteryLevel = EnumHelper.getEnumFromString(BatteryLevelEnum.class, identifiers.getValue(0).getValue());
            // A null lookup result falls back to NO_STATUS_AVAILABLE.
            if (this.batteryLevel == null) {
                this.batteryLevel = BatteryLevelEnum.NO_STATUS_AVAILABLE;
            }
        }
    }

    public BatteryLevelEnum getBatteryLevel() {
        return this.batteryLevel;
    }
}
