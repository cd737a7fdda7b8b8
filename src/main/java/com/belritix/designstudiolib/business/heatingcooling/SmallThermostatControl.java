/*
 * Runs a compact thermostat panel inside a scrolling project view. It inflates one of two layouts,
 * reads permission bounds in authorizationManagement and unit-based defaults in stateManagement,
 * then rebinds every button in refreshUI from the shared actionPermHolder and stateHolder. The
 * plus and minus arrows change stateHolder.confortTemperature locally in 0.5 steps, first on press
 * and then every 200 ms while held, through a Handler on the constructing thread. On release,
 * onStopTrackingTouch starts a one-second java.util.Timer that sends the final setpoint. Mode and
 * function buttons send their action at once and shorten the display timer.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;

/**
 * Supplies its own permission and state holders to the SmallWidgetControl base through
 * getActionPermHolder and getStateHolder, so the base fills the same instances this class reads.
 */
public class SmallThermostatControl extends SmallWidgetControl
{

    /**
     * Permission flags decide which buttons get listeners; its min and max fields act as setpoint
     * bounds when neither is NaN.
     */
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Current device state; confortTemperature is also changed here by the arrows before any value
     * is sent, so the display runs ahead of the device until the next state refresh.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
    /**
     * Default bounds in Celsius, kept until permissions or the temperature unit replace them.
     */
    private float temp_min = 5.0f;
    private float temp_max = 28.0f;
    /**
     * True when the permission holder supplied both bounds; it stops stateManagement from
     * overwriting them with unit defaults.
     */
    private boolean custom_minmax = false;

    /**
     * Timer and task for the delayed setpoint send; each release replaces both.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this control, so the
     * repeat runnables run on that thread.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Keeps the press-and-hold repeat going; the repeat runnables stop once it is false.
     */
    private boolean touched = false;

    private TextView consigneTextView = null;
    private Button bModeAuto = null;
    private ImageButton ibModeMan = null;


    /**
     * Chooses the Bticino layout or the generic one from isBticino. Inflating with a null root and
     * false leaves the view unattached until the base class places it.
     */
    public SmallThermostatControl(Project p_activity,ScrollViewWithOnScroll p_scroller, SmallWidgetDisp p_disp, boolean p_enableTimer)
    {
        super(p_activity, p_scroller, p_disp, p_enableTimer);
        customView = LayoutInflater.from(activity).inflate(isBticino? R.layout.dimmer_thermostat_bticino: R.layout.dimmer_thermostat, null, false);
    }

    @Override
    protected boolean authorizationManagement()
    {
        boolean result = super.authorizationManagement();

        // Both bounds must be real numbers. With min 16 and max 30, the arrows clamp to 16–30. If
        // either is NaN, the current bounds stay and stateManagement may reset them by unit.
        if(!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max))
        {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        }
        else
        {
            custom_minmax = false;
        }

        return result;
    }

    @Override
    protected ActionPermHolder getActionPermHolder()
    {
        return actionPermHolder;
    }

    @Override
    protected void stateManagement()
    {
        super.stateManagement();
        // Runs only without permission bounds and with a known unit. A unit of "°F" gives 41–83;
        // any other non-null unit gives 5–28.
        if(!custom_minmax && stateHolder.confortTemperatureUnit != null)
        {
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41.0f : 5.0f;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83.0f : 28.0f;
        }
    }

    @Override
    protected StateHolder getStateHolder()
    {
        return stateHolder;
    }

    @Override
    protected void createSubView()
    {
        if (customView != null)
        {
            // The value passed to getPositionCustom depends on the layout variant: 185 for
            // Bticino, 255 when the heat mode row is shown, 155 otherwise.
            Point customPos = getPositionCustom(isBticino ? 185 : stateHolder.stateHeatModeEnabled ? 255 : 155);
            customView.setX(customPos.x);
            customView.setY(customPos.y);
            customView.setTag("action");
        }
    }

    //METHODE D'ACTUALISATION DE L'AFFICHAGE
    private TextView mode_textView = null;
    private ImageView mode_imageView = null;
    private ImageButton bConfort = null;
    private ImageButton bFrost = null;
    private ImageButton bReduce = null;
    private ImageButton bEco = null;
    private ImageButton increment = null;
    private ImageButton decrement = null;
    private LinearLayout container_heatmode = null;
    private ImageView ivHeatMode;
    @Override
    protected void refreshUI()
    {
        // Views are looked up again on every refresh, and listeners are reassigned each time, so
        // the bindings always follow the latest permissions and state.
        mode_textView = (TextView)customView.findViewById(R.id.thermostat_mode);
        mode_imageView = (ImageView)customView.findViewById(R.id.thermostat_status_weather);
        container_heatmode = (LinearLayout)customView.findViewById(R.id.container_heatmode);

        bConfort = (ImageButton)customView.findViewById(R.id.confort);
        bReduce = (ImageButton)customView.findViewById(R.id.reduce);
        bEco = (ImageButton)customView.findViewById(R.id.eco);
        bFrost = (ImageButton)customView.findViewById(R.id.frost);
        increment = (ImageButton)customView.findViewById(R.id.thermostat_plus_weather);
        decrement = (ImageButton)customView.findViewById(R.id.thermostat_minus_weather);

        ivHeatMode = ((ImageView)customView.findViewById(R.id.ivHeatMode));
        consigneTextView = (TextView) customView.findViewById(R.id.thermostat_degree);

        bModeAuto = (Button)customView.findViewById(R.id.ibModeAuto);
        ibModeMan = (ImageButton)customView.findViewById(R.id.ibModeMan);

        // The heat/cool icon shows only when the state reports thermostat mode support. It shows
        // the cold icon for COOL and the warm icon for anything else.
        ivHeatMode.setVisibility(stateHolder.stateThermostatModeEnabled ? View.VISIBLE :View.GONE);

        if(stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL)
            ivHeatMode.setImageResource(R.drawable.icon_froid);
        else
            ivHeatMode.setImageResource(R.drawable.icon_chaud);

        // Toggling needs both the cool and the warm permission. The icon flips at once, before the
        // device confirms. A thermMode that is neither WARM nor COOL makes the tap do nothing.
        if(actionPermHolder.actionCoolModeEnabled && actionPermHolder.actionWarmModeEnabled)
        {
            ivHeatMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM)
                    {
                        ivHeatMode.setImageResource(R.drawable.icon_froid);
                        executeAction(DeviceActionEnum.COOLMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                    else if(stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL)
                    {
                        ivHeatMode.setImageResource(R.drawable.icon_chaud);
                        executeAction(DeviceActionEnum.WARMMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                }
            });
        }
        else
            ivHeatMode.setOnClickListener(null);

        // On Bticino the label is fixed, and the auto and manual buttons show the active function:
        // the auto text colour switches between two values and the manual image between on and
        // off.
        if(isBticino)
        {
            mode_textView.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEAT-MODE}"));

            bModeAuto.setTextColor(stateHolder.function == ThermFunctionEnum.TERMFUNC_AUTO ? 0xd9fec200 : 0xd9ffffff);
            if(actionPermHolder.actionHMAutoEnabled)
            {
                bModeAuto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        executeAction(DeviceActionEnum.HEATMODE_AUTO, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_FUNCTION);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            }
            ibModeMan.setImageResource(stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL ? R.drawable.heatmode_man_on : R.drawable.heatmode_man_off);
            if(actionPermHolder.actionHMManualEnabled)
            {
                ibModeMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Entering manual mode sends the setpoint currently held in stateHolder as
                        // the manual constant.
                        executeAction(DeviceActionEnum.HEATMODE_MANUAL, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature.floatValue());
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            }

            // In Bticino mode the setpoint text is visible only in manual function. It stays
            // INVISIBLE rather than GONE otherwise, so the layout keeps its space.
            if(consigneTextView != null)
                consigneTextView.setVisibility(stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL ? View.VISIBLE : View.INVISIBLE);
        }
        else if(stateHolder.stateHeatModeEnabled && mode_textView != null && mode_imageView != null)
        {
            container_heatmode.setVisibility(View.VISIBLE);
            mode_textView.setVisibility(View.VISIBLE);
            mode_imageView.setVisibility(View.VISIBLE);

            // Each case sets the label and current-mode icon and marks exactly one of the four
            // mode buttons as on.
            switch(stateHolder.heatMode)
            {
                case CONFORT:
                    mode_textView.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-CONFORT}"));
                    mode_imageView.setImageResource(R.drawable.current_confort_2x);
                    bConfort.setImageResource(R.drawable.split_confort_on_2x);
                    bReduce.setImageResource(R.drawable.split_eco_off_2x);
                    bEco.setImageResource(R.drawable.split_absence_off_2x);
                    bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                    break;
                case REDUCED:
                    mode_textView.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-REDUCED}"));
                    mode_imageView.setImageResource(R.drawable.current_eco_2x);
                    bConfort.setImageResource(R.drawable.split_confort_off_2x);
                    bReduce.setImageResource(R.drawable.split_eco_on_2x);
                    bEco.setImageResource(R.drawable.split_absence_off_2x);
                    bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                    break;
                case ECO:
                    mode_textView.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-ECO}"));
                    mode_imageView.setImageResource(R.drawable.current_absence_2x);
                    bConfort.setImageResource(R.drawable.split_confort_off_2x);
                    bReduce.setImageResource(R.drawable.split_eco_off_2x);
                    bEco.setImageResource(R.drawable.split_absence_on_2x);
                    bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                    break;
                case FREEZEOUT:
                    mode_textView.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-FREEZEOUT}"));
                    mode_imageView.setImageResource(R.drawable.current_hors_gel_2x);
                    bConfort.setImageResource(R.drawable.split_confort_off_2x);
                    bReduce.setImageResource(R.drawable.split_eco_off_2x);
                    bEco.setImageResource(R.drawable.split_absence_off_2x);
                    bFrost.setImageResource(R.drawable.split_hors_gel_on_2x);
                    break;
                // An unlisted heat mode leaves the label and images as the previous refresh set
                // them.
                default:
                    break;
            }
        }
        else
        {
            // Without heat mode support the whole row is removed from the layout.
            mode_textView.setVisibility(View.GONE);
            mode_imageView.setVisibility(View.GONE);
            container_heatmode.setVisibility(View.GONE);
        }

        // Shows the setpoint with its unit, or with no suffix when the unit is null.
        if(consigneTextView != null && stateHolder.confortTemperature != null)
            consigneTextView.setText(StringHelper.round( (stateHolder.confortTemperature))+(stateHolder.confortTemperatureUnit!=null ? stateHolder.confortTemperatureUnit : ""));

        if(increment != null)
        {
            // Arrows appear with the comfort constant permission when there is no heat mode or it
            // is CONFORT, with the general constant permission, or with the manual permission in
            // manual function. For example, comfort permission alone with heat mode REDUCED hides
            // them.
            if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || (stateHolder.heatMode == HeatModeEnum.CONFORT)))
                || actionPermHolder.actionGeneralConstEnabled
                || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL))
            {
                increment.setVisibility(View.VISIBLE);

                // The touch listener returns false, so the button still gets its normal press
                // handling, while any earlier click listener is cleared.
                increment.setOnClickListener(null);
                increment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // A press adds one 0.5 step at once, clamped to temp_max: 27.8
                                // with a maximum of 28 becomes 28.0. At the maximum nothing
                                // changes and no repeat is queued.
                                if(stateHolder.confortTemperature != null && stateHolder.confortTemperature < temp_max)
                                {
                                    stateHolder.confortTemperature = Math.min(temp_max,stateHolder.confortTemperature+0.5f);
                                    consigneTextView.setText(StringHelper.round(stateHolder.confortTemperature)+(stateHolder.confortTemperatureUnit!=null ? stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    // The first repeat comes 200 ms after the press, so a quick
                                    // tap gives exactly one step.
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                                break;
                            // Cancel is handled like release, so a gesture taken over by the
                            // scroller still stops the repeat and schedules the send.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                onStopTrackingTouch();
                                break;
                        }
                        return false;
                    }
                });
            }
            else
                increment.setVisibility(View.GONE);
        }
        if(decrement != null)
        {

            // Same condition as for the plus arrow, so both arrows are shown or hidden together.
            if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || (stateHolder.heatMode == HeatModeEnum.CONFORT)))
                    || actionPermHolder.actionGeneralConstEnabled
                    || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL))
            {
                decrement.setVisibility(View.VISIBLE);

                decrement.setOnClickListener(null);
                decrement.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Mirror of the plus arrow: one 0.5 step down, clamped to
                                // temp_min, for example 5.3 with a minimum of 5 becomes 5.0.
                                if(stateHolder.confortTemperature != null && stateHolder.confortTemperature > temp_min)
                                {
                                    stateHolder.confortTemperature = Math.max(temp_min,stateHolder.confortTemperature-0.5f);
                                    consigneTextView.setText(StringHelper.round(stateHolder.confortTemperature)+(stateHolder.confortTemperatureUnit!=null ? stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                onStopTrackingTouch();
                                break;
                        }
                        return false;
                    }
                });
            }
            else
                decrement.setVisibility(View.GONE);
        }

        // Each heat mode button gets a listener only with its own permission. A tap sends the
        // matching heat mode action and shortens the display timer.
        if(bConfort != null && actionPermHolder.actionHMConfEnabled)
        {
            bConfort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    executeAction(DeviceActionEnum.HEATMODE_COMFORT, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if(bFrost != null && actionPermHolder.actionHMFrostEnabled)
        {
            bFrost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    executeAction(DeviceActionEnum.HEATMODE_FROST, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if(bReduce != null && actionPermHolder.actionHMReducEnabled)
        {
            bReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    executeAction(DeviceActionEnum.HEATMODE_REDUCED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if(bEco != null && actionPermHolder.actionHMEcoEnabled)
        {
            bEco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    executeAction(DeviceActionEnum.HEATMODE_ECONOMIC, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }


    }

    /**
     * Repeat step while the plus arrow is held. Each run adds 0.5 and posts itself again 200 ms
     * later. Holding from 20.0 for about one second gives 20.5 on press and then five more steps,
     * ending near 23.0.
     */
    private Runnable updateIncrement = new Runnable()
    {
        @Override
        public void run()
        {
            // A send from an earlier release may still be pending. Cancelling it here means
            // pressing again within the second sends only the final value.
            if(incrementationTimer != null)
                incrementationTimer.cancel();

            if(incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            // Each step keeps the panel open by restarting the short display timer.
            refreshTimer(SHORT_DISPLAY_TIMER);

            // The touched check stops a run that was queued just before release. The maximum check
            // ends the chain at temp_max.
            if(touched && stateHolder.confortTemperature < temp_max)
            {
                stateHolder.confortTemperature = Math.min(temp_max,stateHolder.confortTemperature+0.5f);
                consigneTextView.setText(StringHelper.round(stateHolder.confortTemperature)+(stateHolder.confortTemperatureUnit!=null ? stateHolder.confortTemperatureUnit : ""));
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };
    /**
     * Repeat step for the minus arrow, the mirror of updateIncrement, stopping at temp_min.
     */
    private Runnable updateDecrement = new Runnable()
    {
        @Override
        public void run()
        {
            if(incrementationTimer != null)
                incrementationTimer.cancel();

            if(incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            refreshTimer(SHORT_DISPLAY_TIMER);

            if(touched && stateHolder.confortTemperature > temp_min)
            {
                stateHolder.confortTemperature = Math.max(temp_min,stateHolder.confortTemperature-0.5f);
                consigneTextView.setText(StringHelper.round(stateHolder.confortTemperature)+(stateHolder.confortTemperatureUnit!=null ? stateHolder.confortTemperatureUnit : ""));
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    /**
     * Called on release or cancel of either arrow. It stops the repeat and schedules one send of
     * the setpoint one second later. It does nothing when the widget has no device.
     */
    synchronized private void onStopTrackingTouch()
    {
        if(smallWidget.getDevice() == null)
            return;

        // Both the flag and the removal are needed: the flag stops a runnable that is already
        // running, and removeCallbacks drops one still queued.
        touched = false;

        if(incrementationHandler != null)
        {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        // A cancelled java.util.Timer cannot schedule new tasks, so a fresh Timer is created below
        // after the old one is cancelled.
        if(incrementationTimer != null)
            incrementationTimer.cancel();

        if(incrementationTimerTask != null)
            incrementationTimerTask.cancel();

        // Restarts the short display timer so the panel stays open while the send is pending.
        refreshTimer(SHORT_DISPLAY_TIMER);

        incrementationTimer = new Timer();

        // Send the new setpoint once the user has stopped touching for a second
        incrementationTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Nothing is sent when no setpoint is known.
                if(stateHolder.confortTemperature == null)
                    return;
                // This runs on the Timer's background thread, not the UI thread. The manual
                // constant, while the manual function is active, wins over the general constant,
                // and the comfort constant is the fallback. This mirrors the permissions that made
                // the arrows visible.
                if(actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)
                    executeAction(DeviceActionEnum.HEATMODE_MANUAL, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature.floatValue());
                else if(actionPermHolder.actionGeneralConstEnabled)
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature.floatValue());
                else
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature.floatValue());
            }
        };

        // The one-second delay groups a burst of taps into a single action: each new release
        // cancels the pending task and starts a new one.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

}
