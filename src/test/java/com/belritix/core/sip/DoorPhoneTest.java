package com.belritix.core.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;

import data.visio.VisioData;
import data.visio.request.WSVisioAnswerCallRequest;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The door-phone from Project, against the box stand-in: the menu opens its page, the box's call
 * notification (a <VISIO> push) opens it ringing, answering is sent to the box, and the box's
 * "speak" puts the page in conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class DoorPhoneTest extends BoxTest {

    private Project project;

    @Before
    public void setUp() throws Exception {
        // BoxTest.start is not used here: it builds Project straight after setting the user, so
        // the permission could not be granted first.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        AppTest.setUser(box, "SITE_1", "USER_1");
        // the user let the app use the microphone when the door-phone first asked for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(Project.class).setup();
        project = controller.get();
        // The wait also covers the door-phone list, so the menu button and a ring from the box
        // find VISIO_1 already known.
        AppTest.waitFor(() -> project.getCurrentFragment() != null && project.getCurrentFragment().isWidgetsPopulated()
                && VisioData.getInstance().getVisiophone() != null && !VisioData.getInstance().getVisiophone().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMenuOpensTheDoorPhonePageWithNoCall() {
        // The menu bar has to be expanded, and the looper idled, before the door-phone button's
        // visibility means anything.
        project.findViewById(R.id.ibMainMenuBarExpand).performClick();
        ShadowLooper.idleMainLooper();
        View visio = project.findViewById(R.id.ibMenuBarVisio);
        assertEquals(View.VISIBLE, visio.getVisibility());

        visio.performClick();
        VisioPage page = page();
        assertTrue(shows(page.getView(), "Front door"));
        // With no call under way, both call buttons stay hidden.
        assertEquals(View.GONE, page.bAnswer.getVisibility());
        assertEquals(View.GONE, page.bHangUp.getVisibility());
    }

    @Test
    public void theBoxsCallNotificationOpensTheRingingPageAndAnsweringReachesTheBox() {
        // No menu click in this test: the box's push alone must bring up the page.
        box.ring("VISIO_1");

        VisioPage page = page();
        assertTrue(shows(page.getView(), "Front door"));
        assertEquals(View.VISIBLE, page.bAnswer.getVisibility());

        page.bAnswer.performClick();
        // Answering goes to the box on another thread, so the test polls the box's BoxVisioCall
        // row until its State reads ANSWERED. It then idles the looper so the buttons can switch
        // before the asserts.
        AppTest.waitFor(() -> "ANSWERED".equals(box.model.t.first("BoxVisioCall", "VisioKey", "VISIO_1").get("State")));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.bAnswer.getVisibility());
        assertEquals(View.VISIBLE, page.bHangUp.getVisibility());
    }

    @Test
    public void aCallAnsweredOnAnotherDeviceIsInConversationWhenTheBoxSaysSomeoneSpeaks() throws Exception {
        box.ring("VISIO_1");
        final VisioPage page = page();
        // The call must still be RINGING here, so the later CONNECTED can only come from the box's
        // "speak" push.
        assertEquals(VisioPage.CallStatus.RINGING, page.callStatus);

        // another tablet of the home answers: the box tells every app that someone speaks
        Executors.newSingleThreadExecutor().submit(() -> new WSVisioAnswerCallRequest("VISIO_1").execute()).get();

        // The page never answered itself, yet both buttons must change as if it had.
        AppTest.waitFor(() -> page.callStatus == VisioPage.CallStatus.CONNECTED);
        assertEquals(View.GONE, page.bAnswer.getVisibility());
        assertEquals(View.VISIBLE, page.bHangUp.getVisibility());
    }

    /** The door-phone page, once Project has shown it. */
    private VisioPage page() {
        // Both the fragment and its view must exist, and the looper is idled so the fragment can
        // reach resumed before the cast and the check.
        AppTest.waitFor(() -> project.getSupportFragmentManager().findFragmentByTag("visio_fragment") != null
                && project.getSupportFragmentManager().findFragmentByTag("visio_fragment").getView() != null);
        ShadowLooper.idleMainLooper();
        VisioPage page = (VisioPage) project.getSupportFragmentManager().findFragmentByTag("visio_fragment");
        assertTrue(page.isResumed());
        return page;
    }

    /** Whether a text of the page reads this. */
    private static boolean shows(View view, String text) {
        // A match needs the whole text, compared exactly; a text that only contains the words does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // A depth-first walk over the children, stopping at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // A non-text leaf, or a group with no matching descendant, gives false.
        return false;
    }
}
