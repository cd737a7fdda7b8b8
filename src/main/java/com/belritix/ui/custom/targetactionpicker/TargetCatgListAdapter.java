/*
 * Lists the fixed set of action target categories in a RecyclerView, each row showing only a
 * localized label. A click travels from a row's ViewHolder to the adapter's internal listener, and
 * from there to whatever EventListener the owner has set, along with the row's adapter position.
 * The owner then calls getItem with that position to learn the category. The list is built once in
 * the constructor and never changes, so each position maps to the same category for the adapter's
 * whole life.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.action.ActionTargetTypeEnum;

public class TargetCatgListAdapter extends RecyclerView.Adapter<TargetCatgListAdapter.ViewHolder> {

    /**
     * The owner's listener is read only at click time by mInternalEventListener, so setting or
     * replacing it after rows are bound takes effect without rebinding.
     */
    private EventListener mEventListener;
    private EventListener mInternalEventListener;

    private List<ActionTargetTypeEnum> mItems = null;

    public interface EventListener {
        void onItemViewClicked(View v, int position);
        void onAction1ViewClicked(View v, int position);
        void onAction2ViewClicked(View v, int position);
    }

    /**
     * Wires the row's container and both action icons to its own onClick. That method tells the
     * three apart by identity and reports the holder's current adapter position to the listener
     * set at bind time.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener  {

        public View vMainView;
        public TextView tvItemLabel;
        public TextView tvDescription;
        public ImageView ivThumb;
        public ImageView ivAction1;
        public ImageView ivAction2;

        public FrameLayout mContainer;

        private EventListener mHolderEventListener;

        public void setHolderEventListener(EventListener pHolderEventListener) {
            mHolderEventListener = pHolderEventListener;
        }

        public ViewHolder(View v) {
            super(v);
            vMainView = v.findViewById(R.id.vMainViewGroup);
            tvItemLabel = (TextView) v.findViewById(R.id.tvItemLabel);
            tvDescription = (TextView) v.findViewById(R.id.tvDescription);
            ivThumb = (ImageView) v.findViewById(R.id.ivThumb);
            ivAction1 = (ImageView) v.findViewById(R.id.ivAction1);
            ivAction2 = (ImageView) v.findViewById(R.id.ivAction2);
            mContainer = (FrameLayout) v.findViewById(R.id.container);

            mContainer.setOnClickListener(this);
            ivAction1.setOnClickListener(this);
            ivAction2.setOnClickListener(this);
        }

        /**
         * The container is the view the swipe library moves when a row is swiped.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        @Override
        public void onClick(View v) {
            if(v.equals(mContainer)) {
                if(mHolderEventListener != null) {
                    mHolderEventListener.onItemViewClicked(v, this.getAdapterPosition());
                }
            } else if(v.equals(ivAction1)) {
                if(mHolderEventListener != null) {
                    mHolderEventListener.onAction1ViewClicked(v, this.getAdapterPosition());
                }
            } else if(v.equals(ivAction2)) {
                if(mHolderEventListener != null) {
                    mHolderEventListener.onAction2ViewClicked(v, this.getAdapterPosition());
                }
            }
        }

    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener pEventListener) {
        mEventListener = pEventListener;
    }

    public TargetCatgListAdapter() {

        // Twelve categories in display order, so position 0 is DEVICE, 2 is ROOM and 11 is
        // GOTODEVICE; any reorder here changes which category a given click position resolves to.
        mItems = new ArrayList<ActionTargetTypeEnum>(Arrays.asList(
                ActionTargetTypeEnum.DEVICE,
                ActionTargetTypeEnum.GROUP,
                ActionTargetTypeEnum.ROOM,
                ActionTargetTypeEnum.SITE,
                ActionTargetTypeEnum.SCENARIO,
                ActionTargetTypeEnum.AUTOMATE,
                ActionTargetTypeEnum.VARIABLE,
                ActionTargetTypeEnum.ALERT,
                ActionTargetTypeEnum.VISIO,
                ActionTargetTypeEnum.CAMERA,
                ActionTargetTypeEnum.GOTOPAGE,
                ActionTargetTypeEnum.GOTODEVICE)
        );

        mInternalEventListener = new EventListener() {
            @Override
            public void onItemViewClicked(View v, int position) {
                if(mEventListener != null) {
                    mEventListener.onItemViewClicked(v, position);
                }
            }

            @Override
            public void onAction1ViewClicked(View v, int position) {
                if(mEventListener != null) {
                    mEventListener.onAction1ViewClicked(v, position);
                }
            }

            @Override
            public void onAction2ViewClicked(View v, int position) {
                if(mEventListener != null) {
                    mEventListener.onAction2ViewClicked(v, position);
                }
            }
        };

        // Stable ids let RecyclerView track rows by getItemId rather than by position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no list, so the RecyclerView shows nothing instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Each enum constant is a single object whose hashCode stays the same while the process
        // runs, so a row keeps its id for the adapter's life.
        return mItems.get(position).hashCode();
    }

    public ActionTargetTypeEnum getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public TargetCatgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.fragment_target_action_picker_list_item, parent, false);
        TargetCatgListAdapter.ViewHolder vh = new TargetCatgListAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(TargetCatgListAdapter.ViewHolder holder, int position) {

        // Every bind points the holder at the internal forwarder, so a recycled holder always
        // reports to this adapter.
        holder.setHolderEventListener(mInternalEventListener);

        ActionTargetTypeEnum item = getItem(position);

        if(item != null) {
            // Rows show only the label: the thumbnail and description are hidden, and ivAction1 is
            // disabled so it neither takes focus nor dispatches clicks; ivAction2 keeps the state
            // its layout gives it.
            holder.ivThumb.setVisibility(View.GONE);
            holder.tvDescription.setVisibility(View.GONE);
            holder.ivAction1.setEnabled(false);
            holder.ivAction1.setFocusable(false);
            holder.ivAction1.setClickable(false);

            Context ctxt = holder.tvItemLabel.getContext();
            String label = getLabel(ctxt, item);
            holder.tvItemLabel.setText(label);
        }
    }

    private String getLabel(Context pCtxt, ActionTargetTypeEnum atte) {
        // The label is looked up by the category's getClsidLbl key through LocaleManager, using
        // the row view's context.
        return LocaleManager.getLocalizedString(atte.getClsidLbl(), pCtxt);
    }

}
