/*
 * Louver positions, each holding a text equal to its constant name and a braced label key.
 * toString returns the text; getLblClsid returns the key, where underscores become hyphens, e.g.
 * POS_45_DEGREES gives {CLSID-LBL-LOUVER-POSITION-POS-45-DEGREES}.
 */
package model.heatingcooling;

public enum LouverPositionEnum {

  HORIZONTAL("HORIZONTAL", "{CLSID-LBL-LOUVER-POSITION-HORIZONTAL}"),
  VERTICAL("VERTICAL", "{CLSID-LBL-LOUVER-POSITION-VERTICAL}"),
  AUTO("AUTO", "{CLSID-LBL-LOUVER-POSITION-AUTO}"),
  POS_30_DEGREES("POS_30_DEGREES", "{CLSID-LBL-LOUVER-POSITION-POS-30-DEGREES}"),
  POS_45_DEGREES("POS_45_DEGREES", "{CLSID-LBL-LOUVER-POSITION-POS-45-DEGREES}"),
  POS_60_DEGREES("POS_60_DEGREES", "{CLSID-LBL-LOUVER-POSITION-POS-60-DEGREES}");

  private final String value;
  private final String lblClsid;

  private LouverPositionEnum(String value, String lblClsid) {
    this.value = value;
    this.lblClsid = lblClsid;
  }

  @Override
  public String toString() {
    return this.value;
  }

  public String getLblClsid() {
    return this.lblClsid;
  }

}
