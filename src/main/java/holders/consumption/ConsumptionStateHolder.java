/*
 * Turns a device's metering states into display text and tariff fields after the base state
 * handling. stateManagement picks one main reading from a fixed priority list, sometimes with a
 * paired sub reading, turns decimal commas into dots, then formats both through getFormatValue. It
 * also reads the subscribed amperage and the tariff option and period. A field is overwritten only
 * when its state is found, so values from an earlier call otherwise persist.
 */
package holders.consumption;

import helpers.EnumHelper;

import holders.StateHolder;

import java.util.List;

import model.consumption.teleinfo.OptionTarifaireEnum;
import model.consumption.teleinfo.PeriodeTarifaireEnum;
import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

public class ConsumptionStateHolder extends StateHolder {

	public String mainValue = null;
	public String subValue = null;
	public Integer intensiteSouscrite = null;
	public String intensiteSouscriteUnit = null;
	public OptionTarifaireEnum optionTarifaire = null;
	public PeriodeTarifaireEnum periodeTarifaire = null;

	public ConsumptionStateHolder() {
		super(new DeviceStateEnum[] { DeviceStateEnum.VALUE, DeviceStateEnum.VOLTAGE, DeviceStateEnum.POWER, DeviceStateEnum.POWER_ACTIVE, DeviceStateEnum.FREQUENCY,
				DeviceStateEnum.AMPERAGE, DeviceStateEnum.GENERAL_VALUE, DeviceStateEnum.REALTIME_VALUE, DeviceStateEnum.ISOUSC, DeviceStateEnum.OPTARIF,
				DeviceStateEnum.CURRENT_TARIF_PERIOD });
	}

	@Override
	public void stateManagement(IObjectWithState object, List<DeviceStateEnum> statusFilter, boolean sortStateList) {
		super.stateManagement(object, statusFilter, sortStateList);

		// Gestion des status
		if (object != null && object.getStates() != null) {
			IStateDescriptor stateMainValue = null;
			IStateDescriptor stateSubValue = null;

			// Main value
			stateMainValue = object.getState(statusFilter, DeviceStateEnum.VALUE.toString());
			// Priority runs VALUE, VOLTAGE, POWER, FREQUENCY, AMPERAGE, GENERAL_VALUE,
			// REALTIME_VALUE, POWER_ACTIVE, and the first one found wins; a sub reading is fetched
			// only for POWER (paired with POWER_ACTIVE) and GENERAL_VALUE (paired with
			// REALTIME_VALUE).
			if (stateMainValue == null) stateMainValue = object.getState(statusFilter, DeviceStateEnum.VOLTAGE.toString());
			if (stateMainValue == null) {
				stateMainValue = object.getState(statusFilter, DeviceStateEnum.POWER.toString());
				if (stateMainValue != null) {
					// Sub value
					stateSubValue = object.getState(statusFilter, DeviceStateEnum.POWER_ACTIVE.toString());
				}
			}
			if (stateMainValue == null) stateMainValue = object.getState(statusFilter, DeviceStateEnum.FREQUENCY.toString());
			if (stateMainValue == null) stateMainValue = object.getState(statusFilter, DeviceStateEnum.AMPERAGE.toString());
			if (stateMainValue == null) {
				stateMainValue = object.getState(statusFilter, DeviceStateEnum.GENERAL_VALUE.toString());
				if (stateMainValue != null) {
					// Sub value
					stateSubValue = object.getState(statusFilter, DeviceStateEnum.REALTIME_VALUE.toString());
				}
			}
			if (stateMainValue == null) stateMainValue = object.getState(statusFilter, DeviceStateEnum.REALTIME_VALUE.toString());
			if (stateMainValue == null) stateMainValue = object.getState(statusFilter, DeviceStateEnum.POWER_ACTIVE.toString());

			if (stateMainValue != null && stateMainValue.getValue(0) != null && stateMainValue.getValue(0).getValue() != null) {
				// The comma-to-dot rewrite is written back into the state's own value descriptor,
				// so Double.parseDouble in getFormatValue accepts a value such as "12,5", and
				// later readers of that descriptor see "12.5".
				stateMainValue.getValue(0).setValue(stateMainValue.getValue(0).getValue().replace(',', '.'));
				mainValue = getFormatValue(stateMainValue.getValue(0));
			}
			if (stateSubValue != null && stateSubValue.getValue(0) != null && stateSubValue.getValue(0).getValue() != null) {
				stateSubValue.getValue(0).setValue(stateSubValue.getValue(0).getValue().replace(',', '.'));
				subValue = getFormatValue(stateSubValue.getValue(0));
			}

			IStateDescriptor loc_intensiteSouscriteState = object.getState(statusFilter, DeviceStateEnum.ISOUSC.toString());
			if (loc_intensiteSouscriteState != null && loc_intensiteSouscriteState.getValue(0) != null) {
				try {
					// On a non-integer value the amperage becomes null, while
					// intensiteSouscriteUnit keeps whatever it held before.
					intensiteSouscrite = Integer.parseInt(loc_intensiteSouscriteState.getValue(0).getValue());
					intensiteSouscriteUnit = loc_intensiteSouscriteState.getValue(0).getUnit();
				} catch (NumberFormatException nfe) {
					intensiteSouscrite = null;
				}
			}

			IStateDescriptor loc_optionTarifaire = object.getState(statusFilter, DeviceStateEnum.OPTARIF.toString());
			if (loc_optionTarifaire != null && loc_optionTarifaire.getValue(0) != null) {
				optionTarifaire = EnumHelper.getEnumFromString(OptionTarifaireEnum.class, loc_optionTarifaire.getValue(0).getValue());
			}

			IStateDescriptor loc_periodeTarifaire = object.getState(statusFilter, DeviceStateEnum.CURRENT_TARIF_PERIOD.toString());
			if (loc_periodeTarifaire != null && loc_periodeTarifaire.getValue(0) != null) {
				periodeTarifaire = EnumHelper.getEnumFromString(PeriodeTarifaireEnum.class, loc_periodeTarifaire.getValue(0).getValue());
			}
		}
	}

	/**
	 * Parses the text as a double, falling back to 0.0 when it cannot be parsed, and appends the
	 * unit if there is one. Two decimals are shown only when there is a fractional part and the
	 * value is at most 1000: "12.346" gives "12.35", "3.0" gives "3", and "1500.7" gives "1501".
	 * The decimal separator follows the default locale used by String.format.
	 */
	private String getFormatValue(ValueDescriptor value) {
		Double doubleVal = 0.0;
		Double tmpDouble;
		try {
			doubleVal = Double.parseDouble(value.getValue());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// For negative values the difference is negative but still non-zero, so they also get two
		// decimals; for example -2.5 gives -0.5.
		tmpDouble = Double.valueOf(doubleVal - doubleVal.intValue());
		boolean hasDecimal = tmpDouble != 0 && !(doubleVal > 1000);
		int decimal = (hasDecimal) ? 2 : 0;

		return String.format("%." + decimal + "f", doubleVal) + ((value.getUnit() != null) ? value.getUnit() : "");
	}

}
