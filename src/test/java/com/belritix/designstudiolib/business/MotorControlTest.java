package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.motor.SmallMotorControl;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import model.device.DeviceTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shutters, gates and doors from Project against the box stand-in: the garage door's control
 * panel opens it, and its widget shows the door open; the shutter's panel offers Stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class MotorControlTest extends ControlTestBase {

    private static final String POSITION = "CLSID-STATE-POSITION-PERCENTAGE";

    @Test
    public void theGarageDoorPanelsUpButtonOpensTheDoorAndTheWidgetShowsItOpen() throws Exception {
        // The door starts at position 100, and the widget draws 100 as closed, so for this door
        // 100 is closed and 0 is open.
        View panel = openInUtilityRoom("DEVC_54", SmallMotorControl.class, POSITION, "100");
        DeviceTypeDisplayEnum door = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(DeviceTypeEnum.PORTE_DE_GARAGE);
        assertEquals(door.getResIdOffClosed(), shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());

        panel.findViewById(R.id.bUp).performClick();

        // The box takes the new position first. The app's copy changes only once the box pushes it
        // back, so the two waits stay in this order.
        waitForBox("DEVC_54", POSITION, "0");
        waitForApp(widget, POSITION, "0");
        assertEquals("0%", ((TextView) panel.findViewById(R.id.tvPercentage)).getText().toString());
        // The widget draws the door opened only after the pushed 0 has reached the app.
        assertEquals(door.getResIdOnOpened(), shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLivingRoomShuttersPanelOffersStop() throws Exception {
        startProject("USER_1", "1234");
        widget = pageWidget("DEVC_5");
        // The control is opened only after the state has been read, so the panel is built for a
        // known position.
        waitForApp(widget, POSITION, "0");

        assertEquals(View.VISIBLE, openControl(widget).customView.findViewById(R.id.bStop).getVisibility());
    }
}
