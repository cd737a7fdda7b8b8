/*
 * Drives Project's heating controls in Robolectric tests. Each test logs in, finds a thermostat,
 * radiator, central heating or air-conditioner widget on a page or in a room's device strip, and
 * waits until the app has read the device's starting state. It then opens the widget's control
 * with a long press and taps a button. Last it waits for the box's model to take the new value and
 * for the app to read it back, and only then checks what the panel and the widget show. The
 * helpers and the project and widget fields come from ControlTestBase. Box rows are edited before
 * startProject so that Project reads them when it starts.
 */
package com.belritix.designstudiolib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.AmbianceThermostat;
import com.belritix.designstudiolib.business.heatingcooling.SmallCentralThermoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallClimatisationControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatBiticinoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatKnxControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatNestControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatNetatmoControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatUnivControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatVirtuelControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatX3dControl;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatZWaveControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Heating from Project against the box stand-in: each thermostat family's own control (KNX, X3D,
 * Z-Wave, Nest, Netatmo, BTicino, universal bus, virtual with its parameters), radiators, central
 * heating and air conditioning, and the setpoint's bounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class HeatingControlTest extends ControlTestBase {

    /**
     * State class of the heating mode, shared by the KNX thermostat, Netatmo thermostat and
     * radiator tests; its values are strings such as HEATMODE_CONFORT and HEATMODE_ECO.
     */
    private static final String HEAT_MODE = "CLSID-STATE-HEATMODE";
    /**
     * State class of a thermostat's setpoint; the box keeps it as a decimal string such as "21" or
     * "29.5", so tests parse it with Double.parseDouble before comparing numbers.
     */
    private static final String SETPOINT = "CLSID-STATE-SETPOINT-TEMPERATURE";

    @Test
    public void theKnxThermostatsEcoButtonSetsTheEconomyModeAndTheWidgetShowsIt() throws Exception {
        // DEVC_6 is on the first page, so its widget is found under the pager without a showPage
        // call.
        startProject("USER_1", "1234");
        SmallWidgetDisp thermostat = pageWidget("DEVC_6");
        // Waiting for comfort first makes the later eco value a change the app must read back, not
        // a value it already held.
        waitForApp(thermostat, HEAT_MODE, "HEATMODE_CONFORT");
        SmallWidgetControl control = openControl(thermostat);
        assertEquals(SmallThermostatKnxControl.class, control.getClass());
        View panel = control.customView;
        panel.findViewById(R.id.ibModeEco).performClick();

        // Both sides are awaited: the box's model shows the command arrived, and the app's state
        // shows the change came back before the panel and widget are checked.
        waitForBox("DEVC_6", HEAT_MODE, "HEATMODE_ECO");
        waitForApp(thermostat, HEAT_MODE, "HEATMODE_ECO");
        assertTrue(panel.findViewById(R.id.ibModeEco).isSelected());
        assertFalse(panel.findViewById(R.id.ibModeConfort).isSelected());
        // The widget's state picture is checked by the resource id its drawable was created from,
        // read through the Robolectric shadow.
        assertEquals(R.drawable.thermo_dd_eco_off, shadowOf(thermostat.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theThermostatWidgetsEcoButtonSetsTheEconomyMode() throws Exception {
        // the KNX thermostat's full widget, on the first page
        AmbianceThermostat thermostat = placeOnFirstPage("CLSID-WIDGET-THERMOSTAT", "<thermostat><devc_key>DEVC_6</devc_key></thermostat>", AmbianceThermostat.class);

        // placeOnFirstPage has already started Project with the full widget of DEVC_6 added, so
        // the eco tap goes straight out; only the box's side is awaited here.
        thermostat.findViewById(R.id.bEco).performClick();

        waitForBox("DEVC_6", HEAT_MODE, "HEATMODE_ECO");
    }

    @Test
    public void theSetpointsPlusStopsAtTheMaximumTheBoxGivesForIt() throws Exception {
        // the setpoint is half a degree under the highest the thermostat's setpoint command takes (30)
        box.model.t.first("DEMOFeedback", "DeviceKey", "DEVC_6", "StateClsid", SETPOINT).put("Valeur", "29.5");
        // Started after the row is edited, so the app's first read of the setpoint is 29.5.
        startProject("USER_1", "1234");
        SmallWidgetDisp thermostat = pageWidget("DEVC_6");
        waitForApp(thermostat, SETPOINT, "29.5");
        View panel = openControl(thermostat).customView;

        // three taps on plus: the first reaches the maximum, the others leave it there
        press(panel.findViewById(R.id.ibPlus));
        press(panel.findViewById(R.id.ibPlus));
        press(panel.findViewById(R.id.ibPlus));
        // A whole value is shown without decimals: 29.5 + 0.5 = 30 is written "30°C", and the
        // further taps leave the text unchanged.
        assertEquals("30°C", ((TextView) panel.findViewById(R.id.tvConsigne)).getText().toString());

        // The box's value is first awaited to leave 29.5, since reading it at once could still
        // return the old setpoint; it must then equal 30 with a delta of 0, so a value past the
        // maximum such as 30.5 fails.
        AppTest.waitFor(() -> Double.parseDouble(boxValue("DEVC_6", SETPOINT)) != 29.5);
        assertEquals(30, Double.parseDouble(boxValue("DEVC_6", SETPOINT)), 0);
    }

    @Test
    public void theKnxThermostatsPlusOutsideTheManualFunctionSetsItsSetpointWhenManualIsAlsoAllowed() throws Exception {
        // the thermostat also takes the manual command, but is not in the manual function
        box.model.t.add("DEMODeviceAction", standin.box.Soap.map("Id", "90", "DeviceKey", "DEVC_6", "Dtyp", "DEVICE",
                "ActionClsid", "CLSID-ACTION-HEATMODE-MANUAL", "PropClsid", "CLSID-DEVC-PROP-ENVIRONMENTTHERMOSTAT-VA-MANUALCONST",
                "Orderview", "5", "SiteKey", "SITE_1", "Label", "Manual"));
        // The action row is added before startProject so that Project loads it with the device's
        // other actions.
        startProject("USER_1", "1234");
        SmallWidgetDisp thermostat = pageWidget("DEVC_6");
        waitForApp(thermostat, SETPOINT, "21");
        View panel = openControl(thermostat).customView;

        press(panel.findViewById(R.id.ibPlus));

        // One press from the starting 21 must leave the box at exactly 21.5, half a degree higher.
        AppTest.waitFor(() -> Double.parseDouble(boxValue("DEVC_6", SETPOINT)) == 21.5);
    }

    @Test
    public void theX3dThermostatsComfortButtonSetsItsSixPositionSetpoint() throws Exception {
        // openInUtilityRoom starts Project, goes to the page at position 3, stores DEVC_41's strip
        // widget in the widget field and opens its control once the six-position setpoint is
        // REDUCED.
        View panel = openInUtilityRoom("DEVC_41", SmallThermostatX3dControl.class, "CLSID-STATE-SETPOINT-6POS", "REDUCED");

        // ibMode1 is the comfort button in this panel; the same id is the heat button of the
        // Z-Wave panel and the away button of the Netatmo panel.
        panel.findViewById(R.id.ibMode1).performClick();

        waitForBox("DEVC_41", "CLSID-STATE-SETPOINT-6POS", "COMFORT");
        waitForApp(widget, "CLSID-STATE-SETPOINT-6POS", "COMFORT");
        ImageView comfort = panel.findViewById(R.id.ibMode1);
        // The comfort button's picture must switch to its "on" resource once the app has read
        // COMFORT.
        assertEquals(R.drawable.thermo_x3d_selector_comfort_on, shadowOf(comfort.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.thermo_dd_presence_off, shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theZWaveThermostatsHeatButtonPutsItInHeatingMode() throws Exception {
        // Starting from OFF makes HEAT a change that must travel to the box and back.
        View panel = openInUtilityRoom("DEVC_42", SmallThermostatZWaveControl.class, "CLSID-STATE-THERM-MODE", "OFF");

        panel.findViewById(R.id.ibMode1).performClick();

        waitForBox("DEVC_42", "CLSID-STATE-THERM-MODE", "HEAT");
        waitForApp(widget, "CLSID-STATE-THERM-MODE", "HEAT");
        assertTrue(panel.findViewById(R.id.ibMode1).isSelected());
        assertEquals(R.drawable.thermo_mode_zwave_heat_off, shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theNestThermostatSwitchedOffFromItsModeSelectorNoLongerTakesASetpoint() throws Exception {
        View panel = openInUtilityRoom("DEVC_43", SmallThermostatNestControl.class, "CLSID-STATE-HVAC-MODE", "HEAT");
        // The plus button is checked enabled while heating, so its disabled state at the end can
        // only come from switching the thermostat off.
        assertTrue(panel.findViewById(R.id.ibPlus).isEnabled());

        // the first tap opens the mode selector, the second chooses "off"
        panel.findViewById(R.id.ivThermModeChaud).performClick();
        panel.findViewById(R.id.ivThermModeOff).performClick();

        waitForBox("DEVC_43", "CLSID-STATE-HVAC-MODE", "OFF");
        waitForApp(widget, "CLSID-STATE-HVAC-MODE", "OFF");
        assertFalse(panel.findViewById(R.id.ibPlus).isEnabled());
    }

    @Test
    public void theNetatmoThermostatsAwayButtonSetsTheAwayMode() throws Exception {
        // Starting in HEATMODE_PROGRAM makes the away mode a change the box must take.
        View panel = openInUtilityRoom("DEVC_44", SmallThermostatNetatmoControl.class, HEAT_MODE, "HEATMODE_PROGRAM");

        panel.findViewById(R.id.ibMode1).performClick();

        waitForBox("DEVC_44", HEAT_MODE, "HEATMODE_AWAY");
        waitForApp(widget, HEAT_MODE, "HEATMODE_AWAY");
        assertTrue(panel.findViewById(R.id.ibMode1).isSelected());
        assertEquals(R.drawable.thermo_dd_absence_knx_off, shadowOf(widget.ivWidgetState.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBticinoThermostatShowsItsOffsetSetpointAndItsAutoButtonSetsTheAutomaticFunction() throws Exception {
        View panel = openInUtilityRoom("DEVC_45", SmallThermostatBiticinoControl.class, "CLSID-STATE-THERMOSTAT-FUNCTION",
                "TERMFUNC_MANUAL");
        // the setpoint 20 with the offset +2 set on the thermostat
        assertEquals("22°C", ((TextView) panel.findViewById(R.id.tvConsigne)).getText().toString());

        // Starting in the manual function, the auto tap must reach the box as TERMFUNC_AUTO.
        panel.findViewById(R.id.ibModeAuto).performClick();

        waitForBox("DEVC_45", "CLSID-STATE-THERMOSTAT-FUNCTION", "TERMFUNC_AUTO");
        waitForApp(widget, "CLSID-STATE-THERMOSTAT-FUNCTION", "TERMFUNC_AUTO");
        assertTrue(panel.findViewById(R.id.ibModeAuto).isSelected());
        // Auto selected must also clear the manual button, so the panel shows one function.
        assertFalse(panel.findViewById(R.id.ibModeMan).isSelected());
    }

    @Test
    public void theUniversalBusThermostatsOffButtonStopsItsHeating() throws Exception {
        View panel = openInUtilityRoom("DEVC_46", SmallThermostatUnivControl.class, "CLSID-STATE-THERMOSTAT-HEAT-MODE", "HEAT");

        // ibHeatMode4 is this panel's off button; the heat button ibHeatMode1 must lose its
        // selection.
        panel.findViewById(R.id.ibHeatMode4).performClick();

        waitForBox("DEVC_46", "CLSID-STATE-THERMOSTAT-HEAT-MODE", "OFF");
        waitForApp(widget, "CLSID-STATE-THERMOSTAT-HEAT-MODE", "OFF");
        assertTrue(panel.findViewById(R.id.ibHeatMode4).isSelected());
        assertFalse(panel.findViewById(R.id.ibHeatMode1).isSelected());
    }

    @Test
    public void theVirtualThermostatsParametersDialogRaisesItsComfortSetpoint() throws Exception {
        View panel = openInUtilityRoom("DEVC_47", SmallThermostatVirtuelControl.class, "CLSID-STATE-SETPOINT-MODE-CONFORT", "21");

        // The parameters dialog opens over Project rather than inside the panel, so its plus
        // button and setpoint text are looked up from the activity once the dialog exists.
        panel.findViewById(R.id.ivParams).performClick();
        AppTest.waitFor(() -> project.findViewById(R.id.ibPlus1) != null);
        press(project.findViewById(R.id.ibPlus1));
        // 21 + 0.5 = 21.5 is shown with its decimal.
        assertEquals("21.5°C", ((TextView) project.findViewById(R.id.tvConsigne1)).getText().toString());

        waitForBox("DEVC_47", "CLSID-STATE-SETPOINT-MODE-CONFORT", "21.5");
        waitForApp(widget, "CLSID-STATE-SETPOINT-MODE-CONFORT", "21.5");
    }

    @Test
    public void theRadiatorsComfortButtonSetsItsPilotWireMode() throws Exception {
        // DEVC_7 sits in the device strip of the page at position 1, not the utility room, so
        // openInUtilityRoom's steps are done here by hand, still storing the widget field.
        startProject("USER_1", "1234");
        showPage(1);
        widget = stripWidget("DEVC_7");
        waitForApp(widget, HEAT_MODE, "HEATMODE_ECO");
        View panel = openControl(widget).customView;

        // From ECO, ibHeatMode1 sends the comfort pilot-wire mode.
        panel.findViewById(R.id.ibHeatMode1).performClick();

        waitForBox("DEVC_7", HEAT_MODE, "HEATMODE_CONFORT");
        waitForApp(widget, HEAT_MODE, "HEATMODE_CONFORT");
        assertTrue(panel.findViewById(R.id.ibHeatMode1).isSelected());
    }

    @Test
    public void theCentralHeatingsCoolButtonTurnsItToCooling() throws Exception {
        View panel = openInUtilityRoom("DEVC_48", SmallCentralThermoControl.class, "CLSID-STATE-TEMPCTRLUNIT-MODE", "TERMMODE_WARM");
        // The starting warm mode shows as selected, so the cool tap must move the selection to the
        // cool button.
        assertTrue(panel.findViewById(R.id.ivThermModeChaud).isSelected());

        panel.findViewById(R.id.ivThermModeFroid).performClick();

        waitForBox("DEVC_48", "CLSID-STATE-TEMPCTRLUNIT-MODE", "TERMMODE_COOL");
        waitForApp(widget, "CLSID-STATE-TEMPCTRLUNIT-MODE", "TERMMODE_COOL");
        assertTrue(panel.findViewById(R.id.ivThermModeFroid).isSelected());
        assertFalse(panel.findViewById(R.id.ivThermModeChaud).isSelected());
    }

    @Test
    public void theAirConditionersThirdFanButtonSetsItsHighestSpeed() throws Exception {
        View panel = openInUtilityRoom("DEVC_49", SmallClimatisationControl.class, "CLSID-STATE-CURRENT-SPEED", "1");
        // Speed 1 starts on the first fan button; the third button must send speed 3 and take the
        // selection from the first.
        assertTrue(panel.findViewById(R.id.ibClimFan1).isSelected());

        panel.findViewById(R.id.ibClimFan3).performClick();

        waitForBox("DEVC_49", "CLSID-STATE-CURRENT-SPEED", "3");
        waitForApp(widget, "CLSID-STATE-CURRENT-SPEED", "3");
        assertTrue(panel.findViewById(R.id.ibClimFan3).isSelected());
        assertFalse(panel.findViewById(R.id.ibClimFan1).isSelected());
    }
}
