/*
 * Decides at app launch whether to fetch release news, and passes the result to a dialog callback.
 * appLaunched sets the static fields that both the request and getPrefKey use: application id,
 * version, app type and language. It must therefore run before dialogLaunched, or the key will not
 * match. Control runs from the locale and preference gate, to the async request, to the response
 * filter, to showIntent.
 */
package com.belritix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.belritix.activities.BelritixWhatsNewDialog;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.AndroidHelper;

import java.util.Locale;

import net.gartania.update.model.NewsResponse;
import net.gartania.update.request.GetWatsNewRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

public class BelritixWhatsNew {
    private static final String PREF_DONT_SHOW = "dontshow";

    /**
     * Defaults used by getPrefKey until appLaunched overwrites them; appType stays null until
     * then.
     */
    private static String applicationId = "ANDROIDRST";
    private static String version = "2.0";
    private static String appType;
    private static String lang;
    private static boolean testMode = false;
    private static String mPreferencesName = ".BelritixWhatsNew";

    public static boolean appLaunched(AppCompatActivity context) {
        return appLaunched(context, false);
    }

    public static boolean appLaunched(AppCompatActivity context, boolean useAndroidId) {
        // Outside test mode nothing happens unless the default locale equals Locale.FRANCE
        // exactly, which means French language and France country.
        if (!testMode && !Locale.getDefault().equals(Locale.FRANCE)) {
            return false;
        }
        appType = context.getString(R.string.app_type);
        applicationId = useAndroidId ? "ANDROID" : "ANDROIDRST";
        lang = Locale.getDefault().getLanguage().toUpperCase();
        try {
            // The versionName becomes part of the preference key, so each new app version starts
            // with a fresh flag; if the lookup fails it falls back to an empty string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + mPreferencesName, Context.MODE_PRIVATE);
        boolean dontShownAgain = prefs.getBoolean(getPrefKey(), false);

        // Test mode ignores the stored flag, so the request is made on every launch.
        if (!testMode && dontShownAgain) {
            return false;
        }
        GetWatsNewRequest.executeAsync(
                new GetWatsNewRequest.GetWatsNewArgs(applicationId, version, appType, lang),
                new BaseRequest.Callback() {
                    @Override
                    public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                        // Failed or unexpected response types are dropped silently, so no dialog
                        // appears.
                        if (!requestResponse.isSuccessful()) {
                            return;
                        }
                        if (!(requestResponse instanceof GetWatsNewRequest.GetWatsNewRequestResponse)) {
                            return;
                        }
                        BelritixWhatsNew.showIntent(((GetWatsNewRequest.GetWatsNewRequestResponse) requestResponse).getNews());
                    }
                }
        );
        // True means the request was started, not that a dialog will be shown.
        return true;
    }

    private static String getPrefKey() {
        // Example: applicationId "ANDROID", version "3.1" and appType "pro" give
        // "dontshow_ANDROID_3.1_pro".
        return PREF_DONT_SHOW + "_" + applicationId + "_" + version + "_" + appType;
    }

    private static void showIntent(NewsResponse news) {
        // Without a registered callback the news is discarded.
        if (AndroidHelper.getDialogFragmentRequestCallBack() != null) {
            AndroidHelper.getDialogFragmentRequestCallBack().onShowRequest(BelritixWhatsNewDialog.newInstance(news));
        }
    }

    public static boolean dialogLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + mPreferencesName, Context.MODE_PRIVATE);
        // Returns true and stores the flag the first time for the current key, and false
        // afterwards; in test mode it always rewrites the flag and returns true. commit writes
        // synchronously, so the flag is stored before the method returns.
        if (testMode || !prefs.getBoolean(getPrefKey(), false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getPrefKey(), true);
            editor.commit();
            return true;
        }
        return false;
    }

}
