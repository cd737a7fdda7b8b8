/*
 * Works out which climate-control actions a device offers and reports whether that set has changed
 * since the last call. The public boolean flags hold the last permission set, and the float fields
 * hold temperature limits read from value actions. Each call to the two-argument
 * authorizationManagement builds a fresh set of local flags from the device's action descriptors.
 * It then compares them flag by flag with the stored fields, copies them over, and returns whether
 * any flag differed. The one-argument overload only forwards to it. Temperature limits are written
 * straight into the fields while scanning and are left out of the change check.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * Mutable per-device permission state: callers read the public fields after a call to learn which
 * controls to offer, so the fields stay valid only until the next call rewrites them.
 */
public class ClimatisationActionPermHolder implements ActionPermHolder {
	
	/**
	 * One flag per property/action pairing recognised by the scan, all false until the first
	 * successful scan; each is replaced wholesale on every call, so a flag set here by hand lasts
	 * only until the next call.
	 */
	public boolean actionOnEnable               = false;
	public boolean actionOffEnable              = false;
	public boolean actionToggleEnable           = false;
	public boolean actionConstValueEnable       = false;
	public boolean actionConfortConstLowEnabled = false;
	public boolean actionConfortConstHighEnabled= false;
	public boolean actionClimConstLowEnabled    = false;
	public boolean actionClimConstHighEnabled   = false;
	public boolean actionCMAutoEnable           = false;
	public boolean actionCMHeatEnable           = false;
	public boolean actionCMCoolEnable           = false;
	public boolean actionCMFanEnable            = false;
	public boolean actionCMDryEnable            = false;
	public boolean actionCSMCoolEnable          = false;
	public boolean actionCSMHeatEnabled         = false;
	public boolean actionCMZWaveOffEnable       = false;
	public boolean actionCMZWaveAutoEnable      = false;
	public boolean actionCMZWaveHeatEnable      = false;
	public boolean actionCMZWaveCoolEnable      = false;
	public boolean actionCMZWaveFanEnable       = false;
	public boolean actionCMZWaveDryEnable       = false;
	public boolean actionFS3Speed0Enabled       = false;
	public boolean actionFS3Speed1Enabled       = false;
	public boolean actionFS3Speed2Enabled       = false;
	public boolean actionFS2Speed0Enabled       = false;
	public boolean actionFS2Speed2Enabled       = false;
	public boolean actionFS3SpeedLowEnabled     = false;
	public boolean actionFS3SpeedMediumEnabled  = false;
	public boolean actionFS3SpeedHighEnabled    = false;
	public boolean actionFS2SpeedLowEnabled     = false;
	public boolean actionFS2SpeedHighEnabled    = false;
	public boolean actionFS4SpeedLowEnabled     = false;
	public boolean actionFS4SpeedMediumEnabled  = false;
	public boolean actionFS4SpeedHighEnabled    = false;
	public boolean actionFS4SpeedAutoEnabled    = false;
	public boolean actionLouverPositionHorizontalEnabled = false;
	public boolean actionLouverPositionVerticalEnabled = false;
	public boolean actionLouverPositionAutoEnabled = false;
	public boolean actionLouverPosition30Enabled = false;
	public boolean actionLouverPosition45Enabled = false;
	public boolean actionLouverPosition60Enabled = false;
	
	/**
	 * Temperature limits taken from the "temperature" parameter of the value actions; NaN means no
	 * limit has been read yet, and this class never resets them to NaN, so a limit read once
	 * survives later calls that carry no such parameter.
	 */
	public float max      = Float.NaN;
	public float min      = Float.NaN;
	public float max_low  = Float.NaN;
	public float min_low  = Float.NaN;
	public float max_high = Float.NaN;
	public float min_high = Float.NaN;
	
	/**
	 * Convenience overload that passes false as the second argument and returns the same change
	 * result as the two-argument form.
	 */
	@Override
	public boolean authorizationManagement(IObjectWithAction actions_manager) {
		return authorizationManagement(actions_manager, false);
	}
	/**
	 * Rebuilds every flag from the descriptors of actions_manager and returns true when at least
	 * one flag ends up different from the stored value, for example a device that drops TOGGLE
	 * from its switch actions makes the call return true once, and an identical repeat call
	 * returns false.
	 */
	@Override
    public boolean authorizationManagement(IObjectWithAction actions_manager, boolean check_authorization) {

    	// Locals mirror the fields but start false, so any pairing absent from the current
    	// descriptor list comes out disabled rather than keeping its old stored value.
    	boolean actionOnEnable               = false;
    	boolean actionOffEnable              = false;
    	boolean actionToggleEnable           = false;
    	boolean actionConstValueEnable       = false;
    	boolean actionConfortConstLowEnabled = false;
    	boolean actionConfortConstHighEnabled= false;
		boolean actionClimConstLowEnabled    = false;
		boolean actionClimConstHighEnabled   = false;
    	boolean actionCMAutoEnable           = false;
    	boolean actionCMHeatEnable           = false;
    	boolean actionCMCoolEnable           = false;
    	boolean actionCMFanEnable            = false;
    	boolean actionCMDryEnable            = false;
    	boolean actionCSMHeatEnabled         = false;
    	boolean actionCSMCoolEnable          = false;
    	boolean actionCMZWaveOffEnable       = false;
    	boolean actionCMZWaveAutoEnable      = false;
    	boolean actionCMZWaveHeatEnable      = false;
    	boolean actionCMZWaveCoolEnable      = false;
    	boolean actionCMZWaveFanEnable       = false;
    	boolean actionCMZWaveDryEnable       = false;
    	boolean actionFS3Speed0Enabled       = false;
    	boolean actionFS3Speed1Enabled       = false;
    	boolean actionFS3Speed2Enabled       = false;
    	boolean actionFS2Speed0Enabled       = false;
    	boolean actionFS2Speed2Enabled       = false;
    	boolean actionFS3SpeedLowEnabled     = false;
    	boolean actionFS3SpeedMediumEnabled  = false;
    	boolean actionFS3SpeedHighEnabled    = false;
    	boolean actionFS2SpeedLowEnabled     = false;
    	boolean actionFS2SpeedHighEnabled    = false;
    	boolean actionFS4SpeedLowEnabled     = false;
    	boolean actionFS4SpeedMediumEnabled  = false;
    	boolean actionFS4SpeedHighEnabled    = false;
    	boolean actionFS4SpeedAutoEnabled    = false;
    	boolean actionLouverPositionHorizontalEnabled = false;
    	boolean actionLouverPositionVerticalEnabled   = false;
    	boolean actionLouverPositionAutoEnabled       = false;
    	boolean actionLouverPosition30Enabled         = false;
    	boolean actionLouverPosition45Enabled         = false;
    	boolean actionLouverPosition60Enabled         = false;
    	
    	// Both the manager and its action list must be present to scan; otherwise control goes to
    	// the else branch and every flag ends false.
    	if(actions_manager!=null && actions_manager.getActions()!=null) {
        	for(IActionDescriptor descr:actions_manager.getActions()) {
        		// Descriptors without an action class id are skipped entirely, so they can neither
        		// enable a flag nor update a temperature limit.
        		if(descr.getAction_clsid() != null) {
            		// The property id selects one branch of the chain below and the action id then
            		// selects the flag; property/action combinations not listed here are ignored
            		// without error, and a repeated descriptor only sets the same flag to true
            		// again.
            		if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_SW) {
                		if(descr.getAction_clsid()==DeviceActionEnum.ON) {
                			actionOnEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.OFF) {
                			actionOffEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.TOGGLE) {
                			actionToggleEnable = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_VA_CONST) {
            			// Only the VALUE action enables the setpoint control; other actions on
            			// this property leave both the flag and the limits untouched.
            			if(descr.getAction_clsid()==DeviceActionEnum.VALUE) {
            				// A null parameter list is tolerated: the limits are left as they
            				// were, but the flag below is still set.
            				if(descr.getDescriptor()!=null)
            					for(ActionParameterDescriptor d:descr.getDescriptor()) {
            						if(d.name!=null) {
            							// This branch matches the parameter by name, while the
            							// four setpoint branches below match by label, both
            							// without regard to case.
            							if(d.name.equalsIgnoreCase("temperature")) {
            								// Limits are copied only when both bounds are real
            								// numbers, so a parameter with one NaN bound keeps the
            								// previous pair intact instead of mixing old and new
            								// values.
            								if(!Float.isNaN(d.min) && !Float.isNaN(d.max)) {
            									this.min = d.min;
            									this.max = d.max;
            								}
            							}
            						}
            					}
            				// Set whenever a VALUE action exists, even if no usable temperature
            				// parameter was found, so callers may see the flag true while min and
            				// max are still NaN.
            				actionConstValueEnable = true;
            			}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH) {
            			// High setpoint of the thermostat property family, parsed the same way as
            			// the plain setpoint but with its own flag.
            			if(descr.getAction_clsid()==DeviceActionEnum.VALUE) {
            				if(descr.getDescriptor()!=null)
            					for(ActionParameterDescriptor d:descr.getDescriptor()) {
            						if(d.label!=null) {
            							if(d.label.equalsIgnoreCase("temperature")) {
            								if(!Float.isNaN(d.min) && !Float.isNaN(d.max)) {
            									// min_high and max_high are shared with the
            									// CLIM_VA_CONFORTCONSTHIGH branch, so when both
            									// properties appear, the descriptor that comes later
            									// in the list decides the stored limits.
            									this.min_high = d.min;
            									this.max_high = d.max;
            								}
            							}
            						}
            					}
            				// As with the plain setpoint, this flag does not depend on a
            				// temperature parameter having been found.
            				actionConfortConstHighEnabled = true;
            			}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW) {
            			// Low setpoint of the thermostat property family; it writes min_low and
            			// max_low, which the CLIM_VA_CONFORTCONSTLOW branch also writes.
            			if(descr.getAction_clsid()==DeviceActionEnum.VALUE) {
            				if(descr.getDescriptor()!=null)
            					for(ActionParameterDescriptor d:descr.getDescriptor()) {
            						if(d.label!=null) {
            							if(d.label.equalsIgnoreCase("temperature")) {
            								if(!Float.isNaN(d.min) && !Float.isNaN(d.max)) {
            									// If both low-setpoint properties carry valid
            									// limits, the pair from the last matching descriptor
            									// in iteration order is kept.
            									this.min_low = d.min;
            									this.max_low = d.max;
            								}
            							}
            						}
            					}
            				actionConfortConstLowEnabled = true;
            			}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_VA_CONFORTCONSTHIGH) {
            			// High setpoint of the climate property family; it has its own flag but
            			// the same limit fields as the thermostat high setpoint.
            			if(descr.getAction_clsid()==DeviceActionEnum.VALUE) {
            				if(descr.getDescriptor()!=null)
            					for(ActionParameterDescriptor d:descr.getDescriptor()) {
            						if(d.label!=null) {
            							if(d.label.equalsIgnoreCase("temperature")) {
            								if(!Float.isNaN(d.min) && !Float.isNaN(d.max)) {
            									this.min_high = d.min;
            									this.max_high = d.max;
            								}
            							}
            						}
            					}
            				// Set whenever the VALUE action is present, whether or not the limits
            				// were updated.
            				actionClimConstHighEnabled = true;
            			}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_VA_CONFORTCONSTLOW) {
            			// Low setpoint of the climate property family, sharing min_low and max_low
            			// with the thermostat low setpoint.
            			if(descr.getAction_clsid()==DeviceActionEnum.VALUE) {
            				if(descr.getDescriptor()!=null)
            					for(ActionParameterDescriptor d:descr.getDescriptor()) {
            						if(d.label!=null) {
            							if(d.label.equalsIgnoreCase("temperature")) {
            								if(!Float.isNaN(d.min) && !Float.isNaN(d.max)) {
            									this.min_low = d.min;
            									this.max_low = d.max;
            								}
            							}
            						}
            					}
            				// Set whenever the VALUE action is present, whether or not the limits
            				// were updated.
            				actionClimConstLowEnabled = true;
            			}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE) {
                		// One mode property carries several actions, each enabling its own flag;
                		// any other action on this property is ignored.
                		if(descr.getAction_clsid()==DeviceActionEnum.CLIM_AUTO) {
                			actionCMAutoEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.CLIM_HEAT) {
                			actionCMHeatEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.CLIM_COOL) {
                			actionCMCoolEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.CLIM_FAN) {
                			actionCMFanEnable = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.CLIM_DRY) {
                			actionCMDryEnable = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_SIMPLIFY_MODE) {
                		// The simplified mode property recognises only heat and cool, so auto, fan
                		// and dry actions on it enable nothing.
                		if(descr.getAction_clsid()==DeviceActionEnum.CLIM_HEAT) {
                			actionCSMHeatEnabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.CLIM_COOL) {
                			actionCSMCoolEnable = true;
                		} 
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_OFF && 
            			descr.getAction_clsid()==DeviceActionEnum.OFF) {
            			// Here each mode has its own property, and a flag is set only when the
            			// property and the action agree; for example CLIM_MODE_HEAT with CLIM_HEAT
            			// sets the heat flag, while CLIM_MODE_HEAT with CLIM_COOL matches no
            			// branch.
            			actionCMZWaveOffEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_AUTO && 
            			descr.getAction_clsid()==DeviceActionEnum.CLIM_AUTO) {
            			actionCMZWaveAutoEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_HEAT && 
            			descr.getAction_clsid()==DeviceActionEnum.CLIM_HEAT) {
            			actionCMZWaveHeatEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_COOL && 
            			descr.getAction_clsid()==DeviceActionEnum.CLIM_COOL) {
            			actionCMZWaveCoolEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_FAN && 
            			descr.getAction_clsid()==DeviceActionEnum.CLIM_FAN) {
            			actionCMZWaveFanEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_MODE_DRY && 
            			descr.getAction_clsid()==DeviceActionEnum.CLIM_DRY) {
            			actionCMZWaveDryEnable = true;
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_3) {
                		// Speed step property with three recognised actions V0, V1 and V2.
                		if(descr.getAction_clsid()==DeviceActionEnum.SPEED_V0) {
                			actionFS3Speed0Enabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.SPEED_V1) {
                			actionFS3Speed1Enabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.SPEED_V2) {
                			actionFS3Speed2Enabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_2) {
                		// The two-step variant recognises only V0 and V2, so a SPEED_V1 action
                		// here sets nothing.
                		if(descr.getAction_clsid()==DeviceActionEnum.SPEED_V0) {
                			actionFS2Speed0Enabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.SPEED_V2) {
                			actionFS2Speed2Enabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_3S_SPEED) {
                		// Three-speed property using named low/medium/high actions instead of
                		// numbered steps.
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_LOW) {
                			actionFS3SpeedLowEnabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_MEDIUM) {
                			actionFS3SpeedMediumEnabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_HIGH) {
                			actionFS3SpeedHighEnabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_2S_SPEED) {
                		// Two-speed property: only low and high are recognised, and a medium
                		// action here sets nothing.
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_LOW) {
                			actionFS2SpeedLowEnabled = true;
                		} else if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_HIGH) {
                			actionFS2SpeedHighEnabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_LOW) {
                		// From here on each fan speed and louver position has its own property,
                		// and a flag is set only when the action matches that property, in the
                		// same pattern as the per-mode properties.
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_LOW) {
                			actionFS4SpeedLowEnabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_MEDIUM) {
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_MEDIUM) {
                			actionFS4SpeedMediumEnabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_HIGH) {
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_HIGH) {
                			actionFS4SpeedHighEnabled = true;
                		}
            		} else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_FAN_SPEED_AUTO) {
                		if(descr.getAction_clsid()==DeviceActionEnum.FAN_SPEED_AUTO) {
                			actionFS4SpeedAutoEnabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_HORIZONTAL) {
                		// Louver branches follow the same one-property-one-action rule; a
                		// mismatched action on a louver property is ignored.
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_HORIZONTAL) {
                			actionLouverPositionHorizontalEnabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_VERTICAL) {
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_VERTICAL) {
                			actionLouverPositionVerticalEnabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_AUTO) {
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_AUTO) {
                			actionLouverPositionAutoEnabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_30) {
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_30) {
                			actionLouverPosition30Enabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_45) {
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_45) {
                			actionLouverPosition45Enabled = true;
                		}
            		}else if(descr.getProp_clsid()==DevicePropertyEnum.CLIM_LOUVER_POSITION_60) {
                		if(descr.getAction_clsid()==DeviceActionEnum.LOUVER_POSITION_60) {
                			actionLouverPosition60Enabled = true;
                		}
            		}
        		}
        	}
    	}else{
			// The locals are already false at this point, so these assignments leave the outcome
			// unchanged: with no manager or no action list, every flag compares against the stored
			// value as false, and any flag that was true makes the call report a change.
			actionCMAutoEnable = false;
			actionCMHeatEnable = false;
			actionCMCoolEnable = false;
			actionCMFanEnable  = false;
			actionCMDryEnable  = false;
			actionCSMHeatEnabled = false;
			actionCSMCoolEnable = false;

			actionConstValueEnable = false;

			actionOnEnable     = false;
			actionOffEnable    = false;
			actionToggleEnable = false;
			
			actionCMZWaveOffEnable = false;
			actionCMZWaveAutoEnable = false;
			actionCMZWaveHeatEnable = false;
			actionCMZWaveCoolEnable = false;
			actionCMZWaveFanEnable = false;
			actionCMZWaveDryEnable = false;;
			
			actionFS3Speed0Enabled      = false;
			actionFS3Speed1Enabled      = false;
			actionFS3Speed2Enabled      = false;
			actionFS2Speed0Enabled      = false;
			actionFS2Speed2Enabled      = false;
			actionFS3SpeedLowEnabled    = false;
			actionFS3SpeedMediumEnabled = false;
			actionFS3SpeedHighEnabled   = false;
			actionFS2SpeedLowEnabled    = false;
			actionFS2SpeedHighEnabled   = false;
			actionFS4SpeedLowEnabled    = false;
			actionFS4SpeedMediumEnabled = false;
			actionFS4SpeedHighEnabled   = false;
			actionFS4SpeedAutoEnabled   = false;
			
			actionLouverPositionHorizontalEnabled = false;
			actionLouverPositionVerticalEnabled   = false;
			actionLouverPositionAutoEnabled       = false;
			actionLouverPosition30Enabled         = false;
			actionLouverPosition45Enabled         = false;
			actionLouverPosition60Enabled         = false;
			actionCSMHeatEnabled = false;
    	}

    	// Change detection must finish before the fields are overwritten below; comparing after
    	// the copy would always find equal values and return false.
    	boolean is_changed = actionOnEnable    != this.actionOnEnable || 
                     	    actionOffEnable   != this.actionOffEnable || 
                     	    actionToggleEnable!= this.actionToggleEnable || 
                     	    actionConstValueEnable != this.actionConstValueEnable;
    	
    	// Each setpoint flag is checked on its own, so a switch from the thermostat low setpoint
    	// to the climate low setpoint counts as a change even though both write the same limit
    	// fields.
    	if(actionConfortConstLowEnabled != this.actionConfortConstLowEnabled)
    		is_changed = true;
    	if(actionConfortConstHighEnabled != this.actionConfortConstHighEnabled)
    		is_changed = true;
    	if(actionClimConstLowEnabled != this.actionClimConstLowEnabled)
    		is_changed = true;

    	// Any single differing flag among the remaining ones is enough; limit values are not
    	// compared, so new min or max values alone never make the call return true.
    	if(actionClimConstHighEnabled != this.actionClimConstHighEnabled || 
    	   actionCMAutoEnable         != this.actionCMAutoEnable ||
		   actionCMHeatEnable         != this.actionCMHeatEnable ||
		   actionCMCoolEnable         != this.actionCMCoolEnable ||
		   actionCMFanEnable          != this.actionCMFanEnable ||
		   actionCMDryEnable          != this.actionCMDryEnable ||
		   actionCSMCoolEnable        != this.actionCSMCoolEnable ||
		   actionCSMHeatEnabled       != this.actionCSMHeatEnabled ||   			
		   actionCMZWaveOffEnable     != this.actionCMZWaveOffEnable ||
		   actionCMZWaveAutoEnable    != this.actionCMZWaveAutoEnable ||
		   actionCMZWaveHeatEnable    != this.actionCMZWaveHeatEnable ||
		   actionCMZWaveCoolEnable    != this.actionCMZWaveCoolEnable ||
		   actionCMZWaveFanEnable     != this.actionCMZWaveFanEnable ||
		   actionCMZWaveDryEnable     != this.actionCMZWaveDryEnable ||
		   actionFS3Speed0Enabled     != this.actionFS3Speed0Enabled ||
		   actionFS3Speed1Enabled     != this.actionFS3Speed1Enabled ||
		   actionFS3Speed2Enabled     != this.actionFS3Speed2Enabled ||
		   actionFS2Speed0Enabled     != this.actionFS2Speed0Enabled ||
		   actionFS2Speed2Enabled     != this.actionFS2Speed2Enabled ||
		   actionFS3SpeedLowEnabled   != this.actionFS3SpeedLowEnabled ||
		   actionFS3SpeedMediumEnabled!= this.actionFS3SpeedMediumEnabled ||
		   actionFS3SpeedHighEnabled  != this.actionFS3SpeedHighEnabled ||
		   actionFS2SpeedLowEnabled   != this.actionFS2SpeedLowEnabled  ||
		   actionFS2SpeedHighEnabled  != this.actionFS2SpeedHighEnabled ||
    	   actionFS4SpeedLowEnabled   != this.actionFS4SpeedLowEnabled  ||
		   actionFS4SpeedMediumEnabled!= this.actionFS4SpeedMediumEnabled ||
    	   actionFS4SpeedHighEnabled  != this.actionFS4SpeedHighEnabled   ||
    	   actionFS4SpeedAutoEnabled  != this.actionFS4SpeedAutoEnabled ||
		   actionLouverPositionHorizontalEnabled != this.actionLouverPositionHorizontalEnabled ||
		   actionLouverPositionVerticalEnabled   != this.actionLouverPositionVerticalEnabled ||
		   actionLouverPositionAutoEnabled       != this.actionLouverPositionAutoEnabled ||
		   actionLouverPosition30Enabled         != this.actionLouverPosition30Enabled ||
		   actionLouverPosition45Enabled         != this.actionLouverPosition45Enabled ||
		   actionLouverPosition60Enabled         != this.actionLouverPosition60Enabled 
			) {
    		is_changed = true;
    	}

    	// The fresh set replaces the stored one in full, so after this point the fields describe
    	// only the descriptors seen in this call.
    	this.actionOnEnable         = actionOnEnable;
    	this.actionOffEnable        = actionOffEnable;
    	this.actionToggleEnable     = actionToggleEnable;
    	this.actionConstValueEnable = actionConstValueEnable;
    	this.actionConfortConstLowEnabled = actionConfortConstLowEnabled;
    	this.actionConfortConstHighEnabled = actionConfortConstHighEnabled;
    	this.actionClimConstLowEnabled = actionClimConstLowEnabled;
    	this.actionClimConstHighEnabled = actionClimConstHighEnabled;
    	this.actionCMAutoEnable    = actionCMAutoEnable;
    	this.actionCMHeatEnable    = actionCMHeatEnable;
    	this.actionCMCoolEnable    = actionCMCoolEnable;
    	this.actionCMFanEnable     = actionCMFanEnable;
    	this.actionCMDryEnable     = actionCMDryEnable;
    	this.actionCSMCoolEnable   = actionCSMCoolEnable;
    	this.actionCSMHeatEnabled  = actionCSMHeatEnabled;
    	this.actionCMZWaveOffEnable   = actionCMZWaveOffEnable;
    	this.actionCMZWaveAutoEnable  = actionCMZWaveAutoEnable;
    	this.actionCMZWaveHeatEnable  = actionCMZWaveHeatEnable;
    	this.actionCMZWaveCoolEnable  = actionCMZWaveCoolEnable;
    	this.actionCMZWaveFanEnable   = actionCMZWaveFanEnable;
    	this.actionCMZWaveDryEnable   = actionCMZWaveDryEnable;
    	this.actionFS3Speed0Enabled   = actionFS3Speed0Enabled;
    	this.actionFS3Speed1Enabled   = actionFS3Speed1Enabled;
    	this.actionFS3Speed2Enabled   = actionFS3Speed2Enabled;
    	this.actionFS2Speed0Enabled   = actionFS2Speed0Enabled;
    	this.actionFS2Speed2Enabled   = actionFS2Speed2Enabled;
    	this.actionFS3SpeedLowEnabled = actionFS3SpeedLowEnabled;
    	this.actionFS3SpeedMediumEnabled = actionFS3SpeedMediumEnabled;
    	this.actionFS3SpeedHighEnabled = actionFS3SpeedHighEnabled;
    	this.actionFS2SpeedLowEnabled     = actionFS2SpeedLowEnabled;
    	this.actionFS2SpeedHighEnabled    = actionFS2SpeedHighEnabled;
    	this.actionFS4SpeedLowEnabled     = actionFS4SpeedLowEnabled;
    	this.actionFS4SpeedMediumEnabled  = actionFS4SpeedMediumEnabled;
    	this.actionFS4SpeedHighEnabled    = actionFS4SpeedHighEnabled;
    	this.actionFS4SpeedAutoEnabled    = actionFS4SpeedAutoEnabled;
		this.actionLouverPositionHorizontalEnabled    = actionLouverPositionHorizontalEnabled;
		this.actionLouverPositionVerticalEnabled      = actionLouverPositionVerticalEnabled;
		this.actionLouverPositionAutoEnabled          = actionLouverPositionAutoEnabled;
		this.actionLouverPosition30Enabled            = actionLouverPosition30Enabled;
    	this.actionLouverPosition45Enabled            = actionLouverPosition45Enabled;
    	this.actionLouverPosition60Enabled            = actionLouverPosition60Enabled;
		
    	// True when the permission set differs from the previous call, or from the all-false
    	// initial state on the first call that finds any supported action.
    	return is_changed;
    	
	}
}
