/*
 * Four access levels; ordinal() follows declaration order, MASTER first, DENIED last.
 */
package model.protection.tyxalplus;

public enum XxdAccessLevelEnum {
	MASTER,USER,LIMITED,DENIED
}
