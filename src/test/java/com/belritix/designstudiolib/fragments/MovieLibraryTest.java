/*
 * Plays a movie from the movie library and checks a rescan of its folders, against rows added to
 * the box model before each test. setUp adds a media centre whose title feedback starts empty, a
 * launch-media action with a MEDIA parameter, a painter button cloned from WIDG_9 and wired to
 * that action on PAGE_3, and a second movie cloned from MOVIE_1. Each test opens the library by
 * touching that button, which yields the CoverList fragment. It then polls until the grid, the
 * detail fragment, the refresh button or the box's feedback row shows the outcome. The controller
 * field set while opening is what fragment() later searches.
 */
package com.belritix.designstudiolib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.box.Soap;

/**
 * The movie library, opened from a button of the garden page whose command takes a movie (its
 * parameter is a MEDIA choice): the covers of the box's movies, a movie's details, the movie
 * played on the media centre at a tap on its cover, and a rescan of the movie folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class MovieLibraryTest extends BoxTest {

    @Before
    public void setUp() throws Exception {
        // The login comes first, and the model rows below are added before any activity is built,
        // so the app reads them on its first load.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");

        // a media centre whose "launch media" command takes a movie, and a button that sends it
        box.model.t.add("DEMODevice", Soap.map("Key", "DEVC_DUNE", "SiteKey", "SITE_1", "PictureKey", "PIC_DEVC_DUNE", "Orderview", "20",
                "DevcClsid", "CLSID-DEVC-A-AV14", "CatgClsid", "CLSID-DEVC-A-AV", "Alarm", "0", "Label", "Media centre"));
        // The state, the feedback, the device action and its action feedback all share the Id 170,
        // DeviceKey DEVC_DUNE and CLSID-STATE-TITLE. Those shared values are what tie the played
        // title to this device.
        box.model.t.add("DEMOState", Soap.map("Id", "170", "StateCLsid", "CLSID-STATE-TITLE", "StateType", "STRING", "DeviceKey", "DEVC_DUNE",
                "dtyp", "DEVICE", "Type", "FEEDBACK", "Indexe", "[0]", "Orderview", "1", "Label", "Title", "PropClsid", "CLSID-DEVC-PROP-PLAY"));
        // Valeur starts empty, so a later value of MOVIE_2 can only come from the play request.
        box.model.t.add("DEMOFeedback", Soap.map("Id", "170", "DeviceKey", "DEVC_DUNE", "StateClsid", "CLSID-STATE-TITLE", "PropNumr", "0", "Valeur", ""));
        // The descriptor's parameter has component MEDIA and is named media_key. That MEDIA choice
        // is the movie passed with the command.
        box.model.t.add("DEMODeviceAction", Soap.map("Id", "170", "DeviceKey", "DEVC_DUNE", "Dtyp", "DEVICE", "ActionClsid", "CLSID-ACTION-LAUNCH-MEDIA",
                "PropClsid", "CLSID-DEVC-PROP-PLAY", "Orderview", "1", "SiteKey", "SITE_1", "Label", "Play a movie",
                "Descriptor", "<actionType name=\"MEDIA\"><parameter component=\"MEDIA\" label=\"Movie\" name=\"media_key\" type=\"STRING\"></parameter></actionType>"));
        box.model.t.add("DEMODeviceActionFeedback", Soap.map("Id", "170", "DeviceKey", "DEVC_DUNE", "SiteKey", "SITE_1", "StateClsid", "CLSID-STATE-TITLE",
                "ActionClsid", "CLSID-ACTION-LAUNCH-MEDIA", "PropClsid", "CLSID-DEVC-PROP-PLAY", "IsVal", "0", "PropNumr", "0", "PropNumrState", "0"));
        // ACTION_CINEMA targets DEVC_DUNE through the same action and property clsids as the
        // device action above.
        box.model.t.add("DEMOAction", Soap.map("ActionKey", "ACTION_CINEMA", "TargetKey", "DEVC_DUNE", "TargetPropNumr", "0", "SiteKey", "SITE_1",
                "Label", "Movies", "ActionClsid", "CLSID-ACTION-LAUNCH-MEDIA", "TargetType", "DEVICE", "TargetPropClsid", "CLSID-DEVC-PROP-PLAY"));
        // The row is copied into a new HashMap, so the puts below change only the new button and
        // leave the map returned for WIDG_9 as it is. The copy keeps all of WIDG_9's other
        // columns.
        Map<String, String> button = new HashMap<>(box.model.t.first("DEMOWidget", "Key", "WIDG_9"));
        button.put("Key", "WIDG_CINEMA");
        button.put("CoordX", "440");
        button.put("Label", "Movies");
        // The single area has colour C1, and C1's click event is named "click". That name is the
        // one the widget output below listens for.
        button.put("Parameters", "<widget><widget_clsid>CLSID-WIDGET-PAINTER-BUTTON</widget_clsid><text><content>Movies</content></text>"
                + "<areas columnCount=\"1\" rowCount=\"1\"><area column=\"1\" row=\"1\" color=\"C1\"/></areas><color key=\"C1\" click=\"click\"/></widget>");
        box.model.t.add("DEMOWidget", button);
        // The output links WIDG_CINEMA on PAGE_3 to ACTION_CINEMA through the event name "click",
        // with no delay.
        box.model.t.add("DEMOWidgetOutput", Soap.map("OutputKey", "OUT_CINEMA", "ActionKey", "ACTION_CINEMA", "Name", "click", "SiteKey", "SITE_1",
                "Delay", "0", "ProjectKey", "PROJ_1", "PageKey", "PAGE_3", "WidgetKey", "WIDG_CINEMA"));
        // MOVIE_1 is cloned under a new key, title and overview, so the library lists two movies.
        Map<String, String> movie = new HashMap<>(box.model.t.first("DEMOMovies", "Key", "MOVIE_1"));
        movie.put("Key", "MOVIE_2");
        movie.put("Title", "Garden party");
        movie.put("Overview", "Friends in the garden.");
        box.model.t.add("DEMOMovies", movie);
    }

    @Test
    public void theButtonListsTheCoversAMovieShowsItsDetailsAndPlaysAtATapOnItsCover() {
        final GridView covers = openLibrary().getView().findViewById(R.id.gvJacquettes);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A count of 2 is MOVIE_1 plus the added MOVIE_2.
                return covers.getAdapter() != null && covers.getAdapter().getCount() == 2;
            }
        });
        // The grid's order is not assumed. Garden party is at 0 if the first cover shows it, and
        // otherwise at 1.
        int garden = title(covers, 0).equals("Garden party") ? 0 : 1;
        assertEquals("Garden party", title(covers, garden));

        // getView builds a fresh row view just for the click. The position also serves as the item
        // id.
        covers.performItemClick(covers.getAdapter().getView(garden, null, covers), garden, garden);
        final CoverDetail detail = fragment(CoverDetail.class);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Garden party".equals(((TextView) detail.getView().findViewById(R.id.tvMovieJaquetteTitle)).getText().toString());
            }
        });
        assertEquals("Friends in the garden.", ((TextView) detail.getView().findViewById(R.id.tvMovieJaquetteSynopsis)).getText().toString());

        // Tapping the cover frame plays the movie. The wait ends when the media centre's feedback
        // holds the key MOVIE_2 set in setUp.
        detail.getView().findViewById(R.id.flMovieJaquette).performClick();
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "MOVIE_2".equals(box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_DUNE").get("Valeur"));
            }
        });
    }

    @Test
    public void aRescanShowsTheScanRunningUntilTheBoxHasDone() {
        final ImageButton refresh = openLibrary().getView().findViewById(R.id.ibRefresh);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The refresh button is only tapped once it is enabled, so the click is not lost
                // on a disabled button.
                return refresh.isEnabled();
            }
        });

        refresh.performClick();
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // While the scan runs, the button is disabled and shows the refresh_on drawable,
                // identified by the resource it was created from.
                return !refresh.isEnabled() && icon(refresh) == R.drawable.ic_action_refresh_on;
            }
        });
        // the box scans for a few seconds; the list asks again every five
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return refresh.isEnabled() && icon(refresh) == R.drawable.ic_action_refresh;
            }
        });
    }

    /** Starts Project, goes to the garden's page and taps the movies button there. */
    private CoverList openLibrary() {
        // The built activity is kept in the inherited controller, so fragment() can search its
        // fragment manager afterwards.
        controller = Robolectric.buildActivity(Project.class).setup();
        final Project project = controller.get();
        final ViewPager pager = project.findViewById(R.id.pager);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // More than 2 pages are needed for index 2, the garden page, to exist.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 2;
            }
        });
        // a swipe to the page ends with it selected; Robolectric draws no frame, so it is selected without the settle animation
        pager.setCurrentItem(2, false);
        final View[] button = new View[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // During the page change, the current fragment or its view may still be null, and
                // then the poll simply tries again.
                button[0] = project.getCurrentFragment() == null || project.getCurrentFragment().getView() == null ? null
                        : project.getCurrentFragment().getView().findViewWithTag("WIDG_CINEMA");
                // A width of 0 means that the button has not been laid out yet, and its centre
                // would then be 0,0.
                return button[0] != null && button[0].getWidth() > 0;
            }
        });
        long now = SystemClock.uptimeMillis();
        // The coordinates are local to the button, because the events go to its own
        // dispatchTouchEvent. In the 1x1 area grid, the centre falls inside the single area C1.
        float x = button[0].getWidth() / 2f;
        float y = button[0].getHeight() / 2f;
        button[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is 100 ms after the down, which completes a tap. The result is the
        // CoverList fragment that the button opens.
        button[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        return fragment(CoverList.class);
    }

    private <T extends Fragment> T fragment(final Class<T> type) {
        final Fragment[] found = new Fragment[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The loop does not break, so the last matching fragment with a view is kept.
                for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = f;
                    }
                }
                return found[0] != null;
            }
        });
        // type.cast returns the fragment typed as T, and the loop's isInstance check guarantees
        // the cast succeeds.
        return type.cast(found[0]);
    }

    private static String title(GridView covers, int position) {
        // The title is read from a freshly built row for that position, not from a laid-out child,
        // so it works whether or not the grid has drawn the cover.
        return ((TextView) covers.getAdapter().getView(position, null, covers).findViewById(R.id.tvMovieTitle)).getText().toString();
    }

    private static int icon(ImageButton button) {
        assertTrue(button.getDrawable() != null);
        // getCreatedFromResId gives the drawable resource the image was inflated from, which lets
        // the icon be compared with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
