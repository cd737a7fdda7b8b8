/*
 * Turns a controller's action descriptors into 27 public permission flags, keyed by the properties
 * CODE_ACCESS, X10, GROUP, GACHE, SCENARIO, RW_ACK_EVENEMENTS, RW_DEROGATION, CUMULUS,
 * ENERGIE_MODE, RW_ACK_ALARMES and ZONES_ADDR. The two-argument method builds every value in
 * locals, all starting false except zones address, which takes the caller's flag. It then compares
 * each local with its field, copies all the locals into the fields, and returns true if any
 * differed. The one-argument form passes false, so zone addressing then depends only on
 * descriptors.
 */
package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

public class VarunaActionPermHolder implements ActionPermHolder {

	/**
	 * One flag per permission, all false until the first call. Each call replaces the whole set,
	 * so a flag holds only what the latest descriptor list and zones-address argument produced.
	 */
	public boolean actionZonesAddrEnabled = false;
	public boolean actionAccessCodeEnabled = false;
	public boolean actionX10ExecEnabled = false;
	public boolean actionGrpMonitorEnabled = false;
	public boolean actionGrpUnmonitorEnabled = false;
	public boolean actionGacheActEnabled = false;
	public boolean actionScenarExecEnabled = false;
	public boolean actionEvtResetEnabled = false;
	public boolean actionDerogUnderogEnabled = false;
	public boolean actionDerogAbsEnabled = false;
	public boolean actionDerogPresEnabled = false;
	public boolean actionDerogConfEnabled = false;
	public boolean actionDerogCycle1Enabled = false;
	public boolean actionDerogCycle2Enabled = false;
	public boolean actionDerogCycle3Enabled = false;
	public boolean actionDerogCycle4Enabled = false;
	public boolean actionDerogCycle5Enabled = false;
	public boolean actionDerogCycle6Enabled = false;
	public boolean actionDerogCycle7Enabled = false;
	public boolean actionDerogCycle8Enabled = false;
	public boolean actionCumulDerogEnabled = false;
	public boolean actionCumulUnderogEnabled = false;
	public boolean actionEnrjHiverEnabled = false;
	public boolean actionEnrjEteEnabled = false;
	public boolean actionEnrjHorsgelEnabled = false;
	public boolean actionAlarmDelEnabled = false;
	public boolean actionAlarmResetEnabled = false;

	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction) {
		return authorizationManagement(objectWithAction, false);
	}


	@Override
	public boolean authorizationManagement(IObjectWithAction objectWithAction, boolean zonesAddrEnabled) {
		// The flag passed in is the starting value for the zones address permission
		boolean actionZonesAddrEnabled = zonesAddrEnabled;
		// Unlike zones address, these always start false, so a permission absent from the current
		// list ends false even if the previous call had it.
		boolean actionAccessCodeEnabled = false;
		boolean actionX10ExecEnabled = false;
		boolean actionGrpMonitorEnabled = false;
		boolean actionGrpUnmonitorEnabled = false;
		boolean actionGacheActEnabled = false;
		boolean actionScenarExecEnabled = false;
		boolean actionEvtResetEnabled = false;
		boolean actionDerogUnderogEnabled = false;
		boolean actionDerogAbsEnabled = false;
		boolean actionDerogPresEnabled = false;
		boolean actionDerogConfEnabled = false;
		boolean actionDerogCycle1Enabled = false;
		boolean actionDerogCycle2Enabled = false;
		boolean actionDerogCycle3Enabled = false;
		boolean actionDerogCycle4Enabled = false;
		boolean actionDerogCycle5Enabled = false;
		boolean actionDerogCycle6Enabled = false;
		boolean actionDerogCycle7Enabled = false;
		boolean actionDerogCycle8Enabled = false;
		boolean actionCumulDerogEnabled = false;
		boolean actionCumulUnderogEnabled = false;
		boolean actionEnrjHiverEnabled = false;
		boolean actionEnrjEteEnabled = false;
		boolean actionEnrjHorsgelEnabled = false;
		boolean actionAlarmDelEnabled = false;
		boolean actionAlarmResetEnabled = false;

		// A null device or a null action list skips the loop, which leaves every permission false
		// except zones address; that one keeps the caller's value.
		if (objectWithAction!=null && objectWithAction.getActions()!=null) {
			// Every element must be non-null, because its getters are called without a check; a
			// duplicate descriptor just sets the same flag again.
			for (IActionDescriptor actDescr : objectWithAction.getActions()) {
				// Each descriptor is routed first by property and then by action, and sets at most
				// one flag. A pair not listed here, such as EXECUTE on GROUP, is ignored.
				if (actDescr.getProp_clsid() == DevicePropertyEnum.CODE_ACCESS) {
					if (actDescr.getAction_clsid() == DeviceActionEnum.EXECUTE) {
						actionAccessCodeEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.X10) {
					if (actDescr.getAction_clsid() == DeviceActionEnum.EXECUTE) {
						actionX10ExecEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.GROUP) {
					// GROUP_MONITOR and GROUP_UNMONITOR feed separate flags, so a device may allow
					// one without the other.
					if (actDescr.getAction_clsid() == DeviceActionEnum.GROUP_MONITOR) {
						actionGrpMonitorEnabled = true;
					}
					else if (actDescr.getAction_clsid() == DeviceActionEnum.GROUP_UNMONITOR) {
						actionGrpUnmonitorEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.GACHE) {
					if (actDescr.getAction_clsid() == DeviceActionEnum.GACHE_ACTIVATE) {
						actionGacheActEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.SCENARIO) {
					if (actDescr.getAction_clsid() == DeviceActionEnum.EXECUTE) {
						actionScenarExecEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.RW_ACK_EVENEMENTS) {
					// RESET is routed by property: under RW_ACK_EVENEMENTS it enables event reset,
					// and under RW_ACK_ALARMES it enables alarm reset, so one descriptor never
					// sets both.
					if (actDescr.getAction_clsid() == DeviceActionEnum.RESET) {
						actionEvtResetEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.RW_DEROGATION) {
					// The twelve zone derogation actions map one-to-one onto the twelve derogation
					// flags: underogate, absence, presence, confort and cycles 1 to 8.
					if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_UNDEROGATE) {
						actionDerogUnderogEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_ABSENCE) {
						actionDerogAbsEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_PRESENCE) {
						actionDerogPresEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CONFORT) {
						actionDerogConfEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE1) {
						actionDerogCycle1Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE2) {
						actionDerogCycle2Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE3) {
						actionDerogCycle3Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE4) {
						actionDerogCycle4Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE5) {
						actionDerogCycle5Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE6) {
						actionDerogCycle6Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE7) {
						actionDerogCycle7Enabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ZONE_DEROGATE_CYCLE8) {
						actionDerogCycle8Enabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.CUMULUS) {
					// Cumulus derogate and cancel are independent flags, so a device listing only
					// CUMULUS_DEROGATE leaves cancel false.
					if (actDescr.getAction_clsid() == DeviceActionEnum.CUMULUS_DEROGATE) {
						actionCumulDerogEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.CUMULUS_CANCEL_DEROGATE) {
						actionCumulUnderogEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.ENERGIE_MODE) {
					// Each of the three energy-mode actions sets its own flag, so a device listing
					// all three enables all three.
					if (actDescr.getAction_clsid() == DeviceActionEnum.ENERGIEMODE_HIVER) {
						actionEnrjHiverEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ENERGIEMODE_ETE) {
						actionEnrjEteEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.ENERGIEMODE_HORSGEL) {
						actionEnrjHorsgelEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.RW_ACK_ALARMES) {
					// Under this property, RESET enables alarm reset and RESET_DEL enables alarm
					// delete.
					if (actDescr.getAction_clsid() == DeviceActionEnum.RESET) {
						actionAlarmResetEnabled = true;
					} else if (actDescr.getAction_clsid() == DeviceActionEnum.RESET_DEL) {
						actionAlarmDelEnabled = true;
					}
				} else if (actDescr.getProp_clsid() == DevicePropertyEnum.ZONES_ADDR) {
					// ENABLE can raise zones address to true, but nothing lowers it, so a true
					// argument keeps it true whatever the descriptors contain.
					if (actDescr.getAction_clsid() == DeviceActionEnum.ENABLE) {
						actionZonesAddrEnabled = true;
					}
				}
			}
		}

		// Every pair is compared before any field is written, so each test sees the value from the
		// previous call. The change flag only records whether anything differs and does not stop
		// at the first difference.
		boolean change = false;
		if (actionZonesAddrEnabled!=this.actionZonesAddrEnabled) {
			change = true;
		}
		if (actionAccessCodeEnabled!=this.actionAccessCodeEnabled) {
			change = true;
		}
		if (actionX10ExecEnabled!=this.actionX10ExecEnabled) {
			change = true;
		}
		if (actionGrpMonitorEnabled !=this.actionGrpMonitorEnabled) {
			change = true;
		}
		if (actionGrpUnmonitorEnabled !=this.actionGrpUnmonitorEnabled) {
			change = true;
		}
		if (actionGacheActEnabled!=this.actionGacheActEnabled) {
			change = true;
		}
		if (actionScenarExecEnabled!=this.actionScenarExecEnabled) {
			change = true;
		}
		if (actionEvtResetEnabled!=this.actionEvtResetEnabled) {
			change = true;
		}
		if (actionDerogUnderogEnabled!=this.actionDerogUnderogEnabled) {
			change = true;
		}
		if (actionDerogAbsEnabled!=this.actionDerogAbsEnabled) {
			change = true;
		}
		if (actionDerogPresEnabled!=this.actionDerogPresEnabled) {
			change = true;
		}
		if (actionDerogConfEnabled!=this.actionDerogConfEnabled) {
			change = true;
		}
		if (actionDerogCycle1Enabled!=this.actionDerogCycle1Enabled) {
			change = true;
		}
		if (actionDerogCycle2Enabled!=this.actionDerogCycle2Enabled) {
			change = true;
		}
		if (actionDerogCycle3Enabled!=this.actionDerogCycle3Enabled) {
			change = true;
		}
		if (actionDerogCycle4Enabled!=this.actionDerogCycle4Enabled) {
			change = true;
		}
		if (actionDerogCycle5Enabled!=this.actionDerogCycle5Enabled) {
			change = true;
		}
		if (actionDerogCycle6Enabled!=this.actionDerogCycle6Enabled) {
			change = true;
		}
		if (actionDerogCycle7Enabled!=this.actionDerogCycle7Enabled) {
			change = true;
		}
		if (actionDerogCycle8Enabled!=this.actionDerogCycle8Enabled) {
			change = true;
		}
		if (actionCumulDerogEnabled!=this.actionCumulDerogEnabled) {
			change = true;
		}
		if (actionCumulUnderogEnabled!=this.actionCumulUnderogEnabled) {
			change = true;
		}
		if (actionEnrjHiverEnabled!=this.actionEnrjHiverEnabled) {
			change = true;
		}
		if (actionEnrjEteEnabled!=this.actionEnrjEteEnabled) {
			change = true;
		}
		if (actionEnrjHorsgelEnabled!=this.actionEnrjHorsgelEnabled) {
			change = true;
		}
		if (actionAlarmDelEnabled!=this.actionAlarmDelEnabled) {
			change = true;
		}
		if (actionAlarmResetEnabled!=this.actionAlarmResetEnabled) {
			change = true;
		}

		// All 27 fields are overwritten, unchanged ones included, so afterwards the fields equal
		// the locals. Example: if the previous call saw a SCENARIO EXECUTE descriptor and this one
		// gets an empty action list with false, scenario execute goes from true to false, change
		// is true, and the field is cleared here.
		this.actionZonesAddrEnabled = actionZonesAddrEnabled;
		this.actionAccessCodeEnabled = actionAccessCodeEnabled;
		this.actionX10ExecEnabled = actionX10ExecEnabled;
		this.actionGrpMonitorEnabled = actionGrpMonitorEnabled;
		this.actionGrpUnmonitorEnabled = actionGrpUnmonitorEnabled;
		this.actionGacheActEnabled = actionGacheActEnabled;
		this.actionScenarExecEnabled = actionScenarExecEnabled;
		this.actionEvtResetEnabled = actionEvtResetEnabled;
		this.actionDerogUnderogEnabled = actionDerogUnderogEnabled;
		this.actionDerogAbsEnabled = actionDerogAbsEnabled;
		this.actionDerogPresEnabled = actionDerogPresEnabled;
		this.actionDerogConfEnabled = actionDerogConfEnabled;
		this.actionDerogCycle1Enabled = actionDerogCycle1Enabled;
		this.actionDerogCycle2Enabled = actionDerogCycle2Enabled;
		this.actionDerogCycle3Enabled = actionDerogCycle3Enabled;
		this.actionDerogCycle4Enabled = actionDerogCycle4Enabled;
		this.actionDerogCycle5Enabled = actionDerogCycle5Enabled;
		this.actionDerogCycle6Enabled = actionDerogCycle6Enabled;
		this.actionDerogCycle7Enabled = actionDerogCycle7Enabled;
		this.actionDerogCycle8Enabled = actionDerogCycle8Enabled;
		this.actionCumulDerogEnabled = actionCumulDerogEnabled;
		this.actionCumulUnderogEnabled = actionCumulUnderogEnabled;
		this.actionEnrjHiverEnabled = actionEnrjHiverEnabled;
		this.actionEnrjEteEnabled = actionEnrjEteEnabled;
		this.actionEnrjHorsgelEnabled = actionEnrjHorsgelEnabled;
		this.actionAlarmDelEnabled = actionAlarmDelEnabled;
		this.actionAlarmResetEnabled = actionAlarmResetEnabled;

		// True when at least one of the 27 permissions differs from the previous call; false when
		// the call repeats identical descriptors and the same argument.
		return change;
	}
}
