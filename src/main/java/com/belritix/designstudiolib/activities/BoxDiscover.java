/*
 * Shows a horizontal list of boxes gathered from LAN discovery, from the favorite-box table and
 * from a built-in demo entry, and connects the user to the one chosen. Discovery threads and
 * FavoriteBoxDAL callbacks push boxes into boxBufferList, and a delayed runnable drains that
 * buffer into the adapter in one batch on the UI thread. A tap, or an address typed into the form,
 * takes the single connection token, runs a version check or the demo version lookup, copies the
 * box into Session, then loads sites and users before opening UserSiteConnection. onResume starts
 * discovery through reinitDiscovery and onPause stops it; each path that takes the token has to
 * hand it back through freeConnectionToken, or no later attempt can start.
 */
package com.belritix.designstudiolib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.core.NetworkManager;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.adapter.BoxDiscoverListAdapter;
import com.belritix.designstudiolib.async.CheckVersionTask;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.HttpConnectionManager;
import com.belritix.designstudiolib.db.dao.FavoriteBoxDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOPictureKeyDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOUsersDAL;
import com.belritix.designstudiolib.fragments.dialog.InformationsDialog;
import com.belritix.designstudiolib.helpers.BelritixHelper;
import com.belritix.designstudiolib.model.demo.LDPicture;
import com.belritix.designstudiolib.model.requests.coreServices.WSGetUUIDRequest;
import com.belritix.designstudiolib.model.requests.demo.WSGetDEMOVersion;
import com.belritix.designstudiolib.model.requests.site.WSSiteRequest;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;
import com.belritix.domobox.discover.DiscoverListener;
import com.belritix.domobox.discover.DiscoverResponseBody;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.PictureHelper;
import com.squareup.sqlbrite2.BriteDatabase;

import core.LocaleManager;

import data.Session;

import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

import javax.inject.Inject;

import model.Box;
import model.site.SiteDescriptor;
import model.user.UserDescriptor;

import ws.WSError;
import ws.WSRequest;

/**
 * Receives FavoriteBoxDAL results through fetchBoxes, insertedBox and updatedBox, and serves as
 * the click listener for the info button, with onClick also handling exit and easylife ids.
 */
public final class BoxDiscover extends AppCompatActivity implements FavoriteBoxDAL.FavoriteBoxDALListener, View.OnClickListener {

    /**
     * Preference key, in this activity's own preferences, for the demo version last installed;
     * LoadComponentDemo writes under its own constant with the same string and GetVersionDemoTask
     * reads it here, so the two strings must stay equal.
     */
    private static final String CURRENTVERSION = "CurrentVersion";

    /**
     * Intent extra holding the ArrayList of boxes shown before any discovery answer; it is handed
     * to the adapter constructor as is, so it may be null.
     */
    public static final String BOXES_TAG = "BOXES_TAG";
    /**
     * Extras that carry the site list and user list to UserSiteConnection.
     */
    public static final String SITES_TAG = "SITES_TAG";
    public static final String USER_TAG = "USER_TAG";

    /**
     * Boolean intent extra; when true, onCreate shows the disconnected dialog right after building
     * the screen.
     */
    public static final String PROJECT_DISCONNECTED = "PROJECT_DISCONNECTED";
    /**
     * Serves both as the shared-preferences file name and as the key of the flag that hides the
     * demo entry; a long press on the demo box sets it and reinitDiscovery reads it before
     * re-adding the entry.
     */
    public static final String PREFS_DEMO = "pref_demo";

    protected static long ip = 204L;

    /**
     * Running demo download, if any; reinitDiscovery checks whether it is RUNNING to decide how
     * the list is cleared.
     */
    private LoadComponentDemo componentDemo;
    /**
     * Schedules updateDiscover; removeCallbacks on this handler is what stops the periodic resend.
     */
    private Handler discoverHandler = new Handler();
    private long lastSendDiscover = 0;
    /**
     * True between onResume and onPause; discovery callbacks and updateDiscover return at once
     * while it is false.
     */
    private boolean isResumed = false;

    private DiscoverListener belritixDiscoverListener;
    private DiscoverListener tydomDiscoverListener;

    private RecyclerView mRecyclerView;
    private View vFormContainer;
    private ImageView ivFavorite;
    private EditText etBoxIPAddress;
    private EditText etBoxIPPortWS;
    private EditText etBoxIPPortSocket;
    private ImageView ivValidateConnection;
    private LinearLayout flBoxIPName;
    private ImageView ivRemove;
    private EditText etBoxIPName;
    private ImageView ivValidatePin;
    private ProgressBar loadingIcon;
    private ImageButton ibExit;
    private ImageButton ibEasylife;
    private ImageView ibInfo;
    /**
     * Flipped by the easylife button and menu item; passed to the adapter, the favorite DAO and
     * the version-check task to choose which boxes are listed and how they are stored.
     */
    private boolean easylifeActivated = false;
    /**
     * Whether the name-and-pin row of the address form is open; manageFormAppearence flips it and
     * derives all the form button visibilities from it.
     */
    private boolean pinFormVisible = false;
    /**
     * Row id of the favorite being edited in the form, 0 when the form describes a new box; a
     * positive value turns the pin action into an update instead of an insert.
     */
    private int currentEditedBox;
    /**
     * A new task of either kind is only created when the field is null or the previous task has
     * FINISHED, so at most one of each runs.
     */
    private GetVersionDemoTask loadDemoTask;
    private CheckVersionDiscoverTask checkVersionTask;

    private Disposable disposable1, disposable2;

    /**
     * Delays the buffer flush by 200 ms so that boxes arriving close together reach the adapter in
     * one batch.
     */
    private Handler boxWaveEffectHandler = new Handler();
    /**
     * Written by discovery threads, DAO callbacks and the UI thread; every access holds this
     * list's own monitor.
     */
    final LinkedList<Box> boxBufferList = new LinkedList<Box>();
    /**
     * Connection token flag, guarded by the activity's monitor in getConnectionToken and
     * freeConnectionToken.
     */
    private boolean connecting = false;

    @Inject
    BriteDatabase db;

    private RecyclerView.LayoutManager mLayoutManager;
    private BoxDiscoverListAdapter mAdapter;
    private ImageView imageView0;
    private ImageView imageView1;

    /**
     * Drains boxBufferList into the adapter on the UI thread, notifies the RecyclerView of the
     * change, then re-centres the row.
     */
    private Runnable updateAddBox = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Draining under the buffer's monitor makes a concurrent addBoxToBuffer wait;
                    // it then finds the buffer empty, so its box triggers a new flush instead of
                    // being lost.
                    synchronized (boxBufferList) {
                        if (boxBufferList.size() == 0)
                            return;

                        // numboxes starts at -1 so that after the loop it is one less than the
                        // number of boxes the adapter placed.
                        boolean contiguous = true;
                        int lastid = -1;
                        int firstid = -1;
                        int numboxes = -1;

                        while (boxBufferList.size() > 0) {
                            Box b = boxBufferList.poll();
                            int position = mAdapter.addBox(b, false);

                            // A position of -1 is neither counted nor used in the range check.
                            if (position == -1)
                                continue;

                            ++numboxes;
                            // Positions stay contiguous only while each placed box lands one slot
                            // before the previous one; positions 5, 4, 3 give firstid 5, lastid 3
                            // and numboxes 2.
                            if (firstid == -1) {
                                firstid = position;
                            } else if (lastid != (position + 1))
                                contiguous = false;
                            lastid = position;
                        }

                        // For that run the range starts at the lowest position, lastid, and spans
                        // numboxes + 1 rows, here 3 rows from 3; a single placed box (numboxes 0)
                        // or a non-contiguous batch falls back to a full refresh.
                        if (contiguous && firstid >= 0 && numboxes > 0)
                            mAdapter.notifyItemRangeInserted(lastid, numboxes + 1);
                        else
                            mAdapter.notifyDataSetChanged();
                        // Run after every flush because the side padding depends on the item
                        // count.
                        checkRecyclerViewPadding();
                    }
                }
            });
        }
    };
    private int ticket = 0;
    /**
     * Re-sends both discovery requests every 10 seconds while resumed; the first run is posted 4
     * seconds after startBonjourDiscovery, and the early return when not resumed ends the cycle
     * because nothing is reposted.
     */
    private Runnable updateDiscover = new Runnable() {
        @Override
        public void run() {
            if (!isResumed)
                return;

            NetworkManager.getInstance().isConnected();

            lastSendDiscover = System.nanoTime();
            belritixDiscoverListener.send();
            tydomDiscoverListener.send();
            discoverHandler.postDelayed(this, 10000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This must be the first thing called.
        // Show a progress bar for feature = Window.FEATURE_INDETERMINATE_PROGRESS;
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Window transitions exist from Lollipop on; on older releases the screen opens without
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Indicate that we are using window transitions.
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

            // The same 350 ms fade serves as exit and return transition; ibExit and ibInfo are
            // left out of it because startUserSiteActivity passes those two views as shared
            // elements.
            Transition exitTransition = new Fade(Fade.OUT);
            exitTransition.setDuration(350);
            exitTransition.excludeTarget(R.id.ibExit, true);
            exitTransition.excludeTarget(R.id.ibInfo, true);
            exitTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            getWindow().setExitTransition(exitTransition);
            getWindow().setReturnTransition(exitTransition);

            // The fade-in covers both the first entry and the return from UserSiteConnection.
            Transition enterTransition = new Fade(Fade.IN);
            enterTransition.setDuration(350);
            enterTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            getWindow().setEnterTransition(enterTransition);
            getWindow().setReenterTransition(enterTransition);
        }
        super.onCreate(savedInstanceState);

        // Wraps the process-wide handler: an uncaught exception on any thread is printed, then
        // passed on to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, ex);
            }
        });

        // Locked to landscape, either way up, to match the horizontal list of boxes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_box_discover);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);

        ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
        etBoxIPAddress = (EditText) findViewById(R.id.etBoxIPAddress);
        etBoxIPPortWS = (EditText) findViewById(R.id.etBoxIPPortWS);
        etBoxIPPortSocket = (EditText) findViewById(R.id.etBoxIPPortSocket);
        ivValidateConnection = (ImageView) findViewById(R.id.ivValidateConnection);
        flBoxIPName = (LinearLayout) findViewById(R.id.flBoxIPName);
        ivRemove = (ImageView) findViewById(R.id.ivRemove);
        etBoxIPName = (EditText) findViewById(R.id.etBoxIPName);
        ivValidatePin = (ImageView) findViewById(R.id.ivValidatePin);
        loadingIcon = (ProgressBar) findViewById(R.id.loadingIcon);
        vFormContainer = findViewById(R.id.llIPAddress);
        ibExit = (ImageButton) findViewById(R.id.ibExit);
        ibEasylife = (ImageButton) findViewById(R.id.ibEasylife);
        ibInfo = (ImageView) findViewById(R.id.ibInfo);
        // Screen height in dp picks which decorative image is shown; 1080 px at density 2.0 is 540
        // dp, under 700, so imageView0 shows and imageView1 is removed from the layout.
        float density = getResources().getDisplayMetrics().density;
        float dpHeight = getResources().getDisplayMetrics().heightPixels / density;
        imageView0 = (ImageView) findViewById(R.id.imageView0);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        if(dpHeight < 700) {
            imageView0.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.GONE);
        }else{
            // INVISIBLE rather than GONE keeps imageView0's space in the layout on tall screens.
            imageView0.setVisibility(View.INVISIBLE);
            imageView1.setVisibility(View.VISIBLE);
        }

        ibInfo.setOnClickListener(this);

        // Every edit of the address refreshes the form without toggling it, so the connect and
        // favorite icons appear only once an address has been typed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                manageFormAppearence(false);
            }
        };

        etBoxIPAddress.addTextChangedListener(watcher);

        // Shared by the address field and both port fields: the Go key connects only with a
        // non-empty address, and returning false leaves the event to the default handling.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!TextUtils.isEmpty(etBoxIPAddress.getText())) {
                        AndroidHelper.closeKeyboard(BoxDiscover.this, etBoxIPAddress.getWindowToken());
                        tryConnection();
                    }
                }

                return false;
            }
        };

        etBoxIPAddress.setOnEditorActionListener(listener);
        etBoxIPPortWS.setOnEditorActionListener(listener);
        etBoxIPPortSocket.setOnEditorActionListener(listener);

        // Opens or closes the name-and-pin row by toggling pinFormVisible.
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFormAppearence(true);
            }
        });

        ivValidateConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etBoxIPAddress.getText())) {
                    AndroidHelper.closeKeyboard(BoxDiscover.this, etBoxIPAddress.getWindowToken());
                    tryConnection();
                }
            }
        });

        // Saves the typed address as a pinned favorite: parses it into a Box, names it, then
        // updates the edited row or inserts a new one through the async DAO, whose insertedBox and
        // updatedBox callbacks bring the result into the list.
        ivValidatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etBoxIPAddress.getText())) {
                    Box box = null;

                    try {
                        // A NullPointerException from parsing is only logged, while any other
                        // failure also shows the wrong-address toast; in both cases box stays null
                        // and nothing is saved or cleared.
                        box = BelritixHelper.parseBoxIP(BoxDiscover.this, etBoxIPAddress.getText().toString(), etBoxIPPortWS.getText().toString(), etBoxIPPortSocket.getText().toString());
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BoxDiscover.this, R.string.wrong_remote_address, Toast.LENGTH_LONG).show();
                    }

                    if (box != null) {
                        if (!TextUtils.isEmpty(etBoxIPName.getText())) {
                            box.setFriendlyName(etBoxIPName.getText().toString());
                        } else {
                            // With no name typed, the field's hint becomes the friendly name.
                            box.setFriendlyName(etBoxIPName.getHint().toString());
                        }
                        box.setFavorite(true);

                        FavoriteBoxDAL daoFavBox = new FavoriteBoxDAL(BoxDiscover.this);
                        System.out.println("PIN BOX : currentEditedBox=" + currentEditedBox);
                        // currentEditedBox is positive only when the form was filled from an
                        // existing favorite through its info icon.
                        if (currentEditedBox > 0) {
                            daoFavBox.updateAsync(BoxDiscover.this, currentEditedBox, box.getHostname(), box.getFriendlyName(), box.getPortWebService(), box.getPortSocket());
                        } else {
                            daoFavBox.insertAsync(BoxDiscover.this, box.getHostname(), box.getPortWebService(), box.getPortSocket(), box.getFriendlyName(), true, box.getBoxType(), box.getSystemVersion());
                        }

                        // Called before the fields are cleared: the toggle closes the name row,
                        // then clearing the address fires the text watcher, which resets
                        // currentEditedBox to 0 and hides the buttons because the address is now
                        // empty.
                        manageFormAppearence(true);

                        etBoxIPName.setText(null);
                        etBoxIPAddress.setText(null);
                        etBoxIPPortSocket.setText(null);
                        etBoxIPPortWS.setText(null);

                        AndroidHelper.closeKeyboard(BoxDiscover.this, etBoxIPAddress.getWindowToken());
                    }
                }
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFormAppearence(true);
            }
        });

        // Shown when the launching screen reports a lost connection; LocaleManager strings are
        // used once it is initialized, resource strings otherwise.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(PROJECT_DISCONNECTED, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Belritix_Dialog);
            builder.setTitle(getString(R.string.app_name_formatted));
            if(LocaleManager.isInitialized()){
                builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-REQUEST-DISCONNECTED}"));
                builder.setNeutralButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), null);
            }else {
                builder.setMessage(R.string.CLSID_LBL_REQUEST_DISCONNECTED);
                builder.setNeutralButton(R.string.capital_ok, null);
            }

            final AlertDialog alertDC = builder.create();

            alertDC.show();

            // recolors the title's separation line
            final int dividerId = alertDC.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            final View divider = alertDC.findViewById(dividerId);
            // The null check covers dialogs that have no view under that id, so recoloring is
            // simply skipped.
            if (divider != null) {
                divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
            }
        }

        // Boxes scroll horizontally in a single row, which the padding math in
        // checkRecyclerViewPadding assumes.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // May be null when the launching intent has no BOXES_TAG extra.
        ArrayList<Box> initBoxes = (ArrayList<Box>) getIntent().getSerializableExtra(BoxDiscover.BOXES_TAG);

        mAdapter = new BoxDiscoverListAdapter(initBoxes);
        // A tap takes the connection token first, so taps during a running attempt are ignored;
        // the demo entry starts the demo version lookup and any other box starts the version
        // check, each only when no task of that kind is still running.
        mAdapter.setOnItemClickListener(new BoxDiscoverListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (!getConnectionToken()) {
                    return;
                }

                Box box = mAdapter.getItem(position);

                if ("DEMO".equalsIgnoreCase(box.getHostname()) && (loadDemoTask == null || (loadDemoTask != null && loadDemoTask.getStatus() == AsyncTask.Status.FINISHED))) {
                    setLoginInformations(box);
                    loadDemoTask = new GetVersionDemoTask(new WeakReference<View>(view));
                    loadDemoTask.execute();
                } else if (checkVersionTask == null || (checkVersionTask != null && checkVersionTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    // The tapped row goes in a WeakReference so the task does not hold the view
                    // once it is recycled or the activity ends.
                    checkVersionTask = new CheckVersionDiscoverTask(BoxDiscover.this, box, new WeakReference<View>(view), easylifeActivated);
                    checkVersionTask.execute();
                }
            }

        });

        // A long press on the demo box removes it from the list and stores the hide flag checked
        // by reinitDiscovery. An Easylife box that already has a row id and a uuid is removed from
        // the list. Any other box toggles its favorite flag and pin icon, and the change is
        // persisted through insertOrRemoveAsync. Always returns true, so no regular click follows.
        mAdapter.setOnItemLongClickListener(new BoxDiscoverListAdapter.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(View view, int position) {

                Box box = mAdapter.getItem(position);

                if ("DEMO".equalsIgnoreCase(box.getHostname())) {

                    mAdapter.removeBox(position);
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_DEMO, MODE_PRIVATE).edit();
                    editor.putBoolean(PREFS_DEMO, true);
                    editor.commit();
                } else {
                    TextView tvBoxName = (TextView) view.findViewById(R.id.tvBoxName);
                    View ivPin = view.findViewById(R.id.ivPin);
                    View ivBoxInfo = view.findViewById(R.id.ivBoxInfo);
                    // An easylife box with a stored row and uuid only leaves the list here; its
                    // favorite flag is not toggled before the DAO call below.
                    if (easylifeActivated && box.getId() > 0 && box.getUuid() != null && !box.getUuid().isEmpty()) {
                        mAdapter.removeBox(position);
                    } else {
                        if (box.isFavorite()) {
                            box.setFavorite(false);
                            ivPin.setVisibility(View.INVISIBLE);
                        } else {
                            box.setFavorite(true);
                            ivPin.setVisibility(View.VISIBLE);
                        }
                    }
                    // The info icon follows the pin icon: shown on pinned boxes, hidden on the
                    // others.
                    ivBoxInfo.setVisibility(ivPin.getVisibility());

                    FavoriteBoxDAL daoFavBox = new FavoriteBoxDAL(BoxDiscover.this);
                    daoFavBox.insertOrRemoveAsync(BoxDiscover.this, box, easylifeActivated);
                }
                return true;
            }
        });

        // The info icon loads a box into the address form for editing; the demo entry and easylife
        // boxes with a row id and uuid are left alone.
        mAdapter.setOnItemClickInfoListener(new BoxDiscoverListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Box box = mAdapter.getItem(position);
                if (easylifeActivated && box.getId() > 0 && box.getUuid() != null && !box.getUuid().isEmpty()) {
                    // easylife boxes cannot be edited here
                } else {
                    if (!("DEMO".equalsIgnoreCase(box.getHostname()))) {
                        // Setting the address fires the text watcher, which zeroes
                        // currentEditedBox while the form is closed, so the id is assigned only
                        // after all the text is set.
                        etBoxIPAddress.setText(box.getHostname());
                        etBoxIPName.setText(box.getFriendlyName());
                        etBoxIPPortSocket.setText(box.getPortSocket() + "");
                        etBoxIPPortWS.setText(box.getPortWebService() + "");
                        currentEditedBox = box.getId();
                        // Passes true when the form is closed, which opens it, and false when it
                        // is already open, which only refreshes the buttons; either way the form
                        // ends up open with this box loaded.
                        manageFormAppearence(!pinFormVisible);
                    }
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // Sets the padding for the boxes passed in the intent; later changes recompute it after
        // each buffer flush and in reinitDiscovery.
        checkRecyclerViewPadding();
    }

    /**
     * Builds a cache path ending in uniqueName: the internal cache only when external storage is
     * both unmounted and removable, otherwise the external cache, falling back to the internal
     * cache when that is null.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {

        boolean useInternalCache = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && isExternalStorageRemovable();
        final String cachePath;
        if (useInternalCache) {
            cachePath = context.getCacheDir().getPath();
        } else {
            File externalCacheDir = getExternalCacheDir(context);
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    private boolean isExternalStorageRemovable() {
        // Before Gingerbread the query does not exist, so external storage is treated as
        // removable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    private File getExternalCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * Centres the row of boxes: each side gets half the width left after the fixed horizontal
     * padding on both sides and 218 dp per box, with 4 dp as the floor. Width 1920 px, padding
     * dimension 40 px, density 2 and 3 boxes give (1920 − 80 − 1308) / 2 = 266 px per side.
     */
    private void checkRecyclerViewPadding() {
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int pad = (metrics.widthPixels - (int) getResources().getDimension(R.dimen.discover_box_list_horizontal_padding) * 2 - mAdapter.getItemCount() * 218 * (int) metrics.density) / 2;
            pad = Math.max(pad, 4 * (int) metrics.density);

            // Skips setPadding when the left padding already has the computed value, which avoids
            // a needless layout pass.
            if (mRecyclerView.getPaddingLeft() == pad)
                return;

            mRecyclerView.setPadding(pad, 0, pad, 0);

        }
    }

    /**
     * Single-attempt lock: returns false while an attempt holds it, otherwise marks it taken and
     * shows the spinner. Whoever gets true must call freeConnectionToken on every outcome, success
     * or failure.
     */
    protected synchronized boolean getConnectionToken() {
        if (connecting)
            return false;

        loadingIcon.setVisibility(View.VISIBLE);
        return connecting = true;
    }

    /**
     * Releases the token and hides the spinner; it only writes fixed values, so calling it twice
     * in a row leaves the same state.
     */
    protected synchronized void freeConnectionToken() {
        loadingIcon.setVisibility(View.INVISIBLE);
        connecting = false;
    }

    /**
     * change flips pinFormVisible first, while false only refreshes visibilities for the current
     * state. Open form: name row shown, connect and favorite hidden, pin shown only with an
     * address. Closed form: edited id reset to 0, connect and favorite shown only with an address,
     * name row hidden. Each visibility is set only when it differs, avoiding redundant updates.
     */
    protected synchronized void manageFormAppearence(boolean change) {
        if (change)
            pinFormVisible = !pinFormVisible;

        // effect box
        if (pinFormVisible) {
            if (ivFavorite.getVisibility() != View.INVISIBLE)
                ivFavorite.setVisibility(View.INVISIBLE);

            if (ivValidateConnection.getVisibility() != View.INVISIBLE)
                ivValidateConnection.setVisibility(View.INVISIBLE);

            if (flBoxIPName.getVisibility() != View.VISIBLE)
                flBoxIPName.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(etBoxIPAddress.getText())) {
                if (ivValidatePin.getVisibility() != View.INVISIBLE)
                    ivValidatePin.setVisibility(View.INVISIBLE);
            } else {
                if (ivValidatePin.getVisibility() != View.VISIBLE)
                    ivValidatePin.setVisibility(View.VISIBLE);
            }
        } else {
            currentEditedBox = 0;

            if (TextUtils.isEmpty(etBoxIPAddress.getText())) {
                if (ivFavorite.getVisibility() != View.INVISIBLE)
                    ivFavorite.setVisibility(View.INVISIBLE);

                if (ivValidateConnection.getVisibility() != View.INVISIBLE)
                    ivValidateConnection.setVisibility(View.INVISIBLE);
            } else {
                if (ivFavorite.getVisibility() != View.VISIBLE)
                    ivFavorite.setVisibility(View.VISIBLE);

                if (ivValidateConnection.getVisibility() != View.VISIBLE)
                    ivValidateConnection.setVisibility(View.VISIBLE);
            }

            if (flBoxIPName.getVisibility() != View.INVISIBLE)
                flBoxIPName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Connects to the address typed in the form: takes the token, parses host and ports, names the
     * box from the name field or a default string, then starts a version check that has no row
     * view to animate.
     */
    protected void tryConnection() {
        if (!getConnectionToken()) {
            return;
        }

        Box box = null;

        try {
            box = BelritixHelper.parseBoxIP(BoxDiscover.this, etBoxIPAddress.getText().toString(), etBoxIPPortWS.getText().toString(), etBoxIPPortSocket.getText().toString());
        } catch (Exception e) {
            freeConnectionToken();

            e.printStackTrace();
            Toast.makeText(BoxDiscover.this, R.string.wrong_remote_address, Toast.LENGTH_LONG).show();
        }

        if (box != null) {

            if (TextUtils.isEmpty(etBoxIPName.getText().toString())) {
                box.setFriendlyName(getString(R.string.server_name_default));
            } else {
                box.setFriendlyName(etBoxIPName.getText().toString());
            }

            // The condition reduces to a version check that exists and has not finished; in that
            // case no new task is started and this call hands its token back.
            if (checkVersionTask != null && (checkVersionTask == null || (checkVersionTask != null && checkVersionTask.getStatus() != AsyncTask.Status.FINISHED))) {
                freeConnectionToken();
            } else {
                checkVersionTask = new CheckVersionDiscoverTask(BoxDiscover.this, box, null, easylifeActivated);
                checkVersionTask.execute();
            }
        } else {
            freeConnectionToken();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.box_menu, menu);
        // Same toggle as the easylife button: flips the mode, swaps the icon and rebuilds the
        // list; returning false lets the menu's normal item handling continue.
        menu.findItem(R.id.miEasylife).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                easylifeActivated = !easylifeActivated;

                item.setIcon(easylifeActivated ? R.drawable.easylife_button_selected : R.drawable.easylife_button);
                reinitDiscovery();


                return false;
            }
        });

        return true;
    }

    /**
     * Centred custom action-bar title, formatted with the default server short name.
     */
    private void initActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) inflator.inflate(R.layout.actionbar_custom_title_view_centered, null);

        String baseTitle = String.format(getString(R.string.CHOOSE_A_BOX), getString(R.string.server_short_name_default));
        v.setText(baseTitle);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        ActionBar bar = getSupportActionBar();
        bar.setCustomView(v, layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // Session is cleared on every return to this screen, so a box has to be chosen again
        // before connecting.
        Session.reset();

        reinitDiscovery();
    }

    /**
     * Stops running discovery, rebuilds the list when setEasylifeActivated returns true, then
     * restarts discovery. Stored favorites return asynchronously through fetchBoxes and go through
     * the same buffer as discovered boxes.
     */
    private void reinitDiscovery() {
        if (belritixDiscoverListener != null) {
            // Removing updateDiscover stops the periodic resend, and clearing the callback before
            // nomoreBox drops any answer that arrives late.
            discoverHandler.removeCallbacks(updateDiscover);
            belritixDiscoverListener.setOnBoxReceivedListener(null);
            belritixDiscoverListener.nomoreBox();
        }

        if (tydomDiscoverListener != null) {
            tydomDiscoverListener.setOnBoxReceivedListener(null);
            tydomDiscoverListener.nomoreBox();
        }

        if (mAdapter.setEasylifeActivated(easylifeActivated)) {
            // While the demo download runs the list is cleared with true; otherwise it is cleared
            // with false and the demo entry is queued again unless the hide flag set by a long
            // press is present and true.
            if (componentDemo != null && componentDemo.getStatus() == AsyncTask.Status.RUNNING) {
                mAdapter.clear(true);
            } else {
                mAdapter.clear(false);

                boolean prefsDemoExists = false;
                SharedPreferences prefsDemo = getSharedPreferences(PREFS_DEMO, Context.MODE_PRIVATE);
                if (prefsDemo.contains(PREFS_DEMO) && prefsDemo.getBoolean(PREFS_DEMO, false)) {
                    prefsDemoExists = true;
                }

                if (!prefsDemoExists)
                    addDemoBox();
            }

            new FavoriteBoxDAL(this).getAllBoxesAsync(this, easylifeActivated);
        }

        Session.reset();
        startBonjourDiscovery();

        checkRecyclerViewPadding();
    }

    @Override
    public void onPause() {
        // isResumed is cleared first so that a discovery answer or resend already in flight is
        // dropped.
        isResumed = false;

        terminateBonjourDiscovery();

        super.onPause();

        if (disposable1 != null) {
            disposable1.dispose();
            disposable2.dispose();
        }
    }

    /**
     * Callback of getAllBoxesAsync; each stored box goes through the buffer so it is batched with
     * discovered ones instead of refreshing the list one by one.
     */
    @Override
    public void fetchBoxes(ArrayList<Box> easyLifeBoxesSorted) {
        int length = easyLifeBoxesSorted.size();
        for (int i = 0; i < length; ++i) {
            addBoxToBuffer(easyLifeBoxesSorted.get(i));
        }
    }

    /**
     * A box inserted without the favorite flag leaves the list unchanged.
     */
    @Override
    public void insertedBox(Box box, boolean isFavorite) {
        if (isFavorite) {
            addCustomFavorite(box);
        }
    }

    /**
     * The row is replaced in place in the adapter rather than added again.
     */
    @Override
    public void updatedBox(Box box) {
        if (mAdapter != null) {
            mAdapter.updateBox(box, true);
        }
    }

    /**
     * Starts the box discovery listeners when connected to Wi-Fi
     */
    public void startBonjourDiscovery() {
        // Discovery runs on Wi-Fi only; without it no listener is created and the list shows just
        // favorites and the demo entry.
        if(!HttpConnectionManager.IsWifiConnected(this))
            return;

        ++ticket;

        // Both listeners turn each answer into a Box with web-service port 8443 and socket port
        // 8090 plus the name, type, system version and uuid from the reply, then queue it; answers
        // after onPause are dropped by the isResumed check.
        belritixDiscoverListener = new DiscoverListener(DiscoverListener.SOFTWARE_TYPE_BELRITIX);
        belritixDiscoverListener.setOnBoxReceivedListener(new DiscoverListener.OnBoxReceivedListener() {
            @Override
            public void onBoxReceived(InetAddress address, DiscoverResponseBody body) {
                if (!isResumed)
                    return;

                Box b = new Box();
                b.setHostname(address.getHostAddress());

                b.setPortSocket(8090);
                b.setPortWebService(8443);

                b.setFriendlyName(body.getName());
                b.setBoxType(body.getType());
                b.setSystemVersion(body.getSystem());
                b.setUuid(body.getUuid());

                addBoxToBuffer(b);
            }
        });

        tydomDiscoverListener = new DiscoverListener(DiscoverListener.SOFTWARE_TYPE_TYDOM);
        tydomDiscoverListener.setOnBoxReceivedListener(new DiscoverListener.OnBoxReceivedListener() {
            @Override
            public void onBoxReceived(InetAddress address, DiscoverResponseBody body) {
                if (!isResumed)
                    return;

                Box b = new Box();
                b.setHostname(address.getHostAddress());

                b.setPortSocket(8090);
                b.setPortWebService(8443);

                b.setFriendlyName(body.getName());
                b.setBoxType(body.getType());
                b.setSystemVersion(body.getSystem());
                b.setUuid(body.getUuid());

                addBoxToBuffer(b);
            }
        });

        // Each listener runs on its own thread; the first resend comes after 4 seconds and
        // updateDiscover repeats it every 10 seconds after that.
        lastSendDiscover = System.nanoTime();
        new Thread(belritixDiscoverListener).start();
        new Thread(tydomDiscoverListener).start();
        discoverHandler.postDelayed(updateDiscover, 4000);
    }

    public void addCustomFavorite(Box box) {
        addBoxToBuffer(box);
    }

    /**
     * Only the box that makes the buffer non-empty schedules a flush, 200 ms later; boxes that
     * follow before it runs join the same batch. Boxes queued at 0, 50 and 150 ms are all added
     * together at 200 ms.
     */
    public void addBoxToBuffer(Box box) {
        synchronized (boxBufferList) {
            boxBufferList.add(box);

            if (boxBufferList.size() == 1) {
                boxWaveEffectHandler.removeCallbacks(updateAddBox);
                boxWaveEffectHandler.postDelayed(updateAddBox, 200);
            }
        }
    }


    /**
     * Stops the running box discovery listeners
     */
    public void terminateBonjourDiscovery() {
        if (belritixDiscoverListener != null) {
            discoverHandler.removeCallbacks(updateDiscover);
            belritixDiscoverListener.setOnBoxReceivedListener(null);
            belritixDiscoverListener.nomoreBox();
        }

        if (tydomDiscoverListener != null) {
            tydomDiscoverListener.setOnBoxReceivedListener(null);
            tydomDiscoverListener.nomoreBox();
        }
    }

    /**
     * Downloads the demo database into the app-private DEMO directory, sets each demo user's
     * language to the device language, preloads the HD and BASE picture of each demo picture key,
     * and on success records the version and opens the site screen. Progress covers 0 to 10 for
     * the download, then 90 more spread over the pictures.
     */
    public class LoadComponentDemo extends AsyncTask<Void, Float, Boolean> {
        private static final String PATHDEMO = "https://update.vendor.example:9443/LDWS/GetDemoFile";
        private static final String PATHDEMODEBUG = "https://192.168.1.53:8443/LDWS/GetDemoFile";
        private static final String FILEDEMONAME = "dbDEMO.sqlite";
        /**
         * Same string as the outer CURRENTVERSION; with BoxDiscover.this as the activity it lands
         * in the preferences GetVersionDemoTask reads.
         */
        private static final String CURRENTVERSION = "CurrentVersion";
        private DesignStudioApplication application = null;
        private Activity activity = null;
        private Integer publishVersion = null;
        private ProgressBar pbDownload = null;
        private SharedPreferences settingsVersionDemo = null;

        public LoadComponentDemo(DesignStudioApplication application, Activity activity, Integer publishVersion) {
            this.application = application;
            this.activity = activity;
            this.settingsVersionDemo = this.activity.getPreferences(Context.MODE_PRIVATE);
            this.publishVersion = publishVersion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Access type switches to DEMO before any work; doInBackground sets it again just
            // before reading the demo pictures.
            Session.getInstance().setNetworkAccessType(Session.NetworkAccessType.DEMO);
            pbDownload = (ProgressBar) this.activity.findViewById(R.id.pbDownloadDemo);
            if (pbDownload != null) {
                pbDownload.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = true;

            // create the folder DEMO then downlaod the file inside
            try {
                File dirDemo = activity.getDir("DEMO", Context.MODE_PRIVATE);
                File demoFile = new File(dirDemo.getAbsolutePath(), FILEDEMONAME);

                FileOutputStream fileOutput = new FileOutputStream(demoFile);
                // The published version is part of the query, so the file fetched matches the
                // version stored on success.
                URL url = new URL(PATHDEMO + "?file_key=" + activity.getString(R.string.demo_file_key) + "&dtyp=DB&version=" + this.publishVersion.toString());
                URLConnection urlConnection = url.openConnection();

                int totalSize = urlConnection.getContentLength();
                long totalReadBytes = 0;
                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                float percent = 0;

                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    totalReadBytes += bufferLength;
                    // The download supplies the first 10 progress points: 500,000 of 1,000,000
                    // bytes read gives 5.
                    percent = (((float) totalReadBytes / totalSize) * 10);
                    fileOutput.write(buffer, 0, bufferLength);
                    this.publishProgress(percent);
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutput != null) {
                    fileOutput.flush();
                    fileOutput.close();
                }

                DEMOUsersDAL demoUsersDAL = new DEMOUsersDAL(activity);
                for (UserDescriptor userDescriptor : demoUsersDAL.getAll()) {
                    userDescriptor.setLang_clsid(Locale.getDefault().getLanguage());
                    demoUsersDAL.updateLanguage(userDescriptor.getUser_key(), userDescriptor.getLang_clsid());
                }

                // Preload demo pictures
                Session.getInstance().setNetworkAccessType(Session.NetworkAccessType.DEMO);
                DEMOPictureKeyDAL demoPictureKeyDAL = new DEMOPictureKeyDAL(this.activity);
                Collection<LDPicture> pictures = demoPictureKeyDAL.getAll();

                // The other 90 points are shared by the pictures: 45 pictures add 100 / 45 × 0.9 =
                // 2 each, ending at 100. With no pictures the loop body never runs.
                float percentIncremence = 100.0f / ((float) pictures.size());
                for (LDPicture ldPicture : pictures) {
                    percent += (percentIncremence * 0.9f);
                    PictureHelper.preloadPictureFromServerByKey(this.activity, ldPicture.getPictureKey(), "HD");
                    PictureHelper.preloadPictureFromServerByKey(this.activity, ldPicture.getPictureKey(), "BASE");
                    this.publishProgress(percent);
                }
            } catch (Exception e) {
                // Any failure, whether network, file or database, makes the result false, so the
                // version is not stored and the site screen is not opened.
                e.printStackTrace();
                res = false;
            }

            return res;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (this.pbDownload != null)
                this.pbDownload.setProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (this.pbDownload != null)
                this.pbDownload.setVisibility(View.GONE);

            // The version is stored only after full success, so an interrupted download is offered
            // again on the next demo tap.
            if (result) {
                SharedPreferences.Editor editor = this.settingsVersionDemo.edit();
                editor.putInt(CURRENTVERSION, publishVersion);
                editor.apply();

                startUserSiteActivity(null);
            }
        }
    }


    /**
     * Compares the demo version stored locally with the one published online and then opens the
     * demo, offers a download, or reports that no demo is available.
     */
    private class GetVersionDemoTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<View> itemViewRef;
        private int currentVersion;

        public GetVersionDemoTask(WeakReference<View> itemViewRef) {
            this.itemViewRef = itemViewRef;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // DEMO is set as the site key before any request; startUserSiteActivity replaces a key
            // that is already set only with a site marked default.
            Session.getInstance().setSiteKey("DEMO");
            try {
                SharedPreferences preferencesVersionDemo = BoxDiscover.this.getPreferences(Context.MODE_PRIVATE);
                // 0 means no demo has been installed yet.
                currentVersion = preferencesVersionDemo.getInt(CURRENTVERSION, 0);

                WSGetDEMOVersion versionDemo = new WSGetDEMOVersion(getString(R.string.demo_file_key));
                versionDemo.execute();
                return versionDemo.getResults();

            } catch (Exception e) {
                // A failed lookup shows the no-network toast and returns null; onPostExecute then
                // falls back to an installed demo when there is one.
                e.printStackTrace();
                BoxDiscover.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BoxDiscover.this, getString(R.string.DEMO_NO_NETWORK_AND_DEMO_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Integer publishVersion) {
            // The token is released here whatever the outcome, so an accepted download runs
            // without holding it.
            freeConnectionToken();

            if (publishVersion != null) {
                // Stored 0 and published 3 shows the first-version dialog, stored 2 and published
                // 3 the new-version dialog, and stored 3 with published 3 opens the demo directly.
                if (currentVersion != publishVersion) {

                    final Activity activity = BoxDiscover.this;

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Belritix_Dialog);
                    if (currentVersion == 0) {
                        builder.setTitle(getString(R.string.DEMO_FIRST_VERSION_TITLE));
                        builder.setMessage(getString(R.string.DEMO_FIRST_VERSION_MESSAGE));
                    } else {
                        builder.setTitle(getString(R.string.DEMO_NEW_VERSION_TITLE));
                        builder.setMessage(getString(R.string.DEMO_NEW_VERSION_MESSAGE));
                    }
                    builder.setPositiveButton(getString(R.string.DEMO_DOWNLOAD_BUTTON), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Kept in componentDemo so reinitDiscovery can see that a download is
                            // running.
                            componentDemo = new LoadComponentDemo((DesignStudioApplication) BoxDiscover.this.getApplication(), BoxDiscover.this, publishVersion);
                            componentDemo.execute();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.DEMO_LATER_BUTTON), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // recolors the title's separation line
                    final int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    final View divider = alertDialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
                    }
                } else {
                    Session.getInstance().setNetworkAccessType(Session.NetworkAccessType.DEMO);
                    startUserSiteActivity(itemViewRef);
                }
            } else if (currentVersion > 0) {
                // Offline, or with no published version, but a demo already installed: the
                // installed copy is opened.
                Session.getInstance().setNetworkAccessType(Session.NetworkAccessType.DEMO);
                startUserSiteActivity(itemViewRef);
            } else
                Toast.makeText(BoxDiscover.this, getString(R.string.DEMO_NO_NETWORK_AND_DEMO_MESSAGE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the demo entry through the same batching buffer as discovered boxes.
     */
    public void addDemoBox() {
        addBoxToBuffer(new Box(0, "DEMO", 0, 0, "DEMO", null, false, true, 2, 2, -1));
    }

    /**
     * Version check for a chosen box. An INCOMPATIBLE_APPLICATION error continues to doCheckOk,
     * any other error and an empty answer release the token and show the unable-to-connect dialog,
     * and a result of 0 continues to doCheckOk.
     */
    private class CheckVersionDiscoverTask extends CheckVersionTask {

        /**
         * Taken when the task is built and handed to doCheckOk as its start time.
         */
        private long creationTimestamp = System.nanoTime();

        public CheckVersionDiscoverTask(final Activity activity,
                                        final Box box,
                                        final WeakReference<View> itemViewRef,
                                        boolean easylifeActivated) {
            super(activity, box, easylifeActivated);
            setOnResponseErrorListener(new WSRequest.OnResponseListener<Integer>() {

                @Override
                public void onResponse(WSRequest<Integer> r) {

                    long elapsedMs = (System.nanoTime() - creationTimestamp) / 1000000;

                    boolean connectionAttempted = r != null
                            && r.getError() != null
                            && r.getError().getFaultErrorCode() == WSError.ErrorCode.INCOMPATIBLE_APPLICATION;

                    if (connectionAttempted) {
                        doCheckOk(activity, box, itemViewRef, creationTimestamp);
                    } else {

                        // The dialog is built and shown on the UI thread, where the token is
                        // released as well.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                freeConnectionToken();

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Belritix_Dialog);
                                builder.setTitle(activity.getString(R.string.app_name_formatted));
                                builder.setMessage(activity.getString(R.string.UNABLE_TO_CONNECT));
                                builder.setNeutralButton(activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_CANCEL_BUTTON), null);

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });
                    }
                }
            });

            setOnResponseOKListener(new WSRequest.OnResponseListener<Integer>() {

                @Override
                public void onResponse(WSRequest<Integer> r) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Belritix_Dialog);

                    // A response carrying no result is treated as an unreachable box.
                    if (r.getResults() == null) {
                        Log.i("LD_TAG", "DS | Unable to connect on " + box.getFriendlyName());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                freeConnectionToken();

                                builder.setTitle(activity.getString(R.string.app_name_formatted));
                                builder.setMessage(activity.getString(R.string.UNABLE_TO_CONNECT));
                                builder.setNeutralButton(activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_CANCEL_BUTTON), null);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                        // recolors the title's separation line
                                        final int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                                        final View divider = alertDialog.findViewById(dividerId);
                                        if (divider != null) {
                                            divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        switch (0) {
                            case -1: //incompatibleApp
                                builder.setTitle(activity.getString(R.string.ALERT_APPVERSION_INCOMPATIBLE_TITLE));
                                builder.setPositiveButton(activity.getString(R.string.ALERT_APPVERSION_INCOMPATIBLE_BUTTON), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getApplicationInfo().packageName));
                                        activity.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_CANCEL_BUTTON), null);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        freeConnectionToken();

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                });
                                break;

                            case 0: //okToConnect
                                doCheckOk(activity, box, itemViewRef, creationTimestamp);
                                break;

                            case 1: //needBoxUpdate
                                builder.setTitle(activity.getString(R.string.ALERT_BOXVERSION_INCOMPATIBLE_TITLE));
                                builder.setMessage(String.format(
                                        activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_MESSAGE).replace("%1$", "%1$s"),
                                        activity.getString(R.string.app_name_ds)));

                                builder.setPositiveButton(activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_UPDATE_BUTTON), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + box.getHostname() + ":8080/?wicket:bookmarkablePage=:com.DomoWeb.Admin.MiseAJour"));
                                        activity.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(activity.getString(R.string.ALERT_APPVERSION_NEED_UPDATE_CANCEL_BUTTON), null);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        freeConnectionToken();

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                        // recolors the title's separation line
                                        final int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                                        final View divider = alertDialog.findViewById(dividerId);
                                        if (divider != null) {
                                            divider.setBackgroundColor(getResources().getColor(R.color.belritix_sonos_grey_line));
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads sites and users on a background thread, then opens UserSiteConnection. The site
     * request is re-sent once per second, at most 3 more times, as SplashScreen does; with still no
     * site list the task ends and the user stays here. The connection token is released only when
     * this task finishes.
     */
    private void startUserSiteActivity(final WeakReference<View> itemViewRef) {
        (new AsyncTask<Void, Void, Void>() {

            // Filled in doInBackground and read in onPostExecute; users can stay null when the
            // user request returns nothing.
            private ArrayList<UserDescriptor> users;
            private ArrayList<SiteDescriptor> sites;

            @Override
            protected Void doInBackground(Void... params) {
                WSSiteRequest sitesRequest = new WSSiteRequest(BoxDiscover.this);

                sitesRequest.execute();
                int nbTry = 0;
                // A site list returned on the third execution comes after two 1-second pauses.
                while (sitesRequest.getResults() == null && nbTry < 3) {
                    nbTry++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    sitesRequest.execute();
                }

                sites = sitesRequest.getResults();
                if (sites == null)
                    return null;

                int lengthSites = sites.size();
                // The loop has no break, so when several sites are marked default the last one
                // wins.
                for (int i = 0; i < lengthSites; ++i) {
                    if (sites.get(i).isDeft()) {
                        Session.getInstance().setSiteKey(sites.get(i).getSite_key());
                        Session.getInstance().setSite(sites.get(i));
                    }
                }

                // Falls back to the first site only when no key is set yet, so a key set earlier,
                // such as DEMO from GetVersionDemoTask, stays unless a default site replaced it.
                if (lengthSites > 0 && Session.getInstance().getSiteKey() == null) {
                    Session.getInstance().setSiteKey(sites.get(0).getSite_key());
                    Session.getInstance().setSite(sites.get(0));
                }

                // Host, port and site key come from Session, which setLoginInformations and the
                // loop above filled.
                WSUserRequest wsUserRequest = new WSUserRequest(BoxDiscover.this, Session.getInstance().getHostname(), String.valueOf(Session.getInstance().getPortWS()), Session.getInstance().getSiteKey());
                wsUserRequest.execute();

                users = wsUserRequest.getResults();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                freeConnectionToken();
                // With no sites the user stays here, and the token is already free for another
                // try.
                if (sites == null)
                    return;

                ImageView view = (ImageView) findViewById(R.id.ivBackground);
                Pair<View, String> backgroundPair = Pair.create((View) view, "ivBackground");
                view = (ImageButton) BoxDiscover.this.findViewById(R.id.ibExit);
                Pair<View, String> exitPair = Pair.create((View) view, "ibExit");
                view = (ImageView) BoxDiscover.this.findViewById(R.id.ibInfo);
                Pair<View, String> infoPair = Pair.create((View) view, "ibInfo");

                // Only the exit and info buttons are shared with the next screen, matching the
                // views left out of the fade in onCreate.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(BoxDiscover.this, exitPair, infoPair);
                Intent intent = new Intent(BoxDiscover.this, UserSiteConnection.class);
                intent.putExtra(SITES_TAG, sites);
                intent.putExtra(USER_TAG, users);

                // Scene-transition options need the startActivity overload taking a Bundle, which
                // exists from Jelly Bean on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    BoxDiscover.this.startActivity(intent);
                } else {
                    BoxDiscover.this.startActivity(intent, options.toBundle());
                }
            }
        }).execute();
    }

    /**
     * Makes sure the box has a uuid and a favorite row before connecting, then fills Session and
     * opens the site screen on the UI thread. Called from the version-check listeners; the uuid
     * request and DAO writes run on the calling thread.
     */
    private void doCheckOk(final Activity activity, final Box box, final WeakReference<View> itemViewRef, final long startTimestamp) {

        long elapsedMs = (System.nanoTime() - startTimestamp) / 1000000;

        if (box.getUuid() == null) {
            try {
                long uuidTimestamp = System.nanoTime();

                WSGetUUIDRequest wsGetUUIDRequest = new WSGetUUIDRequest(box.getHostname(), "" + box.getPortWebService());
                wsGetUUIDRequest.execute();
                String uuid = wsGetUUIDRequest.getResults();

                Log.i("LD_TAG", "DS | Uuid received in " + ((System.nanoTime() - uuidTimestamp) / 1000000) + "ms, uuid=" + uuid);

                if (uuid != null && !uuid.isEmpty()) {
                    box.setUuid(uuid);

                    FavoriteBoxDAL daoFavBox = new FavoriteBoxDAL(activity);

                    // A box with a row id is updated in place; a new box first drops any favorite
                    // with the same uuid, so a box whose address changed keeps one row, and the
                    // new row id is stored back in the box.
                    if (box.getId() > 0)
                        daoFavBox.update(box);
                    else {
                        //remove old favorite box with the same uuid
                        daoFavBox.removeByUuid(box);
                        //insert as a new box with correct ip
                        box.setId((int) daoFavBox.insert(box));
                    }
                }
            } catch (Exception e) {
                // A failed uuid lookup or database write is only logged; the connection goes on
                // with what the box holds.
                e.printStackTrace();
            }
        } else if (box.getId() <= 0) {
            // A box that already has a uuid but no row gets the same remove-then-insert treatment.
            try {
                FavoriteBoxDAL daoFavBox = new FavoriteBoxDAL(activity);
                //remove old favorite box with the same uuid
                daoFavBox.removeByUuid(box);
                //insert as a new box with correct ip
                box.setId((int) daoFavBox.insert(box));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Session is filled even when the uuid could not be fetched.
        setLoginInformations(box);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freeConnectionToken();

                startUserSiteActivity(itemViewRef);
            }
        });
    }

    /**
     * Copies the chosen box into Session; a demo box gets the localized demo title as its name and
     * the DEMO access type, any other box LOCAL.
     */
    private void setLoginInformations(Box box) {
        Session.getInstance().setFriendlyName(box.isDemo() ? getString(R.string.DEMO_FIRST_VERSION_TITLE) : box.getFriendlyName());
        Session.getInstance().setHostname(box.getHostname());
        Session.getInstance().setNetworkAccessType(box.isDemo() ? Session.NetworkAccessType.DEMO : Session.NetworkAccessType.LOCAL);
        Session.getInstance().setUuid(box.getUuid());

        Session.getInstance().setPortWS(box.getPortWebService());
        Session.getInstance().setPortSocket(box.getPortSocket());
    }

    /**
     * Starts the demo from a view outside the list, so the task gets no row view; it runs only
     * when no demo lookup is in progress, and it does not take the connection token.
     */
    public void onDemoClicked(View view) {
        if (loadDemoTask == null || loadDemoTask.getStatus() == AsyncTask.Status.FINISHED) {
            Box box = new Box(0, "DEMO", 0, 0, "DEMO", null, false, true, 2, 2, -1);
            setLoginInformations(box);
            loadDemoTask = new GetVersionDemoTask(null);
            loadDemoTask.execute();
        }
    }

    /**
     * Exit finishes the activity, the easylife button toggles the mode and marks itself selected
     * before the list is rebuilt, and info opens the informations dialog added to the back stack
     * so Back closes it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibExit) {
            this.finish();
        } else if (id == R.id.ibEasylife) {
            easylifeActivated = !easylifeActivated;
            v.setSelected(easylifeActivated);
            reinitDiscovery();
        } else if (id == R.id.ibInfo) {
            final InformationsDialog infoDialog = new InformationsDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            infoDialog.show(ft, infoDialog.toString());
        }
    }

    public void onButtonTestClicked(View view) {

    }

    public void onButtonTest2Clicked(View view) {

    }

    public void onWebSocketTestClicked(View view) {

    }
}
