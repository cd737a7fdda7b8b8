package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.VariateurLEDView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Lighting from Project against the box stand-in: the dimmer's control panel, the RGB LED strip
 * and the Hue colour bulbs with their groups and scenes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class LightingControlTest extends ControlTestBase {

    private static final String LEVEL = "CLSID-STATE-POSITION-PERCENTAGE";
    private static final String LED_COLOUR = "CLSID-STATE-VALUE-LED-RGB";
    private static final String HUE_COLOUR = "CLSID-STATE-COLOR-RGB";
    private static final String LIGHT = "CLSID-STATE-LIGHT";

    @Test
    public void theDimmerPanelsPlusRaisesTheLevelAndTheWidgetDrawsTheLevelTheBoxSendsBack() throws Exception {
        startProject("USER_1", "1234");
        SmallWidgetDisp dimmer = stripWidget("DEVC_2");
        waitForApp(dimmer, LEVEL, "60");
        assertEquals("60%", dimmer.tvWidgetMainStateLabel.getText().toString());

        View panel = openControl(dimmer).customView;
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llOnOffContainer).getVisibility());
        press(panel.findViewById(R.id.ibPlus));
        assertEquals("61%", ((TextView) panel.findViewById(R.id.tvPercentage)).getText().toString());

        // a second after the finger is lifted, the level goes to the box...
        waitForBox("DEVC_2", LEVEL, "61");
        // ...which pushes it back; the small widget draws the level the app reads
        waitForApp(dimmer, LEVEL, "61");
        assertEquals("61%", dimmer.tvWidgetMainStateLabel.getText().toString());
    }

    @Test
    public void theDimmerPanelsBarSetsALevelTheBoxHasNotReportedYet() throws Exception {
        // the box has no level of the dimmer to report yet; it takes the one the app sends
        Map<String, String> levelRow = box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_2", "StateClsid", LEVEL);
        box.model.t.remove("DEMOFeedback", levelRow);
        // (the living room's dimmer widget, which draws the level, is left off the page)
        box.model.t.remove("DEMOWidget", box.model.t.first("DEMOWidget", "Key", "WIDG_2"));
        startProject("USER_1", "1234");
        SmallWidgetDisp dimmer = stripWidget("DEVC_2");
        waitForApp(dimmer, LIGHT, "true");
        View panel = openControl(dimmer).customView;
        levelRow.put("Valeur", "0");
        box.model.t.add("DEMOFeedback", levelRow);

        SeekBar bar = (SeekBar) panel.findViewById(R.id.sbValue);
        AppTest.waitFor(() -> bar.getWidth() > 0);
        // the finger goes down half way along the bar and is lifted there
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0, 0));
        String level = String.valueOf(bar.getProgress());
        assertEquals(level + "%", ((TextView) panel.findViewById(R.id.tvPercentage)).getText().toString());

        waitForBox("DEVC_2", LEVEL, level);
    }

    @Test
    public void theLedPanelsColourBarAndPlusSetTheStripsColourAndLevel() throws Exception {
        startProject("USER_1", "1234");
        showPage(1);
        SmallWidgetDisp strip = stripWidget("DEVC_3");
        waitForApp(strip, LED_COLOUR, "FF8000");

        View panel = openControl(strip).customView;
        AppTest.waitFor(() -> ((ViewGroup) panel.findViewById(R.id.rlColorPicker)).getChildAt(0).getWidth() > 0);
        // the finger goes down at the colour bar's red end and is lifted there
        View colourBar = ((ViewGroup) panel.findViewById(R.id.rlColorPicker)).getChildAt(0);
        colourBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        colourBar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        press(panel.findViewById(R.id.ibPlus));

        waitForBox("DEVC_3", LED_COLOUR, "FF0000");
        waitForBox("DEVC_3", LEVEL, "1");
        // the strip is now lit, and its widget tints its lamp with the colour the box sends back
        waitForApp(strip, LIGHT, "true");
        waitForApp(strip, LED_COLOUR, "FF0000");
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN), strip.ivMask.getColorFilter());
    }

    @Test
    public void theHueBulbsColourBarColoursEveryBulbAndTheWidgetTakesTheColour() throws Exception {
        startProject("USER_1", "1234");
        showPage(1);
        SmallWidgetDisp bulbs = stripWidget("DEVC_4");
        waitForApp(bulbs, HUE_COLOUR, "3366CC");

        View panel = openControl(bulbs).customView;
        AppTest.waitFor(() -> ((ViewGroup) panel.findViewById(R.id.rlColorPicker)).getChildAt(0).getWidth() > 0);
        View colourBar = ((ViewGroup) panel.findViewById(R.id.rlColorPicker)).getChildAt(0);
        colourBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        colourBar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));

        // both bulbs take the colour, and the device reports it
        AppTest.waitFor(() -> box.model.t.where("BoxHueLight", "Rgb", "FF0000").size() == 2);
        waitForApp(bulbs, HUE_COLOUR, "FF0000");
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN), bulbs.ivMask.getColorFilter());
    }

    @Test
    public void aHueGroupSwitchedOffInTheGroupsDialogTurnsItsBulbsOff() throws Exception {
        startProject("USER_1", "1234");
        showPage(1);
        SmallWidgetDisp bulbs = stripWidget("DEVC_4");
        waitForApp(bulbs, LIGHT, "true");
        assertEquals(View.VISIBLE, bulbs.ivMask.getVisibility());

        openControl(bulbs).customView.findViewById(R.id.bGroups).performClick();
        ListView groups = waitForList();
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        project.findViewById(R.id.led_powerOff).performClick();

        // the box switches off the group's two bulbs, and the device with them
        AppTest.waitFor(() -> box.model.t.where("BoxHueLight", "IsOn", "0").size() == 2);
        waitForApp(bulbs, LIGHT, "false");
        assertEquals(View.INVISIBLE, bulbs.ivMask.getVisibility());
    }

    @Test
    public void aHueSceneChosenInTheScenesDialogLightsItsBulbs() throws Exception {
        // the bulbs are off
        for (java.util.Map<String, String> bulb : box.model.t.all("BoxHueLight")) {
            bulb.put("IsOn", "0");
        }
        box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_4", "StateClsid", LIGHT).put("Valeur", "0");
        startProject("USER_1", "1234");
        showPage(1);
        SmallWidgetDisp bulbs = stripWidget("DEVC_4");
        waitForApp(bulbs, LIGHT, "false");

        openControl(bulbs).customView.findViewById(R.id.bScenes).performClick();
        ListView scenes = waitForList();
        assertEquals("Dinner", ((TextView) scenes.getChildAt(0).findViewById(R.id.tvLabel)).getText().toString());
        scenes.performItemClick(scenes.getChildAt(0), 0, 0);

        AppTest.waitFor(() -> box.model.t.where("BoxHueLight", "IsOn", "1").size() == 2);
        // the chosen scene closes the dialog, and the page restarts: its strip holds a new widget
        AppTest.waitFor(() -> !bulbs.isAttachedToWindow());
        SmallWidgetDisp lit = stripWidget("DEVC_4");
        waitForApp(lit, LIGHT, "true");
        assertEquals(View.VISIBLE, lit.ivMask.getVisibility());
    }

    @Test
    public void aUserWithoutTheRightToSwitchTheLightCannotSwitchItFromItsWidget() throws Exception {
        // the guest's rights leave out the ceiling light's switch commands (the box lists her none)
        startProject("USER_2", "");
        SmallWidgetDisp light = pageWidget("DEVC_1");
        waitForApp(light, LIGHT, "false");

        // a tap, which switches the light for a user with the right, only opens its control...
        light.performClick();
        ShadowLooper.idleMainLooper();
        SmallWidgetControl control = project.getCurrentFragment().getCurrentSmallWidgetControl();
        // ...which offers no switch
        assertEquals(View.GONE, control.customView.findViewById(R.id.llOnOffContainer).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("0", boxValue("DEVC_1", LIGHT));
    }

    @Test
    public void theLedWidgetsTapSwitchesTheStripOnAndItsPickerSetsTheStripsColour() throws Exception {
        // the RGB strip's colour widget, on the first page
        View widget = placeOnFirstPage("CLSID-WIDGET-LED", "<led><devc_key>DEVC_3</devc_key></led>", VariateurLEDView.class);

        widget.performClick();
        waitForBox("DEVC_3", LIGHT, "1");

        // a finger down and up on the picker's ring at its right, on red
        View picker = ((ViewGroup) widget.findViewById(R.id.rlColorPicker)).getChildAt(0);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 2, picker.getHeight() / 2f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, picker.getWidth() - 2, picker.getHeight() / 2f, 0));
        waitForBox("DEVC_3", LED_COLOUR, "FF0000");
        // the colour went to the strip's colour, not to its level
        assertEquals("0", boxValue("DEVC_3", LEVEL));
    }

    /** The list of the Hue dialog, once the box's groups or scenes fill it. */
    private ListView waitForList() {
        AppTest.waitFor(() -> {
            ListView list = (ListView) project.findViewById(R.id.lvItems);
            return list != null && list.getChildCount() > 0;
        });
        return (ListView) project.findViewById(R.id.lvItems);
    }
}
