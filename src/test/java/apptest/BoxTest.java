package apptest;

import com.belritix.designstudiolib.activities.Project;

import data.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.box.BoxStandIn;

/**
 * What the tests against the box share: a fresh box stand-in before each test, Project started
 * for a user of its first site, and after it the Project destroyed, the box stopped and the
 * session left empty.
 */
public abstract class BoxTest {

    protected BoxStandIn box;
    protected ActivityController<Project> controller;

    @Before
    public void startBox() throws Exception {
        // Stops any box an earlier test left running, so each test starts with a fresh one.
        BoxStandIn.stop();
        box = BoxStandIn.start();
    }

    /** Logs the user in as UserSiteConnection leaves it, starts Project and waits for its first page. */
    protected Project start(String userKey, String password) {
        try {
            AppTest.logIn(box, "SITE_1", userKey, password);
        } catch (Exception e) {
            // A failed log-in fails the test, so callers need no throws clause.
            throw new AssertionError(e);
        }
        AppTest.setUser(box, "SITE_1", userKey);
        controller = Robolectric.buildActivity(Project.class).setup();
        Project project = controller.get();
        AppTest.waitFor(() -> project.getCurrentFragment() != null && project.getCurrentFragment().isWidgetsPopulated());
        return project;
    }

    @After
    public void stopAll() {
        // Null when the test never started Project.
        if (controller != null) {
            // Paused, stopped and destroyed in the order an activity leaves the screen.
            controller.pause().stop().destroy();
        }
        BoxStandIn.stop();
        Session.reset();
    }
}
