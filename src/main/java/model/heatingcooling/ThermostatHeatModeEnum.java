/*
 * Thermostat heat modes; toString returns each stored text, which equals the constant's name.
 */
package model.heatingcooling;

public enum ThermostatHeatModeEnum {
  
  OFF("OFF"), HEAT("HEAT"), COOL("COOL"), AUTO("AUTO");
  
  private final String value;

  private ThermostatHeatModeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
