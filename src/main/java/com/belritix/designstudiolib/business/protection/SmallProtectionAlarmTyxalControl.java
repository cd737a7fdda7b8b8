/*
 * Drives a small alarm-panel widget. A numeric keypad collects an access code, which
 * GetAlarmeAccessLevelTask checks. Any level other than DENIED swaps the keypad for arming
 * buttons, a zone list and history and fault buttons, and starts one fault-statistics load. Device
 * states arrive through stateManagement, which fills the zone map, warning flags and operating
 * mode that refreshUI, checkDisplay and ZoneListAdapter draw. Mode and zone actions send
 * current_password, so the controls need an accepted code first. A separate alarm timer, used
 * while the base timer is disabled, calls reset to drop the code and statistics and redraws the
 * keypad; reset also clears the shared TyxalPlus caches unless a history or fault dialog is open.
 */
package com.belritix.designstudiolib.business.protection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.Session;
import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;
import data.protection.tyxalplus.request.GetAlarmFaultsStatisticsTask;
import data.protection.tyxalplus.request.GetAlarmeAccessLevelTask;

import helpers.EnumHelper;

import holders.ActionPermHolder;
import holders.protection.AlarmeTyxalPlusActionPermHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.AlarmProperty;
import model.device.DevicePropertyEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.protection.tyxalplus.XxdAccessLevelEnum;
import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

/**
 * Fills the base widget's hooks: stateManagement reads states, refreshUI paints the mode,
 * refreshUIControls wires clicks, createSubView places the view, and stopTimer also stops the
 * alarm timer.
 */
public class SmallProtectionAlarmTyxalControl extends SmallWidgetControl {
    /**
     * The two containers exclude each other: checkDisplay shows the keypad while there is no
     * usable access level and the controls otherwise.
     */
    private View rlDigicodeContainer;
    private View rlControlsContainer;
    /**
     * Shows the digits typed so far and is rewritten from code after each keypad edit.
     */
    private TextView tvDigicode;
    /**
     * Digit keys 0 to 9; each appends its digit through addCharacter.
     */
    private View bAlarm0;
    private View bAlarm1;
    private View bAlarm2;
    private View bAlarm3;
    private View bAlarm4;
    private View bAlarm5;
    private View bAlarm6;
    private View bAlarm7;
    private View bAlarm8;
    private View bAlarm9;
    /**
     * Wired to removeCharacter, which deletes the last digit; it is bound from the bAlarmLock id.
     */
    private View bAlarmC;
    /**
     * Wired to sendDigicode; it is bound from the bAlarmUnlock id and is enabled only once the
     * code reaches codeLength.
     */
    private View bAlarmOk;
    /**
     * Arming, stop and maintenance buttons: refreshUI sets their look from operatingMode, and
     * their click handlers send the mode change with current_password.
     */
    private View bAlarmOn;
    private View bAlarmOff;
    private View bAlarmMaint;
    /**
     * Opens a FaultTyxalListDialog and is shown only when isTyxalPlus is set.
     */
    private ImageButton bFaults;
    /**
     * bHistory opens the unacknowledged events and bHistoryAll the full history, both in an
     * AlarmTyxalListDialog.
     */
    private ImageButton bHistory;
    private ImageButton bHistoryAll;
    private ListView lvZones;
    /**
     * Rows come from map and map_label; the adapter is refreshed by stateManagement and by
     * setOperatingMode.
     */
    private ZoneListAdapter adapter;
    /**
     * Shown while an access-level request runs; checkDisplay hides it again.
     */
    private ProgressBar loadingIcon;

    /**
     * Returned by getActionPermHolder; in this class its flags gate keypad entry, mode changes and
     * zone switching.
     */
    AlarmeTyxalPlusActionPermHolder actionPermHolder = new AlarmeTyxalPlusActionPermHolder();
    /**
     * Null until an access-level response arrives, and null again after reset or a cancelled
     * request. Null or DENIED keeps the keypad showing and blocks actions, and MASTER is the only
     * level that allows maintenance.
     */
    private XxdAccessLevelEnum current_access_level;
    /**
     * The password returned with the access level, not the typed text; it is passed with every
     * mode and zone action and to the dialogs.
     */
    private String current_password;
    /**
     * Latest fault statistics. Null until GetAlarmFaultsStatisticsTask answers, and cleared on
     * each new access response, so checkDisplay then falls back to the warning flags.
     */
    private XxdAlarmFaultsStatisticsDescriptor current_stats;
    /**
     * Set before the statistics request starts and cleared only by reset, so statistics load at
     * most once between resets.
     */
    private boolean isStatsLoaded;

    /**
     * Last value of each alarm or warning state, read with Boolean.parseBoolean, so anything but
     * "true" (ignoring case) counts as false. A flag keeps its value when a later update lacks
     * that state.
     */
    private boolean alarm_zonestatus;
    private boolean alarm_intrusion;
    private boolean alarm_alerte_retardee;
    private boolean alarm_alerte_silencieuse;
    private boolean warn_events;
    private boolean warn_self_protection;
    private boolean warn_battery;
    private boolean warn_doubt_renoval;
    private boolean warn_open_entrances;
    private boolean warn_power;
    private boolean warn_tehnical_faults;
    private boolean warn_video_link;
    private boolean warn_telemonitoring;
    private boolean warn_sim;
    private boolean warn_telecommunication;
    private boolean warn_inhibited_products;
    /**
     * OR of the warning flags except warn_events and warn_open_entrances, which checkDisplay reads
     * on their own.
     */
    private boolean isWarn;
    /**
     * Null until an OPERATING_MODE state is parsed; refreshUI does nothing while it is null.
     */
    private OperatingModeEnum operatingMode;

    /**
     * Held so that a newer code, reset or checkDisplay can cancel an unfinished request before
     * starting another.
     */
    private GetAlarmeAccessLevelTask getAlarmeAccessLevelTask;
    private GetAlarmFaultsStatisticsTask getAlarmFaultsStatisticsTask;
    /**
     * Non-null while its dialog is open. reset and stateManagement then keep the shared TyxalPlus
     * caches, and each dialog's cancel listener sets its field back to null.
     */
    private AlarmTyxalListDialog currentAlarmDialog;
    private FaultTyxalListDialog currentFaultDialog;
    /**
     * The pending alarm-timer run; setAlarmTimer sets it and stopAlarmTimer clears it.
     */
    private ScheduledFuture<Void> alarmScheduledFuture;

    /**
     * Digits typed so far; addCharacter keeps the length at or below codeLength.
     */
    private StringBuilder code = new StringBuilder();
    /**
     * Maps zone number to armed flag, filled from the STATE_ALARM_ZONESTATUS indexes. It is never
     * cleared, so a zone missing from a later update keeps its last value.
     */
    private SparseBooleanArray map = new SparseBooleanArray();
    /**
     * Maps zone number to label, written with the same keys as map, so position i in both arrays
     * refers to the same zone.
     */
    private SparseArray<String> map_label = new SparseArray<>();
    /**
     * Becomes true the first time an ALARM_WARN_TELECOMMUNICATION state is seen and never turns
     * back to false. It enables the faults button, the maintenance button and two-button zone
     * rows.
     */
    private boolean isTyxalPlus = false;
    /**
     * Required digit count: 4 by default and 6 once isTyxalPlus is set. After that switch a
     * 4-digit entry no longer enables Ok.
     */
    private int codeLength = 4;

    public SmallProtectionAlarmTyxalControl(Project activity, ScrollViewWithOnScroll verticalScrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(activity, verticalScrollView, smallWidget, enableTimer);

        // Inflated without a parent; createSubView later positions it with setX and setY.
        customView = LayoutInflater.from(this.activity).inflate(R.layout.dimmer_alarm_tyxal_plus, null, false);
        rlDigicodeContainer = customView.findViewById(R.id.rlDigicodeContainer);
        rlControlsContainer = customView.findViewById(R.id.rlControlsContainer);
        tvDigicode = (TextView) customView.findViewById(R.id.tvDigicode);
        bAlarm0 = customView.findViewById(R.id.bAlarm0);
        bAlarm1 = customView.findViewById(R.id.bAlarm1);
        bAlarm2 = customView.findViewById(R.id.bAlarm2);
        bAlarm3 = customView.findViewById(R.id.bAlarm3);
        bAlarm4 = customView.findViewById(R.id.bAlarm4);
        bAlarm5 = customView.findViewById(R.id.bAlarm5);
        bAlarm6 = customView.findViewById(R.id.bAlarm6);
        bAlarm7 = customView.findViewById(R.id.bAlarm7);
        bAlarm8 = customView.findViewById(R.id.bAlarm8);
        bAlarm9 = customView.findViewById(R.id.bAlarm9);
        bAlarmC = customView.findViewById(R.id.bAlarmLock);
        bAlarmOk = customView.findViewById(R.id.bAlarmUnlock);
        bAlarmOn = customView.findViewById(R.id.bAlarmOn);
        bAlarmOff = customView.findViewById(R.id.bAlarmOff);
        bAlarmMaint = customView.findViewById(R.id.bAlarmMaint);
        bFaults = (ImageButton) customView.findViewById(R.id.bFaults);
        bHistory = (ImageButton) customView.findViewById(R.id.bHistory);
        bHistoryAll = (ImageButton) customView.findViewById(R.id.bHistoryAll);
        lvZones = (ListView) customView.findViewById(R.id.lvZones);
        loadingIcon = (ProgressBar) customView.findViewById(R.id.loadingIcon);

        // Built before any state is read, so isTyxalPlus is still false here; stateManagement
        // later passes the current value through refreshMap. The adapter holds references to the
        // same map objects.
        adapter = new ZoneListAdapter(this.activity, map, map_label, this.smallWidget.getDevice().getAlarmProperties(), isTyxalPlus);
        lvZones.setAdapter(adapter);
    }

    @Override
    public void destroyView() {

        // Dialogs are dismissed and their fields nulled before reset, so reset sees no open dialog
        // and clears the shared caches.
        if (currentAlarmDialog != null) currentAlarmDialog.dismiss();
        currentAlarmDialog = null;
        if (currentFaultDialog != null) currentFaultDialog.dismiss();
        currentFaultDialog = null;

        reset();

        super.destroyView();
    }

    protected void reset() {

        // Only unfinished tasks are cancelled; cancel(true) may interrupt a request that is
        // already running.
        if (getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED) {
            getAlarmeAccessLevelTask.cancel(true);
        }

        if (getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getAlarmFaultsStatisticsTask.cancel(true);
        }

        // Dropping the level and password makes checkDisplay show the keypad and blocks every
        // action until a new code is accepted.
        current_access_level = null;
        current_password = null;
        current_stats = null;
        isStatsLoaded = false;


        // The caches are static state that the dialogs read, so they are kept while either dialog
        // is open.
        if (currentFaultDialog == null && currentAlarmDialog == null) {
            TyxalPlusDataLoader.reset();
            TyxalPlusData.reset();
        }

    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void stateManagement() {
        // Each state descriptor is filtered first; then the case matching its class id updates one
        // field.
        for (Map.Entry entry : this.smallWidget.getDevice().getStates().entrySet()) {
            StateDescriptor d = (StateDescriptor) entry.getValue();
            // Skips entries that lack an id or indexes, and single-value states with no value at
            // index 0. Zone status is exempt from the index-0 check because it reads its own
            // indexes.
            if (d == null || d.getState_clsid() == null || d.getIndexes() == null || (d.getState_clsid() != DeviceStateEnum.STATE_ALARM_ZONESTATUS && d.getValue(0) == null)) {
                continue;
            }
            switch (d.getState_clsid()) {
                case STATE_ALARM_ZONESTATUS:
                    if (d.getIndexes() != null) {
                        // Each index is a zone number. For example, indexes 1 and 3 with values
                        // "true" and "false" give map {1:true, 3:false}, with their labels stored
                        // under the same keys.
                        for (Integer i : d.getIndexes()) {
                            if (i != null && d.getValue(i) != null) {
                                map.put(i, d.getValue(i) != null ? Boolean.parseBoolean(d.getValue(i).getValue()) : null);
                                map_label.put(i, d.getValue(i) != null ? d.getValue(i).getLabel() : null);
                            }
                        }
                    }
                    break;
                case OPERATING_MODE:
                    if (d.getValue(0) != null) operatingMode = EnumHelper.getEnumFromString(OperatingModeEnum.class, d.getValue(0).getValue());
                    break;
                case ALARM_ZONESTATUS:
                    this.alarm_zonestatus = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_INTRUSION:
                    this.alarm_intrusion = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_ALERTE_RETARDEE:
                    this.alarm_alerte_retardee = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_ALERTE_SILENCIEUSE:
                    this.alarm_alerte_silencieuse = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_UNACKNOWLEDGED_EVENTS:
                    this.warn_events = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_SELF_PROTECTION:
                    this.warn_self_protection = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_BATTERY:
                    this.warn_battery = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_OPEN_ENTRANCES:
                    this.warn_open_entrances = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_POWER:
                    this.warn_power = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_TECHNICAL_FAULTS:
                    this.warn_tehnical_faults = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_VIDEO_LINK:
                    this.warn_video_link = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_TELEMONITORING:
                    this.warn_telemonitoring = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_SIM:
                    this.warn_sim = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                // Seeing this state switches the control to the TyxalPlus behaviour: 6-digit
                // codes, fault and maintenance buttons, and two-button zone rows.
                case ALARM_WARN_TELECOMMUNICATION:
                    isTyxalPlus = true;
                    codeLength = 6;
                    this.warn_telecommunication = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_INHIBITED_PRODUCTS:
                    this.warn_inhibited_products = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
                case ALARM_WARN_DOUBT_REMOVAL:
                    this.warn_doubt_renoval = Boolean.parseBoolean(d.getValue(0).getValue());
                    break;
            }

            // Recomputed after every entry from all the flags, so after the loop it reflects their
            // final values. For example, warn_battery alone makes warn true, while warn_events
            // alone does not.
            boolean warn = warn_self_protection || warn_battery || warn_power || warn_tehnical_faults || warn_video_link || warn_telemonitoring || warn_sim || warn_telecommunication || warn_inhibited_products || warn_doubt_renoval;
            setWarn(warn);

        }
        // Passes the same map objects back so the adapter picks up the current isTyxalPlus value
        // and redraws.
        adapter.refreshMap(map, map_label, isTyxalPlus);

        // As in reset(), the shared caches are kept while a history or fault dialog, which
        // observes them, is open.
        if (currentFaultDialog == null && currentAlarmDialog == null) {
            TyxalPlusDataLoader.reset();
            TyxalPlusData.reset();
        }
    }

    protected void setWarn(boolean warn) {
        // Only the flag is kept; checkDisplay reads it for the faults button
        if (isWarn == warn) return;
        isWarn = warn;
    }

    @Override
    protected void createSubView() {
        // Places the inflated view at the point that getPositionCustom computes from a negative 20
        // dp offset and 321.
        if (customView != null) {
            int deltaPixel = -DimensionHelper.convertOneDpToPixel(20, activity);
            Point position = getPositionCustom(deltaPixel, 321);
            customView.setX(position.x);
            customView.setY(position.y);
            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        // Each mode highlights one of the three mode buttons, except PARTIAL_ARMING, which
        // highlights none. bAlarmOff's enabled state is never changed here.
        if (operatingMode != null) {
            switch (operatingMode) {
                case FULL_ARMING:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_on);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1F);
                    // While armed, the maintenance button is disabled and drawn at half opacity.
                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(0.5F);
                    break;
                case PARTIAL_ARMING:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1F);
                    bAlarmMaint.setEnabled(false);
                    bAlarmMaint.setAlpha(0.5F);
                    break;
                case MAINTENANCE:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_off);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_on);
                    // In maintenance the arm button is disabled; the maintenance button stays
                    // clickable only on TyxalPlus panels.
                    bAlarmOn.setEnabled(false);
                    bAlarmOn.setAlpha(0.5F);
                    bAlarmMaint.setEnabled(isTyxalPlus);
                    bAlarmMaint.setAlpha(1F);
                    break;
                case STOP:
                    bAlarmOn.setBackgroundResource(R.drawable.protection_selector_locked_large_off);
                    bAlarmOff.setBackgroundResource(R.drawable.protection_selector_unlocked_large_on);
                    bAlarmMaint.setBackgroundResource(R.drawable.protection_selector_maintenance_large_off);
                    bAlarmOn.setEnabled(true);
                    bAlarmOn.setAlpha(1F);
                    // From STOP, maintenance can be entered only on TyxalPlus panels, and its
                    // handler still requires the MASTER level.
                    bAlarmMaint.setEnabled(isTyxalPlus);
                    bAlarmMaint.setAlpha(1F);
                    break;
            }
            // Zone rows depend on the mode as well; for example, MAINTENANCE disables both zone
            // buttons on TyxalPlus rows.
            adapter.setOperatingMode(operatingMode);
        }
    }

    @Override
    protected void refreshUIControls() {
        // Listeners are set again on every call, and each one replaces the previous listener.
        bAlarmOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both the permission flag and an accepted code whose level is not DENIED.
                if (!actionPermHolder.actionModeFullArmingEnable) return;
                if (current_access_level == null || current_access_level == XxdAccessLevelEnum.DENIED) return;
                // The password goes as the PASSWORD value of the mode change; both timers then
                // restart with 15 s. refreshAlarmTimer acts only while enableTimer is false.
                executeAction(DeviceActionEnum.ALARM_FULL_ARMING, DevicePropertyEnum.ALARM_OPERATING_MODE, PropertyValueEnum.PASSWORD, current_password);
                refreshTimer(15 * 1000);
                refreshAlarmTimer(15 * 1000);
            }
        });

        bAlarmOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionPermHolder.actionModeStopEnable) return;
                if (current_access_level == null || current_access_level == XxdAccessLevelEnum.DENIED) return;
                executeAction(DeviceActionEnum.ALARM_STOP, DevicePropertyEnum.ALARM_OPERATING_MODE, PropertyValueEnum.PASSWORD, current_password);
                refreshTimer(15 * 1000);
                refreshAlarmTimer(15 * 1000);
            }
        });

        bAlarmMaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the MASTER level; at any other level the click does nothing.
                if (current_access_level == XxdAccessLevelEnum.MASTER && actionPermHolder.actionModeMaintenanceEnable) {
                    executeAction(DeviceActionEnum.ALARM_MAINTENANCE, DevicePropertyEnum.ALARM_OPERATING_MODE, PropertyValueEnum.PASSWORD, current_password);
                    refreshTimer(15 * 1000);
                    refreshAlarmTimer(15 * 1000);
                }
            }
        });

        bHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the base timer lets the alarm timer run while the dialog is open,
                // since refreshAlarmTimer and setAlarmTimer act only when enableTimer is false.
                setEnableTimer(false);
                // Opens only the unacknowledged events, for the current device key and password.
                currentAlarmDialog = AlarmTyxalListDialog.newInstance(smallWidget.getDevice().getDevice_key(), current_password, XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);
                // The refresh listener is empty, so the dialog's refresh requests have no effect
                // here.
                currentAlarmDialog.setOnRefreshAlarmTimerListener(new AlarmTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentAlarmDialog.setOnMyCancelListener(new AlarmTyxalListDialog.OnMyCancelListener() {
                    // Acknowledgment is offered only when the dialog reports processed events and
                    // a code. For example, 3 events with a code show the yes/no prompt, while 0
                    // events only restart the alarm timer.
                    public void onCancelled(int numEventsProcessed, final String access_code) {
                        if (numEventsProcessed > 0 && access_code != null) {
                            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Belritix_Dialog)
                                    .setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE}"))
                                    .setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-XXD-ACKNOWLEDGE-EVENTS}"))
                                    .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-YES}"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cached unacknowledged list for this device and
                                            // code is unloaded before the acknowledge action is
                                            // sent.
                                            TyxalPlusDataLoader.getInstance().unloadAlarmHistoryList(smallWidget.getDevice().getDevice_key(), access_code, XxdAlarmHistoryCategoryEnum.UNACKNOWLEDGED);

                                            // Acknowledgment uses the code handed back by the
                                            // dialog, not current_password.
                                            executeAction(DeviceActionEnum.ALARM_ACKNOWLEDGE_EVENTS, DevicePropertyEnum.ALARM_ACKNOWLEDGE_EVENTS, PropertyValueEnum.PASSWORD, access_code);
                                            dialog.cancel();
                                            // Both answers re-enable the base timer unless the
                                            // widget is in lock mode.
                                            setEnableTimer(!smallWidget.lockModeDisplayed());
                                            refreshAlarmTimer(15 * 1000);
                                        }
                                    })
                                    .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-NO}"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            setEnableTimer(!smallWidget.lockModeDisplayed());
                                            refreshAlarmTimer(15 * 1000);
                                        }
                                    })
                                    .create();
                            dialog.show();
                            // Looks up the platform title divider by name; if the dialog has one,
                            // it is recoloured to the app's grey line.
                            View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (divider != null)
                                divider.setBackgroundColor(activity.getResources().getColor(R.color.belritix_sonos_grey_line));
                        } else {
                            // Without processed events only the alarm timer restarts, and the base
                            // timer stays disabled.
                            refreshAlarmTimer(15 * 1000);
                        }
                        // Clearing the field lets reset and stateManagement clear the shared
                        // caches again.
                        currentAlarmDialog = null;
                    }
                });
                // Shown through a new fragment transaction. The alarm timer then restarts, so
                // reset runs 15 s after opening unless another call restarts the timer first.
                currentAlarmDialog.show(activity.getSupportFragmentManager()
                        .beginTransaction(), null);
                refreshAlarmTimer(15 * 1000);
            }
        });

        bHistoryAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEnableTimer(false);
                // Same flow as bHistory but for all events; closing this dialog offers no
                // acknowledgment.
                currentAlarmDialog = AlarmTyxalListDialog.newInstance(smallWidget.getDevice().getDevice_key(), current_password, XxdAlarmHistoryCategoryEnum.ALL);
                currentAlarmDialog.setOnRefreshAlarmTimerListener(new AlarmTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentAlarmDialog.setOnMyCancelListener(new AlarmTyxalListDialog.OnMyCancelListener() {
                    public void onCancelled(int numEventsProcessed, final String access_code) {
                        setEnableTimer(!smallWidget.lockModeDisplayed());
                        refreshAlarmTimer(15 * 1000);
                        currentAlarmDialog = null;
                    }
                });
                currentAlarmDialog.show(activity.getSupportFragmentManager()
                        .beginTransaction(), null);
                refreshAlarmTimer(15 * 1000);
            }
        });

        bFaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEnableTimer(false);
                // Does nothing until fault statistics have loaded.
                if (current_stats == null) return;
                // Picks the first category with entries in the order open entrance, self
                // protection, others, inhibitions. For example, counts 0, 0, 2, 5 open OTHERS, and
                // all zeros leave OPEN_ENTRANCE.
                XxdAlarmFaultCategoryEnum category = XxdAlarmFaultCategoryEnum.OPEN_ENTRANCE;
                if (current_stats != null) {
                    if (current_stats.getOpenEntrance() == 0) {
                        if (current_stats.getSelfProtection() > 0)
                            category = XxdAlarmFaultCategoryEnum.SELF_PROTECTIONS;
                        else if (current_stats.getOthers() > 0)
                            category = XxdAlarmFaultCategoryEnum.OTHERS;
                        else if (current_stats.getInhibitions() > 0)
                            category = XxdAlarmFaultCategoryEnum.INHIBITIONS;
                    }
                }
                // The statistics are passed to the dialog together with the chosen category.
                currentFaultDialog = FaultTyxalListDialog.newInstance(smallWidget.getDevice().getDevice_key(), current_password, category, current_stats);
                currentFaultDialog.setOnRefreshAlarmTimerListener(new FaultTyxalListDialog.OnRefreshAlarmTimerListener() {
                    @Override
                    public void onRefreshTimer() {
                    }
                });
                currentFaultDialog.setOnMyCancelListener(new FaultTyxalListDialog.OnMyCancelListener() {
                    public void onCancelled(int numEventsProcessed) {
                        setEnableTimer(!smallWidget.lockModeDisplayed());
                        refreshAlarmTimer(15 * 1000);
                        currentFaultDialog = null;
                    }
                });
                currentFaultDialog.show(activity.getSupportFragmentManager()
                        .beginTransaction(), null);
                refreshAlarmTimer(15 * 1000);
            }
        });

        bAlarm0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('0');
            }
        });
        bAlarm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('1');
            }
        });
        bAlarm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('2');
            }
        });
        bAlarm3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('3');
            }
        });
        bAlarm4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('4');
            }
        });
        bAlarm5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('5');
            }
        });
        bAlarm6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('6');
            }
        });
        bAlarm7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('7');
            }
        });
        bAlarm8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('8');
            }
        });
        bAlarm9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCharacter('9');
            }
        });
        bAlarmC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCharacter();
            }
        });
        bAlarmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDigicode(false);
            }
        });
        super.refreshUIControls();
    }

    /**
     * Builds an args document with the PASSWORD and INDEX arguments (zone 3 gives an INDEX value
     * of 3) and sends it as the zone-enable action. In a demo session the zone number is the last
     * argument; otherwise that argument is 0.
     */
    protected void enableZone(int number) {
        if (!actionPermHolder.actionZoneEnableEnable) return;
        if (current_access_level == null || current_access_level == XxdAccessLevelEnum.DENIED) return;
        String str = "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg>" + "<arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + number + "</value></arg></args>";
        executeAction(DeviceActionEnum.ALARM_ZONE_ENABLE, DevicePropertyEnum.ALARM_ZONE_SW, str, smallWidget.getDevice().getDevice_key(), Session.getInstance().isDemo() ? number : 0);
        refreshTimer(15 * 1000);
        refreshAlarmTimer(15 * 1000);
    }

    /**
     * Mirrors enableZone, with the zone-disable action and its own permission flag.
     */
    protected void disableZone(int number) {
        if (!actionPermHolder.actionZoneDisableEnable) return;
        if (current_access_level == null || current_access_level == XxdAccessLevelEnum.DENIED) return;
        String str = "<args><arg><name>" + PropertyValueEnum.PASSWORD.toString() + "</name><value>" + current_password + "</value></arg>" + "<arg><name>" + PropertyValueEnum.INDEX.toString() + "</name><value>" + number + "</value></arg></args>";
        executeAction(DeviceActionEnum.ALARM_ZONE_DISABLE, DevicePropertyEnum.ALARM_ZONE_SW, str, smallWidget.getDevice().getDevice_key(), Session.getInstance().isDemo() ? number : 0);
        refreshTimer(15 * 1000);
        refreshAlarmTimer(15 * 1000);
    }

    /**
     * Runs through customView.post after each response and each alarm-timer run, so it always
     * redraws on the view's thread.
     */
    private void checkDisplay() {
        loadingIcon.setVisibility(View.INVISIBLE);
        // A null or DENIED level returns to the keypad, so a rejected code looks the same as no
        // code.
        if (current_access_level == null || current_access_level == XxdAccessLevelEnum.DENIED) {
            rlDigicodeContainer.setVisibility(View.VISIBLE);
            rlControlsContainer.setVisibility(View.GONE);
        } else {
            rlControlsContainer.setVisibility(View.VISIBLE);
            rlDigicodeContainer.setVisibility(View.GONE);
            // Any unfinished statistics request is cancelled before deciding whether to start one.
            // isStatsLoaded is set before the request starts, so a repeated call does not start a
            // second request.
            if (getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED) {
                getAlarmFaultsStatisticsTask.cancel(true);
            }
            if (!isStatsLoaded) {
                isStatsLoaded = true;
                getAlarmFaultsStatisticsTask = new GetAlarmFaultsStatisticsTask(smallWidget.getDevice().getDevice_key(), current_password);
                getAlarmFaultsStatisticsTask.setOnGetAlarmFaultsStatisticsResponseListener(new GetAlarmFaultsStatisticsTask.OnGetAlarmFaultsStatisticsResponseListener() {
                    @Override
                    public void onResponse(String device_key, String password, XxdAlarmFaultsStatisticsDescriptor stats) {
                        // Stores the result and posts checkDisplay to repaint the buttons;
                        // isStatsLoaded stays true, so that second pass does not fetch again.
                        current_stats = stats;
                        customView.post(new Runnable() {
                            @Override
                            public void run() {
                                checkDisplay();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(String device_key, String password) {

                    }
                });
                getAlarmFaultsStatisticsTask.execute();
            }
            // History is lit and enabled when the statistics show unacknowledged events, or when
            // they have not loaded yet and warn_events is set.
            if ((current_stats != null && current_stats.getUnacknowledgedEvents() > 0)) {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1F);
            } else if (current_stats == null && warn_events) {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged_on);
                bHistory.setEnabled(true);
                bHistory.setAlpha(1F);
            } else {
                bHistory.setImageResource(R.drawable.protection_btn_unacknowledged);
                bHistory.setEnabled(false);
                bHistory.setAlpha(0.5F);
            }
            // The faults button exists only on TyxalPlus panels.
            if (isTyxalPlus) {
                bFaults.setVisibility(View.VISIBLE);
                // Lit and enabled when any of the four fault counts is above zero.
                if (current_stats != null && (current_stats.getOpenEntrance() > 0 || current_stats.getSelfProtection() > 0 || current_stats.getInhibitions() > 0 || current_stats.getOthers() > 0)) {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(true);
                    bFaults.setAlpha(1F);
                } else if (current_stats == null && (isWarn || warn_open_entrances)) {
                    // Before statistics arrive, the warning flags light the icon, but the button
                    // stays disabled because its handler needs current_stats.
                    bFaults.setImageResource(R.drawable.protection_btn_defaults_on);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(0.5F);
                } else {
                    bFaults.setImageResource(R.drawable.protection_btn_defaults);
                    bFaults.setEnabled(false);
                    bFaults.setAlpha(0.5F);
                }
            } else {
                bFaults.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends only a complete code; for example, with codeLength 6 a 4-digit entry returns here
     * unchanged.
     */
    private void sendDigicode(boolean automatic) {
        if (!actionPermHolder.actionEnableEnabled || code.length() != codeLength) return;
        // The text is copied before the keypad is cleared. removeAllCharacter runs first, so the
        // 15 s timers set after it replace its shorter restarts.
        String str = code.toString();
        removeAllCharacter();
        refreshTimer(15 * 1000);
        refreshAlarmTimer(15 * 1000);

        // Pending level and statistics requests from an earlier code are cancelled before the new
        // request starts.
        if (getAlarmeAccessLevelTask != null && getAlarmeAccessLevelTask.getStatus() != AsyncTask.Status.FINISHED) {
            getAlarmeAccessLevelTask.cancel(true);
        }
        if (getAlarmFaultsStatisticsTask != null && getAlarmFaultsStatisticsTask.getStatus() != AsyncTask.Status.FINISHED) {
            getAlarmFaultsStatisticsTask.cancel(true);
        }

        loadingIcon.setVisibility(View.VISIBLE);
        getAlarmeAccessLevelTask = new GetAlarmeAccessLevelTask(smallWidget.getDevice().getDevice_key(), str);
        getAlarmeAccessLevelTask.setOnGetAlarmeAccessLevelResponseListener(new GetAlarmeAccessLevelTask.OnGetAlarmeAccessLevelResponseListener() {
            @Override
            public void onResponse(String device_key, String access_password, XxdAccessLevelEnum access_level) {
                // The level and the password the task returns replace the previous ones.
                // Statistics are cleared, so checkDisplay uses the warning flags until they are
                // fetched again.
                current_access_level = access_level;
                current_password = access_password;
                current_stats = null;
                customView.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDisplay();
                    }
                });
            }

            @Override
            public void onCancelled(String device_key, String access_password) {
                // A cancelled request leaves no access, so checkDisplay brings the keypad back.
                current_access_level = null;
                current_password = null;
                current_stats = null;
                customView.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDisplay();
                    }
                });
            }
        });
        getAlarmeAccessLevelTask.execute();
    }

    /**
     * Clear is enabled with at least one digit, and Ok once the length exceeds codeLength - 1. For
     * example, with codeLength 4, three digits keep Ok dimmed and four enable it.
     */
    private void checkButtonAvailability() {
        if (code.length() > 0) {
            bAlarmC.setEnabled(true);
            bAlarmC.setAlpha(1F);
        } else {
            bAlarmC.setEnabled(false);
            bAlarmC.setAlpha(0.5F);
        }
        if (code.length() > (codeLength - 1)) {
            bAlarmOk.setEnabled(true);
            bAlarmOk.setAlpha(1F);
        } else {
            bAlarmOk.setEnabled(false);
            bAlarmOk.setAlpha(0.5F);
        }
    }

    /**
     * Refused without the entry permission or once codeLength digits are present, so code never
     * grows beyond codeLength. Each accepted digit restarts both timers.
     */
    private boolean addCharacter(Character c) {
        if (!actionPermHolder.actionEnableEnabled || code.length() >= codeLength) return false;
        refreshTimer(SHORT_DISPLAY_TIMER);
        refreshAlarmTimer(3600);

        code.append(c);
        tvDigicode.setText(code);
        checkButtonAvailability();
        return true;
    }

    /**
     * Deletes the last digit; refused when the entry is empty or the entry permission is missing.
     */
    private boolean removeCharacter() {
        if (!actionPermHolder.actionEnableEnabled || code.length() == 0) return false;
        refreshTimer(SHORT_DISPLAY_TIMER);
        refreshAlarmTimer(3600);

        code.deleteCharAt(code.length() - 1);
        tvDigicode.setText(code);
        checkButtonAvailability();
        return true;
    }

    /**
     * Empties the entry and restarts both timers; only sendDigicode calls it, after copying the
     * code.
     */
    private boolean removeAllCharacter() {
        if (!actionPermHolder.actionEnableEnabled || code.length() == 0) return false;
        refreshTimer(SHORT_DISPLAY_TIMER);
        refreshAlarmTimer(3600);

        code.delete(0, code.length());
        tvDigicode.setText(code);
        checkButtonAvailability();
        return true;
    }

    /**
     * Schedules a one-shot run on the shared executor, but only while the base timer is disabled;
     * the return value says whether it scheduled.
     */
    protected boolean setAlarmTimer(int delay) {
        if (!enableTimer) {
            alarmScheduledFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time because the base timer may have been re-enabled or
                    // the view dropped since scheduling. reset then clears the code and
                    // statistics, and the keypad is redrawn on the view's thread.
                    if (!enableTimer && customView != null) {
                        reset();

                        customView.post(new Runnable() {
                            @Override
                            public void run() {
                                checkDisplay();
                            }
                        });
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * Replaces any pending run with a new one, so the delay counts from the latest call.
     */
    protected boolean refreshAlarmTimer(int delay) {
        if (!enableTimer) {
            stopAlarmTimer();
            setAlarmTimer(delay);
            return true;
        }
        return false;
    }

    /**
     * Stopping the base timer also cancels the pending alarm run.
     */
    @Override
    protected boolean stopTimer() {
        stopAlarmTimer();
        return super.stopTimer();
    }

    protected boolean stopAlarmTimer() {
        // Acts only while the base timer is disabled; cancel(true) may interrupt a run that is in
        // progress.
        if (!enableTimer && alarmScheduledFuture != null) {
            alarmScheduledFuture.cancel(true);
            alarmScheduledFuture = null;
            ScheduledThreadPoolExecutor2.getInstance().purge();
            return true;
        }
        return false;
    }

    //<editor-fold desc="Adapter">
    private static class ZoneViewHolder {
        /**
         * Row views are cached in the row's tag, so recycled rows skip the findViewById lookups.
         */
        public TextView tvZoneLabel;
        public Button bZoneOn;
        public Button bZoneOff;
    }

    /**
     * Lists one row per zone in the status map, labelled from the alarm property at the same
     * position when there is one.
     */
    class ZoneListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * The same objects as the control's map and map_label; refreshMap replaces the references.
         */
        private SparseBooleanArray map;
        private SparseArray<String> map_label = new SparseArray<>();
        /**
         * Indexed by row position, not by zone number.
         */
        private final List<AlarmProperty> alarmProperties;
        /**
         * Null until setOperatingMode is first called.
         */
        private OperatingModeEnum operatingMode;
        private boolean isTyxalPlus = false;

        public ZoneListAdapter(Context context, SparseBooleanArray temp, SparseArray<String> temp_label, List<AlarmProperty> alarmProperties, boolean isTyxalPlus) {
            inflater = LayoutInflater.from(context);
            this.map = temp;
            this.map_label = temp_label;
            this.alarmProperties = alarmProperties;
            this.isTyxalPlus = isTyxalPlus;
        }

        @Override
        public int getCount() {
            // Rows are read from the status map, so the map gives the row count.
            return map != null ? map.size() : 0;
        }

        @Override
        public AlarmProperty getItem(int i) {
            // Returns null past the end of the property list, so those rows fall back to the state
            // label or a numbered template.
            return alarmProperties != null && i < alarmProperties.size() ? alarmProperties.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Replaces the references and redraws every row.
         */
        public void refreshMap(SparseBooleanArray map, SparseArray<String> map_label, boolean isTyxalPlus) {
            this.map = map;
            this.map_label = map_label;
            this.isTyxalPlus = isTyxalPlus;
            this.notifyDataSetChanged();
        }

        public void setOperatingMode(OperatingModeEnum operatingMode) {
            this.operatingMode = operatingMode;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position indexes the sparse map and the key is the zone number; for example, keys 1
            // and 3 give rows 0 and 1 showing zones 1 and 3. map_label is read at the same
            // position, which relies on both arrays holding the same keys.
            int prop_numr = this.map.keyAt(position);
            boolean state = this.map.valueAt(position);
            String label = this.map_label.valueAt(position);
            AlarmProperty alarmProperty = getItem(position);

            ZoneViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alarm_tyxal_zone, parent, false);
                holder = new ZoneViewHolder();
                holder.tvZoneLabel = (TextView) convertView.findViewById(R.id.tvZoneLabel);
                holder.bZoneOn = (Button) convertView.findViewById(R.id.bZoneOn);
                holder.bZoneOff = (Button) convertView.findViewById(R.id.bZoneOff);
                convertView.setTag(holder);

            } else {
                holder = (ZoneViewHolder) convertView.getTag();
            }

            // Label priority: the alarm property at this position, then the state's own label,
            // then a localized template with the zone number.
            if (alarmProperty != null) {
                holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(alarmProperty.getLabel(), inflater.getContext()));
            } else if (!TextUtils.isEmpty(label)) {
                holder.tvZoneLabel.setText(LocaleManager.getLocalizedString(label, inflater.getContext()));
            } else if (isTyxalPlus) {
                // The template's "%1$" is rewritten to "%1$s" so String.format accepts it and
                // fills in the zone number, for example 3.
                holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-ZONE}", inflater.getContext()).replace("%1$", "%1$s"), "" + prop_numr));
            } else {
                holder.tvZoneLabel.setText(String.format(LocaleManager.getLocalizedString("{CLSID-LBL-TYXAL-PARTIAL}", inflater.getContext()).replace("%1$", "%1$s"), "" + prop_numr));
            }

            // TyxalPlus rows show on and off buttons that reflect the zone state; in maintenance
            // both are drawn off and disabled.
            if (isTyxalPlus) {
                holder.bZoneOff.setVisibility(View.VISIBLE);

                if (operatingMode == OperatingModeEnum.MAINTENANCE) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                } else if (state) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_on);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_off);
                } else {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                    holder.bZoneOff.setBackgroundResource(R.drawable.protection_selector_unlocked_medium_on);
                }

                holder.bZoneOff.setEnabled(actionPermHolder.actionZoneDisableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);
                // Listeners are set on every bind because rows are recycled; each captures the
                // zone number of the current row.
                holder.bZoneOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableZone(prop_numr);
                    }
                });

                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode != OperatingModeEnum.MAINTENANCE);
            } else {
                holder.bZoneOff.setVisibility(View.GONE);

                // Non-TyxalPlus rows have one button. It is lit for armed zones during partial
                // arming, has the selector look in STOP and the inactive look otherwise, and is
                // enabled only in STOP with the enable permission.
                if (operatingMode == OperatingModeEnum.PARTIAL_ARMING) {
                    if (state) {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_locked_medium_on);
                    } else {
                        holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                    }
                } else if (operatingMode == OperatingModeEnum.STOP) {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_selector_locked_medium_off);
                } else {
                    holder.bZoneOn.setBackgroundResource(R.drawable.protection_unlocked_medium_inactif);
                }
                holder.bZoneOn.setEnabled(actionPermHolder.actionZoneEnableEnable && operatingMode == OperatingModeEnum.STOP);
            }

            // Shared by both row kinds; enableZone checks the permission and access level again.
            holder.bZoneOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enableZone(prop_numr);
                }
            });

            // Returns the row, new or recycled, with all its fields rebound.
            return convertView;
        }
    }
    //</editor-fold>
}
