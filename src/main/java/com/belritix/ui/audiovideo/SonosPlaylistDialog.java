/*
 * Shows the queue of a Sonos coordinator device in a reorderable list and turns each user action
 * into a web-service request. The fragment works both as a dialog and embedded in a layout.
 * getDialog() being null marks the embedded case, which gets its own background and sizing.
 * onCreateView builds the drag-and-drop adapter chain, wires item clicks, removals and moves to
 * requests, then sets the coordinator key, which starts the first queue load. Now-playing state is
 * kept in fields so it can be pushed to each new adapter, and onDestroyView tears the chain down
 * and clears the key so the next view reloads.
 */
package com.belritix.ui.audiovideo;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.audiovideo.sonos.request.WSDeleteListRequest;
import data.audiovideo.sonos.request.WSRemoveTrackFromPlaylistRequest;
import data.audiovideo.sonos.request.WSReorderTrackRequest;
import data.audiovideo.sonos.request.WSSaveListRequest;
import data.audiovideo.sonos.request.WSSetCurrentTrackNumberRequest;
import data.audiovideo.sonos.request.WSSonosGetPlaylistRequest;
import data.request.ExecuteWSTask;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;
import model.device.IDeviceDescriptor;

import ws.WSRequest;

/**
 * Callers create it through newInstance, so the device key travels in the arguments bundle and is
 * still there when the fragment is re-created.
 */
public class SonosPlaylistDialog extends DialogFragment {

    /**
     * Called from onDismiss after the fragment's own dismissal handling, and stays null unless a
     * caller sets one.
     */
    private OnDismissListener listener;
    public void setOnDismissListener(OnDismissListener listener) { this.listener = listener; }

    private String device_key;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivEdit;
    private ImageView ivClear;
    private ImageView ivAdd;
    private Button bValid;
    private Button bCancel;
    private ProgressBar loadingIcon;
    final boolean footerActionBarEnabled = false;
    private View vFooterSeparator;
    private String mCoordinatorKey;
    private IDeviceDescriptor mCoordinator;
    /**
     * Current queue load. refreshPlaylist cancels it if it is unfinished before replacing it with
     * a new load.
     */
    private ExecuteWSTask<ArrayList<SonosTrack>> getSonosPlaylistTask;

    private RecyclerView mPlaylistRecyclerView;
    /**
     * The drag manager's wrapper around mPlaylistAdapter. The RecyclerView holds this wrapper, not
     * the inner adapter, and onDestroyView releases it.
     */
    private RecyclerView.Adapter mPlaylistWrappedAdapter;
    private RecyclerView.LayoutManager mPlaylistLayoutManager;
    private RecyclerViewDragDropManager mPlaylistRecyclerViewDragDropManager;
    private SonosPlaylistDraggableItemAdapter mPlaylistAdapter;
    /**
     * Cached now-playing values. The setters store them here even while no adapter exists, and
     * onCreateView copies them into each new adapter. currentTrackNumber is compared with
     * one-based numbers (position + 1) in the remove handler.
     */
    private int currentTrackNumber = 0;
    private String currentTrackType;
    private boolean isPlaying;

    /**
     * Latest clear-queue request. cancelExplorerTask cancels it when it is unfinished, before
     * deleteList starts another.
     */
    private ExecuteWSTask<String> deleteListTask;

    public SonosPlaylistDialog()
    {

    }

    /**
     * Only the device key is stored. onCreateView reads it back under the same "DEVICE_KEY" name,
     * both into device_key and as the coordinator key.
     */
    public static SonosPlaylistDialog newInstance(String deviceKey)
    {
        SonosPlaylistDialog f = new SonosPlaylistDialog();
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        f.setArguments(args);
        return f;
    }

    /**
     * Applies the no-title theme only from Honeycomb on, so earlier versions keep the default
     * dialog style.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // STYLES
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog's content is set, which is why it
        // happens here, before the layout from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(getDialog() != null && getDialog().getWindow() != null)
        {
            Window window = getDialog().getWindow();
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(getDialog() != null && getDialog().getWindow() != null)
        {
            Window window = getDialog().getWindow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so
        // dialog-only settings are skipped then. While it is shown as a dialog, a tap outside it
        // dismisses it.
        if(getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        device_key = getArguments().getString("DEVICE_KEY");

        View v = inflater.inflate(R.layout.sonos_playlist_dialog_fragment, container, false );

        // An embedded fragment has no dialog window behind it, so the layout paints the dialog
        // background colour itself.
        if(getDialog() == null)
            v.setBackgroundResource(R.color.belritix_dialog_background);

        if(getDialog() != null && getDialog().getWindow() != null)
        {
            Window window = getDialog().getWindow();

        }

        // SOME UI ELEMENTS
        tvTitle = (TextView)v.findViewById(R.id.tvTitle);
        ivBack = (ImageView)v.findViewById(R.id.ivBack);
        ivEdit = (ImageView)v.findViewById(R.id.ivEdit);
        ivClear = (ImageView)v.findViewById(R.id.ivClear);
        ivAdd = (ImageView)v.findViewById(R.id.ivAdd);
        bValid = (Button)v.findViewById(R.id.bValid);
        bCancel = (Button)v.findViewById(R.id.bCancel);
        loadingIcon = (ProgressBar)v.findViewById(R.id.loadingIcon);
        vFooterSeparator = v.findViewById(R.id.vFooterSeparator);

        mPlaylistRecyclerView = (RecyclerView)v.findViewById(R.id.rvPlaylist);
        mPlaylistLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // drag & drop manager
        mPlaylistRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // The adapter starts with a null list, and the first refreshPlaylist response fills it
        // through setList.
        final SonosPlaylistDraggableItemAdapter myItemAdapter = new SonosPlaylistDraggableItemAdapter(inflater.getContext(), null);
        myItemAdapter.setOnItemClickListener(new SonosPlaylistDraggableItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The request carries the track's own number, not its adapter position.
                final SonosTrack item = myItemAdapter.getItem(position);
                new ExecuteWSTask<>(new WSSetCurrentTrackNumberRequest(getCoordinatorKey(), item.getNumber())).execute();
            }
        });
        myItemAdapter.setOnRemoveItemClickListener(new SonosPlaylistDraggableItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final SonosTrack item = myItemAdapter.getItem(position);
                // Positions are zero-based and track numbers one-based, so position + 1 is the
                // removed track's number. Only a removal before the playing track shifts it down.
                // With track 5 playing, removing position 2 (track 3) gives 4, while removing
                // position 4 (track 5 itself) leaves 5.
                if(currentTrackNumber > position + 1)
                    setCurrentTrackNumber(currentTrackNumber - 1);
                // The local list changes at once, before the request is sent, without waiting for
                // any reply.
                myItemAdapter.remove(item, position);
                new ExecuteWSTask<>(new WSRemoveTrackFromPlaylistRequest(getCoordinatorKey(), position + 1)).execute();
            }
        });
        myItemAdapter.setOnItemMoveListener(new SonosPlaylistDraggableItemAdapter.OnItemMoveListener() {
            @Override
            public void onItemMove(int draggedIndex, int targetIndex) {
                // The adapter's drag indexes go to the request as they are, without the + 1 used
                // for removal.
                new ExecuteWSTask<>(new WSReorderTrackRequest(getCoordinatorKey(), draggedIndex, targetIndex)).execute();
            }
        });
        mPlaylistAdapter = myItemAdapter;
        // Re-applies the cached now-playing state, which may have been set while no view existed.
        mPlaylistAdapter.setCurrentTrackNumber(currentTrackNumber);
        mPlaylistAdapter.setCurrentTrackType(currentTrackType);
        mPlaylistAdapter.setIsPlaying(isPlaying);
        mPlaylistWrappedAdapter = mPlaylistRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);      // wrap for dragging

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

        mPlaylistRecyclerView.setLayoutManager(mPlaylistLayoutManager);
        mPlaylistRecyclerView.setAdapter(mPlaylistWrappedAdapter);  // requires *wrapped* adapter
        mPlaylistRecyclerView.setItemAnimator(animator);

        mPlaylistRecyclerViewDragDropManager.attachRecyclerView(mPlaylistRecyclerView);

        // When embedded, the list is sized once the container has a real height. That happens at
        // once if the container is already laid out, otherwise on the first global layout pass
        // with a non-zero height.
        if(container != null) {
            if(container.getHeight() > 0)
                checkResizeFragment(container);
            else {
                ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                if (viewTreeObserver.isAlive())
                    //noinspection deprecation
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes that still report zero height are ignored, and the
                            // listener stays registered for the next one.
                            if (container.getHeight() == 0)
                                return;
                            ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();
                            // removeOnGlobalLayoutListener exists only from Jelly Bean on, and
                            // older versions need the deprecated name. Removing the listener makes
                            // the resize run once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            else
                                viewTreeObserver.removeGlobalOnLayoutListener(this);

                            if(viewTreeObserver.isAlive())
                                checkResizeFragment(container);
                        }
                    });
            }
        }

        // LOCALIZED STRINGS
        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-PLAYLIST}", inflater.getContext()));
        if(bValid != null)
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        if(bCancel != null)
            bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());

        // EVENTS
        ivBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { if (getDialog() != null) getDialog().dismiss(); else if (getActivity() != null) getActivity().onBackPressed(); } });
        // The Back icon dismisses the dialog, or in embedded use hands the press to the activity.
        // The Add icon opens the save-as-playlist prompt.
        ivAdd.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { showDialogSaveList(); } });
        ivEdit.clearColorFilter();
        ivEdit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { toggleEditMode(); } });
        // The Clear icon deletes the whole queue on the device, and the list reloads after a short
        // delay.
        ivClear.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { deleteList(); } });

        // Placed after mPlaylistAdapter is assigned, so the load this starts has an adapter to
        // fill. It reloads whenever no key is held, which is the case after onDestroyView.
        setCoordinatorKey(getArguments().getString("DEVICE_KEY"));
        return v;
    }

    @Override
    public void onPause()
    {
        // to stop dragging immediately
        mPlaylistRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(getDialog() != null && getDialog().getWindow() != null)
        {
            final Window window = getDialog().getWindow();

            // 80 dp is taken off the screen width and split over both sides by the centre gravity.
            // At density 2.0 the margin is 160 px, so a 1080 px wide screen gives a 920 px wide
            // dialog. The height follows the content.
            float density = getResources().getDisplayMetrics().density;
            int margin = (int) (density * 80.0f);
            window.setLayout(getResources().getDisplayMetrics().widthPixels - margin, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // checkResizeDialog needs the decor's measured height. If the window has not been laid
            // out yet, it waits for a layout pass with a non-zero height.
            if(window.getDecorView().getHeight() > 0)
                checkResizeDialog();
            else {
                // wait a little until the dialog has rendered correctly
                ViewTreeObserver viewTreeObserver = window.getDecorView().getViewTreeObserver();
                if (viewTreeObserver.isAlive())
                    //noinspection deprecation
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (window.getDecorView().getHeight() == 0)
                                return;
                            ViewTreeObserver viewTreeObserver = window.getDecorView().getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            else
                                viewTreeObserver.removeGlobalOnLayoutListener(this);

                            if(viewTreeObserver.isAlive())
                                checkResizeDialog();
                        }
                    });
            }
        }
    }

    /**
     * Caps the list height when the dialog would be taller than the screen height minus one action
     * bar.
     */
    private void checkResizeDialog() {
        if(getDialog() != null && getDialog().getWindow() != null) {

            // Fallback value in raw pixels, replaced by the theme's actionBarSize converted to
            // pixels when the theme defines it.
            int actionBarHeight = 64;
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            final Window window = getDialog().getWindow();

            float density = getResources().getDisplayMetrics().density;

            // Example: a 1920 px tall screen with a 168 px action bar gives a reference of 1752.
            // An 1800 px tall dialog exceeds it, so the list is set to 1752 - 168 = 1584 px, which
            // is two action-bar heights less than the screen, and placed under the header.
            int heightReference = getResources().getDisplayMetrics().heightPixels - actionBarHeight;
            if(window.getDecorView().getHeight() > heightReference) {
                vFooterSeparator.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightReference - actionBarHeight);
                params.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);
                mPlaylistRecyclerView.setLayoutParams(params);

            }
            else
                vFooterSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Embedded case: the list takes the full width and all the space below the header container.
     */
    private void checkResizeFragment(View container) {
        if(container != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);
            mPlaylistRecyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Teardown runs in this order: the drag manager first, then the RecyclerView's animator
        // and adapter, then the wrapper chain. Every field is nulled, so the setters only cache
        // values until the next onCreateView.
        if (mPlaylistRecyclerViewDragDropManager != null) {
            mPlaylistRecyclerViewDragDropManager.release();
            mPlaylistRecyclerViewDragDropManager = null;
        }

        if (mPlaylistRecyclerView != null) {
            mPlaylistRecyclerView.setItemAnimator(null);
            mPlaylistRecyclerView.setAdapter(null);
            mPlaylistRecyclerView = null;
        }

        if (mPlaylistWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mPlaylistWrappedAdapter);
            mPlaylistWrappedAdapter = null;
        }
        mPlaylistAdapter = null;
        mPlaylistLayoutManager = null;
        // The key goes with the view, so the next onCreateView loads the queue into its new adapter
        mCoordinatorKey = null;

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(listener != null)
            listener.onDismiss();
    }

    /**
     * Every request and reload reads the key through here, so each one uses whatever key is
     * current when it is built.
     */
    public String getCoordinatorKey() {
        return mCoordinatorKey;
    }

    public void setCoordinatorKey(String coordinatorKey) {
        // A repeated key is ignored, so no reload happens. While no key is set yet (before the
        // first view and after each view is destroyed), any call, even with null, stores it and
        // reloads.
        if(mCoordinatorKey != null && mCoordinatorKey.equals(coordinatorKey))
            return;
        mCoordinatorKey = coordinatorKey;
        refreshPlaylist();
    }

    public void refreshPlaylist()
    {
        // Cancels an unfinished earlier load before starting its replacement.
        if(getSonosPlaylistTask != null && getSonosPlaylistTask.getStatus() != AsyncTask.Status.FINISHED)
            getSonosPlaylistTask.cancel(true);
        // Built with the key current at call time. A null key is passed on as it is.
        getSonosPlaylistTask = new ExecuteWSTask(new WSSonosGetPlaylistRequest(getCoordinatorKey()));
        getSonosPlaylistTask.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<SonosTrack>>() {
            @Override
            public void onResponse(final WSRequest<ArrayList<SonosTrack>> request) {
                // The result is applied on the main thread by posting to the main looper. It is
                // dropped if no adapter exists when the response arrives.
                if(mPlaylistAdapter != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { mPlaylistAdapter.setList(request.getResults()); } });
            }
        });
        getSonosPlaylistTask.execute();
    }

    /**
     * trackNumber must not be null, because it is unboxed into the int field. The value is cached,
     * and forwarded to the adapter only while a view exists.
     */
    public void setCurrentTrackNumber(Integer trackNumber)
    {
        currentTrackNumber = trackNumber;
        if(mPlaylistAdapter != null)
            mPlaylistAdapter.setCurrentTrackNumber(currentTrackNumber);
    }

    /**
     * Caches the type the same way as the track number, so it is re-applied when a new adapter is
     * created.
     */
    public void setCurrentTrackType(String trackType)
    {
        currentTrackType = trackType;
        if(mPlaylistAdapter != null)
            mPlaylistAdapter.setCurrentTrackType(currentTrackType);
    }

    public void setIsPlaying(boolean isPlaying)
    {
        this.isPlaying = isPlaying;
        if(mPlaylistAdapter != null)
            mPlaylistAdapter.setIsPlaying(this.isPlaying);
    }

    /**
     * Needs a live view, because mPlaylistAdapter and ivEdit are used without null checks. The
     * adapter's own flag decides which way it toggles.
     */
    public void toggleEditMode()
    {
        if(mPlaylistAdapter.getEditMode())
            stopEditMode();
        else
            startEditMode();
    }

    public void startEditMode()
    {
        // The red multiply tint on the edit icon marks edit mode, and stopEditMode clears it.
        ivEdit.setColorFilter(getActivity().getResources().getColor(R.color.material_red_500), PorterDuff.Mode.MULTIPLY);
        mPlaylistAdapter.setEditMode(true);
    }

    public void stopEditMode()
    {
        ivEdit.clearColorFilter();
        mPlaylistAdapter.setEditMode(false);
    }

    /**
     * Cancels deleteListTask while it is unfinished. deleteList calls it before replacing the
     * task.
     */
    private void cancelExplorerTask() {
        if(deleteListTask != null && deleteListTask.getStatus() != AsyncTask.Status.FINISHED)
            deleteListTask.cancel(true);
    }

    public void deleteList() {
        cancelExplorerTask();
        deleteListTask = new ExecuteWSTask(new WSDeleteListRequest(getCoordinatorKey()));
        deleteListTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
            @Override
            public void onResponse(WSRequest<String> request) {
                // After a successful clear, a separate thread waits one second before reloading,
                // so the sleep does not block the thread that delivers the response. The reload
                // itself is posted to the main thread.
                new Thread()
                {
                    @Override
                    public void run() {
                        // wait a little for queue update
                        try { Thread.sleep(1000); } catch (InterruptedException e) {}
                        // An interrupted sleep is ignored, and the reload is still posted.
                        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { refreshPlaylist(); } });
                    }
                }.start();
            }
        });
        deleteListTask.execute();
    }

    /**
     * Show the dialog to save the queue as a playlist
     */
    private void showDialogSaveList() {
        // Shows nothing once the fragment is no longer attached to an activity.
        if(getActivity() == null)
            return;
        final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_sonos_playlist_save, null);
        final EditText etResponse = (EditText)view.findViewById(R.id.etResponse);
        etResponse.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-NAME}", getContext()));
        builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-SAVE-QUEUE-AS-PLAYLIST}", getContext()))
                .setView(view)
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getContext()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only a name that is non-empty after trimming is sent. For example, "
                        // Party  " is saved as "Party". A blank entry sends nothing but still
                        // closes the prompt.
                        if (etResponse.getText().toString() != null && !TextUtils.isEmpty(etResponse.getText().toString().trim())) {

                            final String playlistName = etResponse.getText().toString().trim();

                            new ExecuteWSTask<>(new WSSaveListRequest(getCoordinatorKey(), playlistName)).execute();
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", getContext()), null);

        final android.support.v7.app.AlertDialog dialog = builder.create();

        dialog.show();

        // The title divider is looked up by its platform resource name after show(), when the
        // dialog's views exist. If no such view is found, the lookup gives null and the colour is
        // skipped.
        final View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if(titleDivider != null)
            titleDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
    }

    /**
     * The callback takes no arguments, so the listener learns only that the dialog closed.
     */
    public interface OnDismissListener {
        public void onDismiss();
    }

}
