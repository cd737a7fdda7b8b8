package model.heatingcooling.x3d;

/**
 * Degre de confort a choisir
 * 
 */
public enum ThermSetPoint6PosEnum {
  
  /**
   * There is no AUTO here. ANTI_FROST and STOP have ordinals 4 and 5.
   */
  COMFORT, MEDIO, MODERATO, REDUCED, ANTI_FROST, STOP;

}
