package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.activities.BelritixWhatsNewDialog;
import com.belritix.asynchonous.UploadRoomPictureTask;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.detector.SmallDetectorDisp;
import com.belritix.designstudiolib.business.lighting.SmallLightingDisp;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;
import com.belritix.ui.picture.ServerPictureListDialog;

import core.LocaleManager;

import data.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.user.UserDescriptor;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Pictures;
import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

/**
 * The main screen against the box and cloud stand-ins: the user's project loads when the socket
 * connects, rooms are browsed from the room bar and a room's devices by category, a room gets a
 * new picture, the update page, what's new and log out. ProjectNotificationTest follows what the
 * box pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class ProjectTest extends BoxTest {

    @Before
    public void setUp() throws Exception {
        logIn(box);
    }

    @After
    public void tearDown() {
        CloudStandIn.stop();
    }

    @Test
    public void theSocketsConnectionLoadsTheUsersProject() {
        Project project = start();

        ProjectData data = project.getProjectData();
        assertEquals("PROJ_1", data.getProject().getProjectKey());
        assertEquals("PROJ_1", Session.getInstance().getProjectKey());
        assertEquals(150, Session.getInstance().getBoxVersionInt());
        assertEquals(Arrays.asList("Living room", "Kitchen", "Garden"), Arrays.asList(data.getPages().get(0).getLabel(),
                data.getPages().get(1).getLabel(), data.getPages().get(2).getLabel()));
        assertEquals("Lighting", data.getDeviceCategories().get("CLSID-DEVC-A-EC"));
        assertTrue(data.getWidgetTypesDefault().size() > 0);
        // the box's translations are in use
        assertEquals("Absence", LocaleManager.getLocalizedString("{CLSID-LBL-ABSENCE}"));
    }

    @Test
    public void theRoomBarOpensRoomsHomeGoesToTheDefaultPageAndBackToThePreviousOne() {
        Project project = start();
        assertEquals("PAGE_1", project.getCurrentPage().getPageKey());
        assertNotNull(AppTest.find(project.getCurrentFragment().getView(), SmallLightingDisp.class));

        openRoom(project, 2, "PAGE_3");
        assertEquals("Garden", ((TextView) rooms(project).getChildAt(2).findViewById(R.id.tvRoomName)).getText().toString());
        assertNotNull(AppTest.find(project.getCurrentFragment().getView(), SmallDetectorDisp.class));

        project.findViewById(R.id.ibMainMenuBarHome).performClick();
        waitForPage(project, "PAGE_1");

        project.onBackPressed();
        waitForPage(project, "PAGE_3");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void underAFingerTheRoomBarsTilesShowARoomOpenItsMenuAndTheBarSwipesClosed() {
        // the tests' touches go through the window's root: a tap on a room shows its page, and no menu
        Project project = start();
        openRoom(project, 2, "PAGE_3");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null));

        // a held press opens the room's picture menu; a swipe to the right closes the open bar
        chooseFromRoomMenu(project, 1, -1);
        finger(rooms(project).getChildAt(1), 200, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, project.findViewById(R.id.svRightRoom).getVisibility());
    }

    @Test
    public void theCategoryBarChoosesTheDevicesOfTheRoomsDeviceStrip() {
        // a seventh device in the living room: its devices are then shown one category at a time
        box.model.t.first("DEMODevice", "Key", "DEVC_16").put("RoomKey", "ROOM_1");
        Project project = start();
        ViewGroup strip = project.findViewById(R.id.llEquipement);
        AppTest.waitFor(() -> deviceKeys(strip).equals(Arrays.asList("DEVC_1", "DEVC_2")));

        project.findViewById(R.id.ibLeftCategory).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ViewGroup categories = project.findViewById(R.id.llLeftRoom);
        assertEquals(View.VISIBLE, project.findViewById(R.id.svLeftRoom).getVisibility());
        // lighting, shutters, heating, audio, sensors, scenarios: in the order of the room's devices
        assertEquals(6, categories.getChildCount());
        categories.getChildAt(1).performClick();
        AppTest.waitFor(() -> deviceKeys(strip).equals(Arrays.asList("DEVC_5")));
    }

    @Test
    public void aLongPressOnARoomGivesItAPictureFromTheBox() {
        Project project = start();
        // for every project the user's password is asked first: the box refuses a wrong one (the app says
        // "Room updated." whatever the answer)
        pickTheGardensPicture(project, 1);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        AppTest.find(password.getWindow().getDecorView(), EditText.class).setText("4321");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitFor(() -> texts(project.getWindow().getDecorView()).contains("Room updated."));
        assertEquals("PIC_ROOM_2", box.model.t.first("DEMOPage", "Key", "PAGE_2").get("PictureKey"));
        assertEquals("PIC_ROOM_2", box.model.t.first("DEMORoom", "Key", "ROOM_2").get("PictureKey"));

        // to this project only
        pickTheGardensPicture(project, 0);

        // the box tells the app, whose kitchen page shows the new picture; the room keeps its own
        AppTest.waitFor(() -> new ArrayList<>(project.getProjectData().getPages()).stream()
                .anyMatch(p -> p != null && "PAGE_2".equals(p.getPageKey()) && "PIC_ROOM_3".equals(p.getPictureKey())));
        assertEquals("PIC_ROOM_3", box.model.t.first("DEMOPage", "Key", "PAGE_2").get("PictureKey"));
        assertEquals("PIC_ROOM_2", box.model.t.first("DEMORoom", "Key", "ROOM_2").get("PictureKey"));
    }

    @Test
    public void aPictureTheBoxRefusesToApplyIsReportedAsNotApplied() {
        // for every project with a wrong password: the box refuses, and the room keeps its picture
        List<Object> result = new ArrayList<>();
        UploadRoomPictureTask task = new UploadRoomPictureTask("ROOM_2", "ALL_PROJECTS", "4321", "PIC_ROOM_3", null);
        task.setRoomPictureListener(new UploadRoomPictureTask.OnRoomPictureUploadedListener() {
            public void onSDUploadStarted() { }
            public void onHDUploadStarted() { }
            public void onRoomUpdateRequested() { }
            public void onRoomPictureUploadedListener(Boolean success, String roomKey, String pictureKey) {
                result.add(success);
                result.add(pictureKey);
            }
        });
        task.execute();
        AppTest.waitFor(() -> !result.isEmpty());
        assertEquals(Arrays.asList(false, null), result);
        assertEquals("PIC_ROOM_2", box.model.t.first("DEMORoom", "Key", "ROOM_2").get("PictureKey"));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedToTheBoxForTheRoom() throws Exception {
        // a device has a gallery app to pick from; Robolectric has none
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK), gallery);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Pictures.png("PHOTO", "HD"));
        Project project = start();

        chooseFromRoomMenu(project, 1, 0);
        Intent pick = shadowOf(project).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(project).receiveResult(pick, Project.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // the small and the large picture are uploaded, then the small one's key is the kitchen page's
        AppTest.waitFor(() -> box.model.t.first("DEMOPage", "Key", "PAGE_2").get("PictureKey").startsWith("PIC_UP_"));
        String key = box.model.t.first("DEMOPage", "Key", "PAGE_2").get("PictureKey");
        assertNotNull(box.model.t.first("DEMOPicture", "PictureKey", key, "HDPictureKey", "PIC_UP_2"));
    }

    @Test
    public void theUpdateButtonOpensTheBoxsUpdatePage() {
        // the box has a newer version, and this user has the UPDATE right
        Project project = start();
        project.findViewById(R.id.ibMainMenuBarExpand).performClick();
        View update = project.findViewById(R.id.ibMenuBarUpdate);
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();

        Uri page = shadowOf(project).getNextStartedActivity().getData();
        assertEquals("https://127.0.0.1:" + box.wsPort() + "/?wicket:bookmarkablePage=:com.DomoWeb.Admin.MiseAJour&session_key="
                + Session.getInstance().getSessionKey(), page.toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void inFrenchWhatsNewInThisVersionIsAskedOfTheCloudInFrench() throws Exception {
        CloudStandIn.start();
        Project project = start();

        // the cloud stand-in's page names the language the app asked for
        BelritixWhatsNewDialog news = waitForFragment(project, BelritixWhatsNewDialog.class);
        AppTest.waitFor(() -> texts(news.getView()).stream().anyMatch(text -> text.endsWith("(FR).")));
    }

    @Test
    public void logOutClosesTheMainScreen() {
        Project project = start();
        project.findViewById(R.id.ibMainMenuBarExpand).performClick();

        project.findViewById(R.id.ibMenuBarLogout).performClick();

        assertTrue(project.isFinishing());
        assertNull(Project.getInstance());
    }

    /** The kitchen's menu, "Pick from the box", the garden's picture among the box's three, then how to apply it. */
    private static void pickTheGardensPicture(Project project, int apply) {
        chooseFromRoomMenu(project, 1, 1);
        ServerPictureListDialog pictures = waitForFragment(project, ServerPictureListDialog.class);
        GridView grid = pictures.getView().findViewById(R.id.gridview);
        AppTest.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("PIC_ROOM_3", grid.getAdapter().getItem(2));
        grid.performItemClick(null, 2, 2);
        pictures.getView().findViewById(R.id.bValid).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(apply);
    }

    /** A long press on a room of the room bar, then the context menu's item (none: the menu is closed). */
    private static void chooseFromRoomMenu(Project project, int room, int item) {
        openRoomBar(project);
        finger(rooms(project).getChildAt(room), 0, 1000);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        assertEquals("Pick from the box", menu.getListView().getAdapter().getItem(1).toString());
        if (item < 0) {
            menu.dismiss();
        } else {
            shadowOf(menu).clickOnItem(item);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> deviceKeys(ViewGroup strip) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            keys.add(((SmallWidgetDisp) strip.getChildAt(i)).getDevice().getDevice_key());
        }
        return keys;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // ---- shared with ProjectNotificationTest

    /** The session UserSiteConnection leaves for Project: Alice, her password and her rights. */
    static void logIn(BoxStandIn box) throws Exception {
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        WSUserRequest users = new WSUserRequest(RuntimeEnvironment.getApplication(), "127.0.0.1", "" + box.wsPort(), "SITE_1");
        users.execute();
        for (UserDescriptor user : users.getResults()) {
            if (user.getUser_key().equals("USER_1")) {
                Session.getInstance().setUser(user);
            }
        }
        Session.getInstance().setPassword("1234");
    }

    private Project start() {
        controller = startProject();
        return controller.get();
    }

    /**
     * Starts Project as UserSiteConnection does; waits for the project and its first page's widgets,
     * and taps away the welcome picture that the first launch lays over all.
     */
    static ActivityController<Project> startProject() {
        ActivityController<Project> controller = Robolectric.buildActivity(Project.class).setup();
        waitForPage(controller.get(), null);
        View decor = controller.get().getWindow().getDecorView();
        AppTest.waitFor(() -> decor.findViewWithTag("welcome") != null);
        tap(decor.findViewWithTag("welcome"));
        assertNull(decor.findViewWithTag("welcome"));
        return controller;
    }

    static void waitForPage(Project project, String pageKey) {
        AppTest.waitFor(() -> project.getCurrentFragment() != null && project.getCurrentFragment().isWidgetsPopulated()
                && (pageKey == null || pageKey.equals(project.getCurrentPage().getPageKey())));
    }

    static <T extends Fragment> T waitForFragment(Project project, Class<T> type) {
        List<T> found = new ArrayList<>();
        AppTest.waitFor(() -> {
            for (Fragment f : project.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static ViewGroup rooms(Project project) {
        return project.findViewById(R.id.llRightRoom);
    }

    /** A tap on the room bar's grip opens the bar. */
    static void openRoomBar(Project project) {
        if (project.findViewById(R.id.svRightRoom).getVisibility() != View.VISIBLE) {
            tap(project.findViewById(R.id.vRightRoomGrip));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, project.findViewById(R.id.svRightRoom).getVisibility());
    }

    /** A tap on a room of the room bar shows its page. */
    static void openRoom(Project project, int room, String pageKey) {
        openRoomBar(project);
        tap(rooms(project).getChildAt(room));
        waitForPage(project, pageKey);
    }

    /** A finger's tap: down, then up 50 ms later, then the time a single tap needs to be confirmed. */
    static void tap(View view) {
        finger(view, 0, 50);
    }

    /**
     * A finger put down on the view's middle through the window's root, moved dx to the right in
     * five steps over ms, lifted; then the time a single tap needs to be confirmed.
     */
    static void finger(View view, float dx, long ms) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(ms / 5, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 5, y, 0));
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
