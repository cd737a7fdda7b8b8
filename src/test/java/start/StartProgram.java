package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;

import core.provider.AppContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;
import standin.box.BoxStandIn;

/**
 * The program's start on this machine: the box and cloud stand-ins, then the app from its
 * launcher (the manifest's LAUNCHER activity under DesignStudioApplication) through the terms,
 * the box typed in on BoxDiscover, the user grid and the password dialog, to Project showing the
 * stand-in's project. Each screen reached is written as a PNG under target/screens/.
 * Run: mvn -B test -Dtest=StartProgram (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.NamedNetworks.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartProgram {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        // StandIn.stop sits in finally so that a step that throws does not leave StandIn running
        // for the next test.
        StandIn.start();
        BoxStandIn box = BoxStandIn.start();
        try {
            run(box);
        } finally {
            StandIn.stop();
        }
    }

    private void run(BoxStandIn box) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a tablet on the box's LAN
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network that is available, so the app sees a LAN to probe.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the pictures that the pages decode on worker threads need the native graphics loaded here first
        AppTest.decodeOnMainThread();
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);

        // the launcher: the activity the manifest declares for MAIN / LAUNCHER
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // The terms dialog can appear after setup returns, so wait until its Done button is shown.
        AppTest.waitFor(() -> shown(splash, R.id.bDone) != null);
        WebView terms = (WebView) shown(splash, R.id.webview);
        // a device draws the page in the WebView; Robolectric only records what it loads
        System.out.println("start: the terms dialog shows " + shadowOf(terms).getLastLoadedUrl());
        screen(splash, "splash-terms");

        // accept the terms
        shown(splash, R.id.bDone).performClick();
        Activity discover = next(splash);
        // the demo tile, and the box if it answered the LAN probe (a few seconds at most)
        RecyclerView boxes = discover.findViewById(R.id.recycler_view);
        // At most 30 settles, about 15 s of real time (30 × 5 × 100 ms). The loop stops early once
        // the demo tile and the box are both listed.
        for (int i = 0; i < 30 && boxes.getAdapter().getItemCount() < 2; i++) {
            settle();
        }
        // A single tile (the demo) is enough here, so a box that misses the LAN probe does not
        // fail the run; it is typed in below.
        assertTrue(boxes.getAdapter().getItemCount() > 0);
        screen(discover, "boxdiscover");

        // the box typed in: address and ports, then connect
        ((EditText) discover.findViewById(R.id.etBoxIPAddress)).setText("127.0.0.1");
        ((EditText) discover.findViewById(R.id.etBoxIPPortWS)).setText(String.valueOf(box.wsPort()));
        ((EditText) discover.findViewById(R.id.etBoxIPPortSocket)).setText(String.valueOf(box.socketPort()));
        // Lets the typed text be laid out before the shot.
        settle();
        screen(discover, "boxdiscover-typed");
        discover.findViewById(R.id.ivValidateConnection).performClick();
        Activity users = next(discover);
        AppTest.waitFor(() -> text(users.getWindow().getDecorView(), "Alice") != null);
        screen(users, "users");

        // tap Alice; the box asks for her password
        View alice = text(users.getWindow().getDecorView(), "Alice");
        ((ViewGroup) alice.getParent().getParent()).findViewById(R.id.vForeground).performClick();
        // The box may let Alice in without a password. Wait for either the password field or a
        // started activity, and skip the dialog if the activity has already started.
        AppTest.waitFor(() -> shown(users, R.id.etCurrentPassword) != null || shadowOf(users).peekNextStartedActivity() != null);
        if (shadowOf(users).peekNextStartedActivity() == null) {
            ((EditText) shown(users, R.id.etCurrentPassword)).setText("1234");
            settle();
            screen(users, "password");
            shown(users, R.id.ivLogin).performClick();
        }
        Activity project = next(users);
        assertEquals(Project.class, project.getClass());
        // the project loads; its first page places its widgets and reads their states
        final View pager = project.findViewById(R.id.pager);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                SmallWidgetDisp widget = AppTest.find(pager, SmallWidgetDisp.class);
                return widget != null && widget.getDevice().getStates() != null && !widget.getDevice().getStates().isEmpty()
                        && widget.getDevice().getAllStateInited();
            }
        });
        // the first launch lays the welcome picture over the page; a tap takes it away
        AppTest.waitFor(() -> project.getWindow().getDecorView().findViewWithTag("welcome") != null);
        settle();
        screen(project, "project-welcome");
        project.getWindow().getDecorView().findViewWithTag("welcome").performClick();
        settle();
        screen(project, "project");
    }

    /** The activity an Intent names, created, started, resumed and shown. */
    private Activity start(Intent intent) throws Exception {
        // Robolectric records startActivity but never performs it. The component from the intent
        // is built by hand, and an intent without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Waits for the screen to start the next one, and starts it. */
    private Activity next(final Activity from) throws Exception {
        AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike peek. A later next() therefore sees
        // only activities started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("start: " + from.getClass().getSimpleName() + " starts " + intent.getComponent().getShortClassName());
        return start(intent);
    }

    /** Lets the screen run for a moment: its threads, its main looper and its clock. */
    private static void settle() throws InterruptedException {
        // Each round advances the paused main looper by 100 ms and sleeps 100 ms of real time for
        // worker threads: 500 ms of each in all.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** Draws the activity's window and the dialogs above it into a PNG. */
    private void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : dialogs(activity)) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // Dims the picture under each dim-behind dialog as the window does; a dimAmount of 0.6
            // gives alpha 153.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            // Dialogs are drawn centred, whatever their gravity: a 600 px wide dialog over a 1280
            // px decor starts at x = 340.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        screens.mkdirs();
        // The two-digit counter keeps file names in shot order (01-splash-terms, 02-boxdiscover,
        // …) up to 99.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen " + activity.getClass().getSimpleName() + " written to " + file.getAbsolutePath());
    }

    /** The dialog windows shown over this activity, bottom first. */
    private static List<View> dialogs(Activity activity) {
        // Every root view in the process, read from a private field of WindowManagerGlobal in the
        // order the views were attached. It is copied so that removeIf leaves the global list
        // untouched.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        views.removeIf(v -> v == activity.getWindow().getDecorView() || !v.isAttachedToWindow()
                || v.getVisibility() != View.VISIBLE || owner(v.getContext()) != activity);
        return views;
    }

    private static Activity owner(Context context) {
        // Dialog contexts wrap the activity (often in a theme wrapper), so unwrap until an
        // Activity. An application context gives null and is dropped.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown view of this id, in the activity's window or a dialog over it. */
    private static View shown(Activity activity, int id) {
        List<View> windows = dialogs(activity);
        // The activity's own window is searched first, then the dialogs bottom first; the first
        // shown match wins.
        windows.add(0, activity.getWindow().getDecorView());
        for (View window : windows) {
            View found = window.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** The shown TextView under the root whose text is this one. */
    private static View text(View view, String text) {
        // contentEquals also matches styled text (any CharSequence). The search is depth-first and
        // returns the first shown match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
