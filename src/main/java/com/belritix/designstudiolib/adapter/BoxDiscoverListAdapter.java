/*
 * Keeps boxes in three lists that the adapter shows as one RecyclerView sequence: favorite boxes
 * first, then boxes that are neither favorite nor demo (mDatasetBjr), then demo boxes. Each
 * accepted box gets a string key made of its uuid followed by its hostname, and mKeys holds these
 * keys so addBox refuses a second box with the same key. addBox records keys, while clear,
 * removeBox and removeDiscoveredBoxes drop them. Every position is mapped to a list by subtracting
 * the sizes of the lists before it. onBindViewHolder hands the three listeners to each holder,
 * which reports clicks with its adapter position.
 */
package com.belritix.designstudiolib.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

import java.util.ArrayList;
import java.util.List;

import model.Box;

/**
 *  It's used to display your boxes.
 *
 * <br/><br/>
 *
 * You can set 3 listeners :<br/>
 * {@link BoxDiscoverListAdapter#setOnItemClickListener(OnItemClickListener)} :
 * When you will click on an item<br/>
 * {@link BoxDiscoverListAdapter#setOnItemLongClickListener(OnItemLongClickListener)} :
 * When you long click an item<br/>
 * {@link BoxDiscoverListAdapter#setOnItemClickInfoListener(OnItemClickListener)} :
 * When you click on information button of an item<br/>
 *
 * <br/><br/>
 *
 * To set or update your boxes, see :<br/>
 * {@link BoxDiscoverListAdapter#addBox(Box, boolean)} : Add one box in the list<br/>
 * {@link BoxDiscoverListAdapter#removeBox(int)} : Remove one box from the list<br/>
 * {@link BoxDiscoverListAdapter#clear(boolean)} : To remove all box in the list
 */
public class BoxDiscoverListAdapter extends RecyclerView.Adapter<BoxDiscoverListAdapter.ViewHolder> {

    /**
     * Handed to every holder in onBindViewHolder; while one is null, that kind of click is
     * ignored.
     */
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private OnItemClickListener mItemClickInfoListener;

    /**
     * All three lists stay null until the first addBox or updateBox call creates them, so every
     * reader treats a null list as size 0.
     */
    private List<Box> mDatasetFav;
    private List<Box> mDatasetBjr;
    private List<Box> mDatasetDemo;
    /**
     * Keys of the boxes held, each built as uuid plus hostname with a null part left out.
     */
    private List<String> mKeys;
    /**
     * Read in onBindViewHolder to decide whether the easylife icon replaces the address line.
     */
    private boolean easylifeActivated;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public void setOnItemClickInfoListener(OnItemClickListener listener) {
        mItemClickInfoListener = listener;
    }

    /**
     * It add a box to the listview and your recycler view handle it : {@link RecyclerView.Adapter#notifyItemInserted(int)}
     * @param box
     * @param forceNotify
     * @return the index position of your box.
     */
    public synchronized int addBox(Box box, boolean forceNotify) {
        // A null box changes nothing and returns -1, as do the empty-key and duplicate cases
        // below.
        if (box == null) {
            return -1;
        }
        // For example, uuid "abc" and hostname "host" give the key "abchost"; a null uuid with
        // hostname "host" gives "host".
        StringBuilder key = new StringBuilder();
        if (box.getUuid() != null) {
            key.append(box.getUuid());
        }
        if (box.getHostname() != null) {
            key.append(box.getHostname());
        }
        String theKey = key.toString();
        if (TextUtils.isEmpty(theKey)) {
            return -1;
        }
        if(mKeys == null) {
            mKeys = new ArrayList<>();
        }
        if (mDatasetFav == null) {
            mDatasetFav = new ArrayList<>();
        }
        if (mDatasetBjr == null) {
            mDatasetBjr = new ArrayList<>();
        }
        if (mDatasetDemo == null) {
            mDatasetDemo = new ArrayList<>();
        }

        int index;
        // A known key leaves the stored box untouched; updateBox is the path that changes an
        // existing box.
        if (mKeys.contains(theKey)) {
            return -1;
        }

        // Demo is tested first, so a box that is both demo and favorite goes to the demo list.
        mKeys.add(theKey);
        if (box.isDemo()) {
            // Demo is always at the end of list view
            mDatasetDemo.add(box);
            // With 2 favorites, 3 other boxes and 1 demo already held, a new demo lands in the
            // demo list as size 2, giving 2 + 3 + 2 - 1 = 6.
            index = mDatasetFav.size() + mDatasetBjr.size() + mDatasetDemo.size() - 1;
            if (forceNotify) {
                // Inform the recycler view
                notifyItemInserted(index);
            }
        } else if (box.isFavorite()) {
            mDatasetFav.add(box);
            // Inserting into the favorites shifts every later row down by one, which
            // notifyItemInserted tells the RecyclerView.
            index = mDatasetFav.size() - 1;
            if (forceNotify) {
                // Inform the recycler view
                notifyItemInserted(index);
            }
        } else {
            mDatasetBjr.add(box);
            // With 2 favorites and 3 other boxes held, the new box makes that list 4 long, so its
            // position is 2 + 4 - 1 = 5.
            index = mDatasetFav.size() + mDatasetBjr.size() - 1;
            if (forceNotify) {
                // Inform the recycler view
                notifyItemInserted(index);
            }
        }
        return index;
    }

    /**
     * Builds the same key as addBox and, for an unknown key, simply delegates to addBox. For a
     * known key it looks in the favorites and then in mDatasetBjr for a box with an equal non-null
     * uuid, copies hostname, friendly name and both ports into that stored object, and returns its
     * adapter position.
     */
    public synchronized int updateBox(Box box, boolean notify) {
        if (box == null) {
            return -1;
        }
        StringBuilder key = new StringBuilder();
        if (box.getUuid() != null) {
            key.append(box.getUuid());
        }
        if (box.getHostname() != null) {
            key.append(box.getHostname());
        }
        String theKey = key.toString();
        if (TextUtils.isEmpty(theKey)) {
            return -1;
        }
        if(mKeys == null) {
            mKeys = new ArrayList<>();
        }
        if (mDatasetFav == null) {
            mDatasetFav = new ArrayList<>();
        }
        if (mDatasetBjr == null) {
            mDatasetBjr = new ArrayList<>();
        }
        if (mDatasetDemo == null) {
            mDatasetDemo = new ArrayList<>();
        }

        int index;
        if (!mKeys.contains(theKey)) {
            // Box doesn't exist yet, so we create it
            return addBox(box, notify);
        } else {
            // Search the existing box
            for (index = 0; index < mDatasetFav.size(); index++) {
                // Matching is by uuid alone, and the favorite and demo flags are not copied, so
                // the box keeps its list and its position.
                if (mDatasetFav.get(index).getUuid() != null && mDatasetFav.get(index).getUuid().equals(box.getUuid())) {
                    mDatasetFav.get(index).setHostname(box.getHostname());
                    mDatasetFav.get(index).setFriendlyName(box.getFriendlyName());
                    mDatasetFav.get(index).setPortWebService(box.getPortWebService());
                    mDatasetFav.get(index).setPortSocket(box.getPortSocket());
                    if (notify) {
                        // Inform the recycler view that it's updated
                        notifyItemChanged(index);
                    }
                    return index;
                }
            }
            for (index = 0; index < mDatasetBjr.size(); index++) {
                if (mDatasetBjr.get(index).getUuid() != null && mDatasetBjr.get(index).getUuid().equals(box.getUuid())) {
                    mDatasetBjr.get(index).setHostname(box.getHostname());
                    mDatasetBjr.get(index).setFriendlyName(box.getFriendlyName());
                    mDatasetBjr.get(index).setPortWebService(box.getPortWebService());
                    mDatasetBjr.get(index).setPortSocket(box.getPortSocket());
                    if (notify) {
                        // Inform the recycler view that it's updated
                        notifyItemChanged(index + mDatasetFav.size());
                    }
                    return index + mDatasetFav.size();
                }
            }
        }
        return -1;
    }

    /**
     * Returns false and skips the redraw when the flag is unchanged; otherwise every row is
     * rebound so the easylife icon and address visibility follow the new value.
     */
    public boolean setEasylifeActivated(boolean isActivated) {
        if (easylifeActivated == isActivated) {
            return false;
        }
        easylifeActivated = isActivated;
        notifyDataSetChanged();
        return true;
    }

    /**
     * This method allow to clear all the box saved in the list view.
     */
    public void clear(boolean keepDemoFirst) {
        // With keepDemoFirst true the demo list survives while favorites and the other boxes are
        // emptied.
        if (!keepDemoFirst) {
            if (mDatasetDemo != null) {
                mDatasetDemo.clear();
            }
        }
        if (mDatasetFav != null) {
            mDatasetFav.clear();
        }
        if (mDatasetBjr != null) {
            mDatasetBjr.clear();
        }
        if(mKeys != null) {
            mKeys.clear();
            // Keys of kept demo boxes are rebuilt so adding the same demo box again still returns
            // -1.
            if (keepDemoFirst && mDatasetDemo != null && mDatasetDemo.size() > 0) {
                // Demo boxes keep their keys, built as in addBox
                for (Box demo : mDatasetDemo) {
                    mKeys.add((demo.getUuid() != null ? demo.getUuid() : "")
                            + (demo.getHostname() != null ? demo.getHostname() : ""));
                }
            }
        }
        // Several ranges may have been removed, so the whole list is redrawn rather than notified
        // item by item.
        notifyDataSetChanged();
    }

    /**
     * Removes the box at this adapter position and its key, so the same box can be added again
     * later.
     */
    public synchronized void removeBox(int position) {
        // getItem returns null for a position at or past getItemCount, which ends the call with
        // nothing changed.
        Box box = getItem(position);
        if (box == null) {
            return;
        }
        // Same key as built in addBox
        mKeys.remove((box.getUuid() != null ? box.getUuid() : "")
                + (box.getHostname() != null ? box.getHostname() : ""));
        // With 2 favorites and 3 other boxes, position 3 removes index 1 of mDatasetBjr and
        // position 5 removes index 0 of the demo list.
        if (position < mDatasetFav.size()) {
            mDatasetFav.remove(position);
        } else if (position < mDatasetFav.size() + mDatasetBjr.size()) {
            mDatasetBjr.remove(position - mDatasetFav.size());
        } else {
            mDatasetDemo.remove(position - mDatasetFav.size() - mDatasetBjr.size());
        }
        notifyItemRemoved(position);
    }

    /**
     * Empties mDatasetBjr and drops its keys, leaving favorites and demo boxes in place, then
     * redraws every row.
     */
    public void removeDiscoveredBoxes() {
        if (mDatasetBjr != null) {
            for (Box box : mDatasetBjr) {
                // Same key as built in addBox
                String key = (box.getUuid() != null ? box.getUuid() : "")
                        + (box.getHostname() != null ? box.getHostname() : "");
                if (key.isEmpty()) {
                    // Should never happen
                    continue;
                }
                // mKeys exists whenever mDatasetBjr does, since addBox and updateBox create them
                // together.
                mKeys.remove(key);
            }
            mDatasetBjr.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * This method allow to add a list of boxes.<br/>
     * You can use
     * {@link BoxDiscoverListAdapter#addBox(Box, boolean)} the add one Box.
     * @param boxes
     */
    public BoxDiscoverListAdapter(List<Box> boxes) {
        // A null list gives an empty adapter; null, keyless and duplicate boxes are skipped by
        // addBox returning -1.
        if (boxes != null) {
            for (Box box : boxes) {
                // It's faster here than notify all addition of boxes
                addBox(box, false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mDatasetFav == null ? 0 : mDatasetFav.size())
                + (mDatasetBjr == null ? 0 : mDatasetBjr.size())
                + (mDatasetDemo == null ? 0 : mDatasetDemo.size());
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks demo rows, and onCreateViewHolder picks the demo layout from it.
        if (getItem(position) != null && getItem(position).isDemo()) {
            return 1;
        }
        return 0;
    }

    public Box getItem(int position) {
        int sizeFav = mDatasetFav == null ? 0 : mDatasetFav.size();
        int sizeBjr = mDatasetBjr == null ? 0 : mDatasetBjr.size();
        int sizeDemo = mDatasetDemo == null ? 0 : mDatasetDemo.size();

        // Ranges: [0, sizeFav) favorites, then sizeFav more positions of mDatasetBjr, then the
        // demo boxes.
        if (position < sizeFav) {
            return mDatasetFav == null ? null : mDatasetFav.get(position);
        } else if (position < sizeFav + sizeBjr) {
            return mDatasetBjr == null ? null : mDatasetBjr.get(position - sizeFav);
        } else if (position < sizeFav + sizeBjr + sizeDemo) {
            return mDatasetDemo == null ? null : mDatasetDemo.get(position - sizeFav - sizeBjr);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_box_demo, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_box, parent, false);
        }

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the listeners are set again on each bind to pick up any change
        // since the holder was made.
        holder.setOnItemClickListener(mItemClickListener);
        holder.setOnItemLongClickListener(mItemLongClickListener);
        holder.setOnItemClickInfoListener(mItemClickInfoListener);
        Box item = getItem(position);
        if (item != null) {
            if (item.isDemo()) {
                // Demo rows show a fixed title from resources and the loopback address instead of
                // the box's own fields.
                holder.tvBoxName.setText(holder.vMainView.getContext().getString(R.string.DEMO_FIRST_VERSION_TITLE));
                holder.tvBoxIP.setText("127.0.0.1");
            } else {
                holder.tvBoxName.setText(item.getFriendlyName());
                holder.tvBoxIP.setText(item.getHostname());
            }
            // The pin view can be absent from a layout; the info button is shown exactly when the
            // pin is.
            if (holder.ivPin != null) {
                holder.ivPin.setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
                holder.ivBoxInfo.setVisibility(holder.ivPin.getVisibility());
            }
            if (holder.ivEasylife != null) {
                // The icon needs the flag on, an id above 0 and a non-empty uuid; the address line
                // is then hidden, and a box still named with the default server name shows its
                // hostname instead.
                if (easylifeActivated && item.getId() > 0 && item.getUuid() != null && !item.getUuid().isEmpty()) {
                    holder.ivEasylife.setVisibility(View.VISIBLE);
                    holder.tvBoxIP.setVisibility(View.GONE);
                    if (item.getFriendlyName() != null && item.getFriendlyName().equals(holder.vMainView.getContext().getString(R.string.server_name_default))) {
                        holder.tvBoxName.setText(item.getHostname());
                    }
                } else {
                    holder.ivEasylife.setVisibility(View.GONE);
                    // Visibility is set in both branches because a recycled holder may carry the
                    // state of an earlier row.
                    holder.tvBoxIP.setVisibility(item.isDemo() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow rows and not boxes.
        return position;
    }



    /**
     * Looks up its views once at creation; views missing from the inflated layout stay null and
     * are checked before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private OnItemClickListener mItemClickListener;
        private OnItemLongClickListener mItemLongClickListener;
        private OnItemClickListener mItemClicInfokListener;
        public View vMainView;
        public TextView tvBoxName;
        public TextView tvBoxIP;
        public ImageView ivEasylife;
        public View ivPin;
        public View ivBoxInfo;
        public ProgressBar pbDownload;

        public void setOnItemClickListener(OnItemClickListener listener) {
            mItemClickListener = listener;
        }
        public void setOnItemLongClickListener(OnItemLongClickListener listener) {
            mItemLongClickListener = listener;
        }
        public void setOnItemClickInfoListener(OnItemClickListener listener) {
            mItemClicInfokListener = listener;
        }

        public ViewHolder(View v) {
            super(v);
            vMainView = v.findViewById(R.id.vMainViewGroup);
            tvBoxName = (TextView) v.findViewById(R.id.tvBoxName);
            tvBoxIP = (TextView) v.findViewById(R.id.tvBoxIP);
            ivPin = v.findViewById(R.id.ivPin);
            ivEasylife = (ImageView) v.findViewById(R.id.ivEasylife);
            ivBoxInfo = v.findViewById(R.id.ivBoxInfo);
            pbDownload = (ProgressBar) v.findViewById(R.id.pbDownloadDemo);
            // The main view group is expected in both row layouts, as it is used without a null
            // check.
            vMainView.setOnClickListener(this);
            vMainView.setOnLongClickListener(this);
            if (ivBoxInfo != null) {
                ivBoxInfo.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps on the main area and on the info button go to different listeners, each getting
            // the holder's current adapter position.
            if (v.equals(vMainView)) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            } else if (ivBoxInfo != null && v.equals(ivBoxInfo)) {
                if (mItemClicInfokListener != null) {
                    mItemClicInfokListener.onItemClick(v, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                // The listener's result decides whether the long press is consumed; with no
                // listener it is not.
                return mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }
}
