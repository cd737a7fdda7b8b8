/*
 * Robolectric tests that drive the Project activity against the box fixture inherited from
 * BoxTest, covering the Tyxal+ alarm and its code pad, the KNX alarm group, the door keypad, the
 * keypad permission flags and the box's alerts. setUp logs in and waits for the first page's
 * widgets. Most tests then go through showPage and openGardenAlarm, type a code with enterCode or
 * type, and check both sides. On the box side, waitForBox and boxValue read the DEMOFeedback
 * table. On the app side, waitForApp reads the device state the widget holds. openGardenAlarm must
 * run before enterCode, because enterCode looks for the control view tagged "action" that the long
 * press opens.
 */
package com.belritix.designstudiolib.business.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.complex.VarunaAccessCode;
import com.belritix.designstudiolib.model.AlertLog;

import holders.remotecontrol.VarunaActionPermHolder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.action.ActionDescriptor;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;
import model.state.StateDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Security from Project, against the box stand-in: the Tyxal+ alarm with its code (arming, zones,
 * history, faults), the KNX alarm group, the door-code keypad, and the box's alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class AlarmTest extends BoxTest {

    /**
     * Device key of the Tyxal+ alarm; openGardenAlarm waits on its telecommunication state instead
     * of the KNX state used for every other key.
     */
    private static final String TYXAL = "DEVC_18";
    /**
     * State whose property "0" holds the operating mode; the tests expect FULL_ARMING, STOP or
     * PARTIAL_ARMING in it.
     */
    private static final String MODE = "CLSID-STATE-OPERATING-MODE";

    /**
     * Set once in setUp from the built controller; every helper finds its views and fragments
     * through it.
     */
    private Project project;

    @Before
    public void setUp() throws Exception {
        // The session is set on the box before the activity is built, so Project starts already
        // logged in as USER_1 on SITE_1.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        AppTest.setUser(box, "SITE_1", "USER_1");
        // controller is a field inherited from BoxTest; setup() runs the activity through its
        // lifecycle to the resumed state.
        controller = Robolectric.buildActivity(Project.class).setup();
        project = controller.get();
        // Blocks until the first page's fragment exists and its widgets are populated, which
        // showPage and openGardenAlarm rely on.
        AppTest.waitFor(() -> project.getCurrentFragment() != null && project.getCurrentFragment().isWidgetsPopulated());
    }

    @Test
    public void theTyxalCodeGivesTheControlsThatArmFullyStopAndArmAZone() {
        SmallWidgetDisp alarm = openGardenAlarm(TYXAL);
        View control = enterCode("123456");
        assertEquals(View.VISIBLE, control.findViewById(R.id.rlControlsContainer).getVisibility());

        control.findViewById(R.id.bAlarmOn).performClick();
        waitForBox(TYXAL, MODE, "0", "FULL_ARMING");
        waitForBox(TYXAL, "CLSID-STATE-ALARM-ZONESTATUS", "2", "1");
        // the box logs who armed it: the user of the code
        assertNotNull(box.model.t.first("BoxAlarmEvent", "Label", "Full arming", "OriginatorId", "CODE_USER"));
        waitForApp(alarm, MODE, "FULL_ARMING");
        assertEquals(R.drawable.protection_locked_large_on, shown(alarm));

        control.findViewById(R.id.bAlarmOff).performClick();
        waitForBox(TYXAL, MODE, "0", "STOP");
        waitForApp(alarm, MODE, "STOP");

        // partial arming: one zone of the list armed
        ListView zones = control.findViewById(R.id.lvZones);
        // The zone list fills asynchronously; both rows must be laid out before the first row's
        // button can be found.
        AppTest.waitFor(() -> zones.getChildCount() == 2);
        zones.getChildAt(0).findViewById(R.id.bZoneOn).performClick();
        waitForBox(TYXAL, "CLSID-STATE-ALARM-ZONESTATUS", "1", "1");
        // Arming zone 1 alone leaves property "2" at "0", and the app then reports PARTIAL_ARMING
        // instead of FULL_ARMING.
        assertEquals("0", boxValue(TYXAL, "CLSID-STATE-ALARM-ZONESTATUS", "2"));
        waitForApp(alarm, MODE, "PARTIAL_ARMING");
        assertEquals(R.drawable.protection_partiel_large, shown(alarm));
    }

    @Test
    public void theTyxalHistoryListsTheUnacknowledgedEventsToAcknowledgeAndTheFaultsAreListed() {
        openGardenAlarm(TYXAL);
        View control = enterCode("123456");

        control.findViewById(R.id.bHistory).performClick();
        // dialog polls until the fragment of this type has a view, so findViewById on it is safe
        // to call.
        AlarmTyxalListDialog history = dialog(AlarmTyxalListDialog.class);
        ListView events = history.getView().findViewById(R.id.lvAlerts);
        // At least two, not exactly two, since only the order of the first two entries is
        // asserted: Tamper before Intrusion.
        AppTest.waitFor(() -> events.getAdapter().getCount() >= 2);
        assertEquals("Tamper", ((XxdAlarmHistoryDescriptor) events.getAdapter().getItem(0)).getLabel());
        assertEquals("Intrusion", ((XxdAlarmHistoryDescriptor) events.getAdapter().getItem(1)).getLabel());

        // closing the seen events asks whether to acknowledge them; yes: the box marks them seen
        history.getDialog().cancel();
        // Cancelling posts the acknowledge question; idling the main looper lets it show before
        // getLatestAlertDialog reads it.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Acknowledgement is proven by no BoxAlarmEvent of this device keeping Acknowledged "0".
        AppTest.waitFor(() -> box.model.t.where("BoxAlarmEvent", "DeviceKey", TYXAL, "Acknowledged", "0").isEmpty());
        waitForBox(TYXAL, "CLSID-STATE-ALARM-WARN-UNACKNOWLEDGED-EVENTS", "0", "0");

        // the faults: the dialog opens on the open entrances
        AppTest.waitFor(() -> control.findViewById(R.id.bFaults).isEnabled());
        control.findViewById(R.id.bFaults).performClick();
        FaultTyxalListDialog faults = dialog(FaultTyxalListDialog.class);
        ListView list = faults.getView().findViewById(R.id.lvAlerts);
        // A non-null first item is also required, because the adapter's count can be non-zero
        // before its entries are read.
        AppTest.waitFor(() -> list.getAdapter().getCount() >= 1 && list.getAdapter().getItem(0) != null);
        assertEquals("Kitchen window", ((XxdAlarmFaultDescriptor) list.getAdapter().getItem(0)).getProductName());
    }

    @Test
    public void aWrongTyxalCodeIsRefusedByTheBoxAndArmsNothing() {
        SmallWidgetDisp alarm = openGardenAlarm(TYXAL);
        int events = box.model.t.all("BoxAlarmEvent").size();

        View control = enterCode("999999");

        // the box gives no access to this code: the pad stays, emptied, and no control is shown
        assertEquals(View.VISIBLE, control.findViewById(R.id.rlDigicodeContainer).getVisibility());
        assertEquals(View.GONE, control.findViewById(R.id.rlControlsContainer).getVisibility());
        assertEquals("STOP", boxValue(TYXAL, MODE, "0"));
        assertEquals(events, box.model.t.all("BoxAlarmEvent").size());
        // The app side also still reads STOP, not only the box.
        assertEquals("STOP", alarm.getDevice().getState(MODE).getValue(0).getValue());
    }

    @Test
    public void theKnxAlarmGroupIsActivatedWithItsPassword() {
        SmallWidgetDisp alarm = openGardenAlarm("DEVC_12");
        // The KNX control is found by the same "action" tag, but it takes the password through
        // bAlarmLock and is not waited on like enterCode.
        View control = project.getWindow().getDecorView().findViewWithTag("action");
        type(control, "0000");
        control.findViewById(R.id.bAlarmLock).performClick();

        waitForBox("DEVC_12", "CLSID-STATE-KNX-ALARM", "0", "1");
        // The box stores "1" for this state while the app's state value reads "true".
        waitForApp(alarm, "CLSID-STATE-KNX-ALARM", "true");
        assertEquals(R.drawable.protection_locked_large_on, shown(alarm));
    }

    @Test
    public void theDoorKeypadSendsItsCodeForTheChosenStrike() {
        showPage(2);
        // A one-element array lets the waitFor lambda store the keypad it finds, as a lambda
        // cannot assign a local variable.
        final VarunaAccessCode[] keypad = new VarunaAccessCode[1];
        // The keypad's permissions must be read too, since actionZonesAddrEnabled has to be set
        // before the strike can be chosen.
        AppTest.waitFor(() -> (keypad[0] = AppTest.find(project.findViewById(R.id.pager), VarunaAccessCode.class)) != null
                && ((VarunaActionPermHolder) keypad[0].getActionPermHolder()).actionZonesAddrEnabled);
        // a long press chooses the strike: the second one, as the widget is set, becomes the third
        keypad[0].performLongClick();
        ShadowLooper.idleMainLooper();
        keypad[0].findViewById(R.id.bAlarm3).performClick();
        keypad[0].findViewById(R.id.bAlarmUnlock).performClick();
        type(keypad[0], "2468");
        keypad[0].findViewById(R.id.bAlarmUnlock).performClick();

        AppTest.waitFor(() -> !box.model.t.all("BoxDoorAccess").isEmpty());
        // Only the first BoxDoorAccess row is checked; the wait ensures at least one exists.
        Map<String, String> access = box.model.t.all("BoxDoorAccess").get(0);
        assertEquals("DEVC_31", access.get("DeviceKey"));
        assertEquals("3", access.get("Gache"));
        assertEquals("1", access.get("Opened"));
    }

    @Test
    public void theKeypadsGroupUnmonitorActionGivesItsOwnPermission() {
        VarunaActionPermHolder holder = new VarunaActionPermHolder();
        ActionDescriptor unmonitor = new ActionDescriptor("CLSID-DEVC-PROP-GROUP", "CLSID-ACTION-GROUP-UNMONITOR", null);

        // Without any box: the holder reads its flags from a supplier that returns one action, and
        // only the matching flag becomes true.
        holder.authorizationManagement(() -> Collections.singletonList(unmonitor));
        assertTrue(holder.actionGrpUnmonitorEnabled);
        assertFalse(holder.actionGrpMonitorEnabled);
    }

    @Test
    public void theAlarmAcknowledgeResetActionGivesTheResetPermission() {
        VarunaActionPermHolder holder = new VarunaActionPermHolder();
        ActionDescriptor reset = new ActionDescriptor("CLSID-DEVC-PROP-RW-ACK-ALARMES", "CLSID-ACTION-RESET", null);

        // The reset action sets actionAlarmResetEnabled but leaves actionAlarmDelEnabled false.
        holder.authorizationManagement(() -> Collections.singletonList(reset));
        assertTrue(holder.actionAlarmResetEnabled);
        assertFalse(holder.actionAlarmDelEnabled);
    }

    @Test
    public void theBoxsAlertIsNotifiedCountedAndListedInTheAlertHistory() {
        box.alert("ALERT_1");

        // the Android notification...
        NotificationManager manager = (NotificationManager) project.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a duplicate post for the same alert would fail
        // the wait.
        AppTest.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Movement detected in the garden", shadowOf(notification).getContentText().toString());
        // ...and the badge, whose tap opens the alert history
        View badge = project.findViewById(R.id.ibMainMenuNotification);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        com.belritix.designstudiolib.fragments.dialog.AlertDialog history = dialog(com.belritix.designstudiolib.fragments.dialog.AlertDialog.class);
        // Opening the history hides the badge again.
        assertEquals(View.GONE, badge.getVisibility());

        // the new alert first, then the box's log before it
        ListView list = history.getView().findViewById(R.id.lvAlerts);
        // Three entries: the new alert at position 0, then the two entries already in the box's
        // log.
        AppTest.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Movement detected in the garden", ((AlertLog) list.getAdapter().getItem(0)).getMessage());
        assertEquals("Ceiling light switched on", ((AlertLog) list.getAdapter().getItem(1)).getMessage());
        assertEquals("Movement detected in the garden", ((AlertLog) list.getAdapter().getItem(2)).getMessage());
    }

    @Test
    public void anAlertWithNoTextIsNotifiedAndCountedToo() {
        // The raw notification carries only a type and a site key, with no text, yet it still
        // posts a notification and shows the badge.
        box.notify("<Alert type=\"ALARM\" site_key=\"SITE_1\"/>");

        NotificationManager manager = (NotificationManager) project.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTest.waitFor(() -> shadowOf(manager).size() == 1);
        assertEquals(View.VISIBLE, project.findViewById(R.id.ibMainMenuNotification).getVisibility());
    }

    /** Swipes to the garden, whose device panel lists the alarms, and taps the alarm's widget. */
    private SmallWidgetDisp openGardenAlarm(final String deviceKey) {
        showPage(2);
        // llEquipement is the device panel of the garden page, whose children include the
        // SmallWidgetDisp widgets.
        final View panel = project.findViewById(R.id.llEquipement);
        final SmallWidgetDisp[] widget = new SmallWidgetDisp[1];
        AppTest.waitFor(() -> {
            // Reset on each poll so that a widget found earlier but later removed from the panel
            // is not returned; if two widgets match, the last one wins.
            widget[0] = null;
            for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
                View v = ((ViewGroup) panel).getChildAt(i);
                if (v instanceof SmallWidgetDisp && deviceKey.equals(((SmallWidgetDisp) v).getDevice().getDevice_key())) {
                    widget[0] = (SmallWidgetDisp) v;
                }
            }
            // its states read (the Tyxal+ asks for 6 digits once it has read its telecommunication state)
            return widget[0] != null && read(widget[0], deviceKey.equals(TYXAL) ? "CLSID-STATE-ALARM-WARN-TELECOMMUNICATION" : "CLSID-STATE-KNX-ALARM");
        });
        // Lets pending main-thread work settle before the long press.
        ShadowLooper.idleMainLooper();
        // a long press keeps the control open while it is used
        widget[0].performLongClick();
        ShadowLooper.idleMainLooper();
        return widget[0];
    }

    /** The picture the widget shows for its state. */
    private static int shown(SmallWidgetDisp widget) {
        // Compares by the resource id the shown drawable was created from, so tests assert against
        // R.drawable constants.
        return shadowOf(((ImageView) widget.findViewById(R.id.ivWidgetState)).getDrawable()).getCreatedFromResId();
    }

    private static boolean read(SmallWidgetDisp widget, String stateClsid) {
        StateDescriptor state = widget.getDevice().getState(stateClsid);
        // A state counts as read only once it exists and its property 0 has a value.
        return state != null && state.getValue(0) != null;
    }

    /** Opens the room bar (a tap on its grip) and taps the room of the page at this position. */
    private void showPage(final int position) {
        // The grip gets real touch events through tap, not performClick.
        tap(project.findViewById(R.id.vRightRoomGrip));
        final ViewGroup rooms = project.findViewById(R.id.llRightRoom);
        AppTest.waitFor(() -> rooms.getChildCount() > position);
        tap(rooms.getChildAt(position));
        // Page keys count from 1, so position 2 waits for "PAGE_3".
        AppTest.waitFor(() -> project.getCurrentPage().getPageKey().equals("PAGE_" + (position + 1))
                && project.getCurrentFragment().isWidgetsPopulated());
    }

    /** A finger's tap: down, then up 50 ms later, then the time a single tap needs to be confirmed. */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // Touches the view's centre, in its own coordinates.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock 50 ms so the up event's time, down + 50, matches the clock.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms more lets the view confirm a single tap before the next step.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Types the code on the open alarm control's pad and sends it; waits for the box's answer. */
    private View enterCode(String code) {
        final View control = project.getWindow().getDecorView().findViewWithTag("action");
        type(control, code);
        control.findViewById(R.id.bAlarmUnlock).performClick();
        // The hidden loading icon marks the box's answer to the code, whether accepted or refused.
        AppTest.waitFor(() -> control.findViewById(R.id.loadingIcon).getVisibility() != View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return control;
    }

    private static void type(View pad, String digits) {
        int[] keys = {R.id.bAlarm0, R.id.bAlarm1, R.id.bAlarm2, R.id.bAlarm3, R.id.bAlarm4, R.id.bAlarm5, R.id.bAlarm6,
                R.id.bAlarm7, R.id.bAlarm8, R.id.bAlarm9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit into its key index, e.g. '7' is 55 - 48 = 7, giving bAlarm7;
            // any other character gives an index outside 0 to 9 and throws
            // ArrayIndexOutOfBoundsException.
            pad.findViewById(keys[c - '0']).performClick();
        }
    }

    private <T extends DialogFragment> T dialog(final Class<T> type) {
        // An Object array holds the match because the lambda cannot assign a local; the last
        // matching fragment with a view wins.
        final Object[] found = new Object[1];
        AppTest.waitFor(() -> {
            for (Fragment f : project.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        ShadowLooper.idleMainLooper();
        return type.cast(found[0]);
    }

    private String boxValue(String deviceKey, String stateClsid, String propNumr) {
        // Reads the Valeur column of the first DEMOFeedback row with this device, state and
        // property number.
        return box.model.t.first("DEMOFeedback", "DeviceKey", deviceKey, "StateClsid", stateClsid, "PropNumr", propNumr).get("Valeur");
    }

    private void waitForBox(String deviceKey, String stateClsid, String propNumr, String value) {
        // value.equals(...) is used so that a null box value simply keeps the wait going.
        AppTest.waitFor(() -> value.equals(boxValue(deviceKey, stateClsid, propNumr)));
    }

    /** Waits until the app has read this value of the device's state (pushed by the box). */
    private static void waitForApp(SmallWidgetDisp widget, String stateClsid, String value) {
        AppTest.waitFor(() -> {
            StateDescriptor state = widget.getDevice().getState(stateClsid);
            // Each check reads property 0 only, after guarding against a missing state or value.
            return state != null && state.getValue(0) != null && value.equals(state.getValue(0).getValue());
        });
        ShadowLooper.idleMainLooper();
    }
}
