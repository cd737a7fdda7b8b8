package model.heatingcooling.x3d;

/**
 * Degre de confort a choisir
 * 
 */
public enum ThermSetPoint3PosEnum {
  
  /**
   * Ordinals 0 to 2 match the first three constants of ThermSetPoint5PosEnum.
   */
  AUTO, ANTI_FROST, STOP;

}
