package model.history;

import java.util.ArrayList;

import model.core.ZonedDateDescriptor;

/**
 * <p>
 * A card dedicated to the history of device attributes
 * </p>
 * 
 */
public class HistoryCardDescriptor {

  /** <p>Id of the device which generated this history</p> */
  private String device_key;

  /** <p>Date of the end of the oldest history to read</p> */
  private ZonedDateDescriptor end_date;

  /** <p>Date of the earliest recorded history node</p> */
  private ZonedDateDescriptor first_date;

  /** <p>Date of the latest recorded history node</p> */
  private ZonedDateDescriptor last_date;

  /** <p>Descriptor of all lines to display on the history report</p> */
  private ArrayList<HistoryCardLineDescriptor> lines;

  /** <p>Date of the beginning of the latest history to read</p> */
  private ZonedDateDescriptor start_date;

  /**
   * Every field starts as null. Nothing here checks that start and end, or first and last, are in
   * order.
   */
  public String getDevice_key() {
    return this.device_key;
  }

  public void setDevice_key(String device_key) {
    this.device_key = device_key;
  }

  public ZonedDateDescriptor getEnd_date() {
    return this.end_date;
  }

  public void setEnd_date(ZonedDateDescriptor end_date) {
    this.end_date = end_date;
  }

  public ZonedDateDescriptor getFirst_date() {
    return this.first_date;
  }

  public void setFirst_date(ZonedDateDescriptor first_date) {
    this.first_date = first_date;
  }

  public ZonedDateDescriptor getLast_date() {
    return this.last_date;
  }

  public void setLast_date(ZonedDateDescriptor last_date) {
    this.last_date = last_date;
  }

  /**
   * Returns the stored list itself rather than a copy, so changes made by a caller change this
   * card. It is null until setLines is called.
   */
  public ArrayList<HistoryCardLineDescriptor> getLines() {
    return this.lines;
  }

  /**
   * Keeps the caller's list reference, so later changes to that list show through getLines.
   */
  public void setLines(ArrayList<HistoryCardLineDescriptor> lines) {
    this.lines = lines;
  }

  public ZonedDateDescriptor getStart_date() {
    return this.start_date;
  }

  public void setStart_date(ZonedDateDescriptor start_date) {
    this.start_date = start_date;
  }

}
