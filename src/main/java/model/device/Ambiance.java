/*
 * Serializable holder of a label, a class id string, an integer number and a refr_indc string,
 * each read and written by plain accessors without checks.
 */
package model.device;

import java.io.Serializable;

public class Ambiance implements Serializable {

	private String label;
	private String prop_clsid;
	/**
	 * This is a primitive int, so it is 0 until setPropNumr is called, while the String fields
	 * start as null.
	 */
	private int prop_numr;
	private String refr_indc;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRefrIndc() {
		return refr_indc;
	}

	public void setRefrIndc(String refr_indc) {
		this.refr_indc = refr_indc;
	}

	public String getPropClsid() {
		return prop_clsid;
	}

	public void setPropClsid(String prop_clsid) {
		this.prop_clsid = prop_clsid;
	}

	public int getPropNumr() {
		return prop_numr;
	}

	public void setPropNumr(int prop_numr) {
		this.prop_numr = prop_numr;
	}
	
}
