package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.painter.PainterView;
import com.belritix.designstudiolib.fragments.DeviceTemplate;
import com.belritix.designstudiolib.fragments.dialog.PasswordDialog;

import data.Session;
import data.history.request.GetAllUnitObjectListRequest;
import data.room.request.GetObjectAccessListRequest;

import java.util.ArrayList;
import java.util.List;

import net.gartania.coreservices.request.ExecuteOneActionRequest;
import net.rentarex.RequestResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.box.Soap;

/**
 * What the box pushes on the socket to the main screen (states, page jumps, refreshes), its
 * session (a sleep, an expired session, a password it asks for) and a lost socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class ProjectNotificationTest extends BoxTest {

    @Before
    public void setUp() throws Exception {
        // Fills Session as UserSiteConnection would, because Project is started directly, with no
        // login screen before it.
        ProjectTest.logIn(box);
    }

    @Test
    public void theBoxSendsTheAppToAPageOrToADevicesRemotePage() {
        // the ceiling light has a remote page, made from the box's light template
        box.model.t.first("DEMODevice", "Key", "DEVC_1").put("PageClsid", "CLSID-PAGE-LIGHT");
        // The PageClsid is set before the start so that the project Project loads already holds
        // it.
        Project project = start();

        box.model.gotoPage("PAGE_3");
        ProjectTest.waitForPage(project, "PAGE_3");

        // The remote page is found by class and tagged with the device's PageClsid, so the tag
        // shows which template was used.
        box.model.gotoDevice("DEVC_1", "USER_1");
        DeviceTemplate remote = ProjectTest.waitForFragment(project, DeviceTemplate.class);
        assertEquals("CLSID-PAGE-LIGHT", remote.getTag());
    }

    @Test
    public void aPageChangedOnTheBoxIsReloaded() {
        Project project = start();

        // The label changes only in the box's table; the PAGE_CHANGED push is what makes the app
        // fetch it again.
        box.model.t.first("DEMOPage", "Key", "PAGE_3").put("Label", "Terrace");
        box.model.changed("PAGE_CHANGED", "PAGE_3");

        AppTest.waitFor(() -> ProjectTest.texts(ProjectTest.rooms(project)).contains("Terrace"));
    }

    @Test
    public void afterASleepTheAppLogsInAgainAndStartsAfreshOnAProjectThatChanged() throws Exception {
        Project project = start();
        // Kept so the test can show that a new session was opened rather than the old one reused.
        String sessionKey = Session.getInstance().getSessionKey();

        // two seconds asleep (the app compares whole seconds of the wall clock)
        controller.pause().stop();
        // The change is made while Project is stopped, so only the return from sleep can bring it
        // in.
        Thread.sleep(2000);
        box.model.t.first("DEMOPage", "Key", "PAGE_3").put("Label", "Terrace");
        box.model.changed("PAGE_CHANGED", "PAGE_3");
        controller.restart().resume();

        // Project does not reload in place: it finishes and starts a fresh Project with a new
        // session key.
        AppTest.waitFor(project::isFinishing);
        assertNotEquals(sessionKey, Session.getInstance().getSessionKey());
        Intent next = shadowOf(project).getNextStartedActivity();
        assertEquals(Project.class.getName(), next.getComponent().getClassName());
        // The old controller is destroyed here, because BoxTest's teardown only destroys the one
        // left in the field after the reassignment.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Project.class, next).setup();
        // A null page key accepts whatever page the new Project opens first.
        ProjectTest.waitForPage(controller.get(), null);
        assertTrue(ProjectTest.texts(ProjectTest.rooms(controller.get())).contains("Terrace"));
    }

    @Test
    public void aProtectedCommandAsksForThePasswordAndIsSentAgainWithIt() {
        // Marks DEVC_1 as protected by the password 4321 in the box before Project loads.
        box.model.t.add("BoxProtectedDevice", Soap.map("DeviceKey", "DEVC_1", "Password", "4321"));
        Project project = start();
        // Room index 2 of the room bar is the Garden page, PAGE_3, whose painter view commands the
        // light.
        ProjectTest.openRoom(project, 2, "PAGE_3");

        ProjectTest.tap(AppTest.find(project.getCurrentFragment().getView(), PainterView.class));

        PasswordDialog dialog = ProjectTest.waitForFragment(project, PasswordDialog.class);
        // The box has not run the command while the password is pending.
        assertEquals("0", light());
        EditText password = dialog.getView().findViewById(R.id.etCurrentPassword);
        password.setText("4321");
        // The editor action submits the dialog, so the command is sent again with 4321.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppTest.waitFor(() -> "1".equals(light()));
    }

    @Test
    public void anExpiredSessionIsOpenedAgainAndTheCommandGoesThrough() {
        Project project = start();
        ProjectTest.openRoom(project, 2, "PAGE_3");
        String sessionKey = Session.getInstance().getSessionKey();
        // The session is ended on the box side only, so the app still holds the old key when it
        // taps.
        box.model.logout(sessionKey);

        ProjectTest.tap(AppTest.find(project.getCurrentFragment().getView(), PainterView.class));

        // (requests already under way with the old key log in again too)
        AppTest.waitFor(() -> "1".equals(light()) && Session.getInstance().getSessionKey() != null);
        // The command succeeds only after a new login, shown by the changed key.
        assertNotEquals(sessionKey, Session.getInstance().getSessionKey());
    }

    @Test
    public void aCommandSentWithAnEndedSessionIsAnsweredOnceWhenItWentThrough() {
        start();
        // The call below is made without any UI, so its callback receives every answer the request
        // gives.
        box.model.logout(Session.getInstance().getSessionKey());
        List<RequestResponse> answers = new ArrayList<>();

        // The empty second argument is passed as it stands.
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs("DEVC_1", "", "CLSID-ACTION-ON"),
                (args, response) -> answers.add(response));

        // The wait ends on a successful last answer, so a failure answered first would still leave
        // two entries and fail the count below.
        AppTest.waitFor(() -> "1".equals(light()) && !answers.isEmpty() && answers.get(answers.size() - 1).isSuccessful);
        // one answer, so a caller such as the scenario list reports no failure before the success
        assertEquals(1, answers.size());
    }

    @Test
    public void requestsSentWithTheEndedKeyGoThroughAfterAnotherOneLoggedInAgain() throws Exception {
        start();
        String ended = Session.getInstance().getSessionKey();
        // the key in the URL's first parameter, and in the posted content
        GetObjectAccessListRequest lateGet = new GetObjectAccessListRequest("USER_1");
        // Both requests are built before the logout, so they carry the ended key.
        GetAllUnitObjectListRequest latePost = new GetAllUnitObjectListRequest();
        box.model.logout(ended);
        // another request finds the session ended first and logs in again
        new GetObjectAccessListRequest("USER_1").execute();
        // The shared session already holds a new key before the late requests run.
        assertNotEquals(ended, Session.getInstance().getSessionKey());

        Thread get = new Thread(lateGet::execute);
        Thread post = new Thread(latePost::execute);
        // Daemon threads, so a request that hangs cannot keep the test JVM alive after the
        // 20-second joins give up.
        get.setDaemon(true);
        post.setDaemon(true);
        get.start();
        post.start();
        get.join(20000);
        post.join(20000);
        // A thread still alive after its join means its request never came back.
        assertFalse(get.isAlive() || post.isAlive());
        assertNotNull(lateGet.getResults());
        assertNotNull(latePost.getResults());
    }

    @Test
    public void aLostSocketSendsTheUserBackToTheBoxes() {
        Project project = start();

        // Stopping the push socket makes Project give up on the box.
        box.stopPush();

        // five tries to connect again, then the box list
        AppTest.waitFor(project::isFinishing);
        Intent next = shadowOf(project).getNextStartedActivity();
        // Project finishes into BoxDiscover and flags the disconnection with the
        // PROJECT_DISCONNECTED extra.
        assertEquals(BoxDiscover.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("PROJECT_DISCONNECTED", false));
    }

    private Project start() {
        // startProject also waits for the first page and taps away the welcome picture, so every
        // test starts from a usable main screen.
        controller = ProjectTest.startProject();
        return controller.get();
    }

    private String light() {
        // The light state of DEVC_1 in the box's DEMOFeedback table, read from the Valeur column;
        // the tests expect "0" before a command and "1" after it.
        return box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", "CLSID-STATE-LIGHT").get("Valeur");
    }
}
