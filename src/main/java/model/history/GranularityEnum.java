package model.history;

/**
 * <p>
 * Value set for periodicity to define granularity of history elements
 * </p>
 * 
 */
public enum GranularityEnum {

  /**
   * Constants run from the finest period to the coarsest, so ordinal() grows with period length.
   * QUARTERLY alone lacks the PER_ prefix.
   */
  PER_MINUTE("PER_MINUTE"),

  PER_HOUR("PER_HOUR"),

  PER_DAY("PER_DAY"),

  PER_WEEK("PER_WEEK"),

  PER_MONTH("PER_MONTH"),

  QUARTERLY("QUARTERLY"),

  PER_SEMESTER("PER_SEMESTER"),

  PER_YEAR("PER_YEAR");

  private final String value;

  private GranularityEnum(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
