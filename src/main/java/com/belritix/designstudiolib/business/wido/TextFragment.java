/*
 * Shows a dialog with a label and an editable text field prefilled from the action, and sends the
 * text as the single argument of the output's action. The OK button always sends. A single-line
 * field also sends on any editor action. Both paths dismiss the dialog, build the same XML
 * argument with the text encoded by StringHelper.encode, and send it asynchronously. The
 * constructor's flags choose whether the field is single-line and whether its characters are
 * masked.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import helpers.StringHelper;

import model.action.ActionParameterData;
import model.action.ActionParameterDescriptor;
import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Fragment allowing to change a text value and perform action on events
 */

public class TextFragment extends DialogFragment {

    private Context context;
    /**
     * Set only by the six-argument constructor; it decides both setSingleLine and whether the
     * editor-action send path is installed.
     */
    private boolean isSingleline;
    /**
     * Selects the masked password input type instead of plain text.
     */
    private boolean isPassword;
    private GetterTypeEnum type;
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;
    private TextView tvLabel;
    private EditText etText;

    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public TextFragment() {
    }

    /**
     * Constructor used to show the dialog; the two booleans are fixed for the dialog's lifetime.
     */
    public TextFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor, boolean isSingleline, boolean isPassword) {
        this.context = context;
        this.isSingleline = isSingleline;
        this.isPassword = isPassword;
        this.type = type;
        this.output = output;
        this.widgetDescriptor = widgetDescriptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK listener reads etText, which is assigned further down in this method; it is
        // always set before any click can happen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    // Argument name used when the action has no descriptor entries.
                    String name = "value";

                    if (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) {
                        name = output.getAction().getDescriptor().get(0).name;
                    }

                    // The typed text is passed through StringHelper.encode before it is placed
                    // inside the XML value.
                    ExecuteOneActionRequest.ExecuteOneActionArgs eoaa = new ExecuteOneActionRequest.ExecuteOneActionArgs(output.getAction().getTargetKey(), output.getAction().getProp_clsid_cdata(), output.getAction().getAction_clsid_cdata(), output.getAction().getTargetPropertyNumber(), "<Args><Arg><name>" + name +  "</name><value>" + StringHelper.encode(etText.getText().toString()) + "</value></Arg></Args>");

                    ExecuteOneActionRequest.executeAsync(eoaa);

                    checkFullscreen();
                }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.wido_text, null);

        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        etText = (EditText) view.findViewById(R.id.etText);

        // Reads the first descriptor entry's label, so that entry must exist.
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));

        // Prefill order: the first data entry's value if present, else the first descriptor
        // entry's value, else null, which leaves the field empty.
        String value  = (output.getAction().getData() != null
                && output.getAction().getData().size() > 0
                && output.getAction().getData().get(0) != null
                && output.getAction().getData().get(0).value != null
                ? output.getAction().getData().get(0).value
                : (
                    output.getAction().getDescriptor() != null &&
                    output.getAction().getDescriptor().size() > 0 &&
                    output.getAction().getDescriptor().get(0) != null &&
                    output.getAction().getDescriptor().get(0).value != null
                        ? output.getAction().getDescriptor().get(0).value : null)
        );

        etText.setSingleLine(isSingleline);

        if (isPassword) {
            etText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method masks the characters on screen regardless of the input
            // type.
            etText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            etText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Clearing the transformation method shows the text as typed.
            etText.setTransformationMethod(null);
        }

        etText.setText(value);

        // Multi-line fields send only through the OK button.
        if (isSingleline) {
            etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action sends, whatever its actionId.
                    dismiss();

                    String name = "value";

                    if (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) {
                        name = output.getAction().getDescriptor().get(0).name;
                    }

                    ExecuteOneActionRequest.ExecuteOneActionArgs eoaa = new ExecuteOneActionRequest.ExecuteOneActionArgs(output.getAction().getTargetKey(), output.getAction().getProp_clsid_cdata(), output.getAction().getAction_clsid_cdata(), output.getAction().getTargetPropertyNumber(), "<Args><Arg><name>" + name + "</name><value>" + StringHelper.encode(etText.getText().toString()) + "</value></Arg></Args>");

                    ExecuteOneActionRequest.executeAsync(eoaa);

                    checkFullscreen();

                    // Returning false reports the action as not consumed, so the default handling
                    // still runs.
                    return false;
                }
            });
        }

        builder.setView(view);

        return builder.create();
    }

    private void checkFullscreen() {
    }

}
