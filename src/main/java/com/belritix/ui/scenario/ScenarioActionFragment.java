/*
 * Shows and edits one task of a scenario: the scenario label, the target device, the action, the
 * offset, and one editable row per action parameter. Data comes from the shared ScenarioDataLoader
 * cache. loadData walks the chain of scenario list, task list, action descriptor and, for a single
 * LIST parameter, the target's object list. It requests whichever piece is missing and draws
 * through onDataUpdated once all are cached. ScenarioData notices re-run loadData. Parameter edits
 * are debounced for 500 ms, then sent as a SetDeviceActionDataRequest carrying the whole action's
 * data.
 */
package com.belritix.ui.scenario;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.commonresourceslib.R;
import com.belritix.commonresourceslib.R2;
import com.belritix.core.GlideCircleTransform;
import com.belritix.helpers.DimensionHelper;
import com.belritix.helpers.PictureHelper;
import com.belritix.ui.custom.DurationPickerDialogFragment;
import com.belritix.ui.custom.targetactionpicker.TargetActionPickerDialogFragment;

import core.LocaleManager;

import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.action.ActionDescriptor;
import model.action.ActionParameterData;
import model.action.ActionParameterDescriptor;
import model.core.DayEnum;
import model.core.ZonedDateDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.bticino.ThermOffsetEnum;
import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioTaskDescriptor;
import model.state.CelluleTypeEnum;
import model.state.CentralStatusStateEnum;
import model.state.CumulusStateEnum;
import model.state.DerogationStateEnum;
import model.state.EnergieModeEnum;
import model.state.ForceStateEnum;
import model.state.ForcingStateEnum;
import model.state.FrequencyTypeEnum;
import model.state.GetterTypeEnum;
import model.state.HeatTypeEnum;
import model.state.ItemDescriptor;
import model.state.PosStateEnum;
import model.state.RegulationStateEnum;
import model.state.VentiloConvectorModeStateEnum;
import model.state.VentiloConvectorTypeEnum;

import net.gartania.action.request.SetDeviceActionDataRequest;
import net.gartania.action.request.SetDeviceActionDataRequest.SetDeviceActionDataArgs;
import net.gartania.scenario.request.RemoveTaskRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

/**
 * Observer of ScenarioData that reacts only to ScenarioData.DATA_CHANGED. Every lookup below
 * matches a task by comparing taskKey with the entries of the task list of scenarioKey, both read
 * from the arguments in onCreateView.
 */
public class ScenarioActionFragment extends Fragment implements Observer {
    public static String TAG = "SCENARIO_EDITOR_ACTION_MAIN_FRAGMENT";
    /**
     * Key of the edited scenario; used for every ScenarioDataLoader task-list query and passed to
     * both picker dialogs opened from the action and offset fields.
     */
    private String scenarioKey;
    /**
     * Key of the edited task; a task is found by calling getTask_key().equals(taskKey) on each
     * entry, so a null key matches no task and nothing is drawn.
     */
    private String taskKey;
    /**
     * X centre of the circular reveal in pixels, read from TAP_POS_X and truncated to int when the
     * animation is created.
     */
    private float tapPosX;
    /**
     * Y centre of the circular reveal; a value of zero or less turns the reveal off and shows the
     * labels immediately.
     */
    private float tapPosY;
    /**
     * Host that is told on every resume and asked to handle back navigation; it stays null when
     * neither lookup in onCreateView finds an IScenarioEditorFragmentManager, and back navigation
     * then goes to the activity.
     */
    private IScenarioEditorFragmentManager mManagerListener;
    /**
     * Adapter of the parameter list, created once per view; onDataUpdated hands it a new
     * ActionDescriptor each time the data is redrawn.
     */
    private MyListAdapter mAdapterParams;

    /**
     * Root view used both as the target of the circular reveal and as the anchor of
     * sendSnackbarMessage.
     */
    @BindView(R2.id.coordinatorLayout)
    View mCoordinatorLayout;
    /**
     * Scenario name, made visible when the reveal ends or at once when no reveal runs.
     */
    @BindView(R2.id.tv_scenario_label)
    TextView tvScenarioLabel;
    @BindView(R2.id.text_view_target_label_caption)
    TextView mTextViewTargetLabelCaption;
    @BindView(R2.id.text_view_target_label)
    TextView mTextViewTargetLabel;
    /**
     * Container of the offset field, made visible at the same moment as tvScenarioLabel.
     */
    @BindView(R2.id.offset_label_container)
    View mOffsetLabelContainer;
    @BindView(R2.id.text_input_layout_offset_label)
    TextInputLayout mTextInputLayoutOffsetLabel;
    /**
     * Offset field acting as a button: clicks open DurationPickerDialogFragment instead of typing.
     */
    @BindView(R2.id.text_input_edit_text_offset_label)
    EditText mTextInputEditTextOffsetLabel;
    @BindView(R2.id.text_input_layout_action_label)
    TextInputLayout mTextInputLayoutActionLabel;
    /**
     * Action field acting as a button: clicks open TargetActionPickerDialogFragment once the task
     * is known.
     */
    @BindView(R2.id.text_input_edit_text_action_label)
    EditText mTextInputEditTextActionLabel;

    @BindView(R2.id.img_view_target_thumb)
    ImageView mTargetThumbView;

    /**
     * List of parameter rows; its height is set explicitly by onDataUpdated from per-row
     * estimates.
     */
    @BindView(R2.id.list_view_params)
    ListView mListViewParams;

    /**
     * Empty public constructor kept for re-creation by the FragmentManager; all state goes through
     * the argument Bundle built in newInstance, which survives that re-creation.
     */
    public ScenarioActionFragment() {
    }

    /**
     * Packs both keys and the tap point under the same names that onCreateView reads back; a tap Y
     * of 0 or less creates a fragment that opens without the reveal animation.
     */
    public static ScenarioActionFragment newInstance(String scenario_key, String task_key, float tapPosX, float tapPosY) {
        ScenarioActionFragment fragment = new ScenarioActionFragment();

        Bundle args = new Bundle(1);
        args.putString("SCENARIO_KEY", scenario_key);
        args.putString("TASK_KEY", task_key);
        args.putFloat("TAP_POS_X", tapPosX);
        args.putFloat("TAP_POS_Y", tapPosY);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Forwards to the activity's back handling and does nothing once the fragment is detached; the
     * remove action uses it when no host manager was found.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads the arguments, finds the host, binds views, starts the reveal, prepares the fields and
     * pickers and creates the parameter adapter. It registers with ScenarioData before the first
     * loadData, so a DATA_CHANGED raised by the loads it starts reaches update.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the keys stay null and the tap point stays 0, so the reveal is skipped
        // and no task can match.
        if (getArguments() != null) {
            scenarioKey = getArguments().getString("SCENARIO_KEY");
            taskKey = getArguments().getString("TASK_KEY");
            tapPosX = getArguments().getFloat("TAP_POS_X");
            tapPosY = getArguments().getFloat("TAP_POS_Y");
        }

        // Host lookup in order: first a fragment registered under ScenarioEditorDialogFragment.TAG
        // in this fragment's manager, then the parent fragment. The first one implementing
        // IScenarioEditorFragmentManager is kept.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment targetFragment = fm.findFragmentByTag(ScenarioEditorDialogFragment.TAG);
            if (targetFragment instanceof IScenarioEditorFragmentManager) {
                this.mManagerListener = (IScenarioEditorFragmentManager) targetFragment;
            }
        }
        // The parent is consulted only when the tag lookup found nothing that implements the
        // interface.
        if (this.mManagerListener == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof IScenarioEditorFragmentManager) {
                this.mManagerListener = (IScenarioEditorFragmentManager) parentFragment;
            }
        }

        // Inflated without attaching to the container, which only supplies layout parameters; the
        // caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_scenario_action, container, false);

        // Init view
        ButterKnife.bind(this, view);

        // The circular reveal needs API 21 (LOLLIPOP) and a positive tap Y; otherwise the else
        // branch shows the labels at once.
        if (tapPosY > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal cannot start before the view has a size, so it waits for the first layout
            // pass.
            mCoordinatorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    // Removes itself before animating, so later layout changes, such as the
                    // parameter list being resized, do not start the reveal again.
                    v.removeOnLayoutChangeListener(this);
                    // The radius grows from 0 to the larger side of the view around the tap point.
                    // For example, a 1080 by 1920 pixel view ends at radius 1920 after 300 ms.
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(v, (int) tapPosX, (int) tapPosY, 0, Math.max(v.getWidth(), v.getHeight()));
                    anim.setDuration(300);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The labels appear only once the reveal has finished.
                            tvScenarioLabel.setVisibility(View.VISIBLE);
                            mOffsetLabelContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();
                }
            });
        } else{
            // Without a reveal the labels become visible immediately.
            tvScenarioLabel.setVisibility(View.VISIBLE);
            mOffsetLabelContainer.setVisibility(View.VISIBLE);
        }

        // Init on action bar
        setHasOptionsMenu(true);
        // The cast requires the host activity to be an AppCompatActivity; the title is set only
        // when that activity has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}",  inflater.getContext()));
        }

        // Hint animation is off while the fields are still empty. onDataUpdated turns it back on
        // after filling them, so the first fill does not animate the floating hints.
        mTextInputLayoutActionLabel.setHintAnimationEnabled(false);
        mTextInputLayoutOffsetLabel.setHintAnimationEnabled(false);

        mTextViewTargetLabelCaption.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DEVICE}",  inflater.getContext()));

        mTextInputLayoutActionLabel.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}",  inflater.getContext()));
        mTextInputLayoutOffsetLabel.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-OFFSET}",  inflater.getContext()));

        // A dropdown arrow is drawn at the end of both fields, marking them as pickers rather than
        // text inputs.
        mTextInputEditTextOffsetLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_drop_down_white_24dp, null), null);
        mTextInputEditTextActionLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_drop_down_white_24dp, null), null);

        // Set On Item Click Listener
        mTextInputEditTextActionLabel.setClickable(true);
        // Opens the action picker only when this scenario's task list is cached and still contains
        // taskKey; otherwise the tap is silently ignored.
        mTextInputEditTextActionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {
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
                        TargetActionPickerDialogFragment fragment = TargetActionPickerDialogFragment.newInstance(scenarioKey, taskKey);
                        fragment.show(getFragmentManager(), null);
                    }
                }
            }
        });

        // Set On Item Click Listener
        mTextInputEditTextOffsetLabel.setClickable(true);
        mTextInputEditTextOffsetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset picker opens with no loaded-data check and receives the same two keys
                // as the action picker.
                DurationPickerDialogFragment fragment = DurationPickerDialogFragment.newInstance(scenarioKey, taskKey);
                fragment.show(getFragmentManager(), null);
            }
        });

        // Init listView params
        mAdapterParams = new MyListAdapter(inflater.getContext());
        // The adapter starts without an action, so the list is empty until onDataUpdated calls
        // setAction.
        mListViewParams.setAdapter(mAdapterParams);

        // This registration pairs with deleteObserver in onDestroyView; leaving either out would
        // let update touch a view that no longer exists or miss data changes.
        ScenarioData.getInstance().addObserver(this);
        // First pass of the load chain; each later pass is started by update.
        loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host is told every time this fragment resumes, including on return from the picker
        // dialogs, not only on creation.
        if (this.mManagerListener != null) {
            this.mManagerListener.onShowAction();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is destroyed, so update no longer reaches views being torn
        // down.
        ScenarioData.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating this menu, so only this fragment's
        // items show.
        menu.clear();

        inflater.inflate(R.menu.scenario_content_action_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Localize menu titles
        MenuItem item = menu.findItem(R.id.action_remove);
        // Only the remove item is relabelled here; other titles come from the menu resource.
        if (item != null) {
            item.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}", getContext()));
        }
    }

    /**
     * Remove sends the removal request and leaves the screen at once without waiting for the
     * response. Home is consumed only when a host manager exists; otherwise the superclass
     * decides.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_remove) {
            // Captures the key in a final local for the callback, which may run after this
            // fragment has left the screen.
            final String senario_key = this.scenarioKey;
            RemoveTaskRequest.RemoveTaskArgs args = new RemoveTaskRequest.RemoveTaskArgs(scenarioKey, taskKey);
            RemoveTaskRequest.executeAsync(args, new BaseRequest.Callback() {
                @Override
                public void onResponse(RequestArgs inArgs, RequestResponse inResponse) {
                    // The callback does not inspect inResponse, so the task list is reloaded
                    // whether or not the removal succeeded. Unloading first forces a fresh fetch
                    // instead of the cached list.
                    ScenarioDataLoader.getInstance().unloadScenarioTaskList(senario_key);
                    ScenarioDataLoader.getInstance().loadScenarioTaskList(senario_key);
                }
            });

            // Navigation happens right after the request is queued, not when it completes.
            if (mManagerListener != null) {
                mManagerListener.onBackPressed();
            } else{
                onBackPressed();
            }
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            if (mManagerListener != null) {
                mManagerListener.onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Observer callback that may arrive on any thread. loadData touches views, so it runs directly
     * on the main thread or is posted to the root view's queue.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Check activity is running
        if (getActivity() == null) return;

        // Other notices are ignored; equals is invoked on arg, so arg's own equals decides the
        // match.
        if (arg != null && arg.equals(ScenarioData.DATA_CHANGED)) {
            // Detects the main thread by comparing the main looper's thread with the current one.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                loadData();
            } else {
                // Off the main thread and without a view, the notice is dropped; the next loadData
                // comes from a later notice or a new view.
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

    /**
     * Draws the screen from the cache once loadData has found the needed pieces. Each piece still
     * missing is simply skipped, and the method never requests data itself.
     */
    private void onDataUpdated() {
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
            // The scenario label is localized through LocaleManager, using the stored label as the
            // key.
            ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(this.scenarioKey);
            if (scenario != null) {
                tvScenarioLabel.setText(LocaleManager.getLocalizedString(scenario.getLabel(), mTargetThumbView.getContext()));
            }

            // Same first-match linear search as in the click handler and loadData: the first task
            // whose key equals taskKey wins.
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
                // The target label is shown as stored, while the action label below goes through
                // LocaleManager.
                mTextViewTargetLabel.setText(taskDescriptor.getTarget_label());
                mTextInputEditTextActionLabel.setText(LocaleManager.getLocalizedString(taskDescriptor.getAction_label(), mTextInputEditTextActionLabel.getContext()));

                // The offset text is taken as the task provides it, without localization.
                mTextInputEditTextOffsetLabel.setText(taskDescriptor.getOffsetLabel());

                // Hint animation is restored only now that both fields hold text.
                mTextInputLayoutActionLabel.setHintAnimationEnabled(true);
                mTextInputLayoutOffsetLabel.setHintAnimationEnabled(true);

                // Parameters are listed only when the action descriptor is cached; otherwise the
                // list keeps its previous rows and height.
                if (ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(taskDescriptor.getAction_key())) {
                    ActionDescriptor actionDescriptor = ScenarioDataLoader.getInstance().GetActionItemDescriptor(taskDescriptor.getAction_key());
                    if (actionDescriptor != null) {
                        // Replacing the action makes the adapter rebind all rows; row heights are
                        // then estimated from the new rows.
                        mAdapterParams.setAction(actionDescriptor);

                        // Calculate list size
                        int listSize = 0;
                        // Sums a fixed height in dp per row kind, using getItemViewType so the
                        // estimate matches the holders getView will inflate. For example, one
                        // BOOLEAN (80), one SEEKBAR (120) and one ENUM (220) give 420 dp.
                        for (int i = 0; i < mAdapterParams.getCount(); i++) {
                            switch (mAdapterParams.getItemViewType(i)) {
                                case MyListAdapter.TYPE_TEXT:
                                    listSize += 90;
                                    break;
                                case MyListAdapter.TYPE_SEEKBAR:
                                    listSize += 120;
                                    break;
                                case MyListAdapter.TYPE_ENUM:
                                    listSize += 220;
                                    break;
                                case MyListAdapter.TYPE_DATETIME:
                                    listSize += 250;
                                    break;
                                case MyListAdapter.TYPE_BOOLEAN:
                                    listSize += 80;
                                    break;
                                case MyListAdapter.TYPE_LIST:
                                    listSize += 290;
                                    break;
                                case MyListAdapter.TYPE_COLOR:
                                    listSize += 220;
                                    break;
                                case MyListAdapter.TYPE_TIME:
                                    listSize += 250;
                                    break;
                                case MyListAdapter.TYPE_DATE:
                                    listSize += 250;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // An action without parameters leaves the list's layout untouched;
                        // otherwise the sum is converted to pixels and set as the list height with
                        // new LinearLayout parameters.
                        if (listSize > 0) {
                            mListViewParams.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionHelper.convertOneDpToPixel(listSize, getContext())));
                        }
                    }
                }

                // Loads the target's thumbnail by its picture key, with the scenario icon as
                // placeholder and a circular transform bound to the activity.
                PictureHelper.loadPictureFromServerByKey(mTargetThumbView.getContext(), mTargetThumbView, taskDescriptor.getTarget_picture_key(), "BASE", R.drawable.ic_ld_scenario_32dp, null, false, new GlideCircleTransform(getActivity()));
            }
        }
    }

    /**
     * Advances the load chain as far as the cache allows: a missing piece is requested and the
     * pass ends, while a complete set is drawn through onDataUpdated. Each DATA_CHANGED received
     * by update runs this again.
     */
    private void loadData() {
        // Both the scenario list and this scenario's task list must be cached; otherwise the else
        // branch requests the first missing one.
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded() && ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(this.scenarioKey)) {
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

            // A task key no longer present in the list draws nothing and requests nothing.
            if (taskDescriptor != null) {
                if (ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(taskDescriptor.getAction_key())) {
                    ActionDescriptor actionDescriptor = ScenarioDataLoader.getInstance().GetActionItemDescriptor(taskDescriptor.getAction_key());
                    if (actionDescriptor != null) {
                        if (actionDescriptor.getDescriptor() != null && actionDescriptor.getDescriptorName() != null) {
                            // Only an action with exactly one parameter whose component is "LIST"
                            // waits for the target's object list; every other shape is drawn
                            // straight away.
                            if (actionDescriptor.getDescriptor().size() == 1) {
                                ActionParameterDescriptor itemDescriptor = actionDescriptor.getDescriptor().get(0);
                                if (itemDescriptor != null && itemDescriptor.component != null && itemDescriptor.component.equals("LIST")) {
                                    // The loaded check uses target type and key, while the load
                                    // request also passes the descriptor name.
                                    if (ScenarioDataLoader.getInstance().isTargetParamObjectListLoaded(actionDescriptor.getTargetType(), actionDescriptor.getTarget_key())) {
                                        onDataUpdated();
                                    } else {
                                        // No draw on this pass: the screen, labels included, waits
                                        // until the object list is cached.
                                        ScenarioDataLoader.getInstance().loadTargetParamObjectList(actionDescriptor.getDescriptorName(), actionDescriptor.getTargetType(), actionDescriptor.getTarget_key());
                                    }
                                } else {
                                    onDataUpdated();
                                }
                            } else {
                                onDataUpdated();
                            }
                        } else {
                            onDataUpdated();
                        }
                    } else {
                        onDataUpdated();
                    }
                } else {
                    // When the action descriptor is missing it is requested, and onDataUpdated is
                    // not called on this pass, so the labels also wait.
                    ScenarioDataLoader.getInstance().loadActionItemDescriptor(taskDescriptor.getAction_key());
                }
            }
        } else {
            // The scenario list comes first; the task list is requested only once the scenario
            // list is cached.
            if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                ScenarioDataLoader.getInstance().loadScenarioTaskList(this.scenarioKey);
            } else {
                ScenarioDataLoader.getInstance().loadScenarioList();
            }
        }
    }

    /**
     * Shows a Snackbar anchored on the coordinator layout with the given duration value.
     */
    public void sendSnackbarMessage(@NonNull CharSequence message, int duration) {
        Snackbar.make(mCoordinatorLayout, message, duration).show();
    }

    /**
     * One row per parameter descriptor of the current action. Each row's layout and holder come
     * from getItemViewType, and each holder edits the matching entry of the action's data list.
     */
    private class MyListAdapter extends BaseAdapter {
        /**
         * Must cover every id below (0 to 8), because ListView requires every getItemViewType
         * result to be lower than getViewTypeCount.
         */
        private static final int TYPE_COUNT = 9;
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_SEEKBAR = 1;
        public static final int TYPE_BOOLEAN = 2;
        public static final int TYPE_COLOR = 3;
        public static final int TYPE_DATETIME = 4;
        public static final int TYPE_DATE = 5;
        public static final int TYPE_TIME = 6;
        public static final int TYPE_ENUM = 7;
        public static final int TYPE_LIST = 8;
        private final LayoutInflater inflater;
        /**
         * Null until setAction; getCount then reports no rows.
         */
        private ActionDescriptor action;

        public MyListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the action and asks the list to rebind every visible row, which also rebinds
         * recycled holders.
         */
        public void setAction(ActionDescriptor action) {
            this.action = action;
            notifyDataSetChanged();
        }

        /**
         * Chooses the row kind from the parameter type, refined by its component for INTEGER and
         * STRING. A missing descriptor and any type not listed fall back to TYPE_TEXT.
         */
        @Override
        public int getItemViewType(int position) {
            ActionParameterDescriptor itemDescriptor = this.getItem(position);
            if(itemDescriptor == null){
                return TYPE_TEXT;
            }

            GetterTypeEnum type = itemDescriptor.type;
            String component = itemDescriptor.component;

            switch (type) {
                case DOUBLE:
                    return TYPE_TEXT;
                case ZONED_DATE:
                    return TYPE_DATETIME;
                case DATE:
                    return TYPE_DATE;
                case TIME:
                    return TYPE_TIME;
                case INTEGER:
                    // The "PERCENTAGE" component always gets a seek bar, even without bounds; the
                    // seek bar then runs from 0 to 100.
                    if(component != null && component.equals("PERCENTAGE")){
                        return TYPE_SEEKBAR;
                    }
                    // Bounded integers whose span is at most 0xFF (255) also get a seek bar. Min 0
                    // and max 100 give a span of 100 and a seek bar; min 0 and max 1000 give a
                    // text field, as does a NaN bound.
                    if(!Float.isNaN(itemDescriptor.max) && !Float.isNaN(itemDescriptor.min)) {
                        if (itemDescriptor.max - itemDescriptor.min <= 0xFF) {
                            return TYPE_SEEKBAR;
                        }
                    }
                    return TYPE_TEXT;
                case STRING:
                    // "LED" strings become the color picker, "LIST" strings the object list, and
                    // every other string a text field.
                    if(component != null && component.equals("LED")){
                        return TYPE_COLOR;
                    }
                    if(component != null && component.equals("LIST")){
                        return TYPE_LIST;
                    }
                    return TYPE_TEXT;
                case BOOLEAN:
                    return TYPE_BOOLEAN;
                // Every type in this group is bound by MyItemHolderEnum. A type added here needs a
                // case with labels in both its switches, or the picker keeps its previous range
                // and nothing is sent.
                case DAY_OF_WEEK:
                case DAY_OF_MONTH:
                case POSITION_STATE:
                case FORCE_STATE:
                case FORCING_STATE:
                case THERM_MODE:
                case VENTILO_CONVECTOR_MODE:
                case VENTILO_CONVECTOR_TYPE:
                case HEAT_TYPE:
                case HEAT_MODE:
                case CUMULUS_STATE:
                case ENERGIE_MODE:
                case REGULATION_STATE:
                case DEROGATION:
                case FREQUENCY_TYPE:
                case CELLULE_TYPE:
                case THERM_FUNCTION:
                case THERM_OFFSET:
                case CENTRAL_STATUS:
                    return TYPE_ENUM;
                default:
                    return TYPE_TEXT;
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Row count is the descriptor list size, or 0 without an action or descriptor list.
         */
        @Override
        public int getCount() {
            if (this.action == null || this.action.getDescriptor() == null) return 0;
            return this.action.getDescriptor().size();
        }

        /**
         * Returns null for positions past the end instead of throwing.
         */
        @Override
        public ActionParameterDescriptor getItem(int position) {
            if (this.action != null && this.action.getDescriptor() != null && position < this.action.getDescriptor().size()) {
                return this.action.getDescriptor().get(position);
            }
            return null;
        }

        /**
         * Finds the value entry for this position's parameter by name in the action's data list.
         * It returns null when there is no data list, no name, or no entry with that name. Rows
         * without an entry show the descriptor value or default, and their sendUpdate writes
         * nothing.
         */
        public ActionParameterData getItemData(int position) {
            if (this.action == null || this.action.getData() == null) {
                return null;
            }

            String paramName = this.getItem(position).name;
            if (paramName == null) {
                return null;
            }

            // First entry with an equal name wins, so a duplicate name leaves later entries
            // unused.
            for (ActionParameterData paramData: this.action.getData()) {
                if (paramName.equals(paramData.name)) {
                    return paramData;
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the row for position, reusing convertView and its cached holder when the list
         * offers one. ListView only offers a view of the same type, so the holder read from the
         * tag matches the type chosen at inflation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyItemHolder holder = null;

            // Views are recycled: a new one is only inflated when none is given
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case TYPE_TEXT:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_edittext, parent, false);
                        holder = new MyItemHolderEditText(convertView);
                        break;
                    case TYPE_SEEKBAR:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_seekbar, parent, false);
                        holder = new MyItemHolderSeekbar(convertView);
                        break;
                    case TYPE_DATE:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_date, parent, false);
                        // Date, time and date-time layouts share MyItemHolderDateTime; which
                        // pickers the layout contains decides what it reads and writes.
                        holder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_TIME:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_time, parent, false);
                        holder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_DATETIME:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_datetime, parent, false);
                        holder = new MyItemHolderDateTime(convertView);
                        break;
                    case TYPE_ENUM:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_enum, parent, false);
                        holder = new MyItemHolderEnum(convertView);
                        break;
                    case TYPE_COLOR:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_color, parent, false);
                        holder = new MyItemHolderColor(convertView);
                        break;
                    case TYPE_BOOLEAN:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_boolean, parent, false);
                        holder = new MyItemHolderBoolean(convertView);
                        break;
                    case TYPE_LIST:
                        convertView = inflater.inflate(R.layout.action_parameter_list_item_list, parent, false);
                        holder = new MyItemHolderList(convertView);
                        break;
                }

                // Cache the holder in the view tag
                convertView.setTag(holder);
            } else {
                holder = (MyItemHolder) convertView.getTag();
            }

            // Data is looked up on every bind, so a recycled holder always receives this row's
            // entry and not its previous one.
            ActionParameterDescriptor itemDescriptor = this.getItem(position);
            ActionParameterData itemData = this.getItemData(position);

            // Assign values
            if (holder != null && itemDescriptor != null) {
                // A row without a descriptor is returned unbound and keeps whatever the holder
                // showed before.
                holder.onBindViewHolder(inflater.getContext(), this.action, itemDescriptor, itemData);
            }

            return convertView;
        }
    }

    /**
     * Base row holder that binds the caption and owns the debounce timer. Subclasses override
     * onBindViewHolder and the three hooks: sendUpdateLater calls onSendUpdateLater at once, then
     * sendUpdate and onSendUpdate after 500 ms.
     */
    static class MyItemHolder {
        /**
         * Nullable because a row layout may not contain a caption view.
         */
        @Nullable
        @BindView(R2.id.tv_caption)
        AppCompatTextView tvCaption;

        private MyItemHolder(final View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Cancels any send still pending from the previous binding first; otherwise it would fire
         * later and read this holder's widgets after they show another parameter. Subclasses call
         * this through super before binding their own widgets.
         */
        public void onBindViewHolder(final Context context, final ActionDescriptor action, ActionParameterDescriptor itemDescriptor, @Nullable ActionParameterData itemData) {
            stopSendTimer();

            if (this.tvCaption != null) {
                this.tvCaption.setText(LocaleManager.getLocalizedString(itemDescriptor.label, context));
            }
        }

        /**
         * Timer and task of the pending send; replaced by each sendUpdateLater and cancelled by
         * stopSendTimer.
         */
        @Nullable
        private Timer sendTimer;
        @Nullable
        private TimerTask sendTimerTask;

        /**
         * Cancels both; a cancelled java.util.Timer cannot schedule again, which is why
         * sendUpdateLater creates a new Timer every time.
         */
        protected void stopSendTimer() {
            if (this.sendTimer != null) {
                this.sendTimer.cancel();
            }
            if (this.sendTimerTask != null) {
                this.sendTimerTask.cancel();
            }
        }

        /**
         * Debounce: each call cancels the pending send and schedules a new one 500 ms later. Three
         * changes 200 ms apart therefore produce a single send, 500 ms after the third.
         * onSendUpdateLater runs right away on the caller's thread.
         */
        protected void sendUpdateLater(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            stopSendTimer();

            onSendUpdateLater(context, action, itemDescriptor, itemData);

            this.sendTimer = new Timer();
            this.sendTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not on the main thread.
                    sendUpdate(context, action, itemDescriptor, itemData);
                    // The visual hook is posted back to the main looper once sendUpdate has
                    // returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onSendUpdate(context, action, itemDescriptor, itemData);
                        }
                    });
                }
            };
            this.sendTimer.schedule(this.sendTimerTask, 500);
        }

        /**
         * Hook run as soon as a change is queued; subclasses dim their value text here.
         */
        protected void onSendUpdateLater(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData){

        }

        /**
         * Hook run on the main thread after sendUpdate; subclasses restore the normal text color.
         */
        protected void onSendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData){

        }

        /**
         * Performs the actual write: subclasses copy the widget's value into itemData and send the
         * request. The base does nothing.
         */
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData){

        }
    }

    /**
     * Text-field row for DOUBLE values, unbounded INTEGER values, ordinary strings and any type
     * without a dedicated row.
     */
    static class MyItemHolderEditText extends MyItemHolder{
        @BindView(R2.id.text_input_layout_value)
        TextInputLayout mTextInputLayoutValue;
        @BindView(R2.id.text_input_edit_text_value)
        TextInputEditText mTextInputEditTextValue;
        /**
         * Watcher of the current binding, kept so the next binding can remove it before changing
         * the text.
         */
        private TextWatcher mTextWatcher;

        private MyItemHolderEditText(final View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);
            String value = null;

            // Value precedence shared by every holder: the data entry's value, then the
            // descriptor's value, then its default. When all are null the field is emptied.
            if(itemData != null && itemData.value != null){
                value = itemData.value;
            }else if(itemDescriptor.value != null){
                value = itemDescriptor.value;
            }else if(itemDescriptor.default_ != null){
                value = itemDescriptor.default_;
            }

            // Component "PASSWORD" masks input. Any component other than "TEXT", including null,
            // uses the person-name variation, and "TEXT" uses the plain text class.
            boolean isPassword = itemDescriptor.component != null && itemDescriptor.component.equals("PASSWORD");
            boolean isNumber = !(itemDescriptor.component != null && itemDescriptor.component.equals("TEXT"));

            if(isPassword){
                mTextInputEditTextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if(isNumber){
                mTextInputEditTextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            } else {
                mTextInputEditTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Hint animation is off while the text is set from code and turned back on right
            // after.
            mTextInputLayoutValue.setHintAnimationEnabled(false);

            // The hint is the localized action caption for every text row; the parameter's own
            // label is in the caption above.
            mTextInputLayoutValue.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", context));
            // Removing the previous watcher before setText keeps the text set from code from
            // scheduling a send. It also stops watchers of earlier bindings from piling up on a
            // recycled field.
            mTextInputEditTextValue.removeTextChangedListener(mTextWatcher);
            mTextInputEditTextValue.setText(value);

            mTextInputLayoutValue.setHintAnimationEnabled(true);

            // A fresh watcher per binding captures this row's action and data; each edit restarts
            // the 500 ms debounce.
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            };
            mTextInputEditTextValue.addTextChangedListener(mTextWatcher);
        }

        @Override
        protected void onSendUpdateLater(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdateLater(context, action, itemDescriptor, itemData);

            // The value is shown in the belritix_white_54 color while a send is pending;
            // onSendUpdate sets it back to white.
            mTextInputEditTextValue.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdate(context, action, itemDescriptor, itemData);

            mTextInputEditTextValue.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        /**
         * Runs on the Timer thread. It copies the field's current text into the data entry and
         * sends the whole action's data; a row without a data entry sends nothing.
         */
        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);

            if(action != null && itemData != null){
                // itemData is the entry getItemData found in action.getData(), so this changes the
                // action's own data before generateData_cdata builds the payload.
                itemData.value = mTextInputEditTextValue.getText().toString();
                SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
            }
        }
    }

    /**
     * Seek-bar row for PERCENTAGE and small-range INTEGER parameters, with minus and plus buttons
     * that step by one.
     */
    static class MyItemHolderSeekbar extends MyItemHolder{
        private MyItemHolderSeekbar(final View view) {
            super(view);
        }

        @BindView(R2.id.ll_container_consigne)
        View llContainerConsigne;
        @BindView(R2.id.seek_bar_container)
        View mSeekBarContainer;
        @BindView(R2.id.seek_bar)
        AppCompatSeekBar mSeekBar;
        @BindView(R2.id.text_view_value)
        AppCompatTextView mTextViewValue;
        @BindView(R2.id.button_minus)
        AppCompatImageButton mButtonMinus;
        @BindView(R2.id.button_plus)
        AppCompatImageButton mButtonPlus;

        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            // NaN bounds fall back to 0 and 100; bounds are truncated to int, so 2.7 becomes 2.
            int min = Float.isNaN(itemDescriptor.min) ? 0 : (int)itemDescriptor.min;
            int max = Float.isNaN(itemDescriptor.max) ? 100 : (int)itemDescriptor.max;
            int value = 0;

            // Text that does not parse as an integer becomes 0 instead of failing the bind.
            if(itemData != null && itemData.value != null){
                try {
                    value = Integer.parseInt(itemData.value);
                }catch (NumberFormatException e){
                    value = 0;
                }
            }else if(itemDescriptor.value != null){
                try {
                    value = Integer.parseInt(itemDescriptor.value);
                }catch (NumberFormatException e){
                    value = 0;
                }
            }else if(itemDescriptor.default_ != null){
                try {
                    value = Integer.parseInt(itemDescriptor.default_);
                }catch (NumberFormatException e){
                    value = 0;
                }
            }

            // An empty or inverted range is replaced by 0 to 100.
            if(max <= min){
                min = 0;
                max = 100;
            }

            // Init seek bar
            mSeekBar.setMax(max - min);

            // Each button moves the bar by one, staying between 0 and the bar's max, and schedules
            // a debounced send.
            mButtonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSeekBar.incrementProgressBy(-1);
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });

            mButtonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSeekBar.incrementProgressBy(1);
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });

            // Bar progress counts from 0, so the label adds min back. With min 5 and max 30 the
            // bar max is 25, and a stored "12" becomes progress 7 with label 12.
            final int fMin = min;
            // A drag sends only when the finger lifts; the changes in between only update the
            // label.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mTextViewValue.setText(String.format(Locale.FRANCE, "%d", progress + fMin));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });

            // Set after the listener so the label follows the bar; the following setText then
            // shows the stored value itself.
            mSeekBar.setProgress(value - min);

            mTextViewValue.setText(String.format(Locale.FRANCE, "%d", value));
        }

        @Override
        protected void onSendUpdateLater(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdateLater(context, action, itemDescriptor, itemData);

            mTextViewValue.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdate(context, action, itemDescriptor, itemData);

            mTextViewValue.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        /**
         * Recomputes min the same way as the bind, so with min 5 a progress of 7 is stored as
         * "12". When max is not above min, only min is reset, to 0.
         */
        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);

            if(action != null && itemData != null){
                int min = Float.isNaN(itemDescriptor.min) ? 0 : (int)itemDescriptor.min;
                int max = Float.isNaN(itemDescriptor.max) ? 100 : (int)itemDescriptor.max;

                if(max <= min){
                    min = 0;
                }

                itemData.value = String.format(Locale.FRANCE, "%d", min + mSeekBar.getProgress());
                SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
            }
        }
    }

    /**
     * On/off row made of two buttons; after binding and after each click exactly one of them is
     * selected.
     */
    static class MyItemHolderBoolean extends MyItemHolder{
        @BindView(R2.id.button_on)
        AppCompatButton mButtonOn;
        @BindView(R2.id.button_off)
        AppCompatButton mButtonOff;

        private MyItemHolderBoolean(final View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            // Boolean.parseBoolean accepts only "true", ignoring case, so "1" or "yes" read as
            // false.
            boolean value = false;
            if(itemData != null && itemData.value != null){
                value = Boolean.parseBoolean(itemData.value);
            }else if(itemDescriptor.value != null){
                value = Boolean.parseBoolean(itemDescriptor.value);
            }else if(itemDescriptor.default_ != null){
                value = Boolean.parseBoolean(itemDescriptor.default_);
            }

            mButtonOn.setSelected(value);
            mButtonOff.setSelected(!value);

            // Clicks switch the selection locally and debounce the send; sendUpdate later reads
            // the state from mButtonOn.
            mButtonOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonOn.setSelected(true);
                    mButtonOff.setSelected(false);
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });

            mButtonOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonOn.setSelected(false);
                    mButtonOff.setSelected(true);
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });
        }

        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);

            if(action != null && itemData != null){
                // The stored text is "true" or "false", taken from the ON button's selection.
                itemData.value = mButtonOn.isSelected() ? "true" : "false";
                SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
            }
        }

        @Override
        protected void onSendUpdateLater(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdateLater(context, action, itemDescriptor, itemData);

            // Both buttons' text is dimmed while a send is pending and restored in onSendUpdate.
            mButtonOn.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
            mButtonOff.setTextColor(ContextCompat.getColor(context, R.color.belritix_white_54));
        }

        @Override
        protected void onSendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onSendUpdate(context, action, itemDescriptor, itemData);

            mButtonOn.setTextColor(ContextCompat.getColor(context, R.color.white));
            mButtonOff.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * NumberPicker row for day numbers and fixed enum states. Each enum maps its constants to
     * picker indexes 0 to n-1 in the same order in the bind switch and the send switch; changing
     * one order without the other would store a different state than the one shown.
     */
    static class MyItemHolderEnum extends MyItemHolder{
        @BindView(R2.id.np_control)
        NumberPicker npControl;

        private MyItemHolderEnum(final View view) {
            super(view);
        }

        @SuppressWarnings("ResourceType")
        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            String value = null;

            if(itemData != null && itemData.value != null){
                value = itemData.value;
            }else if(itemDescriptor.value != null){
                value = itemDescriptor.value;
            }else if(itemDescriptor.default_ != null){
                value = itemDescriptor.default_;
            }

            // Blocks focus on the picker's inner text field, so values change only by scrolling or
            // tapping, not by typing.
            npControl.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // Stays -1 when there is no value or it matches no constant; the picker then keeps the
            // value it already had.
            int value_index = -1;
            switch (itemDescriptor.type){
                // Stored days count from 1, indexes from 0 and labels start at Sunday. A stored
                // "1" shows Sunday; picking index 6, Saturday, stores "7".
                case DAY_OF_WEEK:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(6);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(DayEnum.SUNDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.MONDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.TUESDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.WEDNESDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.THURSDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.FRIDAY.getLabelClsid()),
                            LocaleManager.getLocalizedString(DayEnum.SATURDAY.getLabelClsid()),
                    });
                    if(value != null) {
                        // Non-numeric text throws NumberFormatException out of the bind here, as
                        // there is no catch around it.
                        value_index = Integer.parseInt(value) - 1;
                    }
                    break;
                case DAY_OF_MONTH:
                    // Clears the label array an enum binding may have left on a recycled picker,
                    // so the plain numbers 1 to 31 show; the index equals the day, so "15" shows
                    // 15.
                    npControl.setDisplayedValues(null);
                    npControl.setMinValue(1);
                    npControl.setMaxValue(31);
                    if(value != null) {
                        value_index = Integer.parseInt(value);
                    }
                    break;
                // Pattern of every enum case: set the range 0 to n-1, show the localized labels in
                // a fixed order, then turn the stored text into a constant through EnumHelper and
                // pick its index. A value for POSSTATE_LOW, for example, selects index 2.
                case POSITION_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_HIGH.getClsid_lbl()),
                            LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_INTERMEDIATE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(PosStateEnum.POSSTATE_LOW.getClsid_lbl()),
                    });
                    if(value != null) {
                        // Text that EnumHelper cannot match yields null here and leaves
                        // value_index at -1.
                        PosStateEnum state = EnumHelper.getEnumFromString(PosStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case POSSTATE_HIGH:
                                    value_index = 0;
                                    break;
                                case POSSTATE_INTERMEDIATE:
                                    value_index = 1;
                                    break;
                                case POSSTATE_LOW:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
                case FORCE_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(ForceStateEnum.FORCE_END.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForceStateEnum.FORCE_BEGINNING.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForceStateEnum.FORCE_CONFORT.getClsid_lbl()),
                    });
                    if(value != null) {
                        ForceStateEnum state = EnumHelper.getEnumFromString(ForceStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case FORCE_END:
                                    value_index = 0;
                                    break;
                                case FORCE_BEGINNING:
                                    value_index = 1;
                                    break;
                                case FORCE_CONFORT:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
                case FORCING_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(ForcingStateEnum.UNFORCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForcingStateEnum.FORCING_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ForcingStateEnum.FORCING_ON.getClsid_lbl()),
                    });
                    if(value != null) {
                        ForcingStateEnum state = EnumHelper.getEnumFromString(ForcingStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case UNFORCE:
                                    value_index = 0;
                                    break;
                                case FORCING_OFF:
                                    value_index = 1;
                                    break;
                                case FORCING_ON:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
                case THERM_MODE:
                    npControl.setMinValue(0);
                    // Two states, so the range is 0 to 1 and exactly two labels are given.
                    npControl.setMaxValue(1);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(ThermModeEnum.TERMMODE_WARM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermModeEnum.TERMMODE_COOL.getClsid_lbl()),
                    });
                    if(value != null) {
                        ThermModeEnum state = EnumHelper.getEnumFromString(ThermModeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case TERMMODE_WARM:
                                    value_index = 0;
                                    break;
                                case TERMMODE_COOL:
                                    value_index = 1;
                                    break;
                            }
                        }
                    }
                    break;
                case VENTILO_CONVECTOR_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_COMFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_WAIT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_NIGHT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorModeStateEnum.MODE_COLDPROTECTION.getClsid_lbl()),
                    });
                    if(value != null) {
                        VentiloConvectorModeStateEnum state = EnumHelper.getEnumFromString(VentiloConvectorModeStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case MODE_COMFORT:
                                    value_index = 0;
                                    break;
                                case MODE_WAIT:
                                    value_index = 1;
                                    break;
                                case MODE_NIGHT:
                                    value_index = 2;
                                    break;
                                case MODE_COLDPROTECTION:
                                    value_index = 3;
                                    break;
                            }
                        }
                    }
                    break;
                case VENTILO_CONVECTOR_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(1);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(VentiloConvectorTypeEnum.TYPE_HEAT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(VentiloConvectorTypeEnum.TYPE_COOLER.getClsid_lbl()),
                    });
                    if(value != null) {
                        VentiloConvectorTypeEnum state = EnumHelper.getEnumFromString(VentiloConvectorTypeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case TYPE_HEAT:
                                    value_index = 0;
                                    break;
                                case TYPE_COOLER:
                                    value_index = 1;
                                    break;
                            }
                        }
                    }
                    break;
                case HEAT_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(1);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(HeatTypeEnum.HEAT_WATER.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatTypeEnum.HEAT_ELECTRIC.getClsid_lbl()),
                    });
                    if(value != null) {
                        HeatTypeEnum state = EnumHelper.getEnumFromString(HeatTypeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case HEAT_WATER:
                                    value_index = 0;
                                    break;
                                case HEAT_ELECTRIC:
                                    value_index = 1;
                                    break;
                            }
                        }
                    }
                    break;
                case HEAT_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(HeatModeEnum.CONFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.ECO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.REDUCED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(HeatModeEnum.FREEZEOUT.getClsid_lbl()),
                    });
                    if(value != null) {
                        HeatModeEnum state = EnumHelper.getEnumFromString(HeatModeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case CONFORT:
                                    value_index = 0;
                                    break;
                                case ECO:
                                    value_index = 1;
                                    break;
                                case REDUCED:
                                    value_index = 2;
                                    break;
                                case FREEZEOUT:
                                    value_index = 3;
                                    break;
                            }
                        }
                    }
                    break;
                case CUMULUS_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(CumulusStateEnum.ARRETE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.EN_MARCHE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.DELESTE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CumulusStateEnum.DEROGE.getClsid_lbl()),
                    });
                    if(value != null) {
                        CumulusStateEnum state = EnumHelper.getEnumFromString(CumulusStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case ARRETE:
                                    value_index = 0;
                                    break;
                                case EN_MARCHE:
                                    value_index = 1;
                                    break;
                                case DELESTE:
                                    value_index = 2;
                                    break;
                                case DEROGE:
                                    value_index = 3;
                                    break;
                            }
                        }
                    }
                    break;
                case ENERGIE_MODE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(EnergieModeEnum.HIVER.getClsid_lbl()),
                            LocaleManager.getLocalizedString(EnergieModeEnum.ETE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(EnergieModeEnum.HORS_GEL.getClsid_lbl()),
                    });
                    if(value != null) {
                        EnergieModeEnum state = EnumHelper.getEnumFromString(EnergieModeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case HIVER:
                                    value_index = 0;
                                    break;
                                case ETE:
                                    value_index = 1;
                                    break;
                                case HORS_GEL:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
                case REGULATION_STATE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(RegulationStateEnum.ABSENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(RegulationStateEnum.PRESENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(RegulationStateEnum.CONFORT.getClsid_lbl()),
                    });
                    if(value != null) {
                        RegulationStateEnum state = EnumHelper.getEnumFromString(RegulationStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case ABSENCE:
                                    value_index = 0;
                                    break;
                                case PRESENCE:
                                    value_index = 1;
                                    break;
                                case CONFORT:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
                case DEROGATION:
                    npControl.setMinValue(0);
                    // Twelve labels for the range 0 to 11, in the order used by both index
                    // switches.
                    npControl.setMaxValue(11);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(DerogationStateEnum.NON_DEROGEE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_3.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_4.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_5.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_6.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_7.getClsid_lbl()),
                            LocaleManager.getLocalizedString(DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_8.getClsid_lbl()),
                    });
                    if(value != null) {
                        DerogationStateEnum state = EnumHelper.getEnumFromString(DerogationStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case NON_DEROGEE:
                                    value_index = 0;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE:
                                    value_index = 1;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE:
                                    value_index = 2;
                                    break;
                                case DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT:
                                    value_index = 3;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_1:
                                    value_index = 4;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_2:
                                    value_index = 5;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_3:
                                    value_index = 6;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_4:
                                    value_index = 7;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_5:
                                    value_index = 8;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_6:
                                    value_index = 9;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_7:
                                    value_index = 10;
                                    break;
                                case DEROGEE_SUR_CYCLE_JOURNALIER_8:
                                    value_index = 11;
                                    break;
                            }
                        }
                    }
                    break;
                case FREQUENCY_TYPE:
                    npControl.setMinValue(0);
                    // Five labels for the range 0 to 4, starting with the invalid frequency type
                    // at index 0.
                    npControl.setMaxValue(4);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_INVALID.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_AM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_FM.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_WX.getClsid_lbl()),
                            LocaleManager.getLocalizedString(FrequencyTypeEnum.FREQUENCY_TYPE_AUX.getClsid_lbl()),
                    });
                    if(value != null) {
                        FrequencyTypeEnum state = EnumHelper.getEnumFromString(FrequencyTypeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case FREQUENCY_TYPE_INVALID:
                                    value_index = 0;
                                    break;
                                case FREQUENCY_TYPE_AM:
                                    value_index = 1;
                                    break;
                                case FREQUENCY_TYPE_FM:
                                    value_index = 2;
                                    break;
                                case FREQUENCY_TYPE_WX:
                                    value_index = 3;
                                    break;
                                case FREQUENCY_TYPE_AUX:
                                    value_index = 4;
                                    break;
                            }
                        }
                    }
                    break;
                case CELLULE_TYPE:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(3);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_AUCUN.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUIL1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUIL2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CelluleTypeEnum.CELLULE_TYPE_SEUILS.getClsid_lbl()),
                    });
                    if(value != null) {
                        CelluleTypeEnum state = EnumHelper.getEnumFromString(CelluleTypeEnum.class, value);
                        if(state != null){
                            switch (state){
                                case CELLULE_TYPE_AUCUN:
                                    value_index = 0;
                                    break;
                                case CELLULE_TYPE_SEUIL1:
                                    value_index = 1;
                                    break;
                                case CELLULE_TYPE_SEUIL2:
                                    value_index = 2;
                                    break;
                                case CELLULE_TYPE_SEUILS:
                                    value_index = 3;
                                    break;
                            }
                        }
                    }
                    break;
                case THERM_FUNCTION:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(5);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_MANUAL.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_ANTIFREEZE.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_THERMPROTECT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_AUTO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermFunctionEnum.TERMFUNC_AMBIANCE.getClsid_lbl()),
                    });
                    if(value != null) {
                        ThermFunctionEnum state = EnumHelper.getEnumFromString(ThermFunctionEnum.class, value);
                        if(state != null){
                            switch (state){
                                case TERMFUNC_OFF:
                                    value_index = 0;
                                    break;
                                case TERMFUNC_MANUAL:
                                    value_index = 1;
                                    break;
                                case TERMFUNC_ANTIFREEZE:
                                    value_index = 2;
                                    break;
                                case TERMFUNC_THERMPROTECT:
                                    value_index = 3;
                                    break;
                                case TERMFUNC_AUTO:
                                    value_index = 4;
                                    break;
                                case TERMFUNC_AMBIANCE:
                                    value_index = 5;
                                    break;
                            }
                        }
                    }
                    break;
                case THERM_OFFSET:
                    npControl.setMinValue(0);
                    // Nine offsets for the range 0 to 8, in the order the index switch in
                    // sendUpdate reverses.
                    npControl.setMaxValue(8);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_ZERO.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_3.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_OFF.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_PROTECT.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N1.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N2.getClsid_lbl()),
                            LocaleManager.getLocalizedString(ThermOffsetEnum.TERMOFFSET_N3.getClsid_lbl()),
                    });
                    if(value != null) {
                        ThermOffsetEnum state = EnumHelper.getEnumFromString(ThermOffsetEnum.class, value);
                        if(state != null){
                            switch (state){
                                case TERMOFFSET_ZERO:
                                    value_index = 0;
                                    break;
                                case TERMOFFSET_1:
                                    value_index = 1;
                                    break;
                                case TERMOFFSET_2:
                                    value_index = 2;
                                    break;
                                case TERMOFFSET_3:
                                    value_index = 3;
                                    break;
                                case TERMOFFSET_OFF:
                                    value_index = 4;
                                    break;
                                case TERMOFFSET_PROTECT:
                                    value_index = 5;
                                    break;
                                case TERMOFFSET_N1:
                                    value_index = 6;
                                    break;
                                case TERMOFFSET_N2:
                                    value_index = 7;
                                    break;
                                case TERMOFFSET_N3:
                                    value_index = 8;
                                    break;
                            }
                        }
                    }
                    break;
                case CENTRAL_STATUS:
                    npControl.setMinValue(0);
                    npControl.setMaxValue(2);
                    npControl.setDisplayedValues(new String[]{
                            LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_DESACTIVED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_ACTIVED.getClsid_lbl()),
                            LocaleManager.getLocalizedString(CentralStatusStateEnum.CENTRAL_MAINTENANCE.getClsid_lbl()),
                    });
                    if(value != null) {
                        CentralStatusStateEnum state = EnumHelper.getEnumFromString(CentralStatusStateEnum.class, value);
                        if(state != null){
                            switch (state){
                                case CENTRAL_DESACTIVED:
                                    value_index = 0;
                                    break;
                                case CENTRAL_ACTIVED:
                                    value_index = 1;
                                    break;
                                case CENTRAL_MAINTENANCE:
                                    value_index = 2;
                                    break;
                            }
                        }
                    }
                    break;
            }

            // The picker is moved only for a recognised value.
            if(value_index >= 0) {
                npControl.setValue(value_index);
            }

            // Each scroll step restarts the debounce, so only the value where scrolling stops is
            // sent.
            npControl.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            });
        }

        /**
         * Turns the picker index back into stored text, the inverse of the bind switch; it runs on
         * the Timer thread.
         */
        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);

            if(action != null && itemDescriptor != null && itemData != null){
                String value = null;

                int value_index = npControl.getValue();
                switch (itemDescriptor.type){
                    case DAY_OF_WEEK:
                        // Index 0, Sunday, is stored as "1".
                        value = "" + (value_index + 1);
                        break;
                    case DAY_OF_MONTH:
                        // The picker value is the day itself, 1 to 31.
                        value = "" + value_index;
                        break;
                    case POSITION_STATE:
                        switch(value_index) {
                            case 0:
                                // Stored as the constant's toString(), which the next bind reads
                                // back through EnumHelper.getEnumFromString.
                                value = PosStateEnum.POSSTATE_HIGH.toString();
                                break;
                            case 1:
                                value = PosStateEnum.POSSTATE_INTERMEDIATE.toString();
                                break;
                            case 2:
                                value = PosStateEnum.POSSTATE_LOW.toString();
                                break;
                        }
                        break;
                    case FORCE_STATE:
                        switch(value_index) {
                            case 0:
                                value = ForceStateEnum.FORCE_END.toString();
                                break;
                            case 1:
                                value = ForceStateEnum.FORCE_BEGINNING.toString();
                                break;
                            case 2:
                                value = ForceStateEnum.FORCE_CONFORT.toString();
                                break;
                        }
                        break;
                    case FORCING_STATE:
                        switch(value_index) {
                            case 0:
                                value = ForcingStateEnum.UNFORCE.toString();
                                break;
                            case 1:
                                value = ForcingStateEnum.FORCING_OFF.toString();
                                break;
                            case 2:
                                value = ForcingStateEnum.FORCING_ON.toString();
                                break;
                        }
                        break;
                    case THERM_MODE:
                        switch(value_index) {
                            case 0:
                                value = ThermModeEnum.TERMMODE_WARM.toString();
                                break;
                            case 1:
                                value = ThermModeEnum.TERMMODE_COOL.toString();
                                break;
                        }
                        break;
                    case VENTILO_CONVECTOR_MODE:
                        switch(value_index) {
                            case 0:
                                value = VentiloConvectorModeStateEnum.MODE_COMFORT.toString();
                                break;
                            case 1:
                                value = VentiloConvectorModeStateEnum.MODE_WAIT.toString();
                                break;
                            case 2:
                                value = VentiloConvectorModeStateEnum.MODE_NIGHT.toString();
                                break;
                            case 3:
                                value = VentiloConvectorModeStateEnum.MODE_COLDPROTECTION.toString();
                                break;
                        }
                        break;
                    case VENTILO_CONVECTOR_TYPE:
                        switch(value_index) {
                            case 0:
                                value = VentiloConvectorTypeEnum.TYPE_HEAT.toString();
                                break;
                            case 1:
                                value = VentiloConvectorTypeEnum.TYPE_COOLER.toString();
                                break;
                        }
                        break;
                    case HEAT_TYPE:
                        switch(value_index) {
                            case 0:
                                value = HeatTypeEnum.HEAT_WATER.toString();
                                break;
                            case 1:
                                value = HeatTypeEnum.HEAT_ELECTRIC.toString();
                                break;
                        }
                        break;
                    case HEAT_MODE:
                        switch(value_index) {
                            case 0:
                                value = HeatModeEnum.CONFORT.toString();
                                break;
                            case 1:
                                value = HeatModeEnum.ECO.toString();
                                break;
                            case 2:
                                value = HeatModeEnum.REDUCED.toString();
                                break;
                            case 3:
                                value = HeatModeEnum.FREEZEOUT.toString();
                                break;
                        }
                        break;
                    case CUMULUS_STATE:
                        switch(value_index) {
                            case 0:
                                value = CumulusStateEnum.ARRETE.toString();
                                break;
                            case 1:
                                value = CumulusStateEnum.EN_MARCHE.toString();
                                break;
                            case 2:
                                value = CumulusStateEnum.DELESTE.toString();
                                break;
                            case 3:
                                value = CumulusStateEnum.DEROGE.toString();
                                break;
                        }
                        break;
                    case ENERGIE_MODE:
                        switch(value_index) {
                            case 0:
                                value = EnergieModeEnum.HIVER.toString();
                                break;
                            case 1:
                                value = EnergieModeEnum.ETE.toString();
                                break;
                            case 2:
                                value = EnergieModeEnum.HORS_GEL.toString();
                                break;
                        }
                        break;
                    case REGULATION_STATE:
                        switch(value_index) {
                            case 0:
                                value = RegulationStateEnum.ABSENCE.toString();
                                break;
                            case 1:
                                value = RegulationStateEnum.PRESENCE.toString();
                                break;
                            case 2:
                                value = RegulationStateEnum.CONFORT.toString();
                                break;
                        }
                        break;
                    case DEROGATION:
                        switch(value_index) {
                            case 0:
                                value = DerogationStateEnum.NON_DEROGEE.toString();
                                break;
                            case 1:
                                value = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_D_ABSCENCE.toString();
                                break;
                            case 2:
                                value = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_PRESENCE.toString();
                                break;
                            case 3:
                                value = DerogationStateEnum.DEROGEE_SUR_SA_CONSIGNE_DE_CONFORT.toString();
                                break;
                            case 4:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_1.toString();
                                break;
                            case 5:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_2.toString();
                                break;
                            case 6:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_3.toString();
                                break;
                            case 7:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_4.toString();
                                break;
                            case 8:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_5.toString();
                                break;
                            case 9:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_6.toString();
                                break;
                            case 10:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_7.toString();
                                break;
                            case 11:
                                value = DerogationStateEnum.DEROGEE_SUR_CYCLE_JOURNALIER_8.toString();
                                break;
                        }
                        break;
                    case FREQUENCY_TYPE:
                        switch(value_index) {
                            case 0:
                                value = FrequencyTypeEnum.FREQUENCY_TYPE_INVALID.toString();
                                break;
                            case 1:
                                value = FrequencyTypeEnum.FREQUENCY_TYPE_AM.toString();
                                break;
                            case 2:
                                value = FrequencyTypeEnum.FREQUENCY_TYPE_FM.toString();
                                break;
                            case 3:
                                value = FrequencyTypeEnum.FREQUENCY_TYPE_WX.toString();
                                break;
                            case 4:
                                value = FrequencyTypeEnum.FREQUENCY_TYPE_AUX.toString();
                                break;
                        }
                        break;
                    case CELLULE_TYPE:
                        switch(value_index) {
                            case 0:
                                value = CelluleTypeEnum.CELLULE_TYPE_AUCUN.toString();
                                break;
                            case 1:
                                value = CelluleTypeEnum.CELLULE_TYPE_SEUIL1.toString();
                                break;
                            case 2:
                                value = CelluleTypeEnum.CELLULE_TYPE_SEUIL2.toString();
                                break;
                            case 3:
                                value = CelluleTypeEnum.CELLULE_TYPE_SEUILS.toString();
                                break;
                        }
                        break;
                    case THERM_FUNCTION:
                        switch(value_index) {
                            case 0:
                                value = ThermFunctionEnum.TERMFUNC_OFF.toString();
                                break;
                            case 1:
                                value = ThermFunctionEnum.TERMFUNC_MANUAL.toString();
                                break;
                            case 2:
                                value = ThermFunctionEnum.TERMFUNC_ANTIFREEZE.toString();
                                break;
                            case 3:
                                value = ThermFunctionEnum.TERMFUNC_THERMPROTECT.toString();
                                break;
                            case 4:
                                value = ThermFunctionEnum.TERMFUNC_AUTO.toString();
                                break;
                            case 5:
                                value = ThermFunctionEnum.TERMFUNC_AMBIANCE.toString();
                                break;
                        }
                        break;
                    case THERM_OFFSET:
                        switch(value_index) {
                            case 0:
                                value = ThermOffsetEnum.TERMOFFSET_ZERO.toString();
                                break;
                            case 1:
                                value = ThermOffsetEnum.TERMOFFSET_1.toString();
                                break;
                            case 2:
                                value = ThermOffsetEnum.TERMOFFSET_2.toString();
                                break;
                            case 3:
                                value = ThermOffsetEnum.TERMOFFSET_3.toString();
                                break;
                            case 4:
                                value = ThermOffsetEnum.TERMOFFSET_OFF.toString();
                                break;
                            case 5:
                                value = ThermOffsetEnum.TERMOFFSET_PROTECT.toString();
                                break;
                            case 6:
                                value = ThermOffsetEnum.TERMOFFSET_N1.toString();
                                break;
                            case 7:
                                value = ThermOffsetEnum.TERMOFFSET_N2.toString();
                                break;
                            case 8:
                                value = ThermOffsetEnum.TERMOFFSET_N3.toString();
                                break;
                        }
                        break;
                    case CENTRAL_STATUS:
                        switch(value_index) {
                            case 0:
                                value = CentralStatusStateEnum.CENTRAL_DESACTIVED.toString();
                                break;
                            case 1:
                                value = CentralStatusStateEnum.CENTRAL_ACTIVED.toString();
                                break;
                            case 2:
                                value = CentralStatusStateEnum.CENTRAL_MAINTENANCE.toString();
                                break;
                        }
                        break;
                }

                // A type without a case, or an index without a constant, leaves value null, and
                // nothing is written or sent.
                if(value != null) {
                    itemData.value = value;
                    SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
                }
            }
        }
    }

    /**
     * Color row: a ColorPickerBarView built at the measured size of rlColorPicker, plus a swatch
     * showing the chosen color.
     */
    static class MyItemHolderColor extends MyItemHolder{
        @BindView(R2.id.rl_color_picker)
        ViewGroup rlColorPicker;
        @BindView(R2.id.v_current_color)
        View vCurrentColor;
        
        /**
         * Last size measured from the container; it starts at 0, which makes
         * generateColorPickerView wait until layout supplies a size.
         */
        protected int colorPickerBarWidthRequested;
        protected int colorPickerBarHeightRequested;
        /**
         * Size the current bar was built for; a request for the same size is skipped.
         */
        private int colorPickerBarWidth;
        private int colorPickerBarHeight;
        /**
         * Components 0 to 255 of the chosen color; colorRGB stays null until all three are known.
         */
        public Integer blue = null;
        public Integer red = null;
        public Integer green = null;
        public Integer colorRGB = null;

        private MyItemHolderColor(final View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            String value = null;

            if(itemData != null && itemData.value != null){
                value = itemData.value;
            }else if(itemDescriptor.value != null){
                value = itemDescriptor.value;
            }else if(itemDescriptor.default_ != null){
                value = itemDescriptor.default_;
            }

            if (value != null) {
                // A six-character hex value is read into three bytes as red, green and blue;
                // values of any other length leave the components and swatch unchanged.
                if (value.length() == 6) {
                    byte[] aRGB = StringHelper.hexStringToByteArray(value);
                    // Masking with 0xFF turns the signed byte into 0 to 255; for example, byte -85
                    // becomes 171.
                    red = (aRGB[0] & 0xFF);
                    green = (aRGB[1] & 0xFF);
                    blue = (aRGB[2] & 0xFF);

                    generateLEDColor();
                    vCurrentColor.setBackgroundColor(colorRGB);
                }
            }

            // A recycled holder's container already has a size, so the bar can be built by the
            // call at the end of this method.
            if(rlColorPicker.getWidth() > 0) {
                colorPickerBarWidthRequested = rlColorPicker.getWidth();
                colorPickerBarHeightRequested = rlColorPicker.getHeight();
            }

            // Please note that this listener can be called twice or more
            ViewTreeObserver vto = rlColorPicker.getViewTreeObserver();
            // The global layout listener catches the first real size and rebuilds the bar on later
            // size changes.
            if(vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A layout pass can report a height of 0 before the final size; such
                        // passes are skipped.
                        if(rlColorPicker.getHeight() == 0){
                            // We need to wait next size callback
                            return;
                        }

                        if(rlColorPicker.getViewTreeObserver().isAlive()) {
                            colorPickerBarWidthRequested = rlColorPicker.getWidth();
                            colorPickerBarHeightRequested = rlColorPicker.getHeight();
                            generateColorPickerView(context, colorPickerBarWidthRequested, colorPickerBarHeightRequested, action, itemDescriptor, itemData);
                        }
                    }
                });
            }

            // Immediate attempt with the last known size; on a first bind both sizes are still 0
            // and it returns at once.
            generateColorPickerView(context, colorPickerBarWidthRequested, colorPickerBarHeightRequested, action, itemDescriptor, itemData);
        }

        /**
         * Rebuilds the picker bar for a new size; it is synchronized on the holder because both
         * binds and layout callbacks call it.
         */
        synchronized protected void generateColorPickerView(final Context context, int width, int height, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            // Skipped only when both sides are not positive; a single positive side is enough to
            // build.
            if(width <= 0 && height <= 0){
                return;
            }

            // Please note that this method can be called twice or more
            if (colorPickerBarWidth == width && colorPickerBarHeight == height) {
                // Same size as the bar already built: nothing to rebuild, which absorbs repeated
                // layout callbacks.
                return;
            }

            colorPickerBarWidth = width;
            colorPickerBarHeight = height;

            // If we already generate view then just remove old views
            if(rlColorPicker.getChildCount() >= 0){
                // The old bar is removed before the new one is added, so the container holds at
                // most one bar.
                rlColorPicker.removeAllViews();
            }

            // Called while the color moves: it updates the components and the swatch but sends
            // nothing.
            final ColorPickerBarView.OnColorChangedListener colorChangedListener = new ColorPickerBarView.OnColorChangedListener() {
                @Override
                public void colorChanged(int color) {
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);

                    generateLEDColor();

                    // The swatch change is posted to the main looper so it runs there whatever
                    // thread reports the color.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(colorRGB != null) {
                                vCurrentColor.setBackgroundColor(colorRGB);
                            }
                        }
                    });
                }
            };

            // Called when a color is picked; this callback alone schedules the debounced send.
            final OnPickingColorListener pickingColorListener = new OnPickingColorListener() {
                @Override
                public void colorPicked(int color) {
                    sendUpdateLater(context, action, itemDescriptor, itemData);
                }
            };
            ColorPickerBarView view = new ColorPickerBarView(context, colorChangedListener, pickingColorListener, 0, width, height);
            rlColorPicker.addView(view);
        }

        /**
         * Packs the components into an opaque ARGB int: red 0x12, green 0xAB and blue 0x34 give
         * 0xFF12AB34. Nothing changes while any component is null.
         */
        public void generateLEDColor() {
            if (red != null && green != null && blue != null) {
                colorRGB = 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
        }

        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);

            if(action != null && itemData != null){
                // The hex form of the ARGB int keeps its last six digits, dropping the alpha:
                // 0xFF12AB34 gives "ff12ab34", then "12ab34", in lower case.
                String value = Integer.toHexString(colorRGB != null ? colorRGB : 0);
                if(value != null && value.length() > 5){
                    value = value.substring(value.length()-6, value.length());
                }

                // Without a chosen color, nothing is written or sent.
                if(colorRGB != null && value != null) {
                    itemData.value = value;

                    SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
                }
            }
        }
    }

    /**
     * Row for DATE, TIME and ZONED_DATE values; the inflated layout decides which of the two
     * pickers exist.
     */
    static class MyItemHolderDateTime extends MyItemHolder{
        @Nullable
        @BindView(R2.id.date_picker)
        DatePicker mDatePicker;
        @Nullable
        @BindView(R2.id.time_picker)
        TimePicker mTimePicker;

        private MyItemHolderDateTime(final View view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            String value = null;

            if(itemData != null && itemData.value != null){
                value = itemData.value;
            }else if(itemDescriptor.value != null){
                value = itemDescriptor.value;
            }else if(itemDescriptor.default_ != null){
                value = itemDescriptor.default_;
            }

            // The time picker uses 24-hour mode, matching the HH hours parsed below and the hour
            // written by sendUpdate.
            if(mTimePicker != null) {
                mTimePicker.setIs24HourView(true);
            }

            // Reads TIME as "HH:mm:ss", DATE as "yyyy/M/d" and ZONED_DATE through
            // ZonedDateDescriptor; a parse failure is printed and leaves calendar null.
            java.util.GregorianCalendar calendar = null;
            if(value != null && itemDescriptor.type != null) {
                if (itemDescriptor.type == GetterTypeEnum.TIME) {
                    try {
                        Date date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(value);
                        calendar = new GregorianCalendar();
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (itemDescriptor.type == GetterTypeEnum.DATE) {
                    try {
                        Date date = new SimpleDateFormat("yyyy/M/d", Locale.US).parse(value);
                        calendar = new GregorianCalendar();
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (itemDescriptor.type == GetterTypeEnum.ZONED_DATE) {
                    ZonedDateDescriptor zoneDate = new ZonedDateDescriptor(value);
                    // The cast requires ZonedDateDescriptor.getCalendar() to return a
                    // GregorianCalendar.
                    calendar = (GregorianCalendar) zoneDate.getCalendar();
                }
            }

            // Without a calendar the pickers are neither set nor given listeners, so changes on
            // that row are not sent.
            if(calendar != null) {
                try {
                    if (mDatePicker != null) {
                        // init sets the date and the listener in one call; every date change
                        // restarts the debounce.
                        mDatePicker.init(
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                new DatePicker.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        sendUpdateLater(context, action, itemDescriptor, itemData);
                                    }
                                }
                        );
                    }

                    if (mTimePicker != null) {
                        // API 23 (M) added setHour and setMinute; older versions use
                        // setCurrentHour and setCurrentMinute on the same fields.
                        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                            mTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                            mTimePicker.setMinute(calendar.get(Calendar.MINUTE));
                        }else{
                            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                        }
                        // Attached after the time is set, so every later user change restarts the
                        // debounce.
                        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                                sendUpdateLater(context, action, itemDescriptor, itemData);
                            }
                        });
                    }
                } catch (Exception e){
                    // Any exception while setting the pickers is printed, and the row stays as it
                    // was.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rebuilds the stored text from the pickers present, without zero padding. Date and time
         * give year/month/day hour:minute:00, a date alone gives year/month/day, and a time alone
         * gives hour:minute:00; 9 h 5 min gives "9:5:00".
         */
        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);
            if(action != null && itemData != null){
                String value = null;
                if(mDatePicker != null && mTimePicker != null) {
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth() + " " + mTimePicker.getHour() + ":" + mTimePicker.getMinute() + ":00";
                    }else{
                        value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth() + " " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute() + ":00";
                    }
                }else if(mDatePicker != null){
                    // DatePicker months are 0-based, the "yyyy/M/d" format is 1-based
                    value = mDatePicker.getYear() + "/" + (mDatePicker.getMonth() + 1) + "/" + mDatePicker.getDayOfMonth();
                }else if(mTimePicker != null){
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        value = mTimePicker.getHour() + ":" + mTimePicker.getMinute() + ":00";
                    }else{
                        value = mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute() + ":00";
                    }
                }

                if(value != null){
                    itemData.value = value;
                    SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
                }
            }
        }
    }

    /**
     * Row that picks one object from the target's parameter object list; the chosen object's id
     * becomes the value.
     */
    static class MyItemHolderList extends MyItemHolder{
        @BindView(R2.id.list_view)
        ListView mListView;

        /**
         * Replaced on each bind that finds the object list cached; sendUpdate reads its selected
         * key.
         */
        private ListAdapter mAdapter;

        private MyItemHolderList(final View view) {
            super(view);
        }

        @SuppressWarnings("ResourceType")
        @Override
        public void onBindViewHolder(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.onBindViewHolder(context, action, itemDescriptor, itemData);

            String value = null;

            if(itemData != null && itemData.value != null){
                value = itemData.value;
            }else if(itemDescriptor.value != null){
                value = itemDescriptor.value;
            }else if(itemDescriptor.default_ != null){
                value = itemDescriptor.default_;
            }

            // When the object list is not cached, it is requested and the row keeps its previous
            // adapter; for single-LIST actions, loadData already waits for this list before
            // drawing.
            if(ScenarioDataLoader.getInstance().isTargetParamObjectListLoaded(action.getTargetType(), action.getTarget_key())){
                List<ItemDescriptor> items = ScenarioDataLoader.getInstance().getTargetParamObjectList(action.getDescriptorName(), action.getTargetType(), action.getTarget_key());
                // Starts with the current value as selected key, so that object's row shows the
                // check mark.
                mAdapter = new ListAdapter(mListView.getContext(), items, value);
                mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Marks the clicked object's id as selected, which redraws the check
                        // marks, then debounces the send.
                        mAdapter.setSelectedKey(mAdapter.getItem(position).getId());
                        sendUpdateLater(context, action, itemDescriptor, itemData);
                    }
                });
                mListView.setAdapter(mAdapter);
            }else{
                ScenarioDataLoader.getInstance().loadTargetParamObjectList(action.getDescriptorName(), action.getTargetType(), action.getTarget_key());
            }
        }

        @Override
        protected void sendUpdate(final Context context, final ActionDescriptor action, final ActionParameterDescriptor itemDescriptor, final ActionParameterData itemData) {
            super.sendUpdate(context, action, itemDescriptor, itemData);
            if(action != null && itemData != null){
                String selection = mAdapter.getSelectedKey();
                // Nothing is written or sent while no key is selected.
                if(selection != null) {
                    itemData.value = selection;
                    SetDeviceActionDataRequest.executeAsync(new SetDeviceActionDataArgs(action.getKey(), action.generateData_cdata()));
                }
            }
        }
    }

    /**
     * Adapter for target objects: each row shows the object's label and a check mark when its id
     * equals selectedKey. Clicks go through this adapter's own listener rather than the ListView's
     * item click.
     */
    public static class ListAdapter extends BaseAdapter {
        private final List<ItemDescriptor> items;
        private final Context context;
        private String selectedKey;
        /**
         * Called from each row's container click with a null AdapterView and the position passed
         * as both position and id.
         */
        private AdapterView.OnItemClickListener mOnItemClickListener;

        public ListAdapter(Context context, List<ItemDescriptor> items, String selectedKey) {
            this.context = context;
            this.items = items;
            this.selectedKey = selectedKey;
        }

        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public String getSelectedKey() {
            return selectedKey;
        }

        public List<ItemDescriptor> getItems() {
            return items;
        }

        /**
         * Changing the selection redraws the rows so the check mark moves to the new id.
         */
        public void setSelectedKey(String selectedKey) {
            this.selectedKey = selectedKey;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Requires a non-null list; the list is used as given, without a copy.
            return items.size();
        }

        @Override
        public ItemDescriptor getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated without a parent and reuse the ItemHolder stored in the view's tag.
         */
        @SuppressWarnings("ResourceType")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = android.view.View.inflate(this.context, R.layout.fragment_target_action_picker_list_item, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The thumbnail and description are hidden; the check icon is display only, disabled
            // and neither focusable nor clickable, so it does not take the row's clicks.
            holder.ivThumb.setVisibility(View.GONE);
            holder.tvDescription.setVisibility(View.GONE);
            holder.ivAction1.setEnabled(false);
            holder.ivAction1.setFocusable(false);
            holder.ivAction1.setClickable(false);
            holder.tvItemLabel.setText(getItem(position).getLabel());
            holder.ivAction1.setImageResource(R.drawable.ic_check_white_24dp);
            // Tints the check icon with the theme green using MULTIPLY.
            holder.ivAction1.setColorFilter(ContextCompat.getColor(holder.ivAction1.getContext(), R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
            // The check shows only on the row whose id equals selectedKey; INVISIBLE keeps its
            // space on the other rows.
            if(selectedKey != null && selectedKey.equals(getItem(position).getId())){
                holder.ivAction1.setVisibility(View.VISIBLE);
            }else{
                holder.ivAction1.setVisibility(View.INVISIBLE);
            }

            // The click listener is set on every bind so the captured position matches the row
            // being shown.
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(null, v, position, position);
                    }
                }
            });

            return convertView;
        }

        /**
         * View references of one object row, bound by ButterKnife; getView does not touch
         * vMainView or ivAction2.
         */
        public class ItemHolder {
            @BindView(R2.id.container)
            FrameLayout mContainer;
            @BindView(R2.id.v_main_view)
            View vMainView;
            @BindView(R2.id.iv_thumb)
            ImageView ivThumb;
            @BindView(R2.id.tv_item_label)
            TextView tvItemLabel;
            @BindView(R2.id.tv_description)
            TextView tvDescription;
            @BindView(R2.id.iv_action1)
            ImageView ivAction1;
            @BindView(R2.id.iv_action2)
            ImageView ivAction2;

            private ItemHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
