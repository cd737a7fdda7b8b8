/*
 * Asks for the current password and resends an action request with it. The caller supplies the
 * request URL in the "URL" argument; when the user presses Go with non-empty text, the action
 * names in the URL are rewritten to their password-taking variants and a GET is issued in the
 * background. An HTTP 500 response is reported as an invalid-password toast on the activity, and
 * the dialog closes on any editor action.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.HttpConnectionManager;

import core.LocaleManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PasswordDialog extends DialogFragment {

    private TextView tvPasswDialog;
    private EditText etCurrentPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_password, container);

        tvPasswDialog = (TextView) view.findViewById(R.id.lbPasswDialog);
        etCurrentPassword = (EditText) view.findViewById(R.id.etCurrentPassword);

        // The layout's label text is used as a localization key and replaced by the localized
        // string.
        tvPasswDialog.setText(LocaleManager.getLocalizedString(tvPasswDialog.getText().toString()));
        etCurrentPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Go with non-empty text sends a request; any other action, or an empty
                // field, just closes the dialog below.
                if (actionId == EditorInfo.IME_ACTION_GO && v.getText().length() > 0) {
                    String url = getArguments().getString("URL");
                    // Replacements run in order, so "ExecuteActionUserList" is already turned into
                    // "ExecuteActionUserPassList" by the first replace; e.g.
                    // "ExecuteScenario?id=1" becomes "ExecuteScenarioPass?id=1".
                    url = url.replace("ExecuteActionUser", "ExecuteActionUserPass")
                            .replace("ExecuteOneAction", "ExecuteOneActionPass")
                            .replace("ExecuteScenario", "ExecuteScenarioPass")
                            .replace("ExecuteActionUserList", "ExecuteActionUserPassList");
                    // The password is appended with "&", so the URL must already carry a query
                    // string.
                    url += "&password=";
                    // URI-encoding keeps characters such as "&" or spaces in the password from
                    // breaking the query.
                    final String urlF = url + Uri.encode(v.getText().toString());

                    // Captured now so the background code uses this activity and doesn't call
                    // getActivity() after the dialog is dismissed below.
                    final FragmentActivity activity = getActivity();

                    new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... params) {
                            HttpURLConnection connection = null;
                            try {
                                connection = HttpConnectionManager.
                                        getConnection(new URL(params[0]), "GET", null);
                                // Only HTTP 500 is treated as a wrong password; other status codes
                                // and I/O exceptions produce no message.
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                    // Toasts must be shown on the UI thread, hence the post from
                                    // the background thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity.getBaseContext(), LocaleManager.getLocalizedString("{CLSID-LBL-ERROR-INVALID-PASSWORD}"), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute(urlF);
                }
                // Dismisses on every editor action, whether or not a request was started; a
                // started request keeps running because it holds the activity, not the fragment.
                PasswordDialog.this.dismiss();
                // Returning false reports the action as not consumed.
                return false;
            }
        });
        return view;
    }


}
