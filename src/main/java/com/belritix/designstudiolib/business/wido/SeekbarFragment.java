/*
 * Shows a dialog with a label, a value text and a seek bar for one numeric action parameter, and
 * sends the chosen value when the user lets go of the bar. The starting value is the descriptor's
 * default, parsed as an int and then possibly replaced by computeOperation. computeOperation
 * derives a value from the live numeric states of the widget's inputs. The bar maps the range
 * [min, max] onto progress [0, max - min], and the shown or sent value is always min + progress.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetInput;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import helpers.StringHelper;

import model.action.ActionParameterDescriptor;
import model.state.GetterTypeEnum;
import model.state.StateDataTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Fragment allowing to change a levels value and perform action on events
 */

public class SeekbarFragment extends DialogFragment {

    /**
     * Kept from the constructor; nothing in this class reads it.
     */
    private Context context;
    private GetterTypeEnum type;
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;
    private TextView tvLabel;
    private TextView tvValue;
    private SeekBar sbValue;
    /**
     * Starting value shown in tvValue; it stays 0 if parsing the descriptor default fails.
     */
    private int defaultValue;

    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public SeekbarFragment() {
    }

    /**
     * Constructor used to show the dialog; widgetDescriptor supplies the inputs and operations
     * read by computeOperation.
     */
    public SeekbarFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor) {
        this.context = context;
        this.type = type;
        this.output = output;
        this.widgetDescriptor = widgetDescriptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the default theme, the dialog is styled with R.style.Belritix_Dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null) {
            setShowsDialog(false);
            dismiss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.wido_seekbar, null);

        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        tvValue = (TextView) view.findViewById(R.id.tvValue);
        sbValue = (SeekBar) view.findViewById(R.id.sbValue);

        // Reads the first descriptor entry's label, so that entry must exist.
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));

        try {
            // Parses the default as an int and passes it through computeOperation; a non-integer
            // default such as "12.5" throws, is printed, and skips computeOperation entirely.
            defaultValue = computeOperation(Integer.parseInt(output.getAction().getDescriptor().get(0).default_));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // NaN marks an unset bound; the bounds then fall back to 0 and 100.
        float min = Float.isNaN(output.getAction().getDescriptor().get(0).min) ? 0 : output.getAction().getDescriptor().get(0).min;
        float max = Float.isNaN(output.getAction().getDescriptor().get(0).max) ? 100 : output.getAction().getDescriptor().get(0).max;

        tvValue.setText(Integer.toString(defaultValue));

        // The bar's maximum is the span truncated to int; for example min 10 and max 30 give a
        // maximum of 20.
        sbValue.setMax((int)(max - min));

        // Progress is stored relative to min, so a default of 25 with min 10 sets progress 15;
        // SeekBar clamps values outside [0, max] while tvValue still shows the raw default.
        sbValue.setProgress((int)(defaultValue - min));

        // A final copy is needed because the anonymous listener below can only capture final
        // locals.
        final float minValue = min;

        sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Reads progress from the bar and shows min + progress, e.g. progress 15 with min
                // 10 shows 25.
                int value = seekBar.getProgress();

                tvValue.setText(StringHelper.round(minValue + value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is read before dismiss so the value sent is the one the user released
                // on.
                int nb = sbValue.getProgress();

                dismiss();

                // Sends min + progress, formatted by StringHelper.round, under the first
                // descriptor entry's name; unlike the list and text dialogs there is no "value"
                // fallback name here.
                ExecuteOneActionRequest.ExecuteOneActionArgs eoaa = new ExecuteOneActionRequest.ExecuteOneActionArgs(output.getAction().getTargetKey(), output.getAction().getProp_clsid_cdata(), output.getAction().getAction_clsid_cdata(), output.getAction().getTargetPropertyNumber(), "<Args><Arg><name>" + output.getAction().getDescriptor().get(0).name + "</name><value>" + StringHelper.round(minValue + nb)  + "</value></Arg></Args>");

                ExecuteOneActionRequest.executeAsync(eoaa);
            }
        });



        builder.setView(view);

        return builder.create();
    }

    /**
     * Walks the painter values in order and returns from the first one whose operation finds at
     * least one matching numeric input. If none matches, it returns the given value unchanged.
     * Results are truncated to int, so 7.9 becomes 7.
     */
    private int computeOperation(int value) {

        int newValue = value;

        // The walk only runs when the widget has inputs and painter values; otherwise the default
        // passes through.
        if (widgetDescriptor != null && widgetDescriptor.getInputs() != null && widgetDescriptor.getInputs().size() > 0 && widgetDescriptor.getParameters2() != null && widgetDescriptor.getParameters2().values != null) {
            for (WidgetDescriptor.WidgetBaseViewBag.PainterValue pv : widgetDescriptor.getParameters2().values) {
                double onValue = 0;
                int num = 0;

                switch (pv.operation) {
                    case same:
                    case direct:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                // An input counts only if its name occurs in the painter value's
                                // inputs and both its state and its current value are numeric.
                                if (pv.inputs.indexOf(input.getName()) >= 0 && input.getState().getData_type() == StateDataTypeEnum.NUMERIC) {
                                    if (input.getState().getValue(input.getPropertyNumber()) != null && input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                        // same and direct take the first matching input's value;
                                        // the break below leaves only the inner loop.
                                        onValue = Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());

                                        newValue = (int) onValue;

                                        num = 1;

                                        break;
                                    }
                                }
                            }

                            if (num > 0) {
                                return newValue;
                            }
                        }

                        break;
                    case min:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                if (pv.inputs.indexOf(input.getName()) >= 0 && input.getState().getData_type() == StateDataTypeEnum.NUMERIC) {
                                    if (input.getState().getValue(input.getPropertyNumber()) != null && input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                        // The first matching value seeds the minimum, so values 3,
                                        // 8 and 4 give 3.
                                        if (num == 0) {
                                            onValue = Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());
                                        } else {
                                            onValue = Math.min(onValue, Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue()));
                                        }

                                        num += 1;
                                    }
                                }
                            }

                            if (num > 0) {
                                newValue = (int)onValue;

                                return newValue;
                            }
                        }

                        break;
                    case max:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                if (pv.inputs.indexOf(input.getName()) >= 0 && input.getState().getData_type() == StateDataTypeEnum.NUMERIC) {
                                    if (input.getState().getValue(input.getPropertyNumber()) != null && input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                        // max folds with Math.max starting from 0, so values 3, 8
                                        // and 4 give 8.
                                        onValue = Math.max(onValue, Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue()));

                                        num += 1;
                                    }
                                }
                            }

                            if (num > 0) {
                                newValue = (int)onValue;

                                return newValue;
                            }
                        }

                        break;
                    case avg:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                if (pv.inputs.indexOf(input.getName()) >= 0 && input.getState().getData_type() == StateDataTypeEnum.NUMERIC) {
                                    if (input.getState().getValue(input.getPropertyNumber()) != null && input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                        onValue += Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());

                                        num += 1;
                                    }
                                }
                            }

                            if (num != 0) {
                                // The sum is divided by the count before truncating, so values 3,
                                // 8 and 4 give 15 / 3 = 5.
                                newValue = (int)(onValue / num);

                                return newValue;
                            }
                        }

                        break;
                    case sum:
                        if (widgetDescriptor.getInputs().size() > 0) {
                            for (WidgetInput input : widgetDescriptor.getInputs()) {
                                if (pv.inputs.indexOf(input.getName()) >= 0 && input.getState().getData_type() == StateDataTypeEnum.NUMERIC) {
                                    if (input.getState().getValue(input.getPropertyNumber()) != null && input.getState().getValue(input.getPropertyNumber()).getType() == StateDataTypeEnum.NUMERIC) {
                                        onValue += Double.parseDouble(input.getState().getValue(input.getPropertyNumber()).getValue());

                                        num += 1;
                                    }
                                }
                            }

                            if (num > 0) {
                                // Sums every matching value, so values 3, 8 and 4 give 15.
                                newValue = (int)onValue;

                                return newValue;
                            }
                        }

                        break;
                }
            }
        }

        // Reached when no painter value matched any numeric input; the parsed default is returned
        // as is.
        return newValue;
    }

}
