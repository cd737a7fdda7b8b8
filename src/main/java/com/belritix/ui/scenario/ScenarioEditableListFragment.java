/*
 * Shows the scenario list in a pull-to-refresh RecyclerView. Rows can be tapped, pinned, swiped to
 * run a scenario, or switched visible or hidden, and navigation goes to an
 * IScenarioEditorFragmentManager found when the view is created. onCreateView builds the adapter
 * from ScenarioDataLoader's current list, wraps it for swiping and registers the fragment as an
 * observer of ScenarioData. update and onRefresh lead back to loadData, which either pushes the
 * loaded list into the adapter or starts a load with the spinner on. onDestroyView removes the
 * observer and releases the swipe and touch-guard managers.
 */
package com.belritix.ui.scenario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.scenario.ScenarioData;
import data.scenario.ScenarioDataLoader;

import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

import model.action.DeviceActionEnum;
import model.core.ZonedDateDescriptor;
import model.scenario.ScenarioDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;
import net.gartania.scenario.request.SetVisibilityRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

/**
 * Acts as both the ScenarioData observer, reacting to DATA_CHANGED, and the refresh listener of
 * its own SwipeRefreshLayout, so both data paths end in loadData.
 */
public class ScenarioEditableListFragment
        extends Fragment
        implements Observer, SwipeRefreshLayout.OnRefreshListener {

    //<editor-fold desc="Binding">
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Both bound views are null until ButterKnife.bind runs in onCreateView, so every method that
     * touches them assumes a created view.
     */
    @BindView(R.id.mSwipeContainer)
    SwipeRefreshLayout mSwipeContainer;
    //</editor-fold>


    public static ScenarioEditableListFragment newInstance() {
        // Without arguments showLivingScenario stays false, so action 1 on a row toggles pinning
        // instead of changing visibility.
        ScenarioEditableListFragment fragment = new ScenarioEditableListFragment();
        return fragment;
    }

    /**
     * The flag travels in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment; onCreateView reads it back.
     */
    public static ScenarioEditableListFragment newInstance(boolean showLivingScenario) {
        ScenarioEditableListFragment fragment = new ScenarioEditableListFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(SHOW_LIVING_SCENARIO, showLivingScenario);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the hosting activity's back handling and does nothing while the fragment is not
     * attached.
     */
    public void onBackPressed() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    /**
     * Fragments are re-created through their public no-argument constructor, so arguments must go
     * through newInstance rather than constructor parameters.
     */
    public ScenarioEditableListFragment() {

    }

    /**
     * Receives navigation and list-state callbacks. It stays null if neither the editor dialog nor
     * the parent fragment implements the interface, and every call site then skips the callback.
     */
    private IScenarioEditorFragmentManager mManagerListener;
    private static final String SHOW_LIVING_SCENARIO = "SHOW_LIVING_SCENARIO";
    private boolean showLivingScenario = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the adapter is built further down, because the adapter takes the flag in its
        // constructor.
        if (getArguments() != null) {
            showLivingScenario = getArguments().getBoolean(SHOW_LIVING_SCENARIO);

        }

        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onCreateView");

        FragmentManager fm = getFragmentManager();
        //We try to cast the editor dialog fragment, then the parent fragment, into the IScenarioEditorFragmentManager interface. Its methods are called to instruct the manager about the list state.
        if (fm != null) {
            final Fragment fragment = fm.findFragmentByTag(ScenarioEditorDialogFragment.TAG);
            if (fragment instanceof IScenarioEditorFragmentManager) {
                mManagerListener = (IScenarioEditorFragmentManager) fragment;
            }
        }

        // The parent fragment is tried only when the dialog lookup found nothing usable, so the
        // dialog wins when both qualify.
        if (mManagerListener == null) {
            final Fragment fragment = getParentFragment();
            if (fragment instanceof IScenarioEditorFragmentManager) {
                mManagerListener = (IScenarioEditorFragmentManager) fragment;
            }
        }

        View view = inflater.inflate(R.layout.fragment_scenario_list, container, false);
        ButterKnife.bind(this, view);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        //<editor-fold desc="SET TITLE">
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The host activity is cast to AppCompatActivity, and the localized title is set only when
        // that activity has a support action bar.
        if (actionBar != null) {
            actionBar.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOS}", inflater.getContext()));
        }
        //</editor-fold>

        mSwipeContainer.setOnRefreshListener(this);
        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);


        mRecyclerView.setLayoutManager(mLayoutManager);

        // The guard intercepts vertical scrolling while an item animation runs, so a scroll
        // gesture does not start on a row that is still animating.
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The adapter starts with whatever list the loader holds now; loadData at the end of this
        // method later replaces it through setItems.
        final ScenarioListAdapter myItemAdapter = new ScenarioListAdapter(ScenarioDataLoader.getInstance().getScenarioList(), showLivingScenario);

        myItemAdapter.setEventListener(new ScenarioListAdapter.EventListener() {
            @Override
            public void onItemPinned(int position) {
            }

            @Override
            public void onItemViewClicked(View v, int position) {

                System.out.println("LD_TAG: DS | " + "SCENARIO ScenarioEditableListFragment EventListener onItemViewClicked" + " position=" + position);

                // Reads through the mAdapter field, which is assigned further down and set to null
                // in onDestroyView.
                final ScenarioListAdapter.DataDescriptor item = mAdapter.getItem(position);

                // The living-access row opens the living scenario view. Any other row opens its
                // scenario by key, and a row without a descriptor does nothing.
                if (item.isLivingAccess()) {
                    if (mManagerListener != null) {
                        mManagerListener.showLivingScenario();
                    }
                } else {
                    final ScenarioDescriptor sd = item.getDescriptor();
                    if (sd != null) {
                        if (mManagerListener != null) {
                            mManagerListener.showContent(sd.getScenario_key());
                        }
                    }
                }
            }

            @Override
            public void onAction1ViewClicked(View v, int position) {
                System.out.println("LD_TAG: DS | " + "SCENARIO ScenarioEditableListFragment EventListener onAction1ViewClicked" + " position=" + position);

                // With living scenarios shown, action 1 asks the server to invert visibility, and
                // only for living scenarios. Otherwise it inverts the pinned state, so a pinned
                // row at position 3 becomes unpinned.
                if (showLivingScenario) {
                    final ScenarioDescriptor sd = mAdapter.getItem(position).getDescriptor();
                    if (sd != null && sd.isLivingScenario()) {
                        SetVisibilityRequest.executeAsync(
                                new SetVisibilityRequest.SetVisibilityArgs(
                                        sd.getScenario_key(),
                                        !sd.isVisible()),
                                new BaseRequest.Callback() {
                                    @Override
                                    public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {

                                        // The response is not inspected: on any outcome the list
                                        // is unloaded and then loaded again.
                                        ScenarioDataLoader.getInstance().unloadScenarioList();
                                        ScenarioDataLoader.getInstance().loadScenarioList();
                                    }
                                });
                    }
                } else {
                    mAdapter.setPinned(position, !mAdapter.isPinned(position));
                }
            }

            @Override
            public void onAction2ViewClicked(View v, int position) {
                System.out.println("LD_TAG: DS | " + "SCENARIO ScenarioEditableListFragment EventListener onAction2ViewClicked" + " position=" + position);

            }

            @Override
            public void onUnderSwipeableViewButtonClicked(View v, int position) {
                System.out.println("LD_TAG: DS | " + "SCENARIO ScenarioEditableListFragment EventListener onUnderSwipeableViewButtonClicked" + " position=" + position);

                // Sends the RUN action for the swiped row's scenario key with an empty second
                // argument. A row without a descriptor sends nothing.
                final ScenarioDescriptor sd = mAdapter.getItem(position).getDescriptor();
                if (sd == null) return;

                ExecuteOneActionRequest.executeAsync(
                        new ExecuteOneActionRequest.ExecuteOneActionArgs(
                                sd.getScenario_key(),
                                "",
                                DeviceActionEnum.RUN.toString()),
                        new BaseRequest.Callback() {
                            @Override
                            public void onResponse(RequestArgs requestArgs, RequestResponse requestResponse) {

                                // On success the last-execution time is set locally to now and
                                // ScenarioData observers, this fragment included, are notified.
                                // Failures tell the authorization-bypass case apart from other
                                // errors, and each case shows its own short fixed Snackbar text.
                                if (requestResponse.isSuccessful) {
                                    sd.setLast_exec(new ZonedDateDescriptor(new GregorianCalendar()));
                                    ScenarioData.getInstance().notifyDataChanged();
                                    sendSnackbarMessage("SUCCESS", Snackbar.LENGTH_SHORT);
                                } else {
                                    if (requestResponse.isAuthorizationByPass()) {
                                        sendSnackbarMessage("PASSWORD", Snackbar.LENGTH_SHORT);
                                    } else {
                                        sendSnackbarMessage("FAILED", Snackbar.LENGTH_SHORT);
                                    }
                                }
                            }
                        });

                // Unpins the row right after the request is queued, without waiting for the
                // response.
                mAdapter.setPinned(position, false);

            }
        });

        // Kept unwrapped so item lookups and setItems reach the real adapter rather than the swipe
        // wrapper.
        mAdapter = myItemAdapter;

        // The RecyclerView must get the swipe manager's wrapper, not the raw adapter, for swiping
        // to work.
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(myItemAdapter);      // wrap for swiping
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();


        // Disable the change animation in order to make turning back animation of swiped item works properly.
        animator.setSupportsChangeAnimations(false);


        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);

        // Uses the divider drawable and 8 dp of padding above the first row and below the last.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(inflater.getContext(), R.drawable.divider_white12_1dp, 8);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // NOTE:
        // The initialization order is very important! This order determines the priority of touch event handling.
        //
        // priority: TouchActionGuard > Swipe
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);

        // Registered only after mAdapter is set, because update leads through loadData to
        // onDataUpdated, which uses mAdapter. The matching deleteObserver is in onDestroyView.
        ScenarioData.getInstance().addObserver(this);

        // Runs once per created view, so the list is shown at once if it is already loaded.
        loadData();

        return view;
    }

    @Override
    public void onResume() {

        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onResume");

        super.onResume();

        // Tells the manager each time this fragment resumes, not only the first time.
        if (mManagerListener != null)
            mManagerListener.onShowScenarioList();


    }

    //<editor-fold desc="FIELDS">
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private android.support.v7.widget.RecyclerView.LayoutManager mLayoutManager;
    private ScenarioListAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    //</editor-fold>


    @Override
    public void onDestroyView() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onDestroyView");


        // The observer is removed before teardown, so a later DATA_CHANGED no longer reaches this
        // fragment's views.
        ScenarioData.getInstance().deleteObserver(this);

        if (mRecyclerViewSwipeManager != null) {
            // Releasing detaches the manager from the RecyclerView, and the field is nulled so a
            // second onDestroyView skips it.
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        // onDataUpdated checks mAdapter for null, so a late data update does nothing to the
        // adapter after this point.
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onDestroy");


        super.onDestroy();
    }

    @Override
    public void onDetach() {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onDetach");




        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onCreateOptionsMenu");



        // Clears any items already in the menu before inflating, so only this list's entries
        // appear.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.scenario_editable_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_reorder);
        item.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MEDIA-DISPLAY-ORDER}", getContext()));
        // The reorder item stays hidden, but onOptionsItemSelected still consumes it if it is
        // selected.
        item.setVisible(false);

        item = menu.findItem(R.id.action_add);
        item.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIOLIST-NEW}", getContext()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("LD_TAG: DS | SCENARIO ScenarioEditableListFragment onOptionsItemSelected");


        // Add is reported as handled even when no manager is set, so the event never reaches
        // super.
        if (item.getItemId() == R.id.action_add) {
            if (mManagerListener != null) {
                mManagerListener.onNewScenario();
            }

            return true;

        } else if (item.getItemId() == R.id.action_reorder) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressWarnings("all")
    public void update(Observable ob, Object arg) {
        // Ignores notifications that arrive after the fragment has left its activity.
        if (getActivity() == null) return;

        // Only the DATA_CHANGED argument triggers a reload. A call off the main thread is posted
        // to the view's queue so the UI is touched on the main thread, and it is dropped when
        // there is no view.
        if (arg != null && arg.equals(ScenarioData.DATA_CHANGED)) {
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
        // Stops the spinner in every case. The adapter gets the list only when the loader reports
        // it loaded and the adapter still exists.
        mSwipeContainer.setRefreshing(false);

        if (ScenarioDataLoader.getInstance().isScenarioListLoaded() && mAdapter != null) {

            mAdapter.setItems(ScenarioDataLoader.getInstance().getScenarioList());
        }

    }

    /**
     * Leaves a 1 dp gap under each row and larger padding at both ends. It paints a card-colored
     * strip with the divider drawable on top below every visible row except the last.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int mPaddingTopBottom;
        private int m1dp;
        private int colorInt;

        public DividerItemDecoration(Context context, int divider, int paddingDp) {

            this.divider = ContextCompat.getDrawable(context, divider);

            this.colorInt = ContextCompat.getColor(context, R.color.content_theme_cards);
            // Both pixel sizes are computed once through DimensionHelper, from 8 dp for the end
            // padding and from 1 dp for the default gap.
            this.mPaddingTopBottom = DimensionHelper.convertOneDpToPixel(paddingDp, context);
            this.m1dp = DimensionHelper.convertOneDpToPixel(1f, context);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // 1dp below each item, extra padding above the first and below the last one
            outRect.bottom = m1dp;


            // Position 0 gets top padding and keeps a 1 dp bottom; the last position gets the
            // padding at the bottom. In a one-item list only the first branch matches, so that
            // item's bottom gap stays 1 dp.
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = mPaddingTopBottom;
            else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
                outRect.bottom = mPaddingTopBottom;

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Stops at childCount - 1, so with 5 visible children 4 dividers are drawn and none
            // under the last one.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                int height = divider.getIntrinsicHeight();

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each strip starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + height;

                // The card color fills the rectangle first, then the divider drawable is drawn
                // over the same bounds.
                Paint paint = new Paint();
                paint.setColor(colorInt);
                c.drawRect(left, top, right, bottom, paint);

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void onRefresh() {
        System.out.println("SWIPE onRefresh");

        // Pull-to-refresh discards the cached list before loading. The spinner stops when
        // DATA_CHANGED reaches update and loadData finds the list loaded.
        ScenarioDataLoader.getInstance().unloadScenarioList();
        ScenarioDataLoader.getInstance().loadScenarioList();


    }

    private void loadData() {
        // A loaded list is shown at once. Otherwise the spinner starts and a load begins, and the
        // list appears on the next DATA_CHANGED.
        if (ScenarioDataLoader.getInstance().isScenarioListLoaded()) {
            onDataUpdated();
        } else {
            mSwipeContainer.setRefreshing(true);
            ScenarioDataLoader.getInstance().loadScenarioList();
        }
    }

    private boolean supportsViewElevation() {
        // True on API level 21 (Lollipop) and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public void sendSnackbarMessage(@NonNull CharSequence message, int duration) {
        // Any exception from making or showing the Snackbar is caught and ignored, so the callers'
        // responses never fail because of it.
        try {
            Snackbar.make(mSwipeContainer, message, duration).show();
        } catch (Exception f) {
        }
    }
}
