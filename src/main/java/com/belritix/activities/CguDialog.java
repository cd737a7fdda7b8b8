/*
 * Shows the terms page from the app's HTML assets, either as a dialog or embedded in an activity,
 * and reports a result to a host activity that implements OnDialogCallback. onCreateView inflates
 * the layout, binds its views with ButterKnife and loads a locale-specific asset folder when one
 * exists. The done button, the back path, onDismiss and onDestroyView can each report. They share
 * the resultSent flag, which keeps a later path from reporting after an earlier one has. The
 * button reports DONE; dismissing or tearing down the view without it reports LATER.
 */
package com.belritix.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CguDialog extends DialogFragment {

    private final static Logger log = LoggerFactory.getLogger(CguDialog.class);

    private static final String CGU_FILENAME = "cgu.html";

    // Set once a result has been reported to the activity
    private boolean resultSent = false;

    /**
     * Hidden in onCreateView when the fragment is embedded rather than shown as a dialog.
     */
    @BindView(R.id.vgHeaderContainer)
    View vgHeaderContainer;

    @BindView(R.id.webview)
    WebView webview;

    @BindView(R.id.bDone)
    Button bDone;

    public CguDialog() {
        // Required empty public constructor
    }

    public static CguDialog newInstance() {
        log.debug("newInstance");
        return new CguDialog();
    }

    /**
     * Closes the dialog when there is one, and otherwise defers to the host activity's back
     * handling. If nothing has been reported yet, it then reports a result with the literal codes
     * 1 and 1.
     */
    public void onBackPressed() {
        if (getDialog() != null) {
            getDialog().dismiss();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        if (!resultSent) {
            if (getActivity() instanceof OnDialogCallback) {
                // The flag is set before the callback, so any dismissal or teardown the callback
                // triggers sees a result as already sent.
                resultSent = true;
                ((OnDialogCallback) getActivity()).onDialogResult(1, 1);
            }
        }
    }

    @Override
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be applied before the dialog is created, which is why it sits in onCreate;
        // STYLE_NO_TITLE drops the title bar.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setStyle(STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before content is added to the window, so it runs here, right
        // after creation and before the fragment view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Converts a fixed 392 by 644 dp size to pixels, so at density 2.0 the window becomes
            // 784 by 1288 px, centred. This runs only in dialog mode, where a window exists.
            float density = getResources().getDisplayMetrics().density;
            int width = (int) (392 * density);
            int height = (int) (644 * density);
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An outside tap cancels and dismisses the dialog. That reaches onDismiss, which reports
        // LATER if nothing was sent yet.
        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        View view = inflater.inflate(R.layout.dialog_cgu, container, false);
        ButterKnife.bind(this, view);

        if (getDialog() == null) {
            vgHeaderContainer.setVisibility(View.GONE);
        }

        // Either branch installs the same done handler.
        if (getString(R.string.app_type).equals("TYDOM")) {
            bDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the result as sent first makes onBackPressed, and the onDismiss that
                    // follows dismissal, skip their own reports, so DONE is the one sent.
                    resultSent = true;
                    onBackPressed();
                    if (getActivity() instanceof OnDialogCallback) {
                        ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_CGU, OnDialogCallback.RESULT_CODE_DONE);
                    }
                }
            });
        } else {
            bDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultSent = true;
                    onBackPressed();
                    if (getActivity() instanceof OnDialogCallback) {
                        ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_CGU, OnDialogCallback.RESULT_CODE_DONE);
                    }
                }
            });
        }

        if (webview != null) {
            webview.setBackgroundColor(Color.TRANSPARENT);

            // This is the language code only, such as "fr" for a French locale, lowercased to
            // match the asset folder names.
            String locale = Locale.getDefault().getLanguage().toLowerCase();

            // CHECK IF ASSETS html EXISTS
            List<String> asset_list = null;
            try {
                // Lists the entries under the html assets. On IOException the list stays null and
                // the default folder is used.
                asset_list = Arrays.asList(getContext().getAssets().list("html"));
            } catch (IOException e) {
            }

            // CHECK ASSET EXISTANCE AND SET ASSET PATH ACCORDINGLY
            String html_asset_path = "file:///android_asset/html";
            if (asset_list != null && asset_list.contains("html-" + locale)) {
                html_asset_path += "/html-" + locale;
            }

            String asset_url = html_asset_path + "/" + CGU_FILENAME;

            webview.loadUrl(asset_url);
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports LATER when the dialog closes before the button or back path has reported, then
        // lets the superclass finish the dismissal.
        if (!resultSent) {
            if (getActivity() instanceof OnDialogCallback) {
                resultSent = true;
                ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_CGU, OnDialogCallback.RESULT_CODE_LATER);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Covers the embedded case, where no dialog is dismissed: tearing down the view with no
        // result sent reports LATER.
        if (!resultSent) {
            if (getActivity() instanceof OnDialogCallback) {
                resultSent = true;
                ((OnDialogCallback) getActivity()).onDialogResult(OnDialogCallback.REQUEST_CODE_CGU, OnDialogCallback.RESULT_CODE_LATER);
            }
        }
        super.onDestroyView();
    }
}
