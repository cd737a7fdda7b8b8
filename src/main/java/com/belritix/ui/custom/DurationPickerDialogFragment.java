/*
 * Lets the user pick an hours-minutes-seconds offset with three number pickers and turns it into a
 * total in seconds. The dialog is built either from a plain offset or from a scenario key and task
 * key; with keys, the start value is read from the matching task in ScenarioDataLoader, and OK
 * writes the new offset into that task, sends a SetOffsetRequest and notifies ScenarioData. From
 * onCreateDialog to onDestroyView the dialog observes ScenarioData and, on DATA_CHANGED, runs
 * loadData on the main thread. A registered OnChangeListener receives the total on OK in both
 * modes.
 */
package com.belritix.ui.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.scenario.ScenarioTaskDescriptor;

import net.gartania.scenario.request.SetOffsetRequest;

/**
 * La boite de dialog qui permet de choisir un offset pour une tâche de scénario
 */
public class DurationPickerDialogFragment extends DialogFragment implements Observer {

    /**
     * Static counter shared by every instance; each onCreateDialog copies its current value into
     * mToken, then increments it.
     */
    public static int token = 0;
    @BindView(R.id.mHour)
    NumberPicker mHour;
    @BindView(R.id.mMinute)
    NumberPicker mMinute;
    @BindView(R.id.mSecond)
    NumberPicker mSecond;
    private int mToken;
    private String scenarioKey;
    private String taskKey;
    private OnChangeListener mListener;
    /**
     * Comes from the arguments or saved state; getOffsetInSeconds overwrites it with the pickers'
     * total, and onSaveInstanceState stores it.
     */
    private int offsetInSeconds;

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /**
     * Plain-offset mode: scenarioKey stays null, so OK only reports the value to the listener and
     * sends nothing.
     */
    public static DurationPickerDialogFragment newInstance(int offsetInSeconds) {
        DurationPickerDialogFragment f = new DurationPickerDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt("OFFSET", offsetInSeconds);
        f.setArguments(args);
        return f;
    }

    /**
     * Task mode: no offset is passed, so OFFSET read from the arguments is 0, and onCreateDialog
     * takes the start value from the task instead.
     */
    public static DurationPickerDialogFragment newInstance(String scenarioKey, String taskKey) {
        DurationPickerDialogFragment f = new DurationPickerDialogFragment();
        Bundle args = new Bundle(2);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putString("TASK_KEY", taskKey);
        f.setArguments(args);
        return f;
    }

    /**
     * Saves all three values so a recreated dialog gets them back; onCreateDialog reads this state
     * after the arguments, so it takes precedence.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("SCENARIO_KEY", scenarioKey);
        outState.putString("TASK_KEY", taskKey);
        outState.putInt("OFFSET", offsetInSeconds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Belritix_Dialog_Alert);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            scenarioKey = getArguments().getString("SCENARIO_KEY");
            taskKey = getArguments().getString("TASK_KEY");
            offsetInSeconds = getArguments().getInt("OFFSET");
        }

        if (savedInstanceState != null) {
            scenarioKey = savedInstanceState.getString("SCENARIO_KEY");
            taskKey = savedInstanceState.getString("TASK_KEY");
            offsetInSeconds = savedInstanceState.getInt("OFFSET");
        }

        mToken = token++;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-OFFSET}", getActivity()))
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The task is looked up only once the scenario list is loaded;
                                // otherwise nothing is sent, but the listener below still receives
                                // the value.
                                if (scenarioKey != null && ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                                    ScenarioDataLoader.getInstance().getScenario(scenarioKey);
                                    List<ScenarioTaskDescriptor> tasks = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);
                                    ScenarioTaskDescriptor taskDescriptor = null;
                                    if (tasks != null) {
                                        for (ScenarioTaskDescriptor task : tasks) {
                                            if (task.getTask_key().equals(taskKey)) {
                                                taskDescriptor = task;
                                                break;
                                            }
                                        }
                                    }
                                    // If no task matches taskKey, nothing is sent or notified.
                                    if (taskDescriptor != null) {
                                        // The cached task is updated first, so the request and the
                                        // cache carry the same value; notifyDataChanged then lets
                                        // observers, this dialog included, reload.
                                        taskDescriptor.setOffsetInSeconds(getOffsetInSeconds());
                                        SetOffsetRequest.executeAsync(new SetOffsetRequest.SetOffsetArgs(taskDescriptor.getScenario_key(), taskDescriptor.getTask_key(), taskDescriptor.getOffsetInSeconds()));
                                        ScenarioData.getInstance().notifyDataChanged();
                                    }
                                }
                                if (mListener != null) {
                                    mListener.onOffsetChanged(getOffsetInSeconds());
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

        LayoutInflater li = getActivity().getLayoutInflater();
        View rootView = li.inflate(R.layout.duration_picker_dialog_fragment, null);
        ButterKnife.bind(this, rootView);
        // Hours range from 0 to 23 and minutes and seconds from 0 to 59, each wrapping around;
        // blocking descendant focus keeps the pickers' text field from taking focus.
        mHour.setMinValue(0);
        mHour.setMaxValue(23);
        mHour.setWrapSelectorWheel(true);
        mHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        mMinute.setWrapSelectorWheel(true);
        mMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mSecond.setMinValue(0);
        mSecond.setMaxValue(59);
        mSecond.setWrapSelectorWheel(true);
        mSecond.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // When the task is found, its stored offset replaces the value from the arguments or saved
        // state.
        int tOffset = offsetInSeconds;
        if (scenarioKey != null) {
            List<ScenarioTaskDescriptor> tasks = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);
            ScenarioTaskDescriptor taskDescriptor = null;
            if (tasks != null) {
                for (ScenarioTaskDescriptor task : tasks) {
                    if (task.getTask_key().equals(taskKey)) {
                        taskDescriptor = task;
                        break;
                    }
                }
            }
            if (taskDescriptor != null) {
                tOffset = taskDescriptor.getOffsetInSeconds();
            }
        }

        // Integer division already truncates, so Math.floor changes nothing; e.g. 3725 gives h =
        // 1, remainder 125, m = 2, seconds 5.
        int h = (int) Math.floor(tOffset / 3600);
        tOffset = tOffset - h * 3600;
        int m = (int) Math.floor(tOffset / 60);
        tOffset = tOffset - m * 60;
        mHour.setValue(h);
        mMinute.setValue(m);
        mSecond.setValue(tOffset);

        // Removed again in onDestroyView; java.util.Observable ignores a second add of the same
        // observer.
        ScenarioData.getInstance().addObserver(this);

        // loadData only starts loading when the scenario list or the task list is missing.
        loadData();

        builder.setView(rootView);

        return builder.create();
    }

    /**
     * Reads the three pickers, stores the sum in offsetInSeconds and returns it, e.g. 1 h 2 min 5
     * s gives 3725. The pickers must be bound, so this works only after onCreateDialog.
     */
    private int getOffsetInSeconds() {
        int tOffset = mSecond.getValue();
        int h = mHour.getValue();
        int m = mMinute.getValue();
        this.offsetInSeconds = tOffset + m * 60 + h * 3600;
        return offsetInSeconds;
    }

    @Override
    public void onDestroyView() {
        ScenarioData.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }

        if (data != null && data.equals(ScenarioData.DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                loadData();
            } else {
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            }
        }
    }

    private void onDataUpdated() {
        if (scenarioKey != null && ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
            ScenarioDataLoader.getInstance().getScenario(scenarioKey);
            List<ScenarioTaskDescriptor> tasks = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);
            if (tasks != null) {
                for (ScenarioTaskDescriptor task : tasks) {
                    if (task.getTask_key().equals(taskKey)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Advances loading one step per call: with no scenario list it loads the list, with the list
     * but no tasks for scenarioKey it loads the tasks, and only with both does it call
     * onDataUpdated. With no scenarioKey it calls onDataUpdated directly, which then returns at
     * once.
     */
    private void loadData() {
        if (scenarioKey == null) {
            onDataUpdated();
        } else {
            if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {
                    onDataUpdated();
                } else {
                    ScenarioDataLoader.getInstance().loadScenarioTaskList(scenarioKey);
                }
            } else {
                ScenarioDataLoader.getInstance().loadScenarioList();
            }
        }
    }

    public interface OnChangeListener {
        void onOffsetChanged(int offset);
    }
}
