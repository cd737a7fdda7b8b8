/*
 * Derives which Tyxal Plus alarm actions are permitted from an object's action descriptors and
 * holds one public flag per action. Each call of authorizationManagement recomputes six candidate
 * permissions from scratch, optionally forces most of them on, then stores them in the fields and
 * returns whether any stored flag changed. The single-argument form is the same call with forcing
 * off. The arming flag actionEnableEnabled is not touched by either form.
 */
package holders.protection;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * Holder class for ActionPermission status for AlarmeTyxalPlus device.
 * 
 * Enabled when the current user is allowed to perform the interested action
 * 
 * 
 */
public class AlarmeTyxalPlusActionPermHolder implements ActionPermHolder {

	/**
	 * Enable flag for alarm arming
	 */
	public boolean actionEnableEnabled = true;

	/**
	 * Enable flag for alarm full arming mode
	 */
	public boolean actionModeFullArmingEnable = false;

	/**
	 * Enable flag for alarm stop mode
	 */
	public boolean actionModeStopEnable = false;

	/**
	 * Enable flag for alarm maintenance mode
	 */
	public boolean actionModeMaintenanceEnable = false;

	/**
	 * Enable flag for alarm zone handling enabling
	 */
	public boolean actionZoneEnableEnable = false;

	/**
	 * Enable flag for alarm zone handling disabling
	 */
	public boolean actionZoneDisableEnable = false;

	/**
	 * Enable flag for events acknowledging
	 */
	public boolean actionAckEventsEnable = false;


	/*
	 * (non-Javadoc)
	 * @see holders.ActionPermHolder#authorizationManagement(model.device.IObjectWithAction)
	 */
	public boolean authorizationManagement(IObjectWithAction object) {
		return authorizationManagement(object, false);
	}

	/*
	 * (non-Javadoc)
	 * @see holders.ActionPermHolder#authorizationManagement(model.device.IObjectWithAction, boolean)
	 */
	public boolean authorizationManagement(IObjectWithAction object, boolean forceProperty) {
		boolean actionChanged = false;
		boolean actionModeFullArming = false;
		boolean actionModeStop = false;
		boolean actionModeMaintenance = false;
		boolean actionZoneEnable = false;
		boolean actionZoneDisable = false;
		boolean actionAckEvents = false;

		// Every candidate starts false, so a null object, a null action list or an action missing
		// from the list reads as not permitted.
		if (object == null || object.getActions() == null) {
			actionModeFullArming = false;
			actionModeStop = false;
			actionModeMaintenance = false;
			actionZoneEnable = false;
			actionZoneDisable = false;
			actionAckEvents = false;
		} else {
			actionModeFullArming = false;
			actionModeStop = false;
			actionModeMaintenance = false;
			actionZoneEnable = false;
			actionZoneDisable = false;
			actionAckEvents = false;
			for(IActionDescriptor actions : object.getActions()) {
				// Descriptors with a null property id or a null action id are skipped entirely.
				if ((actions.getProp_clsid() != null) && (actions.getAction_clsid() != null)) {
					// The property id picks the group and the action id picks the flag within it;
					// any other pairing of ids is ignored.
					if (actions.getProp_clsid() == DevicePropertyEnum.ALARM_OPERATING_MODE) {
						if (actions.getAction_clsid() == DeviceActionEnum.ALARM_FULL_ARMING)
							actionModeFullArming = true;
						else if (actions.getAction_clsid() == DeviceActionEnum.ALARM_STOP)
							actionModeStop = true;
						else if (actions.getAction_clsid() == DeviceActionEnum.ALARM_MAINTENANCE)
							actionModeMaintenance = true;
					}
					else if (actions.getProp_clsid() == DevicePropertyEnum.ALARM_ZONE_SW) {
						if (actions.getAction_clsid() == DeviceActionEnum.ALARM_ZONE_ENABLE)
							actionZoneEnable = true;
						else if (actions.getAction_clsid() == DeviceActionEnum.ALARM_ZONE_DISABLE)
							actionZoneDisable = true;
					}
					else if (actions.getProp_clsid() == DevicePropertyEnum.ALARM_ACKNOWLEDGE_EVENTS) {
						if (actions.getAction_clsid() == DeviceActionEnum.ALARM_ACKNOWLEDGE_EVENTS)
							actionAckEvents = true;
					}
				}
			}
		}

		// Forcing turns on the three mode permissions and the two zone permissions whatever the
		// descriptors say; acknowledging events still depends only on the descriptors.
		if (forceProperty) {
			actionModeFullArming = true;
			actionModeStop = true;
			actionModeMaintenance = true;
			actionZoneEnable = true;
			actionZoneDisable = true;
		}

		// Each new value is compared with the stored one before any field is overwritten, so the
		// stores below must stay after these comparisons. Example: stored stop is false, the
		// descriptors grant stop and nothing else differs, so the call returns true; the same call
		// again returns false.
		actionChanged = (actionModeFullArmingEnable == actionModeFullArming) ? false : true;
		actionChanged |= (actionModeStopEnable == actionModeStop) ? false : true;
		actionChanged |= (actionModeMaintenanceEnable == actionModeMaintenance) ? false : true;
		actionChanged |= (actionZoneEnableEnable == actionZoneEnable) ? false : true;
		actionChanged |= (actionZoneDisableEnable == actionZoneDisable) ? false : true;
		actionChanged |= (actionAckEventsEnable == actionAckEvents) ? false : true;
		actionModeFullArmingEnable = actionModeFullArming;
		actionModeStopEnable = actionModeStop;
		actionModeMaintenanceEnable = actionModeMaintenance;
		actionZoneEnableEnable = actionZoneEnable;
		actionZoneDisableEnable = actionZoneDisable;
		actionAckEventsEnable = actionAckEvents;

		return actionChanged;
	}

}
