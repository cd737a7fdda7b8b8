/*
 * Each test logs USER_1 in, starts Project, moves to a page and waits until the app has read a
 * device's starting state. It then acts on the device, either through the panel that a long press
 * on its strip widget opens or through a full-size widget on the page. Next it waits for the box's
 * model to hold the new value and, where checked, for the app to read it back. Only then does it
 * assert on selected buttons, drawables or the wheel's animation. The widget and project fields
 * are set by the ControlTestBase helpers and shared by the later calls.
 */
package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.airtreatment.SmallDehumidifierControl;
import com.belritix.designstudiolib.business.complex.HygrostatScreenView;
import com.belritix.designstudiolib.business.complex.PHRegulatorScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Air and water treatment from Project against the box stand-in: ventilation, dehumidifier and
 * hygrostat; pool filtration and pH regulator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class AirWaterControlTest extends ControlTestBase {

    @Test
    public void theVentilationsSecondFanButtonSetsItsHighSpeed() throws Exception {
        startProject("USER_1", "1234");
        showPage(1);
        widget = stripWidget("DEVC_8");
        // Waiting for the app to read "false" first means the panel opens on the box's starting
        // speed, with the first fan selected.
        waitForApp(widget, "CLSID-STATE-VMC-SPEED", "false");
        View panel = openControl(widget).customView;
        assertTrue(panel.findViewById(R.id.ibFan1).isSelected());

        panel.findViewById(R.id.ibFan2).performClick();

        // The same state is held as "1" in the box's model and as "true" in the app, so each side
        // is waited on with its own form.
        waitForBox("DEVC_8", "CLSID-STATE-VMC-SPEED", "1");
        waitForApp(widget, "CLSID-STATE-VMC-SPEED", "true");
        assertTrue(panel.findViewById(R.id.ibFan2).isSelected());
        assertFalse(panel.findViewById(R.id.ibFan1).isSelected());
    }

    @Test
    public void theDehumidifiersOnButtonStartsIt() throws Exception {
        // openInUtilityRoom shows page 3, sets the widget field used below and asserts that the
        // opened control is exactly SmallDehumidifierControl.
        View panel = openInUtilityRoom("DEVC_50", SmallDehumidifierControl.class, "CLSID-STATE-DEHUMIDIFIER", "false");

        panel.findViewById(R.id.bOn).performClick();

        waitForBox("DEVC_50", "CLSID-STATE-DEHUMIDIFIER", "1");
        waitForApp(widget, "CLSID-STATE-DEHUMIDIFIER", "true");
        assertTrue(panel.findViewById(R.id.bOn).isSelected());
        assertFalse(panel.findViewById(R.id.bOff).isSelected());
    }

    @Test
    public void tappingTheHygrostatWidgetSwitchesItOffThenOnAgain() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        HygrostatScreenView hygrostat = (HygrostatScreenView) designWidget(HygrostatScreenView.class);
        TextView setpoint = hygrostat.findViewById(R.id.tvConsignePercent);
        // The "55%" label shows that the app has read the hygrostat's state before the first tap.
        AppTest.waitFor(() -> "55%".equals(setpoint.getText().toString()));
        View tapArea = hygrostat.findViewById(R.id.rlThermoGB);

        // The first tap stores lock "0" in the box and the widget draws the stopped picture. The
        // second tap stores "1" again.
        tapArea.performClick();
        waitForBox("DEVC_51", "CLSID-STATE-HYGROSTAT-LOCK", "0");
        assertEquals(R.drawable.device_hygrostat_arret, drawable(hygrostat, R.id.ivDehumidifier));

        tapArea.performClick();
        waitForBox("DEVC_51", "CLSID-STATE-HYGROSTAT-LOCK", "1");
        // The app must read the lock back as "true" before the drawable is checked, since the
        // box's value alone does not change the view.
        AppTest.waitFor(() -> "true".equals(appValue("DEVC_51", "CLSID-STATE-HYGROSTAT-LOCK")));
        assertEquals(R.drawable.device_hygrostat_marche, drawable(hygrostat, R.id.ivDehumidifier));
        // the setpoint the box keeps is the one it had
        assertEquals("55", boxValue("DEVC_51", "CLSID-STATE-HYGROSTAT-C"));
    }

    @Test
    public void thePoolPanelsOnButtonStartsTheFiltration() throws Exception {
        startProject("USER_1", "1234");
        showPage(2);
        widget = stripWidget("DEVC_9");
        waitForApp(widget, "CLSID-STATE-POOL-FILTRATION", "false");
        View panel = openControl(widget).customView;

        panel.findViewById(R.id.bOn).performClick();

        waitForBox("DEVC_9", "CLSID-STATE-POOL-FILTRATION", "1");
        waitForApp(widget, "CLSID-STATE-POOL-FILTRATION", "true");
        assertTrue(panel.findViewById(R.id.bOn).isSelected());
    }

    @Test
    public void tappingThePhRegulatorsWheelStopsTheRegulation() throws Exception {
        startProject("USER_1", "1234");
        showPage(3);
        PHRegulatorScreenView regulator = (PHRegulatorScreenView) designWidget(PHRegulatorScreenView.class);
        AppTest.waitFor(() -> "true".equals(appValue("DEVC_52", "CLSID-STATE-POOL-PH-REGULATOR")));
        View wheel = regulator.findViewById(R.id.ivPHRoue);
        // The wheel must already be animating, so that the tap below is a stop. Idling the looper
        // runs the tasks still queued before the click.
        AppTest.waitFor(() -> turning(wheel));
        ShadowLooper.idleMainLooper();

        wheel.performClick();

        waitForBox("DEVC_52", "CLSID-STATE-POOL-PH-REGULATOR", "0");
        // Both conditions must hold together: the app reads "false", and turning reports the
        // animation cancelled or ended.
        AppTest.waitFor(() -> "false".equals(appValue("DEVC_52", "CLSID-STATE-POOL-PH-REGULATOR")) && !turning(wheel));
    }

    /** The full-size widget of this kind placed on the current page. */
    private View designWidget(final Class<? extends View> type) {
        final View pager = project.findViewById(R.id.pager);
        // The search polls until an attached view of the type appears anywhere under the pager.
        AppTest.waitFor(() -> find(pager, v -> type.isInstance(v) && v.isAttachedToWindow()) != null);
        return find(pager, type::isInstance);
    }

    /** The wheel turns while it has an animation that was neither cancelled nor ended. */
    private static boolean turning(View wheel) {
        Animation turn = wheel.getAnimation();
        // Animation.cancel sets the start time to Long.MIN_VALUE, so that value counts as stopped
        // even before hasEnded is checked.
        return turn != null && turn.getStartTime() != Long.MIN_VALUE && !turn.hasEnded();
    }

    private static int drawable(View root, int id) {
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, so it
        // can be compared with R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
