/*
 * Adds a media centre and its media widgets to the box's model, then drives each widget with
 * touches and checks what the box stores. setUp writes the device, eight states with their
 * feedback rows, two playlist items, four commands and six widgets before the Project activity is
 * built. It then waits for more than two pages and shows page index 2. The state, command and
 * widget helpers write rows into the box's tables. placed, tap and drag find and touch laid-out
 * views, and value with both waitForState overloads read back the box's stored feedback. Several
 * tests advance the main looper's clock to move the track bar's shown time.
 */
package com.belritix.designstudiolib.business.complex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.bumptech.glide.request.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.Pictures;
import standin.box.Soap;

/**
 * The media widgets of a media centre placed on the garden page: the cover picture, the track
 * bar (seek, and its place while playing), the volume bar and a slider (volume), the playlist
 * (play an item), and the switch that, while on, sends the list's items to its own command
 * (queue next) instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class MediaWidgetsTest extends BoxTest {

    /**
     * Device key shared by every state, command and widget row this class adds.
     */
    private static final String PLAYER = "DEVC_DUNE";

    private Project project;

    @Before
    public void setUp() throws Exception {
        // The login is recorded before the box's tables are filled, and all rows are in place
        // before the activity is built below.
        AppTest.decodeOnMainThread();
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");

        // The media centre's device row. Every row added by state and command points at this key.
        box.model.t.add("DEMODevice", Soap.map("Key", PLAYER, "SiteKey", "SITE_1", "PictureKey", "PIC_DEVC_DUNE", "Orderview", "20",
                "DevcClsid", "CLSID-DEVC-A-AV14", "CatgClsid", "CLSID-DEVC-A-AV", "Alarm", "0", "Label", "Media centre"));
        // Ids 171 to 178 and orderviews 1 to 8. The track starts 50 seconds into a 200-second
        // track, at volume 30 and speed 0.
        state(1, "CLSID-STATE-COVERLINK", "STRING", "PIC_COVER_1");
        state(2, "CLSID-STATE-TRACKDURATION", "NUMERIC", "200");
        state(3, "CLSID-STATE-TRACKTIMEPOSITION", "NUMERIC", "50");
        state(4, "CLSID-STATE-VOLUME", "NUMERIC", "30");
        state(5, "CLSID-STATE-PLAYLIST", "STRING", "");
        state(6, "CLSID-STATE-TITLE", "STRING", "M1");
        state(7, "CLSID-STATE-NEXT", "STRING", "");
        state(8, "CLSID-STATE-PLAYSPEED", "NUMERIC", "0");
        // Two playlist items the list widget shows in this order: M1, then M2.
        box.model.t.add("BoxStateItem", Soap.map("DeviceKey", PLAYER, "StateClsid", "CLSID-STATE-PLAYLIST", "ItemId", "M1", "Label", "Morning tune"));
        box.model.t.add("BoxStateItem", Soap.map("DeviceKey", PLAYER, "StateClsid", "CLSID-STATE-PLAYLIST", "ItemId", "M2", "Label", "Evening tune"));
        // Each command writes its device action, action feedback and stored action. The four
        // numbers give ids 171 to 174, which overlap the state ids in different tables.
        command("ACTION_DUNE_SEEK", 1, "CLSID-ACTION-VALUE", "CLSID-DEVC-PROP-SEEK", "CLSID-STATE-TRACKTIMEPOSITION");
        command("ACTION_DUNE_VOLUME", 2, "CLSID-ACTION-VALUE", "CLSID-DEVC-PROP-VOLUME", "CLSID-STATE-VOLUME");
        command("ACTION_DUNE_PLAY", 3, "CLSID-ACTION-LAUNCH-MEDIA", "CLSID-DEVC-PROP-PLAY", "CLSID-STATE-TITLE");
        command("ACTION_DUNE_NEXT", 4, "CLSID-ACTION-VALUE", "CLSID-DEVC-PROP-NEXT", "CLSID-STATE-NEXT");

        String device = "<devc_key>" + PLAYER + "</devc_key>";
        // The picture widget has no output, so null is passed and no output row is written.
        widget("WIDG_PICTURE", 40, 40, "CLSID-WIDGET-MEDIAPICTURE", "<mediapicture><data state_clsid=\"CLSID-STATE-COVERLINK\"/>" + device + "</mediapicture>", null);
        widget("WIDG_TRACK", 40, 300, "CLSID-WIDGET-MEDIATRACKBAR", "<mediatrackbar><data state_clsid_duration=\"CLSID-STATE-TRACKDURATION\" "
                + "state_clsid_time=\"CLSID-STATE-TRACKTIMEPOSITION\" state_clsid_speed=\"CLSID-STATE-PLAYSPEED\"/>" + device + "<customStringParam1>ever</customStringParam1></mediatrackbar>", "ACTION_DUNE_SEEK");
        widget("WIDG_VOLUME", 40, 400, "CLSID-WIDGET-MEDIAVOLUME", "<mediavolume><data state_clsid=\"CLSID-STATE-VOLUME\"/>" + device
                + "<customStringParam1>ever</customStringParam1></mediavolume>", "ACTION_DUNE_VOLUME");
        widget("WIDG_SLIDER", 40, 500, "CLSID-WIDGET-SLIDER", "<slider><data target_type=\"DEVICE\" target_key=\"" + PLAYER
                + "\" state_clsid=\"CLSID-STATE-VOLUME\" prop_numr=\"0\"/>" + device + "<minimum>0</minimum><maximum>100</maximum></slider>", "ACTION_DUNE_VOLUME");
        widget("WIDG_LIST", 500, 40, "CLSID-WIDGET-MEDIALIST", "<medialist><data state_clsid=\"CLSID-STATE-PLAYLIST\" "
                + "selected_item_state_clsid=\"CLSID-STATE-TITLE\"/>" + device + "</medialist>", "ACTION_DUNE_PLAY");
        widget("WIDG_SWITCH", 500, 500, "CLSID-WIDGET-MEDIASWITCH", "<mediaswitch>" + device + "<picture_key_on>PIC_ON</picture_key_on>"
                + "<picture_key_off>PIC_OFF</picture_key_off><widget_medialist_key>WIDG_LIST</widget_medialist_key></mediaswitch>", "ACTION_DUNE_NEXT");

        // The activity is built only after every row exists.
        controller = Robolectric.buildActivity(Project.class).setup();
        project = controller.get();
        final ViewPager pager = project.findViewById(R.id.pager);
        // Index 2 is valid only once the adapter holds more than two pages, hence the wait before
        // setCurrentItem.
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 2;
            }
        });
        // a swipe to the garden's page ends with it selected; Robolectric draws no frame, so it is selected without the settle animation
        pager.setCurrentItem(2, false);
    }

    @Test
    public void thePictureShowsTheCoverTheBoxNames() {
        final ImageView cover = AppTest.find(placed("WIDG_PICTURE"), ImageView.class);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return cover.getDrawable() != null;
            }
        });
    }

    @Test
    public void theTrackBarSeeksAndTheVolumeBarAndTheSliderSetTheVolume() {
        // The time label has text only once the length is known, and the tap waits for it so half
        // the bar maps to 100 of the 200 seconds.
        View track = placed("WIDG_TRACK");
        // the bar shows the track's time once it knows its length
        final TextView time = AppTest.find(track, TextView.class);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return time.getText().length() > 0;
            }
        });
        tap(track, 0.5f);
        waitForState("CLSID-STATE-TRACKTIMEPOSITION", 100);

        View volume = placed("WIDG_VOLUME");
        // Three quarters of the volume bar gives 75, and the bar's label must then show "75".
        tap(volume, 0.75f);
        waitForState("CLSID-STATE-VOLUME", 75);
        final TextView label = AppTest.find(volume, TextView.class);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "75".equals(label.getText().toString());
            }
        });

        // the slider shows the volume the box pushed, and sends its own once the finger has been off it for a second
        final SliderView slider = (SliderView) placed("WIDG_SLIDER");
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return slider.getProgress() == 75;
            }
        });
        // 20 % of the slider gives a volume of 20, and the volume bar's label must follow the
        // box's new value.
        tap(slider, 0.2f);
        waitForState("CLSID-STATE-VOLUME", 20);
        // the volume bar shows it too
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "20".equals(label.getText().toString());
            }
        });
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aSidewaysDragOnTheBarsSetsTheirValueAndKeepsThePage() {
        // the first launch lays the welcome picture over the page; a tap takes it away
        final View window = project.getWindow().getDecorView();
        // The welcome overlay would catch the drag, so it is tapped away first.
        AppTest.waitFor(() -> window.findViewWithTag("welcome") != null);
        window.findViewWithTag("welcome").performClick();
        final TextView time = AppTest.find(placed("WIDG_TRACK"), TextView.class);
        AppTest.waitFor(() -> time.getText().length() > 0);
        // a finger slid from 80 % to 35 % of each bar: the bar keeps it, the pager does not turn the page
        drag(placed("WIDG_VOLUME"), 0.8f, 0.35f);
        waitForState("CLSID-STATE-VOLUME", 35);
        drag(placed("WIDG_TRACK"), 0.8f, 0.35f);
        waitForState("CLSID-STATE-TRACKTIMEPOSITION", 70);
        assertEquals(2, ((ViewPager) project.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void aDragPastTheEndOfTheTrackBarSeeksToTheEndOfTheTrack() {
        final View window = project.getWindow().getDecorView();
        AppTest.waitFor(() -> window.findViewWithTag("welcome") != null);
        window.findViewWithTag("welcome").performClick();
        final TextView time = AppTest.find(placed("WIDG_TRACK"), TextView.class);
        AppTest.waitFor(() -> time.getText().length() > 0);
        // A slide from 0.8 to 1.2 of the width ends past the bar, and the stored position is the
        // full 200 seconds, not 240.
        drag(placed("WIDG_TRACK"), 0.8f, 1.2f);
        waitForState("CLSID-STATE-TRACKTIMEPOSITION", 200);
    }

    @Test
    public void theTrackBarKeepsItsPlaceWhenTheSpeedChangesWhilePlaying() {
        MediaTrackbar track = (MediaTrackbar) placed("WIDG_TRACK");
        final TextView time = AppTest.find(track, TextView.class);
        // from 0:50 at speed 1, ten seconds later it is at 1:01
        play(track, 1);
        // The wait for 00:51 shows the clock is running before ten seconds are skipped.
        AppTest.waitFor(() -> time.getText().toString().startsWith("00:51"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppTest.waitFor(() -> time.getText().toString().startsWith("01:0"));
        // then five seconds at speed 2 take it to about 1:11
        play(track, 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AppTest.waitFor(() -> time.getText().toString().startsWith("01:1"));
    }

    @Test
    public void theTrackBarGoesOnMovingAfterItIsTakenOutAndPutBack() {
        MediaTrackbar track = (MediaTrackbar) placed("WIDG_TRACK");
        final TextView time = AppTest.find(track, TextView.class);
        play(track, 1);
        // as a static page's view is moved in front of or behind the rooms
        ViewGroup page = (ViewGroup) track.getParent();
        // Removing the bar and adding it again to the same page detaches and reattaches it. Its
        // time must still advance over the next ten seconds.
        page.removeView(track);
        page.addView(track);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppTest.waitFor(() -> time.getText().toString().startsWith("01:0"));
    }

    @Test
    public void theListPlaysAnItemUnlessTheSwitchIsOnThenTheSwitchsCommandTakesIt() {
        final ListView list = AppTest.find(placed("WIDG_LIST"), ListView.class);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Clicking item 1 (M2) while the switch is off sends it through the list's play command,
        // setting the title.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitForState("CLSID-STATE-TITLE", "M2");

        ImageView onOff = AppTest.find(placed("WIDG_SWITCH"), ImageView.class);
        // With the switch on, item 0 (M1) goes to the switch's command and sets NEXT. The title
        // stays M2, so the play command was not sent.
        onOff.performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForState("CLSID-STATE-NEXT", "M1");
        assertEquals("M2", value("CLSID-STATE-TITLE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSwitchSwitchedOnStillShowsItsOnPictureAfterARefresh() throws Exception {
        final MediaSwitch onOff = (MediaSwitch) placed("WIDG_SWITCH");
        final ImageView picture = AppTest.find(onOff, ImageView.class);
        picture.performClick();
        // Native graphics mode makes drawing produce real pixels, so the shown picture can be
        // compared with the box's PIC_ON by colour.
        AppTest.waitFor(() -> drawn(picture) == colour("PIC_ON"));

        // the widget is refreshed (as when the box pushes a state); its picture load ends, then its fade
        onOff.update(null, null);
        AppTest.waitFor(() -> ((Request) picture.getTag()).isComplete());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(colour("PIC_ON"), drawn(picture));
    }

    // ---- the media centre and its widgets in the box's model

    private void state(int id, String clsid, String type, String value) {
        // Id is 170 plus the given number, for example 171 for state 1. The state's label is its
        // clsid, and its feedback row starts at the given value.
        box.model.t.add("DEMOState", Soap.map("Id", String.valueOf(170 + id), "StateCLsid", clsid, "StateType", type, "DeviceKey", PLAYER,
                "dtyp", "DEVICE", "Type", "FEEDBACK", "Indexe", "[0]", "Orderview", String.valueOf(id), "Label", clsid, "PropClsid", "CLSID-DEVC-PROP-PLAY"));
        box.model.t.add("DEMOFeedback", Soap.map("Id", String.valueOf(170 + id), "DeviceKey", PLAYER, "StateClsid", clsid, "PropNumr", "0", "Valeur", value));
    }

    /** A command of the media centre that sets a state to the value it carries, and the stored action that sends it. */
    private void command(String actionKey, int id, String actionClsid, String propClsid, String stateClsid) {
        // Each command takes one string parameter named value, and its feedback links the command
        // to the state it sets. IsVal is 0 here, unlike the gate in the motor tests.
        box.model.t.add("DEMODeviceAction", Soap.map("Id", String.valueOf(170 + id), "DeviceKey", PLAYER, "Dtyp", "DEVICE", "ActionClsid", actionClsid,
                "PropClsid", propClsid, "Orderview", String.valueOf(id), "SiteKey", "SITE_1", "Label", actionKey,
                "Descriptor", "<actionType name=\"VALUE\"><parameter label=\"Value\" name=\"value\" type=\"STRING\"></parameter></actionType>"));
        box.model.t.add("DEMODeviceActionFeedback", Soap.map("Id", String.valueOf(170 + id), "DeviceKey", PLAYER, "SiteKey", "SITE_1", "StateClsid", stateClsid,
                "ActionClsid", actionClsid, "PropClsid", propClsid, "IsVal", "0", "PropNumr", "0", "PropNumrState", "0"));
        box.model.t.add("DEMOAction", Soap.map("ActionKey", actionKey, "TargetKey", PLAYER, "TargetPropNumr", "0", "SiteKey", "SITE_1",
                "Label", actionKey, "ActionClsid", actionClsid, "TargetType", "DEVICE", "TargetPropClsid", propClsid));
    }

    private void widget(String key, int x, int y, String widgetClsid, String parameters, String actionKey) {
        // Each widget copies WIDG_9's row, keeping its other columns, then sets its key, type,
        // parameters and place. All widgets are 400 wide. The picture and list are 200 high and
        // the rest 60.
        Map<String, String> widget = new HashMap<>(box.model.t.first("DEMOWidget", "Key", "WIDG_9"));
        widget.put("Key", key);
        widget.put("WidgetClsid", widgetClsid);
        widget.put("Parameters", parameters);
        widget.put("CoordX", String.valueOf(x));
        widget.put("CoordY", String.valueOf(y));
        widget.put("DimW", "400");
        widget.put("DimH", key.equals("WIDG_PICTURE") || key.equals("WIDG_LIST") ? "200" : "60");
        box.model.t.add("DEMOWidget", widget);
        // Only widgets that send a command get an output row, keyed OUT_ plus the widget key and
        // placed on PAGE_3.
        if (actionKey != null) {
            box.model.t.add("DEMOWidgetOutput", Soap.map("OutputKey", "OUT_" + key, "ActionKey", actionKey, "Name", "value", "SiteKey", "SITE_1",
                    "Delay", "0", "ProjectKey", "PROJ_1", "PageKey", "PAGE_3", "WidgetKey", key));
        }
    }

    // ---- helpers

    /** The widget placed on the garden page under this key, once laid out. */
    private View placed(final String key) {
        // One-element array, so the anonymous class can hand back the view it found.
        final View[] found = new View[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The current fragment or its view can still be null while the page is being
                // built, and the view counts as found only once its width shows it has been laid
                // out.
                found[0] = project.getCurrentFragment() == null || project.getCurrentFragment().getView() == null ? null
                        : project.getCurrentFragment().getView().findViewWithTag(key);
                return found[0] != null && found[0].getWidth() > 0;
            }
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** A finger put down and lifted at this fraction of the widget's width. */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // For example, a 400-pixel-wide view at fraction 0.75 is touched at x 300, halfway down
        // its height. The release comes 100 ms after the press.
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down at one fraction of the widget's width and slid to another, through the window's root. */
    private void drag(View view, float from, float to) {
        // Events go through the window's root so the pager can take part in the touch, as it would
        // with a real finger.
        View window = project.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Seven events 20 ms apart: a press at `from`, moves at five equal steps ending on `to`,
        // then a release at `to`. For 0.8 to 0.35 the fractions are 0.8, 0.71, 0.62, 0.53, 0.44,
        // 0.35 and 0.35.
        for (int i = 0; i <= 6; i++) {
            // on whole pixels, as a screen reports a finger
            float x = Math.round(at[0] + view.getWidth() * (i < 6 ? from + (to - from) * i / 5 : to));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, x, y, 0));
        }
    }

    /** The colour the image view draws at the middle of its top edge (the picture's background). */
    private static int drawn(ImageView view) {
        // Draws the view into a bitmap of its own size and reads the pixel two rows from the top,
        // halfway across.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, 2);
    }

    /** The background colour of the box's picture. */
    private static int colour(String key) {
        try {
            byte[] png = Pictures.png(key, "BASE");
            return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(2, 2);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private String value(String stateClsid) {
        // Reads the box's stored feedback value, not the app's copy.
        return box.model.t.first("DEMOFeedback", "DeviceKey", PLAYER, "StateClsid", stateClsid).get("Valeur");
    }

    /** The box reports the media centre playing at this speed, and the track bar has it. */
    private void play(final MediaTrackbar track, final int speed) {
        // The box pushes the new speed. The wait for the bar's _currentSpeed makes sure later
        // clock advances are measured at that speed.
        box.model.setState(PLAYER, "CLSID-STATE-PLAYSPEED", "0", String.valueOf(speed));
        AppTest.waitFor(() -> track._currentSpeed == speed);
    }

    private void waitForState(final String stateClsid, final double expected) {
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Compared as numbers, so a stored "100" or "100.0" both match 100.
                return Double.parseDouble(value(stateClsid)) == expected;
            }
        });
    }

    private void waitForState(final String stateClsid, final String expected) {
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Exact text match, used for item ids such as M1 and M2.
                return expected.equals(value(stateClsid));
            }
        });
    }
}
