/*
 * Shows a RecyclerView list of pick targets and tracks which rows the user has selected, in either
 * single-choice or multi-choice mode. Rows come from one of three sources: descriptor objects,
 * enum target types, or a list of keys whose descriptors are added one at a time through
 * addItemDescriptor. Each ViewHolder forwards clicks to the adapter's internal listener. That
 * listener updates the selection and refreshes the affected rows, then passes the click on to the
 * external EventListener. onBindViewHolder reads the same selection state to show or hide the
 * check icon.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.belritix.commonresourceslib.R;
import com.belritix.core.GlideCircleTransform;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class TargetContentListAdapter<U extends TargetDescriptor> extends RecyclerView.Adapter<TargetContentListAdapter.ViewHolder> {

    /**
     * In key mode, mItems holds the expected keys and mItemsDescriptor fills in by index.
     * Descriptor mode leaves mItems null, and enum mode leaves the other two lists null.
     */
    private List<String> mItems = null;
    private List<U> mItemsDescriptor = null;
    private List<ActionTargetTypeEnum> mItemsEnum = null;

    private boolean multichoice = false;
    /**
     * Selection is stored as adapter positions, not keys; -1 means nothing is selected in
     * single-choice mode.
     */
    private int currentPositionSelected = -1;
    private List<Integer> currentPositionsSelected = new ArrayList<Integer>();

    private EventListener mEventListener;
    private EventListener mInternalEventListener = new EventListener() {

        @Override
        public void onItemViewClicked(View v, int position) {
            final U item = getItem(position);
            if (item != null) {
                // Only leaf rows (no content) toggle selection. Rows with content are still
                // forwarded below, without changing the selection.
                if(!item.haveContent()) {
                    if(multichoice) {
                        // Multi choice selection
                        if(currentPositionsSelected.contains(position)) {
                            // indexOf returns an int, so this calls remove(int index). Calling
                            // remove(position) directly would also resolve to the index overload
                            // and drop the wrong entry.
                            currentPositionsSelected.remove(currentPositionsSelected.indexOf(position));
                        } else {
                            currentPositionsSelected.add(position);
                        }
                        notifyItemChanged(position);
                    } else {
                        // Single choice selection
                        int oldPosition = currentPositionSelected;
                        if (currentPositionSelected != position) {
                            currentPositionSelected = position;
                        } else {
                            currentPositionSelected = -1;
                        }
                        if (oldPosition >= 0) {
                            notifyItemChanged(oldPosition);
                        }
                        if (currentPositionSelected >= 0) {
                            notifyItemChanged(currentPositionSelected);
                        }
                    }
                }
            }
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
    };

    public interface EventListener {
        void onItemViewClicked(View v, int position);

        void onAction1ViewClicked(View v, int position);

        void onAction2ViewClicked(View v, int position);
    }

    /**
     * Each holder sends clicks on the container or on either action icon to whatever listener was
     * set at bind time, so the adapter must set one before clicks can be handled.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener {
        public View vMainView;
        public TextView tvItemLabel;
        public TextView tvDescription;
        public ImageView ivThumb;
        public ImageView ivAction1;
        public ImageView ivAction2;
        public FrameLayout mContainer;

        private EventListener mHolderEventListener;

        public void setHolderEventListener(EventListener eventListener) {
            mHolderEventListener = eventListener;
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

            // The whole container is the click target for the row, and it is also the view that
            // the swipe library moves.
            mContainer.setOnClickListener(this);
            ivAction1.setOnClickListener(this);
            ivAction2.setOnClickListener(this);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        @Override
        public void onClick(View v) {
            if (v.equals(mContainer)) {
                if (mHolderEventListener != null) {
                    // getAdapterPosition gives the row's position at click time, which can differ
                    // from the position it was last bound at.
                    mHolderEventListener.onItemViewClicked(v, getAdapterPosition());
                }
            } else if (v.equals(ivAction1)) {
                if (mHolderEventListener != null) {
                    mHolderEventListener.onAction1ViewClicked(v, getAdapterPosition());
                }
            } else if (v.equals(ivAction2)) {
                if (mHolderEventListener != null) {
                    mHolderEventListener.onAction2ViewClicked(v, getAdapterPosition());
                }
            }
        }
    }

    public TargetContentListAdapter() {
        // Stable ids require getItemId to give each row a fixed id; here it is the hash of the
        // row's key or enum value.
        setHasStableIds(true);
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public boolean isMultichoice() {
        return multichoice;
    }

    public void setMultichoice(boolean multichoice) {
        this.multichoice = multichoice;
    }

    /**
     * The answer depends on the current mode, so switching modes does not carry the selection
     * across between the two stores.
     */
    public boolean isItemSelected(int position) {
        if(multichoice) {
            return currentPositionsSelected.contains(position);
        } else {
            return (position == currentPositionSelected);
        }
    }

    public void setItems(List<String> items) {
        // List.equals compares element by element, so passing an equal list leaves the descriptors
        // already loaded in place.
        if (mItems == null || !mItems.equals(items)) {
            mItems = items;
            // The descriptors start empty, so getItemCount returns 0 until addItemDescriptor fills
            // the positions.
            mItemsDescriptor = new ArrayList<>();
            mItemsEnum = null;
            notifyDataSetChanged();
        }
    }

    public void setItemsDescriptor(List<U> items, String currentSelectedKey) {
        mItems = null;
        mItemsDescriptor = items;
        mItemsEnum = null;
        if (currentSelectedKey != null && mItemsDescriptor != null) {
            // The first descriptor whose key matches becomes the single selection. If none
            // matches, currentPositionSelected keeps its previous value.
            for (int position = 0; position < mItemsDescriptor.size(); position++) {
                if (currentSelectedKey.equals(mItemsDescriptor.get(position).getKey())) {
                    currentPositionSelected = position;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setItemsEnum(List<ActionTargetTypeEnum> items, String currentSelectedKey) {
        mItems = null;
        mItemsDescriptor = null;
        mItemsEnum = items;
        notifyDataSetChanged();
    }

    /**
     * Adds or replaces the descriptor for a key in key mode; calls made in any other mode are
     * ignored. Descriptors can only be appended at the next free index or replace an existing one.
     * Example: keys [a,b,c] with one descriptor loaded; adding the descriptor for c stops the loop
     * before index 2, since 1 >= 2 is false.
     */
    public void addItemDescriptor(U item) {
        if(null == mItems || item == null) {
            return;
        }
        for (int i = 0; i < mItems.size() && mItemsDescriptor.size() >= i; i++) {
            if (mItems.get(i) != null && mItems.get(i).equals(item.getKey())) {
                // The key's index is exactly the next free slot, so the row is new and is
                // inserted.
                if(mItemsDescriptor.size() == i) {
                    System.out.println("LD_TAG: DS | SCENARIO TargetContentListAdapter notifyItemInserted position="+i+", key="+item.getKey());
                    mItemsDescriptor.add(item);
                    this.notifyItemInserted(i);
                    return;
                } else if (mItemsDescriptor.get(i) == null || !mItemsDescriptor.get(i).equals(item)) {
                    System.out.println("LD_TAG: DS | SCENARIO TargetContentListAdapter notifyItemChanged position="+i+", key="+item.getKey());
                    mItemsDescriptor.remove(i);
                    mItemsDescriptor.add(i, item);
                    this.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Enum mode wins when its list is set. In key mode only the rows whose descriptors have
        // arrived are counted. Example: 3 keys and 2 descriptors give 2 rows.
        if (mItems == null && mItemsDescriptor == null && mItemsEnum == null) {
            return 0;
        }
        if (mItemsEnum != null) {
            return mItemsEnum.size();
        }
        if (mItems == null && mItemsDescriptor != null) {
            return mItemsDescriptor.size();
        }
        if (mItemsDescriptor != null) {
            return Math.min(mItems.size(), mItemsDescriptor.size());
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (mItemsEnum != null) {
            return mItemsEnum.get(position).hashCode();
        }
        // In key mode the id comes from mItems, which matches the descriptor's key at the same
        // index, so a row keeps its id when its descriptor is replaced.
        return (mItems != null ? mItems.get(position) : mItemsDescriptor.get(position).getKey()).hashCode();
    }

    public U getItem(int index) {
        // Returns null in enum mode, which is what sends onBindViewHolder to its enum branch.
        return mItemsDescriptor != null ? mItemsDescriptor.get(index) : null;
    }

    public ActionTargetTypeEnum getItemEnum(int index) {
        return mItemsEnum != null ? mItemsEnum.get(index) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_target_action_picker_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener is set again on every bind because holders are recycled between positions.
        holder.setHolderEventListener(mInternalEventListener);
        final U item = getItem(position);
        if (item != null) {
            // The action icon is switched off as a button and used only as an indicator, so taps
            // land on the container instead.
            holder.ivAction1.setEnabled(false);
            holder.ivAction1.setFocusable(false);
            holder.ivAction1.setClickable(false);
            holder.tvItemLabel.setText(LocaleManager.getLocalizedString(item.getLabel(), holder.tvItemLabel.getContext()));
            if (item.getSubLabel() == null) {
                holder.tvDescription.setVisibility(View.GONE);
            } else {
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(LocaleManager.getLocalizedString(item.getSubLabel(), holder.tvDescription.getContext()));
            }
            if (item.haveContent()) {
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                // The filter is cleared because a recycled holder may still carry the green tint
                // from an earlier check row.
                holder.ivAction1.clearColorFilter();
            } else {
                holder.ivAction1.setImageResource(R.drawable.ic_check_white_24dp);
                // MULTIPLY tints the white check icon green.
                holder.ivAction1.setColorFilter(ContextCompat.getColor(holder.ivAction1.getContext(), R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
                if(multichoice) {
                    if(currentPositionsSelected.contains(position)) {
                        holder.ivAction1.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the icon's space, so labels stay aligned whether or not
                        // the row is selected.
                        holder.ivAction1.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (position == currentPositionSelected) {
                        holder.ivAction1.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivAction1.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if (item.getPictureKey() == null) {
                holder.ivThumb.setVisibility(View.GONE);
            } else {
                // A thumbnail overrides the visibility set above, so rows with a picture show
                // neither check nor chevron.
                holder.ivAction1.setVisibility(View.GONE);
                holder.ivThumb.setVisibility(View.VISIBLE);
                // The picture is loaded by its key and cropped to a circle by
                // GlideCircleTransform.
                PictureHelper.loadPictureFromServerByKey(holder.ivThumb.getContext(), holder.ivThumb, item.getPictureKey(), "BASE", 0, null, false, new GlideCircleTransform(holder.ivThumb.getContext()));
            }
        } else if (mItemsEnum != null) {
            ActionTargetTypeEnum itemEnum = getItemEnum(position);
            holder.ivAction1.setEnabled(false);
            holder.ivAction1.setFocusable(false);
            holder.ivAction1.setClickable(false);
            holder.tvItemLabel.setText(LocaleManager.getLocalizedString(itemEnum.getClsidLbl(), holder.tvItemLabel.getContext()));
            holder.tvDescription.setVisibility(View.GONE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
            holder.ivAction1.clearColorFilter();
            holder.ivThumb.setVisibility(View.GONE);
        }
    }
}
