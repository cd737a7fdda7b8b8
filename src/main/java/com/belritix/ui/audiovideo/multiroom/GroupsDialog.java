/*
 * Shows the multiroom groups for one coordinator key in a RecyclerView, either as a dialog or as
 * an embedded fragment. onCreateView builds the adapter and calls setCoordinatorKey, which
 * registers with MultiroomData and calls loadDataGroups. That method either asks
 * MultiroomDataLoader for the list or, once the list is loaded, subscribes to per-device states
 * and fills the adapter. update re-runs loadDataGroups on the main thread when GROUPS_DATA_CHANGED
 * arrives. The new-group chooser sends an UpdateGroupRequest and then forces a reload, and
 * onDestroyView undoes every registration.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.audiovideo.multiroom.request.UpdateGroupRequest;
import data.audiovideo.sonos.request.GetAllSonosGroupsTask;
import data.device.DeviceData;
import data.request.ExecuteWSTask;

import helpers.EnumHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.PlayerDescriptor;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import ws.WSRequest;

/**
 * Registers itself on MultiroomData for group-list changes, while the inner GroupStateObserver
 * handles the per-device state changes.
 */
public class GroupsDialog extends DialogFragment implements Observer {

    private DeviceTypeEnum devc_clsid;
    private String device_key;
    private boolean checkFullScreen;
    private TextView tvTitle;
    private ViewGroup vgContentContainer;
    private ImageView ivBack;
    private Button bValid;
    private Button bCancel;
    private ProgressBar loadingIcon;

    /**
     * Receives item taps and power toggles, always with the tapped group's coordinator key.
     */
    private OnCoordinatoorChangeListener coordinatorListener;
    private OnDismissListener listener;
    private boolean isSwitchedOn;

    /**
     * Constant false, so onViewCreated never calls checkResizeFragment.
     */
    final boolean footerActionBarEnabled = false;

    private RecyclerView mGroupsRecyclerView;
    private RecyclerView.LayoutManager mGroupsLayoutManager;
    private GroupsItemAdapter mGroupsAdapter;
    /**
     * Key of the group list being shown; while it is non-null this fragment is registered as an
     * observer of MultiroomData.
     */
    private String mCoordinatorKey;
    private GetAllSonosGroupsTask getSonosGroupsTask;
    /**
     * Last group-update request sent; makeNewGroup cancels it if it is still running before
     * sending a new one.
     */
    private ExecuteWSTask<String> makeNewGroupTask;

    /**
     * One shared instance is added to every StateDescriptor, so removeAllStateGroupObserver can
     * detach it with the same reference.
     */
    private GroupStateObserver groupStateObserver;
    /**
     * State ids already subscribed; prevents duplicate subscriptions and lists what
     * removeAllStateGroupObserver must detach.
     */
    private ArrayList<Integer> groupStateHash;
    /**
     * At most one periodic refresh timer, created for a running sleep timer and cancelled in
     * removeAllStateGroupObserver.
     */
    private Timer sleeptimerTimer;
    private ImageView ivPauseAll;

    private OnPauseAllListener mPauseAllListener;

    /**
     * Kept here because the adapter may not exist yet; onCreateView applies it to the new adapter.
     */
    private boolean powerActionEnabled;


    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }




    public void setOnCoordinatoorChangeListener(OnCoordinatoorChangeListener listener) {
        coordinatorListener = listener;
    }

    /**
     * Returns early when the value is unchanged; otherwise stores it and forwards it to the
     * adapter only if the view already exists.
     */
    public void setPowerActionEnabled(boolean powerActionEnabled) {
        if (this.powerActionEnabled == powerActionEnabled)
            return;
        this.powerActionEnabled = powerActionEnabled;
        if (mGroupsAdapter != null)
            mGroupsAdapter.setPowerActionEnabled(powerActionEnabled);
    }

    /**
     * Stored and forwarded to the adapter only when one exists at call time.
     */
    public void setIsSwitchedOn(boolean isSwitchedOn) {
        this.isSwitchedOn = isSwitchedOn;
        if (mGroupsAdapter != null)
            mGroupsAdapter.setIsSwitchedOn(isSwitchedOn);
    }

    /**
     * Invoked when the pause-all icon is tapped.
     */
    public interface OnPauseAllListener {
        void onPauseAll();
    }

    public void setOnPauseAllListener(OnPauseAllListener listener) {
        mPauseAllListener = listener;
    }

    /**
     * Creates the shared observer and the subscription list before any view exists, because the
     * group-loading methods use them as soon as onCreateView runs.
     */
    public GroupsDialog() {
        groupStateObserver = new GroupStateObserver();
        groupStateHash = new ArrayList<Integer>();

        sleeptimerTimer = null;

        powerActionEnabled = false;
    }

    /**
     * Invoked from onDismiss, after the base dismissal has run.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Stores the key and the fullscreen flag in the arguments bundle, which onCreateView reads
     * back, so they survive fragment re-creation.
     */
    public static GroupsDialog newInstance(String device_key, boolean checkFullScreen) {

        GroupsDialog f = new GroupsDialog();

        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", device_key);
        args.putBoolean("CHECK_FULLSCREEN", checkFullScreen);

        f.setArguments(args);

        return f;
    }

    /**
     * Applies the no-title style with the app dialog theme; the style must be set in onCreate,
     * before the dialog is built.
     */
    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 11) {
            int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Belritix_Dialog;
            setStyle(style, theme);
        }
    }

    /**
     * requestFeature must run before the window gets content, which is why it runs here and not in
     * onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow();

        return dialog;
    }

    /**
     * Works both as a dialog and embedded: when there is no dialog, the dialog-only settings are
     * skipped and a background colour is set on the root view instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, getArguments().getString("DEVICE_TYPE"));
        device_key = getArguments().getString("DEVICE_KEY");
        checkFullScreen = getArguments().getBoolean("CHECK_FULLSCREEN", false);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.sonos_groups_dialog_fragment, container, false);

        if (getDialog() == null)
            rootView.setBackgroundResource(R.color.belritix_dialog_background);

        if (getDialog() != null && getDialog().getWindow() != null) {
            Window dialogWindow = getDialog().getWindow();
        }

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        bValid = (Button) rootView.findViewById(R.id.bValid);
        bCancel = (Button) rootView.findViewById(R.id.bCancel);
        loadingIcon = (ProgressBar) rootView.findViewById(R.id.loadingIcon);

        vgContentContainer = (ViewGroup) rootView.findViewById(R.id.vgContentContainer);
        ivPauseAll = (ImageView) rootView.findViewById(R.id.ivPauseAll);

        // build the groups Recycler View
        mGroupsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvPlaylist);

        // use this setting to improve performance
        mGroupsRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mGroupsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);


        // Starts with a null list; loadDataGroups fills it later, so the RecyclerView is empty
        // until the group list is loaded.
        final GroupsItemAdapter myItemAdapter = new GroupsItemAdapter(inflater.getContext(), null);

        // Tapping an item reports that group's coordinator key; the new-group item opens the
        // membership chooser with the adapter's whole list; the power item forwards the add flag.
        myItemAdapter.setOnItemClickListener(new GroupsItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {

                // notify listener: Item is touched
                if (coordinatorListener != null)
                    coordinatorListener.onChange(myItemAdapter.getItem(position).getCoordinatorKey());
            }

            @Override
            public void onNewGroupItemClick(View itemView, int position) {
                showDialogGroup(myItemAdapter.getList(), myItemAdapter.getItem(position));
            }

            @Override
            public void onPowerItemClick(View itemView, int position, boolean add) {
                if (coordinatorListener != null)
                    coordinatorListener.onPower(myItemAdapter.getItem(position).getCoordinatorKey(), add);
            }
        });

        // Gives the adapter the current key, which may be null, before setCoordinatorKey below
        // changes it to device_key.
        myItemAdapter.setCoordinatorKey(mCoordinatorKey);
        mGroupsAdapter = myItemAdapter;
        mGroupsAdapter.setPowerActionEnabled(powerActionEnabled);

        // connect the recycler views to their layout and Adapter
        mGroupsRecyclerView.setLayoutManager(mGroupsLayoutManager);
        mGroupsRecyclerView.setAdapter(mGroupsAdapter);

        if (bValid != null)
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        if (bCancel != null)
            bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());

        // Dismisses the dialog when one is shown; in embedded mode it delegates to the activity's
        // back handling instead.
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getDialog() != null)
                    getDialog().dismiss();
                else if (getActivity() != null) {
                    checkFullscreen();
                    getActivity().onBackPressed();
                }
            }
        });

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-MUSIC}", inflater.getContext()));

        ivPauseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPauseAllListener != null)
                    mPauseAllListener.onPauseAll();
            }
        });

        // Called last so the adapter exists when loadDataGroups runs. It is a no-op only if
        // mCoordinatorKey already equals device_key.
        setCoordinatorKey(device_key);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                Window dialogWindow = getDialog().getWindow();
            }
        }

        if (footerActionBarEnabled)
            checkResizeFragment(view);
    }

    private void checkResizeDialog() {

        if (getDialog() == null || getDialog().getWindow() == null)
            return;

        TypedValue typedValue = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        Window dialogWindow = getDialog().getWindow();

        float density = getResources().getDisplayMetrics().density;

        int height = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Makes the content fill the parent below the header container; the BELOW rule only has an
     * effect if the parent of vgContentContainer is a RelativeLayout.
     */
    private void checkResizeFragment(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            detailsLayoutParams.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);
            vgContentContainer.setLayoutParams(detailsLayoutParams);
        }
    }

    /**
     * setCoordinatorKey(null) unloads the list and unregisters from MultiroomData, then clears the
     * adapter. The state observers and the timer are removed next, and only then is the adapter
     * detached and released.
     */
    @Override
    public void onDestroyView() {
        setCoordinatorKey(null);
        removeAllStateGroupObserver();

        if (mGroupsRecyclerView != null) {
            mGroupsRecyclerView.setItemAnimator(null);
            mGroupsRecyclerView.setAdapter(null);
            mGroupsRecyclerView = null;
        }

        mGroupsAdapter = null;
        mGroupsLayoutManager = null;
        super.onDestroyView();
    }

    /**
     * Runs the base dismissal first, then notifies the dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null)
            listener.onDismiss();
    }

    public String getCoordinatorKey() {
        return mCoordinatorKey;
    }

    /**
     * Switching from "A" to "B" unloads A's group list, unregisters, registers again and loads B.
     * Setting the same non-null key does nothing, but setting null while already null still clears
     * the adapter.
     */
    public void setCoordinatorKey(String coordinatorKey) {

        if (mCoordinatorKey != null && mCoordinatorKey.equals(coordinatorKey))
            return;

        if (mCoordinatorKey != null) {

            MultiroomDataLoader.getInstance().unloadGroupList(mCoordinatorKey);

            MultiroomData.getInstance().deleteObserver(this);
        }

        mCoordinatorKey = coordinatorKey;

        if (mCoordinatorKey != null) {

            MultiroomData.getInstance().addObserver(this);
        }

        loadDataGroups();
    }

    /**
     * Ignores every notification except GROUPS_DATA_CHANGED. It hops to the main looper when
     * called from another thread, because loadDataGroups touches the adapter.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (data != null && data.equals(MultiroomData.GROUPS_DATA_CHANGED)) {

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

                loadDataGroups();
            } else {
                // USE UIHandler
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        loadDataGroups();
                    }
                });
            }
        }
    }

    /**
     * A null key clears the adapter and stops. If the list is already loaded, it is shown at once;
     * otherwise loading is requested and nothing changes until update receives GROUPS_DATA_CHANGED
     * and calls this method again.
     */
    private void loadDataGroups() {

        if (getCoordinatorKey() == null) {
            if (mGroupsAdapter != null) {
                mGroupsAdapter.setList(null);
                mGroupsAdapter.setCoordinatorKey(null);
            }
            return;
        } else if (mGroupsAdapter != null)
            mGroupsAdapter.setCoordinatorKey(getCoordinatorKey());

        boolean groups_loaded = MultiroomDataLoader.getInstance().isGroupListLoaded(getCoordinatorKey());

        if (groups_loaded) {

            onDataGroupsUpdated();

        } else {

            MultiroomDataLoader.getInstance().loadGroupList(getCoordinatorKey());
        }
    }

    /**
     * Checks again that the list is loaded, then drops all old subscriptions before
     * re-subscribing, so groups that disappeared stop being observed.
     */
    private void onDataGroupsUpdated() {

        if (mGroupsAdapter == null) {
            return;
        }

        boolean groups_loaded = MultiroomDataLoader.getInstance().isGroupListLoaded(getCoordinatorKey());

        if (groups_loaded) {

            removeAllStateGroupObserver();

            // Each group coordinator gets eight state subscriptions and each player gets mute and
            // volume. For example, two groups with three players in total give 16 + 6 = 22 ids;
            // any id already present is skipped.
            if (MultiroomData.getInstance().getGroupList(getCoordinatorKey()) != null)
                for (GroupDescriptor group_descriptor : MultiroomData.getInstance().getGroupList(getCoordinatorKey())) {

                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.STATE_TITLE.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.STATE_ARTIST.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.ALBUM.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.STATE_ISPLAYING.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.STATE_COVERLINK.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.INPUTCONNECTED.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.SONOS_INPUTNAME.toString());
                    addStateGroupObserver(group_descriptor.getCoordinatorKey(), DeviceStateEnum.SLEEPTIMER.toString());

                    if (group_descriptor.getPlayers()!= null)
                        for (int i=0; i < group_descriptor.getPlayers().size(); i ++ ) {
                            PlayerDescriptor player_descriptor = group_descriptor.getPlayers().get(i);

                            addStateGroupObserver(player_descriptor.getDevice_key(), DeviceStateEnum.STATE_MUTE.toString());
                            addStateGroupObserver(player_descriptor.getDevice_key(), DeviceStateEnum.STATE_VOLUME.toString());
                        }
                }

            // then update the adapter
            mGroupsAdapter.setList(MultiroomData.getInstance().getGroupList(getCoordinatorKey()));
        }
    }

    /**
     * Scans the adapter's items in order and returns the first one whose coordinator key matches
     * the current key. Returns null when no item matches or when the adapter or key is missing.
     */
    public GroupDescriptor getCurrentGroup() {
        GroupDescriptor descriptor = null;

        if (mGroupsAdapter == null || getCoordinatorKey() == null) {
            return null;
        }

        for (int i = 0; i < mGroupsAdapter.getItemCount(); i ++) {
            GroupDescriptor d = mGroupsAdapter.getItem(i);

            if (getCoordinatorKey().equals(d.getCoordinatorKey())) {
                descriptor = d;
                break;
            }
        }

        return descriptor;
    }

    /**
     * True only when the current group has more than one player: two players give true, one player
     * gives false, and a missing group gives false.
     */
    public boolean isGroup() {
        GroupDescriptor descriptor = getCurrentGroup();

        return descriptor != null && descriptor.getPlayers() != null && descriptor.getPlayers().size() > 1;
    }

    /**
     * Any change to an observed state only asks the adapter to refresh. The sleep-timer Timer also
     * calls it from its own thread, with null arguments.
     */
    private class GroupStateObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {

            if (mGroupsAdapter != null)
                mGroupsAdapter.notifyDataSetChangedLater();
        }
    }

    /**
     * The id is recorded even when DeviceData has no descriptor for it, so that state is not tried
     * again until removeAllStateGroupObserver clears the list.
     */
    private void addStateGroupObserver(String device_key, String name) {

        int state_id = StateDescriptor.hashCode("DEVICE", device_key, name);

        if (groupStateHash.contains(state_id))
            return;

        groupStateHash.add(state_id);

        StateDescriptor state_descriptor = DeviceData.getInstance().getStates().get(state_id);
        if (state_descriptor != null) {
            state_descriptor.setActive();

            state_descriptor.addObserver(groupStateObserver);

            // Only the first value of a SLEEPTIMER state is read, and it is parsed as H:M:S.
            if (state_descriptor.getValue(0) != null && DeviceStateEnum.SLEEPTIMER.toString().equals(name)) {

                String value = state_descriptor.getValue(0).getValue();
                long date = state_descriptor.getValue(0).getLastRefreshTime();
                int seconds = 0;
                if (value != null) {
                    String[] tab = value.split(":");

                    if (tab != null && tab.length == 3) {
                        try {
                            // Turns "0:45:30" into 30 + 45*60 + 0*3600 = 2730 seconds. If a part
                            // fails to parse, the assignment never completes and seconds stays 0.
                            seconds = Integer.parseInt(tab[2]) + Integer.parseInt(tab[1]) * 60 + Integer.parseInt(tab[0]) * 3600;
                        } catch (NumberFormatException e) {
                        }
                        // Subtracts the time elapsed since the value was last refreshed: with 2730
                        // seconds and a refresh 130 s ago, 2600 seconds remain.
                        if (seconds > 0 && date > 0) {
                            seconds -= (int) ((System.currentTimeMillis() - date) / 1000);
                        }
                    }

                    // refresh the list every minute while the sleep timer runs
                    if (seconds > 0) {
                        // Replaces any earlier timer so that only one periodic refresh runs.
                        if (sleeptimerTimer != null)
                            sleeptimerTimer.cancel();

                        // Creates a daemon timer that fires immediately and then every 60 s, until
                        // the next removeAllStateGroupObserver cancels it.
                        sleeptimerTimer = new Timer(true);
                        sleeptimerTimer.scheduleAtFixedRate(new TimerTask() {

                            @Override
                            public void run() {
                                groupStateObserver.update(null, null);
                            }
                        }, 0, 60 * 1000);
                    }
                }
            }
        }
    }

    /**
     * Cancels the sleep-timer refresh and detaches the shared observer from every recorded state
     * id. Clearing the list lets the next addStateGroupObserver subscribe again.
     */
    private void removeAllStateGroupObserver() {

        if (sleeptimerTimer != null)
            sleeptimerTimer.cancel();

        for (int i = 0; i < groupStateHash.size(); i++) {
            int state_id = groupStateHash.get(i);

            StateDescriptor state_descriptor = DeviceData.getInstance().getStates().get(state_id);

            if (state_descriptor != null) {
                state_descriptor.deleteObserver(groupStateObserver);
            }
        }

        groupStateHash.clear();
    }


    /**
     * Flattens the players of all groups into one multi-choice list, with the players of the
     * tapped group pre-checked. Does nothing when the list is null.
     */
    private void showDialogGroup(List<GroupDescriptor> groups, final GroupDescriptor currentGroupDescriptor) {

        if (groups == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);

        int size = 0;

        for (int i = 0; i < groups.size(); i++) {
            GroupDescriptor g = groups.get(i);
            if (g != null && g.getPlayers() != null)
                size += g.getPlayers().size();
        }

        // Four parallel arrays indexed by position in the list: device key, display name, current
        // check state, and whether the player started inside the group.
        final String[] itemKeys = new String[size];
        final String[] items = new String[size];
        final boolean[] checkedItems = new boolean[size];
        final boolean[] origInside = new boolean[size];

        int index = 0;

        for (int i = 0; i < groups.size(); i++) {
            GroupDescriptor g = groups.get(i);

            if (g == null || g.getPlayers() == null || g.getCoordinatorKey() == null)
                continue;

            for (PlayerDescriptor d : g.getPlayers()) {
                itemKeys[index] = d.getDevice_key();
                items[index] = d.getName();
                // A player starts checked only if its group's coordinator key equals the tapped
                // group's key; the same test is stored in origInside as the baseline for the diff.
                checkedItems[index] = currentGroupDescriptor != null && g.getCoordinatorKey().equals(currentGroupDescriptor.getCoordinatorKey());
                origInside[index] = currentGroupDescriptor != null && g.getCoordinatorKey().equals(currentGroupDescriptor.getCoordinatorKey());
                index++;
            }
        }

        final AlertDialog dialog = builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-ZONE}", getActivity()))
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                        // Only updates the array; nothing is sent until OK is pressed.
                        checkedItems[index] = isChecked;

                    }
                }).setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends only the differences from the starting state. If the group holds X
                        // and Y, and the user unchecks Y and checks Z, the request adds [Z] and
                        // removes [Y].
                        List<String> list_to_add = new ArrayList<String>();
                        List<String> list_to_remove = new ArrayList<String>();

                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i] && !origInside[i])
                                list_to_add.add(itemKeys[i]);
                            if (!checkedItems[i] && origInside[i])
                                list_to_remove.add(itemKeys[i]);
                        }

                        makeNewGroup(currentGroupDescriptor.getCoordinatorKey(), list_to_add, list_to_remove);
                    }
                }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();

        dialog.show();

        // Looks up the platform title divider by its resource name and recolours it only if the
        // current dialog layout contains it.
        int divider = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divide = dialog.findViewById(divider);
        if (divide != null) {
            divide.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Sends nothing when both lists are empty. After a successful response it waits one second,
     * then unloads and reloads the list for the current coordinator key, so the new grouping is
     * fetched again.
     */
    public void makeNewGroup(String coordinator_key, List<String> list_to_add, List<String> list_to_remove) {

        if (list_to_add.size() == 0 && list_to_remove.size() == 0)
            return;

        if (makeNewGroupTask != null && makeNewGroupTask.getStatus() != AsyncTask.Status.FINISHED)
            makeNewGroupTask.cancel(true);

        makeNewGroupTask = new ExecuteWSTask<String>(new UpdateGroupRequest(coordinator_key, list_to_add, list_to_remove));
        makeNewGroupTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {

            @Override
            public void onResponse(WSRequest<String> ws_request) {

                // The wait runs on its own thread so the main thread is not blocked; an interrupt
                // only cuts the wait short.
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                // Unload multiroom data to force new loading
                                MultiroomDataLoader.getInstance().unloadGroupList(getCoordinatorKey());

                                loadDataGroups();
                            }
                        });
                    }
                }.start();
            }
        });

        makeNewGroupTask.execute();
    }

    private void checkFullscreen() {

        if (!checkFullScreen)
            return;

        if (getActivity() == null || getDialog() != null)
            return;

    }

    /**
     * onChange fires when a group item is tapped; onPower fires from the power control, with the
     * add flag coming from the adapter.
     */
    public interface OnCoordinatoorChangeListener {
        void onChange(String coordinator_key);
        void onPower(String coordinator_key, boolean add);
    }
}
