package holders.heatingcooling;

import helpers.EnumHelper;

import holders.StateHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import model.device.IObjectWithState;
import model.heatingcooling.ClimModeEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.LouverPositionEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.ThermostatModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.bticino.ThermOffsetEnum;
import model.heatingcooling.nest.AwayModeEnum;
import model.heatingcooling.nest.HvacModeEnum;
import model.heatingcooling.x3d.ThermAuthEnum;
import model.heatingcooling.x3d.ThermSetPoint3PosEnum;
import model.heatingcooling.x3d.ThermSetPoint5PosEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;
import model.heatingcooling.zwave.ZWaveFanSpeedEnum;
import model.heatingcooling.zwave.ZWaveThermostatModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;

/**
 * Reads a device's heating and cooling states into public fields. Each feature has a
 * stateXxxEnabled flag and one or more value fields that stay null until a state supplies a value.
 * Temperature units start as "°" and take the state's unit after a successful parse.
 */
public class HeatingCoolingStateHolder extends StateHolder {

	/** La fonction a-t-elle un état allumé/éteint */
	public boolean stateOnOffEnabled = false;

	/** La fonction a-t-elle un état de mode de thermostat */
	public boolean stateThermostatModeEnabled = false;

	/** La fonction a-t-elle un état de mode de chauffe */
	public boolean stateHeatModeEnabled = false;

	/** La fonction a-t-elle un état de température */
	public boolean stateTempEnabled = false;

	/** La fonction a-t-elle un état de température de confort */
	public boolean stateConfTempEnabled = false;

	/**
	 * La fonction a-t-elle un état de température de confort du control unit
	 */
	public boolean stateCtrlUnitTempProgramEnabled = false;

	/** La fonction a-t-elle un état de température de consigne */
	public boolean stateSetPointEnabled = false;

	/** La fonction a-t-elle un état de température de confort consigne */
	public boolean stateConfConsTempEnabled = false;

	/** La fonction a-t-elle un état de fonction */
	public boolean stateFunctionEnabled = false;

	/** La fonction a-t-elle un état de mode de décalage de consigne */
	public boolean stateOffsetEnabled = false;

	/** La fonction a-t-elle un état thermostat */
	public boolean stateThermostatEnabled = false;

	/** La fonction a-t-elle un état de consigne à 6 positions (x3d) */
	public boolean stateSetPoint6PosEnabled = false;

	/** La fonction a-t-elle un état de consigne à 5 positions (x3d) */
	public boolean stateSetPoint5PosEnabled = false;

	/** La fonction a-t-elle un état de consigne à 3 positions (x3d) */
	public boolean stateSetPoint3PosEnabled = false;

	/** La fonction a-t-elle un état d'autorisation 4 positions (x3d) */
	public boolean stateAuth4PosEnabled = false;

	/** La fonction a-t-elle une autorisation de chauffe */
	public boolean stateAuthHeatEnabled = false;

	/** La fonction a-t-elle une autorisation de clim */
	public boolean stateAuthCoolEnabled = false;

	/** La fonction a-t-elle une indication de flag ou de fault */
	public boolean stateFlagOrFaultEnabled = false;

	/**
	 * La fonction a-t-elle les constantes de températures hautes et basses
	 */
	public boolean stateConstHighAndLowEnabled = false;

	/** La fonction a-t-elle un state de mode HVAC */
	public boolean stateHvacModeEnabled = false;

	/** La fonction a-t-elle un state de mode away */
	public boolean stateAwayModeEnabled = false;

	/** La fonction a-t-elle un mode de thermostat (z-wave) */
	public boolean stateThermModeZWaveEnabled = false;

	/** La fonction a-t-elle un state de louver */
	public boolean stateLouverPositionEnabled = false;

	/** La fonction est-elle allumée */
	public Boolean isOn = null;

	/** La régulation est-elle active */
	public Boolean isRegulationOn = null;

	/** Accès vérouillé */
	public Boolean isLocked = null;

	/** Autorisation de chauffe ou climatisation active */
	public Boolean isHeatCoolOn = null;

	/** La température */
	public Float temperature = null;

	/** La température de confort */
	public Float confortTemperature = null;

	/** La température de confort haute */
	public Float confortHighTemperature = null;

	/** La température de confort basse */
	public Float confortLowTemperature = null;

	/** L'humidité */
	public Integer humidity = null;

	/** L'unité de température */
	public String temperatureUnit = "°";

	/** L'unité de température de confort */
	public String confortTemperatureUnit = "°";

	/** L'unité de température de confort haute */
	public String confortHighTemperatureUnit = "°";

	/** L'unité de température de confort basse */
	public String confortLowTemperatureUnit = "°";

	/** L'unité d'humidité */
	public String humidityUnit = "%";

	/** Le mode de chauffe */
	public ThermModeEnum thermMode = null;

	/** Le mode de chauffe du chauffe-eau */
	public HeatModeEnum heatMode = null;

	/** Le mode du thermostat */
	public ThermostatModeEnum thermostatMode = null;

	/** La fonction du mode */
	public ThermFunctionEnum function = null;

	/** Le mode de décalage de consigne */
	public ThermOffsetEnum offset = null;

	/** Le mode de la climatisation */
	public ClimModeEnum climMode = null;

	/** Le numéro de vitesse actuelle du mode */
	public Integer currentSpeedNum = null;

	/** La vitesse du ventilateur (z-wave) */
	public ZWaveFanSpeedEnum fanSpeed = null;

	/** La position des louver */
	public LouverPositionEnum louverPosition = null;

	/** Le point de consigne à 6 positions (x3d) */
	public ThermSetPoint6PosEnum setPoint6Pos = null;

	/** Le point de consigne à 5 positions (x3d) */
	public ThermSetPoint5PosEnum setPoint5Pos = null;

	/** Le point de consigne à 3 positions (x3d) */
	public ThermSetPoint3PosEnum setPoint3Pos = null;

	/** Le point d'autorisation à 4 positions (x3d) */
	public ThermAuthEnum thermAuth = null;

	/** La fonction est-elle démarrée */
	public Boolean isStarted = null;

	/** L'indication de flag anti-frost */
	public Boolean flagAntiFrost = null;

	/** L'indication de flag d'entrance */
	public Boolean flagEntrance = null;

	/** Fault de la sonde TSR */
	public Boolean faultTSR = null;

	/** Fault de la sonde TSSC */
	public Boolean faultTSSC = null;

	/** Fault de la sonde TSOC */
	public Boolean faultTSOC = null;

	/** Les capacités HVAC */
	public HvacModeEnum hvacCapabilities = null;

	/** Le mode HVAC actuel */
	public HvacModeEnum hvacMode = null;

	/** Le mode away */
	public AwayModeEnum awayMode = null;

	/** Le mode de thermostat (zwave) */
	public ZWaveThermostatModeEnum zwaveThermostatMode = null;

	/** La température de consigne (mode arrêt) */
	public Float setpointModeOff = null;

	/** L'unité de température du mode arrêt */
	public String setpointModeOffUnit = "°";

	/** La température de consigne (mode hors-gel) */
	public Float setpointModeFreezout = null;

	/** L'unité de température du mode hors-gel */
	public String setpointModeFreezoutUnit = "°";

	/** La température de consigne (mode eco) */
	public Float setpointModeEco = null;

	/** L'unité de température du mode eco */
	public String setpointModeEcoUnit = "°";

	/** La température de consigne (mode confort-1) */
	public Float setpointModeConfortMinus1 = null;

	/** L'unité de température du mode confort-1 */
	public String setpointModeConfortMinus1Unit = "°";

	/** La température de consigne (mode confort-2) */
	public Float setpointModeConfortMinus2 = null;

	/** L'unité de température du mode confort-2 */
	public String setpointModeConfortMinus2Unit = "°";

	/** La température de consigne (mode confort) */
	public Float setpointModeConfort = null;

	/** L'unité de température du mode confort */
	public String setpointModeConfortUnit = "°";

	/** La température de consigne (mode manuel) */
	public Float setpointModeManual = null;

	/** L'unité de température du mode manuel */
	public String setpointModeManualUnit = "°";

	/** La température de consigne (mode programmé) */
	public Float setpointModeProgram = null;

	/** L'unité de température du mode programmé */
	public String setpointModeProgramUnit = "°";

	/** La température de consigne (mode absence) */
	public Float setpointModeAway = null;

	/** L'unité de température du mode absence */
	public String setpointModeAwayUnit = "°";

	/** La température de consigne (mode réduit) */
	public Float setpointModeReduced = null;

	/** L'unité de température du mode réduit */
	public String setpointModeReducedUnit = "°";

	/** La température de consigne (mode protection) */
	public Float setpointModeProtect = null;

	/** L'unité de température du mode protection */
	public String setpointModeProtectUnit = "°";

	/**
	 * Constructeur par défaut
	 */
	public HeatingCoolingStateHolder() {
		// This is the default list of state kinds handed to the base holder. The other constructor
		// lets a caller supply a different list.
		super(new DeviceStateEnum[] { DeviceStateEnum.THERMOSTAT_MODE,
				DeviceStateEnum.MODE, DeviceStateEnum.HEATMODE,
				DeviceStateEnum.HVAC_MODE, DeviceStateEnum.AWAY_MODE,
				DeviceStateEnum.TEMPERATURE, DeviceStateEnum.AMBIANT_TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE,
				DeviceStateEnum.SETPOINT_TEMPERATURE,
				DeviceStateEnum.COMFORT_CONS_TEMPERATURE,
				DeviceStateEnum.TEMP_CONFORTCONSTHIGH,
				DeviceStateEnum.TEMP_CONFORTCONSTLOW,
				DeviceStateEnum.SETPOINT_MODE_CONFORT,
				DeviceStateEnum.SETPOINT_MODE_REDUCED,
				DeviceStateEnum.SETPOINT_MODE_ECO,
				DeviceStateEnum.SETPOINT_MODE_FREEZEOUT, DeviceStateEnum.HUMIDITY,
				DeviceStateEnum.THERMOSTAT_FUNCTION,
				DeviceStateEnum.THERMOSTAT_OFFSET, DeviceStateEnum.THERMOSTAT,
				DeviceStateEnum.REGULATION_ON, DeviceStateEnum.SETPOINT_6POS,
				DeviceStateEnum.SETPOINT_5POS, DeviceStateEnum.SETPOINT_3POS,
				DeviceStateEnum.AUTH_4POS, DeviceStateEnum.AUTH_HEAT,
				DeviceStateEnum.AUTH_COOL, DeviceStateEnum.FLAG_ANTI_FROST,
				DeviceStateEnum.FLAG_ENTRANCE, DeviceStateEnum.FAULT_TSR,
				DeviceStateEnum.FAULT_TSSC, DeviceStateEnum.FAULT_TSOC,
				DeviceStateEnum.STARTED, DeviceStateEnum.LOCKED,
				DeviceStateEnum.CLIM_MODE, DeviceStateEnum.CURRENT_SPEED,
				DeviceStateEnum.CURRENT_SPEED_2, DeviceStateEnum.FAN_SPEED,
				DeviceStateEnum.LOUVER_POSITION,
				DeviceStateEnum.TEMPCTRLUNIT_MODE,
				DeviceStateEnum.TEMPCTRLUNIT_FUNCTION,
				DeviceStateEnum.TEMPCTRLUNIT_PROGRAM,
				DeviceStateEnum.STATE_HEATER, DeviceStateEnum.STATE_TOWELRAIL,
				DeviceStateEnum.STATE_FURNACE,
				DeviceStateEnum.DEVC_CUMULUS,
				DeviceStateEnum.DEVC_FLOOR_HEATING,
				DeviceStateEnum.THERM_MODE,
				DeviceStateEnum.THERMOSTAT_THERM_MODE,
				DeviceStateEnum.BATTERY,
				DeviceStateEnum.HVAC_CAPABILITIES });
	}

	/**
	 * Constructeur
	 */
	public HeatingCoolingStateHolder(DeviceStateEnum... dses) {
		super(dses);
	}

	/**
	 * Gère les états pour les holders.
	 * 
	 * @param state
	 *            L'objet contenant les states.
	 * @param ignoredEndpoints
	 *            Liste passée à la recherche des states.
	 * @param reset
	 *            Indique si les informations doivent être réinitialisées avant
	 *            d'être mises à jour.
	 */
	@Override
	public void stateManagement(IObjectWithState state,
			List<DeviceStateEnum> ignoredEndpoints, boolean reset) {

		// The base class runs first with the same arguments, including a null state, before this
		// class reads anything.
		super.stateManagement(state, ignoredEndpoints, reset);

		// Returning here skips the flag reset below. After a call with no state, every
		// stateXxxEnabled flag and value field keeps what an earlier call set.
		if ((state == null) || (state.getStates() == null)) {
			return;
		}

		// These flags are cleared on each call and set again only from states found in this call.
		// The value fields are not cleared in this method. A field such as temperature is assigned
		// only when its state carries a value, so a state missing now leaves the value the field
		// held before these steps.
		stateOnOffEnabled = false;
		stateThermostatEnabled = false;
		stateThermostatModeEnabled = false;
		stateHeatModeEnabled = false;
		stateTempEnabled = false;
		stateConfTempEnabled = false;
		stateConfConsTempEnabled = false;
		stateCtrlUnitTempProgramEnabled = false;
		stateSetPointEnabled = false;
		stateSetPoint6PosEnabled = false;
		stateSetPoint5PosEnabled = false;
		stateSetPoint3PosEnabled = false;
		stateAuth4PosEnabled = false;
		stateAuthHeatEnabled = false;
		stateAuthCoolEnabled = false;
		stateFlagOrFaultEnabled = false;
		stateFunctionEnabled = false;
		stateOffsetEnabled = false;
		stateConstHighAndLowEnabled = false;
		stateHvacModeEnabled = false;
		stateAwayModeEnabled = false;

		// Gestion du mode
		IStateDescriptor stateThermostatMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERMOSTAT_MODE.toString());
		// The mode is taken from THERMOSTAT_MODE, then MODE, then TEMPCTRLUNIT_MODE, skipping a
		// kind that is absent or whose first value is null. Each fallback replaces the descriptor.
		// A THERMOSTAT_MODE with no value, with neither fallback present, therefore ends with null
		// here and the flag below false.
		if ((stateThermostatMode == null)
				|| (stateThermostatMode.getValue(0) == null)) {
			stateThermostatMode = state.getState(ignoredEndpoints,
					DeviceStateEnum.MODE.toString());
		}
		if ((stateThermostatMode == null)
				|| (stateThermostatMode.getValue(0) == null)) {
			stateThermostatMode = state.getState(ignoredEndpoints,
					DeviceStateEnum.TEMPCTRLUNIT_MODE.toString());
		}
		// The flag means a mode state exists, even with no value; thermMode changes only when a
		// value is present.
		if (stateThermostatMode != null) {
			stateThermostatModeEnabled = true;
		}
		if ((stateThermostatMode != null)
				&& (stateThermostatMode.getValue(0) != null)) {
			thermMode = EnumHelper.getEnumFromString(ThermModeEnum.class, stateThermostatMode.getValue(0)
							.getValue());
		}

		// Mode de chauffe du chauffe-eau
		IStateDescriptor stateHeatMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.HEATMODE.toString());
		// As with the mode, the flag follows presence and the value needs a first value.
		if (stateHeatMode != null) {
			stateHeatModeEnabled = true;
		}
		if ((stateHeatMode != null) && (stateHeatMode.getValue(0) != null)) {
			heatMode = EnumHelper.getEnumFromString(HeatModeEnum.class, stateHeatMode.getValue(0)
							.getValue());
		}

		// Mode de thermostat Z-Wave
		IStateDescriptor stateThermMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERM_MODE.toString());
		if (stateThermMode != null) {
			stateThermModeZWaveEnabled = true;
		}
		if ((stateThermMode != null) && (stateThermMode.getValue(0) != null)) {
			zwaveThermostatMode = EnumHelper
					.getEnumFromString(ZWaveThermostatModeEnum.class,
							stateThermMode.getValue(0).getValue());
		}
		
		// Mode de thermostat
		IStateDescriptor stateTState = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERMOSTAT_THERM_MODE.toString());
		// THERMOSTAT_THERM_MODE has no enabled flag; only thermostatMode is updated.
		if ((stateTState != null)
				&& (stateTState.getValue(0) != null)) {
			thermostatMode = EnumHelper
					.getEnumFromString(ThermostatModeEnum.class,
							stateTState.getValue(0).getValue());
		}
		
		// Température
		IStateDescriptor stateTemperature = state.getState(ignoredEndpoints,
				DeviceStateEnum.TEMPERATURE.toString());
		if ((stateTemperature == null)
				|| (stateTemperature.getValue(0) == null)) {
			// AMBIANT_TEMPERATURE is read only when TEMPERATURE is missing or has no first value
			// object. A TEMPERATURE whose value object exists but whose string is null stops the
			// fallback and leaves temperature unchanged.
			stateTemperature = state.getState(ignoredEndpoints,
					DeviceStateEnum.AMBIANT_TEMPERATURE.toString());
		}
		// The descriptor's own value string is rewritten before parsing, so the caller's state
		// object is changed. After this call it holds "21.5" where it held "21,5". Every
		// temperature and setpoint read below does the same.
		if ((stateTemperature != null)
				&& (stateTemperature.getValue(0) != null)
				&& (stateTemperature.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTemperature.getValue(0).setValue(
					stateTemperature.getValue(0).getValue().replace(',', '.'));

			try {
				// The US format only accepts a dot as the decimal separator, which is why the
				// comma was swapped above: "21,5" becomes "21.5" and parses to 21.5. The same swap
				// turns a grouping comma into a decimal one, so "1,250" is read as 1.25. parse
				// reads the longest leading number and ignores the rest, so "19.5 C" gives 19.5.
				// Only text with no leading number, such as "abc", throws.
				temperature = NumberFormat.getInstance(Locale.US)
						.parse(stateTemperature.getValue(0).getValue())
						.floatValue();
				temperatureUnit = stateTemperature.getValue(0).getUnit();
				// Unlike most flags here, stateTempEnabled becomes true only after a successful
				// parse. A TEMPERATURE state whose value is missing or not numeric leaves it false
				// from the reset above.
				stateTempEnabled = true;
			} catch (ParseException e) {
				// A parse failure clears the value but keeps temperatureUnit from an earlier
				// successful read. The same rule holds for every catch block that clears a
				// temperature below.
				temperature = null;
			}
		}

		// Température de confort
		IStateDescriptor stateConfortTemperature = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.COMFORT_TEMPERATURE.toString());
		// Each kind in the comfort chain sets its own flag when found, so more than one flag can
		// be true. A COMFORT_TEMPERATURE with no value followed by a SETPOINT_TEMPERATURE sets
		// both stateConfTempEnabled and stateSetPointEnabled. The value comes from the first kind,
		// in the order COMFORT_TEMPERATURE, SETPOINT_TEMPERATURE, COMFORT_CONS_TEMPERATURE,
		// TEMPCTRLUNIT_PROGRAM, whose first value is not null.
		if (stateConfortTemperature != null) {
			stateConfTempEnabled = true;
		}
		if ((stateConfortTemperature == null)
				|| (stateConfortTemperature.getValue(0) == null)) {
			stateConfortTemperature = state.getState(ignoredEndpoints,
					DeviceStateEnum.SETPOINT_TEMPERATURE.toString());
			if (stateConfortTemperature != null) {
				stateSetPointEnabled = true;
			}
		}
		if ((stateConfortTemperature == null)
				|| (stateConfortTemperature.getValue(0) == null)) {
			stateConfortTemperature = state.getState(ignoredEndpoints,
					DeviceStateEnum.COMFORT_CONS_TEMPERATURE.toString());
			if (stateConfortTemperature != null) {
				stateConfConsTempEnabled = true;
			}
		}
		if ((stateConfortTemperature == null)
				|| (stateConfortTemperature.getValue(0) == null)) {
			stateConfortTemperature = state.getState(ignoredEndpoints,
					DeviceStateEnum.TEMPCTRLUNIT_PROGRAM.toString());
			if (stateConfortTemperature != null) {
				stateCtrlUnitTempProgramEnabled = true;
			}
		}
		// The flags for this chain are already set at this point. A value that fails to parse
		// leaves confortTemperature null while the flag stays true.
		if ((stateConfortTemperature != null)
				&& (stateConfortTemperature.getValue(0) != null)
				&& (stateConfortTemperature.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateConfortTemperature.getValue(0).setValue(
					stateConfortTemperature.getValue(0).getValue()
							.replace(',', '.'));
			try {
				confortTemperature = NumberFormat
						.getInstance(Locale.US)
						.parse(stateConfortTemperature.getValue(0).getValue())
						.floatValue();
				confortTemperatureUnit = stateConfortTemperature.getValue(0)
						.getUnit();
			} catch (ParseException e) {
				confortTemperature = null;
			}
		}

		// Température de consigne - Mode Arrêt
		IStateDescriptor stateTempSetPointModeOff = state.getState(
				ignoredEndpoints, DeviceStateEnum.SETPOINT_MODE_OFF.toString());
		// The per-mode setpoints have no enabled flag. Each field is set only when its state has a
		// non-null value string, with the same comma swap and parse rules as the temperature
		// above.
		if ((stateTempSetPointModeOff != null)
				&& (stateTempSetPointModeOff.getValue(0) != null)
				&& (stateTempSetPointModeOff.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeOff.getValue(0).setValue(
					stateTempSetPointModeOff.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeOff = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeOff.getValue(0).getValue())
						.floatValue();
				setpointModeOffUnit = stateTempSetPointModeOff.getValue(0)
						.getUnit();
			} catch (ParseException e) {
				setpointModeOff = null;
			}
		}

		// Température de consigne - Mode Hors-gel
		IStateDescriptor stateTempSetPointModeFreezout = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.SETPOINT_MODE_FREEZEOUT.toString());
		if ((stateTempSetPointModeFreezout != null)
				&& (stateTempSetPointModeFreezout.getValue(0) != null)
				&& (stateTempSetPointModeFreezout.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeFreezout.getValue(0).setValue(
					stateTempSetPointModeFreezout.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeFreezout = NumberFormat
						.getInstance(Locale.US)
						.parse(stateTempSetPointModeFreezout.getValue(0)
								.getValue()).floatValue();
				setpointModeFreezoutUnit = stateTempSetPointModeFreezout
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeFreezout = null;
			}
		}

		// Température de consigne - Mode Eco
		IStateDescriptor stateTempSetPointModeEco = state.getState(
				ignoredEndpoints, DeviceStateEnum.SETPOINT_MODE_ECO.toString());
		if ((stateTempSetPointModeEco != null)
				&& (stateTempSetPointModeEco.getValue(0) != null)
				&& (stateTempSetPointModeEco.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeEco.getValue(0).setValue(
					stateTempSetPointModeEco.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeEco = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeEco.getValue(0).getValue())
						.floatValue();
				setpointModeEcoUnit = stateTempSetPointModeEco.getValue(0)
						.getUnit();
			} catch (ParseException e) {
				setpointModeEco = null;
			}
		}
		// Température de consigne - Mode Confort-1
		IStateDescriptor stateTempSetPointModeConfortMinus1 = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.SETPOINT_MODE_CONFORT_MINUS_1.toString());
		if ((stateTempSetPointModeConfortMinus1 != null)
				&& (stateTempSetPointModeConfortMinus1.getValue(0) != null)
				&& (stateTempSetPointModeConfortMinus1.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeConfortMinus1.getValue(0).setValue(
					stateTempSetPointModeConfortMinus1.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeConfortMinus1 = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeConfortMinus1.getValue(0)
								.getValue()).floatValue();
				setpointModeConfortMinus1Unit = stateTempSetPointModeConfortMinus1
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeConfortMinus1 = null;
			}
		}
		// Température de consigne - Mode Confort-2
		IStateDescriptor stateTempSetPointModeConfortMinus2 = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.SETPOINT_MODE_CONFORT_MINUS_2.toString());
		if ((stateTempSetPointModeConfortMinus2 != null)
				&& (stateTempSetPointModeConfortMinus2.getValue(0) != null)
				&& (stateTempSetPointModeConfortMinus2.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeConfortMinus2.getValue(0).setValue(
					stateTempSetPointModeConfortMinus2.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeConfortMinus2 = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeConfortMinus2.getValue(0)
								.getValue()).floatValue();
				setpointModeConfortMinus2Unit = stateTempSetPointModeConfortMinus2
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeConfortMinus2 = null;
			}
		}
		// Température de consigne - Mode Confort
		IStateDescriptor stateTempSetPointModeConfort = state
				.getState(ignoredEndpoints,
						DeviceStateEnum.SETPOINT_MODE_CONFORT.toString());
		if ((stateTempSetPointModeConfort != null)
				&& (stateTempSetPointModeConfort.getValue(0) != null)
				&& (stateTempSetPointModeConfort.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeConfort.getValue(0).setValue(
					stateTempSetPointModeConfort.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeConfort = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeConfort.getValue(0)
								.getValue()).floatValue();
				setpointModeConfortUnit = stateTempSetPointModeConfort
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeConfort = null;
			}
		}

		// Température de consigne - Mode Manuel
		IStateDescriptor stateTempSetPointModeManual = state.getState(
				ignoredEndpoints, DeviceStateEnum.SETPOINT_MODE_MANUAL.toString());
		if ((stateTempSetPointModeManual != null)
				&& (stateTempSetPointModeManual.getValue(0) != null)
				&& (stateTempSetPointModeManual.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeManual.getValue(0).setValue(
					stateTempSetPointModeManual.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeManual = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeManual.getValue(0).getValue())
						.floatValue();
				setpointModeManualUnit = stateTempSetPointModeManual.getValue(0)
						.getUnit();
			} catch (ParseException e) {
				setpointModeManual = null;
			}
		}
		// Température de consigne - Mode Programmé
		IStateDescriptor stateTempSetPointModeProgram = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.SETPOINT_MODE_PROGRAM.toString());
		if ((stateTempSetPointModeProgram != null)
				&& (stateTempSetPointModeProgram.getValue(0) != null)
				&& (stateTempSetPointModeProgram.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeProgram.getValue(0).setValue(
					stateTempSetPointModeProgram.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeProgram = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeProgram.getValue(0).getValue())
						.floatValue();
				setpointModeProgramUnit = stateTempSetPointModeProgram
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeProgram = null;
			}
		}

		// Température de consigne - Mode Absence
		IStateDescriptor stateTempSetPointModeAway = state.getState(
				ignoredEndpoints, DeviceStateEnum.SETPOINT_MODE_AWAY.toString());
		if ((stateTempSetPointModeAway != null)
				&& (stateTempSetPointModeAway.getValue(0) != null)
				&& (stateTempSetPointModeAway.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeAway.getValue(0).setValue(
					stateTempSetPointModeAway.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeAway = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeAway.getValue(0).getValue())
						.floatValue();
				setpointModeAwayUnit = stateTempSetPointModeAway.getValue(0)
						.getUnit();
			} catch (ParseException e) {
				setpointModeAway = null;
			}
		}

		// Température de consigne - Mode Reduit
		IStateDescriptor stateTempSetPointModeReduced = state
				.getState(ignoredEndpoints,
						DeviceStateEnum.SETPOINT_MODE_REDUCED.toString());
		if ((stateTempSetPointModeReduced != null)
				&& (stateTempSetPointModeReduced.getValue(0) != null)
				&& (stateTempSetPointModeReduced.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeReduced.getValue(0).setValue(
					stateTempSetPointModeReduced.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeReduced = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeReduced.getValue(0)
								.getValue()).floatValue();
				setpointModeReducedUnit = stateTempSetPointModeReduced
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeReduced = null;
			}
		}

		// Température de consigne - Mode Protection
		IStateDescriptor stateTempSetPointModeProtect = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.SETPOINT_MODE_PROTECT.toString());
		if ((stateTempSetPointModeProtect != null)
				&& (stateTempSetPointModeProtect.getValue(0) != null)
				&& (stateTempSetPointModeProtect.getValue(0).getValue() != null)) {
			// Remplacement des virgules par des points
			stateTempSetPointModeProtect.getValue(0).setValue(
					stateTempSetPointModeProtect.getValue(0).getValue()
							.replace(',', '.'));
			try {
				setpointModeProtect = NumberFormat.getInstance(Locale.US)
						.parse(stateTempSetPointModeProtect.getValue(0).getValue())
						.floatValue();
				setpointModeProtectUnit = stateTempSetPointModeProtect
						.getValue(0).getUnit();
			} catch (ParseException e) {
				setpointModeProtect = null;
			}
		}
		
		// Fonction
		IStateDescriptor stateFunction = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERMOSTAT_FUNCTION.toString());
		// The function falls back to TEMPCTRLUNIT_FUNCTION when THERMOSTAT_FUNCTION is absent or
		// has no first value. The flag follows whichever descriptor is finally chosen.
		if ((stateFunction == null) || (stateFunction.getValue(0) == null)) {
			stateFunction = state.getState(ignoredEndpoints,
					DeviceStateEnum.TEMPCTRLUNIT_FUNCTION.toString());
		}
		if (stateFunction != null) {
			stateFunctionEnabled = true;
		}
		if ((stateFunction != null) && (stateFunction.getValue(0) != null)) {
			function = EnumHelper.getEnumFromString(
							ThermFunctionEnum.class, stateFunction.getValue(0).getValue());
		}

		// Décalage de consigne
		IStateDescriptor stateOffset = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERMOSTAT_OFFSET.toString());
		if (stateOffset != null) {
			stateOffsetEnabled = true;
		}
		if ((stateOffset != null) && (stateOffset.getValue(0) != null)) {
			offset = EnumHelper.getEnumFromString(ThermOffsetEnum.class,
							stateOffset.getValue(0).getValue());
		}

		// Régulation active ?
		IStateDescriptor stateRegulationOn = state.getState(ignoredEndpoints,
				DeviceStateEnum.REGULATION_ON.toString());
		if ((stateRegulationOn != null) && (stateRegulationOn.getValue(0) != null)) {
			// Boolean.parseBoolean gives true only for "true" in any letter case. "1", "on", "yes"
			// or a null string all give false. The same holds for every boolean state read below.
			isRegulationOn = Boolean.parseBoolean(stateRegulationOn.getValue(0).getValue());
		}

		// La fonction est-elle allumée
		IStateDescriptor stateOnOff = state.getState(ignoredEndpoints,
				DeviceStateEnum.THERMOSTAT.toString());
		// stateThermostatEnabled follows THERMOSTAT alone and is set even when it has no value.
		// stateOnOffEnabled, below, needs a value from some kind in the chain.
		if (stateOnOff != null) {
			stateThermostatEnabled = true;
		}
		// The on/off value falls back, in order, to STATE_HEATER, STATE_TOWELRAIL, STATE_FURNACE,
		// DEVC_CUMULUS and DEVC_FLOOR_HEATING. Each one is tried only while the previous result is
		// absent or has no first value.
		if ((stateOnOff == null) || (stateOnOff.getValue(0) == null)) {
			stateOnOff = state.getState(ignoredEndpoints,
					DeviceStateEnum.STATE_HEATER.toString());
		}
		if ((stateOnOff == null) || (stateOnOff.getValue(0) == null)) {
			stateOnOff = state.getState(ignoredEndpoints,
					DeviceStateEnum.STATE_TOWELRAIL.toString());
		}
		if ((stateOnOff == null) || (stateOnOff.getValue(0) == null)) {
			stateOnOff = state.getState(ignoredEndpoints,
					DeviceStateEnum.STATE_FURNACE.toString());
		}
		if ((stateOnOff == null) || (stateOnOff.getValue(0) == null)) {
			stateOnOff = state.getState(ignoredEndpoints,
					DeviceStateEnum.DEVC_CUMULUS.toString());
		}
		if ((stateOnOff == null) || (stateOnOff.getValue(0) == null)) {
			stateOnOff = state.getState(ignoredEndpoints,
					DeviceStateEnum.DEVC_FLOOR_HEATING.toString());
		}
		// isOn comes from the first kind in the chain with a value, and only then is
		// stateOnOffEnabled set.
		if ((stateOnOff != null) && (stateOnOff.getValue(0) != null)) {
			isOn = Boolean.parseBoolean(stateOnOff.getValue(0).getValue());
			stateOnOffEnabled = true;
		}

		// État vérouillé
		IStateDescriptor stateLocked = state.getState(ignoredEndpoints,
				DeviceStateEnum.LOCKED.toString());
		if ((stateLocked != null) && (stateLocked.getValue(0) != null)) {
			isLocked = Boolean.parseBoolean(stateLocked.getValue(0).getValue());
		}

		// Consigne à 6 positions
		IStateDescriptor stateSp6 = state.getState(ignoredEndpoints,
				DeviceStateEnum.SETPOINT_6POS.toString());
		// The position and authorisation flags are set only when a value exists. This differs from
		// the mode flags above, which follow the state's presence alone.
		if ((stateSp6 != null) && (stateSp6.getValue(0) != null)) {
			setPoint6Pos = EnumHelper.getEnumFromString(
							ThermSetPoint6PosEnum.class, stateSp6.getValue(0).getValue());
			stateSetPoint6PosEnabled = true;
		}

		// Consigne à 5 positions
		IStateDescriptor stateSp5 = state.getState(ignoredEndpoints,
				DeviceStateEnum.SETPOINT_5POS.toString());
		if ((stateSp5 != null) && (stateSp5.getValue(0) != null)) {
			setPoint5Pos = EnumHelper.getEnumFromString(
							ThermSetPoint5PosEnum.class, stateSp5.getValue(0).getValue());
			stateSetPoint5PosEnabled = true;
		}

		// Consigne à 3 positions
		IStateDescriptor stateSp3 = state.getState(ignoredEndpoints,
				DeviceStateEnum.SETPOINT_3POS.toString());
		if ((stateSp3 != null) && (stateSp3.getValue(0) != null)) {
			setPoint3Pos = EnumHelper.getEnumFromString(
							ThermSetPoint3PosEnum.class, stateSp3.getValue(0).getValue());
			stateSetPoint3PosEnabled = true;
		}

		// Autorisation 4 positions
		IStateDescriptor stateAuth = state.getState(ignoredEndpoints,
				DeviceStateEnum.AUTH_4POS.toString());
		if ((stateAuth != null) && (stateAuth.getValue(0) != null)) {
			thermAuth = EnumHelper.getEnumFromString(ThermAuthEnum.class,
							stateAuth.getValue(0).getValue());
			stateAuth4PosEnabled = true;
		}

		// Autorisation de chauffe
		IStateDescriptor stateAuthHeat = state.getState(ignoredEndpoints,
				DeviceStateEnum.AUTH_HEAT.toString());
		// AUTH_HEAT and AUTH_COOL both write isHeatCoolOn, and cool is read second, so when both
		// carry a value, cool wins. For example, heat "true" with cool "false" gives false. Each
		// keeps its own enabled flag.
		if ((stateAuthHeat != null) && (stateAuthHeat.getValue(0) != null)) {
			isHeatCoolOn = Boolean.parseBoolean(stateAuthHeat.getValue(0)
					.getValue());
			stateAuthHeatEnabled = true;
		}

		// Autorisation de climatisation
		IStateDescriptor stateAuthCool = state.getState(ignoredEndpoints,
				DeviceStateEnum.AUTH_COOL.toString());
		if ((stateAuthCool != null) && (stateAuthCool.getValue(0) != null)) {
			isHeatCoolOn = Boolean.parseBoolean(stateAuthCool.getValue(0)
					.getValue());
			stateAuthCoolEnabled = true;
		}

		// Indication de flag anti-frost
		IStateDescriptor stateFlagAntifrost = state.getState(ignoredEndpoints,
				DeviceStateEnum.FLAG_ANTI_FROST.toString());
		// stateFlagOrFaultEnabled is shared by the two flags and three faults. Any one of them
		// with a value makes it true.
		if ((stateFlagAntifrost != null)
				&& (stateFlagAntifrost.getValue(0) != null)) {
			flagAntiFrost = Boolean.parseBoolean(stateFlagAntifrost.getValue(0)
					.getValue());
			stateFlagOrFaultEnabled = true;
		}

		// Indication de flag entrance
		IStateDescriptor stateFlagEntrance = state.getState(ignoredEndpoints,
				DeviceStateEnum.FLAG_ENTRANCE.toString());
		if ((stateFlagEntrance != null) && (stateFlagEntrance.getValue(0) != null)) {
			flagEntrance = Boolean.parseBoolean(stateFlagEntrance.getValue(0)
					.getValue());
			stateFlagOrFaultEnabled = true;
		}

		// Fault sonde TSR
		IStateDescriptor stateFaultTsr = state.getState(ignoredEndpoints,
				DeviceStateEnum.FAULT_TSR.toString());
		if ((stateFaultTsr != null) && (stateFaultTsr.getValue(0) != null)) {
			faultTSR = Boolean.parseBoolean(stateFaultTsr.getValue(0).getValue());
			stateFlagOrFaultEnabled = true;
		}

		// Fault sonde TSSC
		IStateDescriptor stateFaultTssc = state.getState(ignoredEndpoints,
				DeviceStateEnum.FAULT_TSSC.toString());
		if ((stateFaultTssc != null) && (stateFaultTssc.getValue(0) != null)) {
			faultTSSC = Boolean.parseBoolean(stateFaultTssc.getValue(0)
					.getValue());
			stateFlagOrFaultEnabled = true;
		}

		// fault sonde TSOC
		IStateDescriptor stateFaultTsoc = state.getState(ignoredEndpoints,
				DeviceStateEnum.FAULT_TSOC.toString());
		if ((stateFaultTsoc != null) && (stateFaultTsoc.getValue(0) != null)) {
			faultTSOC = Boolean.parseBoolean(stateFaultTsoc.getValue(0)
					.getValue());
			stateFlagOrFaultEnabled = true;
		}

		// État démarré
		IStateDescriptor stateStarted = state.getState(ignoredEndpoints,
				DeviceStateEnum.STARTED.toString());
		if ((stateStarted != null) && (stateStarted.getValue(0) != null)) {
			isStarted = Boolean.parseBoolean(stateStarted.getValue(0).getValue());
		}

		// Mode de la climatisation
		IStateDescriptor stateClimMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.CLIM_MODE.toString());
		if ((stateClimMode != null) && (stateClimMode.getValue(0) != null)) {
			climMode = EnumHelper.getEnumFromString(ClimModeEnum.class,
							stateClimMode.getValue(0).getValue());
		}

		// Vitesse actuelle
		IStateDescriptor stateCurrentSpeed = state.getState(ignoredEndpoints,
				DeviceStateEnum.CURRENT_SPEED.toString());
		// CURRENT_SPEED_2 is read only when CURRENT_SPEED is absent or has no first value.
		if ((stateCurrentSpeed == null) || (stateCurrentSpeed.getValue(0) == null)) {
			stateCurrentSpeed = state.getState(ignoredEndpoints,
					DeviceStateEnum.CURRENT_SPEED_2.toString());
		}
		// The speed is parsed only for a NUMERIC state; any other data type leaves currentSpeedNum
		// as it was. Integer.parseInt takes whole numbers only, so "2.0", " 2" or a null string
		// fails and clears it to null.
		if ((stateCurrentSpeed != null) && (stateCurrentSpeed.getValue(0) != null)
				&& (stateCurrentSpeed.getData_type() == StateDataTypeEnum.NUMERIC)) {
			try {
				currentSpeedNum = Integer.parseInt(stateCurrentSpeed.getValue(0)
						.getValue());
			} catch (NumberFormatException e) {
				currentSpeedNum = null;
			}
		}

		// Vitesse du ventilateur (z-wave)
		IStateDescriptor stateFanSpeed = state.getState(ignoredEndpoints,
				DeviceStateEnum.FAN_SPEED.toString());
		if ((stateFanSpeed != null) && (stateFanSpeed.getValue(0) != null)) {
			fanSpeed = EnumHelper.getEnumFromString(
							ZWaveFanSpeedEnum.class, stateFanSpeed.getValue(0).getValue());
		}

		// Position des louvers
		IStateDescriptor stateLouverPosition = state.getState(ignoredEndpoints,
				DeviceStateEnum.LOUVER_POSITION.toString());
		if (stateLouverPosition != null) {
			stateLouverPositionEnabled = true;
		}
		if ((stateLouverPosition != null) && (stateLouverPosition.getValue(0) != null)) {
			louverPosition = EnumHelper.getEnumFromString(
							LouverPositionEnum.class, stateLouverPosition.getValue(0)
									.getValue());
		}

		// Capacités HVAC
		IStateDescriptor stateHvacCapabilities = state.getState(
				ignoredEndpoints, DeviceStateEnum.HVAC_CAPABILITIES.toString());
		// hvacCapabilities has no enabled flag and is read into the same HvacModeEnum type as the
		// current mode.
		if ((stateHvacCapabilities != null)
				&& (stateHvacCapabilities.getValue(0) != null)) {
			hvacCapabilities = EnumHelper.getEnumFromString(
							HvacModeEnum.class, stateHvacCapabilities.getValue(0)
									.getValue());
		}
		
		// Mode HVAC actuel
		IStateDescriptor stateHvacMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.HVAC_MODE.toString());
		if (stateHvacMode != null) {
			stateHvacModeEnabled = true;
		}
		if ((stateHvacMode != null) && (stateHvacMode.getValue(0) != null)) {
			hvacMode = EnumHelper.getEnumFromString(HvacModeEnum.class,
							stateHvacMode.getValue(0).getValue());
		}
		
		// Mode away
		IStateDescriptor stateAwayMode = state.getState(ignoredEndpoints,
				DeviceStateEnum.AWAY_MODE.toString());
		if (stateAwayMode != null) {
			stateAwayModeEnabled = true;
		}
		if ((stateAwayMode != null) && (stateAwayMode.getValue(0) != null)) {
			awayMode = EnumHelper.getEnumFromString(AwayModeEnum.class,
							stateAwayMode.getValue(0).getValue());
		}

		// Température de confort haute
		IStateDescriptor stateTempConfortConstHigh = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.TEMP_CONFORTCONSTHIGH.toString());
		// The shared flag turns true once a high or low value object exists, even when its string
		// is null. stateConstHighAndLowEnabled can therefore be true with both temperatures unset.
		if ((stateTempConfortConstHigh != null)
				&& (stateTempConfortConstHigh.getValue(0) != null)) {
			stateConstHighAndLowEnabled = true;
			if (stateTempConfortConstHigh.getValue(0).getValue() != null) {
				// Remplacement des virgules par des points
				stateTempConfortConstHigh.getValue(0).setValue(
						stateTempConfortConstHigh.getValue(0).getValue()
								.replace(',', '.'));
				try {
					confortHighTemperature = NumberFormat
							.getInstance(Locale.US)
							.parse(stateTempConfortConstHigh.getValue(0).getValue())
							.floatValue();
					confortHighTemperatureUnit = stateTempConfortConstHigh
							.getValue(0).getUnit();
				} catch (ParseException e) {
					confortHighTemperature = null;
				}
			}
		}
		// Température de confort basse
		IStateDescriptor stateTempConfortConstLow = state.getState(
				ignoredEndpoints,
				DeviceStateEnum.TEMP_CONFORTCONSTLOW.toString());
		if ((stateTempConfortConstLow != null)
				&& (stateTempConfortConstLow.getValue(0) != null)) {
			stateConstHighAndLowEnabled = true;
			if (stateTempConfortConstLow.getValue(0).getValue() != null) {
				// Remplacement des virgules par des points
				stateTempConfortConstLow.getValue(0).setValue(
						stateTempConfortConstLow.getValue(0).getValue()
								.replace(',', '.'));
				try {
					confortLowTemperature = NumberFormat
							.getInstance(Locale.US)
							.parse(stateTempConfortConstLow.getValue(0).getValue())
							.floatValue();
					confortLowTemperatureUnit = stateTempConfortConstLow
							.getValue(0).getUnit();
				} catch (ParseException e) {
					confortLowTemperature = null;
				}
			}
		}

		// Humidité
		IStateDescriptor stateHumidity = state.getState(ignoredEndpoints,
				DeviceStateEnum.HUMIDITY.toString());
		// Humidity gets no comma swap and is parsed as a whole number: "45" gives 45, while "45.5"
		// or "45,5" clears humidity to null. This method does not update humidityUnit from the
		// state, so it stays "%".
		if ((stateHumidity != null) && (stateHumidity.getValue(0) != null)) {
			try {
				humidity = Integer.parseInt(stateHumidity.getValue(0).getValue());
			} catch (NumberFormatException e) {
				humidity = null;
			}
		}

		return;
	}

}
