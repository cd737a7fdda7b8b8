package model.history;

import model.core.ZonedDateDescriptor;

/**
 * <p>
 * An atom about device history
 * </p>
 * 
 */
public class HistoryDescriptor {

  /**
   * <p>Date associated to this history event</p>
   */
  private ZonedDateDescriptor associated_date;

  /**
   * <p>Duration associated to this attribute record</p>
   */
  private long duration;

  /**
   * <p>Optional date at the beginning of the history value</p>
   */
  private ZonedDateDescriptor start_date;

  /**
   * <p>The value measured at the associated period</p>
   */
  private Object value;

  @Override
  public String toString() {
    // String.valueOf prints a null value as the text null. Each date is appended only when set.
    // With both dates null the result is, e.g., value=21.5, duration=0.
    return "value=" + String.valueOf(this.value) + ", duration=" + this.duration
      + (this.associated_date != null ? " on " + this.associated_date.toString() : "")
      + (this.start_date != null ? ", start on " + this.start_date.toString() : "");
  }

  public ZonedDateDescriptor getAssociated_date() {
    return this.associated_date;
  }

  public void setAssociated_date(ZonedDateDescriptor associated_date) {
    this.associated_date = associated_date;
  }

  /**
   * duration is a long defaulting to 0, so an unset duration and a zero one look the same.
   */
  public long getDuration() {
    return this.duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public ZonedDateDescriptor getStart_date() {
    return this.start_date;
  }

  public void setStart_date(ZonedDateDescriptor start_date) {
    this.start_date = start_date;
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

}
