/*
 * The two thermostat directions, warm and cool, each with a text matching its name for toString
 * and a braced label key returned by getClsid_lbl.
 */
package model.heatingcooling;

public enum ThermModeEnum {

  TERMMODE_WARM("TERMMODE_WARM", "{CLSID-LBL-TERMMODE-WARM}"),
  TERMMODE_COOL("TERMMODE_COOL", "{CLSID-LBL-TERMMODE-COOL}");

  private final String value;
  private final String clsid_lbl;

  private ThermModeEnum(String value, String clsid_lbl) {
    this.value = value;
    this.clsid_lbl = clsid_lbl;
  }

  @Override
  public String toString() {
    return this.value;
  }

  public String getClsid_lbl() {
    return this.clsid_lbl;
  }
  
}
