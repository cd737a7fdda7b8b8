/*
 * Serializable holder of fault counts, one int for each category of XxdAlarmFaultCategoryEnum plus
 * a count of unacknowledged events; it only stores values and computes none.
 */
package model.protection.tyxalplus;

import java.io.Serializable;

public class XxdAlarmFaultsStatisticsDescriptor implements Serializable{

	private static final long serialVersionUID = -1987229148994556510L;
	
	/**
	 * Each count is a primitive int defaulting to 0, and the setters accept any value, negatives
	 * included, without checks.
	 */
	private int inhibitions;
	private int openEntrance;
	private int others;
	private int selfProtection;
	private int unacknowledgedEvents;
	
	public int getInhibitions() {
		return inhibitions;
	}
	public void setInhibitions(int inhibitions) {
		this.inhibitions = inhibitions;
	}
	public int getOpenEntrance() {
		return openEntrance;
	}
	public void setOpenEntrance(int openEntrance) {
		this.openEntrance = openEntrance;
	}
	public int getOthers() {
		return others;
	}
	public void setOthers(int others) {
		this.others = others;
	}
	public int getSelfProtection() {
		return selfProtection;
	}
	public void setSelfProtection(int selfProtection) {
		this.selfProtection = selfProtection;
	}
	public int getUnacknowledgedEvents() {
		return unacknowledgedEvents;
	}
	public void setUnacknowledgedEvents(int unacknowledgedEvents) {
		this.unacknowledgedEvents = unacknowledgedEvents;
	}
		
}
