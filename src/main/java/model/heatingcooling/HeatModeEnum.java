/*
 * Heating modes, each pairing a protocol text with a braced label key. toString returns the text,
 * which adds a HEATMODE_ prefix, so CONFORT prints as HEATMODE_CONFORT while name() stays CONFORT.
 */
package model.heatingcooling;

public enum HeatModeEnum {

  CONFORT("HEATMODE_CONFORT", "{CLSID-LBL-HEATMODE-CONFORT}"),
  REDUCED("HEATMODE_REDUCED", "{CLSID-LBL-HEATMODE-REDUCED}"),
  REDUCED_2("HEATMODE_REDUCED_2", "{CLSID-LBL-HEATMODE-REDUCED-2}"),
  ECO("HEATMODE_ECO", "{CLSID-LBL-HEATMODE-ECO}"),
  FREEZEOUT("HEATMODE_FREEZEOUT", "{CLSID-LBL-HEATMODE-FREEZEOUT}"),
  OFF("HEATMODE_OFF", "{CLSID-LBL-HEATMODE-OFF}"),
  PROGRAM("HEATMODE_PROGRAM", "{CLSID-LBL-HEATMODE-PROGRAM}"),
  AWAY("HEATMODE_AWAY", "{CLSID-LBL-HEATMODE-AWAY}"),
  MANUAL("HEATMODE_MANUAL", "{CLSID-LBL-HEATMODE-MANUAL}");

  private final String value;
  private final String clsid_lbl;

  private HeatModeEnum(String value, String clsid_lbl) {
    this.value = value;
    this.clsid_lbl = clsid_lbl;
  }

  @Override
  public String toString() {
    return this.value;
  }

  /**
   * Returns the braced label key, which is kept apart from the text that toString gives.
   */
  public String getClsid_lbl() {
    return this.clsid_lbl;
  }

}
