/*
 * HVAC modes, including the combined HEAT_AND_COOL; toString returns the stored text matching each
 * name.
 */
package model.heatingcooling.nest;

public enum HvacModeEnum {
  
  HEAT("HEAT"),
  COOL("COOL"),
  HEAT_AND_COOL("HEAT_AND_COOL"),
  OFF("OFF");

  private final String value;

  private HvacModeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
