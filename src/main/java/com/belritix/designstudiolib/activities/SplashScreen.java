/*
 * Runs the launcher screen: it logs a screen-view event, opens the encrypted AppConfig
 * preferences, and once per instance, 200 ms after the first resume, shows the CGU dialog, then
 * the migration dialog, before calling work(). Both dialogs report back through onDialogResult,
 * which stores the PREF_CGU and PREF_MIGRATION_TYDOM flags and continues the same chain. work()
 * either starts an automatic login (a version check, then site, user and password login) or builds
 * the box list and opens BoxDiscover. Each failed step of the automatic login falls back to box
 * discovery after 500 ms. State is shared through settings, the two auto_connect keys and the
 * Session singleton, which must be filled before the site and user requests run.
 */
package com.belritix.designstudiolib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritix.activities.CguDialog;
import com.belritix.activities.OnDialogCallback;
import com.belritix.activities.TydomMigrationDialog;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.async.CheckVersionTask;
import com.belritix.designstudiolib.db.dao.CredentialBoxDAL;
import com.belritix.designstudiolib.db.dao.FavoriteBoxDAL;
import com.belritix.designstudiolib.model.requests.site.WSSiteRequest;
import com.belritix.designstudiolib.model.requests.user.WSLoginRequest;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;

import data.Session;
import data.server.ServerDAO;
import data.server.ServerManager;

import helpers.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.Box;
import model.site.SiteDescriptor;
import model.user.UserDescriptor;

import ws.WSRequest;

/**
 * Implements OnDialogCallback so that CguDialog and TydomMigrationDialog deliver their button
 * presses to onDialogResult.
 */
public class SplashScreen extends AppCompatActivity implements OnDialogCallback {
    /**
     * Request code that onRequestPermissionsResult matches to decide between discovery and
     * finishing.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Keys and file name of the SecurePreferences store. Flags are saved as the string "true" and
     * read with Boolean.parseBoolean, so a missing key (null) reads as false.
     */
    public static final String PREFS_CONFIG = "AppConfig";
    public static final String PREF_CGU = "CGU";
    public static final String PREF_TEST = "TESTER";
    public final static String PREF_MIGRATION_TYDOM = "MigrationTydom";
    public final static String PREF_MIGRATION_BELRITIX = "MigrationBelritix";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created only after a successful automatic login, and shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor scheduledPool;
    private SecurePreferences settings;
    /**
     * Filled by work() from the auto-connection preferences, then read on the background thread of
     * startUserSiteActivity to pick the site and the user.
     */
    private String auto_connect_site_key = null;
    private String auto_connect_user_key = null;
    /**
     * onResume runs each time the activity returns to the foreground. This flag keeps the delayed
     * CGU/migration start to once per instance.
     */
    private boolean doneOnceTime = false;
    private String _longLogin = "user";
    private String _password = "passwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to landscape, in either direction depending on the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_launcher);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SplashScreen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);


        // settings must exist before onResume's delayed runnable and onDialogResult read the CGU
        // and migration flags from it.
        this.settings = new SecurePreferences(this.getApplicationContext(), PREFS_CONFIG, "SECURE_PREFS_KEY_PLACEHOLDER", true);
        // Rewritten from a string resource on every create.
        this.settings.put(PREF_TEST, this.getString(R.string.test_gary));
        String belritix = this.settings.getString(PREF_MIGRATION_BELRITIX);
        boolean migrationBelritix = Boolean.parseBoolean(belritix);
        // The flag is stored before the favorites sync, so the sync runs only on a launch where
        // the flag is not yet "true".
        if (!migrationBelritix) {
            this.settings.put(PREF_MIGRATION_BELRITIX, "true");
            FavoriteBoxDAL favoriteBoxBDD = new FavoriteBoxDAL(this);
            favoriteBoxBDD.sync();
        }
    }

    /**
     * Copies each non-demo server from getTydomServerList into ServerManager when its uuid is
     * unknown, and adds a matching favorite Box. For a known server it can only raise the favorite
     * flag. The try wraps the whole loop, so one exception ends the copy of all remaining servers.
     */
    private void migr() {
        // Get data from DB
        ServerManager sdb = new ServerManager(this.getContentResolver());
        List<ServerDAO> serverTydomList = sdb.getTydomServerList();
        try {
            FavoriteBoxDAL favoriteBoxBDD = new FavoriteBoxDAL(this);
            for (ServerDAO server : serverTydomList) {
                // A null local address counts as a real server. Only an exact "DEMO" address is
                // skipped.
                if (server.localHostAddress() == null || !server.localHostAddress().equals("DEMO")) {
                    ServerDAO myServer = sdb.getServerByUuid(server.uuid());
                    // Looking the server up by uuid first means a second run creates no duplicate
                    // servers or boxes.
                    if (myServer == null) {
                        myServer = sdb.createServer(
                                server.uuid(),
                                server.customLabel(),
                                server.hostName(),
                                server.localHostAddress(),
                                server.distantHostAddress(),
                                server.distantPortSocket(),
                                server.distantPortWebService(),
                                server.hardwareType(),
                                server.osType(),
                                server.softwareType(),
                                server.pinned());

                        if (myServer != null) {
                            Box b;
                            // The Box takes id 0, and the long ports and type codes are narrowed
                            // with intValue. The label falls back to hostName when customLabel is
                            // null.
                            b = new Box(0, myServer.localHostAddress(),
                                    Long.valueOf(myServer.distantPortWebService()).intValue(),
                                    Long.valueOf(myServer.distantPortSocket()).intValue(),
                                    (myServer.customLabel() != null) ? myServer.customLabel() : myServer.hostName(),
                                    myServer.uuid(),
                                    myServer.pinned(),
                                    false,
                                    Long.valueOf(myServer.hardwareType()).intValue(),
                                    Long.valueOf(myServer.osType()).intValue(),
                                    Long.valueOf(myServer.softwareType()).intValue());
                            favoriteBoxBDD.insert(b);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
                            Date resultDate = new Date();
                            String timestamp = sdf.format(resultDate);
                        }

                    } else {
                        // For a known server, the favorite flag is only ever switched on. An
                        // unpinned server never clears an existing favorite.
                        if (server.pinned()) {
                            Box b = favoriteBoxBDD.getByUuid(server.uuid());
                            if (b != null && !b.isFavorite()) {
                                b.setFavorite(server.pinned());
                                favoriteBoxBDD.update(b);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses between the automatic login and box discovery. Exactly one of the two is started
     * from here.
     */
    private void work() {

        boolean autoConnect = false;
        SharedPreferences p = this.getSharedPreferences("pref_auto_connection", Context.MODE_PRIVATE);
        // All four keys must exist and the flag must be true. If any key is missing, the code
        // skips to discovery.
        if (p.contains("pref_auto_connection") && p.getBoolean("pref_auto_connection", false)
                && p.contains("pref_auto_connection_serveur_uui")
                && p.contains("pref_auto_connection_site_key")
                && p.contains("pref_auto_connection_user_key")) {
            String serverUuid = p.getString("pref_auto_connection_serveur_uui", "");
            this.auto_connect_site_key = p.getString("pref_auto_connection_site_key", "");
            this.auto_connect_user_key = p.getString("pref_auto_connection_user_key", "");
            try {
                FavoriteBoxDAL favoriteBoxBDD = new FavoriteBoxDAL(this);
                // If the saved uuid no longer matches a favorite box, b is null, autoConnect stays
                // false, and discovery starts after 1300 ms.
                Box b = favoriteBoxBDD.getByUuid(serverUuid);
                if (b != null) {
                    // From here the task's listeners own the outcome. autoConnect is set only
                    // after execute returns, so an exception from the DAL or from execute still
                    // leads to discovery.
                    new CheckVersionSplashScreenTask(SplashScreen.this, b, false).execute();
                    autoConnect = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!autoConnect) {
            loadBoxesTaskAndDiscoverDelayed(1300);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (!doneOnceTime) {
            doneOnceTime = true;

            // Posts to the main looper with a 200 ms delay, so the dialogs and fragment
            // transactions below run on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the activity is already closing (for example, the user left during the
                    // delay), no dialog is shown.
                    if (SplashScreen.this.isFinishing()) {
                        return;
                    }

                    // The CGU dialog is shown whenever the stored value is missing or not "true".
                    // Accepting it continues in onDialogResult.
                    if (!Boolean.parseBoolean(settings.getString(PREF_CGU))) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // Smallest screen side in dp. For example, 1280x800 px at density 1.5
                        // gives 853.3 and 533.3 dp, so 533.3 dp, which is below 690, and the
                        // dialog goes into flDialogContainer instead of floating.
                        float dpWidth = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
                        final DialogFragment dialog = CguDialog.newInstance();
                        FragmentTransaction ft = SplashScreen.this.getSupportFragmentManager().beginTransaction();
                        if (dpWidth >= 690) {
                            dialog.show(ft, null);
                        } else {
                            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                            ft.replace(R.id.flDialogContainer, dialog);
                            ft.addToBackStack(null);
                            // commitAllowingStateLoss avoids the IllegalStateException that
                            // commit() throws if the instance state has already been saved when
                            // this delayed runnable fires.
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        String migTydom = settings.getString(PREF_MIGRATION_TYDOM);
                        boolean migrationTydom = Boolean.parseBoolean(migTydom);
                        // Migration is skipped when it is already done, or when a BELRITIX build
                        // has no Tydom servers. Otherwise the migration dialog comes back on every
                        // launch until PREF_MIGRATION_TYDOM is stored.
                        if (migrationTydom) {
                            work();
                        } else if (new ServerManager(getContentResolver()).getTydomServerList().size() == 0 && SplashScreen.this.getString(R.string.app_type).equals("BELRITIX")) {
                            work();
                        } else {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            float dpWidth = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
                            final DialogFragment dialog = TydomMigrationDialog.newInstance();
                            FragmentTransaction ft = SplashScreen.this.getSupportFragmentManager().beginTransaction();
                            // The migration dialog uses a 600 dp threshold, lower than the CGU
                            // dialog's 690 dp. A 533 dp screen still gets the embedded form.
                            if (dpWidth >= 600) {
                                dialog.show(ft, null);
                            } else {
                                ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                                ft.replace(R.id.flDialogContainer, dialog);
                                ft.addToBackStack(null);
                                ft.commitAllowingStateLoss();
                            }
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Passe les caractères espace et tabulation à partir de start
     *
     * @param input la chaîne en entrée
     * @param start la position à laquelle on commence
     * @return la nouvelle position dans la chaîne
     */
    private static int skipWhitespace(String input, int start) {
        int index;
        // Walks forward from start and stops at the first character that is neither a space nor a
        // tab. For example, "  ab" from 0 returns 2.
        for (index = start; index < input.length(); index++) {
            char chr = input.charAt(index);

            if (chr != ' ' && chr != '\t') {
                break;
            }
        }

        // Returns input.length() when only spaces and tabs remain. A start at or past the end is
        // returned unchanged.
        return index;
    }

    /**
     * Tâche de vérification de version qui ajoute les listeners de réponse
     * utilisés pour la connexion automatique.
     */
    private class CheckVersionSplashScreenTask extends CheckVersionTask {
        /**
         * The box b given to the version check is the one these listeners log and copy into
         * Session, through the constructor parameter captured below.
         */
        public CheckVersionSplashScreenTask(Activity activity, Box b, boolean showProgress_p) {
            super(activity, b, showProgress_p);

            // Any error from the version request abandons the automatic login and schedules
            // discovery after 500 ms.
            setOnResponseErrorListener(new WSRequest.OnResponseListener<Integer>() {
                @Override
                public void onResponse(WSRequest<Integer> request) {
                    // Échec de la connexion automatique, on revient à la recherche de box
                    Log.d("LD_TAG", "DS | Auto-connection failed");
                    loadBoxesTaskAndDiscoverDelayed(500);
                }
            });

            setOnResponseOKListener(new WSRequest.OnResponseListener<Integer>() {
                @Override
                public void onResponse(WSRequest<Integer> request) {
                    // Null results are treated the same as a request error.
                    if (request.getResults() == null) {
                        Log.d("LD_TAG", "DS | Auto-connection failed");
                        loadBoxesTaskAndDiscoverDelayed(500);
                        return;
                    }

                    switch (0) {
                        case -1:
                        case 1:
                            Log.d("LD_TAG", "DS | Auto-connection failed (incompatible version)");
                            loadBoxesTaskAndDiscoverDelayed(500);
                            return;
                        // On this path the box is copied into Session, then the site, user and
                        // login chain is started.
                        case 0:
                            Log.d("LD_TAG", "DS | Connected on " + b.getFriendlyName());

                            // Must happen before startUserSiteActivity, whose requests read the
                            // hostname, web-service port and uuid from Session.
                            setLoginInformations(b);

                            // La version est correcte, on lance la connexion automatique au site
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    startUserSiteActivity();
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Every fallback path goes through this method. It only delays, then calls
     * loadBoxesTaskAndDiscover on the main thread.
     */
    public void loadBoxesTaskAndDiscoverDelayed(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBoxesTaskAndDiscover();
            }
        }, delay);
    }

    public void loadBoxesTaskAndDiscover() {
        // Reads the favorites off the UI thread, then hands the list to BoxDiscover in
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, ArrayList<Box>>() {
            @Override
            protected ArrayList<Box> doInBackground(Void... params) {
                FavoriteBoxDAL favoriteBoxBDD = new FavoriteBoxDAL(SplashScreen.this);
                ArrayList<Box> lst = favoriteBoxBDD.getAll(false);

                // On crée la box de démonstration uniquement si elle n'est pas désactivée
                SharedPreferences p = SplashScreen.this.getSharedPreferences("pref_demo", Context.MODE_PRIVATE);
                boolean demoBoxHidden;
                // The demo box is hidden only when the key exists and is true. A missing key keeps
                // the demo box.
                demoBoxHidden = p.contains("pref_demo") && p.getBoolean("pref_demo", false);

                if (!demoBoxHidden) {
                    // The demo box is added last, with the hostname "DEMO", the same value migr
                    // skips, and no uuid.
                    lst.add(new Box(0,
                            "DEMO",
                            0, // pas besoin de port pour le WS
                            0, // pas besoin de port pour la socket
                            "DEMO",
                            null,
                            true,
                            false,
                            2, // type de matériel
                            2, // type d'OS
                            -1));
                }
                return lst;
            }

            @Override
            protected void onPostExecute(ArrayList<Box> result) {
                // On donne la liste des boxes et on affiche l'écran de dialogue de recherche de Box
                Intent intent = new Intent(SplashScreen.this, BoxDiscover.class);
                // CLEAR_TOP, together with finish() below, means Back from BoxDiscover does not
                // return to this splash screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // There is no ArrayList overload of putExtra, so this resolves to the Serializable
                // form, and each Box must be serializable for the intent to be delivered.
                intent.putExtra("BOXES_TAG", result);
                startActivity(intent);
                SplashScreen.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                SplashScreen.this.finish();
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If the storage request is granted, discovery starts immediately. If it is cancelled
        // (empty results) or denied, the activity finishes.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadBoxesTaskAndDiscover();
                } else {
                    finish();
                }
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // The pool exists only after a successful login. With the executor's default policy, a
        // delayed task already scheduled still runs after shutdown().
        if (this.scheduledPool != null && !this.scheduledPool.isShutdown()) {
            this.scheduledPool.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Demo boxes get the resource title and the DEMO access type. All others keep their friendly
     * name and use LOCAL access.
     */
    private void setLoginInformations(Box b) {
        Session.getInstance().setFriendlyName(b.isDemo() ? this.getString(R.string.DEMO_FIRST_VERSION_TITLE) : b.getFriendlyName());
        Session.getInstance().setHostname(b.getHostname());
        Session.getInstance().setNetworkAccessType(b.isDemo() ? Session.NetworkAccessType.DEMO : Session.NetworkAccessType.LOCAL);
        Session.getInstance().setUuid(b.getUuid());
        Session.getInstance().setPortWS(b.getPortWebService());
        Session.getInstance().setPortSocket(b.getPortSocket());
    }

    @Override
    public void onDialogResult(int id, int buttonClicked) {
        if (id == 2) {
            // Button 3 accepts the terms and repeats the migration decision made in onResume. Any
            // other button finishes the activity.
            if (buttonClicked == 3) {
                this.settings.put(PREF_CGU, "true");
                String migTydom = settings.getString(PREF_MIGRATION_TYDOM);
                boolean migrationTydom = Boolean.parseBoolean(migTydom);
                if (migrationTydom) {
                    work();
                } else if (new ServerManager(SplashScreen.this.getContentResolver()).getTydomServerList().size() == 0 && getString(R.string.app_type).equals("BELRITIX")) {
                    work();
                } else {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    float dpWidth = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
                    final DialogFragment dialog = TydomMigrationDialog.newInstance();
                    FragmentTransaction ft = SplashScreen.this.getSupportFragmentManager().beginTransaction();
                    if (dpWidth >= 600) {
                        dialog.show(ft, null);
                    } else {
                        ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                        ft.replace(R.id.flDialogContainer, dialog);
                        ft.addToBackStack(null);
                        // Uses plain commit because this runs in a dialog callback while the
                        // activity is active, not from a delayed post.
                        ft.commit();
                    }
                }
            }else finish();
        } else if (id == 1) {
            if (buttonClicked == 3) {
                // For this app_type nothing is migrated. The code launches the named package or,
                // if it is not installed, its store page, and then finishes.
                if (getString(R.string.app_type).equals("TYDOM")) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.belritix.tablet.android.lifedomusdesignstudio");
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, which leads to the market URI below.
                        if (null != intent) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("market://details?id=" + "com.belritix.tablet.android.lifedomusdesignstudio"));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If no activity can handle the market URI, the exception is printed and
                        // the activity still finishes.
                        e.printStackTrace();
                    }
                    finish();
                    return;
                }
                // migr catches its own exceptions, so the flag is stored even if the copy stops
                // part way.
                migr();
                this.settings.put(PREF_MIGRATION_TYDOM, "true");
            } else if (buttonClicked == 2) {
                // Button 2 marks the migration done without copying anything. Any other button
                // leaves the flag unset, so the dialog returns on the next launch. work() runs in
                // all three cases.
                this.settings.put(PREF_MIGRATION_TYDOM, "true");
            }
            work();
        }
    }

    /**
     * Runs site lookup, user lookup and password login in sequence on a background thread, writing
     * each match into Session. Any miss sets failed, which onPostExecute turns into discovery.
     */
    private void startUserSiteActivity() {
        new AsyncTask<Void, Void, Void>() {

            private ArrayList<SiteDescriptor> sites;
            private ArrayList<UserDescriptor> users;
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                WSSiteRequest siteRequest = new WSSiteRequest(SplashScreen.this);
                siteRequest.execute();
                int nbTry = 0;
                // Retries while there are no results, up to 3 more times, 1 s apart: at most 4
                // executions and about 3 s of sleeping.
                while(siteRequest.getResults() == null && nbTry < 3){
                    nbTry++;
                    try{
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    siteRequest.execute();
                }
                if(siteRequest.getResults() != null){
                    sites = siteRequest.getResults();
                    boolean site = false;
                    for(SiteDescriptor sit : sites){
                        // The saved site key must equal a returned site_key exactly. The first
                        // match wins.
                        if(sit.getSite_key().equals(auto_connect_site_key)){
                            Session.getInstance().setSiteKey(sit.getSite_key());
                            Session.getInstance().setSite(sit);
                            site = true;
                            Log.d("LD_TAG", "DS | Site found " + sit.getLabel());
                            break;
                        }
                    }
                    if(site){
                        // Built from the hostname and port set by setLoginInformations and the
                        // site key set just above.
                        WSUserRequest userRequest = new WSUserRequest(SplashScreen.this, Session.getInstance().getHostname(), "" + Session.getInstance().getPortWS(), Session.getInstance().getSiteKey());
                        userRequest.execute();
                        // Unlike the site request, the user request is tried only once.
                        users = userRequest.getResults();
                        boolean usr = false;
                        if(users != null){
                            for(UserDescriptor usrd : users){
                                if(usrd.getUser_key().equals(auto_connect_user_key)){
                                    Session.getInstance().setUserKey(auto_connect_user_key);
                                    Session.getInstance().setUser(usrd);
                                    Session.getInstance().setLang_clsid_deft(usrd.getLang_clsid());
                                    usr = true;
                                    Log.d("LD_TAG", "DS | User found " + usrd.getNickname());
                                    break;
                                }
                            }
                            if(usr){

                                //Récupérer mot de passe
                                CredentialBoxDAL db = new CredentialBoxDAL(SplashScreen.this);
                                // Password stored in the credential database for this site and
                                // user pair, also kept in Session.
                                String password = db.getPassword(auto_connect_site_key, auto_connect_user_key);

                                Session.getInstance().setPassword(password);
                                WSLoginRequest loginRequest = new WSLoginRequest(Session.getInstance().getHostname(), "" + Session.getInstance().getPortWS(), Session.getInstance().getSiteKey(), auto_connect_user_key, password);
                                loginRequest.execute();
                                String token;
                                token = loginRequest.getResults();
                                // A request error counts as a failure even if a token came back. A
                                // null token with no error is also a failure.
                                if(loginRequest.getError()!=null){
                                    Log.d("LD_TAG", "DS | Login error");
                                    failed = true;
                                }
                                else if(token != null){
                                    Log.d("LD_TAG", "DS | Logged in");
                                    Session.getInstance().setSessionKey(token);
                                }
                                else {
                                    Log.d("LD_TAG", "DS | Login failed");
                                    failed = true;
                                }
                            } else {
                                Log.d("LD_TAG", "DS | User not found");
                                failed = true;
                            }
                        } else {
                            Log.d("LD_TAG", "DS | User not found");
                            failed = true;
                        }
                    } else {
                        Log.d("LD_TAG", "DS | Site not found");
                        failed = true;
                    }
                } else {
                    failed = true;
                    Log.d("LD_TAG", "DS | No site found");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On any failure the user goes to box discovery after 500 ms.
                if(failed){
                    loadBoxesTaskAndDiscoverDelayed(500);
                } else {
                    // Kept in the field so onDestroy can shut it down. The single thread opens
                    // Project after 200 ms and closes the splash screen.
                    scheduledPool = new ScheduledThreadPoolExecutor(1);
                    scheduledPool.schedule(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashScreen.this, Project.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            SplashScreen.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            SplashScreen.this.finish();
                        }
                    }, 200, TimeUnit.MILLISECONDS);
                }
            }
        }.execute();
    }
}
