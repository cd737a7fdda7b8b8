/*
 * Every test logs in, then openFirstPageLightWidget builds Project into the inherited controller
 * field and polls until the first page's SmallLightingDisp has read the light's state. The test
 * then clicks or long-presses that widget and checks two sides: the box's stored value in its
 * DEMOFeedback table, and the app's StateDescriptor and widget icons. Box answers and pushes
 * arrive asynchronously, so checks poll with AppTest.waitFor, and ShadowLooper runs pending
 * main-thread work before views are read.
 */
package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.lighting.SmallLightingDisp;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.state.StateDescriptor;

import net.OkHttpBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.box.Soap;

/**
 * A small widget on a page of the user's project, against the box stand-in: the project's first
 * page places the ceiling light's small widget; a tap sends the switch action to the box, and the
 * state the box pushes back is what the widget then draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SmallWidgetTapTest extends BoxTest {

    /**
     * State class id of the light's on/off state, used both to read the widget's descriptor and to
     * find the box's DEMOFeedback row.
     */
    private static final String LIGHT = "CLSID-STATE-LIGHT";

    @Before
    public void setUp() throws Exception {
        // Runs before each test because openFirstPageLightWidget builds Project directly and
        // expects a session for SITE_1 and USER_1 to already exist.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
    }

    @Test
    public void tappingTheLightWidgetSwitchesTheLightAndDrawsTheStateTheBoxSendsBack() {
        final SmallWidgetDisp light = openFirstPageLightWidget();
        assertEquals("DEVC_1", light.getDevice().getDevice_key());
        // The display enum for the device's class id gives the off and on resource ids that the
        // state icon is compared with.
        DeviceTypeDisplayEnum display = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(light.getDevice().getDevc_clsid());
        assertEquals("false", light(light).getValue(0).getValue());
        assertEquals(display.getResIdOffClosed(), shadowOf(light.ivWidgetState.getDrawable()).getCreatedFromResId());

        light.performClick();

        // the box took the ON action of the light's switch...
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The box stores the light as "1" or "0" in the Valeur column, while the app's
                // descriptor holds "true" or "false"; a tap on the light while it is off should
                // turn "0" into "1".
                return "1".equals(box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", LIGHT).get("Valeur"));
            }
        });
        // ...and pushed the light's new state, which the app reads back and the widget draws
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "true".equals(light(light).getValue(0).getValue());
            }
        });
        // Runs the main-thread work queued by the state change, so the drawable is checked only
        // after the widget has redrawn.
        ShadowLooper.idleMainLooper();
        assertEquals(display.getResIdOnOpened(), shadowOf(light.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnALockedWidgetOnlyClosesItsControl() {
        SmallWidgetDisp light = openFirstPageLightWidget();
        // a long press locks the widget and opens its control, kept open while locked
        light.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(light.lockModeDisplayed());
        // A non-null control on the activity's current fragment shows that the long press opened
        // it.
        assertNotNull(controller.get().getCurrentFragment().getCurrentSmallWidgetControl());

        light.performClick();
        // Advances the main looper by one second, so work posted with a delay of up to a second
        // runs before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(light.lockModeDisplayed());
        assertNull(controller.get().getCurrentFragment().getCurrentSmallWidgetControl());
        // The stored value is still "0", so the tap that unlocked the widget sent no switch
        // action.
        assertEquals("0", box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", LIGHT).get("Valeur"));
    }

    @Test
    public void aTapOnAProtectedDeviceAsksItsPasswordAndOnlyTheRightOneSwitchesIt() {
        // Gives DEVC_1 the password 4321 in the box before Project starts, so a switch asks for a
        // password through the prompt that typePassword fills.
        box.model.t.add("BoxProtectedDevice", Soap.map("DeviceKey", "DEVC_1", "Password", "4321"));
        final SmallWidgetDisp light = openFirstPageLightWidget();

        light.performClick();
        typePassword("4321");
        AppTest.waitFor(() -> "true".equals(light(light).getValue(0).getValue()));
        assertEquals("1", box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", LIGHT).get("Valeur"));

        light.performClick();
        typePassword("0000");
        // once the box has answered, the light is still on
        AppTest.waitFor(() -> OkHttpBuilder.getUnsafeOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertEquals("1", box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", LIGHT).get("Valeur"));
        assertEquals("true", light(light).getValue(0).getValue());
    }

    @Test
    public void theLowBatteryIconHidesOnceTheBatteryIsFullAgain() {
        // Adds a battery state and its "LOW" feedback row for DEVC_1 before Project starts, so the
        // widget reads it on load and shows its low-battery icon.
        box.model.t.add("DEMOState", Soap.map("Id", "991", "StateCLsid", "CLSID-STATE-BATTERY", "StateType", "STRING", "DeviceKey", "DEVC_1",
                "dtyp", "DEVICE", "Type", "FEEDBACK", "Indexe", "[0]", "Orderview", "991", "Label", "Battery", "PropClsid", "CLSID-DEVC-PROP-TOR-SW"));
        box.model.t.add("DEMOFeedback", Soap.map("Id", "991", "DeviceKey", "DEVC_1", "StateClsid", "CLSID-STATE-BATTERY", "PropNumr", "0", "Valeur", "LOW"));
        final SmallWidgetDisp light = openFirstPageLightWidget();
        AppTest.waitFor(() -> light.ivBatteryLow.getVisibility() == View.VISIBLE);

        box.model.setState("DEVC_1", "CLSID-STATE-BATTERY", "0", "FULL");

        AppTest.waitFor(() -> light.ivBatteryLow.getVisibility() == View.GONE);
    }

    /** Types the password in the prompt the box's answer opened, and validates it. */
    private static void typePassword(String password) {
        // The prompt opens only once the box answers; the isShowing check skips a prompt already
        // closed, such as the first one in the protected-device test.
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.etPassword)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main thread, which sends the password.
        ShadowLooper.idleMainLooper();
    }

    /** Starts Project; the project loads, its first page places its widgets and their states are read. */
    private SmallWidgetDisp openFirstPageLightWidget() {
        controller = Robolectric.buildActivity(Project.class).setup();
        final View pager = controller.get().findViewById(R.id.pager);
        // A one-element array lets the anonymous supplier pass the found widget back to this
        // method.
        final SmallWidgetDisp[] widget = new SmallWidgetDisp[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                widget[0] = AppTest.find(pager, SmallLightingDisp.class);
                // Waiting for index 0 of the light's state, not just for the view, makes each test
                // start from a value that has already been read.
                return widget[0] != null && light(widget[0]).getValue(0) != null;
            }
        });
        return widget[0];
    }

    private static StateDescriptor light(SmallWidgetDisp widget) {
        return widget.getDevice().getState(LIGHT);
    }

}
