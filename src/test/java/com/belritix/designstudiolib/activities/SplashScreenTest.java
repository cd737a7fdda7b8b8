package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.BelritixDesignStudioOpenHelper;

import core.provider.AppContentProvider;

import data.server.ServerDAO;
import data.server.ServerManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.Box;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher's first run: DesignStudioApplication starts, SplashScreen shows the terms, and
 * accepting them opens BoxDiscover with the demo box; refusing them ends the app; boxes that the
 * other app keeps in its provider are offered for migration and become favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        // each test is a fresh install; the open database helper would outlive it in this JVM
        ReflectionHelpers.setStaticField(BelritixDesignStudioOpenHelper.class, "databaseHelper", null);
    }

    @Test
    public void acceptingTheTermsOpensTheBoxChooser() {
        // Robolectric builds the application named in the manifest, so this check fails if the
        // manifest's application class changes.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DesignStudioApplication);
        // The box list is built in an AsyncTask; it runs at once here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // This lets the terms view come up before bDone is clicked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // First run: the terms come first; accepting them goes on to the boxes.
        splash.findViewById(R.id.bDone).performClick();
        // The clock is moved past the wait before BoxDiscover starts. Without it, no next activity
        // would be found.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BoxDiscover.class.getName(), next.getComponent().getClassName());
        ArrayList<Box> boxes = (ArrayList<Box>) next.getSerializableExtra(BoxDiscover.BOXES_TAG);
        assertEquals("DEMO", boxes.get(boxes.size() - 1).getHostname());
        assertTrue(splash.isFinishing());

        // BoxDiscover is built from the splash's own intent, so it gets the same boxes extra.
        BoxDiscover discover = Robolectric.buildActivity(BoxDiscover.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(discover.isFinishing());
        RecyclerView boxList = discover.findViewById(R.id.recycler_view);
        assertTrue(boxList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void refusingTheTermsEndsTheApp() {
        Robolectric.setupContentProvider(AppContentProvider.class);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.findViewById(R.id.bDone).isShown());

        // Back closes the terms without accepting them
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);

        assertTrue(splash.isFinishing());
        // Refusing the terms starts no activity at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void boxesOfTheOtherAppAreMigratedAsFavourites() {
        // The executor must be overridden before the activity is built, or the box list is made on
        // a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(AppContentProvider.class);
        // the other app, with its provider and the boxes it knows
        Robolectric.setupContentProvider(OtherApp.class, RuntimeEnvironment.getApplication().getString(R.string.tydom_provider_authority));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        splash.findViewById(R.id.bDone).performClick();
        // Idling without moving the clock lets the migration dialog show. The null next activity
        // below shows nothing has been started yet.
        ShadowLooper.idleMainLooper();

        // after the terms, the migration dialog: migrate
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.bDone).performClick();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);

        // The migrated server is written to this app's own table under the same uuid, keeping the
        // other app's customLabel.
        ServerDAO server = new ServerManager(splash.getContentResolver()).getServerByUuid("0001A25E0B3C");
        assertEquals("Chalet", server.customLabel());
        ArrayList<Box> boxes = (ArrayList<Box>) shadowOf(splash).getNextStartedActivity().getSerializableExtra(BoxDiscover.BOXES_TAG);
        // the chalet's box, then the app's demo box; the other app's demo entry is not copied
        assertEquals(2, boxes.size());
        Box chalet = boxes.get(0);
        assertEquals("Chalet", chalet.getFriendlyName());
        assertEquals("0001A25E0B3C", chalet.getUuid());
        assertEquals("192.0.2.10", chalet.getHostname());
        assertEquals(8443, chalet.getPortWebService());
        assertEquals(8090, chalet.getPortSocket());
        assertTrue(chalet.isFavorite());
    }

    /** The other app's provider: its server table, as the migration reads it. */
    public static class OtherApp extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // _id, uuid, customLabel, hostName, localHostAddress, distantHostAddress, distantPortSocket,
            // distantPortWebService, hardwareType, osType, softwareType, pinned, lastAccess
            MatrixCursor rows = new MatrixCursor(projection);
            // The rows are filled by position against the projection the migration passes, so the
            // migration must ask for the thirteen columns above in that order. Note the crossing:
            // 8090 is distantPortSocket and 8443 distantPortWebService, and the Box below takes
            // its hostname from localHostAddress, not hostName.
            rows.addRow(new Object[]{1L, "0001A25E0B3C", "Chalet", "box-chalet", "192.0.2.10", null, 8090L, 8443L, 1L, 2L, 1L, 1, null});
            // This is the other app's own demo entry, with a null uuid and label. The migration
            // must skip it.
            rows.addRow(new Object[]{2L, null, null, "DEMO", "DEMO", null, 0L, 0L, 2L, 2L, -1L, 1, null});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
