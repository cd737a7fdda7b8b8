package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.painter.PainterView;
import com.belritix.designstudiolib.business.universal.SmallUniversalControl;
import com.belritix.designstudiolib.business.wido.ColorFragment;
import com.belritix.designstudiolib.business.wido.DateFragment;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Detectors, remote and push buttons, universal devices and actions with parameters, from Project
 * against the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class RemoteAndParameterTest extends ControlTestBase {

    /**
     * The box stores this state as 0 or 1, while the app reports it as false or true.
     */
    private static final String ALERT_ARMED = "CLSID-STATE-DT-ALARM";
    private static final String PUSHED = "CLSID-STATE-VALUE";

    @Test
    public void theDetectorsDisableButtonDisarmsItsAlert() throws Exception {
        startProject("USER_1", "1234");
        showPage(2);
        widget = pageWidget("DEVC_10");
        waitForApp(widget, ALERT_ARMED, "true");
        View panel = openControl(widget).customView;

        // Disable must set the box's value to 0. The panel then marks Off as selected and On as
        // not.
        panel.findViewById(R.id.bOff).performClick();

        waitForBox("DEVC_10", ALERT_ARMED, "0");
        waitForApp(widget, ALERT_ARMED, "false");
        assertTrue(panel.findViewById(R.id.bOff).isSelected());
        assertFalse(panel.findViewById(R.id.bOn).isSelected());
    }

    @Test
    public void theRemoteButtonIsPushedWhileTheFingerIsDownAndReleasedWhenItLifts() throws Exception {
        startProject("USER_1", "1234");
        showPage(2);
        widget = stripWidget("DEVC_11");
        waitForApp(widget, PUSHED, "false");
        View button = openControl(widget).customView.findViewById(R.id.bOn);

        // The finger stays down until the box reports 1 and the app true. The release event's
        // time, 500 ms after the press, ends the push.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitForBox("DEVC_11", PUSHED, "1");
        waitForApp(widget, PUSHED, "true");

        button.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        waitForBox("DEVC_11", PUSHED, "0");
        waitForApp(widget, PUSHED, "false");
    }

    @Test
    public void theUniversalDevicesPlusThenActionSendsTheNewSetpoint() throws Exception {
        // The setpoint starts at 3. The later `widget` is the inherited field, which this test
        // never assigns itself.
        View panel = openInUtilityRoom("DEVC_53", SmallUniversalControl.class, "CLSID-STATE-CONTROL-CONS", "3");
        assertEquals("3", ((TextView) panel.findViewById(R.id.tvValue)).getText().toString());

        // Plus only changes the panel's shown value from 3 to 4. Nothing reaches the box until the
        // action button is clicked.
        panel.findViewById(R.id.bPlus).performClick();
        assertEquals("4", ((TextView) panel.findViewById(R.id.tvValue)).getText().toString());
        panel.findViewById(R.id.action).performClick();

        waitForBox("DEVC_53", "CLSID-STATE-CONTROL-CONS", "4");
        waitForApp(widget, "CLSID-STATE-CONTROL-CONS", "4");
    }

    @Test
    public void aButtonWhoseActionTakesAValueAsksForItAndSendsIt() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        final View pager = project.findViewById(R.id.pager);
        // Wait until the button is laid out and shows the dimmer's level of 60 %, so the touch at
        // 10,10 lands inside it and the dialog opens at that level.
        AppTest.waitFor(() -> {
            View found = find(pager, v -> v instanceof PainterView && "WIDG_44".equals(v.getTag()));
            return found != null && found.getWidth() > 0 && "60%".equals(((TextView) found).getText().toString());
        });
        TextView button = (TextView) find(pager, v -> v instanceof PainterView && "WIDG_44".equals(v.getTag()));

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();

        // the action's parameter (the dimmer's level, 0 to 100) is asked for with a slider at the
        // level the button shows
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Level", ((TextView) dialog.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals("60", ((TextView) dialog.findViewById(R.id.tvValue)).getText().toString());
        SeekBar level = dialog.findViewById(R.id.sbValue);
        // setProgress alone does not end a touch, so the seek bar's listener is called directly
        // with onStopTrackingTouch to send the value. Going from 60 to 30, the box's dimmer must
        // store 30 and the button must then show "30%".
        level.setProgress(30);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);

        waitForBox("DEVC_2", "CLSID-STATE-POSITION-PERCENTAGE", "30");
        AppTest.waitFor(() -> "30%".equals(button.getText().toString()));
    }

    @Test
    public void aButtonWhoseActionTakesAColourAsksForItWithTheColourPicker() throws Exception {
        assertTheColourIsAskedFor("<Args><Arg name=\"color\" isDynamic=\"true\"/></Args>");
    }

    @Test
    public void anArgumentWrittenWithAnEndTagIsAskedForToo() throws Exception {
        // its argument element closed by an end tag rather than by "/>"
        assertTheColourIsAskedFor("<Args><Arg name=\"color\" isDynamic=\"true\"></Arg></Args>");
    }

    /** The utility room's value button runs the RGB strip's colour command with these arguments: its colour is asked for. */
    private void assertTheColourIsAskedFor(String arguments) throws Exception {
        // ACTION_44 is pointed at the RGB strip's colour property, and OUT_44's arguments mark the
        // colour as dynamic. Both changes are made before the project starts.
        Map<String, String> action = box.model.t.first("DEMOAction", "ActionKey", "ACTION_44");
        action.put("TargetKey", "DEVC_3");
        action.put("TargetPropClsid", "CLSID-DEVC-PROP-LEDRGB-VA-RGB");
        box.model.t.first("BoxWidgetOutput", "OutputKey", "OUT_44").put("Parameters", arguments);
        tapTheValueButton();

        // A colour argument is asked for through a ColorFragment held by the activity's fragment
        // manager, not through a dialog.
        assertTrue(project.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ColorFragment));
    }

    @Test
    public void aButtonWhoseArgumentIsNotTheCommandsFirstParameterAsksForItWithItsOwnEditor() throws Exception {
        // the dimmer's level command takes a level first and a colour second; the button asks for the colour
        box.model.t.first("DEMODeviceAction", "DeviceKey", "DEVC_2", "PropClsid", "CLSID-DEVC-PROP-DIMMER-VA-POS").put("Descriptor",
                "<actionType name=\"VALUE\"><parameter component=\"slider\" label=\"Level\" name=\"value\" type=\"INTEGER\" default=\"0\" min=\"0\" max=\"100\"></parameter>"
                        + "<parameter component=\"LED\" label=\"Colour\" name=\"color\" type=\"STRING\" default=\"FFFFFF\"></parameter></actionType>");
        // The command's first parameter is the level, yet the dynamic argument named "color" must
        // still bring up the colour editor.
        box.model.t.first("BoxWidgetOutput", "OutputKey", "OUT_44").put("Parameters", "<Args><Arg name=\"color\" isDynamic=\"true\"/></Args>");
        tapTheValueButton();

        assertTrue(project.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ColorFragment));
    }

    @Test
    public void aButtonWhoseActionTakesADateShowsTheStoredDayInThePicker() throws Exception {
        // a date argument stored as year/zero-based month/day: 2024/2/31 is the 31st of March
        box.model.t.first("DEMODeviceAction", "DeviceKey", "DEVC_2", "PropClsid", "CLSID-DEVC-PROP-DIMMER-VA-POS").put("Descriptor",
                "<actionType name=\"VALUE\"><parameter label=\"Day\" name=\"value\" type=\"DATE\" default=\"2024/2/31\"></parameter></actionType>");
        tapTheValueButton();

        // The date editor is found in the most recent dialog. Its month reads 2 because the stored
        // month is zero-based.
        android.widget.DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.dpControl);
        assertEquals(2024, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(31, picker.getDayOfMonth());
    }

    @Test
    public void anOpenParameterEditorIsClosedWhenTheScreenIsMadeAnew() throws Exception {
        // the date editor is open when the device turns, so the screen and its fragments are made anew
        box.model.t.first("DEMODeviceAction", "DeviceKey", "DEVC_2", "PropClsid", "CLSID-DEVC-PROP-DIMMER-VA-POS").put("Descriptor",
                "<actionType name=\"VALUE\"><parameter label=\"Day\" name=\"value\" type=\"DATE\" default=\"2024/2/31\"></parameter></actionType>");
        tapTheValueButton();

        // After recreate the old activity instance is gone, so `project` is fetched again and the
        // looper drained before its fragments are inspected.
        controller.recreate();
        project = controller.get();
        ShadowLooper.idleMainLooper();

        assertFalse(project.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DateFragment));
    }

    @Test
    public void aSteppersPlusSendsASetpointOfAThousandOrMoreAsThePlainNumber() throws Exception {
        // a stepper in the utility room sets the sprinkler's setpoint, now 1000, by steps of 50
        box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_53", "StateClsid", "CLSID-STATE-CONTROL-CONS").put("Valeur", "1000");
        // The stepper's action, widget and output rows are copies of ACTION_44, WIDG_44 and OUT_44
        // with their keys replaced, so they keep the copied site and project fields.
        Map<String, String> action = new HashMap<>(box.model.t.first("DEMOAction", "ActionKey", "ACTION_44"));
        action.putAll(Map.of("ActionKey", "ACTION_STEPPER", "TargetKey", "DEVC_53", "TargetPropClsid", "CLSID-DEVC-PROP-CONTROL-VA-CONS"));
        box.model.t.add("DEMOAction", action);
        Map<String, String> stepper = new HashMap<>(box.model.t.first("DEMOWidget", "Key", "WIDG_44"));
        stepper.putAll(Map.of("Key", "WIDG_STEPPER", "WidgetClsid", "CLSID-WIDGET-STEPPER", "CoordY", "420", "DimW", "200", "DimH", "60",
                "Parameters", "<stepper><data target_type=\"DEVICE\" target_key=\"DEVC_53\" state_clsid=\"CLSID-STATE-CONTROL-CONS\" prop_numr=\"0\"/>"
                        + "<devc_key>DEVC_53</devc_key><minimum>0</minimum><maximum>2000</maximum><step>50</step></stepper>"));
        box.model.t.add("DEMOWidget", stepper);
        Map<String, String> output = new HashMap<>(box.model.t.first("DEMOWidgetOutput", "OutputKey", "OUT_44"));
        output.putAll(Map.of("OutputKey", "OUT_STEPPER", "ActionKey", "ACTION_STEPPER", "WidgetKey", "WIDG_STEPPER"));
        box.model.t.add("DEMOWidgetOutput", output);
        startProject("USER_1", "1234");
        showPage(3);
        final View pager = project.findViewById(R.id.pager);
        // Plus is pressed only once it is enabled, which the test takes as the point where the
        // stepper has the box's 1000.
        AppTest.waitFor(() -> find(pager, v -> v.getId() == R.id.mImageButtonPlus && v.isEnabled()) != null);

        press(find(pager, v -> v.getId() == R.id.mImageButtonPlus));

        // 1000 plus one step of 50 gives 1050, and the expected value is written as the plain
        // number with no separator.
        waitForBox("DEVC_53", "CLSID-STATE-CONTROL-CONS", "1050");
    }

    /** Opens the utility room and taps its value button, which runs ACTION_44. */
    private void tapTheValueButton() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        final View pager = project.findViewById(R.id.pager);
        // Wait for the button's width so the touch at 10,10 falls inside it.
        AppTest.waitFor(() -> find(pager, v -> v instanceof PainterView && "WIDG_44".equals(v.getTag()) && v.getWidth() > 0) != null);
        View button = find(pager, v -> v instanceof PainterView && "WIDG_44".equals(v.getTag()));

        // A press and a release 100 ms apart, then a drained main looper so whatever the tap opens
        // (a dialog or a fragment) is shown before the caller checks.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }
}
