/*
 * Shows a migration prompt, as a centred dialog or an embedded view, and reports its outcome to a
 * host activity that implements OnDialogCallback under REQUEST_CODE_TYDOM_MIGRATION. The done
 * button reports RESULT_CODE_DONE. The later button, back, dismissal and view destruction report
 * RESULT_CODE_LATER. All these paths share the resultSent flag, so a LATER report is sent only if
 * nothing was reported before it. The app_type string resource decides the done button's label and
 * which pair of texts is shown.
 */
package com.belritix.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;

public class TydomMigrationDialog extends DialogFragment {

    ///////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ///////////////////////////////////////////////////////////////////////////

    @BindView(R.id.vgHeaderContainer)
    View vgHeaderContainer;

    @BindView(R.id.ivCenter)
    ImageView ivCenter;
    @BindView(R.id.tvTitreProjet)
    TextView tvTitreProjet;
    @BindView(R.id.tvDescriptionProjet)
    TextView tvDescriptionProjet;
    @BindView(R.id.bDone)
    Button bDone;
    @BindView(R.id.bLater)
    Button bLater;

    /**
     * LATER is sent only while this is false. The done button sets it before closing, so the close
     * does not also report LATER.
     */
    private boolean resultSent = false;

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////

    public static TydomMigrationDialog newInstance() {
        return new TydomMigrationDialog();
    }

    ///////////////////////////////////////////////////////////////////////////
    // BACK
    ///////////////////////////////////////////////////////////////////////////

    public void onBackPressed() {
        if (getDialog() != null) {
            getDialog().dismiss();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        // Runs after the close. If dismissing already reached onDismiss and reported, the flag
        // stops a second report here; in embedded mode there is no onDismiss, so this check is the
        // one that reports.
        if (!resultSent && getActivity() instanceof OnDialogCallback) {
            resultSent = true;
            ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_TYDOM_MIGRATION, OnDialogCallback.RESULT_CODE_LATER);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DIALOG LIFECYCLE
    ///////////////////////////////////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            Resources r = getResources();
            float density = r.getDisplayMetrics().density;
            // Same sizing as the what's-new dialog: 392 by 644 dp, which is 784 by 1288 pixels at
            // density 2.0.
            window.setLayout((int) (392.0F * density), (int) (density * 644.0F));
            window.setGravity(Gravity.CENTER);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CREATE VIEW
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setTitle("");
            // A touch outside cancels the dialog, which reaches onDismiss and reports LATER.
            getDialog().setCanceledOnTouchOutside(true);
        }

        View convertView = inflater.inflate(R.layout.dialog_tydom_migration, container, false);
        ButterKnife.bind(this, convertView);

        if (getDialog() == null)
            vgHeaderContainer.setVisibility(View.GONE);
        // Compares the app_type resource with "TYDOM". A match relabels the done button and shows
        // the old texts; any other value keeps the layout's label and shows the new texts. Both
        // branches attach the same listeners.
        if (getString(R.string.app_type).equals("TYDOM")) {
            bDone.setText(R.string.DOWNLOAD_BELRITIX);
            bDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before onBackPressed, so neither that call nor onDismiss
                    // reports LATER; DONE is then sent directly.
                    resultSent = true;
                    onBackPressed();
                    if (getActivity() instanceof OnDialogCallback)
                        ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_TYDOM_MIGRATION, OnDialogCallback.RESULT_CODE_DONE);
                }
            });
            bLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The later button reports through onBackPressed, which sends
                    // RESULT_CODE_LATER.
                    onBackPressed();
                }
            });
            showOld();
        } else {
            bDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultSent = true;
                    onBackPressed();
                    if (getActivity() instanceof OnDialogCallback)
                        ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_TYDOM_MIGRATION, OnDialogCallback.RESULT_CODE_DONE);
                }
            });
            bLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            showNew();
        }

        return convertView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ON DISMISS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closes that bypass onBackPressed, such as a touch outside or the system back key
        // on the dialog window.
        if (!resultSent && getActivity() instanceof OnDialogCallback) {
            resultSent = true;
            ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_TYDOM_MIGRATION, OnDialogCallback.RESULT_CODE_LATER);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Skipped during configuration changes such as rotation, because the fragment is recreated
        // then. A final teardown with no earlier report still sends LATER.
        if (!resultSent && getActivity() instanceof OnDialogCallback && !getActivity().isChangingConfigurations()) {
            resultSent = true;
            ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_TYDOM_MIGRATION, OnDialogCallback.RESULT_CODE_LATER);
        }
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////
    // VERSION
    ///////////////////////////////////////////////////////////////////////////

    private void showOld() {
        tvTitreProjet.setText(R.string.telletor_migration_title_old);
        tvDescriptionProjet.setText(R.string.telletor_migration_desc_old);
    }

    private void showNew() {
        tvTitreProjet.setText(R.string.telletor_migration_title_new);
        tvDescriptionProjet.setText(R.string.telletor_migration_desc_new);
    }
}
