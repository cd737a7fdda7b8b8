/*
 * Implements a dialog in which a user enters a site password to log in, or, when opened with the
 * long-click flag, changes that password first and then logs in. Setup in onViewCreated wires text
 * watchers, editor actions and the language spinner, then starts LoadLanguages to fill the
 * spinner. Picking a language changes the resource locale and refreshes the labels. Validating
 * runs either connectWithPasswordTask directly or updatePassworkTask, which then chains into
 * connectWithPasswordTask with the confirmed password. On success the login results are stored in
 * the shared Session singleton and the Project activity is started.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.db.dao.CredentialBoxDAL;
import com.belritix.designstudiolib.model.Language;
import com.belritix.designstudiolib.model.requests.user.WSGetLanguageListRequest;
import com.belritix.designstudiolib.model.requests.user.WSLoginRequest;
import com.belritix.designstudiolib.model.requests.user.WSSetLanguageRequest;
import com.belritix.designstudiolib.model.requests.user.WSSetUserPasswordRequest;
import com.belritix.helpers.DimensionHelper;

import data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.user.UserDescriptor;

import ws.WSError.ErrorCode;

/**
 * Expects its arguments bundle to carry the keys below; the long-click flag, user key, nickname,
 * language and serialized user are all read from it.
 */
public class UserSitePasswordDialog extends DialogFragment {

	/**
	 * Argument keys the caller must use when building the arguments bundle for this dialog.
	 */
	public static final String TAG_USER_KEY = "userKey";
	public static final String TAG_NICKNAME = "nickName";
	public static final String TAG_LANGUAGE = "language";
	public static final String TAG_USER     = "user";
	public static final String TAG_ON_LONG_CLICK = "onLongClick";

	private EditText etCurrentPassword;
	private EditText etNewPassword;
	private EditText etPasswordConfirm;

	private TextView tvPasswDialog;
	private TextView tvNewPassword;
	private TextView tvRememberPassword;
	private TextView tvPasswordConfirm;

	private ImageButton ibLogin;
	private Switch      swRemember;
	private Spinner     spLanguageSelector;

	/**
	 * Selects the mode: false means plain login, true means change the password and then log in.
	 */
	private boolean onLongClick = false;

	/**
	 * Filled by LoadLanguages in the background; the spinner listener indexes into it by position,
	 * so it must match the adapter's order.
	 */
	private ArrayList<Language> languages;

	/**
	 * Kept so onCancel can stop a language load that is still running.
	 */
	private LoadLanguages languagesTask;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removes the dialog title bar, so the layout's own label serves as the header.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Tapping outside the dialog cancels it, which runs onCancel below.
		getDialog().setCanceledOnTouchOutside(true);
		return inflater.inflate(R.layout.dialog_user_site_password, container);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// A missing flag reads as false, which gives plain login mode.
		onLongClick = this.getArguments().getBoolean(TAG_ON_LONG_CLICK);

		tvPasswDialog       = (TextView) view.findViewById(R.id.lbPasswDialog);
		tvNewPassword       = (TextView) view.findViewById(R.id.tvNewPassword);
		tvPasswordConfirm   = (TextView) view.findViewById(R.id.tvPasswordConfirm);
		tvRememberPassword  = (TextView) view.findViewById(R.id.tvRememberPassword);

		etCurrentPassword   = (EditText) view.findViewById(R.id.etCurrentPassword);
		etNewPassword       = (EditText) view.findViewById(R.id.etNewPassword);
		etPasswordConfirm   = (EditText) view.findViewById(R.id.etPasswordConfirm);

		ibLogin             = (ImageButton) view.findViewById(R.id.ivLogin);

		swRemember = (Switch) getView().findViewById(R.id.swRemember);

		spLanguageSelector = (Spinner) view.findViewById(R.id.spLanguageSelector);

		// Shared by both new-password fields, so editing either one re-checks the pair; two empty
		// fields compare equal and show the enabled login icon.
		TextWatcher passwordWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            	if(etNewPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
            		ibLogin.setImageResource(R.drawable.login_enabled);
            	} else {
            		ibLogin.setImageResource(R.drawable.login_error);
            	}
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            
        };
        etNewPassword.addTextChangedListener(passwordWatcher);
        etPasswordConfirm.addTextChangedListener(passwordWatcher);

        ibLogin.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onValidateDialog();
            }
        });

        // The new-password and confirmation rows are shown only in change-password mode; otherwise
        // they keep their layout visibility.
        if(onLongClick) {
        	tvNewPassword.setVisibility(View.VISIBLE);
        	etNewPassword.setVisibility(View.VISIBLE);

        	tvPasswordConfirm.setVisibility(View.VISIBLE);
        	etPasswordConfirm.setVisibility(View.VISIBLE);
        }

        spLanguageSelector.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Switching the spinner relocalizes the dialog at once, using the code of the
				// language at that position.
				reloadLocalization(languages.get(position).getLanguageCLSID());
			}

			public void onNothingSelected(AdapterView<?> arg0) { }

		});

        etCurrentPassword.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Go submits only when the current-password field has text; any other
				// action, or an empty field, does nothing here.
				if(actionId == EditorInfo.IME_ACTION_GO && v.getText().length() > 0) {
					onValidateDialog();
				}
				// Returning false lets the default editor-action handling run as well.
				return false;
			}
		});

        // Fills the labels with the current locale before any language is loaded.
        updateLocalizedStrings();

        languagesTask = new LoadLanguages();
        languagesTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getDialog().getWindow();

		// Sets a fixed width of 400 dp converted to pixels for this activity, with height wrapping
		// the content; this is done here because the dialog window exists by onResume.
		window.setLayout(DimensionHelper.convertOneDpToPixel(400.0F, getActivity()), LayoutParams.WRAP_CONTENT);

		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Interrupts a language load that has not finished so its result is not applied after the
		// dialog is gone.
		if(languagesTask   != null && languagesTask.getStatus()  != Status.FINISHED) languagesTask.cancel (true);
		super.onCancel(dialog);
	}

	/**
	 * Maps a language code to a Locale, applies it to the shared resource configuration, then
	 * relabels the views.
	 */
	private void reloadLocalization(String language) {
    	Configuration config = getResources().getConfiguration();

    	// Codes are compared without case, so "FR" selects Locale.FRENCH; an unlisted code such as
    	// "ja" leaves the current locale as it is.
    	if (language.equalsIgnoreCase("en"))    {      config.locale = Locale.US; }
    	else
    	if (language.equalsIgnoreCase("fr"))    {      config.locale = Locale.FRENCH; }
    	else
    	if (language.equalsIgnoreCase("it"))    {      config.locale = Locale.ITALIAN; }
    	else
    	if (language.equalsIgnoreCase("es"))    {      config.locale = new Locale("es"); }
    	else
    	if (language.equalsIgnoreCase("pt"))    {      config.locale = new Locale("pt"); }
    	else
    	if (language.equalsIgnoreCase("de"))    {      config.locale = Locale.GERMAN; }
    	else
    	if (language.equalsIgnoreCase("nl"))    {      config.locale = new Locale("nl"); }
    	else
    	if (language.equalsIgnoreCase("sv"))    {      config.locale = new Locale("sv"); }
    	else
    	if (language.equalsIgnoreCase("ru"))    {      config.locale = new Locale("ru"); }
    	else
    	if (language.equalsIgnoreCase("zh-RCN")){      config.locale = Locale.SIMPLIFIED_CHINESE; }
    	else
    	if (language.equalsIgnoreCase("zh-rTW")){      config.locale = Locale.TRADITIONAL_CHINESE; }

    	// Updates the app's Resources, so later getString calls anywhere in the app use the new
    	// locale, not just this dialog.
    	getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    	// Needed because labels already on screen keep their old text until they are set again.
    	updateLocalizedStrings();
	}

	private void updateLocalizedStrings() {
		 tvPasswDialog.setText(getString(R.string.LOGIN_PASSWORD));
        tvNewPassword.setText(getString(R.string.LOGIN_NEWPASSWORD));
        tvPasswordConfirm.setText(getString(R.string.LOGIN_CONFIRMATION));
        tvRememberPassword.setText(getString(R.string.REMEMBER_PASSWORD));
	}

	/**
	 * Chooses the task by mode; in change-password mode the login follows from
	 * updatePassworkTask's onPostExecute.
	 */
	private void onValidateDialog() {
		if(onLongClick) {
			new updatePassworkTask().execute();
		} else {
			new connectWithPasswordTask().execute();
		}
	}

	/**
	 * Logs in with the session's host, port and site key and the user key from the arguments, and
	 * fills the Session on success.
	 */
	private class connectWithPasswordTask extends AsyncTask<String, Void, Boolean>
    {
        private WSLoginRequest loginRequest;

        @Override
        protected Boolean doInBackground(String... params) {
            String hostname = Session.getInstance().getHostname();
            String port = "" + Session.getInstance().getPortWS();

            String siteKey = Session.getInstance().getSiteKey();
            String uuid = Session.getInstance().getUuid();
            String userKey = getArguments().getString(TAG_USER_KEY);

            UserDescriptor user = (UserDescriptor) getArguments().getSerializable(TAG_USER);

            String password = "";

            if(!TextUtils.isEmpty(etCurrentPassword.getText().toString())) {
                password = etCurrentPassword.getText().toString();
            }

            // A password passed as a parameter overrides the field; for example, after a change
            // from "old1" to "new2", the chained call logs in with "new2", not the "old1" typed in
            // the current-password field.
            if(params.length == 1 && params[0] != null) {
                password = params[0];
            }

            loginRequest = new WSLoginRequest(hostname, port, siteKey, userKey, password);
            loginRequest.execute();

            String key = loginRequest.getResults();

            // A non-null result is treated as the session key and means the login succeeded; a
            // null result means it failed.
            if (key != null) {
                Session.getInstance().setPassword(password);
                Session.getInstance().setSessionKey(key);
                Session.getInstance().setUserKey(userKey);
                Session.getInstance().setUser(user);
                Session.getInstance().setSiteKey(siteKey);

                // The chosen language becomes the session default, and a set-language request is
                // sent only when the spinner has a selection.
                Language selectedLanguage = (Language) spLanguageSelector.getSelectedItem();
                if (selectedLanguage != null) {
                    String language = selectedLanguage.getLanguageCLSID();
                    Session.getInstance().setLang_clsid_deft(language);

                    WSSetLanguageRequest setLanguageRequest = new WSSetLanguageRequest(getActivity());
                    setLanguageRequest.execute();
                }

                // Credentials are saved only when the remember switch is on.
                if (swRemember.isChecked()) {
                    CredentialBoxDAL dal = new CredentialBoxDAL(getActivity());
                    dal.update(siteKey, userKey, password);
                }


                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isAllowedToLogin) {

            //Check if is not destroyed
            if(getActivity() == null) {
                // Returns early when the fragment is no longer attached, since the steps below
                // need the activity.
                return;
            }

            if (isAllowedToLogin) {
                Intent intent = new Intent(getActivity(), Project.class);

                // Dismisses the dialog before opening the project screen.
                dismiss();

                startActivity(intent);
            }
            else {
                ibLogin.setImageResource(R.drawable.login_error);
                // Besides the error icon, only the too-many-tries fault code shows a long toast;
                // other failures show just the icon.
                if(loginRequest.getError() != null && loginRequest.getError().getFaultErrorCode() == ErrorCode.TOO_MANY_TRIES) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getBaseContext(),
                                    getString(R.string.ERROR_TOO_MANY_TRIES), Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        }
    }

	/**
	 * Fetches the site's language list, fills the spinner, selects the language from the arguments
	 * and relocalizes to it.
	 */
	private class LoadLanguages extends AsyncTask<Void, Void, List<Language>> {

		@Override
		protected List<Language> doInBackground(Void... params) {
			WSGetLanguageListRequest langRequest = new WSGetLanguageListRequest(getActivity(),
											Session.getInstance().getHostname(),
											"" + Session.getInstance().getPortWS(),
											Session.getInstance().getSiteKey());
			langRequest.execute();

			// Also stored in the field so the spinner listener can look up items by position.
			languages = langRequest.getResults();

			return languages;
		}

		@Override
		protected void onPostExecute(List<Language> result) {
			super.onPostExecute(result);

			if(result != null && getActivity() != null) {
				// Defaults to "en" when the arguments carry no language.
				String language = getArguments().getString(TAG_LANGUAGE, "en");

				ArrayAdapter<Language> adapter = new ArrayAdapter<Language>(getActivity(), android.R.layout.simple_spinner_item, result);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spLanguageSelector.setAdapter(adapter);

				// Every matching entry is selected in turn, so if codes repeat the last match is
				// kept; with no match the spinner's default selection stays.
				for(int i = 0; i < result.size(); i++) {
					if(result.get(i).getLanguageCLSID().equalsIgnoreCase(language))
						spLanguageSelector.setSelection(i);
				}

				// Uses the argument language, not the selected item, so the locale is applied even
				// when no list entry matches.
				reloadLocalization(language);
			}
		}
	}

	/**
	 * Sends the password-change request, then always starts a login with the confirmation text.
	 */
	private class updatePassworkTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// The change request is sent only when the new password is not empty and the
			// confirmation field matches it. Otherwise nothing is sent, but onPostExecute still runs.
			if(!TextUtils.isEmpty(etNewPassword.getText().toString()) && etNewPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
				String hostname = Session.getInstance().getHostname();
				String port = "" + Session.getInstance().getPortWS();

				String siteKey = Session.getInstance().getSiteKey();
				String userKey = getArguments().getString(TAG_USER_KEY);
				String nickName = getArguments().getString(TAG_NICKNAME);

				// Sends the nickname, the current password and the confirmation text, which at
				// this point equals the new password.
				WSSetUserPasswordRequest setuserpwdRequest = new WSSetUserPasswordRequest(hostname,
						port,
						siteKey,
						nickName,
						etCurrentPassword.getText().toString(),
						etPasswordConfirm.getText().toString());

				setuserpwdRequest.execute();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the background step, passing the confirmation text as
			// the password that overrides the current-password field.
			new connectWithPasswordTask().execute(etPasswordConfirm.getText().toString());
		}
	}
}
