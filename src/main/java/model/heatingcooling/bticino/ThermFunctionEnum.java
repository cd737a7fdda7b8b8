/*
 * Thermostat functions, each holding a text for toString and a braced label key. The texts equal
 * the constant names, prefix included, so TERMFUNC_AUTO prints TERMFUNC_AUTO and its key is
 * {CLSID-LBL-TERMFUNC-AUTO}.
 */
package model.heatingcooling.bticino;

public enum ThermFunctionEnum {

  TERMFUNC_OFF("TERMFUNC_OFF", "{CLSID-LBL-TERMFUNC-OFF}"),
  TERMFUNC_MANUAL("TERMFUNC_MANUAL", "{CLSID-LBL-TERMFUNC-MANUAL}"),
  TERMFUNC_ANTIFREEZE("TERMFUNC_ANTIFREEZE", "{CLSID-LBL-TERMFUNC-ANTIFREEZE}"),
  TERMFUNC_THERMPROTECT("TERMFUNC_THERMPROTECT", "{CLSID-LBL-TERMFUNC-THERMPROTECT}"),
  TERMFUNC_AUTO("TERMFUNC_AUTO", "{CLSID-LBL-TERMFUNC-AUTO}"),
  TERMFUNC_AMBIANCE("TERMFUNC_AMBIANCE", "{CLSID-LBL-TERMFUNC-AMBIANCE}");

  private final String value;
  private final String clsid_lbl;

  private ThermFunctionEnum(String value, String clsid_lbl) {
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
