/*
 * Tracks whether a device offers the alarm-on and alarm-off actions of its DT_ALARM property, and
 * reports when that availability changes. Each call recomputes both flags from the current action
 * list and compares them with the stored ones.
 */
package holders.detector;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class DetectorActionPermHolder implements ActionPermHolder {

	public boolean actionAlarmOnEnabled = false;
	public boolean actionAlarmOffEnabled = false;

	@Override
	public boolean authorizationManagement(IObjectWithAction object) {
		return authorizationManagement(object, false);
	}

	@Override
	public boolean authorizationManagement(IObjectWithAction object, boolean bossCompatibility) {
		boolean hasActionAlarmOnEnabled = false;
		boolean hasActionAlarmOffEnabled = false;

		if (object != null && object.getActions() != null) {
			for (IActionDescriptor action : object.getActions()) {
				if (action.getProp_clsid() == DevicePropertyEnum.DT_ALARM) {
					if (action.getAction_clsid() == DeviceActionEnum.ALERT_ON) hasActionAlarmOnEnabled = true;
					if (action.getAction_clsid() == DeviceActionEnum.ALERT_OFF) hasActionAlarmOffEnabled = true;
				}
			}
		}

		// Returns true if either flag differs from the previous call, for example when ALERT_ON
		// appears while ALERT_OFF is unchanged; a null object or null action list clears both
		// flags.
		boolean hasModifiedAuthorization = false;
		if (actionAlarmOnEnabled != hasActionAlarmOnEnabled) hasModifiedAuthorization = true;
		if (actionAlarmOffEnabled != hasActionAlarmOffEnabled) hasModifiedAuthorization = true;

		actionAlarmOnEnabled = hasActionAlarmOnEnabled;
		actionAlarmOffEnabled = hasActionAlarmOffEnabled;

		return hasModifiedAuthorization;
	}
}
