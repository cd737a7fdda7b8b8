/*
 * Works out which push, release, up and down actions a remote-control device supports and keeps
 * them in public flags. The two-argument method first collects fresh values in locals that shadow
 * the fields. It reads either the action types alone (readOnly true) or property and action pairs
 * (readOnly false). It then copies each differing local into its field and returns whether any
 * field changed. The one-argument form always uses the property-filtered mode.
 */
package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class TelecommandeActionPermHolder implements ActionPermHolder {

	/**
	 * These hold the result of the previous call, and the next call compares against them to
	 * detect a change.
	 */
	public boolean actionOffOnPushEnable = false;
	public boolean actionOnOffPushEnable = false;
	public boolean actionOnOffReleaseEnable = false;
	public boolean actionAuxPushEnable = false;
	public boolean actionAuxReleaseEnable = false;
	public boolean actionAuxUpEnable = false;
	public boolean actionAuxDownEnable = false;
	
	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction) {
		return authorizationManagement(objectWithAction, false);
	}

	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction, boolean readOnly) {
		// These locals share the fields' names: everything up to the comparison writes the locals,
		// and this. is needed to reach the stored values.
		boolean actionOnOffPushEnable = false;
		boolean actionOffOnPushEnable = false;
		boolean actionOnOffReleaseEnable = false;
		boolean actionAuxPushEnable = false;
		boolean actionAuxReleaseEnable = false;
		boolean actionAuxUpEnable = false;
		boolean actionAuxDownEnable = false;
		if (objectWithAction!=null && objectWithAction.getActions()!=null) {
			for (IActionDescriptor actDescr : objectWithAction.getActions()) {
				// In read-only mode the property is ignored. A PUSH of any property sets on/off
				// push, RELEASE sets on/off release, and UP and DOWN set aux up and aux down;
				// off/on push, aux push and aux release stay false.
				if (readOnly) {
					if (actDescr.getAction_clsid()==DeviceActionEnum.PUSH) {
			        	actionOnOffPushEnable = true;
					} else if (actDescr.getAction_clsid()==DeviceActionEnum.RELEASE) {
						actionOnOffReleaseEnable = true;
			        } else if (actDescr.getAction_clsid()==DeviceActionEnum.UP) {
			            actionAuxUpEnable = true;
			        } else if (actDescr.getAction_clsid()==DeviceActionEnum.DOWN) {
						actionAuxDownEnable = true;
			        }
				} else {
					// Outside read-only mode only the pairs listed here count. For example, a PUSH
					// on REMOTE_AUX sets aux push, while the same PUSH on an unlisted property
					// sets nothing.
					if (actDescr.getProp_clsid()==DevicePropertyEnum.MOTOR_ON_OFF) {
			            if (actDescr.getAction_clsid()==DeviceActionEnum.PUSH) {
				        	actionOnOffPushEnable = true;
				        } else if (actDescr.getAction_clsid()==DeviceActionEnum.RELEASE) {
							actionOnOffReleaseEnable = true;
			            }
			        } else if (actDescr.getProp_clsid()==DevicePropertyEnum.MOTOR_OFF_ON) {
			            if (actDescr.getAction_clsid()==DeviceActionEnum.PUSH) {
							actionOffOnPushEnable = true;
			            }
			        } else if (actDescr.getProp_clsid()==DevicePropertyEnum.REMOTE_AUX) {
			            if (actDescr.getAction_clsid()==DeviceActionEnum.PUSH) {
				        	actionAuxPushEnable = true;
					    } else if (actDescr.getAction_clsid()==DeviceActionEnum.RELEASE) {
				            actionAuxReleaseEnable = true;
					    } else if (actDescr.getAction_clsid()==DeviceActionEnum.UP) {
				            actionAuxUpEnable = true;
					    } else if (actDescr.getAction_clsid()==DeviceActionEnum.DOWN) {
				        	actionAuxDownEnable = true;
					    }
			        }
				}
			}

		}
		// Example: on a fresh holder, a device with one MOTOR_ON_OFF PUSH descriptor flips on/off
		// push from false to true, and the call returns true. Repeating the call changes nothing
		// and returns false. A null device clears every flag and returns true only if some flag
		// was true before.
		boolean change = false;
		if (actionOnOffPushEnable!=this.actionOnOffPushEnable) {
			this.actionOnOffPushEnable = actionOnOffPushEnable;
			change = true;
		}
		if (actionOffOnPushEnable!=this.actionOffOnPushEnable) {
			this.actionOffOnPushEnable = actionOffOnPushEnable;
			change = true;
		}
		if (actionOnOffReleaseEnable!=this.actionOnOffReleaseEnable) {
			this.actionOnOffReleaseEnable = actionOnOffReleaseEnable;
			change = true;
		}
		if (actionAuxPushEnable!=this.actionAuxPushEnable) {
			this.actionAuxPushEnable = actionAuxPushEnable;
			change = true;
		}
		if (actionAuxReleaseEnable!=this.actionAuxReleaseEnable) {
			this.actionAuxReleaseEnable = actionAuxReleaseEnable;
			change = true;
		}
		if (actionAuxUpEnable!=this.actionAuxUpEnable) {
			this.actionAuxUpEnable = actionAuxUpEnable;
			change = true;
		}
		if (actionAuxDownEnable!=this.actionAuxDownEnable) {
			this.actionAuxDownEnable = actionAuxDownEnable;
			change = true;
		}
		return change;
	}

}
