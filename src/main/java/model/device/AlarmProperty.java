/*
 * Serializable holder for a label and an integer number, filled and read through plain getters and
 * setters with no validation.
 */
package model.device;

import java.io.Serializable;

public class AlarmProperty implements Serializable {

	private String label;
	private int prop_numr;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPropNumr() {
		return prop_numr;
	}

	public void setPropNumr(int prop_numr) {
		this.prop_numr = prop_numr;
	}

}
