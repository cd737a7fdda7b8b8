/*
 * Reads an environmental sensor's temperature, humidity, CO2, noise, pressure and health-index
 * states into public fields, then maps those readings to health colours. stateManagement lets the
 * base class run first, then looks up each reading by its enum name through the given filter. It
 * turns a decimal comma into a dot and parses the text in US number format. A successful parse
 * stores the value and its unit and sets the matching enabled flag. The colour getters read these
 * fields afterwards and compare them with fixed thresholds, falling back to the healthy colour
 * when a reading is null. Enabled flags are only ever set to true here, so once a reading has been
 * seen its flag stays on.
 */
package holders.sensor;

import helpers.EnumHelper;

import holders.StateHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import model.device.IObjectWithState;
import model.sensor.HealthIndexEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class SensorNetatmoStateHolder extends StateHolder {

    //region Members
    public boolean stateTemperatureEnabled = false;
    public boolean stateHumidityEnabled = false;
    public boolean stateCo2Enabled = false;
    public boolean stateNoiseEnabled = false;
    public boolean statePressureEnabled = false;
    public boolean stateHealthIndexEnabled = false;
    public Float temperature = null;
    /**
     * Default unit labels, used until a state supplies its own; a successful parse replaces them
     * with whatever getUnit returns.
     */
    public String temperatureUnit = "°";
    public Float humidity = null;
    public String humidityUnit = "%";
    public Float co2 = null;
    public String co2Unit = "ppm";
    public Float noise = null;
    public String noiseUnit = "dB";
    public Float pressure = null;
    public String pressureUnit = "mbar";
    public HealthIndexEnum healthIndex = null;
    //endregion

    //region Public methods
    @Override
    public void stateManagement(IObjectWithState deviceObject, List<DeviceStateEnum> myStatesFilter, boolean lightChange) {
        super.stateManagement(deviceObject, myStatesFilter, lightChange);
        if (deviceObject == null || deviceObject.getStates() == null) {
            return;
        }

        // One variable is reused for every reading.
        IStateDescriptor state;
        // Update temperature
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.TEMPERATURE.toString());
        if (state != null && state.getValue(0) != null) {
            // Rewrites the value on the state object itself, so later readers of the same
            // descriptor also see the dot. For example, "21,5" becomes "21.5", which the US parser
            // reads as 21.5.
            state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
            try {
                // NumberFormat.parse reads from the start of the text and stops at the first
                // character it cannot use, so "21.5C" still yields 21.5. It throws only when no
                // leading number exists.
                temperature = NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).floatValue();
                temperatureUnit = state.getValue(0).getUnit();
                stateTemperatureEnabled = true;
            } catch (ParseException e) {
                // On failure only the value is cleared; the enabled flag and the unit keep
                // whatever they held before.
                temperature = null;
            }
        }
        // Update humidity
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.HUMIDITY.toString());
        if (state != null && state.getValue(0) != null) {
            state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
            try {
                humidity = NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).floatValue();
                humidityUnit = state.getValue(0).getUnit();
                stateHumidityEnabled = true;
            } catch (ParseException e) {
                humidity = null;
            }
        }
        // Update CO2
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.CO2.toString());
        if (state != null && state.getValue(0) != null) {
            state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
            try {
                co2 = NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).floatValue();
                co2Unit = state.getValue(0).getUnit();
                stateCo2Enabled = true;
            } catch (ParseException e) {
                co2 = null;
            }
        }
        // Update noise
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.NOISE.toString());
        if (state != null && state.getValue(0) != null) {
            state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
            try {
                noise = NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).floatValue();
                noiseUnit = state.getValue(0).getUnit();
                stateNoiseEnabled = true;
            } catch (ParseException e) {
                noise = null;
            }
        }
        // Update pressure
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.PRESSURE.toString());
        if (state != null && state.getValue(0) != null) {
            state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
            try {
                pressure = NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).floatValue();
                pressureUnit = state.getValue(0).getUnit();
                statePressureEnabled = true;
            } catch (ParseException e) {
                pressure = null;
            }
        }
        // Update health index
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.HEALTH_INDEX.toString());
        if (state != null && state.getValue(0) != null) {
            // The flag is set before conversion, so it is on even when the text matches no
            // HealthIndexEnum constant.
            stateHealthIndexEnabled = true;
            healthIndex = EnumHelper.getEnumFromString(HealthIndexEnum.class, state.getValue(0).getValue());
        }
    }

    /**
     * The unit is not consulted. For example, 1200 is at least 1150 but below 1400, so it gives
     * FAIR; anything below 900 gives HEALTHY.
     */
    public int getCo2Color() {
        if (co2 != null) {
            if (co2 >= 1600f) return HealthIndexEnum.UNHEALTHY.getColor();
            if (co2 >= 1400f) return HealthIndexEnum.POOR.getColor();
            if (co2 >= 1150f) return HealthIndexEnum.FAIR.getColor();
            if (co2 >= 900f) return HealthIndexEnum.FINE.getColor();
        }
        return HealthIndexEnum.HEALTHY.getColor();
    }

    /**
     * The bands widen around 40–50 on both sides. For example, 65 is above 60 but not above 70, so
     * it gives FAIR, and 45 gives HEALTHY.
     */
    public int getHumidityColor() {
        if (humidity != null) {
            if (humidity < 15f || humidity > 80f) return HealthIndexEnum.UNHEALTHY.getColor();
            if (humidity < 20f || humidity > 70f) return HealthIndexEnum.POOR.getColor();
            if (humidity < 30f || humidity > 60f) return HealthIndexEnum.FAIR.getColor();
            if (humidity < 40f || humidity > 50f) return HealthIndexEnum.FINE.getColor();
        }
        return HealthIndexEnum.HEALTHY.getColor();
    }

    /**
     * For example, 55 is at least 50 but below 65, so it gives FINE.
     */
    public int getNoiseColor() {
        if (noise != null) {
            if (noise >= 80f) return HealthIndexEnum.UNHEALTHY.getColor();
            if (noise >= 70f) return HealthIndexEnum.POOR.getColor();
            if (noise >= 65f) return HealthIndexEnum.FAIR.getColor();
            if (noise >= 50f) return HealthIndexEnum.FINE.getColor();
        }
        return HealthIndexEnum.HEALTHY.getColor();
    }

    public int getTemperatureColor() {
        if (temperature != null) {
            Float temp = temperature;
            // Only the exact text "°F" triggers conversion; every other unit is treated as
            // Celsius.
            if (temperatureUnit != null && temperatureUnit.equals("°F")) {
                // In this case, we need to convert °F into °C
                temp = (temperature - 32f) / 1.8f;
            }
            // For example, 25°C is above 23 but not above 26, so it ends at FINE; 14.9 falls here
            // as UNHEALTHY.
            if (temp < 15f || temp > 29f) return HealthIndexEnum.UNHEALTHY.getColor();
            if (temp < 16f || temp > 27f) return HealthIndexEnum.POOR.getColor();
            if (temp < 17f || temp > 26f) return HealthIndexEnum.FAIR.getColor();
            if (temp < 18f || temp > 23f) return HealthIndexEnum.FINE.getColor();
        }
        return HealthIndexEnum.HEALTHY.getColor();
    }
    //endregion
}
