package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.painter.PainterView;

import net.gartania.camera.CameraViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Pictures;

/**
 * The designer's widgets on a page, from Project against the box stand-in: a painter button's
 * area runs its action, goes to another page or opens another app, a painter shows the picture of
 * its device's state, and the web page widget loads its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class PainterWidgetTest extends ControlTestBase {

    @Test
    public void aTapOnThePainterButtonsAreaRunsItsActionOnTheBox() throws Exception {
        startProject("USER_1", "1234");
        showPage(2);
        View button = painter("WIDG_9");
        // Waits until the light reads off, so the tap's toggle has one possible result: on.
        AppTest.waitFor(() -> "false".equals(appValue("DEVC_1", "CLSID-STATE-LIGHT")));

        tap(button);

        // the area's output runs the stored action (toggle the ceiling light) on the box
        waitForBox("DEVC_1", "CLSID-STATE-LIGHT", "1");
        AppTest.waitFor(() -> "true".equals(appValue("DEVC_1", "CLSID-STATE-LIGHT")));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aTapOnAnAppButtonOpensTheAppOrElseItsStorePage() throws Exception {
        // CameraViewModel is a shared instance, so it is cleared here. The wait below then only
        // ends once this run has loaded its data.
        CameraViewModel.clear();
        project = start("USER_1", "1234");
        View button = painter("WIDG_46");
        // the camera list opened from the menu, and closed
        AppTest.waitFor(() -> CameraViewModel.getInstance().getData() != null);
        project.findViewById(R.id.ibMainMenuBarExpand).performClick();
        project.findViewById(R.id.ibMenuBarCamera).performClick();
        AppTest.waitFor(() -> project.getSupportFragmentManager().findFragmentById(R.id.dialogFragmentContainer) != null);
        project.onBackPressed();

        // the app is not installed: its store page opens
        tap(button);
        // No activity of that package is known to the shadow package manager, so the button falls
        // back to the market link of the package.
        assertEquals("market://details?id=org.example.weather", shadowOf(project).getNextStartedActivity().getDataString());

        // once installed, the app opens
        ComponentName app = new ComponentName("org.example.weather", "org.example.weather.Main");
        // The app counts as installed only once the package manager holds both its activity and a
        // MAIN/LAUNCHER filter for it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(project.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(project.getPackageManager()).addIntentFilterForActivity(app, launcher);
        tap(button);
        assertEquals(app, shadowOf(project).getNextStartedActivity().getComponent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aPainterDrawsThePictureOfTheStateTheBoxPushes() throws Exception {
        AppTest.decodeOnMainThread();
        // The expected colours come from the very pictures the box serves, so no colour value is
        // written into the test.
        int off = picture("PIC_LAMP_OFF");
        int on = picture("PIC_LAMP_ON");
        startProject("USER_1", "1234");
        View painter = painter("WIDG_47");
        // Waits for the off picture first, so the later change to on can only come from the pushed
        // state.
        AppTest.waitFor(() -> drawn(painter) == off);

        // the ceiling light is switched on at the wall: the box pushes its new state
        box.model.setState("DEVC_1", "CLSID-STATE-LIGHT", "0", "1");

        AppTest.waitFor(() -> drawn(painter) == on);
    }

    @Test
    public void aTapOnAGotoButtonShowsItsPage() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        View button = painter("WIDG_45");

        tap(button);

        // Both the pager's item and the project's page key must follow the tap. PAGE_1 is expected
        // at item 0.
        AppTest.waitFor(() -> ((ViewPager) project.findViewById(R.id.pager)).getCurrentItem() == 0);
        AppTest.waitFor(() -> project.getCurrentPage() != null && "PAGE_1".equals(project.getCurrentPage().getPageKey()));
    }

    @Test
    public void theWebPageWidgetLoadsTheAddressTheProjectGivesIt() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        final View pager = project.findViewById(R.id.pager);
        AppTest.waitFor(() -> find(pager, v -> v instanceof WebView && "WIDG_43".equals(v.getTag())) != null);
        WebView page = (WebView) find(pager, v -> v instanceof WebView && "WIDG_43".equals(v.getTag()));

        // The widget must load exactly the address the project stores for it.
        assertEquals("https://127.0.0.1:8443/", shadowOf(page).getLastLoadedUrl());
    }

    /** The painter widget of the current page, once laid out. */
    private View painter(final String widgetKey) {
        final View pager = project.findViewById(R.id.pager);
        AppTest.waitFor(() -> {
            View found = find(pager, v -> v instanceof PainterView && widgetKey.equals(v.getTag()));
            // A width of 0 means the view is not laid out yet. A tap at (10, 10) would then miss
            // the area, and drawn() could not make a bitmap.
            return found != null && found.getWidth() > 0;
        });
        return find(pager, v -> v instanceof PainterView && widgetKey.equals(v.getTag()));
    }

    /** The colour the view draws near its corner. */
    private static int drawn(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so callers wait for layout first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples the same point (8, 8) as picture(), so the two colours are compared at one
        // place.
        return bitmap.getPixel(8, 8);
    }

    /** The colour of the box's picture near its corner. */
    private static int picture(String key) throws Exception {
        byte[] png = Pictures.png(key, "HD");
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(8, 8);
    }

    /** A finger down and up inside the widget's (single) area. */
    private static void tap(View button) {
        // Down and up land on the same point (10, 10), inside the area, 100 ms apart. That is well
        // short of a long press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
