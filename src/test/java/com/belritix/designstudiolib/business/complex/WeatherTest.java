/*
 * Drives Project against a BoxStandIn that it creates and owns, without the BoxTest base class.
 * Before each test, setUp restarts the StandIn services, starts a new box and logs in.
 * kitchenWidget then builds the activity, selects pager page 1 and polls the current fragment's
 * view for the wanted widget class. Weather texts fill in asynchronously, so checks poll until
 * they appear. tearDown destroys the activity, stops the services and resets Session, so the next
 * test starts from nothing.
 */
package com.belritix.designstudiolib.business.complex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.sensor.SmallMeteoDisp;

import data.Session;

import java.util.HashMap;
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

import standin.StandIn;
import standin.box.BoxStandIn;

/**
 * The kitchen page's weather widgets against the weather stand-in: the small one shows the
 * city's temperature with the day's high and low, the large one the days of the forecast; a tap
 * on the temperature opens the forecast's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class WeatherTest {

    /**
     * Started afresh in each setUp; its model tables are changed before Project loads the project.
     */
    private BoxStandIn box;
    private ActivityController<Project> controller;

    @Before
    public void setUp() throws Exception {
        // Stops first so that start begins with no services still running.
        StandIn.stop();
        StandIn.start();
        box = BoxStandIn.start();
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
    }

    @After
    public void tearDown() {
        // Null when a test fails before kitchenWidget has built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandIn.stop();
        // Clears the login, so the next setUp logs in from scratch.
        Session.reset();
    }

    @Test
    public void theSmallWidgetShowsTheCitysWeatherAndOpensItsForecast() {
        final SmallMeteoDisp small = kitchenWidget(SmallMeteoDisp.class);
        final TextView temperature = small.findViewById(R.id.tvWidgetMainStateLabel);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The label is filled only once the weather answer arrives; the pattern asks for
                // whole degrees such as "12°C", so a negative or decimal reading would not match.
                return temperature.getText().toString().matches("\\d+°C");
            }
        });
        assertEquals("Lyon", ((TextView) small.findViewById(R.id.tvWidgetLabel)).getText().toString());
        int high = degrees(small, R.id.tvHigh);
        int low = degrees(small, R.id.tvLow);
        // Only the spread between the day's values is checked, for example a high of 14 and a low
        // of 6.
        assertEquals(8, high - low);

        temperature.performClick();
        // The page is read from the application's shadow, where the next started activity is
        // recorded.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://weather.standin/Lyon", page.getDataString());
    }

    @Test
    public void theLargeWidgetListsTheForecastDays() {
        // a large weather widget beside the small one
        Map<String, String> large = new HashMap<>(box.model.t.first("DEMOWidget", "Key", "WIDG_6"));
        large.put("Key", "WIDG_METEO");
        large.put("WidgetClsid", "CLSID-WIDGET-METEOLARGE");
        large.put("Parameters", "<meteolarge><data city=\"Paris\"/></meteolarge>");
        large.put("CoordX", "400");
        large.put("DimW", "400");
        large.put("DimH", "400");
        box.model.t.add("DEMOWidget", large);

        final MeteoView view = kitchenWidget(MeteoView.class);
        final RecyclerView days = view.findViewById(R.id.recycler_view);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The forecast list is filled asynchronously and should end with five days.
                return days.getAdapter().getItemCount() == 5;
            }
        });
        assertEquals("Paris", ((TextView) view.findViewById(R.id.tvWidgetLabel)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.tvWidgetMainStateLabel)).getText().toString().matches("\\d+°C"));
    }

    /** Starts Project and goes to the kitchen's page, where the weather widgets are placed. */
    private <T extends View> T kitchenWidget(final Class<T> type) {
        controller = Robolectric.buildActivity(Project.class).setup();
        final Project project = controller.get();
        final ViewPager pager = project.findViewById(R.id.pager);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Page index 1 exists only when the adapter counts more than one page.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
            }
        });
        // a swipe to the kitchen's page ends with it selected; Robolectric draws no frame, so it is selected without the settle animation
        pager.setCurrentItem(1, false);
        final Object[] found = new Object[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Null while the current fragment or its view has not been created yet.
                found[0] = project.getCurrentFragment() == null || project.getCurrentFragment().getView() == null ? null
                        : AppTest.find(project.getCurrentFragment().getView(), type);
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /**
     * Parses a label such as "14°C": the assert fails with the text when the unit is missing, and
     * removing the two unit characters leaves "14".
     */
    private static int degrees(View widget, int id) {
        String text = ((TextView) widget.findViewById(id)).getText().toString();
        assertTrue(text, text.endsWith("°C"));
        return Integer.parseInt(text.substring(0, text.length() - 2));
    }
}
