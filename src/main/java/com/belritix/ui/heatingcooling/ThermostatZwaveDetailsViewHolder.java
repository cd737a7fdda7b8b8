/*
 * Drives the detail panel of a Z-Wave thermostat. refreshView copies the mode, setpoints and
 * readings from the state holder into fields and views, while refreshViewAction uses the
 * permission holder to place mode actions into up to seven slot buttons, wire the press-and-hold
 * +/- buttons and choose which sections show. Holding a +/- button changes a local setpoint copy
 * by 0.5 every 200 ms within its range; on release a one-shot Timer sends the value through
 * executeAction 1000 ms later. The upper pair edits the single setpoint, or the high one in
 * AUTO/AWAY, and the lower pair edits the low setpoint; each pair has its own repeat runnables and
 * timer. lastSend opens a 2990 ms window in which refreshView ignores incoming state, so the
 * values just set stay on screen.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.zwave.ZWaveThermostatModeEnum;

/**
 * Ensemble des informations allant s'afficher dans la partie visible un device du type thermostat Zwave
 */
public abstract class ThermostatZwaveDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    /**
     * Shows the humidity reading; refreshView hides it when the state carries no humidity.
     */
    public TextView tvHumidity = null;

    /**
     * Range for the single setpoint, used as the clamp by the upper +/- buttons outside AUTO/AWAY.
     * refreshView resets it to 5–28, or 41–83 when the unit is "°F", unless custom_minmax is set.
     */
    public float temp_min = 5;
    public float temp_max = 28;
    /**
     * Set by refreshViewAction when both bounds came from the permission holder; while true,
     * refreshView keeps them instead of the unit defaults. It turns false again as soon as either
     * bound there is NaN.
     */
    public boolean custom_minmax = false;

    /**
     * Range and override flag for the low setpoint edited by the second +/- pair, handled like
     * temp_min and custom_minmax.
     */
    public float temp_min_low = 5;
    public float temp_max_low = 28;
    public boolean custom_minmax_low = false;

    /**
     * Range and override flag for the high setpoint, which the upper +/- pair edits while the mode
     * is AUTO or AWAY.
     */
    public float temp_min_high = 5;
    public float temp_max_high = 28;
    public boolean custom_minmax_high = false;

    /**
     * Time in ms of the last release or scheduled send, 0 before any; refreshView ignores state
     * for 2990 ms after it.
     */
    protected long lastSend = 0;
    /**
     * Mode copied from the state; it decides which setpoint the upper buttons edit, which buttons
     * are enabled and which value a release sends.
     */
    public ZWaveThermostatModeEnum zwaveThermostatMode = null;
    /**
     * Mode slots filled in order by the enabled modes; getModeButton maps index 0 to ibMode1
     * through 6 to ibMode7.
     */
    public ImageButton ibMode1 = null;
    public ImageButton ibMode2 = null;
    public ImageButton ibMode3 = null;
    public ImageButton ibMode4 = null;
    public ImageButton ibMode5 = null;
    public ImageButton ibMode6 = null;
    public ImageButton ibMode7 = null;
    /**
     * Upper pair edits confortTemperature, or confortHighTemperature in AUTO/AWAY; the pair
     * suffixed 2 always edits confortLowTemperature.
     */
    public ImageButton ibMinus = null;
    public ImageButton ibPlus = null;
    public ImageButton ibMinus2 = null;
    public ImageButton ibPlus2 = null;
    /**
     * tvConsigne shows the upper setpoint; tvConsigne2 shows the low one in AUTO/AWAY and "--" in
     * other modes.
     */
    public TextView tvConsigne = null;
    public TextView tvConsigne2 = null;
    /**
     * Working copies of the setpoints: refreshView replaces them from the state, the +/- buttons
     * change them locally, and the release timer sends whatever value they hold when it fires.
     * While null, the first press starts from a range bound.
     */
    public Float confortTemperature = null;
    public String confortTemperatureUnit = "°";
    public Float confortHighTemperature = null;
    public String confortHighTemperatureUnit = "°";
    public Float confortLowTemperature = null;
    public String confortLowTemperatureUnit = "°";

    /**
     * Section containers whose visibility refreshViewAction sets from the permissions and the
     * number of enabled modes.
     */
    public LinearLayout llContainerConsigne = null;
    public LinearLayout llContainerConsigne2 = null;
    public LinearLayout llContainerValues = null;
    public LinearLayout llContainerMode1 = null;
    public LinearLayout llContainerMode2 = null;

    /**
     * Separators between sections; each may be null and is only used after a null check.
     */
    public View vSeparator0 = null;
    public View vSeparator1 = null;
    public View vSeparator2 = null;
    public View vSeparator3 = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this holder, so all
     * four repeat runnables run there, one after another.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Delayed send for the upper setpoint. A cancelled java.util.Timer cannot take new tasks, so
     * every release creates a new one.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Separate delayed send for the low setpoint, so releasing one pair does not cancel a send
     * still pending from the other.
     */
    private Timer incrementationTimerLow;
    private TimerTask incrementationTimerTaskLow;
    /**
     * True while a held press has changed a value; the repeat runnables re-post themselves only
     * while it is true. Both pairs share it, and either release clears it.
     */
    private boolean touched = false;

    private final boolean isSmartApp;

    public TextView tvTemperature = null;

    public ThermostatZwaveDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Returns before touching anything when the views are not ready, during an interaction, or
     * within 2990 ms of lastSend; in those cases the locally edited setpoints stay as they are.
     * Otherwise it resets the ranges, copies the mode and setpoints, and updates the mode
     * selection, readings, enabled state of both pairs and setpoint texts. Example: a release at t
     * sets lastSend, then the send at t+1000 sets it again, so state is ignored until about
     * t+3990.
     */
    @Override
    public void refreshView(final Context context, final IDeviceDescriptor device,
                            HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) return;

        // Ne pas rafraichir l'UI si une interaction utilisateur est en cours
        if (isInteractionStarted) return;

        // Ne pas rafraichir l'UI lors de la fenêtre de "grâce" suite à un Send
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
            return;
        }

        // The unit picks the default range: "°F" gives 41–83, any other non-null unit gives 5–28,
        // and a null unit leaves the bounds as they were.
        if (!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if (!custom_minmax_low && stateHolder.confortLowTemperatureUnit != null) {
            temp_min_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if (!custom_minmax_high && stateHolder.confortHighTemperatureUnit != null) {
            temp_min_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 83 : 28;
        }

        // These copies overwrite any value edited by the buttons, which is why the early returns
        // above must come first.
        this.zwaveThermostatMode = stateHolder.zwaveThermostatMode;
        this.confortTemperature = stateHolder.confortTemperature;
        this.confortTemperatureUnit = stateHolder.confortTemperatureUnit;

        this.confortHighTemperature = stateHolder.confortHighTemperature;
        this.confortHighTemperatureUnit = stateHolder.confortHighTemperatureUnit;
        this.confortLowTemperature = stateHolder.confortLowTemperature;
        this.confortLowTemperatureUnit = stateHolder.confortLowTemperatureUnit;

        boolean thermoOn = (this.zwaveThermostatMode != ZWaveThermostatModeEnum.OFF);

        // This text is written again by the mode-specific block at the end of the method.
        if (!thermoOn || stateHolder.confortTemperature == null) {
            this.tvConsigne.setText("--");
        } else {
            this.tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) +
                    (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
        }

        //--------------------------------------------------------------------------------------------------
        // Mode
        manageThermModeDisplay(stateHolder, actionPermHolder);

        //--------------------------------------------------------------------------------------------------
        // Valeurs
        this.tvTemperature.setVisibility(stateHolder.temperature != null ? View.VISIBLE : View.GONE);
        // Each reading is hidden when null, and its unit is appended only when present, so a null
        // unit gives a bare number.
        if (stateHolder.temperature != null) {
            this.tvTemperature.setText(
                    StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "")
            );
        }
        this.tvHumidity.setVisibility(stateHolder.humidity != null ? View.VISIBLE : View.GONE);
        if (stateHolder.humidity != null) {
            this.tvHumidity.setText(
                    StringHelper.round(stateHolder.humidity) + (stateHolder.humidityUnit != null ? stateHolder.humidityUnit : "")
            );
        }

        // OFF disables and dims both pairs. AUTO/AWAY enables both and colours their texts. Any
        // other mode, null included, enables only the upper pair and dims the lower one.
        if (this.zwaveThermostatMode == ZWaveThermostatModeEnum.OFF) {
            // Disable
            this.ibMinus.setEnabled(false);
            this.ibPlus.setEnabled(false);
            this.ibMinus2.setEnabled(false);
            this.ibPlus2.setEnabled(false);
            // View.setAlpha exists from API 11, so older devices get only the enabled state
            // without dimming.
            if (Build.VERSION.SDK_INT >= 11) {
                this.ibMinus.setAlpha(0.5f);
                this.ibPlus.setAlpha(0.5f);
                this.tvConsigne.setAlpha(0.5f);
                this.ibMinus2.setAlpha(0.5f);
                this.ibPlus2.setAlpha(0.5f);
                this.tvConsigne2.setAlpha(0.5f);
            }

            this.tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
            this.tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));

        } else {
            if (this.zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO
                    || this.zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
                // Enable
                this.ibMinus.setEnabled(true);
                this.ibPlus.setEnabled(true);
                this.ibMinus2.setEnabled(true);
                this.ibPlus2.setEnabled(true);
                if (Build.VERSION.SDK_INT >= 11) {
                    this.ibMinus.setAlpha(1f);
                    this.ibPlus.setAlpha(1f);
                    this.tvConsigne.setAlpha(1f);
                    this.ibMinus2.setAlpha(1f);
                    this.ibPlus2.setAlpha(1f);
                    this.tvConsigne2.setAlpha(1f);
                }

                // Two fixed colours tell the top and bottom setpoints apart while both are active.
                this.tvConsigne.setTextColor(0xfffc3e39);
                this.tvConsigne2.setTextColor(0xff0b699f);
            } else {
                // Enable
                this.ibMinus.setEnabled(true);
                this.ibPlus.setEnabled(true);
                this.ibMinus2.setEnabled(false);
                this.ibPlus2.setEnabled(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    this.ibMinus.setAlpha(1f);
                    this.ibPlus.setAlpha(1f);
                    this.tvConsigne.setAlpha(1f);
                    this.ibMinus2.setAlpha(0.5f);
                    this.ibPlus2.setAlpha(0.5f);
                    this.tvConsigne2.setAlpha(0.5f);
                }

                this.tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
                this.tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        // Final setpoint texts. AUTO/AWAY shows the high setpoint on top and the low one below.
        // Every other mode, OFF included, shows the single setpoint on top and "--" below. A
        // missing value gives "--".
        if (this.zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || this.zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
            if (stateHolder.confortHighTemperature != null)
                this.tvConsigne.setText(StringHelper.round(stateHolder.confortHighTemperature) +
                        (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));
            else
                this.tvConsigne.setText("--");
            if (stateHolder.confortLowTemperature != null)
                this.tvConsigne2.setText(StringHelper.round(stateHolder.confortLowTemperature) +
                        (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
            else
                this.tvConsigne2.setText("--");
        } else {
            if (stateHolder.confortTemperature != null)
                this.tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) +
                        (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
            else
                this.tvConsigne.setText("--");
            this.tvConsigne2.setText("--");
        }
    }


    /**
     * Walks the seven modes in the same order as refreshViewAction, and advances the slot index
     * only for enabled modes. This puts the selection on the button whose listener sends that
     * mode. Example: with only heat eco and off enabled, eco sits in ibMode1 and off in ibMode2;
     * with mode OFF, ibMode2 is selected and ibMode1 is not. If no enabled mode matches, every
     * filled slot is unselected.
     */
    protected void manageThermModeDisplay(HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        int nbThermModes = 0;

        ImageButton modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeHeatEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.HEAT);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeHeatEcoEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.ENERGY_HEAT);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeCoolEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.COOL);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeCoolEcoEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.ENERGY_COOL);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeAutoEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeOffEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.OFF);
            nbThermModes++;
        }

        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeAwayEnabled) {
            modeButton.setSelected(this.zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY);
        }
    }

    /**
     * Maps slot index 0..6 to ibMode1..ibMode7. Any other index returns null, and callers then
     * skip that mode.
     */
    private ImageButton getModeButton(int id) {
        switch (id) {
            case 0:
                return this.ibMode1;
            case 1:
                return this.ibMode2;
            case 2:
                return this.ibMode3;
            case 3:
                return this.ibMode4;
            case 4:
                return this.ibMode5;
            case 5:
                return this.ibMode6;
            case 6:
                return this.ibMode7;
            default:
                return null;
        }
    }

    /**
     * Applies the permissions: range overrides, mode slot icons and listeners, press-and-hold
     * listeners and section visibility. Each listener captures the given state and permission
     * holders, so later clicks act on those objects until this method runs again.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device,
                                  final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) return;

        // The override applies only when both bounds are numbers. For example, min 16 with max NaN
        // leaves custom_minmax false, and refreshView falls back to the unit defaults.
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else {
            custom_minmax = false;
        }

        if (!Float.isNaN(actionPermHolder.min_low) && !Float.isNaN(actionPermHolder.max_low)) {
            temp_min_low = actionPermHolder.min_low;
            temp_max_low = actionPermHolder.max_low;
            custom_minmax_low = true;
        } else {
            custom_minmax_low = false;
        }

        if (!Float.isNaN(actionPermHolder.min_high) && !Float.isNaN(actionPermHolder.max_high)) {
            temp_min_high = actionPermHolder.min_high;
            temp_max_high = actionPermHolder.max_high;
            custom_minmax_high = true;
        } else {
            custom_minmax_high = false;
        }

        // The slot order heat, heat eco, cool, cool eco, auto, off, away must match
        // manageThermModeDisplay; nbThermModes ends as the number of slots filled.
        int nbThermModes = 0;
        // Mode Heat
        ImageButton modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeHeatEnabled) {
            modeButton.setImageResource(R.drawable.thermo_mode_selector_zwave_heat);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new mode is written into the captured state holder only if it already
                    // has one, so the posted refresh can show the selection before the device
                    // reports back; a null mode stays null.
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.HEAT;
                    }

                    // Posting runs the refresh on the main thread after this click returns. Within
                    // 2990 ms of a setpoint release, refreshView returns early and the new
                    // selection waits for a later refresh.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    // Mode changes are sent at once, with no delay and no grace window, unlike
                    // setpoint changes.
                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_HEAT.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.HEATMODE.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Heat ECO
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeHeatEcoEnabled) {
            modeButton.setImageResource(R.drawable.thermo_mode_selector_zwave_heat_eco);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same optimistic update, posted refresh and immediate send as the heat slot,
                    // here for ENERGY_HEAT.
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.ENERGY_HEAT;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_HEAT_ECO.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.HEATMODE_ECONOMIC.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Cool
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeCoolEnabled) {
            modeButton.setImageResource(R.drawable.thermo_mode_selector_zwave_cool);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern for COOL.
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.COOL;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_COOL.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.COOLMODE.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Cool ECO
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeCoolEcoEnabled) {
            modeButton.setImageResource(R.drawable.thermo_mode_selector_zwave_cool_eco);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern for ENERGY_COOL.
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.ENERGY_COOL;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_COOL_ECO.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.COOLMODE_ECONOMIC.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Auto
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeAutoEnabled) {
            // Auto, off and away use a different set of selector icons from the heat and cool
            // slots; otherwise the pattern is the same.
            modeButton.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.AUTO;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_AUTO.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.THERMMODE_AUTO.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Off
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeOffEnabled) {
            modeButton.setImageResource(R.drawable.thermo_x3d_selector_power_off);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.OFF;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_OFF.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.OFF.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }
        // Mode Away
        modeButton = getModeButton(nbThermModes);
        if (modeButton != null && actionPermHolder.actionThermModeAwayEnabled) {
            modeButton.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.zwaveThermostatMode != null) {
                        stateHolder.zwaveThermostatMode = ZWaveThermostatModeEnum.AWAY;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    final String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_THERM_MODE_AWAY.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.AWAY_MODE.toString(),
                            0,
                            null);
                }
            });

            nbThermModes++;
        }

        // The upper pair is shown when either the general or the high setpoint may be changed,
        // because it edits one or the other depending on the mode.
        if (!actionPermHolder.actionGeneralConstEnabled && !actionPermHolder.actionConfortConstHighEnabled) {
            this.ibPlus.setVisibility(View.GONE);
            this.ibMinus.setVisibility(View.GONE);
        } else {
            this.ibPlus.setVisibility(View.VISIBLE);
            // Clears any earlier click listener; the touch listener below does the stepping.
            this.ibPlus.setOnClickListener(null);
            this.ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // On press: start the interaction so refreshView leaves the fields
                            // alone, step once, and schedule the repeat 200 ms later.
                            startInteraction();

                            if (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
                                // With no setpoint yet, counting starts from the lower bound, so
                                // the first step gives temp_min_high + 0.5, e.g. 5.5 with the
                                // Celsius defaults.
                                if (confortHighTemperature == null) {
                                    confortHighTemperature = temp_min_high;
                                }

                                // At the bound nothing changes and no repeat is posted, but
                                // release still schedules a send of the unchanged value. Example:
                                // 27.8 with max 28 gives min(28, 28.3) = 28, then the next repeat
                                // finds 28 < 28 false and stops.
                                if (confortHighTemperature < temp_max_high) {
                                    confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortHighTemperature) + (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                            } else {
                                if (confortTemperature == null) {
                                    confortTemperature = temp_min;
                                }

                                if (confortTemperature < temp_max) {
                                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                            }
                            break;
                        // Release or cancel stops the repeats and schedules the delayed send of
                        // the upper setpoint.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;
                    }

                    // Returning false lets the button's own touch handling run after this
                    // listener.
                    return false;
                }
            });

            this.ibMinus.setVisibility(View.VISIBLE);
            this.ibMinus.setOnClickListener(null);
            this.ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startInteraction();

                            if (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
                                if (confortHighTemperature == null) {
                                    // Minus starts from the upper bound when null, so the first
                                    // step gives temp_max_high − 0.5.
                                    confortHighTemperature = temp_max_high;
                                }

                                if (confortHighTemperature > temp_min_high) {
                                    confortHighTemperature = Math.max(temp_min_high, confortHighTemperature - 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortHighTemperature) + (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                            } else {
                                if (confortTemperature == null) {
                                    confortTemperature = temp_max;
                                }

                                // Clamped at temp_min, e.g. 5.2 gives max(5, 4.7) = 5.
                                if (confortTemperature > temp_min) {
                                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;
                    }

                    return false;
                }
            });
        }

        // The lower pair is shown only with the low setpoint permission. It edits
        // confortLowTemperature in every mode, though refreshView disables it outside AUTO/AWAY.
        if (actionPermHolder.actionConfortConstLowEnabled) {
            this.ibPlus2.setVisibility(View.VISIBLE);
            this.ibPlus2.setOnClickListener(null);
            this.ibPlus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startInteraction();

                            if (confortLowTemperature == null) {
                                confortLowTemperature = temp_min_low;
                            }

                            if (confortLowTemperature < temp_max_low) {
                                confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);
                                tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
                                touched = true;
                                incrementationHandler.postDelayed(updateIncrement_low, 200);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Uses the low release path, so a send still pending for the upper
                            // pair is kept.
                            onStopTrackingTouchLow(stateHolder, actionPermHolder);
                            break;
                    }

                    return false;
                }
            });

            this.ibMinus2.setVisibility(View.VISIBLE);
            this.ibMinus2.setOnClickListener(null);
            this.ibMinus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startInteraction();

                            if (confortLowTemperature == null) {
                                confortLowTemperature = temp_max_low;
                            }

                            if (confortLowTemperature > temp_min_low) {
                                confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);
                                tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
                                touched = true;
                                incrementationHandler.postDelayed(updateDecrement_low, 200);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onStopTrackingTouchLow(stateHolder, actionPermHolder);
                            break;
                    }

                    return false;
                }
            });
        } else {
            this.ibPlus2.setVisibility(View.GONE);
            this.ibMinus2.setVisibility(View.GONE);
        }


        // nb counts the sections shown so far; a separator is shown only in front of a section
        // that has another above it.
        int nb = 0;

        // One to four modes fit in the first container, with unused slots there hidden. Five or
        // more also show the second container and vSeparator0. Example: nbThermModes = 2 hides
        // ibMode3 and ibMode4.
        if (nbThermModes == 0) {
            this.llContainerMode1.setVisibility(View.GONE);
            this.llContainerMode2.setVisibility(View.GONE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.GONE);
        } else if (nbThermModes == 1) {
            this.ibMode2.setVisibility(View.GONE);
            this.ibMode3.setVisibility(View.GONE);
            this.ibMode4.setVisibility(View.GONE);

            this.llContainerMode1.setVisibility(View.VISIBLE);
            this.llContainerMode2.setVisibility(View.GONE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.GONE);

            nb++;
        } else if (nbThermModes == 2) {
            this.ibMode3.setVisibility(View.GONE);
            this.ibMode4.setVisibility(View.GONE);

            this.llContainerMode1.setVisibility(View.VISIBLE);
            this.llContainerMode2.setVisibility(View.GONE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.GONE);

            nb++;
        } else if (nbThermModes == 3) {
            this.ibMode4.setVisibility(View.GONE);

            this.llContainerMode1.setVisibility(View.VISIBLE);
            this.llContainerMode2.setVisibility(View.GONE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.GONE);

            nb++;
        } else if (nbThermModes == 4) {
            this.llContainerMode1.setVisibility(View.VISIBLE);
            this.llContainerMode2.setVisibility(View.GONE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.GONE);

            nb++;
        } else {
            this.llContainerMode1.setVisibility(View.VISIBLE);
            this.llContainerMode2.setVisibility(View.VISIBLE);
            if (this.vSeparator0 != null) vSeparator0.setVisibility(View.VISIBLE);
            nb += 2;
        }

        // With five or six modes, the last one or two slots stay empty and are hidden.
        if (nbThermModes == 6) {
            this.ibMode7.setVisibility(View.GONE);
        } else if (nbThermModes == 5) {
            this.ibMode6.setVisibility(View.GONE);
            this.ibMode7.setVisibility(View.GONE);
        }

        // The values section appears when there is a temperature or humidity reading.
        if (stateHolder.temperature != null ||
                stateHolder.humidity != null) {
            this.llContainerValues.setVisibility(View.VISIBLE);
            if (nb > 0) {
                if (this.vSeparator1 != null) this.vSeparator1.setVisibility(View.VISIBLE);
            }
            nb++;
        }

        // With both high and low permissions, both setpoint containers show. With none of the
        // three, both are hidden. Any other mix shows only the first, e.g. general alone shows the
        // upper container and hides the lower one.
        if (actionPermHolder.actionConfortConstHighEnabled && actionPermHolder.actionConfortConstLowEnabled) {
            this.llContainerConsigne.setVisibility(View.VISIBLE);
            if (nb > 0) {
                if (this.vSeparator2 != null) this.vSeparator2.setVisibility(View.VISIBLE);
            }

            this.llContainerConsigne2.setVisibility(View.VISIBLE);
            if (this.vSeparator3 != null) this.vSeparator3.setVisibility(View.VISIBLE);
        } else if (!actionPermHolder.actionGeneralConstEnabled &&
                !actionPermHolder.actionConfortConstHighEnabled && !actionPermHolder.actionConfortConstLowEnabled) {
            this.llContainerConsigne.setVisibility(View.GONE);
            if (this.vSeparator2 != null) this.vSeparator2.setVisibility(View.GONE);

            this.llContainerConsigne2.setVisibility(View.GONE);
            if (this.vSeparator3 != null) this.vSeparator3.setVisibility(View.GONE);
        } else {
            this.llContainerConsigne.setVisibility(View.VISIBLE);
            if (nb > 0) {
                if (this.vSeparator2 != null) this.vSeparator2.setVisibility(View.VISIBLE);
            }
            this.llContainerConsigne2.setVisibility(View.GONE);
            if (this.vSeparator3 != null) this.vSeparator3.setVisibility(View.GONE);
        }

    }

    /**
     * Ends a press on the upper pair: stops its repeats, cancels a pending send, sets lastSend and
     * schedules a new send 1000 ms later. A later press that lasts past 200 ms cancels this timer
     * through the repeat runnables, so quick successive presses end in one send of the final
     * value. Both release methods lock the holder, so they never run at the same time.
     */
    private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder holder, final ThermostatActionPermHolder actionPermHolder) {
        this.touched = false;
        if (this.incrementationHandler != null) {
            this.incrementationHandler.removeCallbacks(updateIncrement);
            this.incrementationHandler.removeCallbacks(updateDecrement);
        }
        // This timer field is shared with the two repeat runnables of this pair. The low pair
        // uses its own timer, so a send still pending from the other pair is kept.
        if (this.incrementationTimer != null) {
            this.incrementationTimer.cancel();
        }
        if (this.incrementationTimerTask != null) {
            this.incrementationTimerTask.cancel();
        }

        // Temporisation de 3 secondes : on empêche la mise à jour de l'UI suite à un action
        // Utilisé dans la méthode refreshView(...)
        lastSend = System.currentTimeMillis();
        // The interaction ends only after lastSend is set, so the grace window is already open
        // when refreshView may run again.
        stopInteraction();

        this.incrementationTimer = new Timer();
        this.incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Set again at send time, so the 2990 ms window counts from the actual send rather
                // than from the release.
                lastSend = System.currentTimeMillis();
                // Runs on the Timer's thread and reads the mode as it is then. With high
                // permission in AUTO/AWAY it sends the high setpoint; with general permission in
                // other modes it sends the single setpoint; otherwise nothing is sent. The value
                // is the Float's text, e.g. 21.5 becomes <value>21.5</value>.
                if (actionPermHolder.actionConfortConstHighEnabled &&
                        (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY)) {
                    String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args>" +
                                    "<Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortHighTemperature + "</value></Arg>" +
                                    "</Args>");
                } else if (actionPermHolder.actionGeneralConstEnabled && zwaveThermostatMode != ZWaveThermostatModeEnum.AUTO && zwaveThermostatMode != ZWaveThermostatModeEnum.AWAY) {
                    String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args>" +
                                    "<Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg>" +
                                    "</Args>");
                }
            }
        };
        // One-shot run 1000 ms after the release.
        this.incrementationTimer.schedule(this.incrementationTimerTask, 1000);
    }

    /**
     * Counterpart for the lower pair, using its own runnables and timer. It sends only the low
     * setpoint, and only in AUTO/AWAY with the low permission; otherwise it just refreshes
     * lastSend.
     */
    private synchronized void onStopTrackingTouchLow(final HeatingCoolingStateHolder holder, final ThermostatActionPermHolder actionPermHolder) {
        this.touched = false;
        if (this.incrementationHandler != null) {
            this.incrementationHandler.removeCallbacks(updateIncrement_low);
            this.incrementationHandler.removeCallbacks(updateDecrement_low);
        }
        if (this.incrementationTimerLow != null) {
            this.incrementationTimerLow.cancel();
        }
        if (this.incrementationTimerTaskLow != null) {
            this.incrementationTimerTaskLow.cancel();
        }

        // Temporisation de 3 secondes : on empêche la mise à jour de l'UI suite à un action
        // Utilisé dans la méthode refreshView(...)
        lastSend = System.currentTimeMillis();
        stopInteraction();

        this.incrementationTimerLow = new Timer();
        this.incrementationTimerTaskLow = new TimerTask() {
            @Override
            public void run() {
                lastSend = System.currentTimeMillis();
                if (actionPermHolder.actionConfortConstLowEnabled &&
                        (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY)) {
                    String property = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW.toString();
                    executeAction(
                            property,
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args>" +
                                    "<Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortLowTemperature + "</value></Arg>" +
                                    "</Args>");
                }
            }
        };
        this.incrementationTimerLow.schedule(this.incrementationTimerTaskLow, 1000);
    }

    /**
     * Repeat step for the upper plus button, re-posting every 200 ms while touched is true and the
     * value is below the bound, so a hold raises it by 2.5 per second. It first cancels the
     * pending send, so a new hold started within a second of the last release replaces that send.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // The mode is checked on every tick, so the edited setpoint follows the current mode.
            if (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
                if (touched && confortHighTemperature < temp_max_high) {
                    confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);
                    if (tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortHighTemperature) +
                                (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
                    incrementationHandler.postDelayed(this, 200);
                }
            } else {
                if (touched && confortTemperature < temp_max) {
                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                    if (tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortTemperature) +
                                (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                    incrementationHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Mirror of updateIncrement for the minus button, stepping down by 0.5 and clamping at the
     * lower bound.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (zwaveThermostatMode == ZWaveThermostatModeEnum.AUTO || zwaveThermostatMode == ZWaveThermostatModeEnum.AWAY) {
                if (touched && confortHighTemperature > temp_min_high) {
                    confortHighTemperature = Math.max(temp_min_high, confortHighTemperature - 0.5f);
                    if (tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortHighTemperature) +
                                (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
                    incrementationHandler.postDelayed(this, 200);
                }
            } else {
                if (touched && confortTemperature > temp_min) {
                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                    if (tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortTemperature) +
                                (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                    incrementationHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Repeat step for the low plus button. It cancels only the low timer, so a pending upper send
     * is left alone.
     */
    private Runnable updateIncrement_low = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerLow != null) {
                incrementationTimerLow.cancel();
            }
            if (incrementationTimerTaskLow != null) {
                incrementationTimerTaskLow.cancel();
            }
            if (touched && confortLowTemperature < temp_max_low) {
                confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);
                if (tvConsigne2 != null)
                    tvConsigne2.setText(StringHelper.round(confortLowTemperature) +
                            (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Mirror for the low minus button, clamping at temp_min_low.
     */
    private Runnable updateDecrement_low = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerLow != null) {
                incrementationTimerLow.cancel();
            }
            if (incrementationTimerTaskLow != null) {
                incrementationTimerTaskLow.cancel();
            }
            if (touched && confortLowTemperature > temp_min_low) {
                confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);
                if (tvConsigne2 != null)
                    tvConsigne2.setText(StringHelper.round(confortLowTemperature) +
                            (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

}
