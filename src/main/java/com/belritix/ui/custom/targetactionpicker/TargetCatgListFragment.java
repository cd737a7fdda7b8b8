/*
 * Shows the action target categories as a vertical list inside the target action picker and hands
 * the tapped category to a manager that implements ITargetActionPickerFragmentManager.
 * onCreateView finds that manager, inflates and binds the layout, and connects the adapter's click
 * events to it. A custom decoration draws dividers between rows. Pull-to-refresh is switched off
 * because the list is fixed.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import model.action.ActionTargetTypeEnum;

public class TargetCatgListFragment extends Fragment {

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Receives the picked category through showContent; it stays null, and taps are ignored, if
     * onCreateView finds no suitable manager.
     */
    private ITargetActionPickerFragmentManager mManagerListener;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.mSwipeContainer)
    SwipeRefreshLayout mSwipeContainer;

    private TargetCatgListAdapter mAdapter;

    public static TargetCatgListFragment newInstance() {
        TargetCatgListFragment fragment = new TargetCatgListFragment();
        return fragment;
    }

    public TargetCatgListFragment() {

    }

    /**
     * Routes back navigation to the host activity, and does nothing when the fragment is not
     * attached.
     */
    public void onBackPressed() {
        FragmentActivity lAct = getActivity();

        if(lAct != null) {
            lAct.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("LD_TAG: DS | SCENARIO TargetCatgListFragment onCreateView");

        FragmentManager lFragmentMgr = getFragmentManager();

        // The manager is looked up first as the fragment tagged
        // TARGET_ACTION_PICKER_DIALOG_FRAGMENT in the same fragment manager, and only if that
        // fails, as the parent fragment; a tagged fragment that does not implement the interface
        // is skipped.
        if(lFragmentMgr != null) {
            Fragment f = lFragmentMgr.findFragmentByTag("TARGET_ACTION_PICKER_DIALOG_FRAGMENT");
            if( f instanceof ITargetActionPickerFragmentManager ) {
                mManagerListener = (ITargetActionPickerFragmentManager) f;
            }
        }

        if(mManagerListener == null) {
            Fragment f = getParentFragment();
            if( f instanceof ITargetActionPickerFragmentManager ) {
                mManagerListener = (ITargetActionPickerFragmentManager) f;
            }
        }


        View mainView = inflater.inflate(R.layout.fragment_scenario_list, container, false);

        // Binding must come before the lines below, which use the bound mSwipeContainer and
        // mRecyclerView.
        ButterKnife.bind(this, mainView);

        // No pull down to refresh
        mSwipeContainer.setEnabled(false);

        mLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new TargetCatgListAdapter();
        mAdapter.setEventListener(new TargetCatgListAdapter.EventListener(){

            @Override
            public void onItemViewClicked(View view, int position) {
                System.out.println("LD_TAG: DS | SCENARIO TargetCatgListFragment EventListener onItemViewClicked position=" + position);

                // The position reported by the holder indexes the adapter's fixed list, so for
                // example position 2 passes ROOM to showContent.
                ActionTargetTypeEnum lItem = mAdapter.getItem(position);

                if(mManagerListener != null) {
                    mManagerListener.showContent(lItem);
                }
            }

            // An action icon tap is handled like a tap on the row.
            @Override
            public void onAction1ViewClicked(View view, int position) {
                onItemViewClicked(view, position);
            }

            // This tap is only logged and has no effect on the picker.
            @Override
            public void onAction2ViewClicked(View view, int position) {
                System.out.println("LD_TAG: DS | SCENARIO TargetCatgListFragment EventListener onAction2ViewClicked position=" + position);

            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(), R.drawable.divider_white12_1dp));

        return mainView;
    }

    @Override
    public void onResume() {
        System.out.println("LD_TAG: DS | SCENARIO TargetCatgListFragment onResume");
        super.onResume();
    }

    /**
     * Reserves bottom space under each row except the last and paints the divider drawable into
     * that gap.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int m1dp;

        public DividerItemDecoration(Context context, int pResId) {
            divider = ContextCompat.getDrawable(context, pResId);
            // m1dp holds the pixel count DimensionHelper returns for 1f in this context; it sizes
            // the gap, while the drawn height comes from the drawable.
            m1dp = DimensionHelper.convertOneDpToPixel(1f, context);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();

            // With the adapter's twelve categories, positions 0 to 10 get m1dp of bottom space and
            // position 11 gets none.
            if(position == itemCount - 1) {
                // No bottom offset for last item
            } else {
                outRect.bottom = m1dp;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Loops over the children currently laid out, not all items, and skips the last of
            // them so no divider is drawn under it.
            for (int i = 0; i < childCount-1; i++) {

                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts right at the child's bottom edge plus its bottom margin, in
                // the space getItemOffsets reserved.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void onDestroyView() {
        System.out.println("LD_TAG: DS | SCENARIO TargetCatgListFragment onDestroyView");
        // Dropping these lets them be collected with the old view; onCreateView creates fresh ones
        // when the view is rebuilt.
        mAdapter                                        = null;
        mLayoutManager                                  = null;
        super.onDestroyView();
    }
}
