/*
 * Runs the main project screen. It keeps a socket to the box alive, loads the project, and shows
 * room pages in a horizontal pager, static overlay pages above them, a room bar on the right, a
 * device panel and a menu bar. Once the socket connects, setSocketConnected starts LoadProjectData
 * or resumes the loaded page, and onProjectDataLoaded builds the pagers and the room list.
 * Selecting a page goes through PageChangeListener.displayPage and startCurrentPageDisplayProcess
 * to the page fragment's widget loading and to loadWidgetDeft. A page's device list then passes
 * through onDevicesPageLoaded, the category task, the device task and onPopulatedDevices. The
 * static instance, projectData, the flags guarded by lock and the currentDeviceCategories list
 * used as a monitor are shared between the UI thread, socket callbacks and AsyncTasks.
 */
package com.belritix.designstudiolib.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.video.TycamAccessExoPlayerFragment;
import com.telletor.itydom.tabs.home.video.TycamAccessNativePlayerFragment;
import com.telletor.itydom.tabs.home.video.TycamAccessPlayerFragment;
import com.belritix.asynchonous.UploadRoomPictureTask;
import com.belritix.core.CommonMainActivity;
import com.belritix.core.TelletorServices;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.core.BelritixWhatsNew;
import com.belritix.core.UIHandlerManager;
import com.belritix.core.sip.VisioPage;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.async.KeepAliveTask;
import com.belritix.designstudiolib.async.LoadPageDeviceDataTask;
import com.belritix.designstudiolib.async.LoadProjectData;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.complex.MediaConnector;
import com.belritix.designstudiolib.business.device.DeviceCategory;
import com.belritix.designstudiolib.business.factory.WidgetSmallInflater;
import com.belritix.designstudiolib.constants.Constants;
import com.belritix.designstudiolib.core.DemoActionDataHandlerImpl;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.NotificationHandler;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.SocketThread;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.core.ui.history.StatsDialog;
import com.belritix.designstudiolib.fragments.dialog.PasswordDialog;
import com.belritix.designstudiolib.helpers.Global;
import com.belritix.designstudiolib.helpers.LargeImageLoader;
import com.belritix.designstudiolib.helpers.RealPathUtil;
import com.belritix.designstudiolib.helpers.view.CustomViewPager;
import com.belritix.designstudiolib.helpers.view.StaticFragmentStatePagerAdapter;
import com.belritix.designstudiolib.helpers.view.StaticViewPager;
import com.belritix.designstudiolib.model.device.DeviceCategoryDisplayEnum;
import com.belritix.designstudiolib.model.requests.project.WSLastUpdateRequest;
import com.belritix.designstudiolib.model.requests.user.WSLoginRequest;
import com.belritix.fragments.IPageFragment;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.DimensionHelper;
import com.belritix.helpers.PictureHelper;
import com.belritix.model.page.Page;
import com.belritix.ui.camera.CameraPagerDialog;
import com.belritix.ui.camera.CameraViewWidget;
import com.belritix.ui.picture.ServerPictureListDialog;
import com.belritix.ui.scenario.ScenarioEditorDialogFragment;

import core.LocaleManager;

import data.Session;
import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;
import data.device.DeviceData;
import data.history.HistoryData;
import data.history.HistoryLoader;
import data.lighting.philipshue.PhilipsHueData;
import data.lighting.philipshue.PhilipsHueDataLoader;
import data.picture.PictureData;
import data.protection.tyxalplus.TyxalPlusData;
import data.protection.tyxalplus.TyxalPlusDataLoader;
import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;
import data.visio.VisioData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.camera.CameraDescriptor;
import model.device.DeviceCategoryEnum;
import model.state.StateDescriptor;

import net.gartania.camera.CameraViewModel;
import net.rentarex.BaseRequest;

import ws.WSMessage;
import ws.WSRequest;

/**
 * Implements CameraViewModel.Callback so that onData can refresh the camera button when the camera
 * list changes; the callback is registered when the socket connects and removed in
 * closeAllCommunication.
 */
public class Project extends CommonMainActivity implements CameraViewModel.Callback {

    /**
     * Request code for the WRITE_EXTERNAL_STORAGE request made before taking a room photo;
     * onRequestPermissionsResult calls startCamera for this code without looking at the grant
     * result.
     */
    public static final int MY_PERMISSIONS_REQUEST_TAKE_PHOTO = 2;
    /**
     * Serves both as the name of a SharedPreferences file and as the boolean key inside it that
     * records whether auto-connection is on; the same file also holds the pending room-picture
     * context.
     */
    public static final String PREFS_CONNECTION = "pref_auto_connection";


    /**
     * The server UUID, site key and user key are written here by the home button's long-press
     * dialog when auto-connection is enabled.
     */
    public static final String PREFS_CONNECTION_SERVER_UUID = "pref_auto_connection_serveur_uui";
    public static final String PREFS_CONNECTION_SITE_KEY = "pref_auto_connection_site_key";
    public static final String PREFS_CONNECTION_USER_KEY = "pref_auto_connection_user_key";
    /**
     * These four keys save the room, picture, page name and photo path before the gallery or
     * camera is launched, so onActivityResult can restore them if the fields were lost meanwhile;
     * executeUploadPictureTask writes them back as null.
     */
    public static final String PREFS_CURRENT_ROOM_KEY = "pref_current_room_key";
    public static final String PREFS_CURRENT_ROOM_PICTURE_KEY = "pref_current_room_picture_key";
    public static final String PREFS_CURRENT_PAGE_NAME = "pref_current_page_name";
    public static final String PREFS_CURRENT_PHOTO_PATH = "pref_current_photo_path";
    /**
     * Tag given to the welcome overlay so its click handler can find it in the decor view and
     * remove it.
     */
    private static final String TAG_WELCOME_OVERLAY = "welcome";
    /**
     * Keys in the GLOBAL_PARAMETERS preferences, read in onCreate and written in onDestroy, so the
     * lock state of the category bar and the open state of the room bar carry over between
     * launches.
     */
    private static final String CATGBAR_LOCKED = "CATGBAR_LOCKED";
    private static final String ROOMBAR_EXPANDED = "ROOMBAR_EXPANDED";
    private static final String GLOBAL_PARAMETERS = "GLOBAL_PARAMETERS";
    /**
     * Stored as true once the welcome overlay has been scheduled, so a missing or false value
     * means the overlay still has to be shown.
     */
    private static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    /**
     * Request codes compared in onActivityResult to tell a gallery pick from a camera capture.
     */
    public static final int PICK_RESULT = 12345;
    public static final int CAMERA_RESULT = 1234;
    public static final int MENU_RESULT = 12468;

    /**
     * Set in onCreate and onRestart and cleared in finish and onDestroy; code that reaches the
     * activity through getInstance gets null between those points.
     */
    private static Project instance = null;

    /**
     * Created in onStart and removed in onStop; startSocket hands it to each new SocketThread.
     */
    public Handler notificationHandler = null;
    private final ProjectData projectData = new ProjectData();
    /**
     * Counts socket attempts since the last successful connection; startSocket increments it
     * before each try and setSocketConnected(true) resets it to 0.
     */
    private int attemptCount = 0;
    private Timer keepAliveTimer = null;
    private SocketThread socketThread;
    /**
     * Guarded by lock in setSocketConnected; together with isProjectDataLoaded it decides whether
     * SIP is enabled.
     */
    private boolean isSocketConnected = false;
    private boolean isProjectDataLoaded = false;
    private boolean isServicesChecked = false;
    /**
     * Set when the socket drops, so the next successful connection logs in again and stores a
     * fresh session key before anything else.
     */
    private boolean refreshSession = false;
    private View dialogFragmentContainer, coordinatorLayoutView;
    private View vEquipementPopupBackground;
    private RelativeLayout rlMainContent;
    /**
     * Kept so closeAllTasks can cancel the load if it is still running.
     */
    private LoadProjectData loadProjectDataTask;
    private LoadPageDeviceDataTask loadPageDeviceDataTask;

    /**
     * Holds the fragment of an invisible or remote page pushed on the back stack; while it is
     * null, getCurrentFragment falls back to the room pager's current fragment.
     */
    private IPageFragment currentPageFragment;
    /**
     * The system UI flags last requested by checkFullscreen; 0 (SYSTEM_UI_FLAG_VISIBLE) means
     * windowed and any non-zero value means fullscreen was asked for, which is how the visibility
     * listener and the delayed check tell the two apart.
     */
    private int flagSystemUiVisibilityRequested = 0;
    /**
     * Mirrors window focus; the delayed fullscreen check re-applies flags only while this is true.
     */
    private boolean hasFocus = true;
    /**
     * One-shot timer and task for the delayed fullscreen check; both are cancelled before a new
     * one is scheduled and whenever checkFullscreen runs.
     */
    private Timer checkFullscreenLaterTimer;
    private TimerTask checkFullscreenLaterTimerTask;
    /**
     * Timer that hides the category bar after inactivity; currentCategoriesTicket lets a task that
     * was replaced recognise itself as stale.
     */
    public Timer categoriesTimer;
    public TimerTask categoriesTimerTask;
    private RoomPagerAdapter roomPagerAdapter;
    private StaticPagerAdapter staticPagerAdapter;

    private ImageButton ibMainBack,
            ibMainMenuNotification, ibMainMenuBarExpand, ibMainMenuBarHome;
    private ImageButton ibMenuBarUpdate, ibMenuBarScenario, ibMenuBarStats, ibMenuBarAlertHistory, ibMenuBarNotification,
            ibMenuBarCamera, ibMenuBarVisio, ibMenuBarTycam, ibMenuBarHome, ibMenuBarLogout, ibMenuBarHide;
    private View vMainMenuBar;
    private PageChangeListener pageChangeListener;
    private RelativeLayout rlContent;
    private ScrollView svRightRoom;
    private LinearLayout llRooms;
    private LinearLayout llCategoryDevice;
    private ImageButton ibLeftCategory;
    private ViewGroup llEquipements;
    private ViewGroup vgEquipmentContainer;
    private CustomViewPager viewPager;

    private GestureDetector gripGestureDetector;
    private StaticViewPager staticViewPager;
    private RelativeLayout staticPageFrontContainer;
    private String mCurrentPhotoPath;
    /**
     * Room, picture and page name of the room item last touched in the room bar; the context menu
     * and the picture upload flow read them, and executeUploadPictureTask clears the room key.
     */
    private String current_context_room_key, current_context_room_picture_key, current_context_page_name;
    private View hsvEquipements = null;
    private ViewGroup leftScrollView = null;
    private ImageButton ibSaveSmalls = null;
    /**
     * Number of optional entries (scenario, stats, alert history, logout) enabled in the expanded
     * menu bar; when it is 0 the expand button stays hidden.
     */
    private int actionBarIconCount;
    /**
     * Whether the right-hand room bar is open; manageActionBarNavigation updates it only when its
     * slide animation ends.
     */
    private boolean roomBarExpanded = false;
    private boolean catgBarLocked = false;
    private View vRightRoomGrip;
    private TextView tvDevicePanelTitle;
    private ImageButton ibDevicePanelBack;
    private View fullscreenFragmentContainer;
    private boolean isPageInFullscreen;
    private GestureDetector roomItemGestureDetector;
    /**
     * Time of the last onStop, compared on reconnection against the box's last-update value to
     * decide whether to restart the screen.
     */
    private Long sleepTimestamp;
    /**
     * Installed on WSRequest and UIHandlerManager in onStart; it holds the activity weakly.
     */
    private WSHandler wsHandler = new WSHandler(this);
    /**
     * Distinct categories of the current page's devices, also used as the monitor for them and for
     * currentDeviceCategory.
     */
    private ArrayList<DeviceCategoryEnum> currentDeviceCategories = new ArrayList<>();
    private DeviceCategoryEnum currentDeviceCategory;
    /**
     * Incremented by each setCategoriesTimer call; a scheduled hide runs only if its ticket still
     * equals this value.
     */
    public int currentCategoriesTicket = 0;
    /**
     * The indefinite "Processing..." snackbar of a running picture upload, updated by the upload
     * listener and dropped once another snackbar replaces it.
     */
    private Snackbar currentSnackbar;

    /**
     * Back handling first asks the registered listener; with no listener the result is
     * UNCONSUMED_AND_FLUSH and the built-in chain runs. The chain tries, in order: closing a
     * dialog-style fragment, leaving page fullscreen, closing the phone device panel, going to the
     * previously displayed room, and popping an extra page.
     */
    @Override
    public void onBackPressed() {
        IOnBackPressedManager.OnBackPressedReturnType type = IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
        if (listener != null) {
            type = listener.onBackPressedListener();
        }
        if (type == IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP) {
            super.onBackPressed();
        } else if (type == IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_KEEP || type == IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH) {
            // nothing to do
        } else {
            // The name of the topmost back stack entry tells which kind of screen is on top;
            // camera and Tycam views are pushed under "DialogFragmentTag".
            String lastFragmentName = null;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                lastFragmentName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            }

            // After popping the dialog-style fragment, fullscreen is cancelled only once the back
            // stack is empty; on a phone it stays on while the device panel is visible.
            if ((lastFragmentName != null && lastFragmentName.equals("DialogFragmentTag"))) {
                super.onBackPressed();
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (isPhoneDevice() && vgEquipmentContainer.getVisibility() != View.VISIBLE) {
                        setPageInFullscreen(false);
                    } else if (!isPhoneDevice()) {
                        setPageInFullscreen(false);
                    }
                    // reactivate the camera after the remove of the visio-phone
                    if (getCurrentFragment() != null) {
                        // The page's cameras were turned off when the overlay opened, so they are
                        // switched back on here.
                        getCurrentFragment().displayCamera(true);
                    }
                }
            } else if (isPageInFullscreen) {
                // Leaving page fullscreen also cancels any stats widget shown fullscreen in the
                // page.
                setPageInFullscreen(false);
                if (getCurrentFragment() != null) {
                    getCurrentFragment().cancelWidgetStatsFullscreen();
                }
            } else if (isPhoneDevice() && vgEquipmentContainer.getVisibility() == View.VISIBLE) {
                // On a phone with the device panel open, an open action view is closed first; only
                // a second back press closes the panel itself and shows the category button again.
                if (getCurrentFragment() != null && getCurrentFragment().getCurrentSmallWidgetControl() != null) {
                    getCurrentFragment().removeActionView(null);
                } else {
                    hsvEquipements.setVisibility(View.INVISIBLE);
                    vgEquipmentContainer.setVisibility(View.INVISIBLE);
                    ibLeftCategory.setVisibility(View.VISIBLE);
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // With no back stack, goToPreviousPage walks the room history; when it has nothing
                // to return to, the system back runs and normally ends the activity.
                if (!pageChangeListener.goToPreviousPage()) {
                    super.onBackPressed();
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                // Popping an extra page: the current page work stops first, then the fragment in
                // extraPageContainer becomes current if entries remain, otherwise the pager's page
                // is shown again.
                stopCurrentPageProcess();
                super.onBackPressed();
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    setCurrentFragment((IPageFragment) getSupportFragmentManager().findFragmentById(R.id.extraPageContainer));
                    startCurrentPageDisplayProcess(getCurrentPage());
                } else {
                    setCurrentFragment(null);
                    startCurrentPageDisplayProcess(getCurrentPage());
                }
            } else {
                super.onBackPressed();
            }
        }
        // The listener is a one-shot registration except for the three KEEP results; every other
        // result drops it after the press.
        if (type != IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_KEEP && type != IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_KEEP && type != IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP) {
            listener = null;
        }
    }

    /**
     * Releases the large image loader and all sockets and tasks before finishing, and clears the
     * static instance so getInstance returns null from here on.
     */
    @Override
    public void finish() {
        LargeImageLoader.close();
        closeAllCommunication();
        instance = null;
        super.finish();
    }


    public static Project getInstance() {
        return instance;
    }

    public ProjectData getProjectData() {
        return projectData;
    }

    /**
     * An extra page shown in front of the pager wins; otherwise the page at the pager's current
     * index in projectData is returned, e.g. index 2 gives projectData.getPages().get(2). It
     * returns null before the pager exists.
     */
    public Page getCurrentPage() {
        if (getCurrentFragment() != null && getCurrentFragment().getPage() != null)
            return getCurrentFragment().getPage();
        else if (viewPager != null) {
            return projectData.getPages().get(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Returns the extra page fragment when one is set, else the room pager's fragment at the
     * current index; it can be null before the adapter exists or while that position has no
     * fragment.
     */
    public com.belritix.designstudiolib.fragments.Page getCurrentFragment() {
        if (currentPageFragment != null && currentPageFragment instanceof com.belritix.designstudiolib.fragments.Page) {
            return (com.belritix.designstudiolib.fragments.Page) currentPageFragment;
        } else if (roomPagerAdapter != null) {
            return (com.belritix.designstudiolib.fragments.Page) roomPagerAdapter.getCurrentFragment();
        }
        return null;
    }

    public void setCurrentFragment(IPageFragment currentPageFragment) {
        this.currentPageFragment = currentPageFragment;
    }

    /**
     * Rebuilds the custom menu bar too, since the activity draws its own buttons instead of using
     * an options menu.
     */
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        onCreateOptionsAction();
    }

    /**
     * @return TRUE if the running device is a phone device, FALSE otherwise
     */
    public boolean isPhoneDevice() {
        // The device kind is inferred from the inflated layout: only a layout that contains
        // llLeftRoom (the category column) counts as a tablet.
        return llCategoryDevice == null;
    }

    /**
     * @return TRUE if the running device is a tablet device, FALSE otherwise
     */
    public boolean isTabletDevice() {
        return llCategoryDevice != null;
    }

    /**
     * Sets up the window, the fullscreen mode, all view references, the saved bar states and the
     * gesture detectors; project data is loaded later, once the socket connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        // Intialisation du gestionnaire d'erreur :
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the previous process-wide handler so its crash handling still runs after the stack
        // trace is printed.
        Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        ex.printStackTrace();
                        if (previousHandler != null) {
                            previousHandler.uncaughtException(thread, ex);
                        }
                    }
                };
        // This replaces the process-wide default handler. An uncaught exception on any thread is
        // printed, and then passed on to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The screen is landscape only, either way round.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Fullscreen is applied before the content is set, so the layout is measured without
        // system bars.
        checkFullscreen(true);
        // When the visible system UI no longer matches the request, the request is re-applied
        // after a short delay. Example: fullscreen requested (flags non-zero) and the bars come
        // back (visibility 0), so checkFullscreenLater runs; the delay lets a user swipe show the
        // bars briefly.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && ((flagSystemUiVisibilityRequested == 0 && visibility > 0) || (flagSystemUiVisibilityRequested > 0 && visibility == 0))) {
                    checkFullscreenLater();
                }
            }
        });
        setContentView(R.layout.fragment_page);

        // Published before the view references are set, so code calling getInstance during setup
        // sees a partly built activity.
        instance = this;

        vMainMenuBar = findViewById(R.id.vMainMenuBar);
        ibMainMenuBarExpand = (ImageButton) findViewById(R.id.ibMainMenuBarExpand);
        ibMainMenuBarHome = (ImageButton) findViewById(R.id.ibMainMenuBarHome);
        ibMainMenuNotification = (ImageButton) findViewById(R.id.ibMainMenuNotification);
        ibMainBack = (ImageButton) findViewById(R.id.ibMainBack);
        ibMenuBarNotification = (ImageButton) findViewById(R.id.ibMenuBarNotification);
        ibMenuBarUpdate = (ImageButton) findViewById(R.id.ibMenuBarUpdate);
        ibMenuBarHome = (ImageButton) findViewById(R.id.ibMenuBarHome);
        ibMenuBarVisio = (ImageButton) findViewById(R.id.ibMenuBarVisio);
        ibMenuBarCamera = (ImageButton) findViewById(R.id.ibMenuBarCamera);
        ibMenuBarTycam = (ImageButton) findViewById(R.id.ibMenuBarTycam);
        ibMenuBarAlertHistory = (ImageButton) findViewById(R.id.ibMenuBarAlertHistory);
        ibMenuBarScenario = (ImageButton) findViewById(R.id.ibMenuBarScenario);
        ibMenuBarStats = (ImageButton) findViewById(R.id.ibMenuBarStats);
        ibMenuBarLogout = (ImageButton) findViewById(R.id.ibMenuBarLogout);
        ibMenuBarHide = (ImageButton) findViewById(R.id.ibMenuBarHide);
        pageChangeListener = new PageChangeListener();
        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        svRightRoom = (ScrollView) findViewById(R.id.svRightRoom);
        vRightRoomGrip = findViewById(R.id.vRightRoomGrip);
        llEquipements = (ViewGroup) findViewById(R.id.llEquipement);
        vEquipementPopupBackground = findViewById(R.id.vEquipementPopupBackground);

        // Null on phone layouts; isPhoneDevice and isTabletDevice depend on this reference.
        llCategoryDevice = ((LinearLayout) findViewById(R.id.llLeftRoom));
        llRooms = ((LinearLayout) findViewById(R.id.llRightRoom));
        leftScrollView = ((ViewGroup) findViewById(R.id.svLeftRoom));
        ibLeftCategory = (ImageButton) findViewById(R.id.ibLeftCategory);
        ibDevicePanelBack = (ImageButton) findViewById(R.id.ibDevicePanelBack);
        tvDevicePanelTitle = (TextView) findViewById(R.id.tvDevicePanelTitle);
        vgEquipmentContainer = (ViewGroup) findViewById(R.id.llContainerEquipments);
        hsvEquipements = findViewById(R.id.hsvEquipement);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        staticViewPager = (StaticViewPager) findViewById(R.id.staticPager);
        staticPageFrontContainer = (RelativeLayout) findViewById(R.id.staticPageFrontContainer);
        // The static pager needs its front container to place static pages above the room pager.
        staticViewPager.setFrontContainer(staticPageFrontContainer);
        fullscreenFragmentContainer = findViewById(R.id.fullscreenFragmentContainer);
        dialogFragmentContainer = findViewById(R.id.dialogFragmentContainer);
        coordinatorLayoutView = findViewById(R.id.snackbarPosition);
        if (leftScrollView != null) {
            // The category column sits on the left, so its scrollbar goes on the left edge.
            leftScrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }

        // Registering the room list makes openContextMenu(llRooms) from a long press show the room
        // picture menu.
        registerForContextMenu(llRooms);

        // Mode 0 is MODE_PRIVATE; this file holds only the two bar states and the first-launch
        // flag.
        SharedPreferences prefs = getSharedPreferences(GLOBAL_PARAMETERS, 0);

        this.roomBarExpanded = prefs.getBoolean(ROOMBAR_EXPANDED, false);
        this.catgBarLocked = prefs.getBoolean(CATGBAR_LOCKED, false);

        // Builds the menu bar listeners and visibility once the views exist; hideBackButton then
        // puts the shortcut buttons in their resting state.
        onCreateOptionsAction();
        hideBackButton();//KEEP IT

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Gestures on the room bar grip. A fling counts only when it is mostly horizontal, |vx| >
        // 2·|vy|; a rightward fling closes an open bar and a leftward one opens a closed bar.
        // Example: vx=-1200, vy=300 gives 1200 > 600 and a leftward move, so a closed bar opens.
        GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
                    if (velocityX > 0) {
                        if (roomBarExpanded) {
                            manageActionBarNavigation();
                        }
                    } else {
                        if (!roomBarExpanded) {
                            manageActionBarNavigation();
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return roomBarExpanded;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!roomBarExpanded) {
                    manageActionBarNavigation();
                }
                return false;
            }
        };

        /* RIGHT ROOM GRIP */
        gripGestureDetector = new GestureDetector(this, onGestureListener);
        // The grip forwards its raw touches to the detector; the detector's result becomes the
        // touch result.
        vRightRoomGrip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gripGestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Gestures on room items. Flings toggle the bar like on the grip, a confirmed tap does
        // nothing and a long press opens the room context menu. Room items set
        // current_context_room_key before feeding the detector, so the long press knows which room
        // it applies to.
        GestureDetector.SimpleOnGestureListener itemGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
                    if (velocityX > 0) {
                        if (roomBarExpanded) {
                            manageActionBarNavigation();
                        }
                    } else {
                        if (!roomBarExpanded) {
                            manageActionBarNavigation();
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Room items navigate only when the detector reports the touch as consumed;
                // returning roomBarExpanded here makes a tap up count only while the bar is open.
                return roomBarExpanded;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (current_context_room_key != null) {
                    openContextMenu(llRooms);
                }
            }
        };

        roomItemGestureDetector = new GestureDetector(this, itemGestureListener);

        // Tapping the dimmed background behind an action view closes that view through the current
        // page fragment.
        if (vEquipementPopupBackground != null) {
            vEquipementPopupBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getCurrentFragment() != null) {
                        if (getCurrentFragment() instanceof com.belritix.designstudiolib.fragments.Page) {
                            getCurrentFragment().removeActionView(null);
                        }
                    }
                }
            });
        }
    }


    /**
     * Shows the dimmed background that sits behind an opened widget action view.
     */
    public void addActionView() {
        if (vEquipementPopupBackground != null) {
            vEquipementPopupBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the dimmed background and returns true whether or not the view exists.
     */
    public boolean removeActionView() {
        if (vEquipementPopupBackground != null) {
            vEquipementPopupBackground.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Coming back from stopped: the instance is re-registered and the real-time and history caches
     * and loaders are cleared so they reload for the new session.
     */
    @Override
    protected void onRestart() {
        System.out.println("LD_TAG PROJECT onRestart");
        super.onRestart();
        instance = this;
        RtData.clear();
        RtDataLoader.clear();
        HistoryData.clear();
        HistoryLoader.clear();
    }

    /**
     * Points the process-wide request and UI handlers at this activity, creates the notification
     * handler, registers the dialog and visio callbacks, and on the first start outside demo mode
     * runs the services check; onStop undoes the registrations.
     */
    @Override
    protected void onStart() {
        //CALL NOTIFICATION
        notificationHandler = new NotificationHandler((DesignStudioApplication) getApplication(), projectData, this);
        //CALL WSREQUEST
        WSRequest.setHandler(wsHandler);
        //CALL UIHANDLERMANAGER
        UIHandlerManager.setHandler(wsHandler);
        //CALL BASEREQUEST
        BaseRequest.setHandler(new DemoActionDataHandlerImpl(this));

        // The handlers above are set before super.onStart, so they are in place for whatever the
        // base class starts.
        super.onStart();


        // Decides how fragments requested through AndroidHelper appear. Screens whose smallest
        // width is at least 600dp get a real dialog; smaller ones get the fragment in the
        // fullscreen container with a slide animation and a back stack entry.
        AndroidHelper.setDialogFragmentRequestCallBack(new AndroidHelper.DialogFragmentRequest() {
            @Override
            public void onShowRequest(DialogFragment newFragment) {
                onShowRequest(newFragment, null);
            }

            @Override
            public void onShowRequest(DialogFragment newFragment, @Nullable String tag) {
                onShowRequest(newFragment, tag, false);
            }

            @Override
            public void onShowRequest(DialogFragment newFragment, @Nullable String tag, boolean forceNoDialogFragment) {
                // Smallest width in dp = min(widthPx, heightPx) / density. Example: 1280×800 px at
                // density 2 gives 640×400 dp, smallest 400 < 600, so the fragment is shown
                // fullscreen.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float smallestWidthDp = Math.min(displayMetrics.widthPixels / displayMetrics.density,
                        displayMetrics.heightPixels / displayMetrics.density);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (!forceNoDialogFragment && smallestWidthDp >= 600) {
                    newFragment.show(fragmentTransaction, null);
                } else {
                    // The device is smaller, so show the fragment fullscreen
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                    // replace swaps out any earlier fullscreen fragment; the back stack entry has
                    // no name, so onBackPressed handles it in its generic pop branch.
                    fragmentTransaction.replace(R.id.fullscreenFragmentContainer, newFragment, tag);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void setFavorite(String favorite, boolean enable) {

            }

            @Override
            public void refreshFavorite(String favorite) {

            }

            @Override
            public void onShowNFC(String title, String message) {

            }
        });

        // Visio events. Showing a call clears any hidden static page, turns off the page cameras,
        // switches to fullscreen and adds a VisioPage tagged "visio_fragment" outside the back
        // stack; hiding looks it up by that tag, removes it and undoes the fullscreen and cameras.
        setOnVisioEvent(new OnVisioEvent() {
            @Override
            public void onShowVisio(String selectedVisioPhone, long idCall, String callName) {
                showHiddenStaticPage(null);

                // deactivate the camera to display the visio-phone
                if (getCurrentFragment() != null) {
                    getCurrentFragment().displayCamera(false);
                }
                setPageInFullscreen(true);
                final VisioPage visioFragment = VisioPage.newInstance(VisioData.getInstance().getVisiophone(), selectedVisioPhone, idCall, callName);
                visioFragment.setOnVisioEventListener(new VisioPage.OnVisioEventListener() {
                    @Override
                    public void onHideVisio() {
                        hideVisio();
                    }
                });
                visioFragment.setFullscreenListener(new VisioPage.OnFullscreenChangeListener() {
                    // The visio fragment's own fullscreen toggle is passed on to the current
                    // page's camera display.
                    @Override
                    public void onFullscreenChangeListener(boolean isFullscreen) {
                        com.belritix.designstudiolib.fragments.Page page = getCurrentFragment();
                        if (page != null) {
                            page.changeCameraFullscreen(null, isFullscreen);
                        }
                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.visioContainer, visioFragment, "visio_fragment").commit();

                // runOnUiThread runs the body at once when the caller is already on the UI thread,
                // and otherwise posts it there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        visioFragment.loadWidgetData();
                    }
                });
            }

            @Override
            public void hideVisio() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment visioFragment = getSupportFragmentManager().findFragmentByTag("visio_fragment");
                if (visioFragment != null) {
                    transaction.remove(visioFragment).commit();
                }
                setPageInFullscreen(false);
                // reactivate the camera after the remove of the visio-phone
                if (getCurrentFragment() != null) {
                    getCurrentFragment().displayCamera(true);
                }
            }
        });

        // The services check runs once per activity instance and is skipped in demo mode; the
        // what's-new screen is offered only when TelletorServices.appLaunched returns false.
        if (!isServicesChecked && !Session.getInstance().isDemo()) {
            isServicesChecked = true;
            if (!TelletorServices.appLaunched(this, R.id.dialogFragmentContainer)) {
                BelritixWhatsNew.appLaunched(this);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus can leave the system bars visible, so focus changes go through
        // checkFocus.
        checkFocus(hasFocus);
    }

    /**
     * Acts only on a real change of focus; regaining it schedules a fullscreen re-check, losing it
     * only records the state.
     */
    private void checkFocus(boolean hasFocus) {
        if (!(this.hasFocus == hasFocus)) {
            this.hasFocus = hasFocus;
            if (hasFocus) {
                checkFullscreenLater();
            }
        }
    }

    protected void checkFullscreenLater() {

        // 300 ms default delay before re-applying the fullscreen flags.
        checkFullscreenLater(300);
    }

    /**
     * Only the latest request survives, since any pending timer and task are cancelled first. The
     * task runs on the Timer thread, so it posts the window change to the main looper, and it
     * checks hasFocus again when it fires.
     */
    protected void checkFullscreenLater(long postDelay) {

        if (checkFullscreenLaterTimer != null) {
            checkFullscreenLaterTimer.cancel();
        }
        if (checkFullscreenLaterTimerTask != null) {
            checkFullscreenLaterTimerTask.cancel();
        }

        checkFullscreenLaterTimer = new Timer();

        checkFullscreenLaterTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            checkFullscreen(flagSystemUiVisibilityRequested > 0);
                        }
                    });
                }
            }
        };

        checkFullscreenLaterTimer.schedule(checkFullscreenLaterTimerTask, postDelay);
    }

    /**
     * Applies or clears fullscreen and cancels any pending delayed check, so a late task cannot
     * undo this call. The value stored in flagSystemUiVisibilityRequested is what the listener and
     * the delayed check compare against.
     */
    private void checkFullscreen(boolean isFullscreen) {

        if (checkFullscreenLaterTimer != null) {
            checkFullscreenLaterTimer.cancel();
        }
        if (checkFullscreenLaterTimerTask != null) {
            checkFullscreenLaterTimerTask.cancel();
        }

        if (isFullscreen) {
            // Immersive sticky with hidden navigation and status bars, laid out as if the bars
            // were absent, so the content does not jump when the bars appear briefly.
            flagSystemUiVisibilityRequested = View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop the status bar gets a translucent black colour for the moments
                    // it is shown over the content.
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.belritix_black_20));
                }
                getWindow().getDecorView().setSystemUiVisibility(flagSystemUiVisibilityRequested);
            } else {
                // Before Jelly Bean the system UI flags are not used here and the window
                // FLAG_FULLSCREEN is used instead.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            flagSystemUiVisibilityRequested = View.SYSTEM_UI_FLAG_VISIBLE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(flagSystemUiVisibilityRequested);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onPause() {
        // The alert log list is emptied each time the screen pauses.
        projectData.getAlertLogs().clear();
        super.onPause();
    }

    /**
     * Undoes the registrations of onStart so no global handler keeps sending to a stopped
     * activity, records when the screen went to sleep, and clears the real-time and history
     * caches.
     */
    @Override
    protected void onStop() {
        setOnVisioEvent(null);

        AndroidHelper.setDialogFragmentRequestCallBack(null);
        BaseRequest.setHandler(null);
        UIHandlerManager.setHandler(null);
        WSRequest.setHandler(null);

        // Pending notification messages are dropped before the reference is released; onStart
        // creates a new handler.
        notificationHandler.removeCallbacksAndMessages(null);
        notificationHandler = null;

        // Read on the next socket connection to decide whether the project must be reloaded.
        sleepTimestamp = System.currentTimeMillis();
        RtData.clear();
        RtDataLoader.clear();
        HistoryData.clear();
        HistoryLoader.clear();
        super.onStop();
    }

    /**
     * Final teardown: sockets and tasks are closed, the keep-alive timer cancelled, every data
     * singleton and loader reset, and the two bar states saved.
     */
    @Override
    protected void onDestroy() {
        System.out.println("LD_TAG PROJECT onDestroy");
        MediaConnector.reset();

        closeAllCommunication();

        // Cancels the keep-alive timer right away; a ping already running is not interrupted.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();    // immediately cancel
        }

        instance = null;
        ScenarioData.reset();
        ScenarioDataLoader.reset();
        RtData.reset();
        RtDataLoader.reset();
        HistoryData.reset();
        HistoryLoader.reset();
        PhilipsHueData.reset();
        PhilipsHueDataLoader.reset();
        TyxalPlusData.reset();
        TyxalPlusDataLoader.reset();
        MultiroomData.reset();
        MultiroomDataLoader.reset();
        // Saves the room bar and category lock states that onCreate reads back.
        SharedPreferences.Editor editor = getSharedPreferences(GLOBAL_PARAMETERS, 0).edit();
        editor.putBoolean(ROOMBAR_EXPANDED, roomBarExpanded);
        editor.putBoolean(CATGBAR_LOCKED, catgBarLocked);
        editor.apply();

        PictureData.reset();
        DeviceData.reset();
        // Marking data as not loaded also turns SIP off through setProjectDataLoaded.
        setProjectDataLoaded(false);
        super.onDestroy();
    }

    /**
     * Runs under lock and does nothing when the state is unchanged. On connect it logs in again
     * after an earlier drop, registers the camera callback, resets the attempt counter, starts the
     * keep-alive, and then on the UI thread either resumes the loaded page and starts a sync or
     * starts loading the project. On disconnect it flags a session refresh and closes everything.
     */
    public void setSocketConnected(boolean isSocketConnected) {
        synchronized (lock) {
            if (this.isSocketConnected == isSocketConnected) return;
            this.isSocketConnected = isSocketConnected;
            if (this.isSocketConnected) {

                // refreshSession is set only when a connection drops, so the very first connection
                // skips this login.
                if (refreshSession) {
                    // REFRESH THE SESSION !

                    if (Session.getInstance().getHostname() != null && Session.getInstance().getSiteKey() != null && Session.getInstance().getUserKey() != null) {
                        // The login uses the stored host, web service port, site and user keys,
                        // with an empty password when none is stored; its result is kept as the
                        // new session key.
                        WSLoginRequest loginRequest = new WSLoginRequest(
                                Session.getInstance().getHostname(),
                                "" + Session.getInstance().getPortWS(),
                                Session.getInstance().getSiteKey(),
                                Session.getInstance().getUserKey(),
                                Session.getInstance().getPassword() == null ? "" : Session.getInstance().getPassword()
                        );
                        loginRequest.execute();
                        String sessionKey = loginRequest.getResults();
                        Session.getInstance().setSessionKey(sessionKey);
                    }
                }

                // Registered on every connection and removed by closeAllCommunication, so camera
                // updates arrive only while connected.
                CameraViewModel.getInstance().addCallback(this);

                attemptCount = 0;
                startKeepAliveTimer();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Data already loaded means this is a reconnection: the current page is
                        // reloaded if its widgets are missing, otherwise its cameras simply
                        // resume.
                        if (isProjectDataLoaded) {
                            final com.belritix.designstudiolib.fragments.Page page = getInstance().getCurrentFragment();
                            if (page != null) {
                                System.out.println("LD_TAG DESIGN STUDIO APP ### page.isWidgetsLoaded()=" + page.isWidgetsLoaded() + ", page.isWidgetsPopulated()=" + page.isWidgetsPopulated());
                                if (!page.isWidgetsLoaded() || !page.isWidgetsPopulated()) {
                                    restartCurrentPageProcess();
                                } else {
                                    for (CameraViewWidget camera : page.getCameras()) {
                                        camera.onResume();
                                    }
                                }
                            }

                            // Outside demo mode, a reconnection shows a blocking "sync box"
                            // overlay while the box's last-update value is checked.
                            if (!Session.getInstance().isDemo()) {
                                //For The FullSync
                                new AsyncTask<Void, Void, Void>() {
                                    // Kept in a field so onPostExecute can remove the same overlay
                                    // that onPreExecute added.
                                    RelativeLayout rlOverlay;

                                    @Override
                                    protected void onPreExecute() {
                                        rlOverlay = new RelativeLayout(Project.this);
                                        rlOverlay.setBackgroundColor(0x4C000000);
                                        TextView tvSyncBox = new TextView(Project.this);
                                        tvSyncBox.setTextColor(getResources().getColor(R.color.dd_2017_theme_green));
                                        tvSyncBox.setTextSize(20.f);
                                        tvSyncBox.setTypeface(null, Typeface.BOLD);
                                        tvSyncBox.setText(getString(R.string.SYNC_BOX));
                                        rlOverlay.setGravity(Gravity.CENTER);

                                        // Returning true swallows every touch, so the page cannot
                                        // be used during the sync.
                                        rlOverlay.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                return true;
                                            }
                                        });
                                        rlOverlay.addView(tvSyncBox);
                                        addContentView(rlOverlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    }

                                    // Asks the box for its last update time, converts it to
                                    // seconds and compares it with the seconds spent asleep.
                                    // Example: asleep for 600 s and lastUpdate is 120, so 120 <
                                    // 600 and the activity restarts with a fresh Project; with
                                    // lastUpdate 900 the device states are revalidated instead.
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // on envoie la requette last update
                                        WSLastUpdateRequest request = new WSLastUpdateRequest((DesignStudioApplication) getApplication());
                                        request.execute();

                                        if (request.getResults() != null) {
                                            Long lastUpdate = request.getResults() / 1000;

                                            if (sleepTimestamp != null) {
                                                if (lastUpdate < (System.currentTimeMillis() - sleepTimestamp) / 1000) {
                                                    Log.d("LD_TAG", "DS |  WTF ? WS lastUpdate ? => EXIT");
                                                    sleepTimestamp = null;
                                                    // The screen restarts by finishing this instance and
                                                    // starting a new Project, which loads the project
                                                    // again from scratch.
                                                    Intent intent = new Intent(Project.this, Project.class);
                                                    finish();
                                                    startActivity(intent);
                                                } else {
                                                    // Otherwise each active state is put back in
                                                    // session; when the list web service exists, the
                                                    // requests are batched between stackValueRequest and
                                                    // stopStackValueRequest.
                                                    synchronized (DeviceData.getInstance().getStates()) {
                                                        if (Session.isStateValueListWSAvailable()) {
                                                            StateDescriptor.stackValueRequest();
                                                        }
                                                        for (int i = 0; i < DeviceData.getInstance().getStates().size(); i++) {
                                                            StateDescriptor state = DeviceData.getInstance().getStates().valueAt(i);
                                                            if (state.isActive()) {
                                                                state.setInSession();
                                                            }
                                                        }
                                                        if (Session.isStateValueListWSAvailable()) {
                                                            StateDescriptor.stopStackValueRequest(false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return null;
                                    }

                                    // Removes the overlay from whatever parent addContentView gave
                                    // it.
                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        ((ViewGroup) rlOverlay.getParent()).removeView(rlOverlay);
                                    }


                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            // First connection: the project data load starts on the shared thread
                            // pool and ends in onProjectDataLoaded.
                            loadProjectDataTask = new LoadProjectData(getInstance(), ProjectData.getInstance(), true);
                            loadProjectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
            } else {
                // Flags the next connection for a fresh login, then tears down sockets and tasks.
                // closeAllCommunication calls back into this method through closeSocket; the
                // monitor is re-entrant and the state is already false, so that inner call returns
                // at once.
                refreshSession = true;
                closeAllCommunication();
            }
            // SIP runs only while both the socket is up and the project data is loaded.
            setSIPConnexionEnabled(this.isSocketConnected && isProjectDataLoaded);
        }
    }

    /**
     * Ignores repeated values and keeps SIP tied to the socket and data state, like
     * setSocketConnected does.
     */
    public void setProjectDataLoaded(boolean isProjectDataLoaded) {
        if (this.isProjectDataLoaded == isProjectDataLoaded) return;
        this.isProjectDataLoaded = isProjectDataLoaded;
        setSIPConnexionEnabled(this.isSocketConnected && this.isProjectDataLoaded);
    }

    /**
     * Starts one connection attempt if the activity is started and the network is up. Outside demo
     * mode, the attempt after the fifth failed one opens BoxDiscover instead; demo mode marks the
     * socket connected at once.
     */
    @Override
    public void startSocket() {
        if (!isStarted || !isNetworkConnected) {
            return;
        }

        if (!Session.getInstance().isDemo()) {
            // Example: five attempts have failed since the last success, so attemptCount is 5 > 4
            // and the user is sent back to box discovery with PROJECT_DISCONNECTED set.
            if (attemptCount > 4) {
                Intent intent = new Intent(this, BoxDiscover.class);
                intent.putExtra("PROJECT_DISCONNECTED", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
            } else {
                attemptCount++;
                // Tells StateDescriptor that a new connection begins before the thread starts.
                StateDescriptor.newConnection();
                socketThread = new SocketThread(this, notificationHandler);
                socketThread.setOnSocketExceptionListener(new SocketThread.OnSocketExceptionListener() {
                    @Override
                    public void onSocketException(Exception e, long elapsedTimeNano) {
                        Log.i("LD_TAG", "DS | SOCKET failed in " + (elapsedTimeNano / 1000000) + "ms");
                        setSocketConnected(false);
                        if (Project.this.isStarted && Project.this.isNetworkConnected) {
                            try {
                                Thread.sleep(elapsedTimeNano/1000000 > 5000 ? 3000 : 1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            startSocket();
                        }
                    }

                    @Override
                    public void onConnected(long elapsedTimeNano) {
                        Log.i("LD_TAG", "DS | SOCKET connected in " + (elapsedTimeNano / 1000000) + "ms");
                        setSocketConnected(true);
                    }
                });

                socketThread.start();
            }
        } else {
            setSocketConnected(true);
        }
    }

    /**
     * Synchronized so that only one keep-alive timer exists; any earlier one is cancelled. The
     * daemon timer sends KeepAliveTask after one period and then at a fixed rate; demo mode has no
     * keep-alive.
     */
    private synchronized void startKeepAliveTimer() {
        if (!Session.getInstance().isDemo()) {
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
            }

            keepAliveTimer = new Timer(true);
            keepAliveTimer.scheduleAtFixedRate(new KeepAliveTask((DesignStudioApplication) getApplication()), Constants.KEEP_ALIVE_TIME_MS, Constants.KEEP_ALIVE_TIME_MS); // Ping every 4 minutes
        }
    }

    /**
     * Closes the socket, cancels every running task and stops receiving camera list updates.
     */
    @Override
    public void closeAllCommunication() {
        closeSocket();
        closeAllTasks();
        CameraViewModel.removeCallback(this);
    }

    /**
     * Each task that has not finished is cancelled with interruption, and the current page
     * fragment stops its own widget loading.
     */
    private void closeAllTasks() {
        if (loadProjectDataTask != null && loadProjectDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadProjectDataTask.cancel(true);
        }

        if (loadPageDeviceDataTask != null && loadPageDeviceDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadPageDeviceDataTask.cancel(true);
        }
        if (getCurrentFragment() != null) {
            getCurrentFragment().stopWidgetLoading();
        }

        if (loadDeviceCategoryTask != null && loadDeviceCategoryTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDeviceCategoryTask.cancel(true);
        }

        if (loadDeviceTask != null && loadDeviceTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDeviceTask.cancel(true);
        }
    }

    /**
     * Demo mode has no socket, so nothing is closed there; otherwise the thread and the keep-alive
     * are stopped and the state is set to disconnected.
     */
    private void closeSocket() {
        if (!Session.getInstance().isDemo()) {
            if (socketThread != null)
                socketThread.close();

            if (keepAliveTimer != null)
                keepAliveTimer.cancel();

            setSocketConnected(false);
        }
    }

    @Override
    protected void trySIPConnexion() {
        System.out.println("LD_TAG SMART MAIN ACTIVITY trySIPConnexion");
        if (Session.isShowPictureVisio()) {
            super.trySIPConnexion();
        }
    }

    @Override
    protected void trySIPDisonnexion() {
        if (Session.isShowPictureVisio()) {
            super.trySIPDisonnexion();
        }
    }

    /**
     * ACTION BAR
     */
    private void onCreateOptionsAction() {
        // Sets up the menu bar. It counts the optional entries, attaches click handlers to the
        // enabled ones, draws the alert badge and wires the home, back, expand and hide buttons.
        // Button visibility inside the expanded bar is set in checkMainMenuBarButtonVisibility.
        actionBarIconCount = 0;
        if (projectData.isMAJ()) {
            ibMenuBarUpdate.setVisibility(View.VISIBLE);
            ibMenuBarUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The update button opens the box's update page in a browser, over https on
                    // the web service port, with the current session key.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/?wicket:bookmarkablePage=:com.DomoWeb.Admin.MiseAJour&session_key=" + Session.getInstance().getSessionKey()));
                    startActivity(i);
                }
            });
        } else {
            ibMenuBarUpdate.setVisibility(View.GONE);
        }

        // Scenario and stats are never offered in demo mode; each enabled entry adds one to
        // actionBarIconCount.
        if (Session.isShowPictureScenario() && !Session.getInstance().isDemo()) {
            actionBarIconCount++;
            ibMenuBarScenario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarScenario();
                }
            });
        }

        if (Session.isShowPictureStats() && !Session.getInstance().isDemo()) {
            actionBarIconCount++;
            ibMenuBarStats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarStats();
                }
            });
        }

        if (Session.isShowPictureAlertHistory()) {
            actionBarIconCount++;

            ibMenuBarAlertHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarAlertHistory();
                }
            });
        }


        // Draws the unread alert count on a mutable copy of the red alert icon. Example: 3 new
        // alerts draws "3" in bold white 25px text, starting 26 px left of the right edge with its
        // baseline 20 px from the top.
        if (projectData.getNewAlerts() > 0) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ld_alertred_32dp).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setTextSize(25f);
            canvas.drawText(Integer.toString(projectData.getNewAlerts()), bmp.getWidth() - 26, 20f, paint);
            ibMenuBarNotification.setImageBitmap(bmp);
            // The collapsed shortcut gets its own copy of the badge bitmap.
            ibMainMenuNotification.setImageBitmap(bmp.copy(bmp.getConfig(), true));
        }

        ibMenuBarNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageActionBarAlertHistory();
            }
        });


        // ACTION VISIO PHONE BUTTON
        if (Session.isMobotixAvailable() && Session.isShowPictureVisio() && VisioData.getInstance().getVisiophone() != null && VisioData.getInstance().getVisiophone().size() > 0) {
            ibMenuBarVisio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleVisio();
                }
            });
        }

        // ACTION CAMERA BUTTON
        if (Session.isShowPictureCamera() && CameraViewModel.getInstance().getData() != null && CameraViewModel.getInstance().getData().size() > 0) {
            ibMenuBarCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarCamera();
                }
            });
        }

        // ACTION TYCAM BUTTON
        if (Session.isShowPictureTycam()) {
            ibMenuBarTycam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarTycam();
                }
            });
        }

        // ACTION MAIN BUTTON
        ibMenuBarHome.setVisibility(View.VISIBLE);
        // Home goes to the first page marked default, else to the first page; with no pages it
        // does nothing.
        View.OnClickListener ibMenuBarHomeOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultPageKey = null;
                for (int i = 0; i < projectData.getPages().size(); i++) {
                    if (projectData.getPages().get(i).isDefault()) {
                        defaultPageKey = projectData.getPages().get(i).getPageKey();
                        break;
                    }
                }
                if (defaultPageKey == null && projectData.getPages().size() > 0) {
                    defaultPageKey = projectData.getPages().get(0).getPageKey();
                }
                if (defaultPageKey == null) {
                    return;
                } else {
                    setCurrentPage(defaultPageKey);
                }
            }
        };
        ibMenuBarHome.setOnClickListener(ibMenuBarHomeOCL);
        ibMainMenuBarHome.setOnClickListener(ibMenuBarHomeOCL);

        // A long press on home asks whether to auto-connect to this box. Enabling saves the
        // session's UUID, site key and user key; disabling saves only the false flag.
        View.OnLongClickListener ibMenuBarHomeOCLL = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Project.this, R.style.Belritix_Dialog);
                builder.setTitle(getString(R.string.auto_connection_title));
                builder.setMessage(getString(R.string.auto_connection_question));
                builder.setPositiveButton(getString(R.string.auto_connection_enable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = getSharedPreferences(PREFS_CONNECTION, 0).edit();
                        editor.putBoolean(PREFS_CONNECTION, true);
                        editor.putString(PREFS_CONNECTION_SERVER_UUID, Session.getInstance().getUuid());
                        editor.putString(PREFS_CONNECTION_SITE_KEY, Session.getInstance().getSiteKey());
                        editor.putString(PREFS_CONNECTION_USER_KEY, Session.getInstance().getUserKey());
                        editor.commit();
                    }
                });
                builder.setNegativeButton(getString(R.string.auto_connection_disable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = getSharedPreferences(PREFS_CONNECTION, 0).edit();
                        editor.putBoolean(PREFS_CONNECTION, false);
                        editor.commit();
                    }
                });
                // The dialog's title divider is looked up by its framework name; when that id does
                // not exist the lookup gives null and the colour is skipped.
                Dialog dialog = builder.show();
                // Traitement particulier sur la couleur de la ligne de séparation
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
                }
                // Returning false leaves the long press unconsumed, so the tap's click handler can
                // also run when the finger lifts.
                return false;
            }
        };
        ibMenuBarHome.setOnLongClickListener(ibMenuBarHomeOCLL);
        ibMainMenuBarHome.setOnLongClickListener(ibMenuBarHomeOCLL);

        ibMainMenuNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageActionBarAlertHistory();
            }
        });


        if (Session.isShowPictureDeco()) {
            actionBarIconCount++;
            ibMenuBarLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageActionBarLogout();
                }
            });
        }
        ibMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ibMainMenuBarExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainMenuBar();
            }
        });
        View.OnClickListener hideMainMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMainMenuBar();
            }
        };
        vMainMenuBar.setOnClickListener(hideMainMenuListener);
        ibMenuBarHide.setOnClickListener(hideMainMenuListener);

        // With the bar collapsed, the shortcut buttons are set from the icon count and alert
        // count; with it expanded, only the badge inside the bar is updated.
        if (vMainMenuBar.getVisibility() != View.VISIBLE) {
            ibMainMenuBarExpand.setVisibility(actionBarIconCount > 0 ? View.VISIBLE : View.GONE);
            ibMainMenuBarHome.setVisibility(View.VISIBLE);
            ibMainMenuNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
        } else {
            ibMenuBarNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
        }
        // When page navigation is disabled for the session, the room bar and its grip are hidden
        // for good.
        if (!Session.isShowPictureNavigationPage()) {
            disableActionBarNavigation();
        }
        if (ibSaveSmalls != null) {
            ibSaveSmalls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File dirs = getDiskCacheDir(Project.this, "smalls2");
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                        dirs.setReadable(true, false);
                        MediaScannerConnection.scanFile(Project.this, new String[]{dirs.getAbsolutePath()}, null, null);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_d");
                    File directory = new File(dirs, sdf.format(new java.util.Date()));
                    if (!directory.exists()) {
                        directory.mkdirs();
                        directory.setReadable(true, false);
                        MediaScannerConnection.scanFile(Project.this, new String[]{directory.getAbsolutePath()}, null, null);
                    }

                    int loopEquipment = llEquipements.getChildCount();
                    int shift = 0;
                    for (int i = 0; i < loopEquipment; i++) {
                        View smallWidget = llEquipements.getChildAt(i);

                        File file = new File(directory, "image_" + (i + shift) + ".png");

                        while (file.exists()) {
                            shift++;
                            file = new File(directory, "image_" + (i + shift) + ".png");
                        }
                        file.setReadable(true, false);

                        smallWidget.setDrawingCacheEnabled(true);
                        Bitmap bitmap = smallWidget.getDrawingCache();

                        try {
                            FileOutputStream out = new FileOutputStream(file.getPath());
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            MediaScannerConnection.scanFile(Project.this, new String[]{file.getAbsolutePath()}, null, null);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    View rootView = getWindow().getDecorView().findViewWithTag("action");
                    if (rootView != null) {
                        ViewGroup parentView = (ViewGroup) rootView.getParent();
                        loopEquipment = parentView.getChildCount();
                        int indice = 0;
                        for (int i = 0; i < loopEquipment; i++) {
                            View smallWidget = parentView.getChildAt(i);

                            if (smallWidget.getTag() != null && smallWidget.getTag().equals("action")) {

                                File file = new File(directory, "image_" + (indice + shift) + ".png");

                                while (file.exists()) {
                                    shift++;
                                    file = new File(directory, "image_" + (indice + shift) + ".png");
                                }

                                file.setReadable(true, false);
                                indice++;

                                smallWidget.setDrawingCacheEnabled(true);
                                Bitmap bitmap = smallWidget.getDrawingCache();


                                try {
                                    FileOutputStream out = new FileOutputStream(file.getPath());
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();
                                    MediaScannerConnection.scanFile(Project.this, new String[]{file.getAbsolutePath()}, null, null);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the internal cache when external storage is unmounted and removable; otherwise it uses
     * the external cache and falls back to the internal cache when that returns null. uniqueName
     * becomes a subfolder.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable()) {
            return new File(context.getCacheDir().getPath() + File.separator + uniqueName);
        }
        File externalCacheDir = getExternalCacheDir(context);
        final String cachePath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Before Gingerbread there is no API for this, so external storage is treated as removable.
     */
    private boolean isExternalStorageRemovable() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * Before Froyo the external cache path is built by hand under Android/data/<package>/cache.
     */
    private File getExternalCacheDir(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * Shows or hides each button inside the expanded menu bar from the session flags, project data
     * and camera list; click handlers are attached separately in onCreateOptionsAction.
     */
    private void checkMainMenuBarButtonVisibility() {

        if (projectData.isMAJ()) {
            ibMenuBarUpdate.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarUpdate.setVisibility(View.GONE);
        }


        if (Session.isShowPictureScenario() && !Session.getInstance().isDemo()) {
            ibMenuBarScenario.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarScenario.setVisibility(View.GONE);
        }

        if (Session.isShowPictureStats() && !Session.getInstance().isDemo()) {
            ibMenuBarStats.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarStats.setVisibility(View.GONE);
        }

        if (Session.isShowPictureAlertHistory()) {
            ibMenuBarAlertHistory.setVisibility(View.VISIBLE);

        } else {
            ibMenuBarAlertHistory.setVisibility(View.GONE);
        }

        ibMenuBarNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
        // The collapsed alert shortcut is only hidden here, never shown; showing it is left to the
        // bar's open and close paths.
        if (projectData.getNewAlerts() == 0) {
            ibMainMenuNotification.setVisibility(View.GONE);
        }

        if (Session.isShowPictureDeco()) {
            ibMenuBarLogout.setVisibility(View.VISIBLE);

        } else {
            ibMenuBarLogout.setVisibility(View.GONE);
        }

        // ACTION VISIO PHONE BUTTON
        if (Session.isMobotixAvailable() && Session.isShowPictureVisio() && VisioData.getInstance().getVisiophone() != null && VisioData.getInstance().getVisiophone().size() > 0) {
            ibMenuBarVisio.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarVisio.setVisibility(View.GONE);
        }

        // ACTION CAMERA BUTTON
        if (CameraViewModel.getInstance().getData() != null) {
            System.out.println("[BLAZE] checkMainMenuBarButtonVisibility Session.isShowPictureCamera()=" + Session.isShowPictureCamera() + ", size=" + CameraViewModel.getInstance().getData().size());
        } else {
            System.out.println("[BLAZE] checkMainMenuBarButtonVisibility Session.isShowPictureCamera()=" + Session.isShowPictureCamera());
        }

        if (Session.isShowPictureCamera() && CameraViewModel.getInstance().getData() != null && CameraViewModel.getInstance().getData().size() > 0) {
            ibMenuBarCamera.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarCamera.setVisibility(View.GONE);
        }

        // ACTION TYCAM BUTTON
        if (Session.isShowPictureTycam()) {
            ibMenuBarTycam.setVisibility(View.VISIBLE);
        } else {
            ibMenuBarTycam.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the menu bar with a circular reveal centred 36dp left of the bar's right edge, at
     * mid-height. Example: a 1000×60 px bar at density 2 gives centre (928, 30) and radius 1000.
     * The collapsed shortcuts are hidden once the bar is visible.
     */
    private void showMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = vMainMenuBar.getWidth() - DimensionHelper.convertOneDpToPixel(36, this);
            int cy = vMainMenuBar.getHeight() / 2;
            int finalRadius = Math.max(vMainMenuBar.getWidth(), vMainMenuBar.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(vMainMenuBar, cx, cy, 0, finalRadius);

            checkMainMenuBarButtonVisibility();
            ibMainMenuBarExpand.setVisibility(View.GONE);
            ibMainMenuBarHome.setVisibility(View.GONE);
            ibMainMenuNotification.setVisibility(View.GONE);

            vMainMenuBar.setVisibility(View.VISIBLE);
            anim.setDuration(200);
            anim.start();
        } else {
            checkMainMenuBarButtonVisibility();
            vMainMenuBar.setVisibility(View.VISIBLE);
            ibMainMenuBarExpand.setVisibility(View.GONE);
            ibMainMenuBarHome.setVisibility(View.GONE);
            ibMainMenuNotification.setVisibility(View.GONE);
        }
    }

    private void hideMainMenuBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Closing shrinks a circular clip centred 70dp left of the right edge, from the bar's
            // width down to 0; the bar is hidden and the shortcuts restored only when the
            // animation ends.
            int cx = vMainMenuBar.getWidth() - DimensionHelper.convertOneDpToPixel(70, this);
            int cy = vMainMenuBar.getHeight() / 2;
            int initialRadius = vMainMenuBar.getWidth();
            Animator anim = ViewAnimationUtils.createCircularReveal(vMainMenuBar, cx, cy, initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    vMainMenuBar.setVisibility(View.INVISIBLE);

                    ibMainMenuBarExpand.setVisibility(actionBarIconCount > 0 ? View.VISIBLE : View.GONE);
                    ibMainMenuBarHome.setVisibility(View.VISIBLE);
                    ibMainMenuNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
                }
            });
            anim.setDuration(200);
            anim.start();
        } else {
            // Without the animation the bar is hidden at once; here the expand button is made
            // visible without looking at actionBarIconCount.
            vMainMenuBar.setVisibility(View.INVISIBLE);
            ibMainMenuBarExpand.setVisibility(View.VISIBLE);
            ibMainMenuBarHome.setVisibility(View.VISIBLE);
            ibMainMenuNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void manageActionBarLogout() {
        // finish closes all communication and clears the static instance before the activity ends.
        finish();

    }

    public void manageActionBarAlertHistory() {
        // Opening the alert history marks every alert as read and hides both badges; the dialog
        // opens only when an alert log list exists.
        projectData.setNewAlert(0);
        ibMainMenuNotification.setVisibility(View.GONE);
        ibMenuBarNotification.setVisibility(View.GONE);
        if (projectData.getAlertLogs() != null) {
            new com.belritix.designstudiolib.fragments.dialog.AlertDialog().show(getSupportFragmentManager().beginTransaction(), null);
        }
    }

    public void manageActionBarScenario() {
        // Shown through the dialog callback, so the screen size decides between a dialog and the
        // fullscreen container.
        if (Session.isShowPictureScenario() && !Session.getInstance().isDemo() && AndroidHelper.getDialogFragmentRequestCallBack() != null) {
            AndroidHelper.getDialogFragmentRequestCallBack().onShowRequest(ScenarioEditorDialogFragment.newInstance(), ScenarioEditorDialogFragment.TAG);
        }
    }

    public void manageActionBarStats() {
        if (Session.isShowPictureStats() && !Session.getInstance().isDemo()) {
            StatsDialog.newInstance().show(getSupportFragmentManager().beginTransaction(), null);
        }
    }

    public void manageActionBarCamera() {
        // Opens the camera pager over the page under the back stack name "DialogFragmentTag",
        // which onBackPressed uses to leave fullscreen and turn the page cameras back on. Only
        // phones switch to fullscreen first.
        if (Session.isShowPictureCamera() && CameraViewModel.getInstance().getData() != null && CameraViewModel.getInstance().getData().size() > 0) {
            showHiddenStaticPage(null);

            if (getCurrentFragment() != null) {
                getCurrentFragment().displayCamera(false);
            }

            if (isPhoneDevice()) {
                setPageInFullscreen(true);
            }

            CameraPagerDialog dialogFragment = CameraPagerDialog.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            transaction.addToBackStack("DialogFragmentTag");
            transaction.add(R.id.dialogFragmentContainer, dialogFragment);
            transaction.commit();
        }
    }

    public void manageActionBarTycam() {
        // Same overlay pattern as the camera pager, always in fullscreen; API 17 and up gets the
        // native player, older systems the ExoPlayer one.
        if (Session.isShowPictureTycam()) {
            showHiddenStaticPage(null);

            if (getCurrentFragment() != null) {
                getCurrentFragment().displayCamera(false);
            }

            setPageInFullscreen(true);

            TycamAccessPlayerFragment tycamFragment;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tycamFragment = new TycamAccessNativePlayerFragment();
            } else {
                tycamFragment = new TycamAccessExoPlayerFragment();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            transaction.addToBackStack("DialogFragmentTag");
            transaction.add(R.id.dialogFragmentContainer, tycamFragment);
            transaction.commit();
        }
    }

    public void manageActionBarNavigation() {
        // Toggles the room bar with a 250 ms slide.
        manageActionBarNavigation(250);
    }

    /**
     * Flips the current state: an open bar closes, a closed bar opens.
     */
    public void manageActionBarNavigation(long duration) {
        manageActionBarNavigation(!roomBarExpanded, duration);
    }

    public void manageActionBarNavigation(final boolean appear, long duration) {
        // A width of 0 means the bar has not been laid out yet; populateRoomScrollView waits for
        // layout before calling this.
        if (svRightRoom.getWidth() == 0) {
            return;
        }

        if (!Session.isShowPictureNavigationPage()) {
            return;
        }

        TranslateAnimation animate = null;
        if (appear) {
            // Opening slides the bar in from one bar-width to the right; closing slides it out by
            // the same amount.
            animate = new TranslateAnimation(svRightRoom.getWidth(), 0, 0, 0);
        } else {
            animate = new TranslateAnimation(0, svRightRoom.getWidth(), 0, 0);
        }

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When opening, the bar is made visible as the slide starts and the grip
                // disappears; on phones the category button is pinned 12dp from the bottom left
                // corner as a 48dp square.
                if (appear) {
                    vRightRoomGrip.setVisibility(View.GONE);
                    svRightRoom.setVisibility(View.VISIBLE);

                    if (isPhoneDevice()) {
                        RelativeLayout.LayoutParams parmsIbCatg = new RelativeLayout.LayoutParams(DimensionHelper.convertOneDpToPixel(48, Project.this), DimensionHelper.convertOneDpToPixel(48, Project.this));
                        parmsIbCatg.setMargins(DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this));
                        parmsIbCatg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ibLeftCategory.setLayoutParams(parmsIbCatg);
                    }
                    checkOrderView();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // roomBarExpanded changes only when the animation ends, so gestures during the
                // slide still see the old state; the grip is clickable only while the bar is
                // closed.
                roomBarExpanded = appear;
                vRightRoomGrip.setClickable(!appear);
                if (!appear) {
                    vRightRoomGrip.setVisibility(View.VISIBLE);
                    svRightRoom.setVisibility(View.GONE);

                    if (isPhoneDevice()) {
                        RelativeLayout.LayoutParams parmsIbCatg = new RelativeLayout.LayoutParams(DimensionHelper.convertOneDpToPixel(48, Project.this), DimensionHelper.convertOneDpToPixel(48, Project.this));
                        parmsIbCatg.setMargins(DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this));
                        parmsIbCatg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ibLeftCategory.setLayoutParams(parmsIbCatg);
                    }
                    checkOrderView();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animate.setDuration(duration);
        // fillAfter keeps the bar at its end position after the animation.
        animate.setFillAfter(true);
        svRightRoom.startAnimation(animate);
    }

    /**
     * Hides the room navigation bar and its grip
     */
    public void disableActionBarNavigation() {
        // Both the bar and its grip disappear and the category button is put back in its phone
        // position; the z-order is then rebuilt.
        vRightRoomGrip.setVisibility(View.GONE);
        svRightRoom.setVisibility(View.GONE);

        if (isPhoneDevice()) {
            RelativeLayout.LayoutParams parmsIbCatg = new RelativeLayout.LayoutParams(DimensionHelper.convertOneDpToPixel(48, Project.this), DimensionHelper.convertOneDpToPixel(48, Project.this));
            parmsIbCatg.setMargins(DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this), DimensionHelper.convertOneDpToPixel(12, Project.this));
            parmsIbCatg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ibLeftCategory.setLayoutParams(parmsIbCatg);
        }

        checkOrderView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (current_context_room_key != null && projectData != null && projectData.getPages() != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.customize_menu_room, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.room_pict_pick_from_gallery:
                if (Global.isIntentAvailable(this, Intent.ACTION_PICK)) {

                    // The room context is saved before the gallery opens, so onActivityResult can
                    // restore it if the fields are empty when the result comes back.
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_CONNECTION, 0).edit();
                    editor.putString(PREFS_CURRENT_ROOM_KEY, current_context_room_key);
                    editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, current_context_room_picture_key);
                    editor.putString(PREFS_CURRENT_PAGE_NAME, current_context_page_name);
                    editor.putString(PREFS_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
                    editor.apply();

                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_RESULT);
                }
                break;
            case R.id.room_pict_pick_from_server:
                if (current_context_room_key != null) {
                    // A picture chosen on the server goes straight to the upload options, with no
                    // local file.
                    final ServerPictureListDialog fragment = ServerPictureListDialog.newInstance(current_context_page_name, current_context_room_key, current_context_room_picture_key);
                    fragment.setOnPictureSelectedListener(new ServerPictureListDialog.OnPictureSelectedListener() {
                        @Override
                        public void onPictureSelected(String serverPictureKey) {
                            if (serverPictureKey != null) {
                                showDialogUploadPictureOptions(current_context_page_name, serverPictureKey, null);
                            }
                        }
                    });
                    fragment.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.room_pict_take_a_photo:
                // Storage permission is asked for first when missing; the permission result then
                // calls startCamera.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_TAKE_PHOTO);
                } else {
                    startCamera();
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Launches the camera only when a capture activity exists. The output file is created first so
     * its path can be saved with the room context, and the camera writes into that file through a
     * FileProvider content URI.
     */
    private void startCamera() {
        if (Global.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // The camera app needs read permission on the content URI it receives.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Without a file to write into, the capture is dropped without a message.
                    return;
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Saved after createImageFile, so the stored path is the new photo's.
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_CONNECTION, 0).edit();
                    editor.putString(PREFS_CURRENT_ROOM_KEY, current_context_room_key);
                    editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, current_context_room_picture_key);
                    editor.putString(PREFS_CURRENT_PAGE_NAME, current_context_page_name);
                    editor.putString(PREFS_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
                    editor.apply();
                    Uri photoURI = FileProvider.getUriForFile(this,
                            getResources().getString(R.string.file_provider_authority),
                            photoFile);
                    System.out.println("LD_TAG [NOAH] startCamera startActivityForResult " + photoURI.getPath() + ", current_context_room_key=" + current_context_room_key);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_RESULT);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names the file JPEG_<yyyyMMdd_HHmmss>_ plus a unique suffix from createTempFile, inside
        // DCIM/Camera.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // The path is kept as a "file:" URI string; onActivityResult parses it back with
        // Uri.parse(...).getPath() to get the plain file path.
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles camera and gallery results: restores the room context from preferences when the
        // fields are empty, then offers the upload options for the chosen file. Errors,
        // out-of-memory included, are only printed.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            System.out.println("LD_TAG [NOAH] onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", current_context_room_key=" + current_context_room_key);
            if (requestCode == CAMERA_RESULT) {
                if (resultCode == RESULT_OK) {
                    // The photo path is restored from preferences only when it is missing in
                    // memory, so a path set during this run wins.
                    if (current_context_room_key == null) {
                        SharedPreferences prefs = getSharedPreferences(PREFS_CONNECTION, 0);
                        current_context_room_key = prefs.getString(PREFS_CURRENT_ROOM_KEY, null);
                        current_context_room_picture_key = prefs.getString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
                        current_context_page_name = prefs.getString(PREFS_CURRENT_PAGE_NAME, null);
                        if (mCurrentPhotoPath == null) {
                            mCurrentPhotoPath = prefs.getString(PREFS_CURRENT_PHOTO_PATH, null);
                        }
                    }
                    System.out.println("LD_TAG [NOAH] current_context_room_key=" + current_context_room_key);
                    if (current_context_room_key != null) {
                        System.out.println("LD_TAG [NOAH] mCurrentPhotoPath=" + mCurrentPhotoPath);
                        String title = current_context_page_name;
                        // Example: "file:/sdcard/DCIM/Camera/JPEG_x.jpg" parses to the path
                        // "/sdcard/DCIM/Camera/JPEG_x.jpg", which is both uploaded and passed to
                        // the media scanner.
                        Uri photoURI = Uri.parse(mCurrentPhotoPath);
                        showDialogUploadPictureOptions(title, null, new File(photoURI.getPath()));

                        // The scan makes the new photo visible to gallery apps.
                        MediaScannerConnection.scanFile(this, new String[]{photoURI.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                            }
                        });
                    }
                }
            } else if (requestCode == PICK_RESULT) {
                if (resultCode == RESULT_OK) {

                    if (current_context_room_key == null) {
                        SharedPreferences prefs = getSharedPreferences(PREFS_CONNECTION, 0);
                        current_context_room_key = prefs.getString(PREFS_CURRENT_ROOM_KEY, null);
                        current_context_room_picture_key = prefs.getString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
                        current_context_page_name = prefs.getString(PREFS_CURRENT_PAGE_NAME, null);
                        if (mCurrentPhotoPath == null) {
                            mCurrentPhotoPath = prefs.getString(PREFS_CURRENT_PHOTO_PATH, null);
                        }
                    }
                    String title = current_context_page_name;
                    // The picked content URI is turned into a file path by RealPathUtil before
                    // upload.
                    String realPath = RealPathUtil.getPath(this, data.getData());
                    showDialogUploadPictureOptions(title, null, new File(realPath));
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the upload choices from the string array without its first entry. Choosing the first
     * remaining entry applies the picture to this project; choosing the second asks for a password
     * and applies it to all projects. Example: a 3-entry array shows entries 2 and 3, mapped to
     * which 0 and 1.
     */
    private void showDialogUploadPictureOptions(final String title, final String server_picture_key, final File output) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setTitle(title);
        String[] values = getResources().getStringArray(R.array.dialog_upload_picture_options);
        // A one-entry array leaves no choices; an empty array would make this size negative.
        String[] custom_values = new String[values.length - 1];
        for (int i = 1; i < values.length; i++) {
            custom_values[i - 1] = values[i];
        }
        builder.setItems(custom_values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        executeUploadPictureTask("PROJECT", null, server_picture_key, output);
                        break;
                    case 1:
                        AlertDialog.Builder builder_sub = new AlertDialog.Builder(Project.this);
                        builder_sub.setTitle(R.string.LOGIN_PASSWORD);
                        final EditText et = new EditText(Project.this);
                        LinearLayout.LayoutParams parmsEt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        final float scale = getResources().getDisplayMetrics().density;
                        int marginLeftRight = (int) (24 * scale);
                        parmsEt.setMargins(marginLeftRight, (int) (20 * scale), marginLeftRight, marginLeftRight);
                        et.setLayoutParams(parmsEt);
                        // The password field uses the password input type and hides its
                        // characters.
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        et.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-PASSWORD}"));
                        LinearLayout ll = new LinearLayout(Project.this);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.addView(et);
                        builder_sub.setView(ll);

                        builder_sub.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed password goes with the "ALL_PROJECTS" upload.
                                executeUploadPictureTask("ALL_PROJECTS", et.getText().toString(), server_picture_key, output);
                            }
                        });
                        builder_sub.setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"), null);
                        builder_sub.show();
                        break;
                }
                // The choices dialog is closed after any choice; the password dialog opens
                // separately.
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Traitement particulier sur la couleur de la ligne de séparation
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Starts the upload for the touched room with an indefinite progress snackbar. The task's
     * listener may be called outside the UI thread, so every snackbar change is posted to the main
     * looper. The room context and its saved preferences are cleared once the task is started.
     */
    private void executeUploadPictureTask(String apply_type, String password, String server_picture_key, File output) {
        if (current_context_room_key != null) {
            UploadRoomPictureTask task = new UploadRoomPictureTask(current_context_room_key, apply_type, password, server_picture_key, output);
            task.setRoomPictureListener(new UploadRoomPictureTask.OnRoomPictureUploadedListener() {
                @Override
                public void onSDUploadStarted() {
                    // The progress texts update only the snackbar created below; they do nothing
                    // once it is gone.
                    if (currentSnackbar != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                currentSnackbar.setText("SD picture upload started...");
                            }
                        });
                    }
                }

                @Override
                public void onHDUploadStarted() {
                    if (currentSnackbar != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                currentSnackbar.setText("HD picture upload started...");
                            }
                        });
                    }
                }

                @Override
                public void onRoomUpdateRequested() {
                    if (currentSnackbar != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                currentSnackbar.setText("Updating room...");
                            }
                        });
                    }
                }

                @Override
                public void onRoomPictureUploadedListener(Boolean ok, String hd_picture_key, String sd_picture_key) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // When the upload ends the progress snackbar is replaced by a short
                            // "Room updated." one; the ok flag and picture keys are not looked at.
                            currentSnackbar = null;
                            Snackbar.make(coordinatorLayoutView, "Room updated.", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            currentSnackbar = Snackbar.make(coordinatorLayoutView, "Processing...", Snackbar.LENGTH_INDEFINITE);
            currentSnackbar.setAction("Undo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            })
                    .setActionTextColor(ContextCompat.getColor(this, R.color.dd_2017_theme_green))
                    .show();

            task.execute();

            // The room key was already given to the task, so clearing it here does not affect this
            // upload; it stops a later result from reusing the room.
            current_context_room_key = null;
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_CONNECTION, 0).edit();
            editor.putString(PREFS_CURRENT_ROOM_KEY, null);
            editor.putString(PREFS_CURRENT_ROOM_PICTURE_KEY, null);
            editor.putString(PREFS_CURRENT_PAGE_NAME, null);
            editor.putString(PREFS_CURRENT_PHOTO_PATH, null);
            editor.apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The photo request calls startCamera whatever the grant result. The phone call request is
        // passed to the Tycam fragment when one is in the dialog container; other codes go to the
        // base class.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_TAKE_PHOTO: {
                startCamera();
                break;
            }
            case TycamAccessPlayerFragment.MY_PERMISSION_REQUEST_CALL_PHONE: {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.dialogFragmentContainer);
                if (f instanceof TycamAccessPlayerFragment) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onData(List<CameraDescriptor> descriptors) {
        if (descriptors != null) {
            System.out.println("[BLAZE] onData size=" + descriptors.size());
        } else {
            System.out.println("[BLAZE] onData");
        }

        invalidateOptionsMenu();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkMainMenuBarButtonVisibility();
            }
        });
    }

    /**
     * Runs after the project data is loaded. It rebuilds the menu, enables SIP if the socket is
     * up, shows the welcome overlay on first launch, picks the start page (adding a placeholder
     * when the project has none), creates both pagers and fills the room bar.
     */
    public void onProjectDataLoaded() {

        invalidateOptionsMenu();
        checkMainMenuBarButtonVisibility();

        setProjectDataLoaded(true);

        // show the welcome overlay on the very first launch
        new AsyncTask<Void, Void, Void>() {

            // The first-launch flag is read and set in the background; the overlay is added on the
            // UI thread in onPostExecute.
            private ImageButton ivWelcome;
            boolean isFirstLunch = false;

            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences prefs = getSharedPreferences(GLOBAL_PARAMETERS, 0);
                isFirstLunch = prefs.getBoolean(IS_FIRST_LAUNCH, false);
                if (!isFirstLunch) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(IS_FIRST_LAUNCH, true);
                    editor.apply();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!isFirstLunch) {
                    ivWelcome = new ImageButton(Project.this);
                    ivWelcome.setTag(TAG_WELCOME_OVERLAY);
                    ivWelcome.setImageResource(R.drawable.welcome_screen);
                    ivWelcome.setBackgroundColor(getResources().getColor(R.color.belritix_black_50));
                    ivWelcome.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    ivWelcome.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Tapping the overlay removes it, found again through its tag in the decor
                    // view.
                    ivWelcome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup) ((ViewGroup) Project.this.getWindow().getDecorView()).findViewWithTag(TAG_WELCOME_OVERLAY).getParent()).removeView(((ViewGroup) Project.this.getWindow().getDecorView()).findViewWithTag(TAG_WELCOME_OVERLAY));
                        }
                    });
                    addContentView(ivWelcome, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // LOAD ROOMS

        // check if there is a default page
        Integer currentItem = null;
        // The start page is the first one marked default.
        for (int i = 0; i < projectData.getPages().size(); i++) {
            if (projectData.getPages().get(i).isDefault()) {
                currentItem = i;
                break;
            }
        }

        // With no default, the first page becomes the default; with no pages at all, a placeholder
        // main page is added so the pagers have something to show.
        if (currentItem == null) {
            if (projectData.getPages().size() > 0) {
                projectData.getPages().get(0).setDefault(true);
            } else {
                Page mainPage = new Page(Project.this, 0, 0, true, null, null, 1920, 1080,
                        false, true, "", true, 0, null, "",
                        null, null, null, null, false, null, null, null, true, false, false);
                projectData.getPages().add(mainPage);
            }
            currentItem = 0;
        }

        // ADAPTER PAGE
        roomPagerAdapter = new RoomPagerAdapter(getSupportFragmentManager());
        // Setting the adapter before the current item lets the pager create the fragment at that
        // index.
        viewPager.setAdapter(roomPagerAdapter);
        viewPager.setCurrentItem(currentItem);

        // The static adapter is filtered by the current page key, which decides which static pages
        // lie above it.
        staticPagerAdapter = new StaticPagerAdapter(getSupportFragmentManager());
        if (getCurrentPage() != null) {
            staticPagerAdapter.setCurrentPageKey(getCurrentPage().getPageKey());
        }
        staticViewPager.setAdapter(staticPagerAdapter);

        // static pages
        staticViewPager.setCurrentOrder(projectData.getPages().get(currentItem).getOrderView(), projectData.getPages().get(currentItem).getPageKey());
        staticPagerAdapter.setCurrentPageKey(projectData.getPages().get(currentItem).getPageKey());
        // Starting at index 0 does not report a page change, because 0 is already the pager's
        // item; the listener is called directly so the first page still gets displayed.
        if (currentItem == 0) {
            pageChangeListener.onPageSelected(0);
        }
        // Filled after the pagers exist, since room taps and page selection use viewPager and the
        // static adapter.
        populateRoomScrollView();
    }

    private void checkOrderView() {
        // set up rlMainContainer order
        bringChildToFront(rlContent);
        bringChildToFront(leftScrollView);
        if (svRightRoom.getVisibility() == View.VISIBLE) {
            bringChildToFront(svRightRoom);
        }
        if (isTabletDevice()) {
            bringChildToFront(vgEquipmentContainer);
        }
        bringChildToFront(ibLeftCategory);
        if (vRightRoomGrip.getVisibility() == View.VISIBLE) {
            bringChildToFront(vRightRoomGrip);
        }

        // set up root order
        bringToFront(vMainMenuBar);
        bringToFront(ibMainMenuBarExpand);
        bringToFront(ibMainMenuBarHome);
        bringToFront(ibMainMenuNotification);
        bringToFront(ibMainBack);
        if (isPhoneDevice()) {
            bringToFront(vgEquipmentContainer);
        }
        bringToFront(fullscreenFragmentContainer);
        bringToFront(dialogFragmentContainer);
        bringToFront(coordinatorLayoutView);
    }

    /**
     * Both helpers skip views missing from the current layout, such as the category column on
     * phones.
     */
    private void bringChildToFront(View child) {
        if (child != null) {
            rlMainContent.bringChildToFront(child);
        }
    }

    private void bringToFront(View view) {
        if (view != null) {
            view.bringToFront();
        }
    }

    /**
     * Rebuilds the room bar with one item per visible, non-remote page. Each item's tag is the
     * page's index in projectData.getPages(), not its position among the items, so pager positions
     * can be matched with findViewWithTag. It also adjusts the tablet device panel's width and
     * brings the bar to its saved open state.
     */
    private void populateRoomScrollView() {
        llRooms.removeAllViews();

        final int size = projectData.getPages().size();
        for (int i = 0; i < size; i++) {
            if (projectData.getPages().get(i).isVisible() && !projectData.getPages().get(i).isRemoteControl()) {
                final String current_room_key = projectData.getPages().get(i).getRoomKey();
                final String current_room_picture_key = projectData.getPages().get(i).getPictureKey();
                final String current_page_name = projectData.getPages().get(i).getLabel();

                RelativeLayout vRoom = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_room, llRooms, false);

                final ImageView ivRoom = (ImageView) vRoom.findViewById(R.id.ivRoomPicture);
                final TextView tvRoom = (TextView) vRoom.findViewById(R.id.tvRoomName);

                vRoom.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Touches are ignored while the bar is hidden, so they never reach the
                        // detector or change the touched room.
                        if (svRightRoom.getVisibility() != View.VISIBLE) {
                            return false;
                        }
                        // The touched room is recorded before the detector sees the event, so a
                        // long press opens the context menu for this room.
                        current_context_room_key = current_room_key;
                        current_context_room_picture_key = current_room_picture_key;
                        current_context_page_name = current_page_name;

                        if (roomItemGestureDetector.onTouchEvent(event)) {
                            // Navigation is refused while a "list" or "detail" fragment is on top
                            // of the back stack.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                String lastFragmentName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                                if (lastFragmentName != null) {
                                    if (lastFragmentName.equals("list") || lastFragmentName.equals("detail")) {
                                        return false;
                                    }
                                }
                            }

                            // Navigation is posted so the touch handling finishes first. Inside,
                            // invisible or remote extra pages on top are popped before the room is
                            // selected.
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                        String lastFragmentName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                                        if (lastFragmentName != null) {
                                            if (lastFragmentName.equals("list") || lastFragmentName.equals("detail")) {
                                                return;
                                            } else if (lastFragmentName.equals("TemplateInvisiblePageFragment") || lastFragmentName.equals("TemplateRemotePageFragment")) {
                                                stopCurrentPageProcess();
                                                setCurrentFragment(null);
                                                getSupportFragmentManager().popBackStack();
                                                hideBackButton();
                                            }
                                        }
                                    }
                                    // A different room switches the pager without animation and
                                    // updates the static pager to that page's order and key; the
                                    // same room clears any hidden static page and restarts its
                                    // loading.
                                    if ((int) v.getTag() != viewPager.getCurrentItem()) {
                                        stopCurrentPageProcess();
                                        getCurrentFragment().stopWidgetLoading();
                                        viewPager.setCurrentItem((int) v.getTag(), false);
                                        staticViewPager.setCurrentOrder(Project.this.projectData.getPages().get((int) v.getTag()).getOrderView(), Project.this.projectData.getPages().get((int) v.getTag()).getPageKey());
                                        staticPagerAdapter.setCurrentPageKey(Project.this.projectData.getPages().get((int) v.getTag()).getPageKey());
                                    } else {
                                        staticViewPager.setCurrentHiddenPage(null);
                                        restartCurrentPageProcess();
                                    }
                                }
                            });
                            return true;
                        }
                        return false;
                    }
                });

                // The default room is highlighted and scrolled into view.
                if (projectData.getPages().get(i).isDefault()) {
                    tvRoom.setBackgroundResource(R.drawable.widget_deft_background_orange_card);
                    tvRoom.setTextColor(Color.BLACK);

                    syncRoomScrollViewTo(i);

                }
                tvRoom.setText(projectData.getPages().get(i).getLabel());
                vRoom.setTag(i);

                llRooms.addView(vRoom);

                // Room thumbnails load from the server by picture key at "BASE" quality.
                PictureHelper.loadPictureFromServerByKey(this, ivRoom, projectData.getPages().get(i).getPictureKey(), "BASE");


            }
        }

        if (isTabletDevice()) {
            // On tablets the panel is narrowed when the room list leaves no room for one more row.
            // Example: content height 1200 px, 8 rooms, padding 16 px, row 120 px, density 2: 1200
            // − (8·136 + 160) = −48 < 136, so the panel ends left of the room bar.
            int availableHeight = rlContent.getHeight() - ((llRooms.getChildCount() * (getResources().getDimensionPixelSize(R.dimen.global_deft_padding) + getResources().getDimensionPixelSize(R.dimen.widget_small_deft_height))) + (int) (80 * getResources().getDisplayMetrics().density));
            boolean newLineChanged = availableHeight < (getResources().getDimensionPixelSize(R.dimen.global_deft_padding) + getResources().getDimensionPixelSize(R.dimen.widget_small_deft_height));

            RelativeLayout.LayoutParams parmsEQP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parmsEQP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parmsEQP.addRule(RelativeLayout.RIGHT_OF, R.id.ibLeftCategory);
            if (newLineChanged) {
                parmsEQP.addRule(RelativeLayout.LEFT_OF, R.id.svRightRoom);
            }
            vgEquipmentContainer.setLayoutParams(parmsEQP);
        }

        // When the resumed screen shows the bar in a state other than roomBarExpanded, it is
        // animated to the saved state over 500 ms; before the bar has a width, this waits for the
        // first layout pass.
        if (isResumed && (roomBarExpanded && vRightRoomGrip.getVisibility() == View.VISIBLE || (!roomBarExpanded && vRightRoomGrip.getVisibility() != View.VISIBLE))) {
            final boolean appear = roomBarExpanded;
            if (svRightRoom.getWidth() > 0) {
                manageActionBarNavigation(appear, 500);
            } else {
                final ViewTreeObserver observer = svRightRoom.getViewTreeObserver();
                if (observer.isAlive()) {

                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The layout listener removes itself first so the animation runs once.
                            ViewTreeObserver weakObserver = svRightRoom.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                weakObserver.removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                weakObserver.removeGlobalOnLayoutListener(this);
                            }
                            manageActionBarNavigation(appear, 500);
                        }
                    });
                }
            }
        }
    }

    /**
     * Scrolls the room bar so the given index sits near mid-screen, assuming 100dp per item.
     * Example: screen height 1080, centre 540, density 2 gives 200 px items; index 4 gives 800 >
     * 540, so it jumps to 260; index 2 gives 400 and scrolls back to the top.
     */
    private void syncRoomScrollViewTo(final int i) {
        final int screenHeight = DimensionHelper.getResolutionScreen(Project.this).y;
        final int screenCenter = screenHeight / 2;
        final int elementHeight = DimensionHelper.convertOneDpToPixel(100, Project.this);
        svRightRoom.post(new Runnable() {
            @Override
            public void run() {
                if ((i * elementHeight) > screenCenter) {
                    svRightRoom.scrollTo(0, (i * elementHeight) - screenCenter);
                } else {
                    svRightRoom.smoothScrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Same centring for an item view, using its index among the bar's children, a screen height
     * reduced by 25dp and a smooth scroll; views no longer in the bar are ignored.
     */
    private void syncRoomScrollViewTo(final View child) {
        final int screenHeight = DimensionHelper.getResolutionScreen(Project.this).y - DimensionHelper.convertOneDpToPixel(25, Project.this);
        final int screenCenter = screenHeight / 2;
        final int elementHeight = DimensionHelper.convertOneDpToPixel(100, Project.this);
        svRightRoom.post(new Runnable() {
            @Override
            public void run() {
                int i = llRooms.indexOfChild(child);
                if (i != -1) {
                    if ((i * elementHeight) > screenCenter) {
                        svRightRoom.smoothScrollTo(0, (i * elementHeight) - screenCenter);
                    } else {
                        svRightRoom.smoothScrollTo(0, 0);
                    }
                }
            }
        });
    }

    /**
     * WIDGET LOADING
     */
    public void loadWidgetDeft(Page page) {
        // Starts the device load only when the page is still the current one and not a remote
        // control; a load still running is cancelled first.
        if (getCurrentPage() != null && getCurrentPage().getPageKey().equalsIgnoreCase(page.getPageKey()) && !page.isRemoteControl()) {

            if (loadPageDeviceDataTask != null && loadPageDeviceDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadPageDeviceDataTask.cancel(true);
            }
            loadPageDeviceDataTask = new LoadPageDeviceDataTask(this, projectData);
            loadPageDeviceDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page);
        }
    }

    /**
     * Cancels all running loads and reloads project data into the existing ProjectData without the
     * first-load flag, then reloads the camera list.
     */
    public synchronized void reloadproject() {
        closeAllTasks();
        loadProjectDataTask = new LoadProjectData(this, projectData, false);
        loadProjectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CameraViewModel.getInstance().reload();
    }

    /**
     * Marks every page in all three page lists as not having its devices loaded, clears the shared
     * device store while holding its lock, and reloads devices for the current page only.
     */
    public synchronized void reloadDevices() {
        if (getCurrentPage() != null) {
            closeAllTasks();
            synchronized (DeviceData.getInstance().getDevices()) {
                getCurrentPage().setDevicesLoaded(false);
                for (int i = 0; i < projectData.getPages().size(); i++) {
                    projectData.getPages().get(i).setDevicesLoaded(false);
                }
                for (int i = 0; i < projectData.getPagesInvisiblesNRemotes().size(); i++) {
                    projectData.getPagesInvisiblesNRemotes().get(i).setDevicesLoaded(false);
                }
                for (int i = 0; i < projectData.getPagesStatiques().size(); i++) {
                    projectData.getPagesStatiques().get(i).setDevicesLoaded(false);
                }
                DeviceData.getInstance();
                DeviceData.clear();
            }
            loadWidgetDeft(getCurrentPage());
        }
    }

    public void onDevicesPageLoaded(Page page, List<DeviceDescriptor> devices) {
        // Ignores device lists for a page that is no longer current; otherwise the panel is hidden
        // until it is rebuilt.
        if (getCurrentPage() != null && getCurrentPage().getPageKey().equalsIgnoreCase(page.getPageKey())) {
            hsvEquipements.setVisibility(View.INVISIBLE);
            vgEquipmentContainer.setVisibility(View.INVISIBLE);

            populateCategoryDevicesScrollView(devices);
        }
    }

    private AsyncTask<Void, Void, ArrayList<DeviceCategoryEnum>> loadDeviceCategoryTask;
    private AsyncTask<Void, Void, List<DeviceDescriptor>> loadDeviceTask;

    /**
     * popup de selection de categories de produits
     *
     * @param devices
     */
    private void populateCategoryDevicesScrollView(final List<DeviceDescriptor> devices) {
        // Collects the distinct categories of the page's devices in a background task and hands
        // the list to the device panel. On tablets, a page with more than 6 devices in several
        // categories also gets a category column; phones only keep the category list for the
        // panel's section headings.
        if (isTabletDevice()) {
            // The previous page's categories, buttons and hide timer are reset under the category
            // lock.
            synchronized (currentDeviceCategories) {
                currentDeviceCategories.clear();
                currentDeviceCategory = null;

                llCategoryDevice.removeAllViews();
                leftScrollView.setVisibility(View.GONE);
                ibLeftCategory.setVisibility(View.GONE);

                stopCategoriesTimer();
            }
            if (loadDeviceCategoryTask != null && loadDeviceCategoryTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadDeviceCategoryTask.cancel(true);
            }
            if (loadDeviceTask != null && loadDeviceTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadDeviceTask.cancel(true);
            }

            // With no device list, no room or the widget panel disabled, no categories are needed
            // and the device step is called directly.
            if (devices == null || getCurrentPage().getRoomKey() == null || !getCurrentPage().isWidgetPanelEnabled()) {
                onPopulatedCategoryDeviceScrollView(devices);
                return;
            }

            // Keeps one entry per category of each device not hidden from small widgets, in the
            // order first seen.
            loadDeviceCategoryTask = new AsyncTask<Void, Void, ArrayList<DeviceCategoryEnum>>() {

                @Override
                protected ArrayList<DeviceCategoryEnum> doInBackground(Void... voids) {
                    ArrayList<DeviceCategoryEnum> deviceCategories = new ArrayList<>();
                    for (DeviceDescriptor d : devices) {
                        if (d.hideFromSmall()) {
                            continue;
                        }
                        if (!deviceCategories.contains(d.getCatg_clsid())) {
                            deviceCategories.add(d.getCatg_clsid());
                        }
                    }
                    return deviceCategories;
                }

                @Override
                protected void onPostExecute(ArrayList<DeviceCategoryEnum> deviceCategories) {
                    if (deviceCategories != null) {
                        synchronized (currentDeviceCategories) {
                            for (final DeviceCategoryEnum deviceCategory : deviceCategories) {
                                currentDeviceCategories.add(deviceCategory);
                            }
                        }
                        // The categories are recorded before the cancel check, so a cancelled task
                        // can still leave them in currentDeviceCategories.
                        if (isCancelled()) {
                            return;
                        }
                        synchronized (currentDeviceCategories) {
                            // A single category is selected at once.
                            if (currentDeviceCategories.size() == 1) {
                                currentDeviceCategory = currentDeviceCategories.get(0);
                            }
                            // Buttons appear only for more than 6 devices in more than one
                            // category, and the first category is selected when none is. Example:
                            // 9 devices in 3 categories give 3 buttons with the first selected; 5
                            // devices get no column.
                            if (devices.size() > 6 && currentDeviceCategories.size() > 1) {
                                for (final DeviceCategoryEnum deviceCategory : currentDeviceCategories) {
                                    if (isCancelled()) {
                                        break;
                                    }
                                    final View vEquipmentCategory = getLayoutInflater().inflate(R.layout.item_room_equipement_category, llCategoryDevice, false);
                                    final ImageButton ivEquipementCategory = (ImageButton) vEquipmentCategory.findViewById(R.id.ivCategory);

                                    if (currentDeviceCategory == null) {
                                        currentDeviceCategory = deviceCategory;
                                    }

                                    if (currentDeviceCategory == deviceCategory) {
                                        ivEquipementCategory.setSelected(true);
                                    }

                                    // Choosing another category closes any action view, restarts
                                    // the hide timer and rebuilds the panel; after 250 ms the
                                    // selection marks are moved and the column is hidden unless
                                    // locked.
                                    vEquipmentCategory.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            synchronized (currentDeviceCategories) {

                                                if (currentDeviceCategory == deviceCategory) {
                                                    return;
                                                }
                                                getCurrentFragment().removeActionView(null);
                                                currentDeviceCategory = deviceCategory;
                                                refreshCategoriesTimer();
                                                populateDeviceScrollView(devices);
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int childCount = llCategoryDevice.getChildCount();
                                                        for (int i = 0; i < childCount; i++) {
                                                            llCategoryDevice.getChildAt(i).findViewById(R.id.ivCategory).setSelected(false);
                                                        }
                                                        ivEquipementCategory.setSelected(true);
                                                        hideDeviceCategories();
                                                    }
                                                }, 250);
                                            }
                                        }
                                    });
                                    ivEquipementCategory.setImageResource(DeviceCategory.create(deviceCategory).getImageResourceId());
                                    // Already on the UI thread here, so each button is added at
                                    // once.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            llCategoryDevice.addView(vEquipmentCategory);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Reached even when no buttons were made, so the device panel is always built.
                    onPopulatedCategoryDeviceScrollView(devices);
                }
            };
            loadDeviceCategoryTask.execute();

        } else {
            // The phone path only records the categories; the panel is then built as one list
            // grouped under category headings.
            if (loadDeviceCategoryTask != null && loadDeviceCategoryTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadDeviceCategoryTask.cancel(true);
            }
            if (loadDeviceTask != null && loadDeviceTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadDeviceTask.cancel(true);
            }
            if (devices == null || getCurrentPage().getRoomKey() == null || !getCurrentPage().isWidgetPanelEnabled()) {
                onPopulatedCategoryDeviceScrollView(devices);
                return;
            }

            loadDeviceCategoryTask = new AsyncTask<Void, Void, ArrayList<DeviceCategoryEnum>>() {
                @Override
                protected ArrayList<DeviceCategoryEnum> doInBackground(Void... voids) {
                    ArrayList<DeviceCategoryEnum> deviceCategories = new ArrayList<>();
                    for (DeviceDescriptor d : devices) {
                        if (d.hideFromSmall()) {
                            continue;
                        }
                        if (!deviceCategories.contains(d.getCatg_clsid())) {
                            deviceCategories.add(d.getCatg_clsid());
                        }
                    }
                    return deviceCategories;
                }

                @Override
                protected void onPostExecute(ArrayList<DeviceCategoryEnum> deviceCategories) {
                    if (deviceCategories != null) {
                        synchronized (currentDeviceCategories) {
                            for (final DeviceCategoryEnum deviceCategory : deviceCategories) {
                                currentDeviceCategories.add(deviceCategory);
                            }
                        }
                        if (isCancelled()) {
                            return;
                        }
                        synchronized (currentDeviceCategories) {
                            if (currentDeviceCategories.size() == 1) {
                                currentDeviceCategory = currentDeviceCategories.get(0);
                            }
                        }
                    }
                    onPopulatedCategoryDeviceScrollView(devices);
                }
            };
            loadDeviceCategoryTask.execute();
        }
    }

    /**
     * Hands the device list to the panel step once categories are known.
     */
    public void onPopulatedCategoryDeviceScrollView(List<DeviceDescriptor> devices) {
        populateDeviceScrollView(devices);
    }

    /**
     * panneau des devices
     *
     * @param devices
     */
    private void populateDeviceScrollView(final List<DeviceDescriptor> devices) {
        // Clears and hides the panel, cancels a panel build still running, and rebuilds it in an
        // AsyncTask. The widget views are built in onPreExecute on the UI thread while state value
        // requests are batched, then added in onPostExecute.
        llEquipements.removeAllViews();
        hsvEquipements.setVisibility(View.INVISIBLE);
        vgEquipmentContainer.setVisibility(View.INVISIBLE);

        if (loadDeviceTask != null && loadDeviceTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDeviceTask.cancel(true);
        }

        // Same early exit as the category step: no devices, no room or the panel disabled leaves
        // the panel empty and hidden.
        if (devices == null || getCurrentPage().getRoomKey() == null || !getCurrentPage().isWidgetPanelEnabled()) {
            return;
        }

        loadDeviceTask = new AsyncTask<Void, Void, List<DeviceDescriptor>>() {

            final LinkedList<View> elementList = new LinkedList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                synchronized (DeviceData.getInstance().getDevices()) {
                    // onPreExecute runs while holding the device store lock, so the inflated
                    // widgets see a consistent device list.
                    if (isCancelled()) {  // manage the interruption by cancel call !
                        return;
                    }

                    // State value requests made while widgets are inflated are stacked;
                    // doInBackground sends the batch, or onCancelled closes it.
                    if (Session.isStateValueListWSAvailable()) {
                        StateDescriptor.stackValueRequest();
                    }
                    if (isTabletDevice()) {
                        synchronized (currentDeviceCategories) {
                            // with more than 6 devices, only the selected category is listed
                            for (DeviceDescriptor device : devices) {
                                // On tablets with more than 6 devices only the selected category
                                // is listed. Example: 9 devices with lighting selected list only
                                // lighting devices; with 6 or fewer all are listed.
                                if (device.hideFromSmall() || (isTabletDevice() && devices.size() > 6 && currentDeviceCategory != device.getCatg_clsid())) {
                                    continue;
                                }
                                SmallWidgetDisp small = WidgetSmallInflater.inflate(Project.this, device, null, false);
                                if (small == null) {
                                    continue;
                                }
                                if (isCancelled()) {
                                    return;
                                }
                                elementList.add(small);
                            }
                        }
                    } else {
                        synchronized (currentDeviceCategories) {
                            // On phones each category gets a heading spanning 4 grid columns, 48dp
                            // high, followed by that category's widgets.
                            for (DeviceCategoryEnum category : currentDeviceCategories) {
                                TextView catgName = new TextView(Project.this);
                                catgName.setTextSize(16.f);
                                catgName.setTextColor(getResources().getColor(R.color.dd_2017_theme_green));
                                // The heading text comes from the project's category labels, keyed
                                // by the category name and then localized.
                                catgName.setText(LocaleManager.getLocalizedString(projectData.getDeviceCategories().get(category.toString())));
                                catgName.setGravity(Gravity.CENTER_VERTICAL);

                                GridLayout.LayoutParams parmsCatgName = new GridLayout.LayoutParams();
                                parmsCatgName.width = GridLayout.LayoutParams.MATCH_PARENT;
                                parmsCatgName.height = DimensionHelper.convertOneDpToPixel(48, Project.this);
                                parmsCatgName.columnSpec = GridLayout.spec(0, 4);
                                parmsCatgName.setMargins(DimensionHelper.convertOneDpToPixel(4, Project.this), 0, DimensionHelper.convertOneDpToPixel(4, Project.this), 0);
                                catgName.setLayoutParams(parmsCatgName);
                                elementList.add(catgName);

                                // List widgets
                                for (DeviceDescriptor device : devices) {
                                    if (device.hideFromSmall() || category != device.getCatg_clsid()) {
                                        continue;
                                    }
                                    SmallWidgetDisp small = WidgetSmallInflater.inflate(Project.this, device, null, false);
                                    if (small == null) {
                                        continue;
                                    }
                                    if (isCancelled()) {
                                        return;
                                    }
                                    elementList.add(small);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected List<DeviceDescriptor> doInBackground(Void... voids) {
                synchronized (DeviceData.getInstance().getDevices()) {
                    if (Session.isStateValueListWSAvailable()) {
                        StateDescriptor.stopStackValueRequest(false);
                    }
                }
                if (isCancelled()) {
                    return null;
                }
                return devices;
            }

            @Override
            protected void onPostExecute(List<DeviceDescriptor> devices) {
                // Headings keep their own layout params, while widgets get the fixed small widget
                // size.
                final int height = getResources().getDimensionPixelSize(R.dimen.widget_small_deft_height);
                final int width = getResources().getDimensionPixelSize(R.dimen.widget_small_deft_width);
                if (isTabletDevice()) {
                    // The tablet category button shows a back chevron while the column is open,
                    // and the selected category's icon otherwise.
                    if (leftScrollView.getVisibility() == View.VISIBLE) {
                        ibLeftCategory.setImageResource(R.drawable.ic_chevron_left_white_48dp);
                        ibLeftCategory.setBackgroundResource(R.drawable.card_button_selector_black_grey);
                    } else {
                        DeviceCategoryDisplayEnum categoryDisplay = DeviceCategoryDisplayEnum.getEnumFromDeviceCategoryEnum(currentDeviceCategory);
                        ibLeftCategory.setImageResource(categoryDisplay.getResIdDeft());
                        ibLeftCategory.setBackgroundResource(R.drawable.card_button_selector_grey_orange);
                    }
                } else {
                    if (tvDevicePanelTitle != null && getCurrentPage() != null) {
                        tvDevicePanelTitle.setText(getCurrentPage().getLabel());
                    }
                }
                View vWidget = elementList.poll();
                while (vWidget != null) {
                    if (vWidget instanceof TextView) {
                        llEquipements.addView(vWidget);
                    } else {
                        llEquipements.addView(vWidget, width, height);
                    }
                    vWidget = elementList.poll();
                }
                onPopulatedDevices(devices);
            }

            // A cancelled build closes the stacked requests with true instead of false.
            @Override
            protected void onCancelled() {
                if (Session.isStateValueListWSAvailable()) {
                    StateDescriptor.stopStackValueRequest(true);
                }
                super.onCancelled();
            }
        };
        loadDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the finished panel and wires its buttons. Tablets show the panel and the category
     * button when categories are shown, and reopen the column if it is locked; phones show a
     * button that opens the panel.
     */
    private void onPopulatedDevices(List<DeviceDescriptor> devices) {
        stopCategoriesTimer();
        if (devices != null && devices.size() > 0) {
            synchronized (currentDeviceCategories) {
                if (devices.size() > 0) {

                    if (isTabletDevice()) {
                        hsvEquipements.setVisibility(View.VISIBLE);
                        vgEquipmentContainer.setVisibility(View.VISIBLE);

                        if (devices.size() > 6 && currentDeviceCategories.size() > 1) {
                            ibLeftCategory.setVisibility(View.VISIBLE);
                            if (catgBarLocked) {
                                showDeviceCategories();
                            }
                            ibLeftCategory.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (leftScrollView.getVisibility() != View.VISIBLE) {
                                        showDeviceCategories();
                                    } else {
                                        hideDeviceCategories();
                                    }
                                }
                            });
                            ibLeftCategory.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // A long press flips the column lock and shows the column; a
                                    // locked column is never hidden by hideDeviceCategories.
                                    catgBarLocked = !catgBarLocked;

                                    showDeviceCategories();
                                    return true;
                                }
                            });
                        }
                    } else if (isPhoneDevice()) {
                        ibLeftCategory.setVisibility(View.VISIBLE);
                        ibLeftCategory.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDevicePanel();
                            }
                        });
                        ibDevicePanelBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideDevicePanel();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Closes the phone device panel and brings back its open button; tablets are left as they are.
     */
    public void hideDevicePanel() {
        if (isPhoneDevice()) {
            hsvEquipements.setVisibility(View.INVISIBLE);
            vgEquipmentContainer.setVisibility(View.INVISIBLE);
            ibLeftCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the category column in from 106dp to the left and sets the button icon to a lock or a
     * chevron; the hide timer is restarted whether or not the column was already open.
     */
    private void showDeviceCategories() {
        if (!isTabletDevice()) return;

        if (leftScrollView.getVisibility() != View.VISIBLE) {

            TranslateAnimation animate = new TranslateAnimation(-DimensionHelper.convertOneDpToPixel(106, this), 0, 0, 0);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    leftScrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ibLeftCategory.setImageResource(catgBarLocked ? R.drawable.ic_lock_white_36dp : R.drawable.ic_chevron_left_white_48dp);
                    ibLeftCategory.setBackgroundResource(R.drawable.card_button_selector_black_grey);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animate.setDuration(200);
            animate.setFillAfter(true);
            leftScrollView.startAnimation(animate);
        } else {
            ibLeftCategory.setImageResource(catgBarLocked ? R.drawable.ic_lock_white_36dp : R.drawable.ic_chevron_left_white_48dp);
        }
        refreshCategoriesTimer();
    }

    /**
     * Does nothing while the column is locked. Otherwise it slides the column 106dp to the left,
     * hides it, shows the selected category's icon on the button and stops the hide timer.
     */
    private void hideDeviceCategories() {

        if (catgBarLocked) {
            return;
        }
        if (leftScrollView == null) {
            return;
        }

        TranslateAnimation animate = new TranslateAnimation(0, -DimensionHelper.convertOneDpToPixel(106, this), 0, 0);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftScrollView.setVisibility(View.INVISIBLE);

                DeviceCategoryDisplayEnum categoryDisplay = DeviceCategoryDisplayEnum.getEnumFromDeviceCategoryEnum(currentDeviceCategory);
                ibLeftCategory.setImageResource(categoryDisplay.getResIdDeft());
                ibLeftCategory.setBackgroundResource(R.drawable.card_button_selector_grey_orange);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animate.setDuration(200);
        animate.setFillAfter(true);
        leftScrollView.startAnimation(animate);
        stopCategoriesTimer();
    }

    /**
     * Opens the phone device panel with a circular reveal centred on the category button, offset
     * 24dp from its corner; the button is hidden while the panel is open.
     */
    private void showDevicePanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (int) ibLeftCategory.getX() + DimensionHelper.convertOneDpToPixel(24, this);
            int cy = (int) ibLeftCategory.getY() + DimensionHelper.convertOneDpToPixel(24, this);
            int finalRadius = Math.max(vgEquipmentContainer.getWidth(), vgEquipmentContainer.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(vgEquipmentContainer, cx, cy, 0, finalRadius);

            hsvEquipements.setVisibility(View.VISIBLE);
            vgEquipmentContainer.setVisibility(View.VISIBLE);
            ibLeftCategory.setVisibility(View.INVISIBLE);

            anim.setDuration(200);
            anim.start();
        } else {
            hsvEquipements.setVisibility(View.VISIBLE);
            vgEquipmentContainer.setVisibility(View.VISIBLE);
            ibLeftCategory.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * PAGE MANAGEMENT
     */
    public void setCurrentPage(String pageKey) {
        // Ignored until project data is loaded. The key is looked up first among room pages, then
        // among invisible and remote pages, then among static pages; "CURRENT_PAGE_KEY" only
        // clears the hidden static page before the later lists are searched.
        if (!isProjectDataLoaded) return;
        boolean started = false;
        if (pageKey != null && pageKey.equals("CURRENT_PAGE_KEY")) {
            showHiddenStaticPage(null);
        } else {
            for (int i = 0; i < projectData.getPages().size(); i++) {
                if (projectData.getPages().get(i).getPageKey().equalsIgnoreCase(pageKey)) {
                    // Before going to a room page, extra pages on top of the stack are popped; the
                    // loop stops if a pop leaves the count unchanged, so it cannot spin.
                    while (getSupportFragmentManager().getBackStackEntryCount() > 0
                            && ("TemplateInvisiblePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())
                            || "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                            ) {
                        stopCurrentPageProcess();
                        setCurrentFragment(null);
                        int count = getSupportFragmentManager().getBackStackEntryCount();
                        getSupportFragmentManager().popBackStackImmediate();
                        if (count == getSupportFragmentManager().getBackStackEntryCount()) {
                            System.out.println("count=" + count);
                            break;
                        }
                    }
                    // A different index switches the pager, and the page change listener then
                    // displays the page; the same index starts the display directly.
                    if (viewPager.getCurrentItem() != i) {
                        stopCurrentPageProcess();
                        viewPager.setCurrentItem(i, false);
                    } else {
                        startCurrentPageDisplayProcess(getCurrentPage());
                    }
                    showHiddenStaticPage(null);
                    started = true;
                    break;
                }
            }
        }
        if (!started) {
            for (int i = 0; i < projectData.getPagesInvisiblesNRemotes().size(); i++) {
                if (projectData.getPagesInvisiblesNRemotes().get(i).getPageKey().equalsIgnoreCase(pageKey)) {
                    Page page = projectData.getPagesInvisiblesNRemotes().get(i);
                    // Devices are kept only for a remote page with the widget panel enabled, so
                    // the room's device panel stays under it.
                    stopCurrentPageProcess(!(page.isRemoteControl() && page.isWidgetPanelEnabled()) || started);
                    started = true;

                    com.belritix.designstudiolib.fragments.Page pageFragment;
                    pageFragment = com.belritix.designstudiolib.fragments.Page.newInstance(page);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The back stack name records the page type; onBackPressed, setCurrentPage and
                    // the room items all read it.
                    ft.addToBackStack(page.isRemoteControl() ? "TemplateRemotePageFragment" : "TemplateInvisiblePageFragment");

                    // A remote page opened over another remote page replaces it, unless a fragment
                    // with this page's key is already there.
                    if (page.isRemoteControl() && getSupportFragmentManager().getBackStackEntryCount() > 0
                            && "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())
                            ) {
                        if (getSupportFragmentManager().findFragmentByTag(page.getPageKey()) == null) {
                            getSupportFragmentManager().popBackStack();
                            setCurrentFragment((IPageFragment) pageFragment);
                            ft.add(R.id.extraPageContainer, pageFragment, page.getPageKey()).commit();
                        }
                    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0
                            && ("TemplateInvisiblePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())
                            || "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                            ) {

                        // Over any extra page, the remote pages on top are popped before the new
                        // page is added. If a fragment with the key already exists, the top extra
                        // page fragment becomes current instead.
                        while (getSupportFragmentManager().getBackStackEntryCount() > 0 && "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())) {
                            getSupportFragmentManager().popBackStack();
                        }
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())
                                && getSupportFragmentManager().findFragmentByTag(page.getPageKey()) == null) {
                            getSupportFragmentManager().popBackStack();
                        }
                        if (getSupportFragmentManager().findFragmentByTag(page.getPageKey()) == null) {
                            setCurrentFragment((IPageFragment) pageFragment);
                            ft.add(R.id.extraPageContainer, pageFragment, page.getPageKey()).commit();
                        } else {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && ("TemplateInvisiblePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())
                                    || "TemplateRemotePageFragment".equals(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())) && getSupportFragmentManager().findFragmentById(R.id.extraPageContainer) instanceof IPageFragment) {
                                setCurrentFragment((IPageFragment) getSupportFragmentManager().findFragmentById(R.id.extraPageContainer));
                            } else {
                                setCurrentFragment(null);
                            }
                        }
                    } else {
                        setCurrentFragment((IPageFragment) pageFragment);
                        ft.add(R.id.extraPageContainer, pageFragment, page.getPageKey()).commit();
                    }
                    // Any hidden static page is cleared and the new page starts loading.
                    showHiddenStaticPage(null);
                    startCurrentPageDisplayProcess(page);

                    break;
                }
            }
        }
        if (!started) {
            for (int i = 0; i < projectData.getPagesStatiques().size(); i++) {
                if (projectData.getPagesStatiques().get(i).getPageKey().equalsIgnoreCase(pageKey)) {
                    // A matching static page is shown as the hidden static page above the current
                    // page.
                    showHiddenStaticPage(pageKey);
                    break;
                }
            }
        }
    }

    /**
     * Entering fullscreen stops the page work and hides the menu bar, its shortcuts, the back
     * button and the room bar with its grip. Leaving restores the shortcuts, puts the room bar
     * back at its saved state without animation, and restarts the page.
     */
    public synchronized void setPageInFullscreen(boolean fullscreen) {
        isPageInFullscreen = fullscreen;
        if (fullscreen) {
            stopCurrentPageProcess();
            vMainMenuBar.setVisibility(View.INVISIBLE);
            ibMainMenuBarExpand.setVisibility(View.GONE);
            ibMainMenuBarHome.setVisibility(View.GONE);
            ibMainMenuNotification.setVisibility(View.GONE);
            ibMainBack.setVisibility(View.GONE);
            vRightRoomGrip.setVisibility(View.GONE);
            svRightRoom.setVisibility(View.GONE);
        } else {
            vMainMenuBar.setVisibility(View.INVISIBLE);
            ibMainMenuBarExpand.setVisibility(actionBarIconCount > 0 ? View.VISIBLE : View.GONE);
            ibMainMenuBarHome.setVisibility(View.VISIBLE);
            ibMainMenuNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
            ibMainBack.setVisibility(View.GONE);
            manageActionBarNavigation(roomBarExpanded, 0);
            restartCurrentPageProcess();
        }
        checkOrderView();
    }

    public void showBackButton() {
        // The one-argument form shows the back button and hides the room pager.
        showBackButton(true);
    }

    public void showBackButton(final boolean showBack) {
        // Hides the menu bar and its shortcuts; with showBack true it also shows the back button
        // and hides the room pager, which leaves the extra page in view.
        if (showBack) {
            ibMainBack.setVisibility(View.VISIBLE);
        }
        vMainMenuBar.setVisibility(View.INVISIBLE);
        ibMainMenuBarExpand.setVisibility(View.GONE);
        ibMainMenuBarHome.setVisibility(View.GONE);
        ibMainMenuNotification.setVisibility(View.GONE);
        if (showBack) {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBackButton() {
        // An open menu bar is closed with its animation, which restores the shortcuts when it
        // ends; otherwise they are restored at once. Both pagers become visible again.
        if (vMainMenuBar.getVisibility() == View.VISIBLE) {
            hideMainMenuBar();
        } else {
            ibMainMenuBarExpand.setVisibility(actionBarIconCount > 0 ? View.VISIBLE : View.GONE);
            ibMainMenuBarHome.setVisibility(View.VISIBLE);
            ibMainMenuNotification.setVisibility(projectData.getNewAlerts() > 0 ? View.VISIBLE : View.GONE);
        }
        ibMainBack.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        staticViewPager.setVisibility(View.VISIBLE);
    }

    private void showHiddenStaticPage(String pageKey) {
        // A null key removes the hidden static page.
        staticViewPager.setCurrentHiddenPage(pageKey);
    }


    public void stopCurrentPageProcess() {
        // The no-argument form also empties the device panel.
        stopCurrentPageProcess(true);
    }

    /**
     * Cancels all loads, closes any action view, pauses the page cameras and stops widget loading;
     * with emptyDevices false the category and device panels are kept.
     */
    public void stopCurrentPageProcess(boolean emptyDevices) {
        closeAllTasks();
        if (getCurrentFragment() != null) {
            getCurrentFragment().removeActionView(null);
        }
        if (emptyDevices) {
            if (isTabletDevice()) {
                llCategoryDevice.removeAllViews();
                stopCategoriesTimer();
                leftScrollView.setVisibility(View.INVISIBLE);
            }
            ibLeftCategory.setVisibility(View.GONE);
            synchronized (currentDeviceCategories) {
                currentDeviceCategories.clear();
                currentDeviceCategory = null;
            }
            llEquipements.removeAllViews();
            hsvEquipements.setVisibility(View.INVISIBLE);
            vgEquipmentContainer.setVisibility(View.INVISIBLE);
        }
        if (getCurrentFragment() != null && getCurrentFragment().getCameras() != null) {
            for (CameraViewWidget camera : getCurrentFragment().getCameras()) {
                camera.onPause();
            }
        }
        if (getCurrentFragment() != null) {
            getCurrentFragment().stopWidgetLoading();
        }
    }

    /**
     * Resumes the current page at the stage it reached: widget data is loaded first, then widgets
     * are populated, and when both are done the device panel is reloaded. The cameras are resumed
     * in every case.
     */
    public void restartCurrentPageProcess() {
        if (getCurrentFragment() != null) {
            if (!getCurrentFragment().isWidgetsLoaded()) {
                getCurrentFragment().loadWidgetData();
            } else if (!getCurrentFragment().isWidgetsPopulated()) {
                getCurrentFragment().populateWidgets();
            } else {
                loadWidgetDeft(getCurrentPage());
            }
        }
        if (getCurrentFragment() != null && getCurrentFragment().getCameras() != null) {
            for (CameraViewWidget camera : getCurrentFragment().getCameras()) {
                camera.onResume();
            }
        }
    }

    public void startCurrentPageDisplayProcess(Page page) {
        startCurrentPageDisplayProcess(page, true);
    }

    /**
     * Tells StateDescriptor a new page starts. A non-remote page gets the static pager set to its
     * order and key, and shows the menu when visible or the back button when not; a remote page
     * hides the static pager. Widgets then load, or the room adapter is told to load them when the
     * fragment is created.
     */
    public void startCurrentPageDisplayProcess(final Page page, final boolean showBack) {

        StateDescriptor.newPage();
        if (page != null && !page.isRemoteControl()) {
            staticViewPager.setVisibility(View.VISIBLE);
            staticViewPager.setCurrentOrder(page.getOrderView(), page.getPageKey());
            if (staticPagerAdapter != null) {
                staticPagerAdapter.setCurrentPageKey(page.getPageKey());
            }
            if (page.isVisible()) {
                hideBackButton();
            } else {
                showBackButton();
            }
        } else {
            staticViewPager.setVisibility(View.INVISIBLE);
            showBackButton(showBack);
        }
        if (page != null) {
            if (getCurrentFragment() != null) {
                getCurrentFragment().loadWidgetData();
            } else if (roomPagerAdapter != null) {
                roomPagerAdapter.loadWidgetOnCreate();
            }
        }
    }

    protected void setCategoriesTimer(int delay) {
        // Each call takes a new ticket, and a task that fires after a newer call does nothing.
        // Example: a task holding ticket 5 fires after another call raised the counter to 6, so 5
        // ≠ 6 and the column stays.
        final int ticket = ++currentCategoriesTicket;
        categoriesTimer = new Timer();
        categoriesTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (ticket != currentCategoriesTicket) {
                    return;
                }
                // The Timer thread posts the hide to the main looper, where views may be changed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideDeviceCategories();
                    }
                });
            }
        };
        categoriesTimer.schedule(categoriesTimerTask, delay);
    }

    protected void refreshCategoriesTimer() {
        // The category column hides after 4000 ms without a category action.
        refreshCategoriesTimer(4000);
    }

    protected void refreshCategoriesTimer(int delay) {
        stopCategoriesTimer();
        setCategoriesTimer(delay);
    }

    /**
     * Cancels the timer and task if they exist; the result is always true.
     */
    protected boolean stopCategoriesTimer() {
        if (categoriesTimer != null) {
            categoriesTimer.cancel();
        }

        if (categoriesTimerTask != null) {
            categoriesTimerTask.cancel();
        }
        return true;
    }

    /**
     * Receives messages from the web service requests and from UIHandlerManager. It holds the
     * activity only weakly and drops messages once the activity is gone.
     */
    static class WSHandler extends Handler {

        private final WeakReference<Project> project;

        WSHandler(Project project) {
            this.project = new WeakReference<>(project);
        }

        @Override
        public void handleMessage(Message msg) {
            Project project = this.project.get();
            if (project != null && msg.obj instanceof WSMessage && ((WSMessage) msg.obj).getTitle() != null) {
                WSMessage message = (WSMessage) msg.obj;
                // An invalid session triggers a new login with the stored credentials, and its
                // result becomes the session key.
                if (message.getTitle().equals("message_invalid_session")) {
                    WSLoginRequest loginRequest = new WSLoginRequest(
                            Session.getInstance().getHostname(),
                            "" + Session.getInstance().getPortWS(),
                            Session.getInstance().getSiteKey(),
                            Session.getInstance().getUserKey(),
                            Session.getInstance().getPassword() == null ? "" : Session.getInstance().getPassword()
                    );
                    loginRequest.execute();
                    Session.getInstance().setSessionKey(loginRequest.getResults());
                    loginRequest.getResults();
                } else if (message.getTitle().equals("message_authorization_by_pass")) {
                    // A by-pass authorization message opens the password dialog with the URL it
                    // carries.
                    PasswordDialog fragment = new PasswordDialog();
                    Bundle args = new Bundle(1);
                    args.putString("URL", message.getUrl());
                    fragment.setArguments(args);
                    fragment.show(Project.getInstance().getSupportFragmentManager(), null);
                } else if (message.getTitle().equals("message_finish")) {
                    // A finish message returns to box discovery with PROJECT_DISCONNECTED set and
                    // closes this screen.
                    Intent intent = new Intent(project, BoxDiscover.class);
                    intent.putExtra("PROJECT_DISCONNECTED", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    project.startActivity(intent);
                    project.finish();
                }
            } else if (project != null && msg.obj instanceof UIHandlerManager.SnackbarMessage) {
                // Snackbar messages show text or a string resource for the given duration and
                // replace any upload progress snackbar.
                UIHandlerManager.SnackbarMessage snackbarHM = (UIHandlerManager.SnackbarMessage) msg.obj;
                if (snackbarHM.getText() != null) {
                    project.currentSnackbar = null;
                    Snackbar.make(project.coordinatorLayoutView, snackbarHM.getText(), snackbarHM.getDuration()).show();
                } else if (snackbarHM.getResId() > 0) {
                    project.currentSnackbar = null;
                    Snackbar.make(project.coordinatorLayoutView, snackbarHM.getResId(), snackbarHM.getDuration()).show();
                }
            } else if (project != null && msg.obj instanceof UIHandlerManager.SystemUiVisibilityMessage) {
                // System UI messages switch fullscreen on or off directly.
                UIHandlerManager.SystemUiVisibilityMessage systemUiVisibilityHM = (UIHandlerManager.SystemUiVisibilityMessage) msg.obj;
                project.checkFullscreen(systemUiVisibilityHM.isSetFullscreen());
            }
        }
    }

    /**
     * Adapter for static pages stacked above the current page, in reverse order: position 0 is the
     * last matching page. Example: three pages [A, B, C] give C at position 0 and A at 2.
     */
    private class StaticPagerAdapter extends StaticFragmentStatePagerAdapter {

        /**
         * Fragments cached by page key, so a page already shown is reused instead of recreated.
         */
        private HashMap<String, Fragment> fragments = new HashMap<>();
        private final ArrayList<Page> pagesStatiques = new ArrayList<>();
        private String page_key = null;

        /**
         * Does nothing for the key already set. Otherwise it keeps the static pages whose apply
         * list is empty (shown on every page) or contains the key. A null key keeps none.
         */
        public void setCurrentPageKey(String page_key) {
            if (this.page_key != null && this.page_key.equals(page_key)) return;
            this.page_key = page_key;
            pagesStatiques.clear();
            if (projectData.getPagesStatiques() != null) {
                for (Page pageStatique : projectData.getPagesStatiques()) {
                    if (page_key != null && (pageStatique.getStaticPageApplyList().size() == 0 || pageStatique.getStaticPageApplyList().contains(page_key))) {
                        pagesStatiques.add(pageStatique);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public StaticPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Page getPageObject(int position) {
            return pagesStatiques.get(getCount() - 1 - position);
        }

        /**
         * A new fragment starts loading its widgets as soon as it is created.
         */
        @Override
        public Fragment getItem(final int position) {
            final String pageKey = getPageObject(position).getPageKey();
            if (fragments.containsKey(pageKey)) {
                return fragments.get(pageKey);
            } else {
                com.belritix.designstudiolib.fragments.Page page = com.belritix.designstudiolib.fragments.Page.newInstance(getPageObject(position));
                fragments.put(pageKey, page);
                page.loadWidgetData();
                return page;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the fragment from the cache and frees its background bitmap and child views
            // before the base adapter destroys it.
            com.belritix.designstudiolib.fragments.Page fragment = (com.belritix.designstudiolib.fragments.Page) object;
            String pageKey = fragment.getPage().getPageKey();
            if (fragments.containsKey(pageKey)) {
                fragments.remove(pageKey);
            }
            if (fragment.getView() != null) {
                ((ImageView) ((ViewGroup) fragment.getView()).findViewById(R.id.ivBackground)).setImageBitmap(null);
                ((ViewGroup) fragment.getView()).removeAllViews();
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object item) {
            // The pager passes its own item info, holding the position and page key. Example: with
            // three pages, a key at list index 0 belongs at position 2; if it was at 2 the item is
            // unchanged, otherwise 2 is returned; a key no longer listed is removed.
            StaticViewPager.ItemInfo info = (StaticViewPager.ItemInfo) item;
            int position = info.position;
            String pageKey = info.page_key;
            for (int i = 0; i < pagesStatiques.size(); i++) {
                if (pagesStatiques.get(i).getPageKey().equals(pageKey)) {
                    int newPosition = pagesStatiques.size() - 1 - i;
                    return newPosition == position ? PagerAdapter.POSITION_UNCHANGED : newPosition;
                }
            }
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pagesStatiques.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Adapter for room pages, one per entry of projectData.getPages(), keeping the created
     * fragments by position so the current one can be found.
     */
    private class RoomPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The initial capacity comes from the pager's offscreen limit, which is known once
         * viewPager is set.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>(viewPager.getOffscreenPageLimit());
        private boolean loadOnCreate = false;

        public RoomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * One-shot flag: the next fragment created at the current index loads its widgets, and the
         * flag is then cleared.
         */
        public void loadWidgetOnCreate() {
            loadOnCreate = true;
        }

        public Fragment getCurrentFragment() {
            return fragments.get(viewPager.getCurrentItem());
        }

        public Fragment getCurrentFragment(int position) {
            if (viewPager != null && fragments != null) {
                return fragments.get(position);
            } else {
                return null;
            }
        }

        /**
         * For each page other than the current one, removes every child view except the first,
         * which frees widget views while the page is off screen.
         */
        public void cleanFragments() {
            for (int i = 0; i < getCount(); i++) {
                if (i != viewPager.getCurrentItem() && fragments.get(i) != null && fragments.get(i).getView() != null) {
                    int loop = ((ViewGroup) fragments.get(i).getView()).getChildCount();
                    for (int b = 1; b < loop; b++) {
                        ((ViewGroup) fragments.get(i).getView()).removeViewAt(1);
                    }
                }
            }
        }

        @Override
        public Fragment getItem(final int position) {
            // The fragment is recorded by position before it is returned, so getCurrentFragment
            // finds it.
            com.belritix.designstudiolib.fragments.Page page = com.belritix.designstudiolib.fragments.Page.newInstance(projectData.getPages().get(position));
            fragments.put(position, page);

            if (loadOnCreate && position == viewPager.getCurrentItem()) {
                page.loadWidgetData();
                loadOnCreate = false;
            }

            return page;
        }

        @Override
        public int getCount() {
            return projectData.getPages().size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The position is forgotten first; the fragment's background bitmap and views are then
            // cleared before the base adapter destroys it.
            fragments.remove(position);
            com.belritix.designstudiolib.fragments.Page fragment = (com.belritix.designstudiolib.fragments.Page) object;
            if (((ViewGroup) fragment.getView()) != null) {
                // remove the cached bitmap background
                ((ImageView) ((ViewGroup) fragment.getView()).findViewById(R.id.ivBackground)).setImageBitmap(null);
                ((ViewGroup) fragment.getView()).removeAllViews();
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Tracks which room is selected and which is displayed, loads a page only when scrolling
     * stops, and keeps a history of displayed positions for back navigation.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private Object lock = new Object();
        /**
         * Selected is the pager's latest choice; displayed is the page whose loading was last
         * started. Both start at −1.
         */
        private int currentSelectedPosition = -1;
        private int currentDisplayedPosition = -1;
        private int currentScrollState = ViewPager.SCROLL_STATE_IDLE;
        private List<Integer> positionHistory = new ArrayList<>();
        private boolean syncRoomScrollView = false;
        /**
         * Set by goToPreviousPage so the displayPage that follows does not push a history entry.
         */
        private boolean isGoingBack = false;


        public boolean goToPreviousPage() {
            // Goes back only when the last history entry is a valid index other than the current
            // one. Example: history [0, 3] with page 2 shown goes to page 3 and leaves [0].
            synchronized (positionHistory) {
                if (positionHistory.size() != 0 && projectData.getPages().size() > positionHistory.get(positionHistory.size() - 1) && viewPager.getCurrentItem() != positionHistory.get(positionHistory.size() - 1)) {
                    String previousPage = projectData.getPages().get(positionHistory.get(positionHistory.size() - 1)).getPageKey();
                    positionHistory.remove(positionHistory.size() - 1);
                    isGoingBack = true;
                    setCurrentPage(previousPage);
                    return true;
                }
                return false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle: an already displayed page restarts, otherwise the selected page is displayed,
            // and off-screen pages are trimmed. Dragging: fullscreen is cancelled, the page work
            // stops and the room bar follows the swipe.
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    currentScrollState = ViewPager.SCROLL_STATE_IDLE;
                    if (currentDisplayedPosition == currentSelectedPosition && currentDisplayedPosition == viewPager.getCurrentItem()) {
                        restartCurrentPageProcess();
                    } else {
                        displayPage(currentSelectedPosition);
                    }

                    roomPagerAdapter.cleanFragments();
                    syncRoomScrollView = false;
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    if (isPageInFullscreen) {
                        setPageInFullscreen(false);
                        if (getCurrentFragment() != null) {
                            getCurrentFragment().cancelWidgetStatsFullscreen();
                        }
                    }

                    stopCurrentPageProcess();
                    syncRoomScrollView = true;
                    currentScrollState = ViewPager.SCROLL_STATE_DRAGGING;
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    currentScrollState = ViewPager.SCROLL_STATE_SETTLING;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // The previously selected room item is greyed again.
            View vPositionRoom = llRooms.findViewWithTag(currentSelectedPosition);
            if (vPositionRoom != null) {
                TextView tvRoomName = (TextView) vPositionRoom.findViewById(R.id.tvRoomName);
                tvRoomName.setTextColor(Color.WHITE);
                tvRoomName.setBackgroundResource(R.drawable.widget_deft_background_grey_card);
            }

            currentSelectedPosition = position;

            // When the page on screen changes, the old page's view is cut back to its first child
            // and its widgets are marked not loaded, so they load again on return.
            if (currentDisplayedPosition >= 0 && currentDisplayedPosition != currentSelectedPosition) {
                if (roomPagerAdapter != null && roomPagerAdapter.getCurrentFragment(currentDisplayedPosition) != null) {
                    int loop = ((ViewGroup) roomPagerAdapter.getCurrentFragment(currentDisplayedPosition).getView()).getChildCount();
                    for (int i = 1; i < loop; i++) {
                        ((ViewGroup) roomPagerAdapter.getCurrentFragment(currentDisplayedPosition).getView()).removeViewAt(1);
                    }
                    ((com.belritix.designstudiolib.fragments.Page) roomPagerAdapter.getCurrentFragment(currentDisplayedPosition)).setWidgetsLoaded(false);
                }
            }
            // The new room is highlighted, and during a swipe the room bar is scrolled to it.
            vPositionRoom = llRooms.findViewWithTag(currentSelectedPosition);
            if (vPositionRoom != null) {
                TextView tvRoomName = (TextView) vPositionRoom.findViewById(R.id.tvRoomName);
                tvRoomName.setTextColor(Color.BLACK);
                tvRoomName.setBackgroundResource(R.drawable.widget_deft_background_orange_card);

                if (syncRoomScrollView) {
                    syncRoomScrollViewTo(vPositionRoom);
                }
            }

            // During a swipe the display waits until scrolling stops, when
            // onPageScrollStateChanged handles it.
            if (currentScrollState == ViewPager.SCROLL_STATE_IDLE) {
                displayPage(currentSelectedPosition);
            }
        }

        private void displayPage(final int position) {
            // The page being left is pushed on the history, except while going back and on the
            // first display.
            if (currentDisplayedPosition >= 0 && !isGoingBack) {
                synchronized (positionHistory) {
                    positionHistory.add(currentDisplayedPosition);
                }
            }
            isGoingBack = false;

            View vPositionRoom = llRooms.findViewWithTag(position);
            if (vPositionRoom != null) {
                TextView tvRoomName = (TextView) vPositionRoom.findViewById(R.id.tvRoomName);
                tvRoomName.setTextColor(Color.BLACK);
                tvRoomName.setBackgroundResource(R.drawable.widget_deft_background_orange_card);
            }

            currentDisplayedPosition = position;

            startCurrentPageDisplayProcess(projectData.getPages().get(position));
        }
    }
}
