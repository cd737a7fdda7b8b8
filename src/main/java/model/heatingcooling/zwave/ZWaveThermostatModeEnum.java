/*
 * Maps thermostat modes to numeric codes 0 to 15. getValue returns the code, which equals each
 * constant's ordinal because the codes follow declaration order.
 */
package model.heatingcooling.zwave;

public enum ZWaveThermostatModeEnum {

  // @formatter:off
  OFF(0),
  HEAT(1),
  COOL(2),
  AUTO(3),
  AUXILIARY(4),
  RESUME(5),
  FAN(6),
  FURNACE(7),
  DRY(8),
  MOIST(9),
  AUTO_CHANGEOVER(10),
  ENERGY_HEAT(11),
  ENERGY_COOL(12),
  AWAY(13),
  AWAY_COOLING(14),
  FULL_POWER(15);
  // @formatter:on

  private final int value;

  private ZWaveThermostatModeEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

}
