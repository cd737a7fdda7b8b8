package model.heatingcooling.x3d;

/**
 * Autorisation du thermostat.
 * 
 */
public enum ThermAuthEnum {
  
  /**
   * There is no custom value, so toString returns the constant name.
   */
  REVOKED, HEATING, COOLING, AUTO;

}
