package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;

import core.provider.AppContentProvider;

import data.Session;

import java.io.File;
import java.util.ArrayList;

import model.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Tables;
import standin.cloud.CloudStandIn;
import standin.cloud.DemoDatabase;

/**
 * The demo against the cloud stand-in: the DEMO tile asks the cloud for the demo's version,
 * downloads the demo database, and opens the demo's users, then each one's project, with no box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class DemoTest {

    /**
     * Every activity a test starts, in start order, so tearDown can destroy each one.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Stops any cloud an earlier test left running.
        CloudStandIn.stop();
        CloudStandIn.start();
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        CloudStandIn.stop();
        Session.reset();
    }

    @Test
    public void theDemoTileDownloadsTheDemoDatabaseAndOpensTheDemoProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the boxes SplashScreen hands on: none found yet, and the demo
        ArrayList<Box> boxes = new ArrayList<>();
        // The demo is a box whose address and name are both DEMO, with no uuid.
        boxes.add(new Box(0, "DEMO", 0, 0, "DEMO", null, true, false, 2, 2, -1));
        BoxDiscover discover = start(BoxDiscover.class, new Intent(app, BoxDiscover.class).putExtra(BoxDiscover.BOXES_TAG, boxes));

        final RecyclerView tiles = discover.findViewById(R.id.recycler_view);
        // One tile only: no box is found, so the demo is the only entry.
        AppTest.waitFor(() -> tiles.getChildCount() == 1);
        // The click goes to the tile's inner group, not to the tile's root view.
        tiles.getChildAt(0).findViewById(R.id.vMainViewGroup).performClick();

        // a first demo: the app offers to download it
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the demo's users, from the downloaded database
        UserSiteConnection users = start(UserSiteConnection.class, UserSiteConnectionTest.next(discover, UserSiteConnection.class));
        // The version is read from the demo.sql that the cloud serves. The app must keep that same
        // number under CurrentVersion. The default 0 makes a missing value fail.
        int version = DemoDatabase.version(new File(Tables.dir(), "demo.sql"));
        assertEquals(version, discover.getPreferences(Activity.MODE_PRIVATE).getInt("CurrentVersion", 0));
        // File.length() is 0 for a missing file, so this checks the file both exists and has
        // content.
        assertTrue(new File(app.getDir("DEMO", 0), "dbDEMO.sqlite").length() > 0);
        assertTrue(Session.getInstance().isDemo());

        UserSiteConnectionTest.userTile(users, "Alice").performClick();

        // her demo project, read from the demo database
        final Project project = start(Project.class, UserSiteConnectionTest.next(users, Project.class));
        AppTest.waitFor(() -> project.getProjectData() != null && project.getProjectData().getPages().size() == 3);
        assertEquals("Garden", project.getProjectData().getPages().get(2).getLabel());
        assertTrue(Session.getInstance().isDemo());

        // the guest has a demo project of her own
        UserSiteConnectionTest.userTile(users, "Guest").performClick();
        final Project guest = start(Project.class, UserSiteConnectionTest.next(users, Project.class));
        AppTest.waitFor(() -> guest.getProjectData() != null && "PROJ_2".equals(guest.getProjectData().getProject().getProjectKey())
                && guest.getProjectData().getPages().size() == 1);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
