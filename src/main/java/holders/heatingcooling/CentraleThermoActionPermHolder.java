/*
 * Keeps one public on/off flag for each thermostat control action that a device currently allows.
 * authorizationManagement rebuilds every flag from the device's action descriptors by matching
 * each descriptor's property and action enums, then saves the new flags. It returns whether any
 * flag differs from what the previous call saved. Every flag starts false, so the first call that
 * finds any matching action reports a change.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class CentraleThermoActionPermHolder implements ActionPermHolder {
	//Permissions
	//-----------------------
	//
	//Switch mode COOL and WARM
	public boolean actionCoolModeEnabled 		= false;
	public boolean actionWarmModeEnabled 		= false;
	//Change Heat Mode function
	public boolean actionHMCool1Enabled 		= false;
	public boolean actionHMCool2Enabled 		= false;
	public boolean actionHMCool3Enabled 		= false;
	public boolean actionHMFrostEnabled 		= false;
	public boolean actionHMWarm1Enabled 		= false;
	public boolean actionHMWarm2Enabled 		= false;
	public boolean actionHMWarm3Enabled 		= false;
	public boolean actionHMProtectEnabled 		= false;
	public boolean actionHMOffEnabled 			= false;
	/**
	 * The manual flag comes from the TEMPCTRLUNIT_VA_MANUALCONST property, not from the function
	 * property that drives the other heat-mode flags.
	 */
	public boolean actionHMManualEnabled 		= false;
	//
	//Ambiance layer
	public boolean actionAmbianceEnabled 		= false;
	@Override
	public boolean authorizationManagement(IObjectWithAction actionList) {
		// Passes doAction as false, but the two-argument form never reads doAction, so both
		// overloads behave the same.
		return this.authorizationManagement(actionList, false);
	}

	@Override
	public boolean authorizationManagement(IObjectWithAction actionList, boolean doAction) {
		// Each local starts false, so an action missing from the new list ends up disabled:
		// permissions are replaced on every call, never merged with the old ones.
		boolean 	 changed 				= false;
		boolean 	 lactionCoolModeEnabled = false;
		boolean 	 lactionWarmModeEnabled = false;
		//Change Heat Mode function
		boolean		 lactionHMCool1Enabled 	= false;
		boolean 	 lactionHMCool2Enabled 	= false;
		boolean 	 lactionHMCool3Enabled 	= false;
		boolean 	 lactionHMFrostEnabled 	= false;
		boolean 	 lactionHMWarm1Enabled 	= false;
		boolean 	 lactionHMWarm2Enabled 	= false;
		boolean 	 lactionHMWarm3Enabled 	= false;
		boolean 	 lactionHMProtectEnabled= false;
		boolean 	 lactionHMOffEnabled 	= false;
		boolean 	 lactionHMManualEnabled = false;
		//Ambiance layer
		boolean 	 lactionAmbianceEnabled = false;

		// A null object or a null action list counts as empty: every flag is cleared, and the
		// result is true only if some flag was set before.
		if ( (actionList != null) && (actionList.getActions() != null) ) {
			// A duplicate descriptor sets the same local again and has no further effect. A
			// descriptor whose property or action matches no branch is skipped.
			for(IActionDescriptor action : actionList.getActions()) {
				//Evaluate permissions list
				if(action.getProp_clsid() == DevicePropertyEnum.TEMPCTRLUNIT_VA_MODE) {
					//Operating mode property
					if (action.getAction_clsid() == DeviceActionEnum.COOLMODE) {
						lactionCoolModeEnabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.WARMMODE) {
						lactionWarmModeEnabled = true;
					} 
				}
				else if(action.getProp_clsid() == DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION) {
					//Heat Mode function property
					if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_COOL1) {	
						lactionHMCool1Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_COOL2) {
						lactionHMCool2Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_COOL3) {
						lactionHMCool3Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_FROST) {
						lactionHMFrostEnabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_WARM1) {
						lactionHMWarm1Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_WARM2) {
						lactionHMWarm2Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_WARM3) {
						lactionHMWarm3Enabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_PROTECT) {
						lactionHMProtectEnabled = true;
					}
					else if (action.getAction_clsid() == DeviceActionEnum.OFF) {
						// OFF is recognised only under the function property; an OFF action under
						// any other property sets nothing.
						lactionHMOffEnabled = true;
					}
				}
				else if(action.getProp_clsid() == DevicePropertyEnum.TEMPCTRLUNIT_VA_MANUALCONST) {
					//Manual mode target property
					if (action.getAction_clsid() == DeviceActionEnum.HEATMODE_MANUAL) {
						lactionHMManualEnabled = true;
					}
				}
				else if(action.getProp_clsid() == DevicePropertyEnum.TEMPCTRLUNIT_VA_AMBIANCE) {
					//Ambiance property
					if (action.getAction_clsid() == DeviceActionEnum.AMBIANCE) {
						lactionAmbianceEnabled = true;
					}
				}
			}
		}
		// These comparisons must run before the saves below, because after the copy every field
		// equals its local and changed would stay false. For example, if the previous call had a
		// descriptor (TEMPCTRLUNIT_VA_MODE, COOLMODE) and this list lacks it, true differs from
		// false and changed becomes true.
		if (actionCoolModeEnabled != lactionCoolModeEnabled)
			changed = true;
		if (actionWarmModeEnabled != lactionWarmModeEnabled)
			changed = true;
		//Change Heat Mode function property
		if (actionHMCool1Enabled != lactionHMCool1Enabled)
			changed = true;
		if (actionHMCool2Enabled != lactionHMCool2Enabled)
			changed = true;
		if (actionHMCool3Enabled != lactionHMCool3Enabled)
			changed = true;
		if (actionHMFrostEnabled != lactionHMFrostEnabled)
			changed = true;
		if (actionHMWarm1Enabled != lactionHMWarm1Enabled)
			changed = true;
		if (actionHMWarm2Enabled != lactionHMWarm2Enabled)
			changed = true;
		if (actionHMWarm3Enabled != lactionHMWarm3Enabled)
			changed = true;
		if (actionHMProtectEnabled != lactionHMProtectEnabled)
			changed = true;
		if (actionHMOffEnabled != lactionHMOffEnabled)
			changed = true;
		//Manual mode property
		if (actionHMManualEnabled != lactionHMManualEnabled)
			changed = true;
		//Ambiance property
		if (actionAmbianceEnabled != lactionAmbianceEnabled)
			changed = true;
		
		//Save new permissions
		actionCoolModeEnabled = lactionCoolModeEnabled;
		// Every field is overwritten even when its value is unchanged, so the fields always mirror
		// the latest list. The same list passed twice in a row returns false the second time.
		actionWarmModeEnabled = lactionWarmModeEnabled;
		//Change Heat Mode function property
		actionHMCool1Enabled = lactionHMCool1Enabled;
		actionHMCool2Enabled = lactionHMCool2Enabled;
		actionHMCool3Enabled = lactionHMCool3Enabled;
		actionHMFrostEnabled = lactionHMFrostEnabled;
		actionHMWarm1Enabled = lactionHMWarm1Enabled;
		actionHMWarm2Enabled = lactionHMWarm2Enabled;
		actionHMWarm3Enabled = lactionHMWarm3Enabled;
		actionHMProtectEnabled = lactionHMProtectEnabled;
		actionHMOffEnabled = lactionHMOffEnabled;
		//Manual mode property
		actionHMManualEnabled = lactionHMManualEnabled;
		//Ambiance property
		actionAmbianceEnabled = lactionAmbianceEnabled;
		//Return whether state changed since last call
		return changed;
	}
}
