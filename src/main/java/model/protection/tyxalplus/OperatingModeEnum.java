/*
 * Modes of operation, from full or partial arming to stop and maintenance.
 */
package model.protection.tyxalplus;

public enum OperatingModeEnum {
	FULL_ARMING, PARTIAL_ARMING, STOP, MAINTENANCE;
}
