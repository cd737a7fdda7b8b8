/*
 * A simple bean for one language entry: its id, default keyboard id, date-time format and display
 * label. toString returns the label, so views that print objects show the label.
 */
package com.belritix.designstudiolib.model;

import java.text.SimpleDateFormat;

/**
 * Language informations
 */
public class Language {
	
	private String languageCLSID;
	private String defaultKeyboardCLSID;
	/**
	 * Holds a SimpleDateFormat object rather than text.
	 */
	private SimpleDateFormat defaultFormatDateTimeCLSID;
	private String label;
	
	public SimpleDateFormat getDefaultFormatDateTimeCLSID() {
	    return defaultFormatDateTimeCLSID;
	}

	public void setDefaultFormatDateTimeCLSID(SimpleDateFormat defaultFormatDateTimeCLSID) {
	    this.defaultFormatDateTimeCLSID = defaultFormatDateTimeCLSID;
	}

	public String getDefaultKeyboardCLSID() {
	    return defaultKeyboardCLSID;
	}

	public void setDefaultKeyboardCLSID(String defaultKeyboardCLSID) {
	    this.defaultKeyboardCLSID = defaultKeyboardCLSID;
	}

	public String getLabel() {
	    return label;
	}

	public void setLabel(String label) {
	    this.label = label;
	}

	public String getLanguageCLSID() {
	    return languageCLSID;
	}

	public void setLanguageCLSID(String languageCLSID) {
	    this.languageCLSID = languageCLSID;
	}

	@Override
	public String toString() {
		// Returns null when no label has been set.
		return this.label;
	}
}
