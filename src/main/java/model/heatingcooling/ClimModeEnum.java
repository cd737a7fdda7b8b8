/*
 * Climate unit modes; toString returns the stored text, which matches each constant's name.
 */
package model.heatingcooling;

public enum ClimModeEnum {

  OFF("OFF"),
  AUTO("AUTO"),
  COOL("COOL"),
  HEAT("HEAT"),
  DRY("DRY"),
  FAN("FAN");

  private final String value;

  private ClimModeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
