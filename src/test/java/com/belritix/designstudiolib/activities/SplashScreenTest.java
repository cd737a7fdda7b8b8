package com.belritix.designstudiolib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.DesignStudioApplication;

import core.provider.AppContentProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The launcher's first run: DesignStudioApplication starts, SplashScreen shows the terms, and
 * accepting them opens BoxDiscover with the demo box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SplashScreenTest {

    @Test
    public void acceptingTheTermsOpensTheBoxChooser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DesignStudioApplication);
        // The box list is built in an AsyncTask; it runs at once here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device creates the app's provider before the application; it sets the contract's URIs.
        Robolectric.setupContentProvider(AppContentProvider.class);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // First run: the terms come first; accepting them goes on to the boxes.
        splash.findViewById(R.id.bDone).performClick();
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BoxDiscover.class.getName(), next.getComponent().getClassName());
        ArrayList<Box> boxes = (ArrayList<Box>) next.getSerializableExtra(BoxDiscover.BOXES_TAG);
        assertEquals("DEMO", boxes.get(boxes.size() - 1).getHostname());
        assertTrue(splash.isFinishing());

        BoxDiscover discover = Robolectric.buildActivity(BoxDiscover.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(discover.isFinishing());
        RecyclerView boxList = discover.findViewById(R.id.recycler_view);
        assertTrue(boxList.getAdapter().getItemCount() > 0);
    }
}
