/*
 * Shows a dialog with a grid of pictures stored on the server for one room, lets the user tick one
 * and hands its key to a listener when OK is pressed. onCreateView reads the room key and current
 * picture key from the arguments, registers with the shared PictureData observable and asks
 * PictureDataLoader for the first page of seven keys. Each DATA_CHANGED notification rebuilds the
 * adapter from the loader's full list for the room. When more pages may exist, the adapter adds
 * one extra cell that loads the next page. Cell sizes are recomputed from the container width
 * whenever its layout changes.
 */
package com.belritix.ui.picture;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belritix.commonresourceslib.R;
import com.belritix.core.MyGlideModule;
import com.belritix.helpers.PictureHelper;

import core.LocaleManager;

import data.picture.PictureData;
import data.picture.PictureDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the grid and relays loader notifications to it; isScrolling is shared with the adapter's
 * image callbacks to shorten or skip the selection animations.
 */
public class ServerPictureListDialog extends DialogFragment implements Observer {
    private TextView tvTitle;
    private Button bValid;
    private Button bCancel;
    private View vgTopDialogContainer;
    private GridView gridview;
    private PictureAdapter adapter;
    private ProgressBar loadingIcon;
    private List<String> itemsLoading = new ArrayList<>();
    private OnPictureSelectedListener listener;
    private String old_picture_key;
    private boolean isScrolling;
    private String room_key;

    /**
     * Page size for each server request, and the divisor used to decide whether the last page came
     * back full.
     */
    public static final int ITEM_COUNT_LOADED = 7;

    /**
     * Receives the chosen key only from the OK button and only when a picture is selected, so it
     * must be set before the user confirms.
     */
    public interface OnPictureSelectedListener {
        void onPictureSelected(String room_picture_key);
    }
    public void setOnPictureSelectedListener(OnPictureSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Kept empty because the framework recreates fragments through a public no-argument
     * constructor; data travels in the arguments bundle instead.
     */
    public ServerPictureListDialog() {
    }

    /**
     * Packs the label, room key and currently used picture key under the keys that onCreateView
     * reads back, so that they survive fragment recreation.
     */
    public static ServerPictureListDialog newInstance(String room_label, String room_key, String old_image_key) {
        ServerPictureListDialog dlg = new ServerPictureListDialog();
        Bundle args = new Bundle();
        args.putString("ROOM_LABEL", room_label);
        args.putString("ROOM_KEY", room_key);
        args.putString("ROOM_PICTURE_KEY", old_image_key);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here because window features must be requested before the
        // dialog's content is set; the label is shown in tvTitle instead.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }
        // Both keys must be read before the adapter is built, since the old picture key becomes
        // the adapter's initial selection and shows as ticked.
        room_key = getArguments().getString("ROOM_KEY");
        old_picture_key = getArguments().getString("ROOM_PICTURE_KEY");


        View v = inflater.inflate(R.layout.server_picture_dialog_fragment, container, false);
        // Without a dialog the fragment is embedded in a layout, so the dialog background colour
        // is applied to the root view directly.
        if (getDialog() == null) {
            v.setBackgroundResource(R.color.belritix_dialog_background);
        }

        vgTopDialogContainer = v.findViewById(R.id.vgTopDialogContainer);

        tvTitle = (TextView) v.findViewById(R.id.tvTitle);

        bValid = (Button) v.findViewById(R.id.bValid);

        bCancel = (Button) v.findViewById(R.id.bCancel);

        loadingIcon = (ProgressBar) v.findViewById(R.id.loadingIcon);

        gridview = (GridView) v.findViewById(R.id.gridview);
        adapter = new PictureAdapter(old_picture_key);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A click on the load-more cell yields null here, which clears the selection and
                // disables OK.
                String item = adapter.getItem(position);
                ServerPictureListDialog.this.onItemClick(item);
            }
        });

        String title = getArguments().getString("ROOM_LABEL");
        tvTitle.setText(title);


        bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerPictureListDialog.this.dismiss();
            }
        });

        // OK starts disabled even when an old picture key is preselected; it is enabled only after
        // the user taps a cell.
        bValid.setEnabled(false);
        bValid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && adapter.getSelectedItem() != null)
                    listener.onPictureSelected(adapter.getSelectedItem());
                ServerPictureListDialog.this.dismiss();
            }
        });

        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, including fling, counts as scrolling, which makes the image
                // callbacks apply selection animations instantly.
                isScrolling = (scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            vgTopDialogContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Converts the container width from pixels to dp, e.g. 660 px at density 2
                    // gives 330 dp, because the adapter's column maths works in dp.
                    int width = (int)(v.getWidth() / getActivity().getResources().getDisplayMetrics().density);
                    adapter.refreshAdapter(width);
                    // The column width must follow refreshAdapter, which is what recomputes
                    // itemWidthPx.
                    gridview.setColumnWidth(adapter.getItemWidthPx());
                }
            });
        } else {
            // Older platforms lack layout change listeners, so a fixed 270 dp container width is
            // assumed.
            adapter.refreshAdapter(270);
        }

        // The observer is registered before the first load, so a notification fired by loadData(0)
        // is not missed.
        PictureData.getInstance().addObserver(this);
        loadData(0);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        if (getDialog() == null) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the shared loader and data singletons are reset, so this
        // dialog does not react to the reset.
        PictureData.getInstance().deleteObserver(this);
        PictureDataLoader.reset();
        PictureData.reset();
        super.onDestroyView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications can arrive after the fragment is detached; without an activity there is
        // nothing to update.
        if (getActivity() == null) {
            return;
        }

        if (data != null && data.equals(PictureData.DATA_CHANGED)) {
            // Adapter and view changes must run on the main thread; notifications from other
            // threads are posted to this fragment's view and are dropped when the view is gone.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                onDataUpdated();
            }
            else {
                if (getView() != null)
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            onDataUpdated();
                        }
                    });
            }
        }
    }

    /**
     * Takes the loader's whole accumulated list for the room, not just the latest page. A size
     * that is not a multiple of seven means the server returned a short page, so loading is
     * complete: 14 keys leave the load-more cell, 17 keys remove it, and an empty or null list
     * also counts as complete.
     */
    private void onDataUpdated() {
        loadingIcon.setVisibility(ProgressBar.INVISIBLE);
        List<String> list = PictureDataLoader.getInstance().getAllRoomPictureList(room_key);
        adapter.setCompleted(list == null || list.isEmpty() || list.size() % ITEM_COUNT_LOADED != 0);
        adapter.setItems(list);
    }

    /**
     * If the page at this offset is already cached the grid is refreshed at once; otherwise the
     * spinner shows until update hides it.
     */
    private void loadData(int offset) {
        if (PictureDataLoader.getInstance().isRoomPictureListLoaded(room_key, offset)) {
            onDataUpdated();
        }
        else {
            loadingIcon.setVisibility(ProgressBar.VISIBLE);
            PictureDataLoader.getInstance().loadRoomPictureList(room_key, ITEM_COUNT_LOADED, offset);
        }
    }

    /**
     * OK is enabled only when a real picture key was clicked.
     */
    private void onItemClick(String room_picture_key) {
        adapter.setSelectedItem(room_picture_key);
        bValid.setEnabled((room_picture_key != null));
    }

    /**
     * Cached in each cell's tag so a recycled view skips its findViewById lookups.
     */
    public static class PictureItemHolder {
        public View rlPictureItemContainer;
        public ImageView ivContent;
        public ImageView ivChecked;
        public Button bLoad;
        public String picture_key;
    }

    /**
     * Shows one cell per key plus, while loading is incomplete, a trailing cell whose getItem is
     * null and which getView draws as the load-more button.
     */
    public class PictureAdapter extends BaseAdapter {
        private List<String> items;
        /**
         * Starts true so that no load-more cell appears before the first data arrives.
         */
        private boolean completed = true;
        private String selected_item = null;
        private int containerWidthDp;
        /**
         * Default pixel sizes are used until claculMatrix runs with a positive width.
         */
        private int itemWidthPx = 120;
        private int itemHeightPx = 90;
        private final LayoutInflater inflater;

        public PictureAdapter(String selected_item) {
            this.inflater = LayoutInflater.from(getActivity());
            this.selected_item = selected_item;
        }

        /**
         * Skips recomputation when the width in dp is unchanged, which avoids redrawing on every
         * layout pass of the container.
         */
        public void refreshAdapter(int width) {
            if (containerWidthDp == width)
                return;
            claculMatrix(width);
            notifyDataSetChanged();
        }

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setCompleted(boolean val) {
            if (completed == val)
                return;
            this.completed = val;
            notifyDataSetChanged();
        }

        /**
         * Setting the same key twice does nothing; null always resets and redraws.
         */
        public void setSelectedItem(String val) {
            if (selected_item != null && selected_item.equals(val))
                return;
            this.selected_item = val;
            notifyDataSetChanged();
        }

        public String getSelectedItem() {
            return selected_item;
        }

        public int getItemWidthPx() {
            return itemWidthPx;
        }

        @Override
        public int getCount() {
            // The extra position is only added once items exist, so no load-more cell shows before
            // the first list arrives.
            if (!completed && items != null) {
                return (items == null ? 0 : items.size()) + 1; //pour le bouton load
            }
            return (items == null ? 0 : items.size());
        }

        @Override
        public String getItem(int position) {
            // Out-of-range positions, including the load-more position, return null, and callers
            // use that null to tell the button cell apart from a picture.
            return (items != null && position < items.size() ? items.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PictureItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_server_room_picture, parent, false);
                holder = new PictureItemHolder();
                holder.rlPictureItemContainer = convertView.findViewById(R.id.rlPictureItemContainer);
                holder.ivContent = (ImageView) convertView.findViewById(R.id.ivContent);
                holder.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked);
                holder.bLoad = (Button) convertView.findViewById(R.id.bLoad);
                convertView.setTag(holder);
            } else {
                holder = (PictureItemHolder)convertView.getTag();
            }

            ViewGroup.LayoutParams params = holder.rlPictureItemContainer.getLayoutParams();
            // Only cells whose width differs from the current itemWidthPx are resized, so recycled
            // cells pick up a new size after a rotation or resize.
            if (params.width != itemWidthPx) {
                params.width = itemWidthPx;
                params.height = itemHeightPx;
                convertView.setLayoutParams(params);
            }
            holder.picture_key = getItem(position);
            if (holder.picture_key != null) {
                holder.ivContent.setVisibility(View.VISIBLE);
                holder.bLoad.setVisibility(View.GONE);
                final ImageView ivContentFinal = holder.ivContent;
                final String pictureKeyFinal = holder.picture_key;
                // Each load captures its own view and key in finals, because the holder's fields
                // change when the cell is recycled for another position.
                PictureHelper.loadPictureFromServerByKey(inflater.getContext(), ivContentFinal, pictureKeyFinal, "BASE", new RequestListener<MyGlideModule.CustomModelParams, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, MyGlideModule.CustomModelParams model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, MyGlideModule.CustomModelParams model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The selected picture shrinks to 80 percent around its centre and stays
                        // there through fillAfter. After a network load the shrink waits 500 ms
                        // before starting; it runs immediately when the image came from the memory
                        // cache or during scrolling, and during scrolling its duration is zero.
                        if (selected_item != null && selected_item.equals(pictureKeyFinal)) {
                            ivContentFinal.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, ivContentFinal.getWidth() / 2, ivContentFinal.getHeight() / 2);
                                    anim.setDuration((isScrolling ? 0 : 250));
                                    anim.setFillAfter(true);
                                    ivContentFinal.startAnimation(anim);
                                }
                            }, ((!isScrolling && !isFromMemoryCache) ? 500 : 0));
                        }
                        else if (ivContentFinal.getAnimation() != null) {
                            // During scrolling or after a network load the scale is dropped
                            // instantly; only a cached image gets the 250 ms grow-back animation.
                            if (isScrolling || !isFromMemoryCache) {
                                ivContentFinal.clearAnimation();
                            } else {
                                ScaleAnimation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ivContentFinal.getWidth() / 2, ivContentFinal.getHeight() / 2);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Clearing at the end removes the filled-after animation
                                        // so getAnimation is null for the next bind.
                                        ivContentFinal.clearAnimation();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                anim.setDuration(250);
                                anim.setFillAfter(true);
                                ivContentFinal.startAnimation(anim);
                            }
                        }
                        // Returning false lets the image library still set the drawable on the
                        // view itself.
                        return false ;
                    }
                });

                // The tick icon follows the selected key at bind time; selection changes redraw
                // through notifyDataSetChanged.
                if (selected_item != null && selected_item.equals(holder.picture_key)) {
                    holder.ivChecked.setImageResource(R.drawable.ic_check_circle_white_24dp);
                    holder.ivChecked.setColorFilter(inflater.getContext().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
                }
                else {
                    holder.ivChecked.setImageResource(R.drawable.ic_panorama_fisheye_white_24dp);
                    holder.ivChecked.clearColorFilter();
                }

            }
            else {
                // A recycled picture cell may still carry a scale animation, which is cleared
                // before it becomes the button cell.
                holder.ivContent.clearAnimation();
                holder.ivContent.setVisibility(View.INVISIBLE);
                holder.bLoad.setVisibility(View.VISIBLE);
                holder.bLoad.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-LOAD-MORE}"));
                holder.bLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The offset is the number of keys already shown, so the next page starts
                        // right after them, e.g. offset 14 after two full pages.
                        loadData(items.size());
                    }
                });
            }

            return convertView;
        }

        /**
         * Works in dp: subtracts 10 dp of margin, fits columns of at least 120 dp, or 160 dp in
         * landscape, then splits the width evenly minus 10 dp per cell, converts to pixels and
         * uses a 4:3 height. Example, portrait, 330 dp at density 2: 320 dp gives 2 columns of 150
         * dp, which is 300 by 225 px.
         */
        private void claculMatrix(int width) {
            if (getActivity() == null) {
                return;
            }
            if (width <= 0) {
                return;
            }
            // The width is recorded only when it is usable, so a zero or negative width is retried
            // on the next layout change.
            containerWidthDp = width;
            int wtpx = 120;

            Configuration configuration = getActivity().getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wtpx = 160;
            }

            width = width - 10;

            // Integer division already floors; max keeps at least one column when the container is
            // narrower than one cell.
            int nb_columns = Math.max(1, (int)Math.floor(width / wtpx));
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            wtpx = width/nb_columns - 10;
            wtpx = (int)(Math.floor(wtpx) * metrics.density);
            int htpx = wtpx * 3/4;

            itemWidthPx = (int)Math.floor(wtpx);
            itemHeightPx = (int)Math.floor(htpx);
        }
    }
}
