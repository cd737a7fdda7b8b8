/*
 * Holds one value read for a state: the raw text, its unit, label and type, an optional item list
 * and the index it belongs to. StateDescriptor.setValue uses equals and valueEquals together to
 * decide whether a new value replaces a stored one. equals compares only the type, while
 * valueEquals compares value, unit and items.
 */
package model.state;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ValueDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String unit;
	private String value;
	/**
	 * Dernier temps de rafraichissement (en millisecondes)
	 */
	private long lastRefreshTime;
	
	private String label;
	
	private String type_cdata;
	
	/**
	 * Parsed by setType alongside type_cdata; StateDescriptor copies it into its own data_type
	 * when that is unset.
	 */
	private StateDataTypeEnum type;
	
	private ArrayList<ItemDescriptor> items;
	
	/**
	 * Dans le cas ou la value vient d'un set d'un stateDescriptor
	 */
	private Integer index = null;
	
	/**
	 * Constructeur par defaut<br>
	 * Initialise <quote>lastRefreshTime</quote> a zero
	 */
	public ValueDescriptor() {
		this.lastRefreshTime = 0;
	}
	
	/**
	 * Constructeur
	 * @param index
	 * @param value
	 * @param unit
	 */
	public ValueDescriptor(String index, String value, String unit) {
		// This constructor also leaves lastRefreshTime at its default of 0 and parses the index
		// from text.
		this.value = value;
		this.unit = unit;
		setIndex(index);
	}
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}
	public void setIndex(String index) {
		// Unparsable text such as "a1" leaves the index null; null text also ends as null, since
		// Integer.parseInt throws NumberFormatException for it.
		if(index == null)
			this.index = null;
		try {
			this.index = Integer.parseInt(index);
		} catch(NumberFormatException e) {
			this.index = null;
		}
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value, boolean createRefreshTime) {
		this.value = value;
		// Only this overload records the refresh time; setValue(String) leaves it unchanged.
		if (createRefreshTime) lastRefreshTime = System.currentTimeMillis();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public StateDataTypeEnum getType() {
		return type;
	}

	public void setType(String type) {
		this.type_cdata = type;
		this.type = EnumHelper.getEnumFromString(StateDataTypeEnum.class, type);
	}

	public ArrayList<ItemDescriptor> getItems() {
		// Creates the list lazily so callers can add to the returned list; haveItems stays false
		// until an item is added.
		if(items == null) {
			items = new ArrayList<ItemDescriptor>();
		}
		return items;
	}

	public boolean haveItems() {
		return items != null && items.size()>0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof ValueDescriptor))
			return false;

		ValueDescriptor other = (ValueDescriptor) o;

		// Only the type is compared, so two descriptors of the same type are equal even when their
		// values differ.
		if (this.type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!this.type.equals(other.type)) {
			return false;
		}

		return true;
	}

	/**
	 * Return whether the parameter object carry the same value that the object itself.
	 * @param o The object to verify
	 * @return <code>true</code> if it carry the same value.
	 */
	public boolean valueEquals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof ValueDescriptor))
			return false;

		ValueDescriptor other = (ValueDescriptor) o;

		if (this.getValue() == null) {
			if (other.getValue() != null) {
				return false;
			}
		} else if (!this.getValue().equals(other.getValue())) {
			return false;
		}

		if (this.getUnit() == null) {
			if (other.getUnit() != null) {
				return false;
			}
		} else if (!this.getUnit().equals(other.getUnit())) {
			return false;
		}
		// Two empty or absent item lists count as equal; items are compared in order using their
		// own equals, so [a,b] and [b,a] differ.
		if (this.haveItems() || other.haveItems()) {
			if (!this.haveItems() || !other.haveItems()) {
				// Pas la même valeur (un seul a des items)
				return false;
			}
			if (this.getItems().size() != other.getItems().size()) {
				return false;
			}
			for (int i = 0; i < this.getItems().size(); i++) {
				if (!this.getItems().get(i)
						.equals(other.getItems().get(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
