/*
 * Walks the login path against a BoxStandIn started fresh for each test: BoxDiscover,
 * UserSiteConnection, the password and site dialogs, Project, and SplashScreen at the next start.
 * Every activity is opened through start(), which records its controller so closeAll() can destroy
 * them, in tearDown or halfway through a test to act as the app's next start. next() waits for the
 * Intent that an activity starts once its background work ends and checks its target class, and
 * that Intent is passed to start() to open the following screen. Assertions read the box's model
 * tables for what the box stored, Session for what the app holds in memory, and the DAOs and
 * preferences for what was saved on the device.
 */
package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.db.dao.CredentialBoxDAL;
import com.belritix.designstudiolib.db.dao.FavoriteBoxDAL;
import com.belritix.designstudiolib.fragments.dialog.SiteDialog;
import com.belritix.designstudiolib.fragments.dialog.UserSitePasswordDialog;
import com.belritix.designstudiolib.model.Language;
import com.belritix.designstudiolib.model.requests.site.WSSiteRequest;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;

import core.LocaleManager;
import core.provider.AppContentProvider;

import data.Session;

import helpers.SecurePreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

import standin.box.BoxStandIn;

/**
 * Getting in against the box stand-in: the box typed in BoxDiscover, the sites and the user grid
 * of UserSiteConnection, the password dialog (typed or saved password, password and language
 * change), the box's terms, auto-connection at the next start, and the Project that loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class UserSiteConnectionTest {

    /**
     * Reassigned in each setUp; its model tables are read through t.first and t.where to check
     * what the app wrote to the box.
     */
    private BoxStandIn box;
    private Application app;
    /**
     * Holds every controller that start() built, in order, so closeAll() can tear all of them
     * down.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Stopped before the start, so each test works against a box started just for it.
        BoxStandIn.stop();
        box = BoxStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);
    }

    @After
    public void tearDown() {
        closeAll();
        BoxStandIn.stop();
        // Session is a process-wide singleton; without this reset, one test's site, user and
        // session key would still be there in the next test.
        Session.reset();
    }

    @Test
    public void aTypedBoxAddressLeadsThroughTheUsersAndTheirPasswordsToTheProject() {
        // The empty favourites list leaves the typed address as the only way to reach the box.
        BoxDiscover discover = start(BoxDiscover.class, new Intent(app, BoxDiscover.class).putExtra(BoxDiscover.BOXES_TAG, new ArrayList<Box>()));
        ((EditText) discover.findViewById(R.id.etBoxIPAddress)).setText("127.0.0.1");
        ((EditText) discover.findViewById(R.id.etBoxIPPortWS)).setText(String.valueOf(box.wsPort()));
        ((EditText) discover.findViewById(R.id.etBoxIPPortSocket)).setText(String.valueOf(box.socketPort()));
        // Validation queries the box in the background and then starts UserSiteConnection, which
        // next() waits for.
        discover.findViewById(R.id.ivValidateConnection).performClick();

        // the box's default site and its users
        UserSiteConnection users = start(UserSiteConnection.class, next(discover, UserSiteConnection.class));
        // SITE_1 is the site the box gives as its default, and "Home" is the box name shown above
        // the grid.
        assertEquals("SITE_1", Session.getInstance().getSiteKey());
        assertEquals("Home", ((TextView) users.findViewById(R.id.tvBoxName)).getText().toString());

        // Alice has a password and none is saved: the app asks for it
        userTile(users, "Alice").performClick();
        // passwordDialog waits until the box's languages are in the selector, so the dialog has
        // finished loading before the fields are filled.
        View dialog = passwordDialog(users);
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText("1234");
        ((Switch) dialog.findViewById(R.id.swRemember)).setChecked(true);
        dialog.findViewById(R.id.ivLogin).performClick();
        next(users, Project.class);
        // With swRemember on, the successful login saved the password under the site and user
        // pair.
        assertEquals("1234", new CredentialBoxDAL(app).getPassword("SITE_1", "USER_1"));

        // the saved password now logs her in at a tap
        userTile(users, "Alice").performClick();
        Intent project = next(users, Project.class);
        // With a saved password no dialog is opened, so no fragment has the passFragment tag.
        assertNull(users.getSupportFragmentManager().findFragmentByTag("passFragment"));

        // Project loads her project once its push socket is connected
        final Project main = start(Project.class, project);
        // The wait ends when the page count equals the number of the box's DEMOPage rows for
        // PROJ_1.
        AppTest.waitFor(() -> main.getProjectData() != null && main.getProjectData().getPages().size() == box.model.t.where("DEMOPage", "ProjectKey", "PROJ_1").size());
        int i = 0;
        // This walks the box's rows and the app's pages together, so it checks that the app keeps
        // the box's page order as well as the labels.
        for (Map<String, String> page : box.model.t.where("DEMOPage", "ProjectKey", "PROJ_1")) {
            assertEquals(page.get("Label"), main.getProjectData().getPages().get(i++).getLabel());
        }
    }

    @Test
    public void theSiteSwitcherShowsTheUsersOfTheSiteChosen() {
        UserSiteConnection users = users("SITE_1");
        // This waits until the first site's grid is laid out before the switch, so the later
        // absence of Alice means something.
        userTile(users, "Alice");

        users.findViewById(R.id.vSiteContainer).performClick();
        SiteDialog dialog = (SiteDialog) dialog(users, SiteDialog.class);
        ListView sites = dialog.getView().findViewById(R.id.listviewperso);
        assertEquals(2, sites.getCount());
        // Item 1 of the two is SITE_2, whose only user is Bob.
        shadowOf(sites).performItemClick(1);

        userTile(users, "Bob");
        assertEquals("SITE_2", Session.getInstance().getSiteKey());
        // The switch replaced the pager's content: Alice's tile is gone, not just added to.
        assertNull(tile(users.findViewById(R.id.viewpager), "Alice"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void theUserGridIsShapedForTheUsersOfTheSiteChosen() {
        UserSiteConnection users = users("SITE_1");
        // Alice and Guest: two columns on one row
        assertEquals(2, gridOf(userTile(users, "Alice")).getNumColumns());

        users.findViewById(R.id.vSiteContainer).performClick();
        shadowOf((ListView) dialog(users, SiteDialog.class).getView().findViewById(R.id.listviewperso)).performItemClick(1);
        // Bob alone: one column
        assertEquals(1, gridOf(userTile(users, "Bob")).getNumColumns());
    }

    @Test
    public void aRecycledUserCellShowsAndLogsInTheUserOfItsNewPlace() {
        UserSiteConnection users = users("SITE_1");
        View alice = userTile(users, "Alice");
        GridView grid = gridOf(alice);
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted from Alice's adapter position; then 1 minus that position picks the other of
        // the two places (0 gives 1, 1 gives 0), and Alice's cell is handed to getView to be
        // rebound for it.
        View aliceCell = grid.getChildAt(grid.getPositionForView(alice) - grid.getFirstVisiblePosition());

        // the grid hands Alice's cell back for Guest's place
        View cell = grid.getAdapter().getView(1 - grid.getPositionForView(alice), aliceCell, grid);
        assertEquals(app.getString(R.string.guest), ((TextView) cell.findViewById(R.id.tvUsername)).getText().toString());
        // Guest has no password: a tap logs her in
        cell.findViewById(R.id.vForeground).performClick();
        // The tap on the rebound cell logs in Guest, USER_2, not the user the cell showed before.
        next(users, Project.class);
        assertEquals("USER_2", Session.getInstance().getUserKey());
    }

    private static GridView gridOf(View tile) {
        View view = tile;
        // The loop has no end check, so the tile must sit inside a GridView.
        while (!(view instanceof GridView)) {
            view = (View) view.getParent();
        }
        return (GridView) view;
    }

    @Test
    public void aLongPressChangesTheUsersPasswordAndLanguage() {
        UserSiteConnection users = users("SITE_1");
        // A long press opens the dialog in change mode, in which the new-password field is
        // visible.
        View dialog = longPress(users, "Alice");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etNewPassword).getVisibility());

        // the box's languages; French is picked
        Spinner languages = dialog.findViewById(R.id.spLanguageSelector);
        assertEquals(2, languages.getCount());
        // Index 1 of the box's two languages is French, fr.
        assertEquals("fr", ((Language) languages.getItemAtPosition(1)).getLanguageCLSID());
        languages.setSelection(1);
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText("1234");
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText("5678");
        ((EditText) dialog.findViewById(R.id.etPasswordConfirm)).setText("5678");
        dialog.findViewById(R.id.ivLogin).performClick();

        // the box took the new password and the language, and she is logged in with them
        Intent project = next(users, Project.class);
        // the lifted finger did not tap: no other password dialog was opened
        assertNull(users.getSupportFragmentManager().findFragmentByTag("passFragment"));
        // The box's own tables now hold the new password and the language for USER_1, and Session
        // holds the language as well.
        assertEquals("5678", box.model.t.first("BoxUserPassword", "UserKey", "USER_1").get("Password"));
        assertEquals("fr", box.model.t.first("DEMOUsers", "Key", "USER_1").get("languageClsid"));
        assertEquals("fr", Session.getInstance().getLang_clsid_deft());

        // the project's texts come in French
        final Project main = start(Project.class, project);
        AppTest.waitFor(() -> main.getProjectData() != null && main.getProjectData().getPages().size() == box.model.t.where("DEMOPage", "ProjectKey", "PROJ_1").size());
        // After Project loads, LocaleManager resolves the box's labels in the language now set for
        // the user.
        assertEquals("Annuler", LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"));
    }

    @Test
    public void aPasswordChangeWithTheNewPasswordLeftEmptyShowsTheErrorAndKeepsThePassword() {
        UserSiteConnection users = users("SITE_1");
        View dialog = longPress(users, "Alice");
        // only the current password is typed
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText("1234");
        final ImageView login = dialog.findViewById(R.id.ivLogin);
        login.performClick();

        // Failure shows only as the login icon's drawable; the shadow reports which resource that
        // drawable was created from.
        AppTest.waitFor(() -> shadowOf(login.getDrawable()).getCreatedFromResId() == R.drawable.login_error);
        // The box still holds the old password, and no activity was started.
        assertEquals("1234", box.model.t.first("BoxUserPassword", "UserKey", "USER_1").get("Password"));
        assertNull(shadowOf(users).getNextStartedActivity());
    }

    @Test
    public void autoConnectionSetInTheProjectLogsInStraightAtTheNextStart() throws Exception {
        // what her earlier logins left: the box among the favourites, her password remembered
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        // The favourite row uses the box's real ports and uuid, so a later start can reach it at
        // 127.0.0.1.
        String uuid = box.model.info().get("Uuid");
        Session.getInstance().setUuid(uuid);
        new FavoriteBoxDAL(app).insert(new Box(0, "127.0.0.1", box.wsPort(), box.socketPort(), "Home box", uuid, true, false, 2, 1, 1));
        new CredentialBoxDAL(app).update("SITE_1", "USER_1", "1234");

        // a long press on Home turns auto-connection on
        Project project = start(Project.class, new Intent(app, Project.class));
        // A long press on Home asks for confirmation, and the positive button stores the flag in
        // the preferences file named PREFS_CONNECTION, under a key of the same name.
        project.findViewById(R.id.ibMenuBarHome).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences(Project.PREFS_CONNECTION, 0).getBoolean(Project.PREFS_CONNECTION, false));

        // the next start of the app, whose terms were accepted at its first start
        closeAll();
        // Once the activities are destroyed and Session is reset, only what is stored on the
        // device carries over to the start below.
        Session.reset();
        // The accepted-terms flag is set in SplashScreen's secure preferences, so the splash
        // screen does not stop at the terms.
        new SecurePreferences(app, SplashScreen.PREFS_CONFIG, "SECURE_PREFS_KEY_PLACEHOLDER", true).put(SplashScreen.PREF_CGU, "true");
        SplashScreen splash = start(SplashScreen.class, new Intent(app, SplashScreen.class));

        // SplashScreen goes straight to Project, with neither BoxDiscover nor UserSiteConnection
        // in between.
        next(splash, Project.class);
        assertEquals("SITE_1", Session.getInstance().getSiteKey());
        assertEquals("USER_1", Session.getInstance().getUserKey());
        // The 40-character session key comes from a real login to the box at this start.
        assertEquals(40, Session.getInstance().getSessionKey().length());
    }

    @Test
    public void aUserWhoHasNotAcceptedTheBoxTermsIsSentToTheBoxPage() {
        UserSiteConnection users = users("SITE_2");
        userTile(users, "Bob").performClick();

        // For Bob on SITE_2 the app shows a support-library AlertDialog instead of logging him in.
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent page = shadowOf(users).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The positive button opens the box's https root on its WS port, and nothing else is
        // started.
        assertEquals("https://127.0.0.1:" + box.wsPort(), page.getDataString());
        assertNull(shadowOf(users).getNextStartedActivity());
        // No session key was set, so Bob was never logged in.
        assertNull(Session.getInstance().getSessionKey());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndNeitherLogsInNorSavesIt() {
        UserSiteConnection users = users("SITE_1");
        userTile(users, "Alice").performClick();
        View dialog = passwordDialog(users);
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText("4321");
        ((Switch) dialog.findViewById(R.id.swRemember)).setChecked(true);
        final ImageView login = dialog.findViewById(R.id.ivLogin);
        login.performClick();

        // Failure shows only as the login icon's drawable resource, so the test waits for that
        // change.
        AppTest.waitFor(() -> shadowOf(login.getDrawable()).getCreatedFromResId() == R.drawable.login_error);
        assertNull(shadowOf(users).getNextStartedActivity());
        assertTrue(((DialogFragment) dialog(users, UserSitePasswordDialog.class)).getDialog().isShowing());
        // Even with remember on, a wrong password is not saved, and the dialog stays open for
        // another try.
        assertNull(new CredentialBoxDAL(app).getPassword("SITE_1", "USER_1"));
        assertNull(Session.getInstance().getSessionKey());
    }

    /** UserSiteConnection as BoxDiscover opens it for the box's site: the sites, and the site's users. */
    private UserSiteConnection users(String siteKey) {
        Session session = Session.getInstance();
        session.setHostname("127.0.0.1");
        session.setPortWS(box.wsPort());
        session.setPortSocket(box.socketPort());
        // Session is filled the way BoxDiscover leaves it for a box reached on the local network.
        session.setNetworkAccessType(Session.NetworkAccessType.LOCAL);
        session.setSiteKey(siteKey);
        WSSiteRequest sites = new WSSiteRequest(app);
        // The results are read right after execute(), so the site and user requests must have
        // finished before the activity is built from them.
        sites.execute();
        WSUserRequest users = new WSUserRequest(app, "127.0.0.1", "" + box.wsPort(), siteKey);
        users.execute();
        return start(UserSiteConnection.class, new Intent(app, UserSiteConnection.class)
                .putExtra(BoxDiscover.SITES_TAG, sites.getResults()).putExtra(BoxDiscover.USER_TAG, users.getResults()));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the controller is
        // recorded for closeAll().
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private void closeAll() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Clearing the list stops a later closeAll() from running the lifecycle again on
        // controllers that were already destroyed.
        started.clear();
    }

    /** The next screen the activity starts, once its background work is done. */
    static Intent next(final Activity from, Class<? extends Activity> type) {
        // The wait peeks so that it consumes nothing; the get below removes the Intent, so the
        // next call waits for a new one.
        AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The tap target of the user's tile in the grid, once the grid is laid out. */
    static View userTile(UserSiteConnection users, final String nickname) {
        final View pager = users.findViewById(R.id.viewpager);
        final View[] tile = new View[1];
        // The one-element array lets the lambda hand out the tile it found while it polls.
        AppTest.waitFor(() -> (tile[0] = tile(pager, nickname)) != null);
        return tile[0];
    }

    private static View tile(View view, String nickname) {
        if (view.getId() == R.id.tvUsername && nickname.equals(((TextView) view).getText().toString())) {
            // The username text's grandparent holds the tap target vForeground; any view with the
            // tvUsername id must be a TextView for the cast above.
            return ((View) view.getParent().getParent()).findViewById(R.id.vForeground);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), nickname);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown dialog fragment of this type, once its view is made. */
    private static Fragment dialog(final UserSiteConnection users, final Class<? extends DialogFragment> type) {
        final Fragment[] dialog = new Fragment[1];
        AppTest.waitFor(() -> {
            for (Fragment f : users.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    // The last matching fragment with a view is kept.
                    dialog[0] = f;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** A finger held on the user's tile past the long-press time, then lifted: the password dialog. */
    private View longPress(UserSiteConnection users, String nickname) {
        View tile = userTile(users, nickname);
        long down = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) in the tile's own coordinates, and both events share the same
        // down time, so they form one gesture.
        tile.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the looper for the long-press timeout plus 100 ms lets the long-press check fire
        // before the finger is lifted.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        tile.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        return passwordDialog(users);
    }

    /** The password dialog's view, once the box's languages are in its selector. */
    private static View passwordDialog(UserSiteConnection users) {
        final View view = dialog(users, UserSitePasswordDialog.class).getView();
        // The adapter is set once the box's languages have loaded, and tests that read the
        // selector rely on that.
        AppTest.waitFor(() -> ((Spinner) view.findViewById(R.id.spLanguageSelector)).getAdapter() != null);
        return view;
    }
}
