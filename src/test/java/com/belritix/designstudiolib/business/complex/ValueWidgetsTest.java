package com.belritix.designstudiolib.business.complex;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.calendarnclock.SmallCalendarNClockSystemDisp;
import com.belritix.designstudiolib.business.component.WidgetGauge;
import com.belritix.designstudiolib.business.sensor.SmallSensorDisp;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Widgets that only show: the box's clock (its date and time, not the tablet's), and a sensor's
 * value as a small value widget and as a gauge, both following the value the box pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class ValueWidgetsTest extends BoxTest {

    /**
     * Log in before each test, so that Project starts with a session for this site and user.
     */
    @Before
    public void setUp() throws Exception {
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
    }

    @Test
    public void theBoxClockShowsTheBoxsDateAndTime() {
        // the box's clock is five hours ahead of the tablet's
        box.model.clock = Duration.ofHours(5);
        // Place the widget before kitchenWidget builds Project, so the page already has it when
        // Project loads it.
        place("WIDG_7", "WIDG_CLOCK", "CLSID-WIDGET-SMALLSTATEDATEVALUE",
                "<smallstatedatevalue><customStringParam1>DATE-BOX</customStringParam1></smallstatedatevalue>");

        SmallCalendarNClockSystemDisp clock = kitchenWidget(SmallCalendarNClockSystemDisp.class);
        final TextView time = clock.findViewById(R.id.tvWidgetMainStateLabel);
        final TextView date = clock.findViewById(R.id.tvWidgetSubStateLabel);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return boxTimes().contains(time.getText().toString());
            }
        });
        // The expected date is the tablet's clock plus the same five hours. For example, at 21:00
        // on the tablet the box is at 02:00 the next day, so this checks the box's date and not
        // the tablet's.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + Duration.ofHours(5).toMillis())),
                date.getText().toString());
    }

    @Test
    public void theValueAndTheGaugeShowTheSensorAndFollowWhatTheBoxPushes() {
        place("WIDG_7", "WIDG_GAUGE", "CLSID-WIDGET-GAUGE",
                "<gauge><data target_type=\"DEVICE\" target_key=\"DEVC_16\" state_clsid=\"CLSID-STATE-TEMPERATURE\" prop_numr=\"0\"/>"
                        + "<devc_key>DEVC_16</devc_key><minimum>-20</minimum><maximum>50</maximum><showminmax>true</showminmax></gauge>");

        SmallSensorDisp value = kitchenWidget(SmallSensorDisp.class);
        WidgetGauge gauge = kitchenWidget(WidgetGauge.class);
        final TextView valueText = value.findViewById(R.id.tvWidgetMainStateLabel);
        final TextView gaugeText = gauge.findViewById(R.id.mTextViewValue);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "19.5°C".equals(valueText.getText().toString()) && "19.5°C".equals(gaugeText.getText().toString());
            }
        });
        assertEquals("-20°C", ((TextView) gauge.findViewById(R.id.mTextViewMin)).getText().toString());
        assertEquals("50°C", ((TextView) gauge.findViewById(R.id.mTextViewMax)).getText().toString());

        // One push to DEVC_16's temperature, property 0, must reach both widgets, since both read
        // that state.
        box.model.setState("DEVC_16", "CLSID-STATE-TEMPERATURE", "0", "21.5");
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "21.5°C".equals(valueText.getText().toString()) && "21.5°C".equals(gaugeText.getText().toString());
            }
        });
    }

    /** Places a widget on the page of a widget already there, beside it. */
    private void place(String besideKey, String key, String widgetClsid, String parameters) {
        // Copy the neighbour's row so the new widget keeps its page and other columns; the copy
        // leaves the neighbour's row unchanged.
        Map<String, String> widget = new HashMap<>(box.model.t.first("DEMOWidget", "Key", besideKey));
        widget.put("Key", key);
        widget.put("WidgetClsid", widgetClsid);
        widget.put("Parameters", parameters);
        // Shift 400 to the right so the two widgets don't overlap, for example CoordX 100 becomes
        // 500. A missing or non-numeric CoordX throws here.
        widget.put("CoordX", String.valueOf(Integer.parseInt(widget.get("CoordX")) + 400));
        widget.put("DimW", "200");
        widget.put("DimH", "200");
        box.model.t.add("DEMOWidget", widget);
    }

    /** Starts Project, goes to the kitchen's page (the second in the pager) and waits for the widget. */
    private <T extends View> T kitchenWidget(final Class<T> type) {
        // Build the activity only once per test, so a second call finds its widget in the same
        // Project instead of building another.
        if (controller == null) {
            controller = Robolectric.buildActivity(Project.class).setup();
        }
        final Project project = controller.get();
        final ViewPager pager = project.findViewById(R.id.pager);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // setCurrentItem(1) needs index 1 to exist, so wait for the adapter to hold more
                // than two pages before selecting.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 2;
            }
        });
        // a swipe to the kitchen's page ends with it selected; Robolectric draws no frame, so it is selected without the settle animation
        pager.setCurrentItem(1, false);
        // A one-element array lets the anonymous class hand out what it found, since captured
        // locals must be final.
        final Object[] found = new Object[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Look again on every poll, because the current fragment or its view may not exist
                // yet just after the page changes.
                found[0] = project.getCurrentFragment() == null || project.getCurrentFragment().getView() == null ? null
                        : AppTest.find(project.getCurrentFragment().getView(), type);
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /** The box's time as the tablet shows it, this minute or the next (the minute may turn while waiting). */
    private static List<String> boxTimes() {
        // The five hours must match box.model.clock in the test; change one without the other and
        // both checks fail.
        long now = System.currentTimeMillis() + Duration.ofHours(5).toMillis();
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        // The label may have been drawn just before the minute turned, so the previous minute also
        // counts. For example, a label of 10:59 read at 11:00:02 still matches.
        return Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 60_000)));
    }
}
