/*
 * Shows the Sonos groups from a background fetch as rows keyed by coordinator key, and lets the
 * user pick the controlled group or regroup players. refreshGroups starts GetAllSonosGroupsTask.
 * Its response hides the spinner, rebinds the state observers to each coordinator's play-info
 * states and hands the map to the adapter. Touching a row stores its key and reports it to the
 * coordinator listener. The edit button opens a multi-choice list of every player, and OK sends
 * the checked keys in a make-new-group request whose success triggers another refresh.
 * onDestroyView cancels the fetch, detaches the observers and nulls the adapter and spinner, which
 * the callbacks test before using them.
 */
package com.belritix.ui.audiovideo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.audiovideo.sonos.request.GetAllSonosGroupsTask;
import data.audiovideo.sonos.request.WSMakeNewGroupRequest;
import data.device.DeviceData;
import data.request.ExecuteWSTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.audiovideo.sonos.SonosGroup;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import ws.WSRequest;

/**
 * The Sonos groups (one row per coordinator, with what it plays): touching a group makes it the
 * controlled one, its edit button chooses the players grouped with it. The Sonos twin of
 * multiroom.GroupsDialog.
 */
public class SonosGroupsDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the initial coordinator key; onCreate reads it
     * back.
     */
    private static final String ARG_COORDINATOR_KEY = "COORDINATOR_KEY";

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnCoordinatoorChangeListener {
        void onChange(String coordinator_key);
    }

    /**
     * Both listeners are optional: every call site checks them for null.
     */
    private OnDismissListener dismissListener;
    private OnCoordinatoorChangeListener coordinatorListener;

    /**
     * May stay null when no argument was given; then no row is marked as controlled.
     */
    private String mCoordinatorKey;
    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can arrive later
     * test it for null instead of updating a discarded view.
     */
    private SonosGroupsItemAdapter mGroupsAdapter;
    private ProgressBar loadingIcon;
    /**
     * Kept so that a newer refresh or onDestroyView can cancel a fetch that is still running.
     */
    private GetAllSonosGroupsTask getSonosGroupsTask;
    /**
     * Kept so that a second OK cancels an earlier request that has not finished.
     */
    private ExecuteWSTask<String> makeNewGroupTask;

    /**
     * One shared instance, so removeStateObservers can detach it from every state with
     * deleteObserver; a change only redraws the rows and does not reload the groups.
     */
    private final Observer groupStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (mGroupsAdapter != null)
                mGroupsAdapter.notifyDataSetChangedLater();
        }
    };
    /**
     * The states the observer is registered on, remembered so they can be detached before
     * rebinding or when the view is destroyed.
     */
    private final List<StateDescriptor> observedStates = new ArrayList<>();

    /**
     * The key travels in the arguments Bundle, so it is still there when the system re-creates the
     * fragment.
     */
    public static SonosGroupsDialog newInstance(String coordinatorKey) {
        SonosGroupsDialog f = new SonosGroupsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_COORDINATOR_KEY, coordinatorKey);
        f.setArguments(args);
        return f;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnCoordinatoorChangeListener(OnCoordinatoorChangeListener listener) {
        this.coordinatorListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        // The null check keeps a key given earlier through setCoordinatorKey from being
        // overwritten by the argument.
        if (mCoordinatorKey == null && getArguments() != null)
            mCoordinatorKey = getArguments().getString(ARG_COORDINATOR_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature cannot be requested after content is set, so it is requested here,
        // before the fragment's view becomes the dialog's content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded in a layout instead of being shown as
        // a dialog.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.sonos_groups_dialog_fragment, container, false);
        // Shown inside the control panel, the fragment needs its own background.
        if (getDialog() == null)
            rootView.setBackgroundResource(R.color.belritix_dialog_background);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
        loadingIcon = (ProgressBar) rootView.findViewById(R.id.loadingIcon);
        View ivPauseAll = rootView.findViewById(R.id.ivPauseAll);
        // Hidden in this screen; the null check lets layouts without this view inflate without
        // error.
        if (ivPauseAll != null)
            ivPauseAll.setVisibility(View.GONE);

        RecyclerView rvGroups = (RecyclerView) rootView.findViewById(R.id.rvPlaylist);
        rvGroups.setHasFixedSize(true);
        rvGroups.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));

        mGroupsAdapter = new SonosGroupsItemAdapter(inflater.getContext(), mCoordinatorKey);
        mGroupsAdapter.setOnItemClickListener(new SonosGroupsItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position, such as RecyclerView.NO_POSITION (-1), has no key in the
                // map.
                if (position < 0 || mGroupsAdapter == null)
                    return;
                // The row position is used directly as the map index, so keyAt gives the
                // coordinator key of the touched row.
                String key = mGroupsAdapter.getList().keyAt(position);
                // The adapter's highlight is updated before the listener hears of the change.
                setCoordinatorKey(key);
                if (coordinatorListener != null)
                    coordinatorListener.onChange(key);
            }
        });
        mGroupsAdapter.setOnNewGroupClickListener(new SonosGroupsItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the player chooser with the players of this row's coordinator already
                // checked.
                if (position >= 0 && mGroupsAdapter != null)
                    showDialogGroup(mGroupsAdapter.getList(), mGroupsAdapter.getList().keyAt(position));
            }
        });
        rvGroups.setAdapter(mGroupsAdapter);

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-ZONE}", inflater.getContext()));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As a dialog, dismissing leads to onDismiss and the dismiss listener; when
                // embedded, the activity's back handling removes the fragment.
                if (getDialog() != null)
                    getDialog().dismiss();
                else if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        // First load; the spinner stays visible until the response arrives.
        refreshGroups();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled so that a late fetch does not work on the discarded views; the response
        // listener also checks the fields nulled below.
        if (getSonosGroupsTask != null)
            getSonosGroupsTask.cancel(true);
        // Otherwise the states would keep this fragment's observer registered after its view is
        // gone.
        removeStateObservers();
        mGroupsAdapter = null;
        loadingIcon = null;
        super.onDestroyView();
        // Shown inside the control panel there is no dialog to dismiss: leaving is the end.
        if (!getShowsDialog() && dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Comes from the dialog being dismissed; embedded use reports the end from onDestroyView
     * instead, so the listener is not told twice.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Returns the last key set, which may differ from the argument once a row has been touched.
     */
    public String getCoordinatorKey() {
        return mCoordinatorKey;
    }

    /**
     * The group shown as the controlled one.
     */
    public void setCoordinatorKey(String coordinatorKey) {
        // Stored even without an adapter, so the next onCreateView builds its adapter with this
        // key.
        mCoordinatorKey = coordinatorKey;
        if (mGroupsAdapter != null)
            mGroupsAdapter.setCoordinatorKey(coordinatorKey);
    }

    /**
     * Loads the groups again from the box; the rows are replaced when they arrive.
     */
    public void refreshGroups() {
        // Before onCreateView or after onDestroyView there are no rows to fill, so no request is
        // made.
        if (mGroupsAdapter == null)
            return;

        // Only one fetch at a time: an unfinished earlier one is cancelled before the new one
        // starts.
        if (getSonosGroupsTask != null && getSonosGroupsTask.getStatus() != AsyncTask.Status.FINISHED)
            getSonosGroupsTask.cancel(true);

        if (loadingIcon != null)
            loadingIcon.setVisibility(View.VISIBLE);

        // A new task each time, since an AsyncTask can be executed only once.
        getSonosGroupsTask = new GetAllSonosGroupsTask();
        getSonosGroupsTask.setOnGetAllSonosGroupsResponseListener(new GetAllSonosGroupsTask.OnGetAllSonosGroupsResponseListener() {
            @Override
            public void onResponse(ArrayMap<String, ArrayList<SonosGroup>> list) {
                if (loadingIcon != null)
                    loadingIcon.setVisibility(View.GONE);
                // The view was destroyed while the fetch was running.
                if (mGroupsAdapter == null)
                    return;
                // Rebinds the observers to the coordinators of the new map before the adapter
                // shows them.
                observeStates(list);
                mGroupsAdapter.setList(list);
            }
        });
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        getSonosGroupsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The rows show what each group plays: they are redrawn when those states change.
     */
    private void observeStates(ArrayMap<String, ArrayList<SonosGroup>> groups) {
        // The previous coordinators' states are detached first; a null map leaves nothing
        // observed.
        removeStateObservers();
        if (groups == null)
            return;

        String[] groupStates = {DeviceStateEnum.STATE_TITLE.toString(), DeviceStateEnum.STATE_ARTIST.toString(),
                DeviceStateEnum.ALBUM.toString(), DeviceStateEnum.STATE_ISPLAYING.toString(),
                DeviceStateEnum.STATE_COVERLINK.toString(), DeviceStateEnum.INPUTCONNECTED.toString()};
        for (int i = 0; i < groups.size(); i++) {
            for (String name : groupStates) {
                // Each state is found by the "DEVICE" type, the coordinator key and the state
                // name, and missing states are skipped; for example, three groups with all six
                // states present give 18 observed states.
                StateDescriptor state = DeviceData.getInstance().getStates().get(StateDescriptor.hashCode("DEVICE", groups.keyAt(i), name));
                if (state != null) {
                    state.setActive();
                    state.addObserver(groupStateObserver);
                    observedStates.add(state);
                }
            }
        }
    }

    private void removeStateObservers() {
        for (StateDescriptor state : observedStates)
            state.deleteObserver(groupStateObserver);
        observedStates.clear();
    }

    /**
     * Every Sonos player, those of the chosen group checked; OK groups the checked ones.
     */
    private void showDialogGroup(ArrayMap<String, ArrayList<SonosGroup>> groups, String groupCoordinatorKey) {
        // The AlertDialog needs the activity as its context.
        if (groups == null || getActivity() == null)
            return;

        final List<String> itemKeys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // Players are listed group by group in map order, and only the chosen coordinator's
            // players start checked; itemKeys, labels and checks stay aligned by index.
            boolean inGroup = groups.keyAt(i).equals(groupCoordinatorKey);
            for (SonosGroup device : groups.valueAt(i)) {
                itemKeys.add(device.getDeviceKey());
                labels.add(device.getSonosLabel());
                checks.add(inGroup);
            }
        }
        // Example: groups A{a1, a2} and B{b1} with A chosen give labels [a1, a2, b1] and
        // checkedItems [true, true, false].
        final boolean[] checkedItems = new boolean[checks.size()];
        for (int i = 0; i < checkedItems.length; i++)
            checkedItems[i] = checks.get(i);

        new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog)
                .setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-ZONE}", getActivity()))
                .setMultiChoiceItems(labels.toArray(new String[0]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                        // The index is the same one used in itemKeys, because the labels were
                        // built in the same loop.
                        checkedItems[index] = isChecked;
                    }
                })
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the checked players are sent; the request lists them in dialog
                        // order.
                        List<String> deviceKeys = new ArrayList<>();
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i])
                                deviceKeys.add(itemKeys.get(i));
                        }
                        makeNewGroup(deviceKeys);
                    }
                })
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void makeNewGroup(List<String> deviceKeys) {
        // Unchecking every player sends nothing.
        if (deviceKeys.isEmpty())
            return;

        // An earlier request that has not finished is cancelled before the new one starts.
        if (makeNewGroupTask != null && makeNewGroupTask.getStatus() != AsyncTask.Status.FINISHED)
            makeNewGroupTask.cancel(true);

        makeNewGroupTask = new ExecuteWSTask<>(new WSMakeNewGroupRequest(deviceKeys));
        makeNewGroupTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
            @Override
            public void onResponse(WSRequest<String> request) {
                // View.post runs refreshGroups on the UI thread; if the view is already gone, no
                // refresh is made.
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshGroups();
                        }
                    });
                }
            }
        });
        makeNewGroupTask.execute();
    }
}
