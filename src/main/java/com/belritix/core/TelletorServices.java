/*
 * Decides whether to show a services prompt, then shows it either as a TelleTorServicesDialog
 * fragment or as a plain Dialog with three buttons. Both entry points read two boolean flags from
 * a private preferences file named after the package plus .TelletorServices, and skip the prompt
 * once the user has declined or has opened the services page; testMode bypasses every check.
 * appLaunched is also limited to the French locale and one app_type value, while dialogLaunched
 * checks only the flags. The dialog buttons write those flags through the editor that
 * dialogLaunched creates, and the rate button opens the services URL with a view intent.
 */
package com.belritix.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.activities.TelleTorServicesDialog;
import com.belritix.commonresourceslib.R;

import java.util.Locale;

public class TelletorServices {

    private static String services_url = "http://www.vendor.example/services";
    /**
     * Set when the user declines; both entry points then stop showing the prompt.
     */
    private static final String PREF_DONT_SHOW = "dontshow";
    /**
     * Set after the services page is opened; it also stops the prompt.
     */
    private static final String PREF_RATE_CLICKED = "rateclicked";

    private static String mPreferencesName = ".TelletorServices";

    private static boolean testMode = false;

    public static boolean appLaunched(final AppCompatActivity context, int frgContainer) {
        // Outside testMode, any default locale other than Locale.FRANCE returns false before
        // preferences are read; the match is exact, so fr_BE also returns false.
        if(!testMode && !Locale.getDefault().equals(Locale.FRANCE)) return false;
        if(!testMode && !context.getString(R.string.app_type).equals("TYDOM")) return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + mPreferencesName, Context.MODE_PRIVATE);
        // Returns true only when the prompt is shown; neither flag is written on this path.
        if (testMode || !(sharedPreferences.getBoolean(PREF_DONT_SHOW, false)
            || sharedPreferences.getBoolean(PREF_RATE_CLICKED, false))) {
            //Show the rate dialog box
            showIntent(context, frgContainer);
            return true;
        }

        return false;
    }

    private static void showIntent(final AppCompatActivity activity, int frgContainer) {

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Takes the smaller screen side in dp. Example: 1080x1920 px at density 3 gives 360
            // dp, below 600, so with a nonzero container the fragment replaces the container's
            // content.
            float dpWidth = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);

            final DialogFragment dlg = TelleTorServicesDialog.newInstance();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // A container id of 0 leaves nowhere to place the fragment, so it is shown as a
            // dialog.
            if(dpWidth >= 600 || frgContainer == 0) {
                dlg.show(ft, null);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right);
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                ft.replace(frgContainer, dlg);
                // Going on the back stack lets Back bring the replaced fragment back.
                ft.addToBackStack(null);
                ft.commit();
            }

    }

    public static boolean dialogLaunched(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + mPreferencesName, Context.MODE_PRIVATE);
        if (testMode || !(sharedPreferences.getBoolean(PREF_DONT_SHOW, false)
                || sharedPreferences.getBoolean(PREF_RATE_CLICKED, false))) {
            //Show the rate dialog box
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            showRateDialog(context, editor);
            // Nothing has been put yet at this point; values are put only when a button is
            // clicked, and those clicks commit on their own.
            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * Show the rate dialog box
     */
    @SuppressLint("NewApi")
    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        String appName = mContext.getString(R.string.app_name);
        final Dialog dialog = new Dialog(mContext);
        // Releases starting with 1., 2.0 or 2.1 get no title; on later releases the title is
        // dropped only on low or medium density screens in landscape rotation.
        if (!(
                Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0") || Build.VERSION.RELEASE.startsWith("2.1"))) {
            if ((mContext.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) || (mContext.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM)) {
                int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } else {
                    dialog.setTitle(mContext.getString(R.string.telletor_services_title));
                }
            } else {
                dialog.setTitle(mContext.getString(R.string.telletor_services_title));
            }
        } else {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_telletor_services, null);
        TextView tv = (TextView) ll.findViewById(R.id.message);
        tv.setText(mContext.getString(R.string.telletor_services_message));
        android.widget.Button b1 = (android.widget.Button) ll.findViewById(R.id.rate);
        b1.setText(mContext.getString(R.string.telletor_services_yes));
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rateApp(mContext, editor);
                dialog.dismiss();
            }
        });
        android.widget.Button b2 = (android.widget.Button) ll.findViewById(R.id.rateLater);
        b2.setText(mContext.getString(R.string.telletor_services_later));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Later only dismisses, so the prompt can appear again on the next check.
                dialog.dismiss();
            }
        });
        android.widget.Button b3 = (android.widget.Button) ll.findViewById(R.id.cancel);
        b3.setText(mContext.getString(R.string.telletor_services_no));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(ll);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Fixes the width at 292 dp converted to pixels; at density 2 that is 584 px.
        params.width = (int) (292 * mContext.getResources().getDisplayMetrics().density);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.show();

    }

    /**
     * Open the services page
     */
    private static void rateApp(Context mContext, final SharedPreferences.Editor editor) {
        // The flag is written only after startActivity returns; if no activity handles the URL, it
        // throws ActivityNotFoundException and the flag stays unset.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(services_url)));
        if (editor != null) {
            editor.putBoolean(PREF_RATE_CLICKED, true);
            editor.commit();
        }
    }
}
