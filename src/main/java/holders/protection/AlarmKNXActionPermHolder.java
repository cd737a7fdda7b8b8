/*
 * Tracks whether an object's action descriptors include the ENABLE action on the ZONES_ADDR
 * property, keeps that in actionEnableEnabled and reports to the caller only when the flag flips.
 */
package holders.protection;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class AlarmKNXActionPermHolder implements ActionPermHolder {

	public boolean actionEnableEnabled = false;
	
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
		boolean hasAction = false;

		if (object == null || object.getActions() == null) {
			hasAction = false;	
		} else {
			hasAction = false;
			for(IActionDescriptor actions : object.getActions()) {
				// The loop does not stop at the first match, so any one matching descriptor among
				// several makes the flag true.
				if (actions.getProp_clsid() == DevicePropertyEnum.ZONES_ADDR && actions.getAction_clsid() == DeviceActionEnum.ENABLE)
					hasAction = true;
			}
		}

		// The comparison happens before the overwrite: from false, a matching object returns true,
		// and an identical second call returns false.
		actionChanged = (actionEnableEnabled == hasAction) ? false : true;
		actionEnableEnabled = hasAction;

		return actionChanged;
	}

}
