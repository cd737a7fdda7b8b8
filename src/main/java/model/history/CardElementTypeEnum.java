/*
 * Ways a history card line shows its value; toString returns text matching each name.
 */
package model.history;

public enum CardElementTypeEnum {

  VALUE("VALUE"),
  VALUE_COMPARE("VALUE_COMPARE"),
  GRAPH("GRAPH");

  private final String value;

  private CardElementTypeEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
