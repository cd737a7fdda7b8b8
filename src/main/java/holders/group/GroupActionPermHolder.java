/*
 * Works out which group actions the device exposes and records one public enabled flag per action,
 * along with the numeric ranges some of those actions carry. authorizationManagement walks the
 * object's action descriptors and maps each action class id to a local flag. Legacy ids such as
 * ON, VALUE or HEATMODE_* count only when the descriptor's property class matches. It then
 * compares every local flag with the stored one, copies the new flags into the fields, and returns
 * true if any flag differs from the previous call. Setpoint, dimmer and motor ranges are written
 * into their fields while the descriptors are scanned.
 */
package holders.group;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * Callers read the public fields after calling authorizationManagement, so the fields show the
 * result of the most recent scan.
 */
public class GroupActionPermHolder implements ActionPermHolder {

	/**
	 * Every Enabled flag starts false, so the first scan that finds any action reports a change.
	 */
	public boolean actionLightOnEnabled = false;
	public boolean actionLightOffEnabled = false;

	public boolean actionTOROnEnabled = false;
	public boolean actionTOROffEnabled = false;

	public boolean actionDimmerSetPosEnabled = false;

	public boolean actionThermostatHotEnabled = false;
	public boolean actionThermostatColdEnabled = false;
	public boolean actionThermostatConfortEnabled = false;
	public boolean actionThermostatReducedEnabled = false;
	public boolean actionThermostatEcoEnabled = false;
	public boolean actionThermostatFrostEnabled = false;
	public boolean actionThermostatOffEnabled = false;
	public boolean actionThermostatSetTempEnabled = false;

	public boolean actionMotorOpenEnabled = false;
	public boolean actionMotorCloseEnabled = false;
	public boolean actionMotorStopEnabled = false;
	public boolean actionMotorSetPosEnabled = false;

	public boolean actionDtAlarmOnEnabled = false;
	public boolean actionDtAlarmOffEnabled = false;

	// compat old action
	public boolean actionOldDimmerOffEnabled = false;
	/**
	 * Legacy flags are set only when both the old action id and the expected property class match,
	 * as checked in the compatibility cases of the switch.
	 */
	public boolean actionOldDimmerOnEnabled = false;
	public boolean actionOldDimmerVaPosEnabled = false;
	public boolean actionOldMotorCloseEnabled = false;
	public boolean actionOldMotorOpenEnabled = false;
	public boolean actionOldMotorDownEnabled = false;
	public boolean actionOldMotorUpEnabled = false;
	public boolean actionOldMotorVaPosEnabled = false;
	public boolean actionOldMotorVaSlatAngle180Enabled = false;
	public boolean actionOldTorOffEnabled = false;
	public boolean actionOldTorOnEnabled = false;
	public boolean actionOldHeaterComfortEnabled = false;
	public boolean actionOldHeaterReduceEnabled = false;
	public boolean actionOldHeaterEcoEnabled = false;
	public boolean actionOldHeaterFrostEnabled = false;

	// thermostat settings
	public float setpoint_min = Float.NaN;
	/**
	 * NaN means no value has been supplied yet. These fields are filled from the "temperature"
	 * parameter of a setpoint descriptor and are not cleared before a scan, so values from an
	 * earlier scan stay after the descriptor disappears.
	 */
	public float setpoint_max = Float.NaN;
	public float setpoint_deft = Float.NaN; 

	// dimmer settings
	public float dimmer_pos_min = Float.NaN;
	/**
	 * Filled from the "percentage" parameter of a VALUE action on DIMMER_VA_POS. Like the other
	 * settings, these keep their last value when no matching parameter is seen.
	 */
	public float dimmer_pos_max = Float.NaN;
	public float dimmer_pos_deft = Float.NaN; 

	// motor settings
	public float motor_pos_min = Float.NaN;
	/**
	 * Position limits come from the "position" parameter of VALUE on MOTOR_VA_POS, and the angle
	 * limits below come from "angle" on MOTOR_VA_SLAT_ANGLE_180.
	 */
	public float motor_pos_max = Float.NaN;
	public float motor_pos_deft = Float.NaN;    
	public float motor_angle_min = Float.NaN;
	public float motor_angle_max = Float.NaN;
	public float motor_angle_deft = Float.NaN;


	/**
	 * Runs the same scan as the two-argument form with force set to false, so it returns the same
	 * change result.
	 */
	@Override
	public boolean authorizationManagement(IObjectWithAction action) {
		return this.authorizationManagement(action, false);
	}

	/**
	 * Builds the new flag set in locals, chains the per-flag comparisons into one "anything
	 * changed" value, and then overwrites the fields.
	 */
	@Override
	public boolean authorizationManagement(IObjectWithAction action,
			boolean force) {

		// Locals start false on each call, so an action missing from this scan is turned off in
		// the fields rather than left at its old value.
		boolean actionLightOn=false;
		boolean actionLightOff=false;
		boolean actionTOROn=false;
		boolean actionTOROff=false;
		boolean actionDimmerSetPos=false;

		boolean actionThermostatHot=false;
		boolean actionThermostatCold=false;
		boolean actionThermostatConfort=false;
		boolean actionThermostatReduced=false;
		boolean actionThermostatEco=false;
		boolean actionThermostatFrost=false;
		boolean actionThermostatOff=false;
		boolean actionThermostatSetTemp=false;

		boolean actionMotorOpen=false;
		boolean actionMotorClose=false;
		boolean actionMotorStop=false;
		boolean actionMotorSetPos=false;

		boolean actionDtAlarmOn=false;
		boolean actionDtAlarmOff=false;

		// compat old actions
		boolean actionOldDimmerOff=false;
		boolean actionOldDimmerOn=false;
		boolean actionOldDimmerVaPos=false;
		boolean actionOldMotorClose=false;
		boolean actionOldMotorOpen=false;
		boolean actionOldMotorDown=false;
		boolean actionOldMotorUp=false;
		boolean actionOldMotorVaPos=false;
		boolean actionOldMotorVaSlatAngle180=false;
		boolean actionOldTorOff=false;
		boolean actionOldTorOn=false;
		boolean actionOldHeaterComfort=false;
		boolean actionOldHeaterReduce=false;
		boolean actionOldHeaterEco=false;
		boolean actionOldHeaterFrost=false;

		// With a null object or a null action list, all locals stay false. Any flag that was
		// enabled before is then cleared, and the call returns true.
		if(action!=null && action.getActions()!=null) {
			for(IActionDescriptor act:action.getActions()) {
				// Switching on a null enum reference throws NullPointerException, so this guard
				// must run before the switch.
				if(act.getAction_clsid() == null) {
					// skip descriptors without an action class id
					continue;
				}

				// Action ids with no case here leave every flag untouched. Duplicate descriptors
				// only set the same flag again.
				switch(act.getAction_clsid()) {
				case GLOBAL_LIGHT_ON : actionLightOn=true;break;
				case GLOBAL_LIGHT_OFF : actionLightOff=true;break;
				case GLOBAL_TOR_ON : actionTOROn=true;break;
				case GLOBAL_TOR_OFF : actionTOROff=true;break;
				case GLOBAL_DIMMER_SETPOS : actionDimmerSetPos=true;break;

				case GLOBAL_THERMOSTAT_HOT : actionThermostatHot=true;break;
				case GLOBAL_THERMOSTAT_COLD : actionThermostatCold=true;break;
				case GLOBAL_THERMOSTAT_CONFORT : actionThermostatConfort=true;break;
				case GLOBAL_THERMOSTAT_REDUCED : actionThermostatReduced=true;break;
				case GLOBAL_THERMOSTAT_ECO : actionThermostatEco=true;break;
				case GLOBAL_THERMOSTAT_FROST : actionThermostatFrost=true;break;
				case GLOBAL_THERMOSTAT_OFF : actionThermostatOff=true;break;
				// The flag is set even if no parameter matches. When several parameters are named
				// "temperature" in any letter case, each one overwrites the previous one, so the
				// last one wins.
				case GLOBAL_THERMOSTAT_SETPOINT : {
					actionThermostatSetTemp=true;
					if(act.getDescriptor()!=null) {
						for(ActionParameterDescriptor p:act.getDescriptor()) {
							if(p.name!=null && p.name.equalsIgnoreCase("temperature")) {
								// A NaN min or max leaves the stored bound as it was instead of
								// clearing it.
								if(!Float.isNaN(p.min))
									setpoint_min=p.min;
								if(!Float.isNaN(p.max))
									setpoint_max=p.max;
								// A default of "19.5" gives 19.5f, while "warm" throws
								// NumberFormatException and resets the default to NaN. A null
								// default keeps the previous value.
								if(p.default_!=null) {
									try {
										setpoint_deft= Float.parseFloat(p.default_);
									}
									catch(NumberFormatException nfe) {
										setpoint_deft = Float.NaN;
									}
								}
							}	
						}
					}
					break;
				}

				case GLOBAL_MOTOR_OPEN : actionMotorOpen=true;break;
				case GLOBAL_MOTOR_CLOSE : actionMotorClose=true;break;
				case GLOBAL_MOTOR_STOP : actionMotorStop=true;break;
				case GLOBAL_MOTOR_SETPOS : actionMotorSetPos=true;break;

				case GLOBAL_DT_ALARM_ON : actionDtAlarmOn=true;break;
				case GLOBAL_DT_ALARM_OFF : actionDtAlarmOff=true;break;

				// compatibility case with old actions
				case OFF : {
					// The legacy OFF id is shared by several device types, so the property class
					// decides which flag it sets. Other property classes are ignored.
					if(act.getProp_clsid() == DevicePropertyEnum.DIMMER_SW) {
						actionOldDimmerOff=true;
						break;
					}
					else if(act.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
						actionOldTorOff=true;
						break;
					}
					break;
				}
				case ON : {
					if(act.getProp_clsid() == DevicePropertyEnum.DIMMER_SW) {
						actionOldDimmerOn=true;
						break;
					}
					else if(act.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
						actionOldTorOn=true;
						break;
					}
					break;
				}
				case TOGGLE : {
					// One TOGGLE on a TOR_SW property enables both the legacy on and off flags.
					// TOGGLE on any other property class sets nothing.
					if(act.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
						actionOldTorOn=true;
						actionOldTorOff=true;
					}
					break;
				}
				case VALUE : {
					// VALUE parses a different parameter name for each property class:
					// "percentage" for dimmers, "position" for motor position and "angle" for slat
					// angle. The parsing rules are the same as for the setpoint.
					if(act.getProp_clsid() == DevicePropertyEnum.DIMMER_VA_POS) {
						if(act.getDescriptor()!=null) {
							for(ActionParameterDescriptor p:act.getDescriptor()) {
								if(p.name!=null && p.name.equalsIgnoreCase("percentage")) {
									if(!Float.isNaN(p.min))
										dimmer_pos_min=p.min;
									if(!Float.isNaN(p.max))
										dimmer_pos_max=p.max;
									if(p.default_!=null) {
										try {
											dimmer_pos_deft= Float.parseFloat(p.default_);
										}
										catch(NumberFormatException nfe) {
											dimmer_pos_deft = Float.NaN;
										}
									}
								}	
							}
						}
						// Set even when the descriptor list is null or has no "percentage" entry,
						// so the flag can be on while the range stays NaN.
						actionOldDimmerVaPos=true;
						break;
					}
					else if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_POS) {
						if(act.getDescriptor()!=null) {
							for(ActionParameterDescriptor p:act.getDescriptor()) {
								if(p.name!=null && p.name.equalsIgnoreCase("position")) {
									if(!Float.isNaN(p.min))
										motor_pos_min=p.min;
									if(!Float.isNaN(p.max))
										motor_pos_max=p.max;
									if(p.default_!=null) {
										try {
											motor_pos_deft= Float.parseFloat(p.default_);
										}
										catch(NumberFormatException nfe) {
											motor_pos_deft = Float.NaN;
										}
									}
								}	
							}
						}
						actionOldMotorVaPos=true;
						break;
					}
					else if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180) {
						if(act.getDescriptor()!=null) {
							for(ActionParameterDescriptor p:act.getDescriptor()) {
								if(p.name!=null && p.name.equalsIgnoreCase("angle")) {
									if(!Float.isNaN(p.min))
										motor_angle_min=p.min;
									if(!Float.isNaN(p.max))
										motor_angle_max=p.max;
									if(p.default_!=null) {
										try {
											motor_angle_deft= Float.parseFloat(p.default_);
										}
										catch(NumberFormatException nfe) {
											motor_angle_deft = Float.NaN;
										}
									}
								}	
							}
						}
						actionOldMotorVaSlatAngle180=true;
						break;
					}
					break;
				}
				case CLOSE : {
					// The legacy CLOSE, OPEN, DOWN and UP ids count only on a MOTOR_UD property.
					if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
						actionOldMotorClose=true;
						break;
					}
					break;
				}
				case OPEN : {
					if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
						actionOldMotorOpen=true;
						break;
					}
					break;
				}
				case DOWN : {
					if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
						actionOldMotorDown=true;
						break;
					}
					break;
				}
				case UP : {
					if(act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
						actionOldMotorUp=true;
						break;
					}
					break;
				}

				case HEATMODE_COMFORT : {
					// The legacy heat-mode ids count only on an ENVIRONMENTTHERMOSTAT_VA_HEATMODE
					// property.
					if(act.getProp_clsid() == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE) {
						actionOldHeaterComfort=true;
						break;
					}
					break;
				}
				case HEATMODE_REDUCED : {
					if(act.getProp_clsid() == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE) {
						actionOldHeaterReduce=true;
						break;
					}
					break;
				}
				case HEATMODE_ECONOMIC : {
					if(act.getProp_clsid() == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE) {
						actionOldHeaterEco=true;
						break;
					}
					break;
				}
				case HEATMODE_FROST : {
					if(act.getProp_clsid() == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE) {
						actionOldHeaterFrost=true;
						break;
					}
					break;
				}
				}
			}
		}

		// Each Changed value ORs in the one before it, so once true it stays true to the end of
		// the chain. For example, if only actionLightOn went from false to true, this is true and
		// every later value, including the returned one, is true as well.
		boolean actionLightOnChanged = actionLightOnEnabled!=actionLightOn;
		boolean actionLightOffChanged = actionLightOffEnabled!=actionLightOff || actionLightOnChanged;
		boolean actionTOROnChanged = actionTOROnEnabled!=actionTOROn || actionLightOffChanged;
		boolean actionTOROffChanged = actionTOROffEnabled!=actionTOROff || actionTOROnChanged;
		boolean actionDimmerSetPosChanged = actionDimmerSetPosEnabled!=actionDimmerSetPos || actionTOROffChanged;

		boolean actionThermostatHotChanged = actionThermostatHotEnabled!=actionThermostatHot || actionDimmerSetPosChanged;
		boolean actionThermostatColdChanged = actionThermostatColdEnabled!=actionThermostatCold || actionThermostatHotChanged;
		boolean actionThermostatConfortChanged = actionThermostatConfortEnabled!=actionThermostatConfort || actionThermostatColdChanged;
		boolean actionThermostatReducedChanged = actionThermostatReducedEnabled!=actionThermostatReduced || actionThermostatConfortChanged;
		boolean actionThermostatEcoChanged = actionThermostatEcoEnabled!=actionThermostatEco || actionThermostatReducedChanged;
		boolean actionThermostatFrostChanged = actionThermostatFrostEnabled!=actionThermostatFrost || actionThermostatEcoChanged;
		boolean actionThermostatOffChanged = actionThermostatOffEnabled!=actionThermostatOff || actionThermostatFrostChanged;
		boolean actionThermostatSetTempChanged = actionThermostatSetTempEnabled!=actionThermostatSetTemp || actionThermostatOffChanged;

		boolean actionMotorOpenChanged = actionMotorOpenEnabled!=actionMotorOpen || actionThermostatSetTempChanged;
		boolean actionMotorCloseChanged = actionMotorCloseEnabled!=actionMotorClose || actionMotorOpenChanged;
		boolean actionMotorStopChanged = actionMotorStopEnabled!=actionMotorStop || actionMotorCloseChanged;
		boolean actionMotorSetPosChanged = actionMotorSetPosEnabled!=actionMotorSetPos || actionMotorStopChanged;

		boolean actionDtAlarmOnChanged = actionDtAlarmOnEnabled!=actionDtAlarmOn || actionMotorSetPosChanged;
		boolean actionDtAlarmOffChanged = actionDtAlarmOffEnabled!=actionDtAlarmOff || actionDtAlarmOnChanged;

		// The legacy flags join the same chain, so a change to a single compatibility flag is
		// enough to make the call return true.
		boolean actionOldDimmerOffChanged = actionOldDimmerOffEnabled!=actionOldDimmerOff || actionDtAlarmOffChanged;
		boolean actionOldDimmerOnChanged = actionOldDimmerOnEnabled!=actionOldDimmerOn || actionOldDimmerOffChanged;
		boolean actionOldDimmerVaPosChanged = actionOldDimmerVaPosEnabled!=actionOldDimmerVaPos || actionOldDimmerOnChanged;
		boolean actionOldMotorCloseChanged = actionOldMotorCloseEnabled!=actionOldMotorClose || actionOldDimmerVaPosChanged;
		boolean actionOldMotorOpenChanged = actionOldMotorOpenEnabled!=actionOldMotorOpen || actionOldMotorCloseChanged;
		boolean actionOldMotorDownChanged = actionOldMotorDownEnabled!=actionOldMotorDown || actionOldMotorOpenChanged;
		boolean actionOldMotorUpChanged = actionOldMotorUpEnabled!=actionOldMotorUp || actionOldMotorDownChanged;
		boolean actionOldMotorVaPosChanged = actionOldMotorVaPosEnabled!=actionOldMotorVaPos || actionOldMotorUpChanged;
		boolean actionOldMotorVaSlatAngle180Changed = actionOldMotorVaSlatAngle180Enabled!=actionOldMotorVaSlatAngle180 || actionOldMotorVaPosChanged;
		boolean actionOldTorOffChanged = actionOldTorOffEnabled!=actionOldTorOff || actionOldMotorVaSlatAngle180Changed;
		boolean actionOldTorOnChanged = actionOldTorOnEnabled!=actionOldTorOn || actionOldTorOffChanged;
		boolean actionOldHeaterComfortChanged = actionOldHeaterComfortEnabled!=actionOldHeaterComfort || actionOldTorOnChanged;
		boolean actionOldHeaterReduceChanged = actionOldHeaterReduceEnabled!=actionOldHeaterReduce || actionOldHeaterComfortChanged;
		boolean actionOldHeaterEcoChanged = actionOldHeaterEcoEnabled!=actionOldHeaterEco|| actionOldHeaterReduceChanged;
		boolean actionOldHeaterFrostChanged = actionOldHeaterFrostEnabled!=actionOldHeaterFrost|| actionOldHeaterEcoChanged;


		// These assignments must come after all comparisons. If they ran first, each flag would be
		// compared with itself and the method would always return false.
		actionLightOnEnabled=actionLightOn;
		actionLightOffEnabled=actionLightOff;
		actionTOROnEnabled=actionTOROn;
		actionTOROffEnabled=actionTOROff;
		actionDimmerSetPosEnabled=actionDimmerSetPos;

		actionThermostatHotEnabled=actionThermostatHot;
		actionThermostatColdEnabled=actionThermostatCold;
		actionThermostatConfortEnabled=actionThermostatConfort;
		actionThermostatReducedEnabled=actionThermostatReduced;
		actionThermostatEcoEnabled=actionThermostatEco;
		actionThermostatFrostEnabled=actionThermostatFrost;
		actionThermostatOffEnabled=actionThermostatOff;
		actionThermostatSetTempEnabled=actionThermostatSetTemp;

		actionMotorOpenEnabled=actionMotorOpen;
		actionMotorCloseEnabled=actionMotorClose;
		actionMotorStopEnabled=actionMotorStop;
		actionMotorSetPosEnabled=actionMotorSetPos;

		actionDtAlarmOnEnabled=actionDtAlarmOn;
		actionDtAlarmOffEnabled=actionDtAlarmOff;

		actionOldDimmerOffEnabled=actionOldDimmerOff;
		actionOldDimmerOnEnabled=actionOldDimmerOn;
		actionOldDimmerVaPosEnabled=actionOldDimmerVaPos;
		actionOldMotorCloseEnabled=actionOldMotorClose;
		actionOldMotorOpenEnabled=actionOldMotorOpen;
		actionOldMotorDownEnabled=actionOldMotorDown;
		actionOldMotorUpEnabled=actionOldMotorUp;
		actionOldMotorVaPosEnabled=actionOldMotorVaPos;
		actionOldMotorVaSlatAngle180Enabled=actionOldMotorVaSlatAngle180;
		actionOldTorOffEnabled=actionOldTorOff;
		actionOldTorOnEnabled=actionOldTorOn;
		actionOldHeaterComfortEnabled=actionOldHeaterComfort;
		actionOldHeaterReduceEnabled=actionOldHeaterReduce;
		actionOldHeaterEcoEnabled=actionOldHeaterEco;
		actionOldHeaterFrostEnabled=actionOldHeaterFrost;

		// The last link of the chain, which is true when any of the flags differs. The numeric
		// range fields play no part in this value.
		return 
				actionOldHeaterFrostChanged;
	}

}
