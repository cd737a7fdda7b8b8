/*
 * Shows the tasks of one scenario as a list that can be dragged, swiped and pinned, with sticky
 * time headers and an options menu for favorite, NFC, edit, add and delete. Data comes from the
 * ScenarioDataLoader singleton in stages: first the scenario list, then this scenario's task list,
 * then each task's action descriptor. After each stage is requested, the list waits for
 * ScenarioData to report DATA_CHANGED, which calls loadData again. Once every stage is loaded,
 * onDataUpdated fills the adapter and works out whether the user may edit or delete the scenario.
 * Edit mode runs as an action mode started through an IScenarioEditorFragmentManager found in
 * onCreateView, and a gesture detector catches taps on an add area while edit mode is on.
 */
package com.belritix.ui.scenario;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.DimensionHelper;
import com.belritix.ui.custom.targetactionpicker.TargetActionPickerDialogFragment;

import core.LocaleManager;

import data.Session;
import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioTaskDescriptor;

import net.gartania.scenario.request.DeleteScenarioRequest;
import net.gartania.scenario.request.SetLabelRequest;
import net.gartania.scenario.request.SetStartTypeRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

/**
 * Acts as its own ScenarioData observer, pull-to-refresh listener and RecyclerView item touch
 * listener, so each of those callbacks lands on this instance.
 */
public class ScenarioContentListFragment extends Fragment implements Observer,
        SwipeRefreshLayout.OnRefreshListener, RecyclerView.OnItemTouchListener {
    /**
     * Bound by ButterKnife in onCreateView, so this and mSwipeContainer are usable only after the
     * view has been inflated.
     */
    @BindView(R.id.scenario_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.scenario_swipe_container)
    SwipeRefreshLayout mSwipeContainer;

    /**
     * The drag, swipe and touch-guard managers are created in onCreateView, then released and set
     * to null in onDestroyView; code that runs later checks them for null.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    /**
     * The outermost adapter, with drag wrapping the list adapter and swipe wrapping that; only
     * this one is given to the RecyclerView.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    /**
     * The unwrapped adapter, kept for item lookups, pin and edit-mode calls; onDestroyView sets it
     * to null.
     */
    private ScenarioContentListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Read from the arguments in onCreateView rather than in onCreate, so it is null until the
     * view is first created.
     */
    private String scenarioKey;
    /**
     * Resolved once in onCreateView; stays null when neither the tagged editor fragment nor the
     * parent implements the interface, and then back, action mode and action display do nothing.
     */
    private IScenarioEditorFragmentManager mManagerListener;
    private GestureDetectorCompat detector;
    /**
     * These three flags are read only in onCreateOptionsMenu; they are changed through setters
     * that invalidate the menu so it is rebuilt with the new state.
     */
    private boolean isFavorite = false;
    private boolean isEditable = false;
    private boolean isRemovable = false;


    /**
     * Stores the key under "SCENARIO_KEY", the same key onCreateView reads back; a fragment made
     * without this factory has no arguments, and getArguments() would then return null in
     * onCreateView.
     */
    public static ScenarioContentListFragment newInstance(String scenarioKey) {
        ScenarioContentListFragment fragment = new ScenarioContentListFragment();
        Bundle b = new Bundle(1);
        b.putString("SCENARIO_KEY", scenarioKey);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Forwards back to the host activity, and does nothing while the fragment is detached.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Invalidates the menu only when one of the flags actually changes, so the repeated calls from
     * onDataUpdated do not rebuild the menu on every data refresh.
     */
    public void setEditeModeEnabled(boolean isEditable, boolean isRemovable) {

        if (this.isEditable != isEditable || this.isRemovable != isRemovable) {
            this.isEditable = isEditable;
            this.isRemovable = isRemovable;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        scenarioKey = getArguments().getString("SCENARIO_KEY");
        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onCreateView");
        // Looks first for the editor dialog fragment by its tag in the same FragmentManager, then
        // falls back to the parent fragment, and keeps the first match that implements the manager
        // interface.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(ScenarioEditorDialogFragment.TAG);
            if (fragment instanceof IScenarioEditorFragmentManager) {
                mManagerListener = (IScenarioEditorFragmentManager) fragment;
            }
        }
        if (mManagerListener == null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof IScenarioEditorFragmentManager) {
                mManagerListener = (IScenarioEditorFragmentManager) fragment;
            }
        }

        final View view = inflater.inflate(R.layout.fragment_scenario_content, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        // Casts the host to AppCompatActivity without a check, so the fragment must be hosted by
        // one.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO}", inflater.getContext()));
        }

        mSwipeContainer.setOnRefreshListener(this);
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Keeps vertical scrolling from starting while a swipe-dismiss animation is still running.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Pull-to-refresh is turned off while an item is dragged, so vertical drag movement is not
        // read as a refresh pull, and it is turned back on when the drag ends.
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                System.out.println("LD_TAG: DS | SCENARIO RecyclerViewDragDropManager onItemDragStarted position=" + position);
                mSwipeContainer.setEnabled(false);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                System.out.println("LD_TAG: DS | SCENARIO RecyclerViewDragDropManager onItemDragFinished result=" + result);
                mSwipeContainer.setEnabled(true);
            }
        });

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // Starts with whatever task list the loader holds right now, which may not be loaded yet;
        // onDataUpdated later replaces it through setItems.
        final ScenarioContentListAdapter listAdapter = new ScenarioContentListAdapter(scenarioKey,
                ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey));

        listAdapter.setEventListener(new ScenarioContentListAdapter.EventListener() {
            @Override
            public void onItemPinned(int position) {

            }

            @Override
            public void onItemViewClicked(View v, float x, float y, View thumb, View label, View description, int position) {
                System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment EventListener onItemViewClicked position=" + position);
                // Uses the unwrapped adapter with the position given by the event, which indexes
                // the same list the wrappers show.
                ScenarioContentListAdapter.DataDescriptor dataDescriptor = mAdapter.getItem(position);
                if (mManagerListener != null) {
                    int[] leftTopCoords = new int[2];
                    mSwipeContainer.getLocationOnScreen(leftTopCoords);
                    System.out.println("LD_TAG: DS | X & Y = " + leftTopCoords[0] + " " + leftTopCoords[1]);
                    // Moves the tap point into the swipe container's frame by subtracting the
                    // container's on-screen origin; for example, a tap at (300, 500) with the
                    // container at (0, 200) becomes (300, 300).
                    x = x - leftTopCoords[0];
                    y = y - leftTopCoords[1];
                    mManagerListener.showAction(scenarioKey, dataDescriptor.getTask().getTask_key(), x, y);
                }
            }

            @Override
            public void onAction1ViewClicked(View v, int position) {
                // On a section header row this action only logs; on a task row it flips the pinned
                // state, for example a pinned row becomes unpinned.
                if (mAdapter.getItem(position).isSectionHeader()) {
                    System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment EventListener onAction1ViewClicked ADD position=" + position);
                } else {
                    System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment EventListener onAction1ViewClicked position=" + position);
                    boolean pinned = mAdapter.isPinned(position);
                    mAdapter.setPinned(position, !pinned);
                }
            }

            @Override
            public void onAction2ViewClicked(View v, int position) {
                System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment EventListener onAction2ViewClicked position=" + position);
            }


            @Override
            public void onUnderSwipeableViewButtonClicked(View view, int position) {
                System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment EventListener onUnderSwipeableViewButtonClicked position=" + position);
                // The button under a swiped row always unpins that row, which slides it back into
                // place.
                mAdapter.setPinned(position, false);
            }
        });

        mAdapter = listAdapter;
        // Wraps for drag first and then for swipe, so the swipe wrapper is the outermost layer and
        // is the one handed to setAdapter.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(listAdapter);      // wrap for dragging
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        // Turns off change animations, so an updated item is rebound in place instead of being
        // cross-faded.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);

        // Adds extra space below the last row, using the 32 value as the bottom padding that the
        // decoration converts.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(),
                        R.drawable.divider_white12_1dp,
                        DimensionHelper.convertOneDpToPixel(32f, inflater.getContext())));

        // Headers are 40dp tall; the callback decides which rows start a section and what text
        // each header shows.
        StickyHeaderItemDecoration headItemDecoration = new StickyHeaderItemDecoration(
                DimensionHelper.convertOneDpToPixel(40f, inflater.getContext()),
                true, new StickyHeaderItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // Rejects negative positions, such as the -1 that RecyclerView reports for a view
                // that no longer has an adapter position, and returns false once the adapter has
                // been cleared in onDestroyView.
                if (mAdapter != null && position >= 0) {
                    ScenarioContentListAdapter.DataDescriptor dataDescriptor = mAdapter.getItem(position);
                    return dataDescriptor.isSectionHeader();
                }
                return false;
            }

            @Override
            public CharSequence getSectionHeader(int position) {


                // The header and footer rows get an empty header. Other rows show "at launch" for a
                // zero offset, or "at" followed by the offset label.
                if (mAdapter != null && mAdapter.getItem(position) != null
                        && mAdapter.getItem(position).getViewType() != ScenarioContentListAdapter.ITEM_VIEW_TYPE_HEADER
                        && mAdapter.getItem(position).getViewType() != ScenarioContentListAdapter.ITEM_VIEW_TYPE_FOOTER) {
                    if (mAdapter.getItem(position).getOffsetInSeconds() == 0) {
                        return getContext().getString(R.string.scenario_at_launch);
                    } else {
                        return getContext().getString(R.string.scenario_at) + " " + mAdapter.getItem(position).getOffsetLabel();
                    }
                }
                return "";
            }
        });
        mRecyclerView.addItemDecoration(headItemDecoration);

        // Attaches the managers only after the wrapped adapter and the item animator are
        // installed, in the order guard, swipe, then drag.
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        // detects taps on the add area while in edit mode
        detector = new GestureDetectorCompat(getActivity(), new RecyclerViewOnGestureListener());
        // Registers this fragment so every touch goes through onInterceptTouchEvent and on to the
        // gesture detector.
        mRecyclerView.addOnItemTouchListener(this);

        // refresh toolbar
        if (AndroidHelper.getDialogFragmentRequestCallBack() != null && ScenarioDataLoader.getInstance().isScenarioListLoaded() &&
                ScenarioDataLoader.getInstance().getScenario(scenarioKey) != null) {
            AndroidHelper.getDialogFragmentRequestCallBack().refreshFavorite(scenarioKey);
        }
        // The observer is registered before loadData, so a change reported by a load that loadData
        // starts still reaches update().
        ScenarioData.getInstance().addObserver(this);
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onResume");
        super.onResume();
        if (mManagerListener != null) {
            // Tells the manager on every resume that the content list is showing.
            mManagerListener.onShowContent();
        }
    }

    @Override
    public void onPause() {
        // Cancels any drag in progress, so an item is not left half-moved when the fragment is
        // paused.
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onDestroyView");
        // Pairs with addObserver in onCreateView, so ScenarioData stops calling update() for a
        // view that no longer exists.
        ScenarioData.getInstance().deleteObserver(this);

        // Each manager is released and set to null; the null checks also let onDestroyActionMode
        // tell afterwards that the view has been torn down.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        mAdapter = null;
        mLayoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onDetach");

        super.onDetach();
    }


    @Override
    public void onCreateOptionsMenu(Menu opt, MenuInflater inflater) {

        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onCreateOptionsMenu");
        // Clears the menu first, so the items of this menu resource replace anything already in it
        // instead of being added to it.
        opt.clear();
        inflater.inflate(R.menu.scenario_content_list_menu, opt);
        super.onCreateOptionsMenu(opt, inflater);

        MenuItem item_fav = opt.findItem(R.id.action_fav);
        item_fav.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-FAVORITES}", getContext()));
        // The design studio app hides the favorite and NFC items; otherwise the star icon reflects
        // isFavorite.
        if (AndroidHelper.isDesignStudioApp(getContext())) {
            item_fav.setVisible(false);
        } else {
            if (isFavorite) {
                item_fav.setIcon(R.drawable.ic_star_white_24dp);
            } else {
                item_fav.setIcon(R.drawable.ic_star_border_white_24dp);
            }
        }

        MenuItem item_nfc = opt.findItem(R.id.action_nfc);
        if (AndroidHelper.isDesignStudioApp(getContext())) {
            item_nfc.setVisible(false);
        } else {
            // NFC APIs need API level 10; a null default adapter means the device has no NFC, so
            // the item is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                NfcManager nfcManager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);
                NfcAdapter adapter = nfcManager.getDefaultAdapter();
                if (adapter != null) {
                    item_nfc.setVisible(true);
                } else {
                    item_nfc.setVisible(false);
                }

            } else {
                item_nfc.setVisible(false);
            }
        }

        MenuItem item_edit = opt.findItem(R.id.action_edit);
        item_edit.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-EDIT}", getContext()));
        // Edit and remove visibility come from the flags that onDataUpdated sets from ownership;
        // both stay hidden until the data has loaded.
        if (isEditable) {
            item_edit.setVisible(true);
        } else {
            item_edit.setVisible(false);
        }

        MenuItem item_remove = opt.findItem(R.id.action_remove);
        item_remove.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-DELETE}", getContext()));
        if (isRemovable) {
            item_remove.setVisible(true);
        } else {
            item_remove.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioContentListFragment onOptionsItemSelected");
        int id = item.getItemId();

        if (id == R.id.action_fav) {

            // Only the icon and the host callback change here; isFavorite itself is updated when
            // onDataUpdated next reads the scenario. If no callback exists, nothing is stored and
            // the next menu rebuild puts the old icon back.
            if (isFavorite) {
                item.setIcon(R.drawable.ic_star_border_white_24dp);
                if (AndroidHelper.getDialogFragmentRequestCallBack() != null && ScenarioDataLoader.getInstance().isScenarioListLoaded() &&
                        ScenarioDataLoader.getInstance().getScenario(scenarioKey) != null) {
                    AndroidHelper.getDialogFragmentRequestCallBack().setFavorite(scenarioKey, false);
                }
            } else {
                item.setIcon(R.drawable.ic_star_white_24dp);
                if (AndroidHelper.getDialogFragmentRequestCallBack() != null && ScenarioDataLoader.getInstance().isScenarioListLoaded() &&
                        ScenarioDataLoader.getInstance().getScenario(scenarioKey) != null) {
                    AndroidHelper.getDialogFragmentRequestCallBack().setFavorite(scenarioKey, true);
                }
            }
            return true;

        } else if (id == R.id.action_nfc) {
            // The NFC screen is shown only when the scenario is present, and it gets the localized
            // label.
            if (AndroidHelper.getDialogFragmentRequestCallBack() != null && ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
                ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
                if (scenario != null) {
                    AndroidHelper.getDialogFragmentRequestCallBack().onShowNFC(scenarioKey,
                            LocaleManager.getLocalizedString(scenario.getLabel(), getActivity()));
                }
            }
            return true;
        } else if (id == R.id.action_edit) {
            startActionMode();
            return true;
        } else if (id == R.id.action_add) {
            TargetActionPickerDialogFragment.newInstance(scenarioKey, null)
                    .show(getFragmentManager(), null);
            return true;
        } else if (id == android.R.id.home) {
            // Consumes home only when a manager exists; otherwise it falls through to the default
            // handling.
            if (mManagerListener != null) {
                mManagerListener.onBackPressed();
                return true;
            }
        } else if (id == R.id.action_remove) {

            // The confirmation dialog appears only when the scenario is still loaded; otherwise
            // the item falls through to the default handling.
            final ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
            if (scenario != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog_Alert);
                builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-RST-CONFIRMATION}", getActivity()));
                builder.setMessage(getActivity().getString(R.string.confirm_launch_left)
                        + " \"" + LocaleManager.getLocalizedString(scenario.getLabel(), getActivity()) + "\" "
                        + getActivity().getString(R.string.confirm_remove_right));
                builder.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getActivity()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // On a successful delete, the scenario list is dropped and loaded again;
                        // when loadData then finds the key missing, it sends the manager's
                        // onBackPressed, which closes this screen.
                        DeleteScenarioRequest.executeAsync(new DeleteScenarioRequest.DeleteScenarioArgs(scenarioKey), new BaseRequest.Callback() {
                            @Override
                            public void onResponse(RequestArgs args, RequestResponse response) {
                                if (response.isSuccessful) {
                                    System.out.println("LD_TAG: DS | SCENARIO DeleteScenarioRequest.executeAsync ");
                                    ScenarioDataLoader.getInstance().unloadScenarioList();
                                    ScenarioDataLoader.getInstance().loadScenarioList();
                                }
                            }
                        });
                        // Closes the dialog right away without waiting for the delete response,
                        // and a failed response is ignored.
                        dialog.cancel();
                    }
                }).setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getActivity()), null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the edit-mode callback, but the action mode starts only through the manager, so
     * without a manager edit mode never begins.
     */
    private void startActionMode() {
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Entering the action mode switches the adapter into edit mode and turns off
                // pull-to-refresh for the whole edit session.
                mode.setTitle("Edition");
                mAdapter.setEditMode(true);
                mSwipeContainer.setEnabled(false);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the action menu did not change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.action_wizard) {
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // Runs the drag, swipe and pin cleanup only while the view still exists, which the
                // managers being non-null shows; the adapter then leaves edit mode with no rows
                // pinned.
                if (mRecyclerViewDragDropManager != null) {
                    mRecyclerViewDragDropManager.cancelDrag();
                    mRecyclerViewSwipeManager.cancelSwipe();
                    mAdapter.unPinAll();
                    mAdapter.setEditMode(false);
                }


                // On leaving edit mode, sends the label and start type currently held by the
                // loader's descriptor for this scenario; nothing is sent when the scenario is no
                // longer loaded.
                final ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);

                if (scenario != null) {
                    SetLabelRequest.executeAsync(new SetLabelRequest.SetLabelArgs(scenarioKey, scenario.getLabel()));

                    SetStartTypeRequest.executeAsync(new SetStartTypeRequest.SetStartTypeArgs(scenarioKey, scenario.getStart_type()));
                }

                mSwipeContainer.setEnabled(true);

                if (mManagerListener != null) {
                    mManagerListener.onEndActionMode();
                }
            }
        };

        if (mManagerListener != null) {
            mManagerListener.onStartActionMode(callback);
        }
    }


    @Override
    public void update(Observable o, Object data) {
        if (getActivity() == null) {
            return;
        }
        if (data == null || !data.equals(ScenarioData.DATA_CHANGED)) {
            return;
        }
        // loadData touches views, so a call from a background thread is posted to the view's
        // queue; if the view is already gone, the change is dropped.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            loadData();
        } else {
            View view = getView();
            if (view != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }
    }

    /**
     * Clears the refresh spinner first, so it stops even when the scenario or its tasks are
     * missing.
     */
    private void onDataUpdated() {
        mSwipeContainer.setRefreshing(false);

        if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
            ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
            if (scenario != null) {
                mAdapter.setScenarioKey(scenarioKey);
                // The scenario can be edited when its user key matches the session user, or when
                // it is a living scenario and the session allows editing living scenarios; for
                // example, a living scenario owned by the user is editable but not removable.
                boolean isEditable = (scenario.getUser_key() != null && scenario.getUser_key().equals(Session.getInstance().getUserKey()))
                        || (Session.isLivingScenarioEditable() && scenario.isLivingScenario());

                boolean isRemovable = isEditable && !scenario.isLivingScenario();

                setEditeModeEnabled(isEditable, isRemovable);
                setIsFavorite(scenario.isFavorite());

                if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {

                    List<ScenarioTaskDescriptor> taskDescriptorList = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);

                    if (mAdapter != null) {
                        mAdapter.setItems(taskDescriptorList);
                        // An editable scenario with a null or empty task list opens edit mode
                        // right away, so the user can start adding tasks.
                        if (isEditable && (taskDescriptorList == null || taskDescriptorList.size() == 0)) {
                            startActionMode();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves through the load stages one per call: with no scenario list it requests the list, with
     * no task list it requests the tasks, and otherwise it checks the action descriptors; every
     * request shows the spinner, and a later DATA_CHANGED runs this method again.
     */
    private void loadData() {
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {

            ScenarioDescriptor scenario = ScenarioDataLoader.getInstance().getScenario(scenarioKey);
            // A key missing from the loaded list means the scenario is gone, and the manager is
            // asked to go back; without a manager, execution continues with the task list checks.
            if (scenario == null && mManagerListener != null) {
                mManagerListener.onBackPressed();
                return;
            }
            boolean isCompleteRefresh = true;
            if (ScenarioDataLoader.getInstance().isScenarioTaskListLoaded(scenarioKey)) {

                List<ScenarioTaskDescriptor> taskDescriptorList = ScenarioDataLoader.getInstance().getScenarioTaskList(scenarioKey);

                if (taskDescriptorList != null) {
                    // Requests only the first missing action descriptor and stops there; for
                    // example, with three tasks of which two lack descriptors, two more
                    // notifications are needed before onDataUpdated runs.
                    for (ScenarioTaskDescriptor taskDescriptor : taskDescriptorList) {
                        if (taskDescriptor != null && !ScenarioDataLoader.getInstance().isActionItemDescriptorLoaded(taskDescriptor.getAction_key())) {
                            ScenarioDataLoader.getInstance().loadActionItemDescriptor(taskDescriptor.getAction_key());
                            isCompleteRefresh = false;
                            break;
                        }
                    }
                }

                if (isCompleteRefresh) {
                    onDataUpdated();
                }

            } else {
                mSwipeContainer.setRefreshing(true);
                ScenarioDataLoader.getInstance().loadScenarioTaskList(scenarioKey);
            }
        } else {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadScenarioList();
        }
    }

    @Override
    public void onRefresh() {
        System.out.println("SWIPE onRefresh");
        ScenarioDataLoader.getInstance().unloadScenarioList();
        ScenarioDataLoader.getInstance().loadScenarioList();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returns whatever the detector returns; a true result on the down event claims the
        // gesture from the rows, which happens when the touch starts inside the add area in edit
        // mode.
        return detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Treats a rectangle near the right edge as the add button: x runs from width minus 56dp to
     * width minus 16dp, and y from 16dp to 56dp, moved down by the bottom of the first row when
     * adapter position 0 is on screen. For example, at density 2, a width of 720px and a first row
     * 80px tall at top 0, x is 608 to 688 and y is 112 to 192.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (isVisible()) {
                Context context = mRecyclerView.getContext();
                if (e.getX() >= getLeftBound(context) && e.getX() <= getRightBound(context)
                        && e.getY() >= getTopBound(context) && e.getY() <= getBottomBound(context)) {
                    // Uses the single-argument picker factory, unlike the menu's add item, which
                    // passes a second null argument.
                    TargetActionPickerDialogFragment.newInstance(scenarioKey)
                            .show(getFragmentManager(), null);
                    return true;
                }
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true for a down event inside the add area, so onInterceptTouchEvent claims
            // that gesture.
            if (isVisible()) {
                Context context = mRecyclerView.getContext();

                if (e.getX() >= getLeftBound(context) && e.getX() <= getRightBound(context)
                        && e.getY() >= getTopBound(context) && e.getY() <= getBottomBound(context)) {
                    return true;
                }
            }

            return super.onDown(e);
        }

        private boolean isVisible() {
            // Active only in edit mode with at least one attached child, which also ensures
            // getChildAt(0) in the bound methods is not null.
            return mAdapter != null && mAdapter.isEditMode()
                    && mRecyclerView.getChildCount() > 0;
        }

        private int getLeftBound(Context context) {
            return mRecyclerView.getWidth() - DimensionHelper.convertOneDpToPixel(56, context);
        }

        private int getRightBound(Context context) {
            return mRecyclerView.getWidth() - DimensionHelper.convertOneDpToPixel(16, context);
        }

        private int getTopBound(Context context) {
            View zeroChild = mRecyclerView.getChildAt(0);

            int position = mRecyclerView.getChildAdapterPosition(zeroChild);
            if (position == 0) {
                // Uses the bottom edge of the first row, its top plus its height, so the add area
                // stays just below that row as it scrolls.
                int bottomFix = zeroChild.getHeight() + zeroChild.getTop();
                return DimensionHelper.convertOneDpToPixel(16, context) + bottomFix;
            }

            return DimensionHelper.convertOneDpToPixel(16, context);
        }

        private int getBottomBound(Context context) {
            View zeroChild = mRecyclerView.getChildAt(0);

            int position = mRecyclerView.getChildAdapterPosition(zeroChild);
            if (position == 0) {
                int bottomFix = zeroChild.getHeight() + zeroChild.getTop();
                return DimensionHelper.convertOneDpToPixel(56, context) + bottomFix;
            }
            return DimensionHelper.convertOneDpToPixel(56, context);
        }
    }

    private boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Anchors to the swipe container, so it can only be called while the view exists.
     */
    public void sendSnackbarMessage(@NonNull CharSequence snackbarMessage, int duration) {
        Snackbar.make(mSwipeContainer, snackbarMessage, duration).show();
    }

    /**
     * Always invalidates the menu, even when the value has not changed, so the star icon is
     * redrawn from isFavorite.
     */
    @TargetApi(11)
    private void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }


    /**
     * Only adds spacing below the last adapter item, as a bottom offset taken from the padding
     * passed to the constructor.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int mPaddingTopBottom;
        private int m1dp;
        private int greyColorInt;
        private int whiteColorInt;

        public DividerItemDecoration(Context context, int resId, int paddingTopBottom) {
            divider = ContextCompat.getDrawable(context, resId);
            greyColorInt = ContextCompat.getColor(context, R.color.material_red_500);
            whiteColorInt = ContextCompat.getColor(context, R.color.belritix_white_87);
            // Converts the padding value given by the caller to pixels.
            mPaddingTopBottom = DimensionHelper.convertOneDpToPixel(paddingTopBottom, context);
            m1dp = DimensionHelper.convertOneDpToPixel(1f, context);
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Matches only the final position; for example, with 10 items only position 9 gets the
            // bottom offset.
            if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                outRect.bottom = mPaddingTopBottom;
            }
        }
    }


}
