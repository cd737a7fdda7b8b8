/*
 * Renders a small dashboard widget for heating and cooling devices by choosing a state icon and up
 * to two text labels from the fields of a HeatingCoolingStateHolder. The constructor inflates the
 * layout and binds the view fields, and the two getter overrides expose this widget's own state
 * and permission holders. refreshUI reads those holders and picks an icon, a main label and a sub
 * label in one switch on the device class, then applies them to the views in one shared block. For
 * ambiance thermostats it also sets the inherited flags isX3d, isNest, isZwave, isBticino and
 * isNetatmo from enabled states and actions. Every path through refreshUI ends by calling the base
 * class refreshUI.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.ArrayList;
import java.util.List;

import model.device.Ambiance;
import model.device.DeviceTypeEnum;
import model.heatingcooling.ClimModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.state.StateDescriptor;

/**
 * Owns one action-permission holder and one heating/cooling state holder for its whole lifetime,
 * and makes every display decision in refreshUI from their fields.
 */
public class SmallThermostatDisp extends SmallWidgetDisp {

    /**
     * Permission flags; refreshUI reads the actionNetatmoHeatMode flags to decide isNetatmo.
     */
    protected ThermostatActionPermHolder actionPermHolder;
    /**
     * Current device state, read by every branch of refreshUI, where a null field is treated as
     * absent and contributes nothing to the icon or labels.
     */
    protected HeatingCoolingStateHolder stateHolder;
    /**
     * Overlay image on the state icon; it is shown only for a virtual thermostat whose isOn is
     * true, and only while an icon is shown at all.
     */
    protected ImageView ivStateIconFlagOver;

    /**
     * Creates fresh holders, then inflates the layout into this view with attachToRoot true, so
     * the findViewById calls below resolve the inflated children on this widget itself.
     */
    public SmallThermostatDisp(Project project, DeviceDescriptor device, WidgetDescriptor wdesc, boolean isPageStatic) {
        super(project, device, wdesc,isPageStatic);
        actionPermHolder = new ThermostatActionPermHolder();
        stateHolder = new HeatingCoolingStateHolder();
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);
        ivStateIconFlagOver = (ImageView) findViewById(R.id.ivStateIconFlagOver);
        // Called only after every view field has been assigned, so code run from onFinishInflate
        // sees bound views rather than nulls.
        onFinishInflate();
    }

    /**
     * Returns the instance created in the constructor, the same one refreshUI reads its action
     * flags from.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * Always reports success and does no work of its own.
     */
    @Override
    protected boolean initStateValue() {
        return true;
    }

    /**
     * Does nothing for any state; values reach the display only through the holder fields that
     * refreshUI reads.
     */
    @Override
    protected void initOneState(StateDescriptor state) {
    }

    /**
     * Computes iconId, mainLabel, subLabel, hasState and flagOver in one switch on the device
     * class, then applies them in a shared block. An iconId of 0 means no icon and hides the icon
     * container, and a null label means no text.
     */
    @Override
    protected void refreshUI() {
        // Radiators use only the base rendering; the early return keeps the custom switch and the
        // shared view updates below from running for them.
        if(device.getDevc_clsid() == DeviceTypeEnum.RADIATEUR){
            super.refreshUI();
            return;
        }

        // Zero and null are the nothing-to-show values that the shared block at the end checks.
        int iconId = 0;
        String mainLabel = null;
        String subLabel = null;

        // These are non-short-circuit operators and & binds tighter than |, so this reads: not
        // inited, OR (high and low both set), OR comfort set. Before the holder is inited the
        // widget counts as having state. After init, high 26 and low 19 with comfort null gives
        // true, while high 26 alone gives false.
        boolean hasState = !stateHolder.inited | (stateHolder.confortHighTemperature != null) & (stateHolder.confortLowTemperature != null) | (stateHolder.confortTemperature != null);
        // Only the virtual thermostat branch sets this; it controls ivStateIconFlagOver.
        boolean flagOver = false;

        // Icons shared by several branches; the ambiance-thermostat default also serves as the
        // virtual thermostat fallback.
        int iconIdDeft = DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdDeft();
        int iconIdPower = R.drawable.thermo_dd_power_off;
        int iconIdAutoAway = R.drawable.thermo_dd_absence_knx_off;
        int iconIdAuto = R.drawable.thermo_dd_auto_off;

        // Filled only in the TERMFUNC_AMBIANCE branches, with the device ambiances that match the
        // current thermMode.
        List<Ambiance> ambiances = null;
        // Decides whether the set point may appear as a label; the off and stop modes below clear
        // it.
        boolean hasConfortTemperatureLabel = false;
        switch (device.getDevc_clsid()) {
            case THERMOSTAT_D_AMBIANCE:
                // Any known thermostat value counts as state; each |= can only turn hasState on,
                // never off.
                hasState |= stateHolder.thermMode != null | stateHolder.temperature != null | stateHolder.confortTemperature != null;
                hasState |= stateHolder.heatMode != null | stateHolder.function != null | stateHolder.offset != null;
                hasState |= stateHolder.setPoint6Pos != null | stateHolder.setPoint5Pos != null | stateHolder.setPoint3Pos != null;
                hasState |= stateHolder.zwaveThermostatMode != null | stateHolder.hvacMode != null;
                hasState |= stateHolder.awayMode != null;
                // This method only ever sets these inherited flags to true and never clears them.
                // Any set-point or thermostat state marks isX3d, unless heat mode is also enabled.
                if (stateHolder.stateSetPointEnabled || stateHolder.stateThermostatEnabled || stateHolder.stateSetPoint6PosEnabled || stateHolder.stateSetPoint5PosEnabled || stateHolder.stateSetPoint3PosEnabled) {
                    if (!stateHolder.stateHeatModeEnabled) isX3d = true;
                }
                if (stateHolder.stateHvacModeEnabled || stateHolder.stateAwayModeEnabled) isNest = true;
                if (stateHolder.stateThermModeZWaveEnabled) isZwave = true;
                if (stateHolder.stateOffsetEnabled) isBticino = true;
                // isNetatmo comes from action permissions rather than states: any one of the five
                // actionNetatmoHeatMode flags enables it.
                if (actionPermHolder.actionNetatmoHeatModeAwayEnabled || actionPermHolder.actionNetatmoHeatModeFrostEnabled || actionPermHolder.actionNetatmoHeatModeManualEnabled || actionPermHolder.actionNetatmoHeatModeOffEnabled || actionPermHolder.actionNetatmoHeatModeProgramEnabled)
                    isNetatmo = true;

                // Default icon, kept whenever none of the mode fields below selects another one.
                iconId = iconIdDeft;
                // the set point is shown unless the device is switched off
                hasConfortTemperatureLabel = true;
                // Mode sources are tried in a fixed priority: heatMode, setPoint6Pos,
                // setPoint5Pos, zwaveThermostatMode, setPoint3Pos, awayMode, hvacMode, function,
                // then isOn. Only the first non-null one picks the icon.
                if (stateHolder.heatMode != null) {
                    hasConfortTemperatureLabel = true;
                    switch (stateHolder.heatMode) {
                        // Off hides the set point, so only the measured temperature can appear.
                        case OFF:
                            hasConfortTemperatureLabel = false;
                            iconId = iconIdPower;
                            break;
                        case CONFORT:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.thermo_dd_presence_knx_off;
                            break;
                        case REDUCED:
                        // Reduced and away share the absence icon.
                        case AWAY:
                            iconId = iconIdAutoAway;
                            break;
                        case FREEZEOUT:
                            // In cooling mode, freeze protection is drawn with the protection icon
                            // instead of the frost icon.
                            if (stateHolder.thermMode != null && stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL) {
                                iconId = R.drawable.thermo_mode_protec_off;
                            } else {
                                iconId = R.drawable.thermo_dd_hors_gel_off;
                            }
                            break;
                        case ECO:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.thermo_dd_eco_off;
                            break;
                        case MANUAL:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.thermo_mode_manual_off;
                            break;
                        case REDUCED_2:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.thermo_mode_reduced_2_off;
                            break;
                        case PROGRAM:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.thermo_mode_program_off;
                            break;
                        // Heat modes not listed here keep the default icon and still show the set
                        // point.
                        default:
                            break;
                    }
                } else if (stateHolder.setPoint6Pos != null) {
                    hasConfortTemperatureLabel = true;
                    switch (stateHolder.setPoint6Pos) {
                        case COMFORT:
                            iconId = R.drawable.thermo_dd_presence_off;
                            break;
                        case REDUCED:
                            iconId = R.drawable.thermo_dd_eco_off;
                            break;
                        case ANTI_FROST:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case STOP:
                            // STOP is the only 6-position value that hides the set point.
                            hasConfortTemperatureLabel = false;
                            iconId = R.drawable.thermo_dd_power_off;
                            break;
                        case MEDIO:
                            iconId = R.drawable.thermo_dd_presence_1_off;
                            break;
                        case MODERATO:
                            iconId = R.drawable.thermo_dd_presence_2_off;
                            break;
                        default:
                            break;
                    }
                } else if (stateHolder.setPoint5Pos != null) {
                    hasConfortTemperatureLabel = true;
                    switch (stateHolder.setPoint5Pos) {
                        case COMFORT:
                            iconId = R.drawable.thermo_dd_presence_off;
                            break;
                        case ANTI_FROST:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case STOP:
                            hasConfortTemperatureLabel = false;
                            iconId = R.drawable.thermo_dd_power_off;
                            break;
                        case AUTO:
                            iconId = R.drawable.climmode_auto_off;
                            break;
                        case ECO:
                            iconId = R.drawable.thermo_dd_eco_off;
                            break;
                        default:
                            break;
                    }
                } else if (stateHolder.zwaveThermostatMode != null) {
                    // zwaveThermostatMode values leave the set point label enabled, except OFF.
                    switch (stateHolder.zwaveThermostatMode) {
                        case AWAY:
                            iconId = iconIdAutoAway;
                            break;
                        case OFF:
                            hasConfortTemperatureLabel = false;
                            iconId = iconIdPower;
                            break;
                        case AUTO:
                            iconId = iconIdAuto;
                            break;
                        case COOL:
                            iconId = R.drawable.thermo_mode_zwave_cool_off;
                            break;
                        case HEAT:
                            iconId = R.drawable.thermo_mode_zwave_heat_off;
                            break;
                        case ENERGY_COOL:
                            iconId = R.drawable.thermo_mode_zwave_cool_eco_off;
                            break;
                        case ENERGY_HEAT:
                            iconId = R.drawable.thermo_mode_zwave_heat_eco_off;
                            break;
                        default:
                            break;
                    }
                } else if (stateHolder.setPoint3Pos != null) {
                    switch (stateHolder.setPoint3Pos) {
                        case STOP:
                            hasConfortTemperatureLabel = false;
                            iconId = R.drawable.thermo_dd_power_off;
                            break;
                        case ANTI_FROST:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case AUTO:
                            hasConfortTemperatureLabel = true;
                            iconId = R.drawable.climmode_auto_off;
                            break;
                        // Any other 3-position value keeps the default icon but still shows the
                        // set point.
                        default:
                            hasConfortTemperatureLabel = true;
                            break;
                    }
                    mainLabel = null;
                } else if (stateHolder.awayMode != null) {
                    // Home, away and auto-away change only the icon; the set point label stays
                    // enabled.
                    switch (stateHolder.awayMode) {
                        case HOME:
                            iconId = R.drawable.thermo_dd_presence_knx_off;
                            break;
                        case AWAY:
                            iconId = iconIdAutoAway;
                            break;
                        case AUTO_AWAY:
                            iconId = iconIdAutoAway;
                            break;
                        default:
                            break;
                    }
                } else if (stateHolder.hvacMode != null) {
                    hasConfortTemperatureLabel = true;
                    // There is no default case, so an unlisted value keeps the default icon and
                    // the set point label.
                    switch (stateHolder.hvacMode) {
                        case COOL:
                            iconId = R.drawable.thermo_dd_froid_off;
                            break;
                        case HEAT:
                            iconId = R.drawable.thermo_dd_chaud_off;
                            break;
                        case HEAT_AND_COOL:
                            iconId = R.drawable.thermo_dd_auto_off;
                            break;
                        case OFF:
                            iconId = R.drawable.thermo_dd_off_off;
                            hasConfortTemperatureLabel = false;
                            break;
                    }
                } else if (stateHolder.function != null) {
                    hasConfortTemperatureLabel = true;
                    // The default case sits in the middle of the switch but only catches values
                    // without their own case; the order of case labels has no effect in Java.
                    switch (stateHolder.function) {
                        case TERMFUNC_OFF:
                            iconId = R.drawable.thermo_dd_off_off;
                            hasConfortTemperatureLabel = false;
                            break;
                        case TERMFUNC_MANUAL:
                            iconId = R.drawable.thermo_mode_manual_off;
                            break;
                        default:
                            break;
                        case TERMFUNC_ANTIFREEZE:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case TERMFUNC_THERMPROTECT:
                            iconId = R.drawable.thermo_mode_protec_off;
                            break;
                        case TERMFUNC_AUTO:
                            iconId = R.drawable.climmode_auto_off;
                            break;
                        case TERMFUNC_AMBIANCE:
                            // When the device has no ambiance list, this case changes nothing and
                            // the default icon stays.
                            if (device.getAmbiances() != null) {
                                ambiances = new ArrayList<Ambiance>();
                                // The set point is truncated to an int and used as the ambiance
                                // number. For example, 2.7 becomes 2 and matches the ambiance
                                // whose getPropNumr is 2. A null set point searches for 0.
                                int currentAmbianceValue = (stateHolder.confortTemperature == null) ? 0 : stateHolder.confortTemperature.intValue();
                                int actualAmbianceIndex = -1;
                                try {
                                    // Keeps only the ambiances whose property class matches the
                                    // current thermMode. With any other thermMode, including null,
                                    // the list stays empty and the generic label is used.
                                    for (int ambianceIndex = 0; ambianceIndex < device.getAmbiances().size(); ambianceIndex++) {
                                        if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL && device.getAmbiances().get(ambianceIndex).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-COOL")) {
                                            ambiances.add(device.getAmbiances().get(ambianceIndex));
                                        } else if (stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM && device.getAmbiances().get(ambianceIndex).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-WARM")) {
                                            ambiances.add(device.getAmbiances().get(ambianceIndex));
                                        } else {
                                            // not add
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If several ambiances share the same number, the first one wins.
                                for (int ambianceIndex = 0; ambianceIndex < ambiances.size(); ambianceIndex++) {
                                    if (ambiances.get(ambianceIndex).getPropNumr() == currentAmbianceValue) {
                                        actualAmbianceIndex = ambianceIndex;
                                        break;
                                    }
                                }
                                if (ambiances != null && actualAmbianceIndex >= 0 && actualAmbianceIndex < ambiances.size()) {
                                    // The temperature labels further down replace this label
                                    // whenever temperature or confortTemperature is set, because
                                    // hasConfortTemperatureLabel is true in this branch.
                                    mainLabel = LocaleManager.getLocalizedString(ambiances.get(actualAmbianceIndex).getLabel());
                                } else {
                                    mainLabel = LocaleManager.getLocalizedString("{CLSID-LBL-COMFORT-AMBIANCE}");
                                }
                                // Unlike the central unit branch, the thermostat keeps its default
                                // icon here.
                                iconId = iconIdDeft;
                            }
                            break;
                    }
                } else if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdOffClosed();
                    }
                }

                // stateHolder.offset shifts only the displayed set point, in whole steps from -3
                // to +3; no offset, or an unlisted value, gives 0.
                int offsetValue = 0;
                if (stateHolder.temperature != null) {
                    if (stateHolder.offset != null) {
                        switch (stateHolder.offset) {
                            case TERMOFFSET_1:
                                offsetValue = 1;
                                break;
                            case TERMOFFSET_2:
                                offsetValue = 2;
                                break;
                            case TERMOFFSET_3:
                                offsetValue = 3;
                                break;
                            case TERMOFFSET_N1:
                                offsetValue = -1;
                                break;
                            case TERMOFFSET_N2:
                                offsetValue = -2;
                                break;
                            case TERMOFFSET_N3:
                                offsetValue = -3;
                                break;
                        }
                    }

                    // The measured temperature becomes the main label, and a missing unit gives an
                    // empty suffix.
                    mainLabel = StringHelper.round(stateHolder.temperature.floatValue()) + ((stateHolder.temperatureUnit != null) ? stateHolder.temperatureUnit : "");
                    if (stateHolder.climMode == ClimModeEnum.AUTO && stateHolder.confortHighTemperature != null && stateHolder.confortLowTemperature != null) {
                        hasState |= true;
                    }
                    // The sub label is the set point plus the offset. For example, set point 20.0
                    // with TERMOFFSET_N2 passes 18.0 to StringHelper.round.
                    if (hasConfortTemperatureLabel && stateHolder.confortTemperature != null) {
                        subLabel = StringHelper.round(stateHolder.confortTemperature.floatValue() + offsetValue) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                    }
                } else if (hasConfortTemperatureLabel && stateHolder.confortTemperature != null) {
                    mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                }
                break;
            case CENTRALE_THERMOREGULATION:
                hasState = hasState | stateHolder.thermMode != null | stateHolder.function != null | stateHolder.confortTemperature != null;
                if (stateHolder.function != null) {
                    // There is no default case, so an unlisted function leaves iconId at 0, which
                    // hides the icon.
                    switch (stateHolder.function) {
                        case TERMFUNC_OFF:
                            iconId = R.drawable.thermo_dd_power_off;
                            break;
                        case TERMFUNC_MANUAL:
                            iconId = R.drawable.thermo_mode_manual_off;
                            break;
                        case TERMFUNC_ANTIFREEZE:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case TERMFUNC_THERMPROTECT:
                            iconId = R.drawable.thermo_mode_protec_off;
                            break;
                        case TERMFUNC_AUTO:
                            iconId = R.drawable.climmode_auto_off;
                            break;
                        case TERMFUNC_AMBIANCE:
                            // Uses the same ambiance lookup as the ambiance thermostat, but with a
                            // different fallback label, and iconId becomes 0 so only the text is
                            // shown.
                            if (device.getAmbiances() != null) {
                                ambiances = new ArrayList<Ambiance>();
                                int currentAmbianceValue = (stateHolder.confortTemperature == null) ? 0 : stateHolder.confortTemperature.intValue();
                                int actualAmbianceIndex = -1;
                                try {
                                    for (int ambianceIndex = 0; ambianceIndex < device.getAmbiances().size(); ambianceIndex++) {
                                        if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL && device.getAmbiances().get(ambianceIndex).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-COOL")) {
                                            ambiances.add(device.getAmbiances().get(ambianceIndex));
                                        } else if (stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM && device.getAmbiances().get(ambianceIndex).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-WARM")) {
                                            ambiances.add(device.getAmbiances().get(ambianceIndex));
                                        } else {
                                            // not add
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                for (int ambianceIndex = 0; ambianceIndex < ambiances.size(); ambianceIndex++) {
                                    if (ambiances.get(ambianceIndex).getPropNumr() == currentAmbianceValue) {
                                        actualAmbianceIndex = ambianceIndex;
                                        break;
                                    }
                                }
                                if (ambiances != null && actualAmbianceIndex >= 0 && actualAmbianceIndex < ambiances.size()) {
                                    mainLabel = LocaleManager.getLocalizedString(ambiances.get(actualAmbianceIndex).getLabel());
                                } else {
                                    mainLabel = LocaleManager.getLocalizedString("{CLSID-LBL-AMBIANCES}");
                                }
                                iconId = 0;
                            }
                            break;
                    }
                }
                // Only manual mode shows the set point here, and a missing unit defaults to °C
                // instead of an empty suffix.
                if (stateHolder.confortTemperature != null && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
                    mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "°C");
                }
                break;
            case RADIATEUR:
                hasState |= stateHolder.isOn != null || stateHolder.stateConfConsTempEnabled || stateHolder.stateHeatModeEnabled;
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.RADIATEUR.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.RADIATEUR.getResIdOffClosed();
                    }
                }
                if (stateHolder.confortTemperature != null) {
                    mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                }
                break;
            // On/off device with no label: isOn picks the device type's on or off icon. A null
            // isOn leaves iconId at 0, so the icon is hidden.
            case SECHE_SERVIETTE:
                hasState |= stateHolder.isOn != null;
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.SECHE_SERVIETTE.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.SECHE_SERVIETTE.getResIdOffClosed();
                    }
                }
                break;
            // Same on/off-only rule as above, with this device type's icons.
            case CHAUDIERE:
                hasState |= stateHolder.isOn != null;
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.CHAUDIERE.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.CHAUDIERE.getResIdOffClosed();
                    }
                }
                break;
            case VANNE_KIEBACK_N_PETER:
                // This valve also counts as having state when the comfort set point or heat mode
                // state is merely enabled, before any value arrives.
                hasState |= stateHolder.isOn != null || stateHolder.stateConfConsTempEnabled || stateHolder.stateHeatModeEnabled;
                // Icon priority is isOn, then thermMode (the cooling icon for COOL, the heating
                // icon for any other mode), then the device default.
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.VANNE_KIEBACK_N_PETER.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.VANNE_KIEBACK_N_PETER.getResIdOffClosed();
                    }
                } else if (stateHolder.thermMode != null) {
                    if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL) {
                        iconId = R.drawable.thermo_dd_froid_off;
                    } else {
                        iconId = R.drawable.thermo_dd_chaud_off;
                    }
                } else {
                    iconId = DeviceTypeDisplayEnum.VANNE_KIEBACK_N_PETER.getResIdDeft();
                }
                if (stateHolder.confortTemperature != null) {
                    mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                }
                break;
            case CLIMATISATION:
                hasState |= stateHolder.isStarted != null | stateHolder.climMode != null | stateHolder.temperature != null;
                // After init, hasState here is false only when exactly one of the high and low set
                // points is known and nothing else is. Both null makes this term true, and both
                // set makes the initial term true.
                hasState |= stateHolder.confortTemperature != null | !(stateHolder.confortHighTemperature != null || stateHolder.confortLowTemperature != null);
                if (stateHolder.temperature != null) {
                    mainLabel = StringHelper.round(stateHolder.temperature.floatValue()) + ((stateHolder.temperatureUnit != null) ? stateHolder.temperatureUnit : "");
                }
                // The single set point shows except in FAN mode and in AUTO mode with both range
                // bounds known. For example, AUTO with only a low bound still shows it.
                if (stateHolder.confortTemperature != null &&
                        stateHolder.climMode != ClimModeEnum.FAN
                        && !(stateHolder.climMode == ClimModeEnum.AUTO && (stateHolder.confortHighTemperature != null && stateHolder.confortLowTemperature != null))) {
                    subLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                }
                // A stopped unit, or an unknown mode, falls back to the default icon even when
                // other state is present.
                if (!hasState || (stateHolder.isStarted != null && !stateHolder.isStarted)
                        || stateHolder.climMode == null) {
                    iconId = DeviceTypeDisplayEnum.CLIMATISATION.getResIdDeft();
                } else {
                    switch (stateHolder.climMode) {
                        case AUTO:
                            iconId = R.drawable.climmode_auto_off;
                            break;
                        case FAN:
                            iconId = R.drawable.climmode_fan_off;
                            break;
                        case COOL:
                            iconId = R.drawable.climmode_cool_off;
                            break;
                        case HEAT:
                            iconId = R.drawable.climmode_heat_off;
                            break;
                        case DRY:
                            iconId = R.drawable.climmode_dry_off;
                            break;
                        default:
                            iconId = DeviceTypeDisplayEnum.CLIMATISATION.getResIdDeft();
                            break;
                    }
                }
                break;
            // Same on/off-only rule, with this device type's icons.
            case CUMULUS:
                hasState |= stateHolder.isOn != null;
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.CUMULUS.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.CUMULUS.getResIdOffClosed();
                    }
                }
                break;
            case PLANCHER_CHAUFFANT:
                hasState |= stateHolder.isOn != null;
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn == true) {
                        iconId = DeviceTypeDisplayEnum.PLANCHER_CHAUFFANT.getResIdOnOpened();
                    } else {
                        iconId = DeviceTypeDisplayEnum.PLANCHER_CHAUFFANT.getResIdOffClosed();
                    }
                }
                break;
            case THERMOSTAT_VIRTUEL:
                // Plain assignment: for the virtual thermostat only a measured temperature counts,
                // and every earlier term is discarded. So the icon and labels below are shown only
                // when temperature is set.
                hasState = stateHolder.temperature != null;
                // The overlay sits on top of whichever mode icon is chosen below.
                if (stateHolder.isOn != null && stateHolder.isOn == true)
                    flagOver = true;
                // A null isRegulationOn is treated as on. With regulation off, or with no
                // thermostatMode, the default icon is used.
                if (((stateHolder.isRegulationOn == null || stateHolder.isRegulationOn == true) && stateHolder.thermostatMode != null)) {
                    hasConfortTemperatureLabel = true;
                    switch (stateHolder.thermostatMode) {
                        case PROTECT:
                            iconId = R.drawable.thermo_mode_protec_off;
                            break;
                        case MANUAL:
                            iconId = R.drawable.thermo_mode_manual_off;
                            break;
                        case PROGRAM:
                            iconId = R.drawable.thermo_mode_program_off;
                            break;
                        case CONFORT_MINUS_2:
                            iconId = R.drawable.thermo_mode_reduced_2_off;
                            break;
                        case CONFORT_MINUS_1:
                            iconId = R.drawable.thermo_mode_reduced_1_off;
                            break;
                        case ECO:
                            iconId = R.drawable.thermo_dd_eco_off;
                            break;
                        case CONFORT:
                            iconId = R.drawable.thermo_dd_presence_knx_off;
                            break;
                        case FREEZEOUT:
                            iconId = R.drawable.thermo_dd_hors_gel_off;
                            break;
                        case REDUCED:
                        case AWAY:
                            iconId = iconIdAutoAway;
                            break;
                        case OFF:
                            iconId = R.drawable.thermo_dd_power_off;
                            break;
                        // Unlisted modes fall back to the default icon rather than leaving 0.
                        default:
                            iconId = iconIdDeft;
                            break;
                    }
                } else {
                    iconId = iconIdDeft;
                }
                // While regulation is not off, the set point becomes the sub label under the
                // measured temperature.
                if (stateHolder.temperature != null) {
                    mainLabel = StringHelper.round(stateHolder.temperature.floatValue()) + ((stateHolder.temperatureUnit != null) ? stateHolder.temperatureUnit : "");
                    if ((stateHolder.isRegulationOn == null || stateHolder.isRegulationOn == true) && stateHolder.confortTemperature != null)
                        subLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                } else if ((stateHolder.isRegulationOn == null || stateHolder.isRegulationOn == true) && stateHolder.confortTemperature != null) {
                    mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : "");
                }
                break;
        }

        // No usable state: both containers are hidden and the widget switches to error mode, so
        // the icon and labels computed above are dropped.
        if (!hasState) {
            rlStateLabelContainer.setVisibility(GONE);
            rlStateIconContainer.setVisibility(GONE);
            setErrorMode();
        } else {
            // setNormalMode is called only when hasError is true, not on every refresh.
            if (hasError())
                setNormalMode();

            // Zero is the no-icon value, and the overlay can only appear together with an icon.
            if (iconId > 0) {
                ivWidgetState.setImageResource(iconId);
                rlStateIconContainer.setVisibility(VISIBLE);
                if (flagOver)
                    ivStateIconFlagOver.setVisibility(VISIBLE);
                else
                    ivStateIconFlagOver.setVisibility(GONE);
            } else {
                rlStateIconContainer.setVisibility(GONE);
                ivStateIconFlagOver.setVisibility(GONE);
            }
            // A lone sub label is promoted to the main line. For example, the climate branch with
            // a set point but no measured temperature shows the set point as the main label.
            if (mainLabel == null && subLabel != null) {
                mainLabel = subLabel;
                subLabel = null;
            }
            if (mainLabel != null) {
                rlStateLabelContainer.setVisibility(VISIBLE);
                tvWidgetMainStateLabel.setText(mainLabel);
                // A null sub label hides its view, so text from an earlier refresh does not stay
                // visible.
                if (subLabel != null) {
                    tvWidgetSubStateLabel.setVisibility(VISIBLE);
                    tvWidgetSubStateLabel.setText(subLabel);
                } else
                    tvWidgetSubStateLabel.setVisibility(GONE);
            } else {
                // With no text at all, the whole label container is hidden, including the sub
                // label.
                rlStateLabelContainer.setVisibility(GONE);
            }
        }
        // The base refresh runs after this widget's views are updated, on both the error path and
        // the normal path.
        super.refreshUI();
    }

}
