/*
 * Four history categories; ordinal() follows declaration order, ALL first.
 */
package model.protection.tyxalplus;

public enum XxdAlarmHistoryCategoryEnum {

	ALL, ON_OFF, WITHOUT_ON_OFF, UNACKNOWLEDGED;
	
}
