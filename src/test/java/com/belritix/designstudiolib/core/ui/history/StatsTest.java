/*
 * Drives Project, logged in as USER_1, to its history screens and checks what they show once the
 * data arrives. Each test starts the activity, opens a chart or panel, and then polls with
 * AppTest.waitFor until the plot series or text views hold the expected values. The helpers locate
 * views and fragments by polling, because the screens fill in on later looper turns. The plot's
 * first series is read back, and a value counts as loaded when each checked slot lies in a band
 * around the thermometer's average.
 */
package com.belritix.designstudiolib.core.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.history.StatsView;
import com.belritix.designstudiolib.business.sensor.SmallSensorNetatmoDisp;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * History from Project against the box stand-in: a device's chart chosen from the menu's
 * statistics, the statistics widget of a page and its years, and a Netatmo module's lowest and
 * highest of the day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class StatsTest extends BoxTest {

    @Test
    public void theMenuOpensTheChartOfADeviceChosenByCategory() {
        Project project = start("USER_1", "1234");
        View button = project.findViewById(R.id.ibMenuBarStats);
        // performClick would fire even on a hidden view, so the visibility is asserted first to
        // prove the menu bar really offers the button.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The dialog is added as a fragment on a later turn, so it is polled for rather than read
        // straight after the click.
        StatsDialog dialog = waitForDialog(project);
        // The category is picked before the device. Each pick waits until its row is listed, so
        // the device list only needs to hold Thermometer once a category has been chosen.
        pick(dialog.getView().findViewById(R.id.lvCategories), "Sensors");
        pick(dialog.getView().findViewById(R.id.lvDevices), "Thermometer");

        // the chart of this month's daily averages is shown over the page
        StatsView chart = (StatsView) project.getWindow().getDecorView().findViewWithTag("action");
        // The chart is put in the window's decor view with the tag "action", not inside the page's
        // fragment, so it is looked up from the window.
        assertNotNull(chart);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The plot can still have no series, so series is checked for null before averages reads
        // it. For example, on the 10th of the month the first 10 slots must each hold a value from
        // 16.5 to 22.5.
        AppTest.waitFor(() -> series(chart) != null && averages(series(chart), today));
    }

    @Test
    public void theStatsWidgetShowsTheMonthsOfThisYearThenOfThePreviousOne() {
        Project project = start("USER_1", "1234");
        StatsView chart = statsWidget(project);
        // this year's months, up to this one
        int months = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Calendar.MONTH counts from 0, hence the +1. In March it gives 2 + 1 = 3, so the series
        // must have 12 slots and the first 3 must carry averages.
        AppTest.waitFor(() -> series(chart) != null && series(chart).size() == 12 && averages(series(chart), months));
        // The label is captured before the click, so that the next wait can tell from a changed
        // label that the previous year has loaded.
        String thisYear = ((TextView) chart.findViewById(R.id.tvDateLabel)).getText().toString();

        chart.findViewById(R.id.ivPrev).performClick();

        // every month of last year has its average
        AppTest.waitFor(() -> series(chart) != null && !thisYear.equals(((TextView) chart.findViewById(R.id.tvDateLabel)).getText().toString())
                && averages(series(chart), 12));
    }

    @Test
    public void theNetatmoPanelShowsTheDaysLowestAndHighest() {
        Project project = start("USER_1", "1234");
        // Page 1 is the one holding the Netatmo module.
        AppTest.openPage(project, 1);
        SmallSensorNetatmoDisp module = AppTest.find(project.getCurrentFragment().getView(), SmallSensorNetatmoDisp.class);
        assertNotNull(module);
        // the module shows its readings
        AppTest.waitFor(() -> module.getDevice().getState("CLSID-STATE-TEMPERATURE") != null
                && module.getDevice().getState("CLSID-STATE-TEMPERATURE").getValue(0) != null);

        // The tap on the module opens its panel over the window, so the panel's views are then
        // looked up from the decor view.
        module.performClick();

        View panel = project.getWindow().getDecorView();
        // The max view may not exist yet, and its text only ends in °C once a reading is shown, so
        // both are polled before anything is read.
        AppTest.waitFor(() -> panel.findViewById(R.id.tvTemperatureMax) != null
                && ((TextView) panel.findViewById(R.id.tvTemperatureMax)).getText().toString().endsWith("°C"));
        assertEquals("12.5°C", ((TextView) panel.findViewById(R.id.tvTemperature)).getText().toString());
        assertEquals("65%", ((TextView) panel.findViewById(R.id.tvHumidity)).getText().toString());
        // the box's history of the last day swings 4 °C around 12 °C
        double lowest = degrees(((TextView) panel.findViewById(R.id.tvTemperatureMin)).getText());
        double highest = degrees(((TextView) panel.findViewById(R.id.tvTemperatureMax)).getText());
        // The range is 12 °C swinging by 4 °C, which gives 8 and 16. Each bound is kept to a
        // one-degree band, so a lowest of 8.3 passes and a lowest of 9.0 fails.
        assertTrue(lowest >= 8 && lowest < 9);
        assertTrue(highest > 15 && highest <= 16);
    }

    // ---- helpers

    /** The kitchen page's chart of its thermometer, by month. */
    private static StatsView statsWidget(Project project) {
        AppTest.openPage(project, 1);
        StatsView[] found = new StatsView[1];
        // A one-element array is used because the lambda may only capture effectively final
        // locals. The assignment inside the condition stores the view it found.
        AppTest.waitFor(() -> (found[0] = AppTest.find(project.getCurrentFragment().getView(), StatsView.class)) != null);
        return found[0];
    }

    private static StatsDialog waitForDialog(Project project) {
        StatsDialog[] found = new StatsDialog[1];
        AppTest.waitFor(() -> {
            // The loop does not break, so if several StatsDialog fragments have views, the last
            // one listed is kept.
            for (android.support.v4.app.Fragment f : project.getSupportFragmentManager().getFragments()) {
                if (f instanceof StatsDialog && f.getView() != null) {
                    found[0] = (StatsDialog) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the list's row showing this label, once it is listed. */
    private static void pick(ListView list, String label) {
        View[] row = new View[1];
        AppTest.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // text searches the whole row subtree, so the label can sit in any nested TextView
                // of the row.
                if (text(list.getChildAt(i), label) != null) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // The child index is not the adapter position once the list has scrolled.
        // getPositionForView maps the row back, and performItemClick is then given the matching
        // position and id.
        int position = list.getPositionForView(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        // Running the main looper lets the work posted by the click finish, such as filling the
        // device list, before the next pick starts polling.
        ShadowLooper.idleMainLooper();
    }

    private static XYSeries series(StatsView chart) {
        XYPlot plot = chart.findViewById(R.id.bar_chart);
        // The loop returns on its first pass, which gives the first series in the set. An empty
        // set falls through to null.
        for (XYSeries series : plot.getSeriesSet()) {
            return series;
        }
        return null;
    }

    /**
     * The chart's first slots are the thermometer's averages (19.5 °C, swinging by 3 °C), once
     * its bars have grown to their values.
     */
    private static boolean averages(XYSeries series, int slots) {
        for (int i = 0; i < slots; i++) {
            // A null Y means that the bar has not been given its value yet. The band 16.5 to 22.5
            // is 19.5 ± 3.
            if (series.getY(i) == null || series.getY(i).doubleValue() < 16.5 || series.getY(i).doubleValue() > 22.5) {
                return false;
            }
        }
        return true;
    }

    private static double degrees(CharSequence text) {
        // The unit is stripped and a decimal comma is turned into a point, so "8,3°C" parses as
        // 8.3 as well as "8.3°C".
        return Double.parseDouble(text.toString().replace("°C", "").replace(',', '.'));
    }

    private static TextView text(View view, String text) {
        // contentEquals compares against the CharSequence directly. The search is depth-first, and
        // the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
