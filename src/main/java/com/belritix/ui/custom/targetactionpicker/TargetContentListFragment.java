/*
 * Lists the targets or actions a user can pick for a scenario action. Every list comes from the
 * ScenarioDataLoader singleton and is shown in a RecyclerView through TargetContentListAdapter.
 * The arguments set by a newInstance overload decide which list is wanted. loadData picks a
 * branch, and each loadData...Imp method either calls onDataUpdated at once when the loader
 * already holds the data, or turns on the spinner and asks the loader to fetch it. The fragment
 * observes ScenarioData, so each DEVICE_DATA_CHANGED notice reruns loadData on the main thread
 * until onDataUpdated, which mirrors the same branch tree, finds the data and fills the adapter.
 * Taps go to an ITargetActionPickerFragmentManager that is found by tag or as the parent fragment.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.Session;
import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.TargetDescriptor;
import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.LivingActionDescriptor;
import model.action.LivingActionTargetDescriptor;
import model.alert.AlertDescriptor;
import model.camera.CameraDescriptor;
import model.camera.Visiophone;
import model.logique.AutomateDescriptor;
import model.logique.VariableDescriptor;
import model.page.PageDescriptor;
import model.project.ProjectDescriptor;
import model.room.RoomDescriptor;
import model.scenario.ScenarioDescriptor;

/**
 * Implements Observer to receive ScenarioData change notices, and OnRefreshListener so the swipe
 * container has a listener; the swipe gesture itself is disabled in onCreateView.
 */
public class TargetContentListFragment extends Fragment implements Observer, SwipeRefreshLayout.OnRefreshListener
{
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout mSwipeContainer;

    /**
     * Created in onCreateView and set to null in onDestroyView, which is why each onData...Imp
     * method checks it before filling the list.
     */
    private TargetContentListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<String> mItems;
    /**
     * Receives drill-down and selection requests from list taps. It stays null when neither the
     * tagged dialog fragment nor the parent fragment implements the interface, and taps are then
     * ignored.
     */
    private ITargetActionPickerFragmentManager mManagerListener;

    /**
     * These fields are read from the arguments in onCreateView. targetKey is later overwritten by
     * onDataUpdatedSiteCatgImp and onDataUpdatedActionImp, which moves the next loadData call onto
     * the keyed branch.
     */
    private ActionTargetTypeEnum targetType;
    private String scenarioKey;
    private String targetKey;
    private String actionKey;
    /**
     * Never passed as an argument: it is set only from a loaded action descriptor in
     * onDataUpdatedActionImp and is handed to the adapter together with the target's action list.
     */
    private String actionClsid;
    /**
     * When true, the adapter is put in multichoice mode and both loadData and onDataUpdated take
     * the living-action branches, which are keyed by scenarioKey.
     */
    private boolean wizardMode;

    /**
     * Top-level list for a target type. With no key, loadData takes the unkeyed switch; for
     * example DEVICE lists device categories and SCENARIO lists scenarios.
     */
    public static TargetContentListFragment newInstance(ActionTargetTypeEnum targetType)
    {
        TargetContentListFragment fragment = new TargetContentListFragment();
        // The Bundle size is only an initial capacity, and the Bundle grows when more entries are
        // put than it was sized for.
        Bundle args = new Bundle(1);
        args.putSerializable("ACTION_TARGET_TYPE", targetType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With targetKey set, loadData takes the keyed switch. DEVICE_CATG lists the devices of that
     * category, USER and PROJECT list goto projects or goto pages, and any other type lists the
     * actions of that target.
     */
    public static TargetContentListFragment newInstance(ActionTargetTypeEnum targetType, String targetKey)
    {
        TargetContentListFragment fragment = new TargetContentListFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("ACTION_TARGET_TYPE", targetType);
        args.putString("ACTION_TARGET_KEY", targetKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wizard entry without a key. With type ACTION it lists the living actions available to
     * scenarioKey; with any other type it lists living-action targets of that type for the
     * scenario.
     */
    public static TargetContentListFragment newInstance(ActionTargetTypeEnum targetType,
                                                        String scenarioKey, boolean wizardMode)
    {
        TargetContentListFragment fragment = new TargetContentListFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("ACTION_TARGET_TYPE", targetType);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putBoolean("WIZARD_MODE", wizardMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wizard entry with a key. With type ACTION the key selects one living action and the list
     * shows its target types; with other types the key is passed on to the living-action target
     * query.
     */
    public static TargetContentListFragment newInstance(ActionTargetTypeEnum targetType,
                                                        String scenarioKey, String targetKey, boolean wizardMode)
    {
        TargetContentListFragment fragment = new TargetContentListFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("ACTION_TARGET_TYPE", targetType);
        args.putString("SCENARIO_KEY", scenarioKey);
        args.putString("ACTION_TARGET_KEY", targetKey);
        args.putBoolean("WIZARD_MODE", wizardMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit entry. When targetKey is null and actionKey is set, the action descriptor is loaded
     * first, and its target key and class id then drive the list. When targetKey is given, the
     * keyed switch runs directly and actionClsid stays null.
     */
    public static TargetContentListFragment newInstance(ActionTargetTypeEnum targetType, String targetKey, String actionKey)
    {
        TargetContentListFragment fragment = new TargetContentListFragment();
        Bundle args = new Bundle(3);
        args.putSerializable("ACTION_TARGET_TYPE", targetType);
        args.putString("ACTION_TARGET_KEY", targetKey);
        args.putString("ACTION_ACTION_KEY", actionKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host route back presses here; it hands them to the activity and does nothing while
     * the fragment is detached.
     */
    public void onBackPressed()
    {
        if (getActivity() != null)
        {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Arguments are read again on every view creation, so a targetKey resolved during an
        // earlier load is reset to its argument value and the resolving steps run again.
        targetType = (ActionTargetTypeEnum) getArguments().get("ACTION_TARGET_TYPE");
        scenarioKey = getArguments().getString("SCENARIO_KEY");
        targetKey = getArguments().getString("ACTION_TARGET_KEY");
        actionKey = getArguments().getString("ACTION_ACTION_KEY");
        wizardMode = getArguments().getBoolean("WIZARD_MODE");

        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment onCreateView");

        // The picker dialog, looked up by tag in this fragment's manager, takes priority; the
        // parent fragment is tried only when no tagged fragment implements the interface.
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            Fragment fragment = fm.findFragmentByTag("TARGET_ACTION_PICKER_DIALOG_FRAGMENT");
            if (fragment instanceof ITargetActionPickerFragmentManager)
            {
                mManagerListener = (ITargetActionPickerFragmentManager) fragment;
            }
        }
        if (mManagerListener == null)
        {
            Fragment fragment = getParentFragment();
            if (fragment instanceof ITargetActionPickerFragmentManager)
            {
                mManagerListener = (ITargetActionPickerFragmentManager) fragment;
            }
        }

        View v = inflater.inflate(R.layout.fragment_scenario_list, container, false);
        ButterKnife.bind(this, v);

        // The container is disabled so a swipe never starts a refresh; it only shows the spinner
        // that the loaders turn on and onDataUpdated turns off.
        mSwipeContainer.setOnRefreshListener(this);
        mSwipeContainer.setEnabled(false);

        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TargetContentListAdapter();
        // A row with a descriptor that has content opens that content. A row with a descriptor
        // that has no content is reported for selection along with the adapter's selection state.
        // A row with no descriptor is opened by the target type that getItemEnum returns for it.
        mAdapter.setEventListener(new TargetContentListAdapter.EventListener()
        {
            @Override
            public void onItemViewClicked(View view, int position)
            {
                System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment EventListener onItemViewClicked position=" + position);

                if (mManagerListener != null)
                {
                    TargetDescriptor targetDescriptor = mAdapter.getItem(position);
                    if (targetDescriptor != null)
                    {
                        if (targetDescriptor.haveContent())
                        {
                            mManagerListener.showContent(targetDescriptor);
                        }
                        else
                        {
                            mManagerListener.selectContent(targetDescriptor, mAdapter.isItemSelected(position));
                        }
                    }
                    else
                    {
                        ActionTargetTypeEnum targetTypeEnum = mAdapter.getItemEnum(position);
                        mManagerListener.showContent(targetTypeEnum);
                    }
                }
            }

            @Override
            public void onAction1ViewClicked(View view, int position)
            {
                // The first action view behaves exactly like a tap on the row.
                onItemViewClicked(view, position);
            }

            @Override
            public void onAction2ViewClicked(View view, int position)
            {
                // The second action view is only logged and triggers nothing else.
                System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment EventListener onAction2ViewClicked position=" + position);
            }
        });
        // Multichoice is on only in wizard mode.
        mAdapter.setMultichoice(wizardMode);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Adds the inner DividerItemDecoration, so rows get a bottom gap and a painted divider.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                inflater.getContext(), R.drawable.divider_white12_1dp));

        // The observer is registered before loadData, so the notice that ends any fetch started by
        // this first pass reaches update.
        ScenarioData.getInstance().addObserver(this);

        // First pass: it either fills the list at once from cached loader data or starts a fetch
        // and waits for a notice.
        loadData();

        return v;
    }

    @Override
    public void onResume()
    {
        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment onResume");
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment onDestroyView");

        // Pairs with the addObserver call in onCreateView; without it the singleton would keep
        // notifying a fragment whose views are gone.
        ScenarioData.getInstance().deleteObserver(this);

        // With the adapter cleared, any later onData...Imp call skips filling the list.
        mAdapter = null;
        mLayoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment onCreateOptionsMenu");

        // The add and reorder items get localized titles from LocaleManager; findItem relies on
        // the inflated menu containing both ids.
        inflater.inflate(R.menu.scenario_editable_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem reorderItem = menu.findItem(R.id.action_reorder);
        reorderItem.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MEDIA-DISPLAY-ORDER}", getContext()));
        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOLIST-NEW}", getContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment onOptionsItemSelected");

        int id = item.getItemId();
        // Both entries are consumed without any action, so the selection is not passed on to other
        // handlers.
        if (id == R.id.action_add)
        {
            return true;
        }
        if (id == R.id.action_reorder)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, final Object arg)
    {
        // Notices that arrive while the fragment is detached are dropped; loadData runs again when
        // the view is next created.
        if (getActivity() == null)
        {
            return;
        }

        // Only DEVICE_DATA_CHANGED triggers a reload. Each fetch in this class depends on this
        // notice to reach onDataUpdated, as the comments after each loader request note.
        if ((arg != null) && (arg.equals(ScenarioData.DEVICE_DATA_CHANGED)))
        {
            // Notices can arrive on another thread, and loadData touches views. Off the main
            // thread the work is posted to the view's queue, and the notice is lost if no view
            // exists.
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
            {
                loadData();
            }
            else
            {
                if (getView() != null)
                {
                    getView().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadData();
                        }
                    });
                }
            }
        }
    }

    /**
     * Second half of each load. It runs once the data is known to be loaded and mirrors the branch
     * tree of loadData, so each load...Imp method has a matching onData...Imp method. It stops the
     * spinner before filling anything.
     */
    private void onDataUpdated()
    {
        // Turn off Swipe Animation State
        mSwipeContainer.setRefreshing(false);

        if (wizardMode)
        {
            // In wizard mode, ACTION with a key shows the target types of that living action,
            // ACTION without a key shows the living actions, and any other type shows
            // living-action targets.
            if (targetType == ActionTargetTypeEnum.ACTION)
            {
                if (targetKey != null)
                {
                    onDataLivingActionTargetTypesImp();
                }
                else
                {
                    onDataLivingActionsImp();
                }
            }
            else
            {
                onDataLivingActionTargetsImp();
            }
        }
        else
        {
            // An action key with no target key means the edited action must be resolved first, to
            // learn its target.
            if ((actionKey != null) && (targetKey == null))
            {
                onDataUpdatedActionImp();
            }
            else if ((targetType != null) && (targetKey == null))
            {
                // Unkeyed switch, which shows the top-level list for the type. Types not listed
                // here, such as DEVICE_CATG, USER or PROJECT, show nothing without a key.
                switch (targetType)
                {
                    case DEVICE:
                        onDataUpdatedDeviceCatgImp();
                        break;
                    case GROUP:
                        onDataUpdatedGroupCatgImp();
                        break;
                    case ROOM:
                        onDataUpdatedRoomCatgImp();
                        break;
                    case SITE:
                        onDataUpdatedSiteCatgImp();
                        break;
                    case SCENARIO:
                        onDataUpdatedScenarioCatgImp();
                        break;
                    case AUTOMATE:
                        onDataUpdatedAutomateCatgImp();
                        break;
                    case VARIABLE:
                        onDataUpdatedVariableCatgImp();
                        break;
                    case ALERT:
                        onDataUpdatedAlertCatgImp();
                        break;
                    case VISIO:
                        onDataUpdatedVisioCatgImp();
                        break;
                    case CAMERA:
                        onDataUpdatedCameraCatgImp();
                        break;
                    case GOTOPAGE:
                        onDataUpdatedGotoPageCatgImp();
                        break;
                    case GOTODEVICE:
                        onDataUpdatedGotoDeviceCatgImp();
                        break;
                    default:
                        break;
                }
            }
            else if (targetType != null)
            {
                // Keyed switch. DEVICE_CATG, USER and PROJECT open a sub-list for the key. Every
                // other type, including SITE once its key is resolved, lists the actions of the
                // keyed target.
                switch (targetType)
                {
                    case DEVICE_CATG:
                        onDataUpdatedDeviceImp();
                        break;
                    case USER:
                        onDataUpdatedGotoPageUserProjectCatgImp();
                        break;
                    case PROJECT:
                        onDataUpdatedGotoPageProjectPageCatgImp();
                        break;
                    default:
                        onDataUpdatedDeviceActionImp();
                        break;
                }
            }
        }
    }

    /**
     * Runs several times for one view: on creation, on each DEVICE_DATA_CHANGED notice, and after
     * onDataUpdatedSiteCatgImp or onDataUpdatedActionImp sets targetKey. Each run re-checks the
     * loader and either shows the data or requests what is still missing.
     */
    private void loadData()
    {
        System.out.println("LD_TAG: DS | SCENARIO TargetContentListFragment loadData targetType=" +  targetType + ", targetKey=" + targetKey + ", actionKey=" + actionKey);

        if (wizardMode)
        {
            if (targetType == ActionTargetTypeEnum.ACTION)
            {
                if (targetKey != null)
                {
                    loadDataLivingActionTargetTypesImp();
                }
                else
                {
                    loadDataLivingActionsImp();
                }
            }
            else
            {
                loadDataLivingActionTargetsImp();
            }
        }
        else
        {
            if ((actionKey != null) && (targetKey == null))
            {
                loadDataActionImp();
            }
            else if ((targetType != null) && (targetKey == null))
            {
                // The case list matches the unkeyed switch in onDataUpdated. A case added here
                // needs its counterpart there, or the data loads but is never shown.
                switch (targetType)
                {
                    case DEVICE:
                        loadDataDeviceCatgImp();
                        break;
                    case GROUP:
                        loadDataGroupCatgImp();
                        break;
                    case ROOM:
                        loadDataRoomCatgImp();
                        break;
                    case SITE:
                        loadDataSiteCatgImp();
                        break;
                    case SCENARIO:
                        loadDataScenarioCatgImp();
                        break;
                    case AUTOMATE:
                        loadDataAutomateCatgImp();
                        break;
                    case VARIABLE:
                        loadDataVariableCatgImp();
                        break;
                    case ALERT:
                        loadDataAlertCatgImp();
                        break;
                    case VISIO:
                        loadDataVisioCatgImp();
                        break;
                    case CAMERA:
                        loadDataCameraCatgImp();
                        break;
                    case GOTOPAGE:
                        loadDataGotoPageCatgImp();
                        break;
                    case GOTODEVICE:
                        loadDataGotoDeviceCatgImp();
                        break;
                    default:
                        break;
                }
            }
            else if (targetType != null)
            {
                // Must stay in step with the keyed switch in onDataUpdated, which uses the same
                // three cases and default.
                switch (targetType)
                {
                    case DEVICE_CATG:
                        loadDataDeviceImp();
                        break;
                    case USER:
                        loadDataGotoPageUserProjectCatgImp();
                        break;
                    case PROJECT:
                        loadDataGotoPageProjectPageCatgImp();
                        break;
                    default:
                        loadDataDeviceActionImp();
                        break;
                }
            }
            else
            {
                // Reached when there is no type and no pending action key; onDataUpdated then
                // matches no branch and only clears the spinner.
                onDataUpdated();
            }
        }
    }

    /**
     * Never called by a gesture, because the container is disabled; it only logs.
     */
    @Override
    public void onRefresh()
    {
        System.out.println("SWIPE onRefresh");
    }



    /**
     * Sets the category keys, then attaches a descriptor for each key in order. At the first key
     * whose descriptor is not loaded, it requests that descriptor and returns. The resulting
     * notice reruns the whole method, which resets the items and re-adds them from index 0.
     * Example: with keys A, B and C and only A loaded, the first pass adds A and requests B, the
     * second adds A and B and requests C, and the third adds all three.
     */
    private void onDataUpdatedDeviceCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isCategoriesWithActionAccessListLoaded() && (mAdapter != null))
        {
            List<String> deviceCategoryKeyList = ScenarioDataLoader.getInstance().getCategoriesWithActionAccessList();
            mAdapter.setItems(deviceCategoryKeyList);

            if (deviceCategoryKeyList != null)
            {
                for (int i = 0; i < deviceCategoryKeyList.size(); i++)
                {
                    if (!ScenarioDataLoader.getInstance().isCategoryDeviceDescriptorLoaded(deviceCategoryKeyList.get(i)))
                    {
                        ScenarioDataLoader.getInstance().loadCategoryDeviceDescriptor(deviceCategoryKeyList.get(i));
                        return;
                    }
                    mAdapter.addItemDescriptor(ScenarioDataLoader.getInstance().getCategoryDeviceDescriptor(deviceCategoryKeyList.get(i)));
                }
            }
        }
    }

    /**
     * Same one-descriptor-per-pass scheme as the device categories, applied to group keys and
     * group descriptors.
     */
    private void onDataUpdatedGroupCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGroupsWithActionListLoaded() && (mAdapter != null))
        {
            List<String> groupKeyList = ScenarioDataLoader.getInstance().getGroupsWithActionList();
            mAdapter.setItems(groupKeyList);

            if (groupKeyList != null)
            {
                for (int i = 0; i < groupKeyList.size(); i++)
                {
                    if (!ScenarioDataLoader.getInstance().isGroupDescriptorLoaded(groupKeyList.get(i)))
                    {
                        ScenarioDataLoader.getInstance().loadGroupDescriptor(groupKeyList.get(i));
                        return;
                    }
                    mAdapter.addItemDescriptor(ScenarioDataLoader.getInstance().getGroupDescriptor(groupKeyList.get(i)));
                }
            }
        }
    }

    /**
     * Rooms arrive as descriptors, so the list is set in one step. The room list is keyed by the
     * session's user key, both here and in loadDataRoomCatgImp.
     */
    private void onDataUpdatedRoomCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isRoomObjectAccessListLoaded(Session.getInstance().getUserKey())
            && (mAdapter != null))
        {
            List<RoomDescriptor> roomList = ScenarioDataLoader.getInstance().getRoomObjectAccessList(Session.getInstance().getUserKey());
            mAdapter.setItemsDescriptor(roomList, null);
        }
    }

    /**
     * Resolves the session site as the target and, when the session has one, restarts loading.
     * With targetKey now set, loadData takes the keyed switch, where SITE falls to the default
     * and lists that site's actions through loadDataDeviceActionImp.
     */
    private void onDataUpdatedSiteCatgImp()
    {
        targetKey = Session.getInstance().getSiteKey();
        // With no site in the session, nothing further loads; the spinner was already cleared by
        // onDataUpdated.
        if (targetKey != null)
        {
            loadData();
        }
    }

    /**
     * This list and the following ones arrive whole as descriptors, so one notice is enough and
     * the list is set at once, with no action class id.
     */
    private void onDataUpdatedScenarioCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded() && (mAdapter != null))
        {
            List<ScenarioDescriptor> scenarioList = ScenarioDataLoader.getInstance().getScenarioList();
            mAdapter.setItemsDescriptor(scenarioList, null);
        }
    }

    private void onDataUpdatedAutomateCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isAutomateListLoaded() && (mAdapter != null))
        {
            List<AutomateDescriptor> automateList = ScenarioDataLoader.getInstance().getAutomateList();
            mAdapter.setItemsDescriptor(automateList, null);
        }
    }

    private void onDataUpdatedVariableCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isVariableListLoaded() && (mAdapter != null))
        {
            List<VariableDescriptor> variableList = ScenarioDataLoader.getInstance().getVariableList();
            mAdapter.setItemsDescriptor(variableList, null);
        }
    }

    private void onDataUpdatedAlertCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isAlertListLoaded() && (mAdapter != null))
        {
            List<AlertDescriptor> alertList = ScenarioDataLoader.getInstance().getAlertList();
            mAdapter.setItemsDescriptor(alertList, null);
        }
    }

    private void onDataUpdatedVisioCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isVisiophoneListLoaded() && (mAdapter != null))
        {
            List<Visiophone> visiophoneList = ScenarioDataLoader.getInstance().getVisiophoneList();
            mAdapter.setItemsDescriptor(visiophoneList, null);
        }
    }

    private void onDataUpdatedCameraCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isCameraListLoaded() && (mAdapter != null))
        {
            List<CameraDescriptor> cameraList = ScenarioDataLoader.getInstance().getCameraList();
            mAdapter.setItemsDescriptor(cameraList, null);
        }
    }

    /**
     * Goto users need two lists: the goto user keys and the user list that getUser reads from. No
     * descriptor is loaded per key here, so all keys are resolved in a single pass once both lists
     * are present.
     */
    private void onDataUpdatedGotoPageCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoUserListLoaded()
                && ScenarioDataLoader.getInstance().isUserListLoaded()
                && (mAdapter != null))
        {
            List<String> gotoUserList = ScenarioDataLoader.getInstance().getGotoUserList();
            mAdapter.setItems(gotoUserList);

            if (gotoUserList != null)
            {
                for (int i = 0; i < gotoUserList.size(); i++)
                {
                    mAdapter.addItemDescriptor(ScenarioDataLoader.getInstance().getUser(gotoUserList.get(i)));
                }
            }
        }
    }

    /**
     * Keyed by targetKey, which names the user when the type is USER; the user's goto projects
     * fill the list.
     */
    private void onDataUpdatedGotoPageUserProjectCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoProjectListLoaded(targetKey) && (mAdapter != null))
        {
            List<ProjectDescriptor> gotoProjectList = ScenarioDataLoader.getInstance().getGotoProjectList(targetKey);
            mAdapter.setItemsDescriptor(gotoProjectList, null);
        }
    }

    /**
     * Keyed by targetKey, which names the project when the type is PROJECT; the project's goto
     * pages fill the list.
     */
    private void onDataUpdatedGotoPageProjectPageCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoPageListLoaded(targetKey) && (mAdapter != null))
        {
            List<PageDescriptor> gotoPageList = ScenarioDataLoader.getInstance().getGotoPageList(targetKey);
            mAdapter.setItemsDescriptor(gotoPageList, null);
        }
    }

    /**
     * Same per-key scheme as the device categories, using the same device descriptor calls as
     * onDataUpdatedDeviceImp.
     */
    private void onDataUpdatedGotoDeviceCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoDeviceListLoaded() && (mAdapter != null))
        {
            List<String> deviceKeyList = ScenarioDataLoader.getInstance().getGotoDeviceList();
            mAdapter.setItems(deviceKeyList);

            if (deviceKeyList != null)
            {
                for (int i = 0; i < deviceKeyList.size(); i++)
                {
                    if (!ScenarioDataLoader.getInstance().isDeviceDescriptorLoaded(deviceKeyList.get(i)))
                    {
                        ScenarioDataLoader.getInstance().loadDeviceDescriptor(deviceKeyList.get(i));
                        return;
                    }
                    mAdapter.addItemDescriptor(ScenarioDataLoader.getInstance().getDeviceDescriptor(deviceKeyList.get(i)));
                }
            }
        }
    }

    /**
     * Standard loader half: cached data goes straight to onDataUpdated; otherwise the spinner
     * starts and the request is left to finish with a notice.
     */
    private void loadDataDeviceCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isCategoriesWithActionAccessListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadCategoriesWithActionAccessList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataGroupCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGroupsWithActionListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadGroupsWithActionList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataRoomCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isRoomObjectAccessListLoaded(Session.getInstance().getUserKey()))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadRoomObjectAccessList(Session.getInstance().getUserKey());
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    /**
     * No fetch is needed for the site itself: onDataUpdated goes straight to
     * onDataUpdatedSiteCatgImp, which reads the key from the session.
     */
    private void loadDataSiteCatgImp()
    {
        onDataUpdated();
    }

    private void loadDataScenarioCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadScenarioList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataAutomateCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isAutomateListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadAutomateList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataVariableCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isVariableListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadVariableList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataAlertCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isAlertListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadAlertList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataVisioCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isVisiophoneListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadVisiophoneList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataCameraCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isCameraListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadCameraList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    /**
     * Fetches one list per pass: the goto user list first, then the user list on the next notice.
     * The third pass finds both and shows them. If only the user list was already cached, the goto
     * list is fetched and the next pass shows them.
     */
    private void loadDataGotoPageCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoUserListLoaded()
                && ScenarioDataLoader.getInstance().isUserListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            if (ScenarioDataLoader.getInstance().isGotoUserListLoaded())
            {
                ScenarioDataLoader.getInstance().loadUserList();
            }
            else
            {
                ScenarioDataLoader.getInstance().loadGotoUserList();
            }
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataGotoPageUserProjectCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoProjectListLoaded(targetKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadGotoProjectList(targetKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataGotoPageProjectPageCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoPageListLoaded(targetKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadGotoPageList(targetKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void loadDataGotoDeviceCatgImp()
    {
        if (ScenarioDataLoader.getInstance().isGotoDeviceListLoaded())
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadGotoDeviceList();
            // onDataUpdated will be called by update method when device data loaded
        }
    }



    /**
     * Lists the devices of the category named by targetKey, using the same one-descriptor-per-pass
     * scheme as the category list.
     */
    private void onDataUpdatedDeviceImp()
    {
        if (ScenarioDataLoader.getInstance().isDevicesWithActionAccessListLoaded(targetKey)
                && (mAdapter != null))
        {
            List<String> groupKeyList = ScenarioDataLoader.getInstance().getDevicesWithActionAccessList(targetKey);
            mAdapter.setItems(groupKeyList);

            if (groupKeyList != null)
            {
                for (int i = 0; i < groupKeyList.size(); i++)
                {
                    if (!ScenarioDataLoader.getInstance().isDeviceDescriptorLoaded(groupKeyList.get(i)))
                    {
                        ScenarioDataLoader.getInstance().loadDeviceDescriptor(groupKeyList.get(i));
                        return;
                    }
                    mAdapter.addItemDescriptor(ScenarioDataLoader.getInstance().getDeviceDescriptor(groupKeyList.get(i)));
                }
            }
        }
    }

    private void loadDataDeviceImp()
    {
        if (ScenarioDataLoader.getInstance().isDevicesWithActionAccessListLoaded(targetKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadDevicesWithActionAccessList(targetKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    /**
     * Actions of any keyed target type that is not handled elsewhere. actionClsid is null unless
     * onDataUpdatedActionImp set it from an edited action, and it is passed to the adapter with
     * the list.
     */
    private void onDataUpdatedDeviceActionImp()
    {
        if (ScenarioDataLoader.getInstance().isActionsObjectListLoaded(targetType, targetKey)
                && (mAdapter != null))
        {
            List<ActionDescriptor> actionList = ScenarioDataLoader.getInstance().getActionsObjectList(targetType, targetKey);
            mAdapter.setItemsDescriptor(actionList, actionClsid);
        }
    }

    /**
     * Reached for SITE after its key is resolved, for edited actions after onDataUpdatedActionImp,
     * and for any keyed type outside the three special cases. Both targetType and targetKey key
     * the request.
     */
    private void loadDataDeviceActionImp()
    {
        if (ScenarioDataLoader.getInstance().isActionsObjectListLoaded(targetType, targetKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadActionsObjectList(targetType, targetKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }


    /**
     * Resolves an edited action by copying its target key and class id into the fields and then
     * rerunning loadData. That run skips the action branch, because targetKey is now set, and
     * takes the keyed switch for the argument's targetType. If the descriptor has no target key,
     * nothing further loads.
     */
    private void onDataUpdatedActionImp()
    {
        if (ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(actionKey)
                && (mAdapter != null))
        {
            ActionDescriptor actionDescriptor = ScenarioDataLoader.getInstance().GetActionItemDescriptor(actionKey);
            targetKey = actionDescriptor.getTarget_key();
            actionClsid = actionDescriptor.getAction_clsid_cdata();
            if (targetKey != null)
            {
                loadData();
            }
        }
    }

    private void loadDataActionImp()
    {
        if (ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(actionKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadActionItemDescriptor(actionKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }


    /**
     * Fetches the living actions offered for scenarioKey, if they are not already cached.
     */
    private void loadDataLivingActionsImp()
    {
        if (ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadAvailableLivingActionsList(scenarioKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void onDataLivingActionsImp()
    {
        if (ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey)
                && (mAdapter != null))
        {
            List<LivingActionDescriptor> livingActionList = ScenarioDataLoader.getInstance().getAvailableLivingActionsList(scenarioKey);
            mAdapter.setItemsDescriptor(livingActionList, null);
        }
    }

    /**
     * Waits for the same available-living-actions list as loadDataLivingActionsImp.
     * onDataLivingActionTargetTypesImp then asks getLivingScenario for the entry keyed by
     * targetKey.
     */
    private void loadDataLivingActionTargetTypesImp()
    {
        if (ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadAvailableLivingActionsList(scenarioKey);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void onDataLivingActionTargetTypesImp()
    {
        if (ScenarioDataLoader.getInstance().isAvailableLivingActionsListLoaded(scenarioKey)
                && (mAdapter != null))
        {
            LivingActionDescriptor livingActionDescriptor = ScenarioDataLoader.getInstance().getLivingScenario(scenarioKey, targetKey);
            // These rows hold target types rather than descriptors; a tap on one goes through the
            // click handler's getItemEnum branch.
            mAdapter.setItemsEnum(livingActionDescriptor.getTarget_types(), null);
        }
    }

    /**
     * The request is keyed by the scenario, the living-action key and the target type together.
     */
    private void loadDataLivingActionTargetsImp()
    {
        if (ScenarioDataLoader.getInstance().isLivingActionTargetsListLoaded(scenarioKey, targetKey, targetType))
        {
            onDataUpdated();
        }
        else
        {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadLivingActionTargetsList(scenarioKey, targetKey, targetType);
            // onDataUpdated will be called by update method when device data loaded
        }
    }

    private void onDataLivingActionTargetsImp()
    {
        if (ScenarioDataLoader.getInstance().isLivingActionTargetsListLoaded(scenarioKey, targetKey, targetType)
                && (mAdapter != null))
        {
            List<LivingActionTargetDescriptor> livingActionTargetList = ScenarioDataLoader.getInstance().getLivingActionTargetsList(scenarioKey, targetKey, targetType);
            mAdapter.setItemsDescriptor(livingActionTargetList, null);
        }
    }


    /**
     * Separates rows with a divider. getItemOffsets reserves space under each row except the
     * adapter's last item, and onDraw paints the drawable under the rows across the width inside
     * the list's padding.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration
    {

        private Drawable divider;
        private int dividerHeight;

        public DividerItemDecoration(Context context, int dividerResId)
        {
            divider = ContextCompat.getDrawable(context, dividerResId);
            // The reserved gap is 1dp converted to pixels by DimensionHelper, while the drawn
            // height comes from the drawable's intrinsic height; the two match only when the
            // drawable is 1dp tall.
            dividerHeight = DimensionHelper.convertOneDpToPixel(1.0f, context);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            //we want to retrieve the position in the list
            final int position = parent.getChildAdapterPosition(view);

            //and add a separator to any view but the last one
            if (position != parent.getAdapter().getItemCount() - 1)
            {
                // Example: with 5 items, positions 0 to 3 get the gap and position 4 does not.
                outRect.bottom = dividerHeight; //bottom gap
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
        {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Stops before the last attached child, so 4 visible rows get 3 dividers. This holds
            // even when the last visible child is not the adapter's last item.
            for (int i = 0; i < childCount - 1; i++)
            {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The divider starts just under the child, below its bottom margin.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
