/*
 * Clock widget with no device behind it, showing either the phone's own time or a time fetched
 * from a server. The widget's first custom string parameter picks the source once in the
 * constructor; with no source set, refreshUI shows error mode. For the server sources, a date is
 * fetched on a background task and then advanced by the monotonic time elapsed since it arrived.
 * It is fetched again after ten whole minutes. While the view is attached to a window, a
 * one-second Timer posts refreshUI to the UI thread. That same refresh is where a due resync is
 * started.
 */
package com.belritix.designstudiolib.business.calendarnclock;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.widget.WSGetDateTimeRequest;

import helpers.EnumHelper;

import holders.ActionPermHolder;
import holders.StateHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import model.state.StateDescriptor;

public class SmallCalendarNClockSystemDisp extends SmallWidgetDisp {

    /**
     * Each constant's string equals its name, and the constructor turns hyphens into underscores
     * before the lookup, so a parameter of "TIME-BOX" maps to TIME_BOX.
     */
    public enum DateSource{
        TIME_LOCAL("TIME_LOCAL"),
        TIME_BOX("TIME_BOX"),
        DATE_LOCAL("DATE_LOCAL"),
        DATE_BOX("DATE_BOX");

        private final String value;
        DateSource(String value) {
            this.value = value;
        }
        public String toString(){
            return value;
        }
    }

    private Timer clockTimer;
    private TimerTask clockTimerTask;

    /**
     * These three fields are written by the background sync task and read on the UI thread;
     * lastSynchroServer holds a System.nanoTime value, with 0 meaning no sync has started yet.
     */
    private boolean synchronizing = false;
    private long lastSynchroServer = 0;
    private Date serveurDate = null;

    private DateSource dateSource;


    public SmallCalendarNClockSystemDisp(Project context, WidgetDescriptor widget, boolean isPageStatic) {
        super(context, null, widget, isPageStatic);

        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);


        // If the parameter is null, dateSource stays null and refreshUI shows error mode.
        if (widget.getParameters2().customStringParam1 != null)
            dateSource =EnumHelper.getEnumFromString( DateSource.class, widget.getParameters2().customStringParam1.replace("-","_"));

        findViewById(R.id.tvWidgetLabel).setVisibility(GONE);
        onFinishInflate();
        refreshUI();

        // When the refreshUI call above has already started a sync, the synchronizing flag turns
        // this call into a no-op.
        synchroServerDate();
    }


    @Override
    protected StateHolder getStateHolder() {
        // No device state is kept; all values come from the clock or the server date.
        return null;
    }

    @Override
    protected void refreshUI() {
        // Error mode unless a source is set; any of the four sources clears it.
        boolean displayError = true;
        Date time = null;
        Date date = null;

        if (dateSource != null) {
            displayError = false;
            switch (dateSource) {
                case DATE_LOCAL:
                    // DATE_LOCAL shows both labels from the same current Date; TIME_LOCAL fills
                    // only the time.
                    time = new Date();
                    date = time;
                    break;
                case TIME_LOCAL:
                    time = new Date();
                    break;
                case DATE_BOX:
                case TIME_BOX:
                    // Resync is checked on every refresh, so with the one-second timer it starts
                    // within about a second of becoming due.
                    if (checkSynchronizeServerDate())
                        synchroServerDate();

                    if (serveurDate != null) {
                        // Server date advanced by the time elapsed since the last synchronization
                        long duration = System.nanoTime() - lastSynchroServer;

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(serveurDate);
                        // For example, a server date of 10:00:00 with 90 seconds elapsed gives
                        // 90,000 ms and a displayed 10:01:30.
                        cal.add(Calendar.MILLISECOND, (int)TimeUnit.MILLISECONDS.convert(duration, TimeUnit.NANOSECONDS));
                        time = cal.getTime();
                        date = time;
                    }
                    // TIME_BOX keeps only the time label; DATE_BOX keeps both.
                    if (dateSource == DateSource.TIME_BOX || dateSource == DateSource.TIME_LOCAL)
                        date = null;
                    break;
            }
        }

        String stateMainLabel = null;
        if (time != null){
            if (Locale.getDefault().equals(Locale.FRANCE)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                stateMainLabel = sdf.format(time);
            }
            else
                stateMainLabel = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(time);
        }
        String stateSubLabel = null;
        if (date != null){
            stateSubLabel = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
        }

        if (displayError){
            rlStateLabelContainer.setVisibility(GONE);
            rlStateIconContainer.setVisibility(GONE);
            setErrorMode();
        }
        else {
            if (hasError())
                setNormalMode();
            rlStateIconContainer.setVisibility(GONE);
            // A date with no time moves into the main label.
            if (stateMainLabel == null && stateSubLabel != null){
                stateMainLabel = stateSubLabel;
                stateSubLabel = null;
            }
            if (stateMainLabel != null) {
                rlStateLabelContainer.setVisibility(VISIBLE);
                tvWidgetMainStateLabel.setText(stateMainLabel);
                if (stateSubLabel != null) {
                    tvWidgetSubStateLabel.setVisibility(VISIBLE);
                    tvWidgetSubStateLabel.setText(stateSubLabel);
                } else
                    tvWidgetSubStateLabel.setVisibility(GONE);
            }
            else
                rlStateLabelContainer.setVisibility(GONE);
        }
        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        setOnClickListener(null);
        setOnLongClickListener(null);
        if (vForeground != null)
            vForeground.setVisibility(GONE);
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected void initOneState(StateDescriptor stateDesc) {

    }

    @Override
    protected boolean initStateValue() {
        return true;
    }


    @Override
    protected void onAttachedToWindow() {
        // The timer runs only while attached, so a detached widget stops refreshing every second.
        startClock();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopClock();
        super.onDetachedFromWindow();
    }

    private void startClock(){
        // Stopping first keeps a repeated attach from leaving two timers running.
        stopClock();
        clockTimer = new Timer();
        clockTimerTask =  new TimerTask() {
            @Override
            public void run() {
                ((Project)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        };
        // No initial delay and a 1000 ms period: one refresh right away, then one every second.
        clockTimer.scheduleAtFixedRate(clockTimerTask, 0, 1000);
    }

    private void stopClock(){
        // A cancelled Timer cannot be scheduled again, which is why startClock always creates a
        // new one.
        if (clockTimer != null)
            clockTimer.cancel();
        if (clockTimerTask != null)
            clockTimerTask.cancel();
    }

    private boolean checkSynchronizeServerDate(){
        if (lastSynchroServer == 0)
            return true;
        long duration = System.nanoTime() - lastSynchroServer;
        // convert truncates, so "> 9" means ten whole minutes: 9 min 59 s gives 9 and returns
        // false, 10 min gives 10 and returns true.
        return TimeUnit.MINUTES.convert(duration, TimeUnit.NANOSECONDS) > 9;
    }

    private synchronized void synchroServerDate(){
        // Skipped while a request is in flight or while the activity is not resumed; the next due
        // refresh tries again.
        if (!synchronizing && ((Project)context).getIsResumed()){
            synchronizing = true;
            // Stamping before the request keeps checkSynchronizeServerDate from requesting again
            // while this one is pending.
            lastSynchroServer = System.nanoTime();
            new AsyncTask<Void, Void , Void >(){
                @Override
                protected Void doInBackground(Void... params) {
                    WSGetDateTimeRequest request =
                            new WSGetDateTimeRequest((DesignStudioApplication) ((Project)context).getApplication());
                    request.execute();
                    // If the request yields null, the server sources show no labels at all,
                    // without error mode.
                    serveurDate = request.getResults();
                    // Restamped on arrival, so refreshUI's elapsed time counts from when this
                    // server value was received.
                    lastSynchroServer = System.nanoTime();
                    // Cleared last, which lets the next sync start only after this result is
                    // stored.
                    synchronizing = false;
                    return null;
                }
            }.execute();
        }
    }
}
