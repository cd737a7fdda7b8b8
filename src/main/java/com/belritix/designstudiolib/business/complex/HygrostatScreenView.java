/*
 * Shows a hygrostat with the current humidity, a humidity setpoint (seek bar plus percentage text)
 * and a dehumidifier icon. The user can switch it on or off by tapping the background and change
 * the setpoint by dragging. stateManagement walks every device state and updates the setpoint,
 * humidity, on flag, working flag and icon. refreshUI runs stateManagement itself, pushes those
 * fields into the views and installs listeners only where the permission holder allows. User
 * actions send commands through executeAction and update the local fields at once, so the display
 * follows the user until the next state read overwrites it.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.airtreatment.HygrostatActionPermHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Vue complexe d'un hygrostat : inclue la definition des actions, stateManagement, la mise a jour graphique
 */
public class HygrostatScreenView extends WidgetComplexRelativeView {
    private final TextView tvLabelHomeTemperatureSetting;
    private final TextView tvHumidite;
    private final TextView tvCurrentConsigne;
    private final TextView tvCurrentHumidite;
    private final View rlHygroBG;
    private final ImageView ivDehumidifier;
    private final SeekBar sbConsigne;

    /**
     * The toggle needs both actionOnEnabled and actionOffEnabled. Dragging the setpoint needs
     * actionValueEnabled.
     */
    HygrostatActionPermHolder actionPermHolder = new HygrostatActionPermHolder();

    private boolean canBack = false;
    private boolean dehumidifierWorking = false;
    private boolean deviceIsOn = false;
    /**
     * Shown as 60% until a VALUE state arrives; a parse failure sets it to 0.
     */
    private int currentHumidite = 60;
    /**
     * This setpoint percentage is written both by state reads and by seek bar movement.
     */
    private int currentConsigne = 0;
    private final NumberFormat numberFormat;

    public HygrostatScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widget, float scale, boolean isPageStatic) {
        super(context, device, widget, scale, isPageStatic);
        LayoutInflater.from(context).inflate(R.layout.control_hygrostat, this, true);
        tvLabelHomeTemperatureSetting = (TextView) this.findViewById(R.id.tvLabelHomeTemperatureSetting);
        tvHumidite = (TextView) this.findViewById(R.id.tvHumidite);
        tvCurrentConsigne = (TextView) this.findViewById(R.id.tvConsignePercent);
        tvCurrentHumidite = (TextView) this.findViewById(R.id.tvHumiditePercent);
        rlHygroBG = this.findViewById(R.id.rlThermoGB);
        ivDehumidifier = (ImageView) this.findViewById(R.id.ivDehumidifier);
        sbConsigne = (SeekBar) this.findViewById(R.id.sbTemperature);
        // The US format makes '.' the decimal separator. stateManagement first turns ',' into '.',
        // so "45,5" parses as 45.5, and intValue truncates it to 45.
        numberFormat = NumberFormat.getNumberInstance(Locale.US);
        // Invoked explicitly; inflating children into this view does not fire this callback on the
        // view itself.
        this.onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return this.actionPermHolder;
    }

    @Override
    public void stateManagement() {
        // Every state is visited in the map's iteration order. Both the lock and working states
        // set the icon, so whichever of them comes last decides the picture.
        for (Map.Entry<String, ? extends IStateDescriptor> ss : device.getStates().entrySet()) {
            IStateDescriptor stateDescriptor = ss.getValue();
            // An entry is skipped when it is null, has no class id, or has no first value.
            if (stateDescriptor != null && stateDescriptor.getState_clsid() != null && stateDescriptor.getValue(0) != null) {
                if (stateDescriptor.getState_clsid() == DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE) {
                    ValueDescriptor value = stateDescriptor.getValue(0);
                    // The normalised text is written back into the device's own value descriptor,
                    // so the shared state is changed in place.
                    value.setValue(value.getValue().replace(',', '.'));
                    try {
                        // NumberFormat.parse reads a leading number and ignores the rest, so "55%"
                        // gives 55. Text with no leading number, such as "abc", throws
                        // ParseException, and the setpoint becomes 0.
                        currentConsigne = numberFormat.parse(value.getValue()).intValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        currentConsigne = 0;
                    }
                } else if (stateDescriptor.getState_clsid() == DeviceStateEnum.STATE_HYGROSTAT_LOCK) {
                    // Boolean.parseBoolean is true only for "true" in any case; every other text
                    // means off.
                    deviceIsOn = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                    if (deviceIsOn) {
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_marche);
                    } else {
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_arret);
                    }
                } else if (stateDescriptor.getState_clsid() == DeviceStateEnum.STATE_HYGROSTAT_WORKING) {
                    dehumidifierWorking = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
                    if (dehumidifierWorking) {
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_marche);
                    } else {
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_arret);
                    }
                } else if (stateDescriptor.getState_clsid() == DeviceStateEnum.VALUE) {
                    // The plain VALUE state carries the measured humidity and gets the same
                    // comma-to-dot normalisation.
                    ValueDescriptor value = stateDescriptor.getValue(0);
                    try {
                        value.setValue(value.getValue().replace(',', '.'));
                        currentHumidite = numberFormat.parse(value.getValue()).intValue();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        currentHumidite = 0;
                    }
                }
            }
        }
    }

    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) {
            return;
        }
        // Each label's current text is used as the key for its localised string.
        tvLabelHomeTemperatureSetting.setText(LocaleManager.getLocalizedString(tvLabelHomeTemperatureSetting.getText().toString()));
        tvHumidite.setText(LocaleManager.getLocalizedString(tvHumidite.getText().toString()));

        // States are re-read here, so the fields are current even if the caller did not run
        // stateManagement first.
        stateManagement();
        sbConsigne.setContentDescription(currentConsigne + "%");
        // setProgress also fires any seek bar listener installed by an earlier refresh. That
        // listener only updates the text and fields; the command is sent only on stop tracking, so
        // a refresh sends nothing.
        sbConsigne.setProgress(currentConsigne);

        tvCurrentHumidite.setText(currentHumidite + "%");
        tvCurrentConsigne.setText(currentConsigne + "%");

        // A listener is installed only when both switching directions are allowed. Otherwise this
        // refresh sets none, and a listener from an earlier refresh stays in place.
        if (actionPermHolder.actionOnEnabled && actionPermHolder.actionOffEnabled) {
            rlHygroBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canBack = false;
                    // When the device is on, the ternary always yields OFF in this branch. After
                    // the off command, the current setpoint is sent as well.
                    if (deviceIsOn) {
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_arret);
                        ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.TOR_SW.toString(), (deviceIsOn ? DeviceActionEnum.OFF : DeviceActionEnum.ON).toString());
                        executeAction(args);

                        // The setpoint goes as an XML argument string, so a setpoint of 45 sends a
                        // single Arg whose value element holds 45.
                        ExecuteOneActionRequest.ExecuteOneActionArgs argsConsigne = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString(),  DeviceActionEnum.VALUE.toString(), "<Args><Arg><name>"+PropertyValueEnum.VALUE.toString()+"</name><value>"+currentConsigne+"</value></Arg></Args>");
                        executeAction(argsConsigne);

                    } else {
                        // When the device is off, the icon changes right away and ON is sent.
                        ivDehumidifier.setImageResource(R.drawable.device_hygrostat_marche);
                        ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.TOR_SW.toString(), (deviceIsOn ? DeviceActionEnum.OFF : DeviceActionEnum.ON).toString());
                        executeAction(args);
                    }
                    // The local flag flips right after sending, so the next tap sends the opposite
                    // command even before the device reports back.
                    deviceIsOn = !deviceIsOn;
                }
            });
        }

        // Without value permission the seek bar gets no listener from this refresh.
        if (actionPermHolder.actionValueEnabled) {
            sbConsigne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so programmatic changes update the fields and text too.
                    currentConsigne = progress;
                    tvCurrentConsigne.setText(currentConsigne + "%");
                    sbConsigne.setContentDescription(currentConsigne + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only one command is sent, when the finger lifts, carrying the last progress
                    // value rather than every intermediate step.
                    ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString(),  DeviceActionEnum.VALUE.toString(), "<Args><Arg><name>"+PropertyValueEnum.VALUE.toString()+"</name><value>"+currentConsigne+"</value></Arg></Args>");
                    executeAction(args);
                }
            });
        }
    }
}
