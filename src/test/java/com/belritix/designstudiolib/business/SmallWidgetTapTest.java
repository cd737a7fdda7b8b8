package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.lighting.SmallLightingDisp;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.state.StateDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A small widget on a page of the user's project, against the box stand-in: the project's first
 * page places the ceiling light's small widget; a tap sends the switch action to the box, and the
 * state the box pushes back is what the widget then draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SmallWidgetTapTest extends BoxTest {

    private static final String LIGHT = "CLSID-STATE-LIGHT";

    @Before
    public void setUp() throws Exception {
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
    }

    @Test
    public void tappingTheLightWidgetSwitchesTheLightAndDrawsTheStateTheBoxSendsBack() {
        final SmallWidgetDisp light = openFirstPageLightWidget();
        assertEquals("DEVC_1", light.getDevice().getDevice_key());
        DeviceTypeDisplayEnum display = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(light.getDevice().getDevc_clsid());
        assertEquals("false", light(light).getValue(0).getValue());
        assertEquals(display.getResIdOffClosed(), shadowOf(light.ivWidgetState.getDrawable()).getCreatedFromResId());

        light.performClick();

        // the box took the ON action of the light's switch...
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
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
        assertNotNull(controller.get().getCurrentFragment().getCurrentSmallWidgetControl());

        light.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(light.lockModeDisplayed());
        assertNull(controller.get().getCurrentFragment().getCurrentSmallWidgetControl());
        assertEquals("0", box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_1", "StateClsid", LIGHT).get("Valeur"));
    }

    /** Starts Project; the project loads, its first page places its widgets and their states are read. */
    private SmallWidgetDisp openFirstPageLightWidget() {
        controller = Robolectric.buildActivity(Project.class).setup();
        final View pager = controller.get().findViewById(R.id.pager);
        final SmallWidgetDisp[] widget = new SmallWidgetDisp[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                widget[0] = AppTest.find(pager, SmallLightingDisp.class);
                return widget[0] != null && light(widget[0]).getValue(0) != null;
            }
        });
        return widget[0];
    }

    private static StateDescriptor light(SmallWidgetDisp widget) {
        return widget.getDevice().getState(LIGHT);
    }

}
