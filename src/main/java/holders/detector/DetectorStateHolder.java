/*
 * Derives the display values of a detector device from its states after the base state handling.
 * stateManagement reads the trigger, alarm and window-handle states, then walks a long priority
 * list to choose one primary state and, for some kinds, a paired secondary state. Finally it
 * formats each chosen state into a value and unit string. The title fields are not set here, while
 * separator, tempMin/tempMax and deviceState1/2 change as side effects of the chosen pair. Fields
 * persist across calls unless their state is found again.
 */
package holders.detector;

import helpers.EnumHelper;
import helpers.StringHelper;

import holders.StateHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.detector.windowhandle.HandleDoorPositionEnum;
import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;

public class DetectorStateHolder extends StateHolder {

	public Boolean isTriggerred = null;
	public Boolean isAlarm = null;

	public String title1 = null;
	public String value1 = null;
	public String unit1 = null;
	public String title2 = null;
	public String value2 = null;
	public String unit2 = null;

	public DeviceStateEnum deviceState1;
	public DeviceStateEnum deviceState2;

	/**
	 * Display range for a temperature; it switches to -58 and 122 when the primary unit is "°F",
	 * which are the Fahrenheit equivalents of -50 and 50 °C.
	 */
	public double tempMin = -50;
	public double tempMax = 50;

	/**
	 * Text placed between the two values; it switches to a single space when the DATE and TIME
	 * pair is chosen, and this class does not restore it afterwards.
	 */
	public String separator = " - ";

	public HandleDoorPositionEnum handleDoorPosition = null;

	@Override
	public void stateManagement(IObjectWithState object, List<DeviceStateEnum> statusFilter, boolean sortStateList) {
		super.stateManagement(object, statusFilter, sortStateList);

		// Gestion des status
		if (object != null && object.getStates() != null) {
			// inited only ever goes from false to true, once the object reports that all its
			// states are initialised.
			if (!inited && object.getAllStateInited()) {
				inited = true;
			}

			IStateDescriptor state = null;

			IStateDescriptor stateTriggerred = object.getState(statusFilter, DeviceStateEnum.TRIGGERRED.toString());
			if (stateTriggerred != null && stateTriggerred.getValue(0) != null) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text gives false, never null.
				isTriggerred = Boolean.parseBoolean(stateTriggerred.getValue(0).getValue());
			}

			IStateDescriptor stateIsAlarm = object.getState(statusFilter, DeviceStateEnum.DT_ALARM.toString());
			if (stateIsAlarm != null && stateIsAlarm.getValue(0) != null) {
				isAlarm = Boolean.parseBoolean(stateIsAlarm.getValue(0).getValue());
			}
			
			// door_position
			IStateDescriptor stateDoor_position = object.getState(statusFilter, DeviceStateEnum.WINDOW_HANDLE_POSITION.toString());
			if (stateDoor_position != null && stateDoor_position.getValue(0) != null) {
				handleDoorPosition = EnumHelper.getEnumFromString(HandleDoorPositionEnum.class, stateDoor_position.getValue(0).getValue());
			}

			// Primary state selection: the first state found in the order below wins, and each
			// later lookup is skipped once one is set. The pairs are POWER with POWER_ACTIVE,
			// GENERAL_VALUE with REALTIME_VALUE, DATE with TIME, TEMPERATURE with HUMIDITY, the
			// two TYWATT energies, RAIN_HOUR with RAIN_DAY, and PM10 with PM25; a pair member
			// found on its own is shown without a second value.
			state = object.getState(statusFilter, DeviceStateEnum.VALUE.toString());

			IStateDescriptor state2 = null;
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.POWER.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.POWER_ACTIVE.toString());
				}
			}

			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.POWER1.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.POWER2.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.POWER3.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.FREQUENCY.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.AMPERAGE.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.AMPERAGE1.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.AMPERAGE2.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.AMPERAGE3.toString());

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.GENERAL_VALUE.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.REALTIME_VALUE.toString());
				}
			}

			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.VOLTAGE.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.VOLTAGE1.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.VOLTAGE2.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.VOLTAGE3.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.REALTIME_VALUE.toString());
			if (state == null) state = object.getState(statusFilter, DeviceStateEnum.POWER_ACTIVE.toString());

			// Fonction spéciale pour le Calendar
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.DATE.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.TIME.toString());
					separator = " ";
				}
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.TIME.toString());
			}

			// Fonction spéciale pour le ThermoHygro
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.TEMPERATURE.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.HUMIDITY.toString());
				}
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.HUMIDITY.toString());
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.TYWATT_HEATINGENERGY.toString());
				if (state != null) {
					// deviceState1/2 are set only for the TYWATT states and name which energy each
					// displayed value holds; when water energy is found alone, only deviceState1
					// changes.
					deviceState1 = DeviceStateEnum.TYWATT_HEATINGENERGY;
					deviceState2 = DeviceStateEnum.TYWATT_WATERENERGY;
					state2 = object.getState(statusFilter, DeviceStateEnum.TYWATT_WATERENERGY.toString());
				}
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.TYWATT_WATERENERGY.toString());
				if (state != null) {
					deviceState1 = DeviceStateEnum.TYWATT_WATERENERGY;

				}
			}

			// Fonction spéciale pour la météo
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.RAIN_HOUR.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.RAIN_DAY.toString());
				}
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.RAIN_DAY.toString());
			}

			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.PM10_CONCENTRATION.toString());
				if (state != null) {
					state2 = object.getState(statusFilter, DeviceStateEnum.PM25_CONCENTRATION.toString());
				}
			}
			
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.PM25_CONCENTRATION.toString());
			}
			
			if (state == null) {
				state = object.getState(statusFilter, DeviceStateEnum.EIS_MESSAGE.toString());
			}

			// Last resort when nothing above matched: take the first map entry that has a state
			// class id, in the map's own iteration order. Because isTriggerred and isAlarm are
			// fields kept from earlier calls, this step is skipped once either has ever been read.
			if (isTriggerred == null && isAlarm == null && state == null && object.getStates() != null) {
				// On prend le premier status intéressant
				for (Map.Entry<String, ? extends IStateDescriptor> entry : object.getStates().entrySet()) {
					if (entry.getValue() != null && entry.getValue().getState_clsid() != null) {
						state = entry.getValue();
						break;
					}
				}
			}

			// State1
			if (state != null && state.getValue(0) != null && state.getValue(0).getValue() != null) {
				if (state.getState_clsid() == null) {
					value1 = state.getValue(0).getValue();					
				} else {
					switch (state.getState_clsid()) {
					case DATE:
						// DATE and TIME values are taken as milliseconds since the epoch and
						// formatted in the default locale and time zone; a non-numeric value makes
						// Long.parseLong throw NumberFormatException, which is not caught here.
						value1 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(state.getValue(0).getValue())));
						break;
					case TIME:
						value1 = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(state.getValue(0).getValue())));
						break;
					default:
						if (state.getData_type() == StateDataTypeEnum.NUMERIC) {
							// The comma is replaced in the shared descriptor before parsing, so
							// "21,5" becomes "21.5" and parses to 21.5 under Locale.US.
							// NumberFormat.parse reads only the leading number, so "12abc" yields
							// 12; ParseException arises only when no number starts the text, and
							// then the raw text is shown.
							state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));																	
							try {
								value1 = StringHelper.round(NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).doubleValue());
							} catch (ParseException e) {
								e.printStackTrace();
								value1 = state.getValue(0).getValue();
							}
						} else {
							value1 = state.getValue(0).getValue();
						}
						break;
					}
				}
				// unit1 is replaced whenever a primary value is shown, and becomes null if that
				// value has no unit.
				unit1 = state.getValue(0).getUnit();

				if (unit1 != null && unit1.equals("°F")) {
					tempMin = -58;
					tempMax = 122;
				} else {
					tempMin = -50;
					tempMax = 50;
				}
			}

			// State2
			if (state2 != null && state2.getValue(0) != null && state2.getValue(0).getValue() != null) {
				// The secondary value is formatted by the same rules as the primary one, but its
				// unit does not affect the temperature range.
				if (state2.getState_clsid() == null) {
					value2 = state2.getValue(0).getValue();
				} else {
					switch (state2.getState_clsid()) {
					case DATE:
						value2 = new SimpleDateFormat("dd MMMM yyyy").format(new Date(Long.parseLong(state2.getValue(0).getValue())));
						break;
					case TIME:
						value2 = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(state2.getValue(0).getValue())));
						break;
					default:
						if (state2.getData_type() == StateDataTypeEnum.NUMERIC) {
							state2.getValue(0).setValue(state2.getValue(0).getValue().replace(',', '.'));																	
							try {
								value2 = StringHelper.round(NumberFormat.getInstance(Locale.US).parse(state2.getValue(0).getValue()).doubleValue());
							} catch (ParseException e) {
								e.printStackTrace();
								value2 = state2.getValue(0).getValue();
							}
						} else {
							value2 = state2.getValue(0).getValue();
						}
						break;
					}
				}
				unit2 = state2.getValue(0).getUnit();
			}

		}
	}
}
