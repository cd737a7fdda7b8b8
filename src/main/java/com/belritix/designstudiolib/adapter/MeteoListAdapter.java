/*
 * Shows an array of weather forecast entries as RecyclerView rows, each with a shortened date,
 * high and low temperatures with their unit, and a state image that Glide loads from a URL built
 * from the entry's code. setItems replaces the array and the small-mode flag together and redraws
 * every row; in small mode the temperature views are hidden. Row taps go to one listener, handed
 * to each holder at bind time, with the adapter position.
 */
package com.belritix.designstudiolib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.designstudiolib.R;

import model.sensor.MeteoForecastDescriptor;

public class MeteoListAdapter extends RecyclerView.Adapter<MeteoListAdapter.ViewHolder> {

    private OnItemClickListener mItemClickListener;

    /**
     * The caller's array is stored as given by setItems; null means no rows.
     */
    private MeteoForecastDescriptor mItems[];
    private boolean isSmallMode = false;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setItems(MeteoForecastDescriptor items[], boolean isSmallMode) {
        this.mItems = items;
        this.isSmallMode = isSmallMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.length;
    }

    /**
     * Expects a position below getItemCount, as the array is indexed directly.
     */
    public MeteoForecastDescriptor getItem(int position) {
        return mItems[position];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_meteo_item, parent, false);

        ViewHolder holder =  new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setOnItemClickListener(mItemClickListener);
        MeteoForecastDescriptor item = getItem(position);
        if (item != null) {
            // Drops the last five characters and needs more than six, so an 11-character date
            // keeps its first 6 characters; shorter dates leave the previous text in place.
            if (item.date != null && item.date.length() > 6) {
                holder.tvDate.setText(item.date.substring(0, item.date.length() - 5));
            }
            holder.tvHigh.setText(item.high + item.unit);
            holder.tvLow.setText(item.low + item.unit);
            // Visibility is set on every bind because recycled holders may come from a bind made
            // in the other mode.
            holder.tvHigh.setVisibility(isSmallMode ? View.GONE : View.VISIBLE);
            holder.tvLow.setVisibility(isSmallMode ? View.GONE : View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on disk,
            // and fitCenter scales the image to fit inside the view.
            Glide.with(holder.ivState.getContext())
                    .load("http://l.yimg.com/a/i/us/we/52/" + item.code + ".gif")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter().into(holder.ivState);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow rows and not forecast entries.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private OnItemClickListener mItemClickListener;
        public View vMainView;
        public ImageView ivState;
        public TextView tvDate;
        public TextView tvHigh;
        public TextView tvLow;

        public void setOnItemClickListener(OnItemClickListener listener) {
            mItemClickListener = listener;
        }

        public ViewHolder(View v) {
            super(v);
            vMainView = v.findViewById(R.id.vMainViewGroup);
            ivState = (ImageView) v.findViewById(R.id.ivState);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvHigh= (TextView) v.findViewById(R.id.tvHigh);
            tvLow = (TextView) v.findViewById(R.id.tvLow);
            vMainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.equals(vMainView)) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
