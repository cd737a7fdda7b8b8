/*
 * Reads a universal thermostat's current temperature, heating and cooling setpoints, heat mode and
 * operating mode from the device's reported states into public fields. The constructor hands the
 * superclass the state kinds involved, battery included. stateManagement first runs the inherited
 * handling, then looks each state up among the query results and parses it. Each enabled flag
 * records whether the matching state was found, or for temperature whether it parsed, and isError
 * combines those flags with the inherited inited field.
 */
package holders.heatingcooling;

import helpers.EnumHelper;

import holders.StateHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import model.device.IObjectWithState;
import model.heatingcooling.ThermostatHeatModeEnum;
import model.heatingcooling.ThermostatModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * The Class ThermostatState.
 */
public class ThermostatUnivStateHolder extends StateHolder {  
  
  /**
   * Presence flags set by stateManagement and read by isError.
   */
  public boolean                  stateTemperatureEnabled     = false;    
  public boolean                  stateSetPointHeatingEnabled    = false;
  public boolean                  stateSetPointCoolingEnabled    = false;  
  public boolean                  stateThermHeatModeEnabled   = false;
  public boolean                  stateThermModeEnabled       = false;
  
  public Float                    temperature                 = null;
  public Float                    setPointHeating                = null;  
  public Float                    setPointCooling                = null;
  /**
   * Units start as a degree sign and are replaced by the state's own unit after each successful
   * parse.
   */
  public String                   temperatureUnit             = "°";
  public String                   setPointHeatingUnit            = "°";  
  public String                   setPointCoolingUnit            = "°";
  
  public ThermostatHeatModeEnum   thermostatHeatMode          = null;
  public ThermostatModeEnum       thermostatMode              = null;  
  
  /**
   * Instantiates a new thermostat state.
   */
  public ThermostatUnivStateHolder() {
    super(new DeviceStateEnum[] { DeviceStateEnum.TEMPERATURE,  DeviceStateEnum.SETPOINT_HEATING, DeviceStateEnum.SETPOINT_COOLING, DeviceStateEnum.THERMOSTAT_HEAT_MODE,  DeviceStateEnum.THERMOSTAT_THERM_MODE, DeviceStateEnum.BATTERY });
  }
  
  /**
   * Reads the thermostat states of the device.
   */
  @Override
  public void stateManagement(IObjectWithState device, List<DeviceStateEnum> queriesReturn, boolean force) {
    super.stateManagement(device, queriesReturn, force);
    // With a null device or state list every field keeps its previous value.
    if (device != null && device.getStates() != null) {
      // TEMPERATURE
      stateTemperatureEnabled=false;
      
      // The temperature flag is cleared up front and only becomes true again after a successful
      // parse below.
      stateSetPointCoolingEnabled=false;
      
      // HEATMODE
      IStateDescriptor state = device.getState(queriesReturn, DeviceStateEnum.THERMOSTAT_HEAT_MODE.toString());
      stateThermHeatModeEnabled = state!=null;
      if (state!=null)
      {
        // When the first value is null the previous heat mode is kept, although the flag still
        // reports the state as present.
        if (state.getValue(0)!=null) {
          thermostatHeatMode = EnumHelper.getEnumFromString(ThermostatHeatModeEnum.class, state.getValue(0).getValue());
        }
      }
      // THERMMODE
      state = device.getState(queriesReturn, DeviceStateEnum.THERMOSTAT_THERM_MODE.toString());
      stateThermModeEnabled=state!=null;
      if (state!=null)
      {
        if (state.getValue(0)!=null) {
          thermostatMode = EnumHelper.getEnumFromString(ThermostatModeEnum.class, state.getValue(0).getValue());
        }
      }      
      
      // TEMPERATURE
      state = device.getState(queriesReturn, DeviceStateEnum.TEMPERATURE.toString());
      if (state!=null)
      {
        if (state.getValue(0)!=null && state.getValue(0).getValue()!=null) {
          // The comma is swapped for a point in the state value itself before parsing, because the
          // US format reads a comma as grouping: 21,5 would parse as 215, but after the swap it
          // parses as 21.5.
          state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));            
          try {
            temperature = NumberFormat.getInstance(Locale.US).parse( state.getValue(0).getValue()).floatValue();
            temperatureUnit = state.getValue(0).getUnit();
            stateTemperatureEnabled=true;
          }
          catch (ParseException e) {
            // On a parse failure the temperature is cleared and its flag stays false from the
            // reset above.
            temperature = null;
          }
        }        
      }
      
      // SETPOINT HEATING
      state = device.getState(queriesReturn, DeviceStateEnum.SETPOINT_HEATING.toString());
      // Unlike temperature, the setpoint flags only mean the state exists, even if its value is
      // missing or fails to parse.
      stateSetPointHeatingEnabled = state!=null;
      if (state!=null)
      {
        if (state.getValue(0)!=null && state.getValue(0).getValue()!=null)
        {              
          state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.')); 
          try {
            setPointHeating = NumberFormat.getInstance(Locale.US).parse( state.getValue(0).getValue()).floatValue();
            setPointHeatingUnit = state.getValue(0).getUnit();
          }
          catch (ParseException e) {
            setPointHeating = null;
          }
        }
      }
      
      // SETPOINT COOLING
      state = device.getState(queriesReturn, DeviceStateEnum.SETPOINT_COOLING.toString());
      stateSetPointCoolingEnabled = state!=null;
      if (state!=null)
      {
        if (state.getValue(0)!=null && state.getValue(0).getValue()!=null)
        {              
          state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.')); 
          try {
            setPointCooling = NumberFormat.getInstance(Locale.US).parse( state.getValue(0).getValue()).floatValue();
            setPointCoolingUnit = state.getValue(0).getUnit();
          }
          catch (ParseException e) {
            setPointCooling = null;
          }
        }
      }      
    }
  }
  
 
  
  /**
* Checks if is error.
* @return true, if is error
*/
  public boolean isError() {
    // Reports an error only before initialisation and when none of the five states was found, so
    // any single state, such as a parsed temperature, clears it.
    return !this.inited && !stateTemperatureEnabled && !stateSetPointHeatingEnabled && !stateSetPointCoolingEnabled && !stateThermHeatModeEnabled && !stateThermModeEnabled;   
  }
}
