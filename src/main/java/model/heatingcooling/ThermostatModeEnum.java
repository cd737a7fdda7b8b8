/*
 * Thermostat operating modes, from OFF through PROTECT; toString returns the stored text, which
 * matches the constant name, e.g. CONFORT_MINUS_1 prints as CONFORT_MINUS_1.
 */
package model.heatingcooling;

public enum ThermostatModeEnum {
  
  OFF("OFF"),
  FREEZEOUT("FREEZEOUT"),
  ECO("ECO"),
  CONFORT_MINUS_1("CONFORT_MINUS_1"),
  CONFORT_MINUS_2("CONFORT_MINUS_2"),
  CONFORT("CONFORT"),
  MANUAL("MANUAL"),
  PROGRAM("PROGRAM"),
  AWAY("AWAY"),
  REDUCED("REDUCED"),
  PROTECT("PROTECT");

  private final String value;

  private ThermostatModeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
