/*
 * Full-screen landscape activity for browsing and editing the Sonos alarms of one device. onCreate
 * reads the device key and group list from the launching intent, sets up the toolbar buttons and
 * shows a SonosAlarmsList fragment in flContentFrame. Picking an alarm or tapping the create icon
 * swaps in a SonosAlarmDetail fragment on the back stack and switches the toolbar to edit
 * controls; editMode and currentDetailFragment hold that state until back navigation restores the
 * normal controls. The accept and cancel buttons hand saving or discarding to the current detail
 * fragment.
 */
package com.belritix.designstudiolib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.fragments.SonosAlarmDetail;
import com.belritix.designstudiolib.fragments.SonosAlarmsList;

import core.LocaleManager;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosAlarm;
import model.audiovideo.sonos.SonosGroup;

public class SonosAlarms extends AppCompatActivity {

    /**
     * Taken from the SONOS_GROUPS extra and passed unchanged to the list fragment and to every
     * detail fragment.
     */
    private ArrayList<SonosGroup> groups;
    /**
     * Taken from the DEVICE_KEY extra; passed to the list fragment and used to construct each new
     * alarm.
     */
    private String device_key;
    /**
     * Set by showEditControls and cleared by showNormalControls; onBackPressed reads it to decide
     * whether to show the save prompt.
     */
    private boolean editMode;

    /**
     * Detail fragment on screen, or null in list mode; the accept and cancel handlers do nothing
     * while it is null.
     */
    private SonosAlarmDetail currentDetailFragment;


    /*GUI*/
    private Button bBack;
    private TextView tvAlarms;
    private ImageView ivAlarmCreate;
    private Button button_accept;
    private Button button_cancel;
    private View separator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set, because Android accepts window features only before
        // the content view exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This applies to the whole process: from here on, an uncaught exception on any thread
        // without its own handler has its stack trace printed, then goes to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
            }
        });

        // Bloquer l'écran en générale
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Masquer la barre de menu
        if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and later get sticky immersive mode hiding both status and navigation bars;
            // older versions only hide the status bar through the fullscreen window flag.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.fragment_sonos_alarms);
        Intent intent = this.getIntent();
        // If either extra is missing the getters return null, and that null goes on to the
        // fragments and to new alarms.
        device_key = intent.getStringExtra("DEVICE_KEY");
        groups = intent.getParcelableArrayListExtra("SONOS_GROUPS");

        bBack = (Button) findViewById(R.id.bBack);
        // Labels come from LocaleManager by bracketed key; the text of the cancel button is set
        // later by showEditControls, according to the mode.
        bBack.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MENU-BACK}"));
        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvAlarms=(TextView)findViewById(R.id.tvAlarms);
        tvAlarms.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ALARM}"));

        ivAlarmCreate=(ImageView)findViewById(R.id.ivAlarmCreate);
        ivAlarmCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAlarm();
            }
        });

        button_cancel=(Button)findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps a tap harmless when no detail fragment is open.
                if(currentDetailFragment!=null)
                    currentDetailFragment.finishWithoutSave();
            }
        });

        separator=findViewById(R.id.separator);

        button_accept=(Button)findViewById(R.id.button_accept);
        button_accept.setText(LocaleManager.getLocalizedString("{CLSID-LBL-VALID}"));
        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentDetailFragment!=null)
                    currentDetailFragment.saveAndFinish();
            }
        });

        // The close icon is inflated through VectorDrawableCompat, so the vector glyph also loads
        // on platform versions without native vector drawables.
        button_cancel.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(),R.drawable.ic_close_white_24dp,null),null,null,null);

        SonosAlarmsList alarmsList=SonosAlarmsList.newInstance(device_key,groups);
        // The list goes in without addToBackStack, so back pressed in list mode reaches
        // super.onBackPressed with nothing to pop and leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContentFrame,alarmsList).commit();

        alarmsList.setOnAlarmSelectedListener(new SonosAlarmsList.OnAlarmSelectedListener() {
            @Override
            public void onAlarmSelected(SonosAlarm alarm) {
                // Selecting an alarm in the list opens it in a detail fragment with the edit
                // controls.
                editAlarm(alarm);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only creation mode prompts: back while creating asks whether to save, Yes calls
        // saveAndFinish and No calls finishWithoutSave; back while editing an existing alarm takes
        // the else branch.
        if(editMode && currentDetailFragment!=null && currentDetailFragment.isCreationMode()) {
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Belritix_Dialog).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-RST-CONFIRMATION}")).
                    setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-CONFIRM-SAVE}")).setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-YES}") , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    currentDetailFragment.saveAndFinish();
                    dialog.cancel();
                }
            }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-NO}"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    currentDetailFragment.finishWithoutSave();
                    dialog.cancel();
                }
            }).create();
            dialog.show();

            // Done after show(), once the dialog views exist; if no title divider view is found,
            // the recolor is skipped.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }else{
            // State is reset before super pops the detail fragment off the back stack, so the list
            // controls come back; for an existing alarm this leaves without calling saveAndFinish
            // or finishWithoutSave.
            showNormalControls();
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever focus changes, because the system can bring the
        // bars back, for example after a dialog.
        if (Build.VERSION.SDK_INT >= 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns the toolbar to list mode: accept, separator and cancel hidden, create icon shown,
     * detail fragment reference dropped.
     */
    private void showNormalControls(){
        editMode=false;
        currentDetailFragment=null;
        button_accept.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        button_cancel.setVisibility(View.GONE);
        ivAlarmCreate.setVisibility(View.VISIBLE);
    }

    /**
     * With creationMode true the toolbar shows Cancel, separator and Accept; with false the same
     * cancel button reads Delete and Accept is hidden, so its tap calls finishWithoutSave on the
     * existing alarm.
     */
    private void showEditControls(boolean creationMode){
        editMode=true;
        ivAlarmCreate.setVisibility(View.GONE);
        button_cancel.setVisibility(View.VISIBLE);
        if(creationMode){
            button_cancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"));
            separator.setVisibility(View.VISIBLE);
            button_accept.setVisibility(View.VISIBLE);
        }else{
            button_cancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}"));
            separator.setVisibility(View.GONE);
            button_accept.setVisibility(View.GONE);
        }
    }

    private void newAlarm(){
        showEditControls(true);
        // The new alarm carries only the device key; the fragment goes on the back stack, so back
        // returns to the list.
        currentDetailFragment =SonosAlarmDetail.newInstance(new SonosAlarm(device_key),groups);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right)
                .replace(R.id.flContentFrame, currentDetailFragment)
                .addToBackStack(null)
                .commit();
    }

    private void editAlarm(SonosAlarm alarm){
        showEditControls(false);
        currentDetailFragment =SonosAlarmDetail.newInstance(alarm,groups);
        // Same transition as newAlarm; the custom animations run both on entry and when the back
        // stack is popped.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right)
                .replace(R.id.flContentFrame, currentDetailFragment)
                .addToBackStack(null)
                .commit();
    }
}
