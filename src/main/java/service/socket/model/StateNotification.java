/*
 * Describes one state change parsed by StateNotificationParser: a state CLSID, the key of the
 * target it applies to, the kind of target, and a property number. equals and hashCode both use
 * targetKey, stateCLSID and propertyNumber but leave out targetType. Two notifications with the
 * same key under different target types therefore compare equal.
 */
package service.socket.model;

import model.action.ActionTargetTypeEnum;

public class StateNotification {
	
	private String stateCLSID;
	private String targetKey;
	private ActionTargetTypeEnum targetType;
	/**
	 * Stays 0 when the prop_numr attribute is missing.
	 */
	private int propertyNumber = 0;
	
	public String getStateCLSID() {
		return stateCLSID;
	}

	public void setStateCLSID(String stateCLSID) {
		this.stateCLSID = stateCLSID;
	}

	public String getTargetKey() {
		return targetKey;
	}
	
	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
	
	public ActionTargetTypeEnum getTargetType() {
		return targetType;
	}
	
	public void setTargetType(ActionTargetTypeEnum targetType) {
		this.targetType = targetType;
	}

	public int getPropertyNumber() {
		return propertyNumber;
	}

	public void setPropertyNumber(int propertyNumber) {
		this.propertyNumber = propertyNumber;
	}

	@Override
	public String toString() {
		return "Notification STATE " + stateCLSID + " - " + targetType + " - " + targetKey + " - " + propertyNumber;
	}
	
	@Override
	public int hashCode() {
		// Example: with both strings null and propertyNumber 2, the result is ((0 + 31) * 31 + 0)
		// * 31 + 2 = 29793. Larger values wrap silently on int overflow.
		return (((targetKey == null ? 0 : targetKey.hashCode()) + 31) * 31
				+ (stateCLSID != null ? stateCLSID.hashCode() : 0)) * 31
						+ propertyNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StateNotification other = (StateNotification) obj;
		if (targetKey == null ? other.targetKey != null : !targetKey.equals(other.targetKey))
			return false;
		if (stateCLSID == null ? other.stateCLSID != null : !stateCLSID.equals(other.stateCLSID))
			return false;
		return propertyNumber == other.propertyNumber;
	}

}
