package com.telletor.itydom.tabs.home.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.androidplot.pie.PieChart;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.consumption.SmallConsumptionDisp;
import com.belritix.designstudiolib.business.consumption.SmallMeterDisp;
import com.telletor.itydom.tabs.home.consumption.charts.DistributionViewLayout;
import com.telletor.itydom.tabs.home.consumption.charts.HistoricViewLayout;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The energy jobs from Project, at the tablet's size, against the box stand-in: the energy
 * manager's dashboard (its historic bars and split by use, its counters and their reset, its
 * instantaneous current), the teleinfo meter's panel and the site's consumption widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class EnergyDashboardTest extends BoxTest {

    @Test
    public void theDashboardShowsTodaysBarsAndTheirSplitByUse() {
        Project project = start("USER_1", "1234");
        ConsumptionDashboardFragment dashboard = openDashboard(project);
        View view = dashboard.getView();

        // the box's energies, electricity first
        assertNotNull(text(view, "Rt elec"));
        assertNotNull(text(view, "Rt water"));
        // today's use hour by hour (after a leading 0), in kWh
        XYSeries bars = bars(view);
        assertEquals(25, bars.size());
        for (int i = 0; i < bars.size(); i++) {
            assertTrue(bars.getY(i).doubleValue() >= 0 && bars.getY(i).doubleValue() < 5);
        }
        // the split by use covers the same day: its five uses add up to the bars (once grown)
        DistributionViewLayout pie = AppTest.find(view, DistributionViewLayout.class);
        AppTest.waitFor(() -> AppTest.find(pie, RoundedConsumptionButton.class) != null);
        // The first use button's parent holds every use button, so its child count is the number
        // of uses.
        assertEquals(5, ((ViewGroup) AppTest.find(pie, RoundedConsumptionButton.class).getParent()).getChildCount());
        TextView total = pie.findViewById(R.id.consumption_button_total);
        // The total grows by animation, so this waits for it. The 0.05 allows for the rounding of
        // the shown value.
        AppTest.waitFor(() -> Math.abs(sum(bars) - kwh(total.getText())) < 0.05);

        // the bars have a height (see tapBar), and a tap on the highest bar opens its information
        int highest = 0;
        for (int i = 1; i < bars.size(); i++) {
            // The strict > keeps the earliest index when bars tie.
            highest = bars.getY(i).doubleValue() > bars.getY(highest).doubleValue() ? i : highest;
        }
        tapBar(project, view, highest);
        waitFor(project, HistoricInformationDialogFragment.class);
    }

    @Test
    public void theSplitByUseFillsItsColumnAndCoversTheChosenYear() {
        Project project = start("USER_1", "1234");
        View view = openDashboard(project).getView();
        tap(project, view.findViewById(R.id.consumption_date_choice_layout).findViewWithTag("total"));
        // The "total" choice shows one bar per year. bars can be null while the chart is rebuilt,
        // so that is checked first.
        AppTest.waitFor(() -> bars(view) != null && bars(view).size() == 5);

        // the split covers this year, as its bar does (the last of five years)
        DistributionViewLayout pie = AppTest.find(view, DistributionViewLayout.class);
        TextView total = pie.findViewById(R.id.consumption_button_total);
        // Index 4 is the last of the five years, this year. The tolerance is 1 kWh.
        drawUntil(view, () -> Math.abs(bars(view).getY(4).doubleValue() - kwh(total.getText())) < 1);
        // it fills its column, beside the bars: the pie and every use in sight
        assertEquals(view.findViewById(R.id.chartsLayout_pie).getWidth(), AppTest.find(pie, PieChart.class).getWidth(), 1);
        View uses = (View) AppTest.find(pie, RoundedConsumptionButton.class).getParent();
        assertTrue(uses.getWidth() <= ((View) uses.getParent()).getWidth());

        // a tap on last year's bar: the split covers last year
        double thisYear = kwh(total.getText());
        tapBar(project, view, 3);
        drawUntil(view, () -> Math.abs(bars(view).getY(3).doubleValue() - kwh(total.getText())) < 1);
        // A change of more than 1 kWh shows the split moved to another year.
        assertTrue(Math.abs(thisYear - kwh(total.getText())) > 1);
    }

    /**
     * A finger's tap at the foot of this bar of the historic chart, drawn first (alone, as
     * Robolectric draws nothing by itself and a drawing of the whole window keeps the charts'
     * fade-in at its start) so that its bars have a place.
     */
    private static void tapBar(Project project, View view, int index) {
        HistoricViewLayout historic = AppTest.find(view, HistoricViewLayout.class);
        // The grid rectangle read below comes from this draw. Before it, the plot has not laid out
        // its grid, so the tap would miss the bar.
        historic.draw(new Canvas(Bitmap.createBitmap(historic.getWidth(), historic.getHeight(), Bitmap.Config.ARGB_8888)));
        XYPlot plot = AppTest.find(historic, XYPlot.class);
        RectF grid = plot.getGraphWidget().getGridRect();
        int[] at = new int[2];
        plot.getLocationInWindow(at);
        // The bar's index is mapped to pixels inside the grid and offset by the plot's place in
        // the window, because the tap goes to the decor view. grid.bottom - 1 keeps the point
        // inside the grid, on the bar's foot, so even a short bar is hit.
        tap(project, at[0] + grid.left + ValPixConverter.valToPix(index, plot.getCalculatedMinX().doubleValue(),
                plot.getCalculatedMaxX().doubleValue(), grid.width(), false), at[1] + grid.bottom - 1);
    }

    /** A finger's tap at the middle of this view. */
    private static void tap(Project project, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tap(project, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    @Test
    public void waterIsSplitIntoHotAndCold() {
        Project project = start("USER_1", "1234");
        View view = openDashboard(project).getView();

        click(text(view, "Rt water"));

        DistributionViewLayout pie = AppTest.find(view, DistributionViewLayout.class);
        drawUntil(view, () -> {
            RoundedConsumptionButton use = AppTest.find(pie, RoundedConsumptionButton.class);
            return use != null && ((ViewGroup) use.getParent()).getChildCount() == 2;
        });
    }

    @Test
    public void theCounterShowsBothTotalsAndItsResetRestartsTheUsersOne() {
        Project project = start("USER_1", "1234");
        View view = openDashboard(project).getView();
        // The counter is opened only once its button shows a value, so the counter has data.
        AppTest.waitFor(() -> ((TextView) view.findViewById(R.id.counterButton)).getText().toString().endsWith("kWh"));

        view.findViewById(R.id.counterButton).performClick();
        CounterFragment counter = waitFor(project, CounterFragment.class);
        TextView total = counter.getView().findViewById(R.id.counter_general_counter_label);
        TextView sinceReset = counter.getView().findViewById(R.id.counter_date_label);
        AppTest.waitFor(() -> total.getText().length() > 1 && sinceReset.getText().length() > 1);
        // the user's counter runs since the last reset, the general one since installation
        assertTrue(kwh(sinceReset.getText()) < kwh(total.getText()));

        counter.getView().findViewById(R.id.counter_button_initialize).performClick();
        yes();

        Map<String, String> meter = box.model.t.first("BoxMeter", "DeviceKey", "DEVC_15", "Type", "elec", "Category", "total");
        // LocalDate.toString gives year-month-day, the form the reset date starts with.
        AppTest.waitFor(() -> meter.get("ResetDate").startsWith(LocalDate.now().toString()));
        // Right after the reset, the user's counter has had under 1 kWh of use.
        AppTest.waitFor(() -> kwh(sinceReset.getText()) < 1);
    }

    @Test
    public void theInstantaneousDialShowsTheCurrentAndItsResetRestartsTheLowestAndHighest() {
        Project project = start("USER_1", "1234");
        View view = openDashboard(project).getView();

        view.findViewById(R.id.instantaneousButton).performClick();
        InstantaneousFragment dial = waitFor(project, InstantaneousFragment.class);
        TextView current = dial.getView().findViewById(R.id.instantaneous_text_view);
        TextView lowest = dial.getView().findViewById(R.id.instantaneous_min_text_label);
        TextView highest = dial.getView().findViewById(R.id.instantaneous_max_text_label);
        // 850 W at 230 V, within the lowest and highest the box has seen
        AppTest.waitFor(() -> current.getText().toString().startsWith("3"));
        drawUntil(dial.getView(), () -> highest.getText().toString().startsWith("18"));

        dial.getView().findViewById(R.id.counter_button_initialize).performClick();
        yes();

        Map<String, String> instant = box.model.t.first("BoxMeterInstant", "DeviceKey", "DEVC_15", "InstantType", "CURRENT_ELEC");
        // After the reset, the box's lowest and highest both equal the current reading.
        AppTest.waitFor(() -> instant.get("MaxValue").equals(instant.get("Value")) && instant.get("MinValue").equals(instant.get("Value")));
        // After the reset, the lowest starts again from the current reading, about 3.7 A.
        drawUntil(dial.getView(), () -> lowest.getText().toString().startsWith("3"));
    }

    @Test
    public void theInstantaneousDialIsStillShownAfterThePauseAndResume() {
        Project project = start("USER_1", "1234");
        View view = openDashboard(project).getView();
        view.findViewById(R.id.instantaneousButton).performClick();
        InstantaneousFragment dial = waitFor(project, InstantaneousFragment.class);
        AppTest.waitFor(() -> ((TextView) dial.getView().findViewById(R.id.instantaneous_text_view)).getText().toString().startsWith("3"));

        // the user leaves the screen a moment and comes back: the dial and its current are there
        controller.pause().resume();
        // Runs the work the resume posted before the dial is checked.
        ShadowLooper.idleMainLooper();
        TextView current = dial.getView().findViewById(R.id.instantaneous_text_view);
        // The dial's view must still be in place after the pause and resume.
        assertNotNull(current);
        AppTest.waitFor(() -> current.getText().toString().startsWith("3"));
    }

    @Test
    public void theTeleinfoPanelShowsTheMetersStatesAndFollowsItsPower() {
        Project project = start("USER_1", "1234");
        AppTest.openPage(project, 1);
        SmallMeterDisp meter = widget(project, SmallMeterDisp.class, "DEVC_TIC");
        // The panel is opened only after the meter has a power value, so its fields are filled.
        AppTest.waitFor(() -> meter.getDevice().getState("CLSID-STATE-POWER") != null
                && meter.getDevice().getState("CLSID-STATE-POWER").getValue(0) != null);

        meter.performClick();
        ShadowLooper.idleMainLooper();
        View panel = project.getWindow().getDecorView();
        TextView power = panel.findViewById(R.id.tvConso);
        assertEquals("1650W", power.getText().toString());
        assertEquals("30A", ((TextView) panel.findViewById(R.id.tvIntensiteSouscrite)).getText().toString());
        assertEquals("Periode tarifaire heures creuses", ((TextView) panel.findViewById(R.id.tvOptionTarifaire)).getText().toString());
        assertEquals("Periode tarifaire heures pleines", ((TextView) panel.findViewById(R.id.tvPeriodeTarifaire)).getText().toString());

        // the box pushes the meter's new power
        box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_TIC", "StateClsid", "CLSID-STATE-POWER").put("Valeur", "2300");
        box.notify("<State clsid=\"CLSID-STATE-POWER\" device_key=\"DEVC_TIC\" prop_numr=\"0\"/>");
        AppTest.waitFor(() -> "2300W".equals(power.getText().toString()));
    }

    @Test
    public void theSiteConsumptionWidgetFollowsTheBoxsTotal() {
        Project project = start("USER_1", "1234");
        AppTest.openPage(project, 1);
        SmallConsumptionDisp site = AppTest.find(project.getCurrentFragment().getView(), SmallConsumptionDisp.class);
        assertNotNull(site);
        TextView label = site.findViewById(R.id.tvWidgetMainStateLabel);
        // the power of the site's meters: 850 W and 1650 W
        AppTest.waitFor(() -> "2500".equals(label.getText().toString()));

        // a meter's consumption changes: the widget asks the box again
        box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_15", "StateClsid", "CLSID-STATE-POWER").put("Valeur", "1350");
        // The notice names the consumption state, not the power. The widget must fetch again to
        // pick up the value set above, which is why the model is changed first.
        box.notify("<State clsid=\"CLSID-STATE-DEVICE-CONSO\" device_key=\"DEVC_15\" prop_numr=\"0\"/>");
        AppTest.waitFor(() -> "3000".equals(label.getText().toString()));
    }

    // ---- helpers

    /** The garden's energy meter, in the room's device strip: a tap opens its dashboard. */
    private ConsumptionDashboardFragment openDashboard(Project project) {
        AppTest.openPage(project, 2);
        View strip = project.findViewById(R.id.llEquipement);
        AppTest.waitFor(() -> AppTest.find(strip, SmallMeterDisp.class) != null);
        AppTest.find(strip, SmallMeterDisp.class).performClick();
        ConsumptionDashboardFragment dashboard = waitFor(project, ConsumptionDashboardFragment.class);
        // The dashboard is returned only once its chart has a series, which every test reads.
        AppTest.waitFor(() -> bars(dashboard.getView()) != null);
        return dashboard;
    }

    /** The page's small widget of this type for this device. */
    private static <T extends SmallWidgetDisp> T widget(Project project, Class<T> type, String deviceKey) {
        Object[] found = new Object[1];
        // The one-element array lets the lambda hand its result out. The search reruns on each
        // poll until the widget appears.
        AppTest.waitFor(() -> (found[0] = widget(project.getCurrentFragment().getView(), type, deviceKey)) != null);
        return type.cast(found[0]);
    }

    private static <T extends SmallWidgetDisp> T widget(View view, Class<T> type, String deviceKey) {
        // A widget with no device yet is passed over rather than compared.
        if (type.isInstance(view) && ((SmallWidgetDisp) view).getDevice() != null && deviceKey.equals(((SmallWidgetDisp) view).getDevice().getDevice_key())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = widget(((ViewGroup) view).getChildAt(i), type, deviceKey);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static double sum(XYSeries series) {
        double sum = 0;
        for (int i = 0; i < series.size(); i++) {
            sum += series.getY(i).doubleValue();
        }
        return sum;
    }

    private static <T extends android.support.v4.app.Fragment> T waitFor(Project project, Class<T> type) {
        Object[] found = new Object[1];
        AppTest.waitFor(() -> {
            // If several fragments match, the last one in the manager's list wins. A fragment
            // without a view is not taken.
            for (android.support.v4.app.Fragment f : project.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The historic chart's bars, once it has some. */
    private static XYSeries bars(View view) {
        XYPlot plot = AppTest.find(AppTest.find(view, HistoricViewLayout.class), XYPlot.class);
        // Only the first series is taken. The result is null while the plot has none.
        for (XYSeries series : plot.getSeriesSet()) {
            return series;
        }
        return null;
    }

    /**
     * Draws the view tree while the clock runs, until the condition holds (at most 30 s):
     * Robolectric draws nothing by itself, and the dashboard's view animations (whose ends apply a
     * new period or energy, or a new reading) only run as the views are drawn, as on a screen.
     */
    private static void drawUntil(View view, java.util.function.BooleanSupplier condition) {
        View root = view.getRootView();
        // Bitmap.createBitmap throws on a zero width or height, which a root not yet laid out
        // would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        AppTest.waitFor(() -> {
            // Each pass draws the whole tree once, advancing the view animations by the clock that
            // waitFor lets run.
            root.draw(new Canvas(bitmap));
            return condition.getAsBoolean();
        });
    }

    /** Answers yes to the confirmation shown last. */
    private static void yes() {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down and lifted at this point of the window. */
    private static void tap(Project project, float x, float y) {
        View window = project.getWindow().getDecorView();
        // Down at 0 ms and up at 10 ms at the same point makes a short tap, not a long press or a
        // drag.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click on the up event, so the looper must run before the click takes
        // effect.
        ShadowLooper.idleMainLooper();
    }

    private static void click(View v) {
        assertNotNull(v);
        // The label itself may not be clickable, so the click goes to its nearest ancestor that
        // has a listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The number of a value shown in kWh, with its thousands separated by spaces. */
    private static double kwh(CharSequence text) {
        // Everything but digits, comma, dot and minus is dropped, then the comma becomes the
        // decimal point. For example, "12 345,6 kWh" becomes "12345,6", then 12345.6.
        return Double.parseDouble(text.toString().replaceAll("[^0-9,.\\-]", "").replace(',', '.'));
    }

    private static TextView text(View view, String text) {
        // Only a whole, exact match counts. The search is depth-first, and the first match wins.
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
