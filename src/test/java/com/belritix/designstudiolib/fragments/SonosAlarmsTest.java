package com.belritix.designstudiolib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.SonosAlarms;

import data.Session;
import data.audiovideo.sonos.request.WSSonosGetAllGroupsRequest;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.box.BoxStandIn;

/**
 * The Sonos alarms of the living room's player, against the box stand-in: the list shows the
 * box's alarms under their player's name; a new alarm is sent when it is validated; an alarm
 * opened from the list is updated on the box at each change and deleted by its delete button.
 * Nothing in the app starts SonosAlarms yet, so the test starts it with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SonosAlarmsTest {

    private BoxStandIn box;
    private ActivityController<SonosAlarms> controller;

    @Before
    public void setUp() throws Exception {
        BoxStandIn.stop();
        box = BoxStandIn.start();
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");

        // the players' names come from the box's groups, as the Sonos screens read them
        WSSonosGetAllGroupsRequest groups = new WSSonosGetAllGroupsRequest();
        groups.execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SonosAlarms.class)
                .putExtra("DEVICE_KEY", "DEVC_13")
                .putParcelableArrayListExtra("SONOS_GROUPS", groups.getResults());
        controller = Robolectric.buildActivity(SonosAlarms.class, intent).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BoxStandIn.stop();
        Session.reset();
    }

    @Test
    public void theListShowsTheBoxAlarmsAndANewAlarmIsSentWhenValidated() {
        ListView list = waitForRows(1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvTitle)).getText().toString().startsWith("Living room speaker ("));
        assertTrue(((TextView) row.findViewById(R.id.tvSubTitle)).getText().toString().endsWith(" @ 07:00:00"));

        controller.get().findViewById(R.id.ivAlarmCreate).performClick();
        ViewGroup detail = detail();
        // Saturday (days count from 0 for Sunday), and enabled
        ((CheckBox) ((ViewGroup) detail.getChildAt(2)).getChildAt(6)).setChecked(true);
        ((CheckBox) detail.getChildAt(4)).setChecked(true);
        String startTime = ((TextView) detail.getChildAt(1)).getText().toString();
        assertNull(box.model.t.first("BoxSonosAlarm", "AlarmId", "2"));

        controller.get().findViewById(R.id.button_accept).performClick();
        waitForRows(2);
        Map<String, String> alarm = box.model.t.first("BoxSonosAlarm", "AlarmId", "2");
        assertEquals("DEVC_13", alarm.get("DeviceKey"));
        assertEquals(startTime, alarm.get("StartTime"));
        assertEquals("6", alarm.get("Days"));
        assertEquals("1", alarm.get("Enabled"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ivAlarmCreate).getVisibility());
    }

    @Test
    public void anAlarmOpenedFromTheListIsUpdatedAtEachChangeAndDeletedByItsButton() {
        ListView list = waitForRows(1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ViewGroup detail = detail();
        CheckBox enabled = (CheckBox) detail.getChildAt(4);
        assertTrue(enabled.isChecked());

        enabled.setChecked(false);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "0".equals(box.model.t.first("BoxSonosAlarm", "AlarmId", "1").get("Enabled"));
            }
        });
        assertEquals("0,1,2,3,4", box.model.t.first("BoxSonosAlarm", "AlarmId", "1").get("Days"));

        controller.get().findViewById(R.id.button_cancel).performClick();
        waitForRows(0);
        assertNull(box.model.t.first("BoxSonosAlarm", "AlarmId", "1"));
    }

    /** The content of the detail fragment the activity put in place of the list. */
    private ViewGroup detail() {
        final Fragment[] shown = new Fragment[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                shown[0] = controller.get().getSupportFragmentManager().findFragmentById(R.id.flContentFrame);
                return shown[0] instanceof SonosAlarmDetail && shown[0].getView() != null;
            }
        });
        return (ViewGroup) ((ViewGroup) shown[0].getView()).getChildAt(0);
    }

    /** The list shown (the activity makes it anew when it comes back), once it has this many rows. */
    private ListView waitForRows(final int rows) {
        final ListView[] list = new ListView[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                ShadowLooper.idleMainLooper();
                list[0] = controller.get().findViewById(R.id.lvAlarms);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
            }
        });
        return list[0];
    }
}
