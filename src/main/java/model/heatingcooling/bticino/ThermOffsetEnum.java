/*
 * Thermostat offset settings: zero, 1 to 3, N1 to N3, plus OFF and PROTECT. Each holds a text for
 * toString matching its name and a braced label key returned by getClsid_lbl.
 */
package model.heatingcooling.bticino;

public enum ThermOffsetEnum {

  TERMOFFSET_ZERO("TERMOFFSET_ZERO", "{CLSID-LBL-TERMOFFSET-ZERO}"),
  TERMOFFSET_1("TERMOFFSET_1", "{CLSID-LBL-TERMOFFSET-1}"),
  TERMOFFSET_2("TERMOFFSET_2", "{CLSID-LBL-TERMOFFSET-2}"),
  TERMOFFSET_3("TERMOFFSET_3", "{CLSID-LBL-TERMOFFSET-3}"),
  TERMOFFSET_OFF("TERMOFFSET_OFF", "{CLSID-LBL-TERMOFFSET-OFF}"),
  TERMOFFSET_PROTECT("TERMOFFSET_PROTECT", "{CLSID-LBL-TERMOFFSET-PROTECT}"),
  /**
   * The N constants are declared after OFF and PROTECT, so ordinal order does not follow the
   * offset numbers.
   */
  TERMOFFSET_N1("TERMOFFSET_N1", "{CLSID-LBL-TERMOFFSET-N1}"),
  TERMOFFSET_N2("TERMOFFSET_N2", "{CLSID-LBL-TERMOFFSET-N2}"),
  TERMOFFSET_N3("TERMOFFSET_N3", "{CLSID-LBL-TERMOFFSET-N3}");

  private final String value;
  private final String clsid_lbl;

  private ThermOffsetEnum(String value, String clsid_lbl) {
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
