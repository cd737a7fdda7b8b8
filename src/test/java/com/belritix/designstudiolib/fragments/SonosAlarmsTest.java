package com.belritix.designstudiolib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.activities.SonosAlarms;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosControl;
import com.belritix.ui.audiovideo.AudioScreens;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Sonos alarms of the living room's player, against the box stand-in: the list shows the
 * box's alarms under their player's name; a new alarm is sent when it is validated; an alarm
 * opened from the list is updated on the box at each change and deleted by its delete button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class SonosAlarmsTest extends BoxTest {

    /**
     * The alarms activity, built in setUp from the intent that the control's wrench started. Each
     * test closes it in closeAlarms.
     */
    private ActivityController<SonosAlarms> alarms;

    /** The wrench of the living room player's control opens its alarms. */
    @Before
    public void setUp() throws Exception {
        // Everything below runs as USER_1 on SITE_1.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        controller = Robolectric.buildActivity(Project.class).setup();
        final Project project = controller.get();
        AudioScreens.openControl(project, "DEVC_13", SmallSonosControl.class);
        project.findViewById(R.id.ibParams).performClick();
        // Robolectric records a started activity but does not launch it. The test waits for the
        // intent, checks it, and builds SonosAlarms from it itself.
        AppTest.waitFor(() -> shadowOf(project).peekNextStartedActivity() != null);
        Intent intent = shadowOf(project).getNextStartedActivity();
        assertEquals(SonosAlarms.class.getName(), intent.getComponent().getClassName());
        alarms = Robolectric.buildActivity(SonosAlarms.class, intent).setup();
    }

    @After
    public void closeAlarms() {
        // The test built this activity, so the test takes it down after each test, in lifecycle
        // order.
        alarms.pause().stop().destroy();
    }

    @Test
    public void theListShowsTheBoxAlarmsAndANewAlarmIsSentWhenValidated() {
        final ListView list = waitForRows(1);
        // waitForRows checks only the adapter's count. This also waits until the row is laid out
        // as a child, so its positions can be read.
        AppTest.waitFor(() -> list.getChildCount() == 1);
        // The row as the list laid it out: its texts sit between the icon and the arrow
        View row = list.getChildAt(0);
        TextView title = row.findViewById(R.id.tvTitle), time = row.findViewById(R.id.tvSubTitle);
        // Only the player's name and the opening parenthesis are fixed. The rest of the title is
        // not checked.
        assertTrue(title.getText().toString().startsWith("Living room speaker ("));
        assertTrue(time.getText().toString().endsWith(" @ 07:00:00"));
        int[] icon = span(row.findViewById(R.id.ivThumb)), arrow = span(row.findViewById(R.id.ivArrow));
        for (TextView text : new TextView[] {title, time}) {
            int[] at = span(text);
            // Each text must have a width and lie between the icon's right edge and the arrow's
            // left edge. For example, an icon ending at 64 and an arrow starting at 1200 accept a
            // text at 80..600.
            assertTrue(at[0] + ".." + at[1] + " between " + icon[1] + " and " + arrow[0],
                    at[1] > at[0] && at[0] >= icon[1] && at[1] <= arrow[0]);
        }

        alarms.get().findViewById(R.id.ivAlarmCreate).performClick();
        ViewGroup detail = detail();
        // Saturday (days count from 0 for Sunday), and enabled
        ((CheckBox) ((ViewGroup) detail.getChildAt(2)).getChildAt(6)).setChecked(true);
        ((CheckBox) detail.getChildAt(4)).setChecked(true);
        // The default start time the detail shows. The box must receive this exact text.
        String startTime = ((TextView) detail.getChildAt(1)).getText().toString();
        // The box holds no second alarm until the new one is accepted.
        assertNull(box.model.t.first("BoxSonosAlarm", "AlarmId", "2"));

        alarms.get().findViewById(R.id.button_accept).performClick();
        waitForRows(2);
        Map<String, String> alarm = box.model.t.first("BoxSonosAlarm", "AlarmId", "2");
        assertEquals("DEVC_13", alarm.get("DeviceKey"));
        assertEquals(startTime, alarm.get("StartTime"));
        // Days lists the checked day numbers. Only Saturday was checked.
        assertEquals("6", alarm.get("Days"));
        assertEquals("1", alarm.get("Enabled"));
        assertEquals(View.VISIBLE, alarms.get().findViewById(R.id.ivAlarmCreate).getVisibility());
    }

    @Test
    public void theListComesBackWhenTheScreenIsMadeAnew() {
        waitForRows(1);

        // recreate destroys the activity and builds it again. waitForRows then finds the new list,
        // not the old one.
        alarms.recreate();

        waitForRows(1);
    }

    @Test
    public void anAlarmOpenedFromTheListIsUpdatedAtEachChangeAndDeletedByItsButton() {
        ListView list = waitForRows(1);
        // performItemClick needs a row view. One is made from the adapter, whether or not the list
        // has laid it out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ViewGroup detail = detail();
        CheckBox enabled = (CheckBox) detail.getChildAt(4);
        assertTrue(enabled.isChecked());

        // Nothing is accepted here: unchecking the box alone must reach the box's alarm.
        enabled.setChecked(false);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "0".equals(box.model.t.first("BoxSonosAlarm", "AlarmId", "1").get("Enabled"));
            }
        });
        // Changing Enabled leaves Days as it was.
        assertEquals("0,1,2,3,4", box.model.t.first("BoxSonosAlarm", "AlarmId", "1").get("Days"));

        // For an alarm opened from the list, this button deletes it. The list comes back empty.
        alarms.get().findViewById(R.id.button_cancel).performClick();
        waitForRows(0);
        assertNull(box.model.t.first("BoxSonosAlarm", "AlarmId", "1"));
    }

    /** The left and right edges of a view in its window. */
    private static int[] span(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Left edge plus width. For example, left 80 and width 520 give 80..600.
        return new int[] {at[0], at[0] + view.getWidth()};
    }

    /** The content of the detail fragment the activity put in place of the list. */
    private ViewGroup detail() {
        // An anonymous class can capture only final locals. This one-slot array lets the callback
        // hand the fragment back.
        final Fragment[] shown = new Fragment[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                shown[0] = alarms.get().getSupportFragmentManager().findFragmentById(R.id.flContentFrame);
                // The fragment can be found before its view exists, so both are required.
                return shown[0] instanceof SonosAlarmDetail && shown[0].getView() != null;
            }
        });
        // The layout whose children the tests reach by index: 1 is the time, 2 the day boxes
        // (Sunday first), 4 the enabled box.
        return (ViewGroup) ((ViewGroup) shown[0].getView()).getChildAt(0);
    }

    /** The list shown (the activity makes it anew when it comes back), once it has this many rows. */
    private ListView waitForRows(final int rows) {
        final ListView[] list = new ListView[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Runs what is queued on the main looper at each poll, so the adapter's updates
                // posted there take effect.
                ShadowLooper.idleMainLooper();
                // Looked up at each poll, because after recreate the activity holds a new
                // ListView.
                list[0] = alarms.get().findViewById(R.id.lvAlarms);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
            }
        });
        return list[0];
    }
}
