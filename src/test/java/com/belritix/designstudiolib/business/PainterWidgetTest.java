package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.painter.PainterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The designer's widgets on a page, from Project against the box stand-in: a painter button's
 * area runs its action or goes to another page, and the web page widget loads its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class PainterWidgetTest extends ControlTestBase {

    @Test
    public void aTapOnThePainterButtonsAreaRunsItsActionOnTheBox() throws Exception {
        startProject("USER_1", "1234");
        showPage(2);
        View button = painter("WIDG_9");
        AppTest.waitFor(() -> "false".equals(appValue("DEVC_1", "CLSID-STATE-LIGHT")));

        tap(button);

        // the area's output runs the stored action (toggle the ceiling light) on the box
        waitForBox("DEVC_1", "CLSID-STATE-LIGHT", "1");
        AppTest.waitFor(() -> "true".equals(appValue("DEVC_1", "CLSID-STATE-LIGHT")));
    }

    @Test
    public void aTapOnAGotoButtonShowsItsPage() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        View button = painter("WIDG_45");

        tap(button);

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

        assertEquals("https://127.0.0.1:8443/", shadowOf(page).getLastLoadedUrl());
    }

    /** The painter widget of the current page, once laid out. */
    private View painter(final String widgetKey) {
        final View pager = project.findViewById(R.id.pager);
        AppTest.waitFor(() -> {
            View found = find(pager, v -> v instanceof PainterView && widgetKey.equals(v.getTag()));
            return found != null && found.getWidth() > 0;
        });
        return find(pager, v -> v instanceof PainterView && widgetKey.equals(v.getTag()));
    }

    /** A finger down and up inside the widget's (single) area. */
    private static void tap(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
