/*
 * Runs scenarios and edits them through Project's screens, then checks each effect in the box's
 * model tables: DEMODevice for scenario devices, BoxScenario and BoxScenarioTask for their
 * settings and tasks, DEMOAction for actions and DEMOFeedback for device states. Each test logs in
 * with start, then reaches a screen through openEditor, openScenario or openTask; each of these
 * goes one level deeper and waits for the previous level's content. menu, pick, click, confirm and
 * closeActionMode act and then idle the main looper. The finders text, row, contentOf, picker and
 * tasksOf search the current views and fragment managers afresh on each call, so they can be used
 * inside waits.
 */
package com.belritix.ui.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.commonresourceslib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.scenario.SmallSceneDisp;
import com.belritix.ui.custom.targetactionpicker.TargetActionPickerDialogFragment;

import java.util.Map;

import net.gartania.scenario.model.ScenarioSOAPResponseEnvelope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Scenarios from Project against the box stand-in: a scenario run from its small widget and from
 * the editor's list, then the scenario editor's jobs (menu ibMenuBarScenario), each by its own
 * path, and the editor on a box too old or for a user without the right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class ScenarioEditorTest extends BoxTest {

    @Test
    public void theSceneWidgetRunsTheScenarioOnTheBox() {
        // start, from BoxTest, logs this user in and returns the activity.
        Project project = start("USER_1", "1234");
        final View root = project.getWindow().getDecorView();
        // The widget appears once the page is built; find searches the decor view's tree for a
        // view of that class.
        AppTest.waitFor(() -> AppTest.find(root, SmallSceneDisp.class) != null);
        SmallSceneDisp scene = AppTest.find(root, SmallSceneDisp.class);
        // DEVC_17 is also the key of Good night's rows, as addedAction shows.
        assertEquals("DEVC_17", scene.getDevice().getDevice_key());

        // a tap opens the scene's control, whose button runs it
        scene.performClick();
        ShadowLooper.idleMainLooper();
        // bAction is the run button of the control that the tap opened; the looper was idled so
        // the button exists.
        View run = project.findViewById(R.id.bAction);
        assertNotNull(run);
        run.performClick();

        // the box ran the scenario's tasks: the shutter went down
        AppTest.waitFor(() -> "100".equals(state("DEVC_5", "CLSID-STATE-POSITION-PERCENTAGE")));
    }

    @Test
    public void aScenarioRunsFromTheEditorsList() {
        Project project = start("USER_1", "1234");
        openEditor(project);

        // the play icon slides the row open; the button under it runs the scenario
        View row = row(project, "Good night");
        // ivAction1 slides the row open; idling lets the slide finish before the button under it
        // is looked up.
        row.findViewById(R.id.ivAction1).performClick();
        ShadowLooper.idleMainLooper();
        // The row is looked up again, so the button is taken from the views shown after the slide.
        row(project, "Good night").findViewById(R.id.bAction3).performClick();

        AppTest.waitFor(() -> "100".equals(state("DEVC_5", "CLSID-STATE-POSITION-PERCENTAGE")));
    }

    @Test
    public void aNewScenarioIsCreatedAndOpened() {
        Project project = start("USER_1", "1234");
        openEditor(project);
        // Device count before the add, so the wait can spot exactly one new device.
        int devices = box.model.t.all("DEMODevice").size();

        menu(project, R.id.action_add);

        // the box made the scenario, and its (empty) content opens in edit mode
        AppTest.waitFor(() -> box.model.t.all("DEMODevice").size() == devices + 1);
        // The newest scenario is taken to be the last DEMODevice row of the scenario category.
        java.util.List<Map<String, String>> scenarios = box.model.t.where("DEMODevice", "CatgClsid", "CLSID-DEVC-E-SC");
        Map<String, String> created = scenarios.get(scenarios.size() - 1);
        assertEquals("Scenariolist new", created.get("Label"));
        AppTest.waitFor(() -> project.getSupportFragmentManager().findFragmentById(R.id.fullscreenFragmentContainer) != null
                && contentOf(project) != null);
        // The content screen that opened is the created one: its SCENARIO_KEY argument is the new
        // device's Key.
        assertEquals(created.get("Key"), contentOf(project).getArguments().getString("SCENARIO_KEY"));
    }

    @Test
    public void editModeSendsTheNewLabelAndStartTypeWhenItEnds() {
        Project project = start("USER_1", "1234");
        openScenario(project, "Leaving home");

        menu(project, R.id.action_edit);
        View content = contentOf(project).getView();
        ((TextView) content.findViewById(R.id.mTextInputEditTextItemLabel)).setText("Going out");
        // bExecModeRecommencer chooses the start type that the model then stores as RESET.
        content.findViewById(R.id.bExecModeRecommencer).performClick();
        // the action mode's close button ends edit mode
        closeActionMode(project);

        // Both values are sent only when edit mode ends, so both are awaited after the action mode
        // is closed.
        AppTest.waitFor(() -> "Going out".equals(box.model.t.first("DEMODevice", "Key", "DEVC_LEAVE").get("Label"))
                && "RESET".equals(scenario("DEVC_LEAVE").get("StartType")));
    }

    @Test
    public void aScenarioIsDeletedAfterConfirmation() {
        Project project = start("USER_1", "1234");
        openScenario(project, "Leaving home");

        menu(project, R.id.action_remove);
        // The remove item asks first, and confirm taps the confirmation's positive button.
        confirm();

        AppTest.waitFor(() -> box.model.t.first("DEMODevice", "Key", "DEVC_LEAVE") == null);
        // the reloaded list no longer has it, and the editor is back at the list
        AppTest.waitFor(() -> contentOf(project) == null && text(editor(project), "Good night") != null);
        // Good night is awaited first so that the list has been reloaded; only then does the
        // missing Leaving home show the removal.
        assertNull(text(editor(project), "Leaving home"));
    }

    @Test
    public void theEyeOfALivingScenarioHidesIt() {
        Project project = start("USER_1", "1234");
        openEditor(project);

        // the first row opens the living scenarios, whose eye switches one's visibility
        click(text(editor(project), "Living scenarios"));
        // listShowsLiving holds once the editor's own back stack has one entry and Good night is
        // shown without Leaving home.
        AppTest.waitFor(() -> listShowsLiving(project));
        // On this list ivAction1 is the eye, which toggles visibility instead of sliding the row
        // open.
        row(project, "Good night").findViewById(R.id.ivAction1).performClick();

        // Visible becomes 0 in BoxScenario for DEVC_17, Good night's key.
        AppTest.waitFor(() -> "0".equals(scenario("DEVC_17").get("Visible")));
    }

    @Test
    public void aVisibilityReplyOfFalseIsNoSuccess() throws Exception {
        // A SetVisibilityResponse whose return element is false.
        String reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:SetVisibilityResponse xmlns:ns2=\"http://Scenario.ws.standin/\"><return>false</return></ns2:SetVisibilityResponse>"
                + "</soap:Body></soap:Envelope>";
        // Parsed with Simple XML's Persister and AnnotationStrategy; the same envelope with true
        // must count as successful, so only the return value decides.
        assertFalse(new Persister(new AnnotationStrategy()).read(ScenarioSOAPResponseEnvelope.class, reply).isSuccessful());
        assertTrue(new Persister(new AnnotationStrategy()).read(ScenarioSOAPResponseEnvelope.class, reply.replace("false", "true")).isSuccessful());
    }

    @Test
    public void thePickerAddsATaskWithTheChosenDeviceAction() {
        Project project = start("USER_1", "1234");
        openScenario(project, "Leaving home");
        menu(project, R.id.action_edit);

        // in edit mode the edit button opens the picker: target type, category, device, action
        project.findViewById(R.id.fabEdit).performClick();
        pick(project, "Devices");
        pick(project, "Shutters and doors");
        pick(project, "Shutter");
        pick(project, "Position");
        View ok = picker(project).getView().findViewById(R.id.bValid);
        // OK must be enabled once the action is picked.
        assertTrue(ok.isEnabled());
        ok.performClick();

        // the box stored the action and the scenario's new task, which the list then shows
        AppTest.waitFor(() -> box.model.t.where("BoxScenarioTask", "ScenarioKey", "DEVC_LEAVE").size() == 3);
        Map<String, String> task = box.model.t.where("BoxScenarioTask", "ScenarioKey", "DEVC_LEAVE").get(2);
        Map<String, String> action = box.model.t.first("DEMOAction", "ActionKey", task.get("ActionKey"));
        assertEquals("DEVC_5", action.get("TargetKey"));
        assertEquals("CLSID-ACTION-VALUE", action.get("ActionClsid"));
        // The list shows the new task under its device's label.
        AppTest.waitFor(() -> text(editor(project), "Shutter") != null);

        // the new task's parameter, set on its screen, reaches the box, and running the scenario applies it
        click(text(editor(project), "Shutter"));
        AppTest.waitFor(() -> project.findViewById(R.id.mButtonPlus) != null);
        // One plus step must leave 1 in the action's value argument, which Soap.arg reads from
        // Data by name.
        project.findViewById(R.id.mButtonPlus).performClick();
        AppTest.waitFor(() -> "1".equals(standin.box.Soap.arg(action.get("Data"), "value")));
        // The two backs leave the task screen and then the scenario, returning to the editor's
        // list; each back is idled so the next screen is shown.
        project.onBackPressed();
        ShadowLooper.idleMainLooper();
        project.onBackPressed();
        ShadowLooper.idleMainLooper();
        row(project, "Leaving home").findViewById(R.id.ivAction1).performClick();
        ShadowLooper.idleMainLooper();
        row(project, "Leaving home").findViewById(R.id.bAction3).performClick();
        // Running the scenario now applies the new task: the shutter's position becomes the 1 set
        // above.
        AppTest.waitFor(() -> "1".equals(state("DEVC_5", "CLSID-STATE-POSITION-PERCENTAGE")));
    }

    @Test
    public void aTaskDroppedOnAnotherTakesItsOffsetAndOrder() {
        Project project = start("USER_1", "1234");
        openScenario(project, "Leaving home");
        // The tasks load after the screen does; the dimmer's label shows that they are listed.
        AppTest.waitFor(() -> text(contentOf(project).getView(), "Dimmer") != null);
        menu(project, R.id.action_edit);

        // the dimmer's task is dropped onto the ceiling light's (Robolectric gives the drag-drop
        // manager no real drag; on a drop it calls the adapter's onMoveItem, as here)
        ScenarioContentListAdapter adapter = tasksOf(project);
        // position gives each task's adapter index from its task key, and -1 when no row has it.
        adapter.onMoveItem(position(adapter, "TASK_LEAVE_2"), position(adapter, "TASK_3"));

        // Dropped onto TASK_3, the dimmer's task takes its offset 0 and order 0, which pushes
        // TASK_3's order to 1.
        AppTest.waitFor(() -> "0".equals(task("TASK_LEAVE_2").get("Offset")) && "0".equals(task("TASK_LEAVE_2").get("OrderView")));
        assertEquals("1", task("TASK_3").get("OrderView"));
    }

    @Test
    public void aTaskDroppedUpwardOnASectionHeaderJoinsTheSectionAbove() {
        Project project = start("USER_1", "1234");
        openScenario(project, "Leaving home");
        AppTest.waitFor(() -> text(contentOf(project).getView(), "Dimmer") != null);
        menu(project, R.id.action_edit);

        // the dimmer's task (at 60 s) is dropped onto its own section's header: it lands above
        // that header, after the ceiling light's task, so it takes the ceiling light's offset
        ScenarioContentListAdapter adapter = tasksOf(project);
        int from = position(adapter, "TASK_LEAVE_2");
        // The row just above must be the section header, so that the drop lands on it.
        assertTrue(adapter.getItem(from - 1).isSectionHeader());
        adapter.onMoveItem(from, from - 1);

        AppTest.waitFor(() -> "0".equals(task("TASK_LEAVE_2").get("Offset")));
    }

    @Test
    public void aTasksOffsetIsSetWithTheDurationPicker() {
        Project project = start("USER_1", "1234");
        openTask(project, "Leaving home", "Ceiling light");

        // click climbs to the clickable parent of the offset field, which opens the duration
        // dialog.
        click(project.findViewById(R.id.mTextInputEditTextOffsetLabel));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.mMinute)).setValue(2);
        ((android.widget.NumberPicker) dialog.findViewById(R.id.mSecond)).setValue(30);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // 2 minutes and 30 seconds are stored as an offset in seconds: 2 * 60 + 30 = 150.
        AppTest.waitFor(() -> "150".equals(task("TASK_3").get("Offset")));
    }

    @Test
    public void aTasksParameterIsSentWhenChanged() {
        Project project = start("USER_1", "1234");
        openTask(project, "Leaving home", "Dimmer");
        AppTest.waitFor(() -> project.findViewById(R.id.mButtonPlus) != null);

        project.findViewById(R.id.mButtonPlus).performClick();

        // One plus step must leave 31 in ACTION_LEAVE_2's value argument.
        AppTest.waitFor(() -> "31".equals(standin.box.Soap.arg(box.model.t.first("DEMOAction", "ActionKey", "ACTION_LEAVE_2").get("Data"), "value")));
    }

    @Test
    public void aTasksActionIsReplacedFromThePicker() {
        Project project = start("USER_1", "1234");
        openTask(project, "Leaving home", "Ceiling light");

        // the action field opens the picker on the device's actions
        click(project.findViewById(R.id.mTextInputEditTextActionLabel));
        // The picker opens straight on the device's actions, so one pick chooses On.
        pick(project, "On");
        picker(project).getView().findViewById(R.id.bValid).performClick();

        // The task gets a new action key instead of ACTION_3 being changed in place, so the wait
        // is on the key.
        AppTest.waitFor(() -> !"ACTION_3".equals(task("TASK_3").get("ActionKey")));
        Map<String, String> action = box.model.t.first("DEMOAction", "ActionKey", task("TASK_3").get("ActionKey"));
        assertEquals("DEVC_1", action.get("TargetKey"));
        assertEquals("CLSID-ACTION-ON", action.get("ActionClsid"));
    }

    @Test
    public void aTaskIsRemovedFromItsScreen() {
        Project project = start("USER_1", "1234");
        openTask(project, "Leaving home", "Ceiling light");

        // On the task's screen the remove item deletes without any confirmation, unlike removing a
        // scenario.
        menu(project, R.id.action_remove);

        AppTest.waitFor(() -> task("TASK_3") == null);
        // Afterwards the scenario's content screen is shown again.
        AppTest.waitFor(() -> contentOf(project) != null);
    }

    @Test
    public void theWizardAddsALivingActionForEachChosenTarget() {
        Project project = start("USER_1", "1234");
        // a living scenario in edit mode offers the wizard: a living action, its targets, then OK
        openWizard(project);
        pick(project, "Switch lights on");
        pick(project, "Devices");
        pick(project, "Ceiling light");
        pick(project, "Dimmer");
        // Clicked twice: the first click leads on to a further step, as the date test shows, and
        // idling lets that step appear before the second click.
        View next = picker(project).getView().findViewById(R.id.bValid);
        next.performClick();
        ShadowLooper.idleMainLooper();
        next.performClick();

        // Good night has two tasks, so two targets make four; the last task targets DEVC_2, the
        // target picked second, so tasks follow the picking order.
        Map<String, String> action = addedAction(4);
        assertEquals("DEVC_2", action.get("TargetKey"));
        assertEquals("CLSID-ACTION-ON", action.get("ActionClsid"));
    }

    @Test
    public void theWizardSendsTheZonedDateChosenForALivingAction() {
        // A living action with one ZONED_DATE parameter, so the wizard shows a date picker after
        // the targets.
        box.model.t.add("BoxLivingAction", standin.box.Soap.map("Clsid", "CLSID-LIVING-ACTION-LIGHTS-ON-AT", "Label", "Switch lights on at",
                "TargetTypes", "DEVICE", "CatgClsid", "CLSID-DEVC-A-EC", "ActionClsid", "CLSID-ACTION-ON",
                "Parameters", "<actionType name=\"ON\"><parameter label=\"At\" name=\"at\" type=\"ZONED_DATE\"></parameter></actionType>",
                "Data", "<Args><Arg name=\"at\" value=\"2025/03/10 08:00:00 +60\"/></Args>"));
        Project project = start("USER_1", "1234");
        openWizard(project);
        pick(project, "Switch lights on at");
        pick(project, "Devices");
        pick(project, "Ceiling light");
        View next = picker(project).getView().findViewById(R.id.bValid);
        next.performClick();
        ShadowLooper.idleMainLooper();

        // June 20th on the parameter's date picker (whose months count from 0), sent after its delay
        AppTest.waitFor(() -> picker(project).getView().findViewById(R.id.mDatePicker) != null);
        ((android.widget.DatePicker) picker(project).getView().findViewById(R.id.mDatePicker)).updateDate(2025, 5, 20);
        // One second of real time passes before the last click, for the delay noted above.
        long sent = System.currentTimeMillis() + 1000;
        AppTest.waitFor(() -> System.currentTimeMillis() >= sent);
        next.performClick();

        // Good night's two tasks plus the one target make three.
        String at = standin.box.Soap.arg(addedAction(3).get("Data"), "at");
        // The month, given counting from 0, is sent counting from 1 without a leading zero (5
        // becomes 6); the time and zone after the date are not checked.
        assertTrue(at, at.startsWith("2025/6/20 "));
    }

    @Test
    public void onABoxTooOldALivingScenarioCannotBeEdited() {
        // The box reports version 140, which counts as too old here; it is set before start so
        // that it is in place when the app connects.
        box.model.info().put("Version", "140");
        Project project = start("USER_1", "1234");
        openScenario(project, "Good night");

        Toolbar toolbar = (Toolbar) AppTest.find(project.getWindow().getDecorView(), Toolbar.class);
        // The edit item is hidden and the wizard button invisible for the living scenario Good
        // night.
        assertFalse(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        assertEquals(View.INVISIBLE, project.findViewById(R.id.fabWizard).getVisibility());
        // the user's own scenario stays editable
        project.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(text(editor(project), "Leaving home"));
        // The edit item may be null while the new content's menu is being built, hence the null
        // check before isVisible.
        AppTest.waitFor(() -> contentOf(project) != null && toolbar.getMenu().findItem(R.id.action_edit) != null
                && toolbar.getMenu().findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void aUserWithoutTheScenarioRightHasNoEditor() {
        // USER_2 logs in with an empty password.
        Project project = start("USER_2", "");

        View button = project.findViewById(com.belritix.designstudiolib.R.id.ibMenuBarScenario);
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        // Neither the hidden button's click nor a direct manageActionBarScenario call may open the
        // editor, which is looked up by its TAG.
        project.manageActionBarScenario();
        ShadowLooper.idleMainLooper();
        assertNull(project.getSupportFragmentManager().findFragmentByTag(ScenarioEditorDialogFragment.TAG));
    }

    // ---- helpers

    /** The menu button opens the editor; its list shows the user's scenarios. */
    private void openEditor(Project project) {
        View button = project.findViewById(com.belritix.designstudiolib.R.id.ibMenuBarScenario);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Good night listed marks the editor's list as loaded.
        AppTest.waitFor(() -> text(editor(project), "Good night") != null);
    }

    /** Opens the editor, then the scenario with this label; its tasks are shown. */
    private void openScenario(Project project, String label) {
        openEditor(project);
        click(text(editor(project), label));
        // More than one child in the tasks' RecyclerView means the list holds more than one row.
        AppTest.waitFor(() -> contentOf(project) != null && contentOf(project).getView() != null
                && AppTest.find(contentOf(project).getView(), android.support.v7.widget.RecyclerView.class).getChildCount() > 1);
    }

    private void openWizard(Project project) {
        openScenario(project, "Good night");
        menu(project, R.id.action_edit);
        View wizard = project.findViewById(R.id.fabWizard);
        // The wizard button turns visible once edit mode starts on the living scenario.
        AppTest.waitFor(() -> wizard.getVisibility() == View.VISIBLE);
        wizard.performClick();
    }

    /** The action of the last task of Good night, once the scenario has this many tasks. */
    private Map<String, String> addedAction(int tasks) {
        AppTest.waitFor(() -> box.model.t.where("BoxScenarioTask", "ScenarioKey", "DEVC_17").size() == tasks);
        // The last task in where's order is taken as the newest.
        Map<String, String> task = box.model.t.where("BoxScenarioTask", "ScenarioKey", "DEVC_17").get(tasks - 1);
        return box.model.t.first("DEMOAction", "ActionKey", task.get("ActionKey"));
    }

    private boolean listShowsLiving(Project project) {
        ScenarioEditorDialogFragment editor = (ScenarioEditorDialogFragment) project.getSupportFragmentManager().findFragmentById(R.id.fullscreenFragmentContainer);
        // getFM is the editor's own fragment manager; its single back stack entry marks the living
        // scenarios list, opened over the main list.
        return editor.getFM().getBackStackEntryCount() == 1 && text(editor(project), "Good night") != null
                && text(editor(project), "Leaving home") == null;
    }

    /** The picker shown, in the activity's fragments or in those of a screen that opened it. */
    private static TargetActionPickerDialogFragment picker(Project project) {
        return picker(project.getSupportFragmentManager());
    }

    private static TargetActionPickerDialogFragment picker(android.support.v4.app.FragmentManager fm) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (f instanceof TargetActionPickerDialogFragment) {
                return (TargetActionPickerDialogFragment) f;
            }
            // Searches depth first, from each fragment into its children; null entries and
            // fragments that are not added are skipped.
            TargetActionPickerDialogFragment inner = f == null || !f.isAdded() ? null : picker(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the picker's row with this label, once it is listed. */
    private static void pick(Project project, String label) {
        // The picker is looked up afresh on each call of the wait, because a step may show a new
        // one.
        AppTest.waitFor(() -> picker(project) != null && picker(project).getView() != null && text(picker(project).getView(), label) != null);
        click(text(picker(project).getView(), label));
        ShadowLooper.idleMainLooper();
    }

    private static void closeActionMode(Project project) {
        // The action mode's close button is found by its resource name in the app's package.
        int id = project.getResources().getIdentifier("action_mode_close_button", "id", project.getPackageName());
        View close = project.getWindow().getDecorView().findViewById(id);
        assertNotNull(close);
        close.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the positive button of the confirmation shown last. */
    private static void confirm() {
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog shown last is the confirmation, cast to the support AlertDialog.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the nearest clickable view holding this one. */
    private static void click(View v) {
        assertNotNull(v);
        // Climbs from the view to the first view with a click listener, so tapping a label taps
        // its row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private Map<String, String> scenario(String key) {
        return box.model.t.first("BoxScenario", "ScenarioKey", key);
    }

    /** Opens a scenario, then its task on this target; the task's screen shows its action. */
    private void openTask(Project project, String scenario, String target) {
        openScenario(project, scenario);
        // The task's row is awaited, since the tasks load after the screen does.
        AppTest.waitFor(() -> text(contentOf(project).getView(), target) != null);
        click(text(contentOf(project).getView(), target));
        // A filled-in action label marks the task's screen as loaded.
        AppTest.waitFor(() -> project.findViewById(R.id.mTextInputEditTextActionLabel) != null
                && ((TextView) project.findViewById(R.id.mTextInputEditTextActionLabel)).getText().length() > 0);
    }

    private Map<String, String> task(String key) {
        return box.model.t.first("BoxScenarioTask", "TaskKey", key);
    }

    private ScenarioContentListAdapter tasksOf(Project project) {
        android.support.v7.widget.RecyclerView list = AppTest.find(contentOf(project).getView(), android.support.v7.widget.RecyclerView.class);
        // The drag library wraps the list's adapter; findWrappedAdapter unwraps it to the
        // scenario's own adapter, whose onMoveItem the tests call.
        return com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ScenarioContentListAdapter.class);
    }

    private static int position(ScenarioContentListAdapter adapter, String taskKey) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Section headers carry no task and are skipped.
            if (adapter.getItem(i).getTask() != null && taskKey.equals(adapter.getItem(i).getTask().getTask_key())) {
                return i;
            }
        }
        return -1;
    }

    private ScenarioContentListFragment contentOf(Project project) {
        ScenarioEditorDialogFragment editor = (ScenarioEditorDialogFragment) project.getSupportFragmentManager().findFragmentById(R.id.fullscreenFragmentContainer);
        // mContentFrame holds the screen on top of the editor's stack, so any other kind of screen
        // gives null.
        Object screen = editor == null ? null : editor.getFM().findFragmentById(R.id.mContentFrame);
        return screen instanceof ScenarioContentListFragment ? (ScenarioContentListFragment) screen : null;
    }

    /** Taps a menu item of the editor's toolbar (the action bar while the editor is shown). */
    private void menu(Project project, int id) {
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) AppTest.find(project.getWindow().getDecorView(), Toolbar.class);
        // performIdentifierAction returns false when no item has the id, which fails the test.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** What the editor shows, full screen over the page. */
    private static View editor(Project project) {
        // The full-screen container's view, searched by text and row.
        return project.findViewById(com.belritix.designstudiolib.R.id.fullscreenFragmentContainer);
    }

    /** The list row that shows this label. */
    private static View row(Project project, String label) {
        View v = text(editor(project), label);
        assertNotNull(label, v);
        // Climbs to the direct child of the RecyclerView, which is the row itself.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView text(View view, String text) {
        // Matches the whole text exactly and only among views shown, so a hidden copy of a label
        // is passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth first, and the first match is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String state(String device, String state) {
        // Same lookup as the model's DEMOFeedback row, for any device and state; the row must
        // exist.
        return box.model.t.first("DEMOFeedback", "DeviceKey", device, "StateClsid", state).get("Valeur");
    }
}
