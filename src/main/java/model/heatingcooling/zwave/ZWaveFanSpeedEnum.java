/*
 * Fan speeds; HIGH is declared before MEDIUM, so ordinals do not rank speed.
 */
package model.heatingcooling.zwave;

public enum ZWaveFanSpeedEnum {
  
  LOW, HIGH, MEDIUM, AUTO, TOP

}
