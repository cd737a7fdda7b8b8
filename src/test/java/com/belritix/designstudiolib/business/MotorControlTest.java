package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.DimmerToggleScreenView;
import com.belritix.designstudiolib.business.motor.SmallMotorControl;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import java.util.HashMap;
import java.util.Map;

import model.device.DeviceTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.box.Soap;

/**
 * Shutters, gates and doors from Project against the box stand-in: the garage door's control
 * panel opens it, and its widget shows the door open; the shutter's panel offers Stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class MotorControlTest extends ControlTestBase {

    /**
     * For the garage door, 100 is drawn with the closed picture and 0 with the open one.
     */
    private static final String POSITION = "CLSID-STATE-POSITION-PERCENTAGE";

    @Test
    public void theGarageDoorPanelsUpButtonOpensTheDoorAndTheWidgetShowsItOpen() throws Exception {
        // The door starts at 100. The `widget` read below is the inherited field, which this test
        // never assigns itself.
        View panel = openInUtilityRoom("DEVC_54", SmallMotorControl.class, POSITION, "100");
        DeviceTypeDisplayEnum door = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(DeviceTypeEnum.PORTE_DE_GARAGE);
        assertEquals(door.getResIdOffClosed(), shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());

        // Up sends the door to 0, and the box, the app's value, the panel's percentage and the
        // widget's picture must all follow.
        panel.findViewById(R.id.bUp).performClick();

        waitForBox("DEVC_54", POSITION, "0");
        waitForApp(widget, POSITION, "0");
        assertEquals("0%", ((TextView) panel.findViewById(R.id.tvPercentage)).getText().toString());
        assertEquals(door.getResIdOnOpened(), shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnTheGarageDoorsFullWidgetOpensTheDoor() throws Exception {
        // the closed garage door's full widget, on the first page: it only goes up and down, so a tap toggles it
        View door = placeOnFirstPage("CLSID-WIDGET-GARAGEDOOR", "<garagedoor><devc_key>DEVC_54</devc_key></garagedoor>", DimmerToggleScreenView.class);
        // Wait until the app holds the closed position, then drain the main looper so the widget
        // has taken that state before the tap.
        AppTest.waitFor(() -> "100".equals(appValue("DEVC_54", POSITION)));
        ShadowLooper.idleMainLooper();

        door.performClick();

        waitForBox("DEVC_54", POSITION, "0");
    }

    @Test
    public void aTapOnAGateThatOnlyTogglesSendsTheToggle() throws Exception {
        // a gate beside the garage door: its switch only toggles, and only its action state is known
        String actionState = "CLSID-STATE-MOTOR-ACTIONSTATE";
        String tor = "CLSID-DEVC-PROP-TOR-SW";
        // A copy of the garage door's row under a new key and label, so the gate keeps the door's
        // other fields, such as its site.
        Map<String, String> gate = new HashMap<>(box.model.t.first("DEMODevice", "Key", "DEVC_54"));
        gate.put("Key", "DEVC_90");
        gate.put("Label", "Gate");
        box.model.t.add("DEMODevice", gate);
        box.model.t.add("DEMOState", Soap.map("Id", "990", "StateCLsid", actionState, "StateType", "NUMERIC", "DeviceKey", "DEVC_90",
                "dtyp", "DEVICE", "Type", "FEEDBACK", "Indexe", "[0]", "Orderview", "990", "Label", "Action state", "PropClsid", tor));
        // The box reports action state 1 before the tap.
        box.model.t.add("DEMOFeedback", Soap.map("Id", "990", "DeviceKey", "DEVC_90", "StateClsid", actionState, "PropNumr", "0", "Valeur", "1"));
        box.model.t.add("DEMODeviceAction", Soap.map("Id", "990", "DeviceKey", "DEVC_90", "Dtyp", "DEVICE", "ActionClsid", "CLSID-ACTION-TOGGLE",
                "PropClsid", tor, "Orderview", "990", "SiteKey", "SITE_1", "Label", "Toggle"));
        // The toggle's action feedback carries Valeur 2, the action state the box is then expected
        // to report after the tap.
        box.model.t.add("DEMODeviceActionFeedback", Soap.map("Id", "990", "Valeur", "2", "DeviceKey", "DEVC_90", "SiteKey", "SITE_1",
                "StateClsid", actionState, "ActionClsid", "CLSID-ACTION-TOGGLE", "PropClsid", tor, "IsVal", "1", "PropNumr", "0", "PropNumrState", "0"));
        startProject("USER_1", "1234");
        showPage(3);
        widget = stripWidget("DEVC_90");
        // Only the action state is known for the gate, so that is the value the widget must
        // receive before it is tapped.
        waitForApp(widget, actionState, "1");

        widget.performClick();

        waitForBox("DEVC_90", actionState, "2");
    }

    @Test
    public void theLivingRoomShuttersPanelOffersStop() throws Exception {
        startProject("USER_1", "1234");
        widget = pageWidget("DEVC_5");
        waitForApp(widget, POSITION, "0");

        assertEquals(View.VISIBLE, openControl(widget).customView.findViewById(R.id.bStop).getVisibility());
    }
}
