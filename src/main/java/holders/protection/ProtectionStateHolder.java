/*
 * Copies alarm state from an object's state descriptors into public fields: a map of per-index
 * booleans, the central and alarm status, the operating mode, the alarm and warning flags and a
 * message. stateManagement runs the StateHolder handling first, then looks up each state by name
 * through object.getState with listStates. Most fields are overwritten only when their state and
 * its first value are present, so they keep their last value between calls. After the warning
 * flags are read, it derives isAlarm and isWarn through the synchronized setters.
 */
package holders.protection;

import helpers.EnumHelper;

import holders.StateHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.device.IObjectWithState;
import model.protection.tyxalplus.OperatingModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class ProtectionStateHolder extends StateHolder {
	public boolean isAlarm;
	public boolean isWarn;
	public String message;
	
	/**
	 * Maps each index of the zone alarm state to its parsed boolean; the whole map is replaced
	 * whenever such a state is found.
	 */
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	public boolean centralStatus = false;
	public boolean alarmStatus = false;
	public OperatingModeEnum operatingMode;
	public boolean alarm_zonestatus;
	public boolean alarm_intrusion;
	public boolean alarm_alerte_retardee;
	public boolean alarm_alerte_silencieuse;
	public boolean warn_events;
	public boolean warn_self_protection;
	public boolean warn_battery;
	public boolean warn_open_entrances;
	public boolean warn_power;
	public boolean warn_tehnical_faults;
	public boolean warn_video_link;
	public boolean warn_telemonitoring;
	public boolean warn_sim;
	public boolean warn_telecommunication;
	public boolean warn_inhibited_products;
	public boolean warn_doubt_renoval;
	
	/*
	 * (non-Javadoc)
	 * @see holders.StateHolder#stateManagement(model.device.IObjectWithState, java.util.List, boolean)
	 */
	public void stateManagement(IObjectWithState object, List<DeviceStateEnum> listStates, boolean force) {
		// The parent handling runs first, before the null check below, so it also receives a null
		// object.
		super.stateManagement(object, listStates, force);

		if (object == null || object.getStates() == null) return;

		IStateDescriptor st = null;

		// The KNX alarm state takes precedence; the zone status state is looked up only when the
		// KNX one is absent.
		st = object.getState(listStates, DeviceStateEnum.STATE_KNX_ALARM.toString());
		if (st == null)
			st = object.getState(listStates, DeviceStateEnum.STATE_ALARM_ZONESTATUS.toString());

		if (st != null) {
			// Because the map is cleared only when a state is found, an absent state leaves the
			// previous map intact; null indexes and null values are left out of the new map.
			map.clear();
			if (st.getIndexes() != null)
				for (Integer i : st.getIndexes()) {
					if (i != null)
						if (st.getValue(i) != null)
							map.put(i, Boolean.parseBoolean(st.getValue(i).getValue()));
				}
		}

		// centralStatus becomes true only for the exact text CENTRAL_ACTIVED; any other text, or a
		// null text, makes it false.
		st = object.getState(listStates, DeviceStateEnum.STATE_ALARM_CENTRALSTATUS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				centralStatus = (st.getValue(0).getValue() == null) ? false : st.getValue(0).getValue().equals("CENTRAL_ACTIVED");
		}

		// Boolean.parseBoolean gives true only for the text true in any letter case, so null or
		// any other text reads as false, here and for each flag below.
		st = object.getState(listStates, DeviceStateEnum.STATE_ALARM_ALARMSTATUS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				alarmStatus = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		// The first value's text is turned into an OperatingModeEnum through EnumHelper.
		st = object.getState(listStates, DeviceStateEnum.OPERATING_MODE.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.operatingMode = EnumHelper.getEnumFromString(OperatingModeEnum.class, st.getValue(0).getValue());
		}

		// Each of the following blocks follows the same rule: a missing state or a missing first
		// value leaves the field as an earlier call set it.
		st = object.getState(listStates, DeviceStateEnum.ALARM_ZONESTATUS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.alarm_zonestatus = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_INTRUSION.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.alarm_intrusion = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_ALERTE_RETARDEE.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.alarm_alerte_retardee = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_ALERTE_SILENCIEUSE.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.alarm_alerte_silencieuse = Boolean.parseBoolean(st.getValue(0).getValue());
		}
		
		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_UNACKNOWLEDGED_EVENTS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_events = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_SELF_PROTECTION.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_self_protection = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_BATTERY.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_battery = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_OPEN_ENTRANCES.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_open_entrances = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_POWER.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_power = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_TECHNICAL_FAULTS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_tehnical_faults = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_VIDEO_LINK.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_video_link = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_TELEMONITORING.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_telemonitoring = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_SIM.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_sim = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_TELECOMMUNICATION.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_telecommunication = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_INHIBITED_PRODUCTS.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_inhibited_products = Boolean.parseBoolean(st.getValue(0).getValue());
		}

		st = object.getState(listStates, DeviceStateEnum.ALARM_WARN_DOUBT_REMOVAL.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.warn_doubt_renoval = Boolean.parseBoolean(st.getValue(0).getValue());
		}
		
		// isAlarm follows the open entrances flag alone, while isWarn is the OR of the eleven
		// other warn flags; both use the current field values, including any kept from earlier
		// calls.
		this.setAlarm(this.warn_open_entrances);
		this.setWarn(this.warn_events | this.warn_self_protection | this.warn_battery | this.warn_power |
				this.warn_tehnical_faults | this.warn_video_link | this.warn_telemonitoring | this.warn_sim |
				this.warn_telecommunication | this.warn_inhibited_products | this.warn_doubt_renoval);

		// The message is read last and plays no part in the alarm or warning result.
		st = object.getState(listStates, DeviceStateEnum.EIS_MESSAGE.toString());
		if (st != null) {
			if (st.getValue(0) != null)
				this.message = st.getValue(0).getValue();
		}
	}

	/**
	 * Synchronized on this holder, like setWarn; an equal value returns without writing.
	 */
	protected synchronized void setAlarm(boolean isAlarm) {
		if (this.isAlarm == isAlarm) return;
		this.isAlarm = isAlarm;
	}

	protected synchronized void setWarn(boolean isWarn) {
		if (this.isWarn == isWarn) return;
		this.isWarn = isWarn;
	}
}
