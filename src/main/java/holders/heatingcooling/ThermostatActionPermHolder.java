/*
 * Turns a device's list of action descriptors into one boolean per known property-and-action pair,
 * plus setpoint bounds. authorizationManagement grants each pair into a scratch holder through
 * grant, while readRanges and range write the bounds straight into this holder. It then compares
 * the scratch flags with the current ones and copies them over. Flags and bounds are public
 * fields, so they reflect the device only as of the last authorizationManagement call.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * Action permissions of the thermostats (KNX, X3D, Z-Wave, Bticino, Netatmo, virtual): each flag
 * is true when the device offers that action on that property. Like its siblings, every flag is
 * rebuilt on each evaluation, and the call reports whether any flag changed.
 */
public class ThermostatActionPermHolder implements ActionPermHolder {
	/**
	 * Granted by COOLMODE and WARMMODE on ENVIRONMENTTHERMOSTAT_VA_MODE only. The same actions on
	 * VA_HVAC_MODE or THERM_MODE_COOL set the HVAC or ThermMode flags instead, so these sets never
	 * imply one another.
	 */
	public boolean actionCoolModeEnabled                         = false;
	public boolean actionWarmModeEnabled                         = false;
	/**
	 * The VALUE action on the general setpoint property sets this flag, and readRanges takes min
	 * and max from that same pair.
	 */
	public boolean actionGeneralConstEnabled                     = false;
	public boolean actionConfortConstEnabled                     = false;
	/**
	 * The comfort high and low setpoints use VALUE on their own properties, and their bounds go to
	 * min_high/max_high and min_low/max_low.
	 */
	public boolean actionConfortConstHighEnabled                 = false;
	public boolean actionConfortConstLowEnabled                  = false;
	/**
	 * Granted by OFF on ENVIRONMENTTHERMOSTAT_STOP, which is one of five properties on which OFF
	 * sets a flag.
	 */
	public boolean actionPowerStopEnabled                        = false;
	/**
	 * The HM flags come from three properties: auto needs VA_FUNCTION, manual needs
	 * VA_MANUALCONST, and comfort, economic, reduced and frost need VA_HEATMODE.
	 */
	public boolean actionHMAutoEnabled                           = false;
	public boolean actionHMManualEnabled                         = false;
	public boolean actionHMConfEnabled                           = false;
	public boolean actionHMEcoEnabled                            = false;
	public boolean actionHMReducEnabled                          = false;
	public boolean actionHMFrostEnabled                          = false;
	/**
	 * Away and home share the VA_AWAY_MODE property and differ only by action, AWAY_MODE or
	 * HOME_MODE.
	 */
	public boolean actionAwayModeEnabled                         = false;
	public boolean actionHomeModeEnabled                         = false;
	/**
	 * The four HVAC flags are all set on VA_HVAC_MODE, by OFF, WARMMODE, COOLMODE and
	 * WARM_AND_COOL_MODE.
	 */
	public boolean actionHvacOffModeEnabled                      = false;
	public boolean actionHvacWarmModeEnabled                     = false;
	public boolean actionHvacCoolModeEnabled                     = false;
	public boolean actionHvacWarmNCoolModeEnabled                = false;
	/**
	 * AUTH_REVOKED sets a different flag on each of its three properties: the four-position
	 * VA_AUTH_4POS, and the switches SW_AUTH_HEAT and SW_AUTH_COOL. Only 4POS takes both heating
	 * and cooling.
	 */
	public boolean actionAuth4PosRevokedEnabled                  = false;
	public boolean actionAuth4PosHeatingEnabled                  = false;
	public boolean actionAuth4PosCoolingEnabled                  = false;
	public boolean actionAuthHeatRevokedEnabled                  = false;
	public boolean actionAuthHeatHeatingEnabled                  = false;
	public boolean actionAuthCoolRevokedEnabled                  = false;
	public boolean actionAuthCoolCoolingEnabled                  = false;
	/**
	 * The 3-, 5- and 6-position setpoint flags each use their own property and position-specific
	 * action constants. The 3-position set has no comfort position and the 6-position set has no
	 * auto.
	 */
	public boolean actionSetPoint3PosAutoEnabled                 = false;
	public boolean actionSetPoint3PosAntiFrostEnabled            = false;
	public boolean actionSetPoint3PosStopEnabled                 = false;
	public boolean actionSetPoint5PosAutoEnabled                 = false;
	public boolean actionSetPoint5PosComfortEnabled              = false;
	public boolean actionSetPoint5PosEcoEnabled                  = false;
	public boolean actionSetPoint5PosAntiFrostEnabled            = false;
	public boolean actionSetPoint5PosStopEnabled                 = false;
	public boolean actionSetPoint6PosComfortEnabled              = false;
	public boolean actionSetPoint6PosReducedEnabled              = false;
	public boolean actionSetPoint6PosAntiFrostEnabled            = false;
	public boolean actionSetPoint6PosStopEnabled                 = false;
	/**
	 * Each ThermMode flag has its own THERM_MODE_* property, paired with an action that often
	 * serves other properties too.
	 */
	public boolean actionThermModeHeatEnabled                    = false;
	public boolean actionThermModeHeatEcoEnabled                 = false;
	public boolean actionThermModeCoolEnabled                    = false;
	public boolean actionThermModeCoolEcoEnabled                 = false;
	public boolean actionThermModeAutoEnabled                    = false;
	public boolean actionThermModeOffEnabled                     = false;
	public boolean actionThermModeAwayEnabled                    = false;
	/**
	 * All Netatmo flags share NETATMO_HEATMODE and differ only by action.
	 */
	public boolean actionNetatmoHeatModeAwayEnabled              = false;
	public boolean actionNetatmoHeatModeProgramEnabled           = false;
	public boolean actionNetatmoHeatModeManualEnabled            = false;
	public boolean actionNetatmoHeatModeFrostEnabled             = false;
	public boolean actionNetatmoHeatModeOffEnabled               = false;
	/**
	 * Each THERMOSTAT_MODE_* property with its matching THERMMODE_* action sets one of these
	 * flags.
	 */
	public boolean actionThermostatModeOffEnabled                = false;
	public boolean actionThermostatModeFreezoutEnabled           = false;
	public boolean actionThermostatModeEcoEnabled                = false;
	public boolean actionThermostatModeConfortMinus1Enabled      = false;
	public boolean actionThermostatModeConfortMinus2Enabled      = false;
	public boolean actionThermostatModeConfortEnabled            = false;
	public boolean actionThermostatModeManualEnabled             = false;
	public boolean actionThermostatModeProgramEnabled            = false;
	public boolean actionThermostatModeAwayEnabled               = false;
	public boolean actionThermostatModeReducedEnabled            = false;
	public boolean actionThermostatModeProtectEnabled            = false;
	/**
	 * CHANGE_SETPOINT on the confort, eco, reduced and freezeout mode properties sets these flags.
	 * A device can list this action without the mode action, or the reverse, so each pair is
	 * tracked on its own.
	 */
	public boolean actionThermostatChangeSetpointConfortEnabled  = false;
	public boolean actionThermostatChangeSetpointEcoEnabled      = false;
	public boolean actionThermostatChangeSetpointReducedEnabled  = false;
	public boolean actionThermostatChangeSetpointFreezoutEnabled = false;
	/**
	 * ON and OFF on THERMOSTAT_REGULATION_SW set these two flags independently.
	 */
	public boolean actionThermostatRegulationSWOnEnabled         = false;
	public boolean actionThermostatRegulationSWOffEnabled        = false;

	/**
	 * Setpoint ranges, from the bounds of the action parameters: min/max for the general, comfort and
	 * manual setpoints, _low/_high for the comfort low and high setpoints, the others for the
	 * setpoints that CHANGE_SETPOINT sets per thermostat mode. Each pair stays NaN until a parameter
	 * gives both bounds, and is kept when that action later disappears. Ranges are not part of the
	 * change check.
	 */
	public float min          = Float.NaN;
	/**
	 * General, comfort and manual setpoints all write min and max, so when a device has several of
	 * them, the one that comes last in its action list wins.
	 */
	public float max          = Float.NaN;
	public float min_low      = Float.NaN;
	public float max_low      = Float.NaN;
	public float min_high     = Float.NaN;
	public float max_high     = Float.NaN;
	/**
	 * The CHANGE_SETPOINT bounds are read from the parameter matched against
	 * PropertyValueEnum.VALUE. The general, comfort, low, high and manual bounds use
	 * PropertyValueEnum.TEMPERATURE instead.
	 */
	public float min_comfort  = Float.NaN;
	public float max_comfort  = Float.NaN;
	public float min_eco      = Float.NaN;
	public float max_eco      = Float.NaN;
	public float min_reduced  = Float.NaN;
	public float max_reduced  = Float.NaN;
	public float min_freezout = Float.NaN;
	public float max_freezout = Float.NaN;

	@Override
	public boolean authorizationManagement(IObjectWithAction device) {
		return authorizationManagement(device, false);
	}

	/**
	 * Returns true when at least one flag differs from the previous call. A null device or null
	 * action list leaves every scratch flag false, so it clears all flags and reports a change
	 * only if one was set.
	 */
	@Override
	public boolean authorizationManagement(IObjectWithAction device, boolean allMode) {
		// The new flags are collected apart, so the old ones are still there for the change check.
		ThermostatActionPermHolder granted = new ThermostatActionPermHolder();
		// readRanges runs on this holder, not on granted, so bounds land here at once. The flags
		// stay in granted until the comparison below.
		if (device != null && device.getActions() != null) {
			for (IActionDescriptor act : device.getActions()) {
				// A pair that grant does not know sets nothing. A pair listed twice just sets the
				// same flag to true twice.
				granted.grant(act.getProp_clsid(), act.getAction_clsid());
				readRanges(act);
			}
		}

		// Each line ORs in one difference, so every flag is compared even after a change is found.
		// A new flag needs a line here, a line in the copy below and a test in grant; without them
		// it is never set, never reported or never kept.
		boolean changed = false;
		// Example: the last call saw only COOLMODE on VA_MODE, and the device now offers only
		// WARMMODE there. This line gives true != false, the next gives false != true, and the
		// method returns true.
		changed |= actionCoolModeEnabled != granted.actionCoolModeEnabled;
		changed |= actionWarmModeEnabled != granted.actionWarmModeEnabled;
		changed |= actionGeneralConstEnabled != granted.actionGeneralConstEnabled;
		changed |= actionConfortConstEnabled != granted.actionConfortConstEnabled;
		changed |= actionConfortConstHighEnabled != granted.actionConfortConstHighEnabled;
		changed |= actionConfortConstLowEnabled != granted.actionConfortConstLowEnabled;
		changed |= actionPowerStopEnabled != granted.actionPowerStopEnabled;
		changed |= actionHMAutoEnabled != granted.actionHMAutoEnabled;
		changed |= actionHMManualEnabled != granted.actionHMManualEnabled;
		changed |= actionHMConfEnabled != granted.actionHMConfEnabled;
		changed |= actionHMEcoEnabled != granted.actionHMEcoEnabled;
		changed |= actionHMReducEnabled != granted.actionHMReducEnabled;
		changed |= actionHMFrostEnabled != granted.actionHMFrostEnabled;
		changed |= actionAwayModeEnabled != granted.actionAwayModeEnabled;
		changed |= actionHomeModeEnabled != granted.actionHomeModeEnabled;
		changed |= actionHvacOffModeEnabled != granted.actionHvacOffModeEnabled;
		changed |= actionHvacWarmModeEnabled != granted.actionHvacWarmModeEnabled;
		changed |= actionHvacCoolModeEnabled != granted.actionHvacCoolModeEnabled;
		changed |= actionHvacWarmNCoolModeEnabled != granted.actionHvacWarmNCoolModeEnabled;
		changed |= actionAuth4PosRevokedEnabled != granted.actionAuth4PosRevokedEnabled;
		changed |= actionAuth4PosHeatingEnabled != granted.actionAuth4PosHeatingEnabled;
		changed |= actionAuth4PosCoolingEnabled != granted.actionAuth4PosCoolingEnabled;
		changed |= actionAuthHeatRevokedEnabled != granted.actionAuthHeatRevokedEnabled;
		changed |= actionAuthHeatHeatingEnabled != granted.actionAuthHeatHeatingEnabled;
		changed |= actionAuthCoolRevokedEnabled != granted.actionAuthCoolRevokedEnabled;
		changed |= actionAuthCoolCoolingEnabled != granted.actionAuthCoolCoolingEnabled;
		changed |= actionSetPoint3PosAutoEnabled != granted.actionSetPoint3PosAutoEnabled;
		changed |= actionSetPoint3PosAntiFrostEnabled != granted.actionSetPoint3PosAntiFrostEnabled;
		changed |= actionSetPoint3PosStopEnabled != granted.actionSetPoint3PosStopEnabled;
		changed |= actionSetPoint5PosAutoEnabled != granted.actionSetPoint5PosAutoEnabled;
		changed |= actionSetPoint5PosComfortEnabled != granted.actionSetPoint5PosComfortEnabled;
		changed |= actionSetPoint5PosEcoEnabled != granted.actionSetPoint5PosEcoEnabled;
		changed |= actionSetPoint5PosAntiFrostEnabled != granted.actionSetPoint5PosAntiFrostEnabled;
		changed |= actionSetPoint5PosStopEnabled != granted.actionSetPoint5PosStopEnabled;
		changed |= actionSetPoint6PosComfortEnabled != granted.actionSetPoint6PosComfortEnabled;
		changed |= actionSetPoint6PosReducedEnabled != granted.actionSetPoint6PosReducedEnabled;
		changed |= actionSetPoint6PosAntiFrostEnabled != granted.actionSetPoint6PosAntiFrostEnabled;
		changed |= actionSetPoint6PosStopEnabled != granted.actionSetPoint6PosStopEnabled;
		changed |= actionThermModeHeatEnabled != granted.actionThermModeHeatEnabled;
		changed |= actionThermModeHeatEcoEnabled != granted.actionThermModeHeatEcoEnabled;
		changed |= actionThermModeCoolEnabled != granted.actionThermModeCoolEnabled;
		changed |= actionThermModeCoolEcoEnabled != granted.actionThermModeCoolEcoEnabled;
		changed |= actionThermModeAutoEnabled != granted.actionThermModeAutoEnabled;
		changed |= actionThermModeOffEnabled != granted.actionThermModeOffEnabled;
		changed |= actionThermModeAwayEnabled != granted.actionThermModeAwayEnabled;
		changed |= actionNetatmoHeatModeAwayEnabled != granted.actionNetatmoHeatModeAwayEnabled;
		changed |= actionNetatmoHeatModeProgramEnabled != granted.actionNetatmoHeatModeProgramEnabled;
		changed |= actionNetatmoHeatModeManualEnabled != granted.actionNetatmoHeatModeManualEnabled;
		changed |= actionNetatmoHeatModeFrostEnabled != granted.actionNetatmoHeatModeFrostEnabled;
		changed |= actionNetatmoHeatModeOffEnabled != granted.actionNetatmoHeatModeOffEnabled;
		changed |= actionThermostatModeOffEnabled != granted.actionThermostatModeOffEnabled;
		changed |= actionThermostatModeFreezoutEnabled != granted.actionThermostatModeFreezoutEnabled;
		changed |= actionThermostatModeEcoEnabled != granted.actionThermostatModeEcoEnabled;
		changed |= actionThermostatModeConfortMinus1Enabled != granted.actionThermostatModeConfortMinus1Enabled;
		changed |= actionThermostatModeConfortMinus2Enabled != granted.actionThermostatModeConfortMinus2Enabled;
		changed |= actionThermostatModeConfortEnabled != granted.actionThermostatModeConfortEnabled;
		changed |= actionThermostatModeManualEnabled != granted.actionThermostatModeManualEnabled;
		changed |= actionThermostatModeProgramEnabled != granted.actionThermostatModeProgramEnabled;
		changed |= actionThermostatModeAwayEnabled != granted.actionThermostatModeAwayEnabled;
		changed |= actionThermostatModeReducedEnabled != granted.actionThermostatModeReducedEnabled;
		changed |= actionThermostatModeProtectEnabled != granted.actionThermostatModeProtectEnabled;
		changed |= actionThermostatChangeSetpointConfortEnabled != granted.actionThermostatChangeSetpointConfortEnabled;
		changed |= actionThermostatChangeSetpointEcoEnabled != granted.actionThermostatChangeSetpointEcoEnabled;
		changed |= actionThermostatChangeSetpointReducedEnabled != granted.actionThermostatChangeSetpointReducedEnabled;
		changed |= actionThermostatChangeSetpointFreezoutEnabled != granted.actionThermostatChangeSetpointFreezoutEnabled;
		changed |= actionThermostatRegulationSWOnEnabled != granted.actionThermostatRegulationSWOnEnabled;
		changed |= actionThermostatRegulationSWOffEnabled != granted.actionThermostatRegulationSWOffEnabled;

		// The copy runs only after every comparison, so the lines above compare against the
		// previous call's values. The next call compares against the values written here.
		actionCoolModeEnabled = granted.actionCoolModeEnabled;
		actionWarmModeEnabled = granted.actionWarmModeEnabled;
		actionGeneralConstEnabled = granted.actionGeneralConstEnabled;
		actionConfortConstEnabled = granted.actionConfortConstEnabled;
		actionConfortConstHighEnabled = granted.actionConfortConstHighEnabled;
		actionConfortConstLowEnabled = granted.actionConfortConstLowEnabled;
		actionPowerStopEnabled = granted.actionPowerStopEnabled;
		actionHMAutoEnabled = granted.actionHMAutoEnabled;
		actionHMManualEnabled = granted.actionHMManualEnabled;
		actionHMConfEnabled = granted.actionHMConfEnabled;
		actionHMEcoEnabled = granted.actionHMEcoEnabled;
		actionHMReducEnabled = granted.actionHMReducEnabled;
		actionHMFrostEnabled = granted.actionHMFrostEnabled;
		actionAwayModeEnabled = granted.actionAwayModeEnabled;
		actionHomeModeEnabled = granted.actionHomeModeEnabled;
		actionHvacOffModeEnabled = granted.actionHvacOffModeEnabled;
		actionHvacWarmModeEnabled = granted.actionHvacWarmModeEnabled;
		actionHvacCoolModeEnabled = granted.actionHvacCoolModeEnabled;
		actionHvacWarmNCoolModeEnabled = granted.actionHvacWarmNCoolModeEnabled;
		actionAuth4PosRevokedEnabled = granted.actionAuth4PosRevokedEnabled;
		actionAuth4PosHeatingEnabled = granted.actionAuth4PosHeatingEnabled;
		actionAuth4PosCoolingEnabled = granted.actionAuth4PosCoolingEnabled;
		actionAuthHeatRevokedEnabled = granted.actionAuthHeatRevokedEnabled;
		actionAuthHeatHeatingEnabled = granted.actionAuthHeatHeatingEnabled;
		actionAuthCoolRevokedEnabled = granted.actionAuthCoolRevokedEnabled;
		actionAuthCoolCoolingEnabled = granted.actionAuthCoolCoolingEnabled;
		actionSetPoint3PosAutoEnabled = granted.actionSetPoint3PosAutoEnabled;
		actionSetPoint3PosAntiFrostEnabled = granted.actionSetPoint3PosAntiFrostEnabled;
		actionSetPoint3PosStopEnabled = granted.actionSetPoint3PosStopEnabled;
		actionSetPoint5PosAutoEnabled = granted.actionSetPoint5PosAutoEnabled;
		actionSetPoint5PosComfortEnabled = granted.actionSetPoint5PosComfortEnabled;
		actionSetPoint5PosEcoEnabled = granted.actionSetPoint5PosEcoEnabled;
		actionSetPoint5PosAntiFrostEnabled = granted.actionSetPoint5PosAntiFrostEnabled;
		actionSetPoint5PosStopEnabled = granted.actionSetPoint5PosStopEnabled;
		actionSetPoint6PosComfortEnabled = granted.actionSetPoint6PosComfortEnabled;
		actionSetPoint6PosReducedEnabled = granted.actionSetPoint6PosReducedEnabled;
		actionSetPoint6PosAntiFrostEnabled = granted.actionSetPoint6PosAntiFrostEnabled;
		actionSetPoint6PosStopEnabled = granted.actionSetPoint6PosStopEnabled;
		actionThermModeHeatEnabled = granted.actionThermModeHeatEnabled;
		actionThermModeHeatEcoEnabled = granted.actionThermModeHeatEcoEnabled;
		actionThermModeCoolEnabled = granted.actionThermModeCoolEnabled;
		actionThermModeCoolEcoEnabled = granted.actionThermModeCoolEcoEnabled;
		actionThermModeAutoEnabled = granted.actionThermModeAutoEnabled;
		actionThermModeOffEnabled = granted.actionThermModeOffEnabled;
		actionThermModeAwayEnabled = granted.actionThermModeAwayEnabled;
		actionNetatmoHeatModeAwayEnabled = granted.actionNetatmoHeatModeAwayEnabled;
		actionNetatmoHeatModeProgramEnabled = granted.actionNetatmoHeatModeProgramEnabled;
		actionNetatmoHeatModeManualEnabled = granted.actionNetatmoHeatModeManualEnabled;
		actionNetatmoHeatModeFrostEnabled = granted.actionNetatmoHeatModeFrostEnabled;
		actionNetatmoHeatModeOffEnabled = granted.actionNetatmoHeatModeOffEnabled;
		actionThermostatModeOffEnabled = granted.actionThermostatModeOffEnabled;
		actionThermostatModeFreezoutEnabled = granted.actionThermostatModeFreezoutEnabled;
		actionThermostatModeEcoEnabled = granted.actionThermostatModeEcoEnabled;
		actionThermostatModeConfortMinus1Enabled = granted.actionThermostatModeConfortMinus1Enabled;
		actionThermostatModeConfortMinus2Enabled = granted.actionThermostatModeConfortMinus2Enabled;
		actionThermostatModeConfortEnabled = granted.actionThermostatModeConfortEnabled;
		actionThermostatModeManualEnabled = granted.actionThermostatModeManualEnabled;
		actionThermostatModeProgramEnabled = granted.actionThermostatModeProgramEnabled;
		actionThermostatModeAwayEnabled = granted.actionThermostatModeAwayEnabled;
		actionThermostatModeReducedEnabled = granted.actionThermostatModeReducedEnabled;
		actionThermostatModeProtectEnabled = granted.actionThermostatModeProtectEnabled;
		actionThermostatChangeSetpointConfortEnabled = granted.actionThermostatChangeSetpointConfortEnabled;
		actionThermostatChangeSetpointEcoEnabled = granted.actionThermostatChangeSetpointEcoEnabled;
		actionThermostatChangeSetpointReducedEnabled = granted.actionThermostatChangeSetpointReducedEnabled;
		actionThermostatChangeSetpointFreezoutEnabled = granted.actionThermostatChangeSetpointFreezoutEnabled;
		actionThermostatRegulationSWOnEnabled = granted.actionThermostatRegulationSWOnEnabled;
		actionThermostatRegulationSWOffEnabled = granted.actionThermostatRegulationSWOffEnabled;
		// Flags start false, so the first call on a device that offers any known pair returns
		// true.
		return changed;
	}

	/**
	 * Grants the flag of one property and action pair; a pair that no flag stands for grants
	 * nothing.
	 */
	private void grant(DevicePropertyEnum prop, DeviceActionEnum action) {
		// Every test runs for each call, with no early return. One action can set several flags
		// only across properties: OFF sets a different flag on STOP, VA_HVAC_MODE, THERM_MODE_OFF,
		// NETATMO_HEATMODE and REGULATION_SW.
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE             && action == DeviceActionEnum.COOLMODE                 ) actionCoolModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE             && action == DeviceActionEnum.WARMMODE                 ) actionWarmModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST     && action == DeviceActionEnum.VALUE                    ) actionGeneralConstEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST     && action == DeviceActionEnum.VALUE                    ) actionConfortConstEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH && action == DeviceActionEnum.VALUE                    ) actionConfortConstHighEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW  && action == DeviceActionEnum.VALUE                    ) actionConfortConstLowEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP                && action == DeviceActionEnum.OFF                      ) actionPowerStopEnabled = true;
		// HEATMODE_AUTO counts only on VA_FUNCTION and HEATMODE_MANUAL only on VA_MANUALCONST, not
		// on VA_HEATMODE with the other heat modes.
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_FUNCTION         && action == DeviceActionEnum.HEATMODE_AUTO            ) actionHMAutoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST      && action == DeviceActionEnum.HEATMODE_MANUAL          ) actionHMManualEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE         && action == DeviceActionEnum.HEATMODE_COMFORT         ) actionHMConfEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE         && action == DeviceActionEnum.HEATMODE_ECONOMIC        ) actionHMEcoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE         && action == DeviceActionEnum.HEATMODE_REDUCED         ) actionHMReducEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE         && action == DeviceActionEnum.HEATMODE_FROST           ) actionHMFrostEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE        && action == DeviceActionEnum.AWAY_MODE                ) actionAwayModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE        && action == DeviceActionEnum.HOME_MODE                ) actionHomeModeEnabled = true;
		// Here OFF, WARMMODE and COOLMODE set the HVAC flags. The same actions on STOP or VA_MODE
		// set the power-stop and mode flags above.
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE        && action == DeviceActionEnum.OFF                      ) actionHvacOffModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE        && action == DeviceActionEnum.WARMMODE                 ) actionHvacWarmModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE        && action == DeviceActionEnum.COOLMODE                 ) actionHvacCoolModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE        && action == DeviceActionEnum.WARM_AND_COOL_MODE       ) actionHvacWarmNCoolModeEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS        && action == DeviceActionEnum.AUTH_REVOKED             ) actionAuth4PosRevokedEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS        && action == DeviceActionEnum.AUTH_HEATING             ) actionAuth4PosHeatingEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS        && action == DeviceActionEnum.AUTH_COOLING             ) actionAuth4PosCoolingEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT        && action == DeviceActionEnum.AUTH_REVOKED             ) actionAuthHeatRevokedEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT        && action == DeviceActionEnum.AUTH_HEATING             ) actionAuthHeatHeatingEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL        && action == DeviceActionEnum.AUTH_REVOKED             ) actionAuthCoolRevokedEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL        && action == DeviceActionEnum.AUTH_COOLING             ) actionAuthCoolCoolingEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS    && action == DeviceActionEnum.SETPOINT_3POS_AUTO       ) actionSetPoint3PosAutoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS    && action == DeviceActionEnum.SETPOINT_3POS_ANTI_FROST ) actionSetPoint3PosAntiFrostEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS    && action == DeviceActionEnum.SETPOINT_3POS_STOP       ) actionSetPoint3PosStopEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS    && action == DeviceActionEnum.SETPOINT_5POS_AUTO       ) actionSetPoint5PosAutoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS    && action == DeviceActionEnum.SETPOINT_5POS_COMFORT    ) actionSetPoint5PosComfortEnabled = true;
		// SETPOINT_5POS_REDUCED sets the flag named Eco, since the 5-position set has no separate
		// eco action.
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS    && action == DeviceActionEnum.SETPOINT_5POS_REDUCED    ) actionSetPoint5PosEcoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS    && action == DeviceActionEnum.SETPOINT_5POS_ANTI_FROST ) actionSetPoint5PosAntiFrostEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS    && action == DeviceActionEnum.SETPOINT_5POS_STOP       ) actionSetPoint5PosStopEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS    && action == DeviceActionEnum.SETPOINT_6POS_COMFORT    ) actionSetPoint6PosComfortEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS    && action == DeviceActionEnum.SETPOINT_6POS_REDUCED    ) actionSetPoint6PosReducedEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS    && action == DeviceActionEnum.SETPOINT_6POS_ANTI_FROST ) actionSetPoint6PosAntiFrostEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS    && action == DeviceActionEnum.SETPOINT_6POS_STOP       ) actionSetPoint6PosStopEnabled = true;
		// The action alone cannot tell these apart from other flags. HEATMODE_ECONOMIC sets
		// actionThermModeHeatEcoEnabled only on THERM_MODE_HEAT_ECO, while on VA_HEATMODE it sets
		// actionHMEcoEnabled.
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_HEAT     && action == DeviceActionEnum.HEATMODE                 ) actionThermModeHeatEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_HEAT_ECO && action == DeviceActionEnum.HEATMODE_ECONOMIC        ) actionThermModeHeatEcoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_COOL     && action == DeviceActionEnum.COOLMODE                 ) actionThermModeCoolEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_COOL_ECO && action == DeviceActionEnum.COOLMODE_ECONOMIC        ) actionThermModeCoolEcoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_AUTO     && action == DeviceActionEnum.THERMMODE_AUTO           ) actionThermModeAutoEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_OFF      && action == DeviceActionEnum.OFF                      ) actionThermModeOffEnabled = true;
		if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_AWAY     && action == DeviceActionEnum.AWAY_MODE                ) actionThermModeAwayEnabled = true;
		if (prop == DevicePropertyEnum.NETATMO_HEATMODE                          && action == DeviceActionEnum.AWAY_MODE                ) actionNetatmoHeatModeAwayEnabled = true;
		if (prop == DevicePropertyEnum.NETATMO_HEATMODE                          && action == DeviceActionEnum.HEATMODE_PROGRAM         ) actionNetatmoHeatModeProgramEnabled = true;
		if (prop == DevicePropertyEnum.NETATMO_HEATMODE                          && action == DeviceActionEnum.HEATMODE_MANUAL          ) actionNetatmoHeatModeManualEnabled = true;
		if (prop == DevicePropertyEnum.NETATMO_HEATMODE                          && action == DeviceActionEnum.HEATMODE_FROST           ) actionNetatmoHeatModeFrostEnabled = true;
		if (prop == DevicePropertyEnum.NETATMO_HEATMODE                          && action == DeviceActionEnum.OFF                      ) actionNetatmoHeatModeOffEnabled = true;
		// These tests pair each THERMOSTAT_MODE_* property with its own THERMMODE_* action. Four
		// of the same properties appear again below with CHANGE_SETPOINT.
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_OFF                       && action == DeviceActionEnum.THERMMODE_OFF            ) actionThermostatModeOffEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT                 && action == DeviceActionEnum.THERMMODE_FREEZEOUT      ) actionThermostatModeFreezoutEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_ECO                       && action == DeviceActionEnum.THERMMODE_ECO            ) actionThermostatModeEcoEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_1           && action == DeviceActionEnum.THERMMODE_CONFORT_MINUS_1) actionThermostatModeConfortMinus1Enabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_2           && action == DeviceActionEnum.THERMMODE_CONFORT_MINUS_2) actionThermostatModeConfortMinus2Enabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT                   && action == DeviceActionEnum.THERMMODE_CONFORT        ) actionThermostatModeConfortEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_MANUAL                    && action == DeviceActionEnum.THERMMODE_MANUAL         ) actionThermostatModeManualEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_PROGRAM                   && action == DeviceActionEnum.THERMMODE_PROGRAM        ) actionThermostatModeProgramEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_AWAY                      && action == DeviceActionEnum.THERMMODE_AWAY           ) actionThermostatModeAwayEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_REDUCED                   && action == DeviceActionEnum.THERMMODE_REDUCED        ) actionThermostatModeReducedEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_PROTECT                   && action == DeviceActionEnum.THERMMODE_PROTECT        ) actionThermostatModeProtectEnabled = true;
		// The mode property, not the action, picks which setpoint flag CHANGE_SETPOINT sets.
		// readRanges uses the same property to choose the bounds fields.
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT                   && action == DeviceActionEnum.CHANGE_SETPOINT          ) actionThermostatChangeSetpointConfortEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_ECO                       && action == DeviceActionEnum.CHANGE_SETPOINT          ) actionThermostatChangeSetpointEcoEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_REDUCED                   && action == DeviceActionEnum.CHANGE_SETPOINT          ) actionThermostatChangeSetpointReducedEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT                 && action == DeviceActionEnum.CHANGE_SETPOINT          ) actionThermostatChangeSetpointFreezoutEnabled = true;
		// THERMOSTAT_REGULATION_SW is the only property on which ON sets a flag.
		if (prop == DevicePropertyEnum.THERMOSTAT_REGULATION_SW                  && action == DeviceActionEnum.ON                       ) actionThermostatRegulationSWOnEnabled = true;
		if (prop == DevicePropertyEnum.THERMOSTAT_REGULATION_SW                  && action == DeviceActionEnum.OFF                      ) actionThermostatRegulationSWOffEnabled = true;
	}

	/**
	 * Reads at most one range per action. The action picks the branch first and the property
	 * second, and a pair matching no branch changes nothing.
	 */
	private void readRanges(IActionDescriptor act) {
		DevicePropertyEnum prop = act.getProp_clsid();
		DeviceActionEnum action = act.getAction_clsid();
		float[] range;
		// VALUE bounds are taken only from the general, comfort, low and high setpoint properties.
		// VALUE on any other property is ignored.
		if (action == DeviceActionEnum.VALUE) {
			if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST
					|| prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST) {
				// The assignment sits inside the test, so when the parameter lacks a bound, range
				// is null and min and max keep their earlier values.
				if ((range = range(act, PropertyValueEnum.TEMPERATURE)) != null) {
					min = range[0];
					max = range[1];
				}
			} else if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW) {
				if ((range = range(act, PropertyValueEnum.TEMPERATURE)) != null) {
					min_low = range[0];
					max_low = range[1];
				}
			} else if (prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH) {
				if ((range = range(act, PropertyValueEnum.TEMPERATURE)) != null) {
					min_high = range[0];
					max_high = range[1];
				}
			}
		} else if (action == DeviceActionEnum.HEATMODE_MANUAL
				&& prop == DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST) {
			// Manual setpoint bounds also overwrite min and max, in action-list order, together
			// with the general and comfort ones.
			if ((range = range(act, PropertyValueEnum.TEMPERATURE)) != null) {
				min = range[0];
				max = range[1];
			}
		} else if (action == DeviceActionEnum.CHANGE_SETPOINT
				&& (range = range(act, PropertyValueEnum.VALUE)) != null) {
			// The range is computed in the else-if test before the property is checked.
			// CHANGE_SETPOINT on a property not listed here still scans the parameters but stores
			// nothing.
			if (prop == DevicePropertyEnum.THERMOSTAT_MODE_CONFORT) {
				min_comfort = range[0];
				max_comfort = range[1];
			} else if (prop == DevicePropertyEnum.THERMOSTAT_MODE_ECO) {
				min_eco = range[0];
				max_eco = range[1];
			} else if (prop == DevicePropertyEnum.THERMOSTAT_MODE_REDUCED) {
				min_reduced = range[0];
				max_reduced = range[1];
			} else if (prop == DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT) {
				min_freezout = range[0];
				max_freezout = range[1];
			}
		}
	}

	/**
	 * Bounds {min, max} of the parameter named (or labelled) param, or null when the action has no
	 * such parameter with both bounds.
	 */
	private static float[] range(IActionDescriptor act, PropertyValueEnum param) {
		// A null descriptor list is handled like having no matching parameter.
		if (act.getDescriptor() == null)
			return null;
		// The first parameter that matches with both bounds wins. A match whose min or max is NaN
		// does not stop the loop, so a later parameter of the same name can still supply the
		// range.
		for (ActionParameterDescriptor desc : act.getDescriptor()) {
			// Name and label are each compared with param.toString(), ignoring case, and a null
			// name or label simply does not match. Example: with min 7 and max 30 this gives {7,
			// 30}, but with max NaN the parameter is skipped.
			if ((param.toString().equalsIgnoreCase(desc.name) || param.toString().equalsIgnoreCase(desc.label))
					&& !Float.isNaN(desc.min) && !Float.isNaN(desc.max)) {
				// A new two-element array on each call, holding min at index 0 and max at index 1
				// as readRanges expects.
				return new float[] {desc.min, desc.max};
			}
		}
		// Null tells readRanges to leave the bounds fields as they were.
		return null;
	}
}
