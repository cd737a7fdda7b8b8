package com.belritix.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.telletor.itydom.tabs.home.video.TycamAccessPlayerFragment;
import com.telletor.itydom.tabs.home.video.WebAppJSInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.gartania.camera.CameraViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cameras from Project's menu, against the box stand-in and its MJPEG camera: the list of the
 * box's cameras with a frame of each, a camera full screen showing its stream, its PTZ commands and
 * presets; and the cloud video page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.NamedNetworks.class, CameraTest.FrameSurface.class})
public class CameraTest extends BoxTest {

    /** The stand-in camera's frames: a dark blue picture of 320 x 240 (with a moving orange block). */
    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_BACKGROUND = Color.rgb(40, 60, 90);

    private Project project;

    /**
     * A device's SurfaceView lends a canvas for each frame and reports its size once laid out;
     * Robolectric's lends none: this one lends a canvas that keeps what is drawn on it.
     */
    @Implements(SurfaceView.class)
    public static class FrameSurface extends ShadowSurfaceView {
        /** Bitmaps drawn on this surface, with where they went (an empty rect: at the origin). */
        final List<Bitmap> drawn = new CopyOnWriteArrayList<>();
        final List<Rect> where = new CopyOnWriteArrayList<>();

        public FrameSurface() {
            // the holder that getHolder gives (no method is overridden: a surface left by an
            // earlier test, with Robolectric's shadow, keeps working)
            ReflectionHelpers.setField(this, "fakeSurfaceHolder", new FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    return new Canvas() {
                        @Override
                        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                            drawn.add(bitmap);
                            where.add(new Rect());
                        }

                        @Override
                        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                            drawn.add(bitmap);
                            where.add(new Rect(dst));
                        }
                    };
                }
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        // a device starts the app in a new process: no camera list is left from an earlier test
        CameraViewModel.clear();
        project = start("USER_1", "1234");
        AppTest.waitFor(() -> CameraViewModel.getInstance().getData() != null && !CameraViewModel.getInstance().getData().isEmpty());
        ShadowLooper.idleMainLooper();
        project.findViewById(R.id.ibMainMenuBarExpand).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMenuListsTheBoxsCamerasWithAFrameOfEachAndOpensOneFullScreenOnItsStream() {
        CameraPagerDialog list = openCameraList();
        final ViewHolderCameraItem tile = (ViewHolderCameraItem) AppTest.find(list.getView(), GridView.class).getChildAt(0).getTag();
        assertEquals("Entrance", tile.tvLabel.getText().toString());
        // the tile asks the camera for a frame, draws it and shows when it was taken
        FrameSurface tileSurface = Shadow.extract(tile.media_player_surface);
        AppTest.waitFor(() -> frames(tileSurface) >= 1 && tile.media_player_datetime.getVisibility() == View.VISIBLE);
        assertStandInFrame(tileSurface.drawn.get(0));

        tile.vForeground.performClick();
        CameraDetailsMjpegDialog details = openDetails(list);
        assertEquals("Entrance", details.tvTitle.getText().toString());
        FrameSurface surface = surfaceReady(details.surface);
        // the camera's stream goes on: one frame after another is drawn
        AppTest.waitFor(() -> frames(surface) >= 3);
        assertStandInFrame(surface.drawn.get(0));
        assertEquals(View.GONE, details.playerStatusText.getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void theFirstPagesCameraWidgetDrawsTheStreamOverItsSurface() {
        View pager = project.findViewById(R.id.pager);
        AppTest.waitFor(() -> pager.findViewWithTag("CAM_1") != null);
        SurfaceView view = ((CameraViewWidget) pager.findViewWithTag("CAM_1")).getSurface();
        FrameSurface surface = surfaceReady(view);
        Rect whole = new Rect(0, 0, view.getWidth(), view.getHeight());
        AppTest.waitFor(() -> frames(surface) >= 1 && surface.where.contains(whole));
        assertStandInFrame(surface.drawn.get(surface.where.indexOf(whole)));
    }

    @Test
    public void aTapOnTheUpArrowOrAPresetOfTheFullScreenCameraTurnsTheCamera() {
        CameraPagerDialog list = openCameraList();
        ((ViewHolderCameraItem) AppTest.find(list.getView(), GridView.class).getChildAt(0).getTag()).vForeground.performClick();
        CameraDetailsMjpegDialog details = openDetails(list);
        FrameSurface surface = surfaceReady(details.surface);
        AppTest.waitFor(() -> frames(surface) >= 1 && drawn(surface, R.drawable.mobotix_arrow_top, 0) != null);

        Rect up = drawn(surface, R.drawable.mobotix_arrow_top, 0);
        tap(details.surface, up.centerX(), up.centerY());

        AppTest.waitFor(() -> "1".equals(box.model.t.first("BoxCameraPtz", "CameraKey", "CAM_1").get("Tilt")));
        assertEquals("0", box.model.t.first("BoxCameraPtz", "CameraKey", "CAM_1").get("Pan"));

        // the camera's presets are buttons 1 and 2 (drawn in that order): the second turns it to its position
        Rect preset2 = drawn(surface, R.drawable.player_bg_button, 1);
        tap(details.surface, preset2.centerX(), preset2.centerY());

        AppTest.waitFor(() -> "4".equals(box.model.t.first("BoxCameraPtz", "CameraKey", "CAM_1").get("Pan")));
        assertEquals("-2", box.model.t.first("BoxCameraPtz", "CameraKey", "CAM_1").get("Tilt"));
    }

    @Test
    public void theMenuOpensTheCloudVideoPage() {
        View tycam = project.findViewById(R.id.ibMenuBarTycam);
        assertEquals(View.VISIBLE, tycam.getVisibility());
        tycam.performClick();
        ShadowLooper.idleMainLooper();

        TycamAccessPlayerFragment page = (TycamAccessPlayerFragment) project.getSupportFragmentManager().findFragmentById(R.id.dialogFragmentContainer);
        assertNotNull(page);
        WebView webView = AppTest.find(page.getView(), WebView.class);
        assertEquals("https://customer-area.example/tycam/dd_login.htm", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theCloudVideoPagesPopupShowsWhenThePageAsksForItFromTheBridgeThread() throws Exception {
        project.findViewById(R.id.ibMenuBarTycam).performClick();
        ShadowLooper.idleMainLooper();
        TycamAccessPlayerFragment page = (TycamAccessPlayerFragment) project.getSupportFragmentManager().findFragmentById(R.id.dialogFragmentContainer);
        WebAppJSInterface bridge = (WebAppJSInterface) shadowOf(AppTest.find(page.getView(), WebView.class)).getJavascriptInterface("Tydom");

        // the page's script calls the bridge on the web view's own thread, not the main one
        Thread script = new Thread(() -> bridge.showPopupOk("Camera added", "OK"));
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertEquals("Camera added", shadowOf(popup).getMessage().toString());
    }

    /** Taps the menu's camera button: the camera list opens over the page. */
    private CameraPagerDialog openCameraList() {
        View camera = project.findViewById(R.id.ibMenuBarCamera);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.performClick();
        final CameraPagerDialog[] list = new CameraPagerDialog[1];
        AppTest.waitFor(() -> {
            Fragment shown = project.getSupportFragmentManager().findFragmentById(R.id.dialogFragmentContainer);
            list[0] = shown instanceof CameraPagerDialog ? (CameraPagerDialog) shown : null;
            GridView grid = list[0] == null || list[0].getView() == null ? null : AppTest.find(list[0].getView(), GridView.class);
            return grid != null && grid.getChildCount() > 0;
        });
        return list[0];
    }

    private CameraDetailsMjpegDialog openDetails(CameraPagerDialog list) {
        AppTest.waitFor(() -> list.getFragmentManager().findFragmentByTag(CameraPagerDialog.FRAGMENT_FULLSCREEN_TAG) != null
                && list.getFragmentManager().findFragmentByTag(CameraPagerDialog.FRAGMENT_FULLSCREEN_TAG).isResumed());
        return (CameraDetailsMjpegDialog) list.getFragmentManager().findFragmentByTag(CameraPagerDialog.FRAGMENT_FULLSCREEN_TAG);
    }

    /** As a device does once the surface is laid out: created, and its size reported. */
    private static FrameSurface surfaceReady(SurfaceView surface) {
        ShadowLooper.idleMainLooper();
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        return Shadow.extract(surface);
    }

    /** The camera frames drawn so far (the stand-in camera's frames are FRAME_WIDTH wide). */
    private static int frames(FrameSurface surface) {
        int n = 0;
        for (Bitmap b : surface.drawn) {
            n += b.getWidth() == FRAME_WIDTH ? 1 : 0;
        }
        return n;
    }

    /** Where the n-th (from 0) picture of this drawable of the PTZ controls was drawn, or null. */
    private static Rect drawn(FrameSurface surface, int drawable, int n) {
        for (int i = 0; i < surface.drawn.size(); i++) {
            if (shadowOf(surface.drawn.get(i)).getCreatedFromResId() == drawable && n-- == 0) {
                return surface.where.get(i);
            }
        }
        return null;
    }

    private static void assertStandInFrame(Bitmap frame) {
        assertEquals(FRAME_WIDTH, frame.getWidth());
        int pixel = frame.getPixel(2, 2);
        // JPEG keeps the colour near, not exact
        assertTrue(Math.abs(Color.red(pixel) - Color.red(FRAME_BACKGROUND)) < 12
                && Math.abs(Color.green(pixel) - Color.green(FRAME_BACKGROUND)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(FRAME_BACKGROUND)) < 12);
    }

    /** A finger's tap at a point: down, up, then the time a single tap needs to be confirmed. */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
