/*
 * Occupancy states, including UNKNOWN; toString returns the stored text, which equals each
 * constant's name.
 */
package model.heatingcooling.nest;

public enum AwayModeEnum {
  
  HOME("HOME"),
  AWAY("AWAY"),
  AUTO_AWAY("AUTO_AWAY"), 
  UNKNOWN("UNKNOWN");

  private final String value;

  private AwayModeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
