/*
 * Shows a dialog with power-on and power-off buttons for a widget output, and sends the choice as
 * a single boolean action. The full constructor stores the output. onCreate dismisses any instance
 * that has no output, and onCreateDialog builds the buttons and the label from the output's
 * action. Each button dismisses the dialog, chooses the argument name, and calls
 * ExecuteOneActionRequest.executeAsync. The call passes the action's target key, property, action
 * and property number, plus a one-argument XML string.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class BooleanFragment extends DialogFragment {
    private Context context;
    private TextView tvLabel;
    private GetterTypeEnum type;
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;

    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public BooleanFragment() {
    }

    public BooleanFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor) {
        this.context = context;
        this.type = type;
        this.output = output;
        this.widgetDescriptor = widgetDescriptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the style is already set when the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null) {
            // onCreateDialog reads output without a null check. Turning off showsDialog as well as
            // dismissing keeps that method from being reached for an instance without an output.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();

                        // The argument name defaults to "value". It is replaced by the first
                        // descriptor's name when the descriptor list exists and is not empty.
                        String targetName = "value";
                        if (BooleanFragment.this.output.getAction().getDescriptor() != null &&
                                BooleanFragment.this.output.getAction().getDescriptor().size() > 0)
                            targetName = BooleanFragment.this.output.getAction().getDescriptor().get(0).name;

                        // Example: with a first descriptor named level, the arguments become
                        // <Args><Arg><name>level</name><value>true</value></Arg></Args>. The call
                        // is asynchronous, so the dialog is already dismissed when it runs.
                        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
                                BooleanFragment.this.output.getAction().getTargetKey(),
                                BooleanFragment.this.output.getAction().getProp_clsid_cdata(),
                                BooleanFragment.this.output.getAction().getAction_clsid_cdata(),
                                BooleanFragment.this.output.getAction().getTargetPropertyNumber(),
                                "<Args><Arg><name>" + targetName + "</name><value>true</value></Arg></Args>"));
                    }
                })
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();

                        // The name is chosen the same way as for the on-button. The only
                        // difference is the value false sent below.
                        String targetName = "value";
                        if (BooleanFragment.this.output.getAction().getDescriptor() != null &&
                                BooleanFragment.this.output.getAction().getDescriptor().size() > 0)
                            targetName = BooleanFragment.this.output.getAction().getDescriptor().get(0).name;

                        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
                                BooleanFragment.this.output.getAction().getTargetKey(),
                                BooleanFragment.this.output.getAction().getProp_clsid_cdata(),
                                BooleanFragment.this.output.getAction().getAction_clsid_cdata(),
                                BooleanFragment.this.output.getAction().getTargetPropertyNumber(),
                                "<Args><Arg><name>" + targetName + "</name><value>false</value></Arg></Args>"));
                    }
                });

        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.wido_boolean, null);
        tvLabel = (TextView) customView.findViewById(R.id.tvLabel);
        // Unlike the button handlers, this line reads the first descriptor without a check, so the
        // descriptor list must hold at least one entry when the dialog is built.
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));

        builder.setView(customView);

        return builder.create();
    }
}
