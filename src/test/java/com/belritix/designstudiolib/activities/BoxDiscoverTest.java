package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.adapter.BoxDiscoverListAdapter;
import com.belritix.designstudiolib.db.BelritixDesignStudioOpenHelper;
import com.belritix.designstudiolib.db.dao.FavoriteBoxDAL;
import com.belritix.designstudiolib.fragments.dialog.InformationsDialog;

import core.provider.AppContentProvider;

import data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.Box;
import model.site.SiteDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

/**
 * The box chooser against the box and cloud stand-ins: a box found on the LAN, a box typed in and
 * kept as a named favourite, the remote access through the cloud's port map, the version and uuid
 * check before the user grid, and the app's information.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class, qualifiers = "w1280dp-h800dp-land")
public class BoxDiscoverTest {

    private Context app;
    /**
     * Kept so tearDown can run the lifecycle back down; it stays null if a test fails before
     * open(), which tearDown checks.
     */
    private ActivityController<BoxDiscover> controller;
    /**
     * Set by open(); every view lookup in the tests and helpers goes through this activity.
     */
    private BoxDiscover discover;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // each test is a fresh install; the open database helper would outlive it in this JVM
        ReflectionHelpers.setStaticField(BelritixDesignStudioOpenHelper.class, "databaseHelper", null);
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CloudStandIn.stop();
        BoxStandIn.stop();
        // Session is a process-wide singleton that the tests assert on, so it is reset here;
        // otherwise one test's hostname, ports or uuid would be seen by the next.
        Session.reset();
    }

    @Test
    public void aBoxOnTheLanAppearsInTheList() throws Exception {
        // The returned instance's model gives the uuid that the listed box must carry.
        BoxStandIn box = BoxStandIn.start();
        // discovery runs on Wi-Fi only
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, subtype 0, availability and the
        // coarse state, so the shadow reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open();

        // Discovery finishes in the background, so the test polls until a tile with this name is
        // laid out; this test neither types nor stores the name.
        AppTest.waitFor(() -> item("Home box") != null);
        Box found = box(item("Home box"));
        // BoxStandIn runs in the same JVM, so the box is found on the loopback address.
        assertEquals("127.0.0.1", found.getHostname());
        assertEquals(box.model.info().get("Uuid"), found.getUuid());
        // A box found by discovery is listed, but it is not pinned.
        assertFalse(found.isFavorite());
    }

    @Test
    public void aTypedBoxIsPinnedWithANameRenamedAndUnpinned() {
        // No favourite is stored yet, so open() passes an empty list.
        open();
        final FavoriteBoxDAL favorites = new FavoriteBoxDAL(app);
        // No box runs in this test; 8443 and 8090 only fill the port fields, which is enough for
        // pinning.
        type("127.0.0.1", "8443", "8090");

        // pin it, with a name
        discover.findViewById(R.id.ivFavorite).performClick();
        ((EditText) discover.findViewById(R.id.etBoxIPName)).setText("Living room box");
        // The pin is written by background work, so the test waits for the named tile before it
        // reads the database.
        discover.findViewById(R.id.ivValidatePin).performClick();
        AppTest.waitFor(() -> item("Living room box") != null);
        // The DAO is read with false here and with true below; both reads see the single pinned
        // row until the long press.
        List<Box> pinned = favorites.getAll(false);
        assertEquals(1, pinned.size());
        assertEquals("127.0.0.1", pinned.get(0).getHostname());
        assertTrue(pinned.get(0).isFavorite());

        // rename it from its edit icon
        View tile = item("Living room box");
        // The edit icon is shown on a pinned tile and opens the pin editor with the stored name
        // already filled in.
        View edit = tile.findViewById(R.id.ivBoxInfo);
        assertTrue(edit.isShown());
        edit.performClick();
        EditText name = discover.findViewById(R.id.etBoxIPName);
        assertEquals("Living room box", name.getText().toString());
        name.setText("Home");
        discover.findViewById(R.id.ivValidatePin).performClick();
        // The rename updates the existing row: the name changes while the count stays at one, so
        // no second row was inserted.
        AppTest.waitFor(() -> "Home".equals(favorites.getAll(false).get(0).getFriendlyName()));
        assertEquals(1, favorites.getAll(true).size());

        // a long press unpins it
        tile.performLongClick();
        // The long press goes to the tile found before the rename, and the row is deleted from the
        // database in the background.
        AppTest.waitFor(() -> favorites.getAll(true).isEmpty());
    }

    @Test
    public void easylifeReachesAStoredBoxThroughTheCloudPortMap() throws Exception {
        BoxStandIn box = BoxStandIn.start();
        CloudStandIn.start();
        // a box stored on an earlier visit, at an address that is no longer its own
        Box stored = new Box(0, "oldbox.invalid", 8443, 8090, "Holiday box", box.model.info().get("Uuid"), true, false, 1, 1, 1);
        // This must happen before open(), which reads the favourites into the intent.
        new FavoriteBoxDAL(app).insert(stored);
        open();

        // In easylife mode the wait needs both the tile and its ivEasylife mark before the click
        // can connect through the cloud.
        discover.findViewById(R.id.ibEasylife).performClick();
        AppTest.waitFor(() -> item("Holiday box") != null && item("Holiday box").findViewById(R.id.ivEasylife).isShown());
        item("Holiday box").performClick();

        AppTest.waitFor(() -> shadowOf(discover).peekNextStartedActivity() != null);
        assertEquals(UserSiteConnection.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
        assertEquals("127.0.0.1", Session.getInstance().getHostname());
        assertEquals(box.wsPort(), Session.getInstance().getPortWS());
        assertEquals(box.socketPort(), Session.getInstance().getPortSocket());
    }

    @Test
    public void aLongPressTakesTheDemoBoxAndAnEasylifeBoxOffTheList() {
        // Neither a box nor the cloud runs here, and the uuid matches no box; the tile still gets
        // its easylife mark, next to the demo box.
        new FavoriteBoxDAL(app).insert(new Box(0, "oldbox.invalid", 8443, 8090, "Holiday box", "UUID-HOLIDAY", true, false, 1, 1, 1));
        open();
        discover.findViewById(R.id.ibEasylife).performClick();
        // The demo tile's name is read from the app's resources, so the lookup matches whatever
        // that string resolves to.
        final String demo = app.getString(R.string.DEMO_FIRST_VERSION_TITLE);
        AppTest.waitFor(() -> item(demo) != null && item("Holiday box") != null && item("Holiday box").findViewById(R.id.ivEasylife).isShown());

        item(demo).performLongClick();
        item("Holiday box").performLongClick();
        // Both long presses come before a single idle, which moves the main looper's clock on by
        // one second so the removals and the new layout run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // the list is laid out again without them
        assertNull(item(demo));
        assertNull(item("Holiday box"));
        // A count of zero shows that these two tiles were the list's only entries in this mode.
        assertEquals(0, ((RecyclerView) discover.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void connectingChecksTheBoxAndKeepsItsUuidBeforeTheUserGrid() throws Exception {
        BoxStandIn box = BoxStandIn.start();
        open();
        // The box's real ports are typed as text because the fields are EditTexts.
        type("127.0.0.1", String.valueOf(box.wsPort()), String.valueOf(box.socketPort()));

        discover.findViewById(R.id.ivValidateConnection).performClick();

        AppTest.waitFor(() -> shadowOf(discover).peekNextStartedActivity() != null);
        Intent users = shadowOf(discover).getNextStartedActivity();
        assertEquals(UserSiteConnection.class.getName(), users.getComponent().getClassName());
        // The cast is unchecked; the extra holds the serialized list of SiteDescriptor, and SITE_1
        // is the first site BoxStandIn reports.
        ArrayList<SiteDescriptor> sites = (ArrayList<SiteDescriptor>) users.getSerializableExtra(BoxDiscover.SITES_TAG);
        assertEquals("SITE_1", sites.get(0).getSite_key());
        // the uuid the box gave is kept with the box, which is not pinned
        String uuid = box.model.info().get("Uuid");
        assertEquals(uuid, Session.getInstance().getUuid());
        // The box is stored under its uuid even though the user never pinned it, and its row says
        // it is not a favourite.
        Box kept = new FavoriteBoxDAL(app).getByUuid(uuid);
        assertEquals("127.0.0.1", kept.getHostname());
        assertFalse(kept.isFavorite());
    }

    @Test
    public void aBoxLostAfterItsCheckLeavesTheNextConnectionChecked() throws Exception {
        BoxStandIn box = BoxStandIn.start();
        open();
        type("127.0.0.1", String.valueOf(box.wsPort()), String.valueOf(box.socketPort()));
        discover.findViewById(R.id.ivValidateConnection).performClick();
        // the box answers the version and uuid checks, then goes away before its sites are asked for
        FavoriteBoxDAL favorites = new FavoriteBoxDAL(app);
        String uuid = box.model.info().get("Uuid");
        // This polls the database up to 300 times at 100 ms, about 30 seconds, for the row written
        // after the uuid check; if the row never appears the loop just ends and the later
        // assertions decide.
        for (int i = 0; i < 300 && favorites.getByUuid(uuid) == null; i++) {
            Thread.sleep(100);
        }
        // Stopping the box here interrupts the first attempt, and idling delivers whatever that
        // attempt posted to the main thread.
        BoxStandIn.stop();
        ShadowLooper.idleMainLooper();

        // a new attempt is still checked, and told that no box answers
        discover.findViewById(R.id.ivValidateConnection).performClick();
        // The second click starts a new check, finds no box, and ends in the unable-to-connect
        // dialog rather than reusing the first attempt's result.
        AppTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.UNABLE_TO_CONNECT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither attempt started UserSiteConnection.
        assertNull(shadowOf(discover).getNextStartedActivity());
    }

    @Test
    public void anEmptyAddressSendsNothing() {
        // no box runs: any request would end in the unable-to-connect dialog
        open();
        // With an empty address the validate icon is hidden, and the GO action on the last field
        // is the other way to connect, which must send nothing too.
        type("", "8443", "8090");
        assertFalse(discover.findViewById(R.id.ivValidateConnection).isShown());
        ((EditText) discover.findViewById(R.id.etBoxIPPortSocket)).onEditorAction(EditorInfo.IME_ACTION_GO);

        // an address of blanks only: the app's own message
        type("   ", "8443", "8090");
        // Three blanks are not an empty string, so this click reaches the address check that
        // rejects them with a toast.
        discover.findViewById(R.id.ivValidateConnection).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.wrong_remote_address), ShadowToast.getTextOfLatestToast());
        // No dialog, no started activity and a hidden loading icon together show that no request
        // went out and that no spinner was left running.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(discover).getNextStartedActivity());
        assertFalse(discover.findViewById(R.id.loadingIcon).isShown());
    }

    @Test
    public void theInfoIconShowsTheAppVersion() {
        open();

        discover.findViewById(R.id.ibInfo).performClick();
        ShadowLooper.idleMainLooper();

        InformationsDialog info = null;
        // All fragments are scanned by type, and the last match wins; if none is found, info stays
        // null and the next line fails.
        for (Fragment f : discover.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationsDialog) {
                info = (InformationsDialog) f;
            }
        }
        assertTrue(info.getDialog().isShowing());
        TextView version = info.getView().findViewById(R.id.tvInformation);
        // endsWith checks only the version at the end and leaves the label before it unchecked.
        assertTrue(version.getText().toString().endsWith(" 2.2.6-106"));
        TextView requirement = info.getView().findViewById(R.id.tvRequirement);
        assertTrue(requirement.getText().toString().contains(app.getString(R.string.app_name_ds)));
    }

    /** Opens the box chooser as SplashScreen does, with the favourite boxes. */
    private void open() {
        Intent intent = new Intent(app, BoxDiscover.class);
        // This is the same list the DAO returns at that moment, so a row inserted after this call
        // does not reach the activity.
        intent.putExtra(BoxDiscover.BOXES_TAG, new FavoriteBoxDAL(app).getAll(false));
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        controller = Robolectric.buildActivity(BoxDiscover.class, intent).setup();
        discover = controller.get();
        // Idling runs the work posted during startup, such as filling the list.
        ShadowLooper.idleMainLooper();
    }

    private void type(String address, String portWS, String portSocket) {
        ((EditText) discover.findViewById(R.id.etBoxIPAddress)).setText(address);
        ((EditText) discover.findViewById(R.id.etBoxIPPortWS)).setText(portWS);
        ((EditText) discover.findViewById(R.id.etBoxIPPortSocket)).setText(portSocket);
        // Idling lets work posted by the text changes run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The list's tile showing this box name, or null. */
    private View item(String name) {
        RecyclerView list = discover.findViewById(R.id.recycler_view);
        // Only laid-out children are searched, so a box scrolled out of view gives null; the first
        // match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = list.getChildAt(i).findViewById(R.id.tvBoxName);
            // contentEquals compares by content, so a styled CharSequence from getText still
            // matches.
            if (tvName != null && name.contentEquals(tvName.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Box box(View item) {
        RecyclerView list = discover.findViewById(R.id.recycler_view);
        // The view must be a current child of the list; otherwise its adapter position is -1 and
        // getItem gets an invalid index.
        return ((BoxDiscoverListAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(item));
    }
}
