/*
 * Runs a dialog in which the user picks a target and an action for a scenario, swapping child
 * fragments inside one content frame and sending the result to the server through async requests.
 * Child fragments call back through the picker interface methods, which update shared fields: the
 * target type, the target key, one chosen descriptor, or a list of chosen descriptors in wizard
 * mode. The confirm button reads those fields. In wizard mode it either pushes a parameter screen
 * or, from that screen, sends a living-action request. Otherwise it creates an action and attaches
 * it to an existing task or adds a new task, then reloads the cached task list.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.scenario.ScenarioDataLoader;

import java.util.ArrayList;
import java.util.List;

import model.TargetDescriptor;
import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.LivingActionTargetDescriptor;
import model.scenario.ScenarioTaskDescriptor;

import net.gartania.action.request.AddActionRequest;
import net.gartania.scenario.request.AddScenarioLivingActionRequest;
import net.gartania.scenario.request.AddTaskRequest;
import net.gartania.scenario.request.SetActionRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

/**
 * Acts as the manager that child list fragments call, so navigation and selection state live here
 * while the lists themselves only report user choices.
 */
public class TargetActionPickerDialogFragment extends DialogFragment implements ITargetActionPickerFragmentManager {
    /**
     * Bound by ButterKnife in onCreateView, so these views are null before the view exists; the
     * interface callbacks that change text or enabled state expect the view to be built.
     */
    @BindView(R.id.bValid)
    Button bValid;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.bCancel)
    Button bCancel;

    /**
     * Every request path needs this key; it is kept in arguments and saved state so it survives
     * recreation.
     */
    private String scenarioKey;
    /**
     * Set in wizard mode when a target with content is opened, and saved to state so a recreated
     * dialog keeps the chosen target.
     */
    private String targetKey;
    /**
     * Set only by showContent(ActionTargetTypeEnum) and not saved to state, so after recreation it
     * stays null until a category is chosen again, which blocks the wizard confirm path.
     */
    private ActionTargetTypeEnum targetType;
    /**
     * When present, confirming replaces the action of this existing task instead of adding a new
     * task.
     */
    private String taskKey;
    /**
     * Single selection used outside wizard mode; cleared whenever the user drills into a
     * descriptor that has content, so a stale pick from a parent list is not confirmed.
     */
    private TargetDescriptor currentTargetDescriptor;
    /**
     * Wizard multi-selection; selectContent keeps it free of duplicates using equals, and its
     * order is the order of the keys sent.
     */
    private ArrayList<TargetDescriptor> currentTargetSDescriptor = new ArrayList<>();
    /**
     * Supplied by the parameter screen through setOffset and sent with the living-action request;
     * it is 0 if never set.
     */
    private int offset;
    /**
     * Supplied through setData and sent with the living-action request; it is null if never set.
     */
    private String data;
    /**
     * Switches the confirm button, the first screen and the selection rules between the multi-step
     * wizard and single-pick behaviour.
     */
    private boolean wizardMode;

    /**
     * Plain picker: with no task key and no wizard flag, onCreateView opens the category list
     * first.
     */
    public static TargetActionPickerDialogFragment newInstance(String scenarioKey) {
        TargetActionPickerDialogFragment fragment = new TargetActionPickerDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("SCENARIO_KEY", scenarioKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Task-editing picker: onCreateView opens the list for the task's target type when the task is
     * found in the cached task list.
     */
    public static TargetActionPickerDialogFragment newInstance(String scenarioKey, String taskKey) {
        TargetActionPickerDialogFragment fragment = new TargetActionPickerDialogFragment();
        Bundle args = new Bundle(2);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putString("TASK_KEY", taskKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wizard picker: when no task key is set, onCreateView opens the action list for the scenario
     * and confirming collects several targets.
     */
    public static TargetActionPickerDialogFragment newInstance(String scenarioKey, boolean wizardMode) {
        TargetActionPickerDialogFragment fragment = new TargetActionPickerDialogFragment();
        Bundle args = new Bundle(2);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putBoolean("WIZARD_MODE", wizardMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles back from the dialog; while child screens are stacked it pops one of them, and only
     * when the stack is empty does it close the dialog.
     */
    public void onBackPressed() {
        System.out.println("LD_TAG: DS | SCENARIO onBackPressed getBackStackEntryCount=" + getFM().getBackStackEntryCount());
        if (getFM().getBackStackEntryCount() > 0) {
            // With two or more entries, one still remains after the pop, so the user is still
            // inside a list of the chosen type and the title shows that type; with one entry the
            // pop returns to the first screen and the title shows the category label.
            if (getFM().getBackStackEntryCount() > 1 && targetType != null) {
                tvTitle.setText(LocaleManager.getLocalizedString(targetType.getClsidLbl(), getActivity()));
            } else {
                tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MEDIA-CATEGORIES}", getActivity()));
            }
            if (wizardMode) {
                bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-NEXT}", getActivity()));
            } else {
                bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()));
            }
            // Disabled so the revealed screen needs a fresh selection, through selectContent,
            // before confirm works again.
            bValid.setEnabled(false);
            getFM().popBackStack();
        } else {
            // getDialog is null when the fragment is shown embedded rather than as a dialog, in
            // which case the back press goes to the activity.
            if (getDialog() != null) {
                getDialog().dismiss();
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Writes the same keys that the factories put in the arguments, so both creation methods can
     * restore from either bundle; the type, selections, offset and data are not kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onSaveInstanceState scenarioKey=" + scenarioKey + ", taskKey=" + taskKey);
        outState.putString("SCENARIO_KEY", scenarioKey);
        outState.putString("TARGET_KEY", targetKey);
        outState.putString("TASK_KEY", taskKey);
        outState.putBoolean("WIZARD_MODE", wizardMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onCreate");
        super.onCreate(savedInstanceState);
        // The theme set here is what getTheme returns in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are read first and saved state then overrides them, because saved state can
        // hold a target key learned during wizard navigation that the arguments never had.
        if (getArguments() != null) {
            scenarioKey = getArguments().getString("SCENARIO_KEY");
            targetKey = getArguments().getString("TARGET_KEY");
            taskKey = getArguments().getString("TASK_KEY");
            wizardMode = getArguments().getBoolean("WIZARD_MODE");
        }
        if (savedInstanceState != null) {
            scenarioKey = savedInstanceState.getString("SCENARIO_KEY");
            targetKey = savedInstanceState.getString("TARGET_KEY");
            taskKey = savedInstanceState.getString("TASK_KEY");
            wizardMode = savedInstanceState.getBoolean("WIZARD_MODE");
        }
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onCreateDialog scenarioKey=" + scenarioKey + ", taskKey=" + taskKey + ", wizardMode=" + wizardMode);
        // Routes the dialog's back key to this fragment's onBackPressed so it pops child screens
        // instead of closing the whole dialog at once.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                TargetActionPickerDialogFragment.this.onBackPressed();
            }
        };

        // Request that the title bar not appear
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the key restore from onCreateDialog so the fields are set even when the fragment
        // is used without a dialog and onCreateDialog is not called.
        if (getArguments() != null) {
            scenarioKey = getArguments().getString("SCENARIO_KEY");
            targetKey = getArguments().getString("TARGET_KEY");
            taskKey = getArguments().getString("TASK_KEY");
            wizardMode = getArguments().getBoolean("WIZARD_MODE");
        }
        if (savedInstanceState != null) {
            scenarioKey = savedInstanceState.getString("SCENARIO_KEY");
            targetKey = savedInstanceState.getString("TARGET_KEY");
            taskKey = savedInstanceState.getString("TASK_KEY");
            wizardMode = savedInstanceState.getBoolean("WIZARD_MODE");
        }
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onCreateView scenarioKey=" + scenarioKey + ", taskKey=" + taskKey + ", wizardMode=" + wizardMode);
        View view = inflater.inflate(R.layout.fragment_target_action_picker_main, container, false);
        // Binding has to happen before any bound view is used below.
        ButterKnife.bind(this, view);
        if (wizardMode) {
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-NEXT}", getActivity()));
        } else {
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()));
        }
        // Starts disabled; selectContent enables it once something is picked.
        bValid.setEnabled(false);
        bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()));
        bValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wizard path needs a chosen target, a type from
                // showContent(ActionTargetTypeEnum) and at least one selection; if any is missing,
                // control falls to the single-action branch below.
                if (wizardMode && scenarioKey != null && targetKey != null && targetType != null && currentTargetSDescriptor.size() > 0) {
                    // From here on the button reads OK and stays enabled for the parameter step
                    // that follows.
                    bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()));
                    bValid.setEnabled(true);
                    FragmentManager fm = getFM();
                    // First press pushes the parameter screen; a second press while that screen is
                    // showing sends the request.
                    if (fm.findFragmentById(R.id.mContentFrame) instanceof TargetContentParamFragment) {
                        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment OK offset=" + offset + ", data=" + data);
                        List<String> livingActionKeyList = new ArrayList<>();
                        // Each selection is treated as a living-action descriptor and its target
                        // key is collected, keeping the order in which items were selected.
                        for (TargetDescriptor target: currentTargetSDescriptor) {
                            LivingActionTargetDescriptor livingAction = (LivingActionTargetDescriptor) target;
                            livingActionKeyList.add(livingAction.getTarget_key());
                        }
                        // Pins the scenario key at send time so the callback refreshes the
                        // scenario the request was made for.
                        final String scenarioKeyFinal = scenarioKey;
                        AddScenarioLivingActionRequest.executeAsync(
                                new AddScenarioLivingActionRequest.AddScenarioLivingActionArgs(scenarioKey, targetKey, livingActionKeyList, data, offset), new BaseRequest.Callback() {
                                    @Override
                                    public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                        if(requestResponse.isSuccessful) {
                                            System.out.println("LD_TAG: DS | SetActionRequest.executeAsync OK");
                                            // Unloading before loading forces the cached task list
                                            // to be fetched again instead of reusing the old copy.
                                            ScenarioDataLoader.getInstance().unloadScenarioTaskList(scenarioKeyFinal);
                                            ScenarioDataLoader.getInstance().loadScenarioTaskList(scenarioKeyFinal);
                                        }
                                    }
                                });
                        // Closes without waiting for the reply; the cache refresh happens later in
                        // the callback.
                        dismiss();
                    } else {
                        TargetContentParamFragment targetContentParamFragment = TargetContentParamFragment.newInstance(scenarioKey, targetType, targetKey, currentTargetSDescriptor);
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.mContentFrame, targetContentParamFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    // Returning here skips the dismiss at the end of the listener, so the dialog
                    // stays open after the parameter screen is pushed.
                    return;
                } else if (currentTargetDescriptor instanceof ActionDescriptor) {
                    if (scenarioKey != null) {
                        if (taskKey != null) {
                            // When the task list is not cached, the task cannot be found, so no
                            // request is sent and the dialog just closes.
                            if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {
                                List<ScenarioTaskDescriptor> scenarioTaskDescriptorList = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);
                                ScenarioTaskDescriptor currentScenarioTaskDescriptor = null;
                                if (scenarioTaskDescriptorList != null) {
                                    for (ScenarioTaskDescriptor scenarioTask : scenarioTaskDescriptorList) {
                                        // Finds the task by key; its target type, not the
                                        // descriptor's, is used when creating the action.
                                        if (scenarioTask.getTask_key().equals(taskKey)) {
                                            currentScenarioTaskDescriptor = scenarioTask;
                                            break;
                                        }
                                    }
                                }
                                if (currentScenarioTaskDescriptor != null) {
                                    ActionDescriptor currentActionDescriptor = (ActionDescriptor) currentTargetDescriptor;
                                    // Two steps: create the action, then use the returned action
                                    // key to attach it to the existing task.
                                    AddActionRequest.executeAsync(
                                            new AddActionRequest.AddActionArgs(currentActionDescriptor.getLabel(), currentActionDescriptor.getAction_clsid_cdata(), currentActionDescriptor.getTarget_key(), currentActionDescriptor.getProp_clsid_cdata(), currentScenarioTaskDescriptor.getTarget_type()), new BaseRequest.Callback() {
                                                @Override
                                                public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                                    if (requestResponse.isSuccessful && requestResponse.getValue() != null) {
                                                        final String actionKey = requestResponse.getValue();
                                                        System.out.println("LD_TAG: DS | AddActionRequest.executeAsync actionKey=" + actionKey);
                                                        if (actionKey != null) {
                                                            SetActionRequest.executeAsync(new SetActionRequest.SetActionArgs(scenarioKey, taskKey, actionKey), new BaseRequest.Callback() {
                                                                @Override
                                                                public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                                                    if (requestResponse.isSuccessful) {
                                                                        System.out.println("LD_TAG: DS | SetActionRequest.executeAsync OK");
                                                                        // Drops the cached item for the new action key, read
                                                                        // back from the request arguments, so the next read
                                                                        // fetches it fresh.
                                                                        ScenarioDataLoader.getInstance().unloadActionItemDescriptor(((SetActionRequest.SetActionArgs) requestArgs).action_key);
                                                                        ScenarioDataLoader.getInstance().unloadScenarioTaskList(scenarioKey);
                                                                        ScenarioDataLoader.getInstance().loadScenarioTaskList(scenarioKey);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        } else {
                            // No task key: the action is created with the descriptor's own target
                            // type and then added to the scenario as a new task.
                            ActionDescriptor currentActionDescriptor = (ActionDescriptor) currentTargetDescriptor;
                            AddActionRequest.executeAsync(new AddActionRequest.AddActionArgs(currentActionDescriptor.getLabel(), currentActionDescriptor.getAction_clsid_cdata(), currentActionDescriptor.getTarget_key(), currentActionDescriptor.getProp_clsid_cdata(), currentActionDescriptor.getTarget_type()), new BaseRequest.Callback() {
                                @Override
                                public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                    if (requestResponse.isSuccessful && requestResponse.getValue() != null) {
                                        final String actionKey = requestResponse.getValue();
                                        System.out.println("LD_TAG: DS | AddActionRequest.executeAsync actionKey=" + actionKey);
                                        if (actionKey != null) {
                                            // The third argument passed here is always 0 on this
                                            // path.
                                            AddTaskRequest.executeAsync(new AddTaskRequest.AddTaskArgs(scenarioKey, actionKey, 0), new BaseRequest.Callback() {
                                                @Override
                                                public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {
                                                    if (requestResponse.isSuccessful) {
                                                        System.out.println("LD_TAG: DS | AddTaskRequest.executeAsync OK");
                                                        ScenarioDataLoader.getInstance().unloadScenarioTaskList(scenarioKey);
                                                        ScenarioDataLoader.getInstance().loadScenarioTaskList(scenarioKey);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                // Reached by every non-wizard press, including when nothing was sent, so the
                // dialog always closes.
                dismiss();
            }
        });
        // Cancel only dismisses; onDismiss takes care of clearing the child screens.
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Chooses the first screen in priority order: the existing task's list, then the wizard
        // action list, then the category list. For example, a task key whose task is not in the
        // cache falls through to the next choice.
        FragmentTransaction fragmentTransaction = getFM().beginTransaction();
        Fragment fragment = null;
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment getFM = " + getFM().toString() + ", count=" + getFM().getBackStackEntryCount());
        if (taskKey != null) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-WIDGET-DEVICE-ACTIONS}", getActivity()));
            if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {
                List<ScenarioTaskDescriptor> scenarioTaskDescriptorList = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);
                ScenarioTaskDescriptor currentScenarioTaskDescriptor = null;
                if (scenarioTaskDescriptorList != null) {
                    for (ScenarioTaskDescriptor scenarioTask : scenarioTaskDescriptorList) {
                        if (scenarioTask.getTask_key().equals(taskKey)) {
                            currentScenarioTaskDescriptor = scenarioTask;
                            break;
                        }
                    }
                }
                if (currentScenarioTaskDescriptor != null) {
                    // Opens the list for the task's target type and passes the task's current
                    // action key.
                    fragment = TargetContentListFragment.newInstance(currentScenarioTaskDescriptor.getTarget_type(), null, currentScenarioTaskDescriptor.getAction_key());
                }
            }
        }
        if (fragment == null && wizardMode) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-WIDGET-DEVICE-ACTIONS}", getActivity()));
            fragment = TargetContentListFragment.newInstance(ActionTargetTypeEnum.ACTION, scenarioKey, wizardMode);
        }
        if (fragment == null) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MEDIA-CATEGORIES}", getActivity()));
            fragment = TargetCatgListFragment.newInstance();
        }
        // The first screen enters with no animation and is not added to the back stack, so back on
        // it closes the dialog.
        fragmentTransaction.setCustomAnimations(R.anim.no_anim, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.mContentFrame, fragment);
        fragmentTransaction.commit();
        return view;
    }

    @Override
    public void onResume() {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onResume");
        super.onResume();
        // Sizing is done here rather than at creation because the dialog window only takes the
        // layout once it is showing.
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                // Converts pixels to dp; for example 1200 by 1920 px at density 2 gives 600 by 960
                // dp, a smallest width of 600, which counts as tablet size.
                final float screenWidth = dm.widthPixels / dm.density;
                final float screenHeight = dm.heightPixels / dm.density;
                final float smallestWidth = Math.min(screenWidth, screenHeight);
                final boolean isTabletSize = smallestWidth >= 600;
                if (isTabletSize) {
                    // Tablets get a 512 dp wide, full-height dialog; smaller screens get the whole
                    // screen.
                    final int tabletDialogWidthInPixels = DimensionHelper.convertOneDpToPixel(512, getActivity());
                    dialogWindow.setLayout(tabletDialogWidthInPixels, WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
                dialogWindow.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Clears all child screens before the dialog closes so that none of them survive into a later
     * showing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onDismiss");
        FragmentManager fm = getFM();
        // Skipped when the manager is already destroyed, since transactions cannot run on it.
        if (fm != null && !fm.isDestroyed()) {
            if (fm.getBackStackEntryCount() > 0) {
                // Popping up to the first entry inclusively empties the whole back stack in one
                // call.
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            Fragment currentFragment = fm.findFragmentById(R.id.mContentFrame);
            if (currentFragment != null) {
                // Removes the root screen, which was never on the back stack, with commitNow so it
                // is gone before super.onDismiss runs.
                fm.beginTransaction().remove(currentFragment).commitNow();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        System.out.println("LD_TAG: DS | SCENARIO TargetActionPickerDialogFragment onDetach");
        super.onDetach();
    }

    /**
     * All screens use the child manager, so the back stack counted in onBackPressed belongs to
     * this dialog and not to the activity.
     */
    public FragmentManager getFM() {
        return getChildFragmentManager();
    }

    @Override
    public void showContent(@NonNull ActionTargetTypeEnum targetTypeParam) {
        targetType = targetTypeParam;
        tvTitle.setText(LocaleManager.getLocalizedString(targetType.getClsidLbl(), getActivity()));
        TargetContentListFragment targetContentListFragment = TargetContentListFragment.newInstance(targetType, scenarioKey, targetKey, wizardMode);
        FragmentTransaction fragmentTransaction = getFM().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.mContentFrame, targetContentListFragment);
        // Add this transaction to the back stack so the user can navigate back
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showContent(@NonNull TargetDescriptor descriptor) {
        if (wizardMode) {
            if (descriptor.haveContent()) {
                if (descriptor.getTargetType() != null) {
                    tvTitle.setText(LocaleManager.getLocalizedString(descriptor.getTargetType().getClsidLbl(), getActivity()));
                }
                currentTargetDescriptor = null;
                targetKey = descriptor.getKey();
                TargetContentListFragment targetContentListFragment = TargetContentListFragment.newInstance(ActionTargetTypeEnum.ACTION, scenarioKey, targetKey, wizardMode);
                FragmentTransaction fragmentTransaction = getFM().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.mContentFrame, targetContentListFragment);
                // Add this transaction to the back stack so the user can navigate back
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {
            if (descriptor.haveContent()) {
                if (descriptor.getTargetType() != null) {
                    tvTitle.setText(LocaleManager.getLocalizedString(descriptor.getTargetType().getClsidLbl(), getActivity()));
                }
                currentTargetDescriptor = null;

                TargetContentListFragment targetContentListFragment = TargetContentListFragment.newInstance(descriptor.getTargetType(), descriptor.getKey());
                FragmentTransaction fragmentTransaction = getFM().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.mContentFrame, targetContentListFragment);
                // Add this transaction to the back stack so the user can navigate back
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                currentTargetDescriptor = descriptor;
            }
        }
    }

    @Override
    public void selectContent(@NonNull TargetDescriptor descriptor, boolean currentTarget) {
        if (wizardMode) {
            if (currentTarget) {
                if (!currentTargetSDescriptor.contains(descriptor)) {
                    currentTargetSDescriptor.add(descriptor);
                }
            } else {
                if (currentTargetSDescriptor.contains(descriptor)) {
                    currentTargetSDescriptor.remove(descriptor);
                }
            }
            // The button follows the list size: selecting A and B gives 2 and enables it, and
            // deselecting both gives 0 and disables it.
            if (currentTargetSDescriptor.size() > 0) {
                bValid.setEnabled(true);
            } else {
                bValid.setEnabled(false);
            }
        } else {
            currentTargetDescriptor = descriptor;
            bValid.setEnabled(currentTargetDescriptor != null);
        }
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }
}
