package model.heatingcooling.x3d;

/**
 * Degre de confort a choisir
 * 
 */
public enum ThermSetPoint5PosEnum {
  
  /**
   * The first three constants share names and ordinals with ThermSetPoint3PosEnum.
   */
  AUTO, ANTI_FROST, STOP, ECO, COMFORT;

}
