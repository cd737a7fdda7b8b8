/*
 * Works out which thermostat setpoint and mode actions a device permits, exposing each as a public
 * flag along with the heating and cooling temperature ranges. authorizationManagement walks the
 * device's action descriptors once and sets a local flag only when a property is listed with its
 * own matching action id. It then copies all flags onto the fields and returns true if any differs
 * from before. The ranges are written onto the fields during the walk and take no part in that
 * comparison, and the useOnOff argument is not read. The one-argument form just passes useOnOff
 * false.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * The Class Thermostat.
 */
public class ThermostatUnivActionPermHolder implements ActionPermHolder {
  /**
   * Every flag is rebuilt on each call, so it stays true only while the device still lists the
   * matching action.
   */
  public boolean  actionSetpointHeatingValueEnabled          = false;
  public boolean  actionSetpointCoolingValueEnabled          = false;
  public boolean  actionHeatModeOffEnabled      = false;
  public boolean  actionHeatModeHeatEnabled     = false;
  public boolean  actionHeatModeCoolEnabled     = false;
  public boolean  actionHeatModeAutoEnabled     = false;
  public boolean  actionModeOffEnabled          = false;
  public boolean  actionModeFreezeoutEnabled    = false;
  public boolean  actionModeEcoEnabled          = false;
  public boolean  actionModeConfortMinus1Enabled= false;
  public boolean  actionModeConfortMinus2Enabled= false;
  public boolean  actionModeConfortEnabled      = false;
  public boolean  actionModeManualEnabled       = false;
  public boolean  actionModeProgramEnabled      = false;
  public boolean  actionModeAwayEnabled         = false;
  public boolean  actionModeReducedEnabled      = false;
  public boolean  actionModeProtectEnabled      = false;  
  
  /**
   * Setpoint ranges, NaN until a temperature parameter supplies both bounds; they are not reset
   * when the action goes away, so the last range read remains.
   */
  public float    min_heating                          = Float.NaN;
  public float    max_heating                          = Float.NaN;
  public float    min_cooling                          = Float.NaN;
  public float    max_cooling                          = Float.NaN;
  
  @Override
  public boolean authorizationManagement(IObjectWithAction descriptor) {
    return authorizationManagement(descriptor, false);
  }
  
  
  @Override
  public boolean authorizationManagement(IObjectWithAction device, boolean useOnOff) {
    // All locals start false, so an action no longer listed clears its flag and counts as a
    // change.
    boolean actionSetpointHeatingValueEnabled = false;
    boolean actionSetpointCoolingValueEnabled = false;
    boolean actionHeatModeOffEnabled = false;
    boolean actionHeatModeHeatEnabled = false;
    boolean actionHeatModeCoolEnabled = false;
    boolean actionHeatModeAutoEnabled = false;
    boolean actionModeOffEnabled = false;
    boolean actionModeFreezeoutEnabled = false;
    boolean actionModeEcoEnabled = false;
    boolean actionModeConfortMinus1Enabled = false;
    boolean actionModeConfortMinus2Enabled = false;
    boolean actionModeConfortEnabled = false;
    boolean actionModeManualEnabled = false;
    boolean actionModeProgramEnabled = false;
    boolean actionModeAwayEnabled = false;
    boolean actionModeReducedEnabled = false;
    boolean actionModeProtectEnabled = false;
    
    // With a null device or action list nothing is set, and the call returns true only if some
    // flag was true before.
    if (device != null && device.getActions()!=null) {
    for (IActionDescriptor act : device.getActions()) {       
            // Each branch pairs one property with one action id, so a property listed with any
            // other action, such as a heating setpoint with an action other than VALUE, enables
            // nothing.
            if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_SETPOINT_HEATING) {
              if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                actionSetpointHeatingValueEnabled = true;
                if (act.getDescriptor()!=null)
                {
                  for (ActionParameterDescriptor desc : act.getDescriptor()) {
                    // The parameter is found by label, not by name, compared case-insensitively
                    // with temperature, and both bounds must be numbers: min 7 with max 30 is
                    // stored, while min 7 with max NaN leaves the old heating range.
                    if (desc.label!=null && desc.label.equalsIgnoreCase("temperature")) {
                      if (!Float.isNaN(desc.min) && !Float.isNaN(desc.max)) {
                        this.min_heating = desc.min;
                        this.max_heating = desc.max;
                      }
                    }
                  }
                }
              }
            } else
            if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_SETPOINT_COOLING) {
              if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                actionSetpointCoolingValueEnabled = true;
                if (act.getDescriptor()!=null)
                {
                  for (ActionParameterDescriptor desc : act.getDescriptor()) {
                    // The cooling range is kept apart from the heating one, so a device can
                    // report, say, 7 to 30 for heating and 16 to 32 for cooling.
                    if (desc.label!=null && desc.label.equalsIgnoreCase("temperature")) {
                      if (!Float.isNaN(desc.min) && !Float.isNaN(desc.max)) {
                        this.min_cooling = desc.min;
                        this.max_cooling = desc.max;
                      }
                    }
                  }
                }
              }
            } else
            if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_HEAT_MODE_OFF) {
              // The four heat-mode flags for off, heat, cool and auto each come from their own
              // property rather than from one shared heat-mode property.
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_OFF) {
                actionHeatModeOffEnabled = true;
              }
            } else
            if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_HEAT_MODE_HEAT) {
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_HEAT) {
                actionHeatModeHeatEnabled = true;
              }
            } else
              if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_HEAT_MODE_COOL) {
                if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_COOL) {
                  actionHeatModeCoolEnabled = true;
                }
              } else
            if (act.getProp_clsid() ==  DevicePropertyEnum.THERMOSTAT_HEAT_MODE_AUTO) {
              if (act.getAction_clsid() == DeviceActionEnum.HEATMODE_AUTO) {
                actionHeatModeAutoEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_OFF) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_OFF) {
                actionModeOffEnabled = true;
              }
            } else          
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_FREEZEOUT) {
                actionModeFreezeoutEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_ECO) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_ECO) {
                actionModeEcoEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_1) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_CONFORT_MINUS_1) {
                actionModeConfortMinus1Enabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_2) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_CONFORT_MINUS_2) {
                actionModeConfortMinus2Enabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_CONFORT) {
                actionModeConfortEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_MANUAL) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_MANUAL) {
                actionModeManualEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_PROGRAM) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_PROGRAM) {
                actionModeProgramEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_AWAY) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_AWAY) {
                actionModeAwayEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_REDUCED) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_REDUCED) {
                actionModeReducedEnabled = true;
              }
            } else
            if (act.getProp_clsid() == DevicePropertyEnum.THERMOSTAT_MODE_PROTECT) {
              if (act.getAction_clsid() == DeviceActionEnum.THERMMODE_PROTECT) {
                actionModeProtectEnabled = true;
              }
            }
          }
      }

    // Only the seventeen flags are compared. For example, if the fields show only the heating
    // setpoint enabled and the device now also lists THERMOSTAT_MODE_ECO with THERMMODE_ECO, the
    // eco flag differs, all flags are copied and true is returned; repeating the call then returns
    // false.
    if (this.actionSetpointHeatingValueEnabled != actionSetpointHeatingValueEnabled
        || this.actionSetpointCoolingValueEnabled != actionSetpointCoolingValueEnabled
        || this.actionHeatModeOffEnabled != actionHeatModeOffEnabled
        || this.actionHeatModeCoolEnabled != actionHeatModeCoolEnabled
        || this.actionHeatModeHeatEnabled != actionHeatModeHeatEnabled
        || this.actionHeatModeAutoEnabled != actionHeatModeAutoEnabled
        || this.actionModeOffEnabled != actionModeOffEnabled
        || this.actionModeFreezeoutEnabled != actionModeFreezeoutEnabled
        || this.actionModeEcoEnabled != actionModeEcoEnabled
        || this.actionModeConfortMinus1Enabled != actionModeConfortMinus1Enabled
        || this.actionModeConfortMinus2Enabled != actionModeConfortMinus2Enabled
        || this.actionModeConfortEnabled != actionModeConfortEnabled
        || this.actionModeManualEnabled != actionModeManualEnabled
        || this.actionModeProgramEnabled != actionModeProgramEnabled
        || this.actionModeAwayEnabled != actionModeAwayEnabled
        || this.actionModeReducedEnabled != actionModeReducedEnabled
        || this.actionModeProtectEnabled != actionModeProtectEnabled
        ) {
      // All flags are copied together, not only those that differ, so after either result the
      // fields match the latest walk.
      this.actionSetpointHeatingValueEnabled = actionSetpointHeatingValueEnabled;
      this.actionSetpointCoolingValueEnabled = actionSetpointCoolingValueEnabled;
      this.actionHeatModeOffEnabled = actionHeatModeOffEnabled;
      this.actionHeatModeHeatEnabled = actionHeatModeHeatEnabled;
      this.actionHeatModeCoolEnabled = actionHeatModeCoolEnabled;
      this.actionHeatModeAutoEnabled = actionHeatModeAutoEnabled;
      this.actionModeOffEnabled = actionModeOffEnabled;
      this.actionModeFreezeoutEnabled = actionModeFreezeoutEnabled;
      this.actionModeEcoEnabled = actionModeEcoEnabled;
      this.actionModeConfortMinus1Enabled = actionModeConfortMinus1Enabled;
      this.actionModeConfortMinus2Enabled = actionModeConfortMinus2Enabled;
      this.actionModeConfortEnabled = actionModeConfortEnabled;
      this.actionModeManualEnabled = actionModeManualEnabled;
      this.actionModeProgramEnabled = actionModeProgramEnabled;
      this.actionModeAwayEnabled = actionModeAwayEnabled;
      this.actionModeReducedEnabled = actionModeReducedEnabled;
      this.actionModeProtectEnabled = actionModeProtectEnabled;
      return true;
    }
    
    // No flag changed, though any range written during the walk stays on the fields.
    return false;
  }

}
