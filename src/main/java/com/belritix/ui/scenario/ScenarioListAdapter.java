/*
 * Feeds a RecyclerView with scenario rows and lets item rows be swiped left to a "pinned" state
 * that reveals a panel of views behind them, using the advrecyclerview swipe library. setItems
 * turns a list of ScenarioDescriptor into DataDescriptor rows, and the constructor's flag picks
 * one of two modes. Living mode keeps only living scenarios and allows no swiping. Normal mode
 * puts an access row first when any living scenario exists, then the non-living and visible living
 * scenarios. onBindViewHolder picks a bind method by mode and view type. Holder clicks go through
 * an internal listener to the external one. The pinned flag on each row drives the swipe result
 * actions, the bind-time slide amount and the background visibility.
 */
package com.belritix.ui.scenario;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.belritix.commonresourceslib.R;
import com.belritix.core.GlideCircleTransform;
import com.belritix.helpers.AndroidHelper;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import model.scenario.ScenarioDescriptor;

public class ScenarioListAdapter extends RecyclerView.Adapter<ScenarioListAdapter.ViewHolder>
        implements SwipeableItemAdapter<ScenarioListAdapter.ViewHolder> {

    /**
     * View type values stored in each row and returned by getItemViewType. Keeping the access row
     * as its own type stops RecyclerView from recycling its holder, with its disabled action icon
     * and fixed background, into an item row. Any other value makes onCreateViewHolder throw.
     */
    public static final int ITEM_VIEW_TYPE_LIVING_ACCESS = 0;
    public static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * External listener, may be null. mInternalEventListener and SwipeLeftResultAction both check
     * it for null before each call.
     */
    private EventListener mEventListener;
    /**
     * Rows in display order, so a RecyclerView position is an index here. setItems replaces the
     * whole list, and the constructor calls setItems, so it is non-null after construction.
     */
    private List<DataDescriptor> mProvider = null;
    /**
     * True when the last list given to setItems held at least one living scenario. In normal mode
     * it decides whether the access row is added.
     */
    private boolean containLivingScene = false;
    /**
     * Fixed at construction. It selects which scenarios setItems keeps, which bind method runs and
     * whether any swipe is allowed.
     */
    private boolean showLivingScenario = false;

    /**
     * Handed to every holder at bind time. It reads mEventListener on each call, so a listener set
     * after binding still receives clicks without a rebind.
     */
    private EventListener mInternalEventListener;

    /**
     * Positions come from getAdapterPosition on the holder, so they may be
     * RecyclerView.NO_POSITION when the holder is no longer tied to a row.
     */
    public interface EventListener {

        /**
         * Fired once the left-swipe slide animation ends, and only when that swipe changed the row
         * from unpinned to pinned.
         */
        void onItemPinned(int position);

        void onItemViewClicked(View v, int position);

        void onAction1ViewClicked(View v, int position);

        void onAction2ViewClicked(View v, int position);

        /**
         * This method is called when the button under the swipeable container is clicked
         */
        void onUnderSwipeableViewButtonClicked(View v, int position);
    }

    /**
     * One displayed row. The id becomes the stable item id, pinned holds that row's swipe state,
     * and descriptor stays null for the access row. Rows are rebuilt by setItems, so pinned flags
     * do not survive a new list.
     */
    public class DataDescriptor {

        private long id;
        private int viewType;
        private boolean pinned;
        private ScenarioDescriptor descriptor;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public boolean isLivingAccess() {
            return viewType == ITEM_VIEW_TYPE_LIVING_ACCESS;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public boolean isPinned() {
            return pinned;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public ScenarioDescriptor getDescriptor() {
            return descriptor;
        }

        public void setDescriptor(ScenarioDescriptor descriptor) {
            this.descriptor = descriptor;
        }
    }

    /**
     * Result for every swipe that is not to the left. It clears the pinned flag so the row slides
     * back to neutral on rebind.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault {
        private ScenarioListAdapter mAdapter;
        private final int mPosition;

        UnpinResultAction(ScenarioListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // Only a pinned row is changed, so an ordinary swipe-back on an unpinned row causes no
            // rebind.
            if (mAdapter.isPinned(mPosition)) {
                mAdapter.setPinned(mPosition, false);
                mAdapter.notifyItemChanged(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            // Drops the adapter reference once the library is done with the action, so a finished
            // action does not keep the adapter reachable.
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Result for a left swipe. The base class keeps the item moved toward the swiped side, and
     * this action records the row as pinned so binding keeps it open.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private ScenarioListAdapter mAdapter;
        private final int mPosition;
        /**
         * Set only when this action made the transition, so swiping an already pinned row does not
         * report onItemPinned again.
         */
        private boolean mSetPinned;

        SwipeLeftResultAction(ScenarioListAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (!mAdapter.isPinned(mPosition)) {
                mAdapter.setPinned(mPosition, true);
                mAdapter.notifyItemChanged(mPosition);
                mSetPinned = true;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            // Reported after the slide finishes rather than in onPerformAction, so the listener
            // runs once the row sits at its pinned offset.
            if (mSetPinned && mAdapter.mEventListener != null) {
                mAdapter.mEventListener.onItemPinned(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Holder shared by both view types. mContainer is the swipeable foreground and mBehindViews is
     * the panel beneath it. The layout must contain every looked-up id, because the constructor
     * calls setOnClickListener on four of them.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener {


        private EventListener mHolderEventListener;

        public View vMainView;
        public TextView tvItemLabel;
        public TextView tvDescription;
        public ImageView ivThumb;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public Button bAction3;

        public FrameLayout mContainer;
        public RelativeLayout mBehindViews;

        /**
         * Set on each bind. Until the first bind the listener is null and clicks are dropped.
         */
        public void setHolderEventListener(EventListener eventListener) {
            mHolderEventListener = eventListener;
        }

        public ViewHolder(View view) {
            super(view);

            vMainView = view.findViewById(R.id.vMainViewGroup);
            tvItemLabel = (TextView) view.findViewById(R.id.tvItemLabel);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            ivAction1 = (ImageView) view.findViewById(R.id.ivAction1);
            ivAction2 = (ImageView) view.findViewById(R.id.ivAction2);
            bAction3 = (Button) view.findViewById(R.id.bAction3);

            mContainer = (FrameLayout) view.findViewById(R.id.container);
            mBehindViews = (RelativeLayout) view.findViewById(R.id.behind_views);

            mContainer.setOnClickListener(this);
            ivAction1.setOnClickListener(this);
            ivAction2.setOnClickListener(this);
            bAction3.setOnClickListener(this);
        }

        /**
         * The library slides this view during a swipe, and onGetSwipeReactionType hit-tests
         * against it.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        @Override
        public void onClick(View v) {
            // Branches match the clicked view by identity and each returns, so at most one
            // callback fires per click. The position is read at click time, not cached at bind
            // time.
            if(v.equals(mContainer)){
                if (mHolderEventListener != null) {
                    mHolderEventListener.onItemViewClicked(v, getAdapterPosition());
                }
                return;
            }
            if(v.equals(ivAction1)){
                if (mHolderEventListener != null) {
                    mHolderEventListener.onAction1ViewClicked(v, getAdapterPosition());
                }
                return;
            }
            if(v.equals(ivAction2)){
                if (mHolderEventListener != null) {
                    mHolderEventListener.onAction2ViewClicked(v, getAdapterPosition());
                }
                return;
            }
            if(v.equals(bAction3)){
                if (mHolderEventListener != null) {
                    mHolderEventListener.onUnderSwipeableViewButtonClicked(v, getAdapterPosition());
                }
                return;
            }

        }
    }

    /**
     * showLivingScenario is assigned before setItems because the filtering in setItems reads it.
     * The first build is done without notifying.
     */
    public ScenarioListAdapter(List<ScenarioDescriptor> data, boolean showLivingScenario) {
        this.showLivingScenario = showLivingScenario;
        setItems(data, false);

        mInternalEventListener = new EventListener() {

            @Override
            public void onItemPinned(int position) {
                if (mEventListener != null) {
                    mEventListener.onItemPinned(position);
                }
            }

            @Override
            public void onItemViewClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onItemViewClicked(v, position);
                }
            }


            @Override
            public void onAction1ViewClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onAction1ViewClicked(v, position);
                }
            }

            @Override
            public void onAction2ViewClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onAction2ViewClicked(v, position);
                }
            }

            @Override
            public void onUnderSwipeableViewButtonClicked(View v, int position) {
                if (mEventListener != null) {
                    mEventListener.onUnderSwipeableViewButtonClicked(v, position);
                }
            }
        };

        // Stable ids come from getItemId. Two scenario keys with equal hashCode give two rows the
        // same id.
        setHasStableIds(true);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }


    /**
     * Rebuilds the rows and calls notifyDataSetChanged.
     */
    public void setItems(List<ScenarioDescriptor> items) {

        setItems(items, true);
    }

    /**
     * Worked example in normal mode: A (non-living), B (living, hidden), C (living, visible) gives
     * rows [access, A, C]. In living mode the same input gives [B, C]. A null list gives no rows
     * and clears containLivingScene. Elements must not be null, because the first loop calls
     * isLivingScenario on each.
     */
    public void setItems(List<ScenarioDescriptor> items, boolean notify) {

        mProvider = new ArrayList<DataDescriptor>();

        containLivingScene = false;
        if(items!= null){

            for(ScenarioDescriptor scenario:items){
                if(scenario.isLivingScenario()){
                    containLivingScene = true;
                    // One living scenario is enough to decide, so the scan stops at the first.
                    break;
                }
            }

            // Living mode lists the living scenarios directly, so the access row exists only in
            // normal mode.
            if (containLivingScene && !showLivingScenario) {
                // The id is the hash of a fixed string, so it stays the same across rebuilds and
                // the access row keeps its stable id.
                mProvider.add(getDataLivingAccess("ITEM_VIEW_TYPE_LIVING_ACCESS".hashCode()));
            }

            for (ScenarioDescriptor item : items) {
                if (showLivingScenario) {
                    if (item.isLivingScenario()) {
                        DataDescriptor row = getDataItem(item);
                        if (row != null) {
                            mProvider.add(row);
                        }
                    }
                } else {
                    // Keeps every non-living scenario plus the living ones marked visible. Hidden
                    // living scenarios are left out of this list.
                    if (item.isVisible() || !item.isLivingScenario()) {
                        DataDescriptor row = getDataItem(item);
                        if (row != null) {
                            mProvider.add(row);
                        }
                    }
                }
            }
        }
        if(notify){
            notifyDataSetChanged();
        }
    }

    /**
     * Access row with no descriptor and pinned left false.
     */
    private DataDescriptor getDataLivingAccess(int id) {

        DataDescriptor result = new DataDescriptor();
        result.setId(id);
        result.setViewType(ITEM_VIEW_TYPE_LIVING_ACCESS);
        return result;
    }

    private DataDescriptor getDataItem(ScenarioDescriptor item) {

        // Scenarios with no key get no row, since the key hash is the row id. A null return tells
        // setItems to skip the item.
        if(item!= null && item.getScenario_key() != null){
            DataDescriptor result = new DataDescriptor();
            result.setId(item.getScenario_key().hashCode());
            result.setViewType(ITEM_VIEW_TYPE_ITEM);
            result.setDescriptor(item);
            return result;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Guards the case where mProvider was never built.
        return (mProvider == null) ? 0 : mProvider.size();
    }

    @Override
    public long getItemId(int position) {
        // Unchecked index. It relies on RecyclerView passing positions below getItemCount.
        return mProvider.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.get(position).getViewType();
    }

    /**
     * Bounds-checked lookup: returns null for a negative index, an index past the end or a missing
     * list.
     */
    public DataDescriptor getItem(int index) {
        if (mProvider != null && index >= 0 && index < mProvider.size()) {
            return mProvider.get(index);
        } else {
            return null;
        }
    }

    /**
     * An invalid index is ignored. A valid one is flagged and rebound so the new slide amount is
     * applied.
     */
    public void setPinned(int index, boolean pinned) {
        if (getItem(index) == null) {
            return;
        }

        getItem(index).setPinned(pinned);
        notifyItemChanged(index);
    }

    /**
     * Clears every pinned row, and rebinds only the rows that actually changed.
     */
    public void unPinAll() {
        int countItem = getItemCount();

        for (int i = 0; i < countItem; i++) {
            if (getItem(i).isPinned()) {
                getItem(i).setPinned(false);
                notifyItemChanged(i);
            }
        }
    }

    public boolean isPinned(int index) {
        // The index must be valid: getItem returns null outside the range, and this call then
        // throws NullPointerException.
        return getItem(index).isPinned();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both view types inflate the same layout. They differ only in how they are bound.
        switch (viewType) {
            case ITEM_VIEW_TYPE_LIVING_ACCESS:
                itemView = inflater.inflate(R.layout.scenario_list_item, parent, false);
                break;
            case ITEM_VIEW_TYPE_ITEM:
                itemView = inflater.inflate(R.layout.scenario_list_item, parent, false);
                break;
            default:
                throw new IllegalStateException("Unexpected viewType (= " + viewType + ")");
        }


        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try
        {
            // The mode is checked before the view type. In living mode every row goes to
            // onBindLivingScenarioViewHolder.
            if (showLivingScenario) {
                onBindLivingScenarioViewHolder(holder, position);
            } else {
                switch (holder.getItemViewType()) {
                    case ITEM_VIEW_TYPE_LIVING_ACCESS:
                        onBindLivingAccessViewHolder(holder, position);
                        break;
                    case ITEM_VIEW_TYPE_ITEM:
                        onBindItemViewHolder(holder, position);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception during binding is printed and swallowed, so the row keeps whatever its
            // views held when the failure occurred.
            ex.printStackTrace();
        }
    }

    /**
     * Access row: no description, fixed icon and localized label. ivAction1 is made inert, so its
     * taps do not reach onAction1ViewClicked. A tap on the container is reported through
     * onItemViewClicked.
     */
    public void onBindLivingAccessViewHolder(ViewHolder holder, int position) {

        holder.setHolderEventListener(mInternalEventListener);

        Context context = holder.tvItemLabel.getContext();

            holder.tvDescription.setVisibility(View.GONE);

            holder.ivThumb.setImageResource(R.drawable.ic_ld_scenario_32dp);

            holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);

            holder.tvItemLabel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-LIVING-SCENARIOS}", context));
            holder.mContainer.setBackgroundResource(R.color.belritix_white_12);
            holder.ivAction1.setEnabled(false);
            holder.ivAction1.setFocusable(false);
            holder.ivAction1.setClickable(false);
    }

    public void onBindItemViewHolder(ViewHolder holder, int position) {

        holder.setHolderEventListener(mInternalEventListener);

        holder.ivAction1.setImageResource(R.drawable.ic_play_arrow_white_24dp);

        // getItem is non-null here because the position comes from RecyclerView for an item row.
        ScenarioDescriptor item = getItem(position).getDescriptor();
        if(item != null){
            Context context = holder.tvDescription.getContext();
             // && binds tighter than ||, so the description shows when the context and next date
             // are both non-null, or whenever the last execution date is non-null.
             if(context != null && item.getNext_exe_date()!= null || item.getLast_exec() != null){
                 holder.tvDescription.setVisibility(View.VISIBLE);

                 // Both dates give two lines, last execution then next. Only a next date gives one
                 // line. Otherwise one line shows the last execution date.
                 if(item.getNext_exe_date() != null && item.getLast_exec() != null){
                     String strLastExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", context);
                     String strNextExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", context);
                     holder.tvDescription.setText(strLastExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getLast_exec().getCalendar().getTimeInMillis()).toString() + "\n" + strNextExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getNext_exe_date().getCalendar().getTimeInMillis()).toString());
                 }
                 else if(item.getNext_exe_date() != null){
                     String strNextExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", context);
                     holder.tvDescription.setText(strNextExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getNext_exe_date().getCalendar().getTimeInMillis()).toString());
                 }
                 else{
                     String strLastExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", context);
                     holder.tvDescription.setText(strLastExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getLast_exec().getCalendar().getTimeInMillis()).toString());
                 }


             }
             else{
                 holder.tvDescription.setVisibility(View.GONE);
             }

             // With a context, the label is passed to LocaleManager as the key to localize.
             // Without one it is shown as stored.
             if(context != null){
                 holder.tvItemLabel.setText(LocaleManager.getLocalizedString(item.getLabel(), context));
             }
             else{
                 holder.tvItemLabel.setText(item.getLabel());
             }



            // The thumbnail is requested through PictureHelper with the scenario's picture key,
            // the scenario icon resource and a circular Glide transform.
            PictureHelper.loadPictureFromServerByKey(holder.ivThumb.getContext(), holder.ivThumb, item.getPicture_key(), "BASE", R.drawable.ic_ld_scenario_32dp, null, false, new GlideCircleTransform(holder.ivThumb.getContext()));

        }

        // set swiping properties
        int swipeState = holder.getSwipeStateFlags();
        System.out.println("SWIPE onBindViewHolder swipeState=" + swipeState);

        // 142 dp in pixels: at density 2.0 this gives 284, so the row may slide at most 284 px
        // left.
        final float resultLeftSlideAmount = holder.itemView.getResources().getDisplayMetrics().density * 142;

        holder.setProportionalSwipeAmountModeEnabled(false);
        holder.setMaxLeftSwipeAmount(-resultLeftSlideAmount);
        // A right swipe slides nowhere, even though onGetSwipeReactionType allows both horizontal
        // directions.
        holder.setMaxRightSwipeAmount(0);
        // A pinned row is bound already slid by the full amount, so it stays open after a rebind
        // or recycle. An unpinned row is reset to 0.
        holder.setSwipeItemHorizontalSlideAmount(isPinned(position) ? -resultLeftSlideAmount : 0);
    }

    /**
     * Living-mode row: same text rules as item rows, no swipe setup, and the ivAction1 icon
     * reflects the scenario's visibility flag.
     */
    public void onBindLivingScenarioViewHolder(ViewHolder holder, int position) {

        holder.setHolderEventListener(mInternalEventListener);

        ScenarioDescriptor item = getItem(position).getDescriptor();
        if(item != null){
            Context context = holder.tvDescription.getContext();
            if(context != null && item.getNext_exe_date()!= null || item.getLast_exec() != null){
                holder.tvDescription.setVisibility(View.VISIBLE);

                if(item.getNext_exe_date() != null && item.getLast_exec() != null){
                    String strLastExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", context);
                    String strNextExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", context);
                    holder.tvDescription.setText(strLastExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getLast_exec().getCalendar().getTimeInMillis()).toString() + "\n" + strNextExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getNext_exe_date().getCalendar().getTimeInMillis()).toString());
                }
                else if(item.getNext_exe_date() != null){
                    String strNextExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-NEXT-EXEC}", context);
                    holder.tvDescription.setText(strNextExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getNext_exe_date().getCalendar().getTimeInMillis()).toString());
                }
                else{
                    String strLastExec = LocaleManager.getLocalizedString("{CLSID-LBL-SCENARIO-LAST-EXEC}", context);
                    holder.tvDescription.setText(strLastExec + " " + DateFormat.format("dd MMMM yyyy kk:mm:ss", item.getLast_exec().getCalendar().getTimeInMillis()).toString());
                }


            }
            else{
                holder.tvDescription.setVisibility(View.GONE);
            }

            if(context != null){
                holder.tvItemLabel.setText(LocaleManager.getLocalizedString(item.getLabel(), context));
            }
            else{
                holder.tvItemLabel.setText(item.getLabel());
            }

            if(item.isVisible()){
                holder.ivAction1.setImageResource(R.drawable.ic_visibility_white_24dp);
                // The filter is cleared explicitly because a recycled holder may still carry the
                // dimming from a hidden scenario.
                holder.ivAction1.clearColorFilter();

            }
            else{
                holder.ivAction1.setImageResource(R.drawable.ic_visibility_off_white_24dp);
                // Hidden scenarios get the visibility-off icon, dimmed by multiplying it with the
                // white_54 colour.
                holder.ivAction1.setColorFilter(ContextCompat.getColor(holder.ivAction1.getContext(), R.color.belritix_white_54), PorterDuff.Mode.MULTIPLY);
            }

            PictureHelper.loadPictureFromServerByKey(holder.ivThumb.getContext(), holder.ivThumb, item.getPicture_key(), "BASE", R.drawable.ic_ld_scenario_32dp, null, false, new GlideCircleTransform(holder.ivThumb.getContext()));

        }



    }


    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // Living mode keeps this value, so no row in that mode can be swiped.
        int result = SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;

        if (!showLivingScenario) {
            if (holder.getItemViewType() == ITEM_VIEW_TYPE_ITEM) {
                // An item row is swipeable only when the touch point lies inside its swipeable
                // container. The access row never is.
                if (AndroidHelper.hitTest(holder.getSwipeableContainerView(), x, y)) {
                    result = SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
                } else {
                    result = SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
                }
            } else {
                result = SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
            }
        }
        return result;
    }

    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        final int swipeState = holder.getSwipeStateFlags();

        // show the views behind when not neutral and either pinned or swipe is active
        if (type != SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND && (isPinned(position) || ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0))) {
            holder.mBehindViews.setVisibility(View.VISIBLE);
        } else {
            holder.mBehindViews.setVisibility(View.GONE);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        Log.d("SWIPE", "onSwipeItem(position = " + position + ", result = " + result + ")");

        // Left gives the pin action. Any other result, including a swipe back to the right, gives
        // the unpin action.
        switch (result) {
            // swipe left -- pin
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new SwipeLeftResultAction(this, position);
            // other -- unpin
            default:
                // With no valid position there is no row to unpin, so null is returned and no
                // action is performed.
                if (position != RecyclerView.NO_POSITION) {
                    return new UnpinResultAction(this, position);
                } else {
                    return null;
                }
        }
    }

    /**
     * Nothing extra is done when a swipe starts. State changes happen only in the result actions.
     */
    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {

    }
}
