/*
 * Shows a virtual thermostat's live state (measured temperature, setpoint, on flag and selected
 * mode) and wires its controls: up to eleven mode buttons, plus and minus setpoint buttons and a
 * parameters icon. refreshViewAction lays out and binds the controls from the permission holder.
 * refreshView pushes state values into them, but is skipped during a touch interaction and for
 * about 3 s after a setpoint release. Holding plus or minus steps the setpoint by 0.5 every 200 ms
 * through a Handler loop; releasing stops the loop and schedules a one-second Timer that sends the
 * value. Both refresh methods assign mode buttons to slots in the same fixed order, so selection
 * state and click bindings land on the same button, and subclasses supply the full-screen dialog
 * presentation.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;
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
import model.heatingcooling.ThermostatModeEnum;

/**
 * ViewHolder pour les details live d'un chauffage/clim
 */
public abstract class ThermostatVirtuelDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    /**
     * Checked in refreshView against the current time. onStopTrackingTouch stamps it at release,
     * and the timer task stamps it again when it actually sends, so the quiet window ends about 3
     * s after the send rather than after the release.
     */
    protected long lastSend = 0; // Heure du dernier envoi de consigne, les rafraichissements sont ignorés pendant 3 sec après un envoi. A 0 par défaut, aucun rafraichissement n'est ignoré.

    // Temperatures
    public float temp_min = 5; // Temperature min possible pour le regulateur
    /**
     * Defaults are the Celsius bounds. refreshView switches them to 41/83 when the unit is "°F",
     * unless custom_minmax is set. refreshViewAction overrides both when the permission holder
     * carries a non-NaN min and max. The touch handlers and the repeat loop clamp the setpoint
     * into this range.
     */
    public float temp_max = 28; // Temperature max possible pour le regulateur
    /**
     * True only after refreshViewAction found both min and max in the permission holder; while
     * true, refreshView leaves temp_min and temp_max alone instead of deriving them from the unit.
     */
    public boolean custom_minmax = false;
    /**
     * Setpoint being displayed and edited; null until a state arrives with one. The touch handlers
     * seed it before the first step, so the repeat runnables, which unbox it, always see a value.
     */
    public Float confortTemperature = null;
    /**
     * Suffix appended to the displayed setpoint; it is replaced by the state's unit on each
     * refresh and omitted when that unit is null.
     */
    public String confortTemperatureUnit = "°";

    /**
     * Copied from the state on each refresh, with a null state value read as on. When false, plus
     * and minus are disabled, and mode buttons are disabled and drawn at half opacity.
     */
    public boolean isRegulationOn; // Le regulateur est-il en marche ?

    /**
     * Marks which mode button is selected. Pressing plus or minus switches it locally to MANUAL,
     * but only when it was already non-null, so a device that reports no mode never gains one.
     */
    public ThermostatModeEnum thermostatMode = null;

    // UI
    public TextView tvTemperature;
    /**
     * Shows the setpoint; it is written both from state refreshes and from every local 0.5 step.
     */
    public TextView tvConsigne;
    public View ivStateIconFlagOver;
    public LinearLayout llContainerConsigne;
    public ViewGroup llContainerThermMode;
    /**
     * Rows of mode buttons. refreshViewAction shows the first when any mode is allowed, the second
     * above four modes and the third above eight. The second and third may be absent from a
     * layout, so they are null-checked before their visibility is set.
     */
    public LinearLayout llContainerMode1;
    public LinearLayout llContainerMode2;
    public LinearLayout llContainerMode3;
    /**
     * The first separator is hidden when no mode is allowed, the second when setpoint changes are
     * not permitted.
     */
    public View vSeparator0;
    public View vSeparator1;
    public ImageButton ibMinus;
    public ImageButton ibPlus;
    public ImageView ivParams;
    /**
     * Physical slots for mode buttons. getModeButton maps a running index of allowed modes to one
     * of them, which packs the allowed modes without gaps.
     */
    public ImageButton ibMode1;
    public ImageButton ibMode2;
    public ImageButton ibMode3;
    public ImageButton ibMode4;
    public ImageButton ibMode5;
    public ImageButton ibMode6;
    public ImageButton ibMode7;
    public ImageButton ibMode8;
    public ImageButton ibMode9;
    public ImageButton ibMode10;
    public ImageButton ibMode11;
    public ImageButton ibMode12;

    /**
     * Selects the slot layout. Outside SmartApp, a row gets extra side padding when there are 2 or
     * 5 modes, and slots 4 to 6 shift by one when there are 5 or 6 modes.
     */
    private final boolean isSmartApp;

    /**
     * Fixed for the holder's lifetime; getModeButton and refreshViewAction read it on each layout
     * pass.
     */
    public ThermostatVirtuelDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    // Handlers
    public Handler incrementationHandler = new Handler();
    /**
     * Delays the setpoint send after a release. It is replaced on each release and cancelled by
     * the next release or by a repeat step, so only the last value is sent.
     */
    public Timer incrementationTimer;
    public TimerTask incrementationTimerTask;

    /**
     * True while plus or minus is held after a successful first step; the repeat runnables check
     * it on each tick and stop once onStopTrackingTouch clears it.
     */
    public boolean touched = false;
    /**
     * Repeat step for a held plus button, run by incrementationHandler on the Looper of the thread
     * that built the holder. Each 200 ms tick cancels any pending send, adds 0.5 capped at
     * temp_max, shows the result and reposts itself. Example: from 27.0 with a max of 28 it shows
     * 27.5, then 28.0, then stops because 28 is no longer below the max.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            // Cancelling here keeps a send scheduled by an earlier release from firing in the
            // middle of a new adjustment.
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // touched is tested on every tick, so a release that lands between posts ends the
            // loop. confortTemperature is non-null here because ACTION_DOWN sets it before the
            // first post.
            if (touched && confortTemperature < temp_max) {
                confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement for the minus button: it subtracts 0.5 per 200 ms tick, floored at
     * temp_min, until release or the minimum. Example: from 5.5 with a min of 5 it shows 5.0 and
     * then stops.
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
            if (touched && confortTemperature > temp_min) {
                confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    /**
     * Applies a state snapshot to the views. It returns without touching the display when the
     * views are not bound, while isInteractionStarted is set, or within 2990 ms of lastSend.
     * Otherwise it copies setpoint, unit, regulation flag and mode into fields, refreshes mode
     * selection and the text views, and rebinds the parameters click to this call's device. Mode
     * clicks post it to redraw the new selection.
     */
    @Override
    public void refreshView(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!this.isViewInited()) {
            return;
        }

        if (isInteractionStarted) {
            return;
        }

        // Si emission consigne, ne pas écouter la courbe pendant 3s
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
            // Example: a release at time t sets lastSend to t. A state pushed at t + 2000 ms is
            // ignored; one at t + 3000 ms is applied. A lastSend of 0 disables the check.
            return;
        }

        // The range derives from the unit only when refreshViewAction supplied no explicit bounds;
        // any unit other than "°F" gives the 5 to 28 range.
        if (!this.custom_minmax && stateHolder.confortTemperatureUnit != null) {
            this.temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            this.temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }

        // This overwrites any local edit, which is why the early returns above block refreshes
        // during and just after an adjustment.
        this.confortTemperature = stateHolder.confortTemperature;
        this.confortTemperatureUnit = stateHolder.confortTemperatureUnit;
        this.isRegulationOn = stateHolder.isRegulationOn == null || stateHolder.isRegulationOn;
        this.thermostatMode = stateHolder.thermostatMode;

        // Must follow the field copies above, because button selection and enabling read
        // thermostatMode and isRegulationOn.
        this.manageThermModeDisplay(actionPermHolder);

        // The measured temperature view is optional in the layout, and it keeps its old text when
        // the state has no reading.
        if (tvTemperature != null && stateHolder.temperature != null) {
            tvTemperature.setText(StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
        }

        if (ivStateIconFlagOver != null) {
            // The flag overlay shows only for an explicit true isOn; null or false hides it.
            final boolean isFlagOverDisplayable = stateHolder.isOn != null && stateHolder.isOn;
            ivStateIconFlagOver.setVisibility(isFlagOverDisplayable ? View.VISIBLE : View.GONE);
        }

        // Shown from the state rather than the field, with "--" when no setpoint is known.
        if (stateHolder.confortTemperature != null) {
            tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
        } else {
            tvConsigne.setText("--");
        }

        // Plus and minus are enabled only when regulation is on and setpoint changes are
        // permitted.
        this.ibPlus.setEnabled(this.isRegulationOn && actionPermHolder.actionGeneralConstEnabled);
        this.ibMinus.setEnabled(this.isRegulationOn && actionPermHolder.actionGeneralConstEnabled);

        // The listener is replaced on every refresh, so the dialog always opens for the device of
        // the latest call.
        this.ivParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Smallest screen side in dp, which does not depend on orientation. Example:
                // 1080×1920 px at density 3 gives 360 dp, so the dialog opens full screen.
                // 1200×1920 px at density 2 gives 600 dp, so it opens as a regular dialog.
                float smallestWidthDp = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);

                // SmallestWidth >= 600dp est caracteristique à une taille > à une Nexus 7 en mode portrait
                final boolean isNexusSevenPortraitSizeOrMore = smallestWidthDp >= 600;

                if (isNexusSevenPortraitSizeOrMore) {
                    // The context must be a FragmentActivity here, or the cast throws.
                    ThermostatVirtuelParamsDialog.newInstance(device).show(((FragmentActivity) context)
                            .getSupportFragmentManager().beginTransaction(), null);
                } else {
                    final ThermostatVirtuelParamsDialog dialog = ThermostatVirtuelParamsDialog.newInstance(device);
                    // Presentation on screens narrower than 600 dp is left to the subclass.
                    showDialogFragmentInFullscreen(context, dialog);
                }
            }
        });
    }

    /**
     * Called with the parameters dialog on screens whose smallest side is below 600 dp.
     */
    public abstract void showDialogFragmentInFullscreen(Context context, DialogFragment dialogFragment);

    /**
     * Updates selection, enabled state and visibility of the mode buttons without rebinding images
     * or listeners. It counts the allowed modes first, because getModeButton needs the total to
     * choose the slot layout. It then walks the modes in the same order as refreshViewAction, so
     * each mode lands on the slot bound there. Example: with only OFF, ECO and MANUAL allowed,
     * they take ibMode1, ibMode2 and ibMode3.
     */
    protected void manageThermModeDisplay(ThermostatActionPermHolder actionPermHolder) {
        // Compter le nombre d'action mode de thermostat
        int cpt_action_therm_mode = 0;
        if (actionPermHolder.actionThermostatModeOffEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeProgramEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortMinus1Enabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortMinus2Enabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeReducedEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeAwayEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeEcoEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeFreezoutEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeProtectEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeManualEnabled) {
            cpt_action_therm_mode++;
        }

        // Index of the next free slot; it advances only for allowed modes.
        int cpt_action_therm_mode_idx = 0;

        // The slot is fetched before the permission check, so a disallowed mode consumes nothing
        // and the same slot is fetched again for the next mode.
        final ImageButton modeButton_0 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_0 != null && actionPermHolder.actionThermostatModeOffEnabled) {
            this.manageButton(modeButton_0, ThermostatModeEnum.OFF);
            // OFF advances the index after manageButton and the other modes before it; the two
            // orders are equivalent because the slot was already fetched.
            cpt_action_therm_mode_idx++;
        }

        final ImageButton modeButton_1 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_1 != null && actionPermHolder.actionThermostatModeProgramEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_1, ThermostatModeEnum.PROGRAM);
        }

        final ImageButton modeButton_2 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_2 != null && actionPermHolder.actionThermostatModeConfortEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_2, ThermostatModeEnum.CONFORT);
        }

        final ImageButton modeButton_3 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_3 != null && actionPermHolder.actionThermostatModeConfortMinus1Enabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_3, ThermostatModeEnum.CONFORT_MINUS_1);
        }

        final ImageButton modeButton_4 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_4 != null && actionPermHolder.actionThermostatModeConfortMinus2Enabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_4, ThermostatModeEnum.CONFORT_MINUS_2);
        }

        final ImageButton modeButton_5 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_5 != null && actionPermHolder.actionThermostatModeReducedEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_5, ThermostatModeEnum.REDUCED);
        }

        final ImageButton modeButton_6 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_6 != null && actionPermHolder.actionThermostatModeAwayEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_6, ThermostatModeEnum.AWAY);
        }

        final ImageButton modeButton_7 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_7 != null && actionPermHolder.actionThermostatModeEcoEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_7, ThermostatModeEnum.ECO);
        }

        final ImageButton modeButton_8 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_8 != null && actionPermHolder.actionThermostatModeFreezoutEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_8, ThermostatModeEnum.FREEZEOUT);
        }

        final ImageButton modeButton_9 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_9 != null && actionPermHolder.actionThermostatModeProtectEnabled) {
            cpt_action_therm_mode_idx++;
            this.manageButton(modeButton_9, ThermostatModeEnum.PROTECT);
        }

        final ImageButton modeButton_10 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_10 != null && actionPermHolder.actionThermostatModeManualEnabled) {
            // MANUAL is last in the order, so the index is not advanced.
            this.manageButton(modeButton_10, ThermostatModeEnum.MANUAL);
        }

    }

    /**
     * Prepares the slot for one mode. It is selected only when this is the current mode, enabled
     * only while regulation is on, and always made visible. Slots left unassigned keep whatever
     * visibility they already had.
     */
    private void manageButton(final ImageButton button, final ThermostatModeEnum thermostatMode) {
        button.setSelected(this.thermostatMode == thermostatMode);
        button.setEnabled(this.isRegulationOn);
        button.setVisibility(View.VISIBLE);

        // View.setAlpha exists only from API 11, so older devices show disabled buttons at full
        // opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            button.setAlpha(this.isRegulationOn ? 1f : 0.5f);
        }
    }

    /**
     * Maps a packed mode index to a slot. Indexes 0 to 2 map to slots 1 to 3, and 6 to 11 map to
     * slots 7 to 12. For indexes 3 to 5, outside SmartApp with 5 or 6 allowed modes, the slot
     * moves one further along. Example: non-SmartApp with 5 modes uses ibMode1, 2, 3, 5 and 6,
     * leaving ibMode4 empty; with 6 modes it uses 1, 2, 3, 5, 6 and 7.
     */
    private ImageButton getModeButton(final int idx, final int idMax) {
        switch (idx) {
            case 0:
                return ibMode1;
            case 1:
                return ibMode2;
            case 2:
                return ibMode3;
            case 3:
                // Hors SmartApp, avec 5 ou 6 modes, les boutons sont décalés d'un cran
                return this.isSmartApp || (idMax != 5 && idMax != 6) ? ibMode4 : ibMode5;
            case 4:
                // Hors SmartApp, avec 5 ou 6 modes, les boutons sont décalés d'un cran
                return this.isSmartApp || (idMax != 5 && idMax != 6) ? ibMode5 : ibMode6;
            case 5:
                // Hors SmartApp, avec 5 ou 6 modes, les boutons sont décalés d'un cran
                return this.isSmartApp || (idMax != 5 && idMax != 6) ? ibMode6 : ibMode7;
            case 6:
                return ibMode7;
            case 7:
                return ibMode8;
            case 8:
                return ibMode9;
            case 9:
                return ibMode10;
            case 10:
                return ibMode11;
            case 11:
                return ibMode12;
        }

        // Reached for negative indexes or indexes above 11; callers treat null as no slot and skip
        // the mode.
        return null;
    }

    /**
     * Lays out and binds the controls from the permission holder. It records explicit min/max
     * bounds, sets visibility of rows, separators and the setpoint block, and pads rows for
     * centring. It gives each allowed mode an image and a click listener in the same slot order as
     * manageThermModeDisplay, and binds press-and-hold listeners on plus and minus.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder,
                                  final ThermostatActionPermHolder actionPermHolder) {
        if (!this.isViewInited()) {
            return;
        }

        // Temp min/max, by default minmax at 5/28
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            // Both values must be real numbers to count. If either is NaN, the next refreshView
            // falls back to the unit-derived bounds.
            this.temp_min = actionPermHolder.min;
            this.temp_max = actionPermHolder.max;

            this.custom_minmax = true;
        } else {
            this.custom_minmax = false;
        }

        // Compter le nombre d'action mode de thermostat
        int cpt_action_therm_mode = 0;
        // Must match the count in manageThermModeDisplay, since getModeButton uses the total to
        // choose slots and both passes must hit the same buttons.
        if (actionPermHolder.actionThermostatModeOffEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeProgramEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortMinus1Enabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeConfortMinus2Enabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeReducedEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeAwayEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeEcoEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeFreezoutEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeProtectEnabled) {
            cpt_action_therm_mode++;
        }
        if (actionPermHolder.actionThermostatModeManualEnabled) {
            cpt_action_therm_mode++;
        }

        final boolean actionGeneralConstEnabled = actionPermHolder.actionGeneralConstEnabled;

        // On n’affiche le bloc que s'il y a des boutons à afficher
        llContainerMode1.setVisibility(cpt_action_therm_mode > 0 ? View.VISIBLE : View.GONE);
        // Example: 6 allowed modes show rows one and two and hide row three.
        if (llContainerMode2 != null) {
            llContainerMode2.setVisibility(cpt_action_therm_mode > 4 ? View.VISIBLE : View.GONE);
        }
        if (llContainerMode3 != null) {
            llContainerMode3.setVisibility(cpt_action_therm_mode > 8 ? View.VISIBLE : View.GONE);
        }
        // On n’affiche le bloc que si action de consigne
        if (!actionGeneralConstEnabled) {
            // Hidden when setpoint changes are not permitted; otherwise its visibility is left as
            // it is.
            llContainerConsigne.setVisibility(View.GONE);
        }
        // On n’affiche le separateur que s'il y a des modes
        if (vSeparator0 != null && cpt_action_therm_mode == 0) {
            vSeparator0.setVisibility(View.GONE);
        }
        // On n’affiche le separateur que si action de consigne
        if (vSeparator1 != null && !actionGeneralConstEnabled) {
            vSeparator1.setVisibility(View.GONE);
        }

        // Hors SmartApp, centrage des modes selon leur nombre
        if (!this.isSmartApp) {

            // Potentiellement, 2 modes seulement dispo, on les centre
            if (cpt_action_therm_mode == 2) {
                // 38 dp of side padding narrows the row so two buttons sit toward the centre; the
                // dp values are converted to pixels for the current density.
                llContainerMode1.setPadding(DimensionHelper.convertOneDpToPixel(38, context), DimensionHelper.convertOneDpToPixel(5, context), DimensionHelper.convertOneDpToPixel(38, context),
                        DimensionHelper.convertOneDpToPixel(5, context));
            }

            // Potentiellement, 5 modes seulement dispo, on les centre
            if (cpt_action_therm_mode == 5) {
                // Five modes outside SmartApp also use the shifted slots from getModeButton. This
                // padding goes on the second row, which must exist in that layout because it is
                // not null-checked here.
                llContainerMode2.setPadding(DimensionHelper.convertOneDpToPixel(38, context), DimensionHelper.convertOneDpToPixel(5, context), DimensionHelper.convertOneDpToPixel(38, context),
                        DimensionHelper.convertOneDpToPixel(5, context));
            }
        }

        // Slot index, advanced exactly as in manageThermModeDisplay.
        int cpt_action_therm_mode_idx = 0;

        final ImageButton modeButton_0 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_0 != null && actionPermHolder.actionThermostatModeOffEnabled) {
            modeButton_0.setImageResource(R.drawable.thermo_x3d_selector_power_off);
            // Every mode click runs the same sequence. It updates the state holder's mode, but
            // only if the device reports one. It then posts refreshView to the main looper, so the
            // new selection shows after the current event returns, and sends the mode action. The
            // posted refresh passes through the usual guards, so it is skipped within 2990 ms of
            // lastSend.
            modeButton_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writing into the shared stateHolder lets the posted refreshView select this
                    // button before the device confirms the change.
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.OFF;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    // Mode actions carry 0 and no argument payload, unlike the setpoint action
                    // sent from onStopTrackingTouch.
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_OFF.toString(), DeviceActionEnum.THERMMODE_OFF.toString(), 0, null);
                }
            });
            cpt_action_therm_mode_idx++;
        }

        final ImageButton modeButton_1 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_1 != null && actionPermHolder.actionThermostatModeProgramEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_1.setImageResource(R.drawable.thermo_mode_selector_program);
            modeButton_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.PROGRAM;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    // The buttons that follow repeat this pattern, differing only in their image,
                    // their ThermostatModeEnum value and their property and action names.
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_PROGRAM.toString(), DeviceActionEnum.THERMMODE_PROGRAM.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_2 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_2 != null && actionPermHolder.actionThermostatModeConfortEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_2.setImageResource(R.drawable.thermo_x3d_selector_presence_off);
            modeButton_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT.toString(), DeviceActionEnum.THERMMODE_CONFORT.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_3 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_3 != null && actionPermHolder.actionThermostatModeConfortMinus1Enabled) {
            cpt_action_therm_mode_idx++;
            modeButton_3.setImageResource(R.drawable.thermo_mode_selector_reduced_1);
            modeButton_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT_MINUS_1;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_1.toString(), DeviceActionEnum.THERMMODE_CONFORT_MINUS_1.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_4 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_4 != null && actionPermHolder.actionThermostatModeConfortMinus2Enabled) {
            cpt_action_therm_mode_idx++;
            modeButton_4.setImageResource(R.drawable.thermo_mode_selector_reduced_2);
            modeButton_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT_MINUS_2;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_2.toString(), DeviceActionEnum.THERMMODE_CONFORT_MINUS_2.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_5 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_5 != null && actionPermHolder.actionThermostatModeReducedEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_5.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
            modeButton_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.REDUCED;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_REDUCED.toString(), DeviceActionEnum.THERMMODE_REDUCED.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_6 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_6 != null && actionPermHolder.actionThermostatModeAwayEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_6.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
            modeButton_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.AWAY;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_AWAY.toString(), DeviceActionEnum.THERMMODE_AWAY.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_7 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_7 != null && actionPermHolder.actionThermostatModeEcoEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_7.setImageResource(R.drawable.thermo_x3d_selector_eco_off);
            modeButton_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.ECO;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_ECO.toString(), DeviceActionEnum.THERMMODE_ECO.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_8 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_8 != null && actionPermHolder.actionThermostatModeFreezoutEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_8.setImageResource(R.drawable.thermo_x3d_selector_hors_gel_off);
            modeButton_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.FREEZEOUT;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT.toString(), DeviceActionEnum.THERMMODE_FREEZEOUT.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_9 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_9 != null && actionPermHolder.actionThermostatModeProtectEnabled) {
            cpt_action_therm_mode_idx++;
            modeButton_9.setImageResource(R.drawable.thermo_mode_selector_protec);
            modeButton_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.PROTECT;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_PROTECT.toString(), DeviceActionEnum.THERMMODE_PROTECT.toString(), 0, null);
                }
            });
        }

        final ImageButton modeButton_10 = this.getModeButton(cpt_action_therm_mode_idx, cpt_action_therm_mode);
        if (modeButton_10 != null && actionPermHolder.actionThermostatModeManualEnabled) {
            // MANUAL is also the mode the plus and minus handlers switch to locally; clicking this
            // button sends the MANUAL action explicitly.
            modeButton_10.setImageResource(R.drawable.thermo_mode_selector_manual);
            modeButton_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.MANUAL;
                    }

                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThermostatVirtuelDetailsViewHolder.this.refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_MANUAL.toString(), DeviceActionEnum.THERMMODE_MANUAL.toString(), 0, null);
                }
            });
        }

        // The press-and-hold listeners are bound only when setpoint changes are permitted at
        // layout time; refreshView also disables the buttons while regulation is off.
        if (actionGeneralConstEnabled) {

            // With the click listener cleared, touch is the only input path. onTouch returns
            // false, so the button still handles the event itself, including its pressed state.
            this.ibPlus.setOnClickListener(null);
            this.ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Permission is read again at event time from the shared holder, so a later
                    // change to it takes effect without rebinding.
                    if (actionPermHolder.actionGeneralConstEnabled) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                // Paired with the stopInteraction call in onStopTrackingTouch,
                                // which every UP or CANCEL reaches.
                                startInteraction();

                                if (confortTemperature == null) {
                                    // With no known setpoint, the first press of plus starts from
                                    // the minimum. Example: with a min of 5 it shows 5.5.
                                    confortTemperature = temp_min;
                                }

                                // At the maximum nothing changes, touched stays false and no
                                // repeat is scheduled, but the release still schedules a send of
                                // the unchanged value.
                                if (confortTemperature < temp_max) {
                                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));

                                    touched = true;
                                    if (thermostatMode != null) {
                                        // A local switch to MANUAL, shown at once by
                                        // manageThermModeDisplay; the device itself is sent only
                                        // the setpoint.
                                        thermostatMode = ThermostatModeEnum.MANUAL;
                                    }

                                    manageThermModeDisplay(actionPermHolder);
                                    // The first repeat runs 200 ms after the press;
                                    // updateIncrement then reposts itself every 200 ms.
                                    incrementationHandler.postDelayed(updateIncrement, 200);

                                }

                                break;
                            case MotionEvent.ACTION_UP:
                            // CANCEL is handled like UP, so a gesture taken over by a parent view
                            // still stops the loop and sends the value.
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                        }
                    }

                    return false;
                }
            });

            this.ibMinus.setOnClickListener(null);
            // Same press-and-hold behaviour as plus, with the direction and bounds reversed.
            this.ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (actionPermHolder.actionGeneralConstEnabled) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                startInteraction();

                                if (confortTemperature == null) {
                                    // With no known setpoint, the first press of minus starts from
                                    // the maximum. Example: with a max of 28 it shows 27.5.
                                    confortTemperature = temp_max;
                                }

                                if (confortTemperature > temp_min) {
                                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));

                                    touched = true;
                                    if (thermostatMode != null) {
                                        thermostatMode = ThermostatModeEnum.MANUAL;
                                    }

                                    manageThermModeDisplay(actionPermHolder);
                                    // Starts updateDecrement, which keeps stepping down every 200
                                    // ms while touched stays true.
                                    incrementationHandler.postDelayed(updateDecrement, 200);

                                }

                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Ends a press. It stops the repeat loop, cancels any pending send, stamps the release time,
     * ends the interaction and schedules the setpoint send 1000 ms later on a new Timer. Each
     * release cancels the previous timer, so several quick presses send only the value left after
     * the last one. The method is synchronized on this holder.
     */
    private synchronized void onStopTrackingTouch(HeatingCoolingStateHolder holder, final ThermostatActionPermHolder actionPermHolder) {
        this.touched = false;
        // Removing both callbacks covers whichever button was held, and clearing touched first
        // stops a tick that is already running.
        if (this.incrementationHandler != null) {
            this.incrementationHandler.removeCallbacks(updateIncrement);
            this.incrementationHandler.removeCallbacks(updateDecrement);
        }

        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (this.incrementationTimerTask != null) {
            this.incrementationTimerTask.cancel();
        }

        // Stamped at release, so refreshView ignores incoming states for the next 2990 ms, before
        // the send has even happened.
        this.lastSend = System.currentTimeMillis(); // Pour ignorer les rafraichissements moins de 3 sec après le dernier event

        stopInteraction();

        // Envoi de la consigne 1 sec après le relâchement
        incrementationTimer = new Timer();
        // Runs on the Timer's own thread, not the UI thread. It reads confortTemperature when it
        // fires, so the value sent is the one displayed at that moment.
        this.incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                ThermostatVirtuelDetailsViewHolder.this.lastSend = System.currentTimeMillis(); // Pour eviter de se faire spamer des events qui se bousculent derrière...
                if (actionPermHolder.actionGeneralConstEnabled) {
                    // Example: a setpoint of 21.5 is sent as an Args payload with one Arg, named
                    // after the TEMPERATURE property, whose value is 21.5.
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString()
                            + "</name><value>" + confortTemperature + "</value></Arg></Args>");

                    // Called from the Timer thread right after the send, and only when the send
                    // itself was permitted.
                    refreshUILater();
                }
            }
        };

        // The 1000 ms delay leaves time for another press to cancel this send and replace it with
        // a newer value.
        incrementationTimer.schedule(this.incrementationTimerTask, 1000);
    }
}
