package apptest;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.model.requests.user.WSUserRequest;

import data.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.user.UserDescriptor;

import net.OkHttpBuilder;
import net.ServiceFactory;
import net.gartania.user.request.LoginRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.box.BoxStandIn;

/**
 * What the job tests share: the network shadow the application needs at start, a wait that runs the
 * main looper while the app's threads talk to the stand-ins, a view finder, a swipe to a page of
 * Project, and the session that BoxDiscover and UserSiteConnection leave before Project starts.
 */
public final class AppTest {

    /**
     * Static helpers only.
     */
    private AppTest() {
    }

    /** Robolectric's networks have no type name; a device's always have one, and the application logs it at start. */
    @Implements(ConnectivityManager.class)
    public static class NamedNetworks extends ShadowConnectivityManager {
        @Implementation
        protected NetworkInfo getActiveNetworkInfo() {
            NetworkInfo info = super.getActiveNetworkInfo();
            if (info != null) {
                // Sets the private mTypeName by reflection. Any network type other than Wi-Fi is
                // named MOBILE.
                ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
            return info;
        }
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, at most 30 s; then once more,
     * so that what the app's threads posted with the awaited change (a view's update) has run.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 300 rounds of 100 ms of looper time make the 30 s. Each round also sleeps 100 ms of real
        // time so the app's threads progress. A condition already true skips the loop.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
        try {
            // A short real-time pause for what the app's threads post with the change, then one
            // idle to run it.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's native graphics (GraphicsMode NATIVE, as the start command draws its screens)
     * must first decode a picture on the main thread: a first decode on a worker thread (the
     * pictures that LargeImageLoader decodes for a painter) aborts or hangs the JVM. Decodes one
     * file here, as LargeImageLoader does.
     */
    public static void decodeOnMainThread() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main-thread.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is a 1x1 PNG. The quality of 100 has no effect on PNG, which is
            // lossless.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Written to the cache directory and decoded from a file, as LargeImageLoader does. The
        // file is overwritten at each call.
        BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The first view of this type under the root (depth first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The root itself is tested first, so a matching root is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Swipes Project to a room's page, as the room bar does, and waits for its widgets. */
    public static void openPage(Project project, int index) {
        // The key is read before the swipe. An index outside the pages throws here.
        String key = project.getProjectData().getPages().get(index).getPageKey();
        ((ViewPager) project.findViewById(R.id.pager)).setCurrentItem(index, false);
        // Waits both for the current page to have that key and for its widgets to be filled.
        waitFor(() -> key.equals(project.getCurrentPage().getPageKey()) && project.getCurrentFragment().isWidgetsPopulated());
    }

    /** Logs the user in to the box and fills the session as BoxDiscover and UserSiteConnection do. */
    public static void logIn(BoxStandIn box, String siteKey, String userKey, String password) throws Exception {
        // Must run before the HTTPS login request below to 127.0.0.1.
        OkHttpBuilder.initUnsafeOkHttpClient(RuntimeEnvironment.getApplication());
        // The value is what UserSOAPResponseEnvelope.parse set from the body's session key.
        String sessionKey = (String) LoginRequest.execute(
                ServiceFactory.getUserClient("https://127.0.0.1:" + box.wsPort() + "/"),
                new LoginRequest.LoginArgs(siteKey, userKey, password)).getValue();
        Session session = Session.getInstance();
        session.setHostname("127.0.0.1");
        session.setPortWS(box.wsPort());
        session.setPortSocket(box.socketPort());
        session.setNetworkAccessType(Session.NetworkAccessType.LOCAL);
        session.setSiteKey(siteKey);
        session.setUserKey(userKey);
        session.setSessionKey(sessionKey);
        session.setLang_clsid_deft("en");
    }

    /** Gives the session the user with his menu rights, as UserSiteConnection leaves him for Project. */
    public static void setUser(BoxStandIn box, String siteKey, String userKey) {
        // The port is passed as a string.
        WSUserRequest users = new WSUserRequest(RuntimeEnvironment.getApplication(), "127.0.0.1", "" + box.wsPort(), siteKey);
        users.execute();
        // A user key with no match leaves the session's user as it was. With duplicate keys, the
        // last match wins.
        for (UserDescriptor user : users.getResults()) {
            if (user.getUser_key().equals(userKey)) {
                Session.getInstance().setUser(user);
            }
        }
    }
}
