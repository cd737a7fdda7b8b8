package model.history;

import java.util.ArrayList;

import model.state.StateDataTypeEnum;

/**
 * <p>
 * Device history extractor
 * </p>
 * 
 */
public class HistoryCardElementDescriptor {

  /** <p>Periodicity of the values I choose to describe the history</p> */
  private GranularityEnum granularity;

  /** <p>Label of the history curve</p> */
  private String label;

  /** <p>Localized sub-service for which I want to get the history</p> */
  private String method_clsid;

  /** <p>Id of the property for which I want to get the history</p> */
  private String prop_clsid;

  /** <p>Index of the property for which I want to get the history</p> */
  private int prop_numr;

  /** <p>Type of node value of the history</p> */
  private StateDataTypeEnum type;

  /** <p>Id of the unit to apply for history values</p> */
  private String unit_clsid;

  /** <p>Label of the unit to apply for history values</p> */
  private String unit_label;

  /** <p>Prepared extracts of the device histories</p> */
  private ArrayList<HistoryDescriptor> values;

  /**
   * Prints the label alone, so elements in a list show by label.
   */
  @Override
  public String toString() {
    return this.label;
  }

  public GranularityEnum getGranularity() {
    return this.granularity;
  }

  public void setGranularity(GranularityEnum granularity) {
    this.granularity = granularity;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getMethod_clsid() {
    return this.method_clsid;
  }

  public void setMethod_clsid(String method_clsid) {
    this.method_clsid = method_clsid;
  }

  public String getProp_clsid() {
    return this.prop_clsid;
  }

  public void setProp_clsid(String prop_clsid) {
    this.prop_clsid = prop_clsid;
  }

  /**
   * prop_numr is a primitive int that defaults to 0 when never set, so 0 cannot mark an absent
   * index.
   */
  public int getProp_numr() {
    return this.prop_numr;
  }

  public void setProp_numr(int prop_numr) {
    this.prop_numr = prop_numr;
  }

  public StateDataTypeEnum getType() {
    return this.type;
  }

  public void setType(StateDataTypeEnum type) {
    this.type = type;
  }

  public String getUnit_clsid() {
    return this.unit_clsid;
  }

  public void setUnit_clsid(String unit_clsid) {
    this.unit_clsid = unit_clsid;
  }

  public String getUnit_label() {
    return this.unit_label;
  }

  public void setUnit_label(String unit_label) {
    this.unit_label = unit_label;
  }

  /**
   * Returns the stored list, not a copy. It is null until setValues is called.
   */
  public ArrayList<HistoryDescriptor> getValues() {
    return this.values;
  }

  /**
   * Keeps the caller's reference, so later edits to that list are visible here.
   */
  public void setValues(ArrayList<HistoryDescriptor> values) {
    this.values = values;
  }
  
}
