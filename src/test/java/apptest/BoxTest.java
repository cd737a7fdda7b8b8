package apptest;

import com.belritix.designstudiolib.activities.Project;

import data.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import standin.box.BoxStandIn;

/**
 * What the tests against the box share: a fresh box stand-in before each test, and after it the
 * Project they started destroyed, the box stopped and the session left empty.
 */
public abstract class BoxTest {

    protected BoxStandIn box;
    protected ActivityController<Project> controller;

    @Before
    public void startBox() throws Exception {
        BoxStandIn.stop();
        box = BoxStandIn.start();
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BoxStandIn.stop();
        Session.reset();
    }
}
