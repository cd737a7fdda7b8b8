/*
 * Hosts the scenario editor either as a floating dialog or embedded in an activity, and stacks its
 * screens (scenario list, one scenario's content, one action) as child fragments in mContentFrame.
 * The child screens call back through the IScenarioEditorFragmentManager methods to move forward,
 * to report which screen is shown and to start or end a contextual action mode. Those callbacks
 * update currentScenarioKey and currentTaskKey, which decide the toolbar menu, which floating
 * buttons appear and which screen is rebuilt after a restart. The buttons run the current scenario
 * after confirmation or open the target action picker for it.
 */
package com.belritix.ui.scenario;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.core.CommonMainActivity;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.core.UIHandlerManager;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.DimensionHelper;
import com.belritix.helpers.transitions.Recolor;
import com.belritix.helpers.transitions.TextSizeTransition;
import com.belritix.ui.custom.targetactionpicker.TargetActionPickerDialogFragment;

import core.LocaleManager;

import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import java.util.GregorianCalendar;

import model.action.DeviceActionEnum;
import model.core.ZonedDateDescriptor;
import model.scenario.ScenarioDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;
import net.gartania.scenario.request.AddScenarioRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

/**
 * Also acts as the AppCompat callback for the delegate attached to its own dialog, so action modes
 * can run inside the dialog window.
 */
public class ScenarioEditorDialogFragment extends DialogFragment
        implements AppCompatCallback, IScenarioEditorFragmentManager {

    /**
     * Passed as the fragment tag when showContent asks for a fresh dialog through the helper's
     * show-request callback.
     */
    public static String TAG = "SCENARIO_EDITOR_DIALOG_FRAGMENT";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.appbar) View appbar;

    /**
     * In the smart-app embedded case these three fields may be replaced in onCreateView by the
     * activity's own buttons, so every later show, hide and GONE call acts on whichever buttons
     * were kept.
     */
    @BindView(R.id.fabPlay) FloatingActionButton fabPlay;
    @BindView(R.id.fabEdit) FloatingActionButton fabEdit;
    @BindView(R.id.fabWizard) FloatingActionButton fabWizard;

    @BindView(R.id.mCoordinatorLayout) View mCoordinatorLayout;

    /**
     * Created only in onCreateDialog, so it stays null when the fragment is embedded and
     * startSupportActionMode then falls back to the activity.
     */
    private AppCompatDelegate delegate;
    /**
     * Non-null while a contextual action mode is running; checkFABsVisibility uses it to swap the
     * play button for the edit buttons.
     */
    private ActionMode mActionMode;
    /**
     * Together with currentTaskKey this encodes the screen depth: both null is the list, only this
     * set is a scenario's content, and a task key set as well is an action screen.
     */
    private String currentScenarioKey;
    private String currentTaskKey;
    /**
     * Becomes true in onCreateView only when a dialog exists; onDestroyView reads it to undo the
     * system UI change made in embedded mode.
     */
    private boolean dialogMode = false;

    public static ScenarioEditorDialogFragment newInstance() {
        return new ScenarioEditorDialogFragment();
    }

    /**
     * Only SCENARIO_KEY is stored, so onCreateView reads a null TASK_KEY from these arguments and
     * opens the content list rather than an action.
     */
    public static ScenarioEditorDialogFragment newInstance(final String scenarioKey) {
        ScenarioEditorDialogFragment fragment = new ScenarioEditorDialogFragment();
        final Bundle args = new Bundle(1);
        args.putString("SCENARIO_KEY", scenarioKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pops one child screen if any are stacked; with an empty stack it closes the dialog, or, when
     * embedded, hands the press to the activity. Any exception is printed and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getFM().getBackStackEntryCount() > 0) {
                getFM().popBackStack();
            } else {
                if (getDialog() != null) {
                    getDialog().dismiss();
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditorDialogFragment onCreate savedInstanceState is null = " + (savedInstanceState == null));

        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog with getTheme().
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditorDialogFragment onCreateDialog savedInstanceState is null = " + (savedInstanceState == null));

        // Overriding back on the dialog routes the key through the fragment's own logic, so back
        // leaves a child screen instead of closing the whole dialog.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                ScenarioEditorDialogFragment.this.onBackPressed();
            }
        };
        // Window features must be requested before any content is set on the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        delegate = AppCompatDelegate.create(dialog, this);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditorDialogFragment onSaveInstanceState currentScenarioKey=" + currentScenarioKey + ", currentTaskKey=" + currentTaskKey);
        if (outState != null) {
            if (outState.getString("SCENARIO_KEY") != null) {
                System.out.println("LD_TAG: DS | SCENARIO_KEY=" + outState.getString("SCENARIO_KEY"));
            }
            if (outState.getString("TASK_KEY") != null) {
                System.out.println("LD_TAG: DS | TASK_KEY=" + outState.getString("TASK_KEY"));
            }
        }
        // These values override the arguments on the next onCreateView, so a restored fragment
        // reopens at the depth it had reached rather than at the one it was created with.
        outState.putString("SCENARIO_KEY", currentScenarioKey);
        outState.putString("TASK_KEY", currentTaskKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            currentScenarioKey = getArguments().getString("SCENARIO_KEY");
            currentTaskKey = getArguments().getString("TASK_KEY");
        }

        // Saved state is read after the arguments, so it wins when both exist.
        if (savedInstanceState != null) {
            currentScenarioKey = savedInstanceState.getString("SCENARIO_KEY");
            currentTaskKey = savedInstanceState.getString("TASK_KEY");
        }

        final View rootView = layoutInflater.inflate(R.layout.fragment_scenario_main, container, false);
        final Context context = layoutInflater.getContext();

        ButterKnife.bind(this, rootView);
        toolbar.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOS}", context));
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScenarioEditorDialogFragment.this.onBackPressed();
            }
        });

        // Dialog mode keeps its own app bar, and each toolbar menu click is forwarded to whatever
        // child screen occupies mContentFrame; returning true marks the click handled even when no
        // child exists.
        if (getDialog() != null) {
            appbar.setVisibility(View.VISIBLE);
            dialogMode = true;
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Fragment fragment = getFM().findFragmentById(R.id.mContentFrame);
                    if (fragment != null) {
                        fragment.onOptionsItemSelected(item);
                    }
                    return true;
                }
            });
        } else {
            // Embedded mode asks for the system UI to be hidden; onDestroyView sends the opposite
            // message.
            UIHandlerManager.getInstance().sendSystemUiVisibilityMessage(false);

            // The toolbar becomes the activity's action bar only when the activity has none yet,
            // or when the design-studio check is true.
            if (((AppCompatActivity) getActivity()).getSupportActionBar() == null || AndroidHelper.isDesignStudioApp(context)) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                appbar.setVisibility(View.VISIBLE);
                mCoordinatorLayout.setFitsSystemWindows(true);
                // Coloring the status bar needs API 21 and the flag that lets the window draw the
                // system bar background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.dd_2017_theme_blue_dark));
                }
            }

            ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The activity's buttons are looked up by tag; any that are not found keep the ones
            // bound from this layout.
            if (AndroidHelper.isSmartApp(getActivity())) {
                final FloatingActionButton mainFab = (FloatingActionButton) getActivity().getWindow().getDecorView().findViewWithTag("mMainFab");
                if (mainFab != null) {
                    fabPlay = mainFab;
                }

                final FloatingActionButton mainFabEdit = (FloatingActionButton) getActivity().getWindow().getDecorView().findViewWithTag("mMainFabEdit");
                if (mainFabEdit != null) {
                    fabEdit = mainFabEdit;
                }

                final FloatingActionButton mainFabWizard = (FloatingActionButton) getActivity().getWindow().getDecorView().findViewWithTag("mMainFabWizard");
                if (mainFabWizard != null) {
                    fabWizard = mainFabWizard;
                }

            } else {
                // While embedded, the activity's back handling pops one child screen and keeps the
                // listener (CONSUMED_AND_KEEP); with an empty stack it reports
                // UNCONSUMED_AND_FLUSH so the activity goes on with its own back handling.
                if (getActivity() instanceof CommonMainActivity) {
                ((CommonMainActivity) getActivity()).setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
                    @Override
                    public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
                        System.out.println("LD_TAG: DS | SCENARIO TCHO  ScenarioEditorDialogFragment onBackPressedListener ");
                        if (getFM().getBackStackEntryCount() > 0) {
                            getFM().popBackStack();
                            return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_KEEP;
                        } else {
                            return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
                        }
                    }
                });
                ((CommonMainActivity) getActivity()).loadBackground();
                }
            }
        }

        // Buttons start INVISIBLE so that checkFABsVisibility in onResume can reveal the right
        // ones with animation, while hideFAB returns at once for those that stay hidden.
        fabPlay.setVisibility(View.INVISIBLE);
        fabEdit.setVisibility(View.INVISIBLE);
        fabWizard.setVisibility(View.INVISIBLE);

        final FragmentTransaction ft = getFM().beginTransaction();

        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditorDialogFragment dialogMode=" + dialogMode + ", getFM = " + getFM().toString() + ", count=" + getFM().getBackStackEntryCount());

        // Picks the base screen, which is never added to the back stack, so back from it closes
        // the editor. Example: newInstance("k") with no saved state has a null task key and a key
        // of "k", so ScenarioContentListFragment for "k" is added.
        if (getFM().findFragmentById(R.id.mContentFrame) != null) {
            // The child manager has already restored the screen and its back stack.
        } else if (currentTaskKey != null) {
            // No tap position is known when rebuilding, so the action screen gets 0, 0.
            final Fragment next = ScenarioActionFragment.newInstance(currentScenarioKey, currentTaskKey, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                next.setReturnTransition(new Fade(Fade.OUT));
            } else {
                ft.setCustomAnimations(R.anim.no_anim, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            }

            ft.replace(R.id.mContentFrame, next);

        } else if (currentScenarioKey != null) {
            ft.setCustomAnimations(R.anim.no_anim, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            ft.replace(R.id.mContentFrame, ScenarioContentListFragment.newInstance(currentScenarioKey));
        } else {
            System.out.println("LD_TAG: DS | SCENARIO ScenarioEditorDialogFragment ScenarioEditableListFragment INSTANCE");
            ft.setCustomAnimations(R.anim.no_anim, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            ft.replace(R.id.mContentFrame, ScenarioEditableListFragment.newInstance());
        }

        ft.commit();

        // Runs the scenario only when the list is loaded and the current key resolves to a
        // descriptor; otherwise the tap does nothing.
        fabPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                    final ScenarioDescriptor descriptor = ScenarioDataLoader.getInstance().getScenario(currentScenarioKey);
                    if (descriptor != null) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog_Alert);
                        builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-RST-CONFIRMATION}", getActivity()));
                        builder.setMessage(getActivity().getString(R.string.confirm_launch_left) + " "
                                + '"' + LocaleManager.getLocalizedString(descriptor.getLabel(), getActivity()) + '"' +
                                " " + getActivity().getString(R.string.confirm_launch_right));
                        builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Sends a RUN action addressed by the scenario key, with an empty
                                // second argument.
                                final ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(descriptor.getScenario_key(), "", DeviceActionEnum.RUN.toString());
                                ExecuteOneActionRequest.executeAsync(args, new BaseRequest.Callback() {
                                    @Override
                                    public void onResponse(RequestArgs chairArgs, RequestResponse response) {
                                        // On success the local descriptor's last run time is set
                                        // to now and listeners are notified, so lists show it
                                        // without reloading; the snackbar receives the literal
                                        // strings passed.
                                        if (response.isSuccessful) {
                                            descriptor.setLast_exec(new ZonedDateDescriptor(new GregorianCalendar()));
                                            ScenarioData.getInstance().notifyDataChanged();
                                            sendSnackbarMessage("SUCCESS", Snackbar.LENGTH_SHORT);
                                        } else {
                                            if (response.isAuthorizationByPass()) {
                                                sendSnackbarMessage("PASSWORD", Snackbar.LENGTH_SHORT);
                                            } else {
                                                sendSnackbarMessage("FAILED", Snackbar.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                });
                                // The confirmation is closed right after the request is sent,
                                // without waiting for its response.
                                dialogInterface.cancel();
                            }
                        }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()), null);
                        builder.create().show();
                    }
                }
            }
        });

        fabEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final TargetActionPickerDialogFragment fragment = TargetActionPickerDialogFragment.newInstance(currentScenarioKey);
                // Uses this fragment's own manager rather than the child manager, so the picker
                // opens as a separate dialog and not inside mContentFrame.
                fragment.show(getFragmentManager(), null);
            }
        });

        fabWizard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same picker, opened with the extra true flag.
                final TargetActionPickerDialogFragment fragment = TargetActionPickerDialogFragment.newInstance(currentScenarioKey, true);
                fragment.show(getFragmentManager(), null);
            }
        });

        return rootView;
    }

    /**
     * Child manager that holds every editor screen and its back stack.
     */
    public FragmentManager getFM() {
        return getChildFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkFABsVisibility();

        // A dialog is sized here, once its window exists: 512 dp wide, converted to pixels, full
        // height and centered.
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            window.setLayout(DimensionHelper.convertOneDpToPixel(512, getActivity()),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        } else {
            if (getActivity() instanceof CommonMainActivity) {
            ((CommonMainActivity) getActivity()).loadBackground();
            }
        }
    }

    /**
     * Clears the whole child stack by popping down to and including its first entry, then removes
     * the base screen with commitNow so it is gone before the dialog closes. Errors are printed
     * and ignored.
     */
    @Override
    public void dismiss() {
        try {
            final FragmentManager fm = getFM();
            if (fm != null && !fm.isDestroyed()) {//remove nested fragment
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                final Fragment fragment = fm.findFragmentById(R.id.mContentFrame);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commitNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // A closed dialog drops one child screen, if any, before the normal dismiss handling.
        if (getFM().getBackStackEntryCount() > 0) {
            getFM().popBackStack();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Only embedded mode hid the system UI in onCreateView, so only it restores it.
        if (!dialogMode) {
            UIHandlerManager.getInstance().sendSystemUiVisibilityMessage(true);
        }
        // GONE rather than INVISIBLE matters when these are the activity's shared buttons, which
        // outlive this view.
        fabPlay.setVisibility(View.GONE);
        fabEdit.setVisibility(View.GONE);
        fabWizard.setVisibility(View.GONE);

        super.onDestroyView();
    }

    /**
     * Pushes the editable list built with the true flag onto the back stack, so back returns to
     * the previous screen.
     */
    @Override
    public void showLivingScenario() {

        final Fragment next = ScenarioEditableListFragment.newInstance(true);
        final FragmentTransaction ft = getFM().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        ft.replace(R.id.mContentFrame, next);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * In dialog mode the current dialog is dismissed and a new instance for the key is requested
     * through the helper's callback, if one is registered, rather than pushing a screen. Embedded
     * mode pushes the content list with back-stack support.
     */
    @Override
    public void showContent(@NonNull String scenarioKey) {

        currentScenarioKey = scenarioKey;
        if (getDialog() != null) {
            getDialog().dismiss();

            if (AndroidHelper.getDialogFragmentRequestCallBack() != null) {
                AndroidHelper.getDialogFragmentRequestCallBack().onShowRequest(newInstance(scenarioKey), TAG, true);
            }
        } else {

            final Fragment next = ScenarioContentListFragment.newInstance(scenarioKey);

            final FragmentTransaction ft = getFM().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);

            ft.replace(R.id.mContentFrame, next);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void showAction(@NonNull String scenarioKey, @NonNull String currentTaskKey, float tapPosX, float tapPosY) {

        // An open contextual action mode is closed before leaving the screen that started it.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        this.currentTaskKey = currentTaskKey;

        final FragmentTransaction ft = getFM().beginTransaction();
        final Fragment next = ScenarioActionFragment.newInstance(scenarioKey, currentTaskKey, tapPosX, tapPosY);

        // On API 21+ the outgoing screen fades out and fades back in on return, and the action
        // screen fades out when popped; older versions use slide animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fragment prev = getFM().findFragmentById(R.id.mContentFrame);
            next.setReturnTransition(new Fade(Fade.OUT));
            if (prev != null) {
                prev.setExitTransition(new Fade(Fade.OUT));
                prev.setReenterTransition(new Fade(Fade.IN));
            }
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        }

        ft.replace(R.id.mContentFrame, next);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Called when the list screen appears; clearing both keys makes checkFABsVisibility hide all
     * three buttons.
     */
    @Override
    public void onShowScenarioList() {
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        currentScenarioKey = null;
        currentTaskKey = null;
        checkFABsVisibility();
        if (getDialog() != null) {

            // Clearing first stops items from the previous screen's menu from piling up when the
            // new menu is inflated.
            toolbar.getMenu().clear();

            toolbar.inflateMenu(R.menu.scenario_editable_list_menu);

            final Menu menu = toolbar.getMenu();
            if (menu != null) {
                final MenuItem item = menu.findItem(R.id.action_reorder);
                item.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MEDIA-DISPLAY-ORDER}", getContext()));
                item.setVisible(false); // by default not visible
                menu.findItem(R.id.action_add).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOLIST-NEW}", getContext()));
            }
        }
    }

    /**
     * The scenario key is kept and the task key cleared, so back from an action screen shows the
     * play button again.
     */
    @Override
    public void onShowContent() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        currentTaskKey = null;
        checkFABsVisibility();
        if (getDialog() != null) {

            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.scenario_content_list_menu);

            final Menu menu = toolbar.getMenu();
            if (menu != null) {
                menu.findItem(R.id.action_fav).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}", getContext()));
                menu.findItem(R.id.action_nfc).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-NFC}", getContext()));
                menu.findItem(R.id.action_edit).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-EDIT}", getContext()));
                menu.findItem(R.id.action_remove).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}", getContext()));
            }
        }
    }

    /**
     * The task key is left set, so every button stays hidden on an action screen.
     */
    @Override
    public void onShowAction() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        checkFABsVisibility();
        if (getDialog() != null) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.scenario_content_action_menu);

            final Menu menu = toolbar.getMenu();
            if (menu != null) {
                menu.findItem(R.id.action_remove).setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}", getContext()));
            }
        }
    }

    /**
     * Creates a scenario named with the localized new-scenario label; on success the cached list
     * is unloaded and reloaded, then the returned key, if any, is opened through showContent.
     */
    @Override
    public void onNewScenario() {
        final AddScenarioRequest.AddScenarioArgs args = new AddScenarioRequest.AddScenarioArgs(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOLIST-NEW}", getContext()));
        AddScenarioRequest.executeAsync(args, new BaseRequest.Callback() {
            @Override
            public void onResponse(RequestArgs chairArgs, RequestResponse response) {
                if (response.isSuccessful) {
                    ScenarioDataLoader.getInstance().unloadScenarioList();
                    ScenarioDataLoader.getInstance().loadScenarioList();
                    if (response.getValue() != null)
                        showContent(response.getValue());
                }
            }
        });
    }

    @Override
    public void onStartActionMode(@NonNull ActionMode.Callback callback) {
        // A second start request is ignored while a mode is running; the reference is cleared only
        // by onEndActionMode.
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(callback);
            checkFABsVisibility();
        }
    }

    @Override
    public void onEndActionMode() {
        mActionMode = null;
        checkFABsVisibility();
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }

    /**
     * Returning null leaves the delegate to build its default action mode.
     */
    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * Example: content screen (scenario "k", no task) and no action mode shows only play; with an
     * action mode it shows edit, plus wizard only if the list is loaded and "k" is a living
     * scenario. Any other state hides all three.
     */
    private void checkFABsVisibility() {
        if (currentScenarioKey != null && currentTaskKey == null) {
            if (mActionMode == null) {
                showFAB(fabPlay);
                hideFAB(fabEdit);
                hideFAB(fabWizard);
            } else {
                hideFAB(fabPlay);
                showFAB(fabEdit);
                if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                    final ScenarioDescriptor descriptor = ScenarioDataLoader.getInstance().getScenario(currentScenarioKey);
                    if (descriptor != null && descriptor.isLivingScenario()) {
                        showFAB(fabWizard);
                    } else {
                        hideFAB(fabWizard);
                    }
                } else {
                    hideFAB(fabWizard);
                }
            }
        } else {

            hideFAB(fabPlay);
            hideFAB(fabEdit);
            hideFAB(fabWizard);
        }
    }

    /**
     * Already-visible buttons are left alone. A circular reveal needs an attached view, so it
     * grows from radius 0 to the larger side over 200 ms on API 21+ only when attached; otherwise
     * visibility is set at once.
     */
    private void showFAB(final FloatingActionButton fab) {
        if (fab.getVisibility() == View.VISIBLE) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fab.isAttachedToWindow()) {
                final Animator animator = ViewAnimationUtils.createCircularReveal(fab, fab.getWidth() / 2, fab.getHeight() / 2, 0, Math.max(fab.getWidth(), fab.getHeight()));
                fab.setVisibility(View.VISIBLE);
                animator.setDuration(200);
                animator.start();
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The circle shrinks from the full width to 0, and INVISIBLE is set only when the animation
     * ends so the button stays drawn while it shrinks.
     */
    private void hideFAB(final FloatingActionButton fab) {
        if (fab.getVisibility() == View.INVISIBLE) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fab.isAttachedToWindow()) {
                final Animator animator = ViewAnimationUtils.createCircularReveal(fab, fab.getWidth() / 2, fab.getHeight() / 2, fab.getWidth(), 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
                animator.setDuration(200);
                animator.start();
            } else {
                fab.setVisibility(View.INVISIBLE);
            }
        } else {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    public void sendSnackbarMessage(@NonNull final CharSequence message, final int duration) {
        // Anchored on the coordinator layout.
        Snackbar.make(mCoordinatorLayout, message, duration).show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            setDuration(300);
            addTransition(new ChangeBounds()).
                    addTransition(new Recolor()).
                    addTransition(new ChangeTransform()).
                    addTransition(new TextSizeTransition());
        }
    }

    /**
     * Uses the dialog's delegate when one was created, so the action mode appears inside the
     * dialog; otherwise the activity starts it.
     */
    @Nullable
    public ActionMode startSupportActionMode(@NonNull ActionMode.Callback callback) {
        if (delegate != null) {
            return delegate.startSupportActionMode(callback);
        } else {
            return ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
        }
    }

}
