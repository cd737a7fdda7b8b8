/*
 * Fault categories, matching the counters kept in XxdAlarmFaultsStatisticsDescriptor.
 */
package model.protection.tyxalplus;

public enum XxdAlarmFaultCategoryEnum {
	OPEN_ENTRANCE,SELF_PROTECTIONS,OTHERS,INHIBITIONS
}
