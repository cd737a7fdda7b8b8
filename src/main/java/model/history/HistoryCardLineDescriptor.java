package model.history;

import java.util.ArrayList;

/**
 * <p>
 * Device history lines configuration
 * </p>
 * 
 */
public class HistoryCardLineDescriptor {

  /** <p>Representation of the value on the history report line</p> */
  private CardElementTypeEnum dtyp;

  /** <p>Description of the elements to extract for this report line</p> */
  private ArrayList<HistoryCardElementDescriptor> elements;

  /** <p>Label of the history line</p> */
  private String label;

  /**
   * Shows only the label. Lines with equal labels print the same whatever their dtyp or elements.
   */
  @Override
  public String toString() {
    return this.label;
  }

  public CardElementTypeEnum getDtyp() {
    return this.dtyp;
  }

  public void setDtyp(CardElementTypeEnum dtyp) {
    this.dtyp = dtyp;
  }

  /**
   * Returns the live list, not a copy. It is null until setElements is called.
   */
  public ArrayList<HistoryCardElementDescriptor> getElements() {
    return this.elements;
  }

  public void setElements(ArrayList<HistoryCardElementDescriptor> elements) {
    this.elements = elements;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

}
