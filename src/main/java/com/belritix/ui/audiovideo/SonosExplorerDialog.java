/*
 * Browses the music sources of a Sonos coordinator and sends playback commands for the entries it
 * lists. It runs either as a dialog or as an embedded fragment, and reads its device key from the
 * fragment arguments, which also becomes the coordinator key. Every path change goes through
 * setExplorerPath and refreshExplorer. refreshExplorer first cancels any running web-service task,
 * then fills the shared adapter either locally (input, empty search) or from an explore or search
 * request. A tapped row is routed on its id prefix: go deeper, stream an input, play a search hit,
 * or open an options menu whose choices each start one ExecuteWSTask.
 */
package com.belritix.ui.audiovideo;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.audiovideo.sonos.request.WSAddAndPlayRequest;
import data.audiovideo.sonos.request.WSAddFavoriteRequest;
import data.audiovideo.sonos.request.WSAddTrackInPlaylistRequest;
import data.audiovideo.sonos.request.WSDeleteFavoriteRequest;
import data.audiovideo.sonos.request.WSDeleteListRequest;
import data.audiovideo.sonos.request.WSListenEntryStreamRequest;
import data.audiovideo.sonos.request.WSSonosExploreRequest;
import data.audiovideo.sonos.request.WSSonosSearchRequest;
import data.request.ExecuteWSTask;

import java.util.ArrayList;

import model.audiovideo.sonos.SearchFilterType;
import model.audiovideo.sonos.SonosTrack;
import model.device.IDeviceDescriptor;

import ws.WSRequest;

/**
 * Relies on the arguments Bundle built by newInstance, since onCreateView calls
 * getArguments().getString without a null check on the Bundle.
 */
public class SonosExplorerDialog extends DialogFragment {

    /**
     * Notified from onDismiss after the fragment's own dismiss handling has run; may be null.
     */
    private OnDismissListener listener;
    final boolean footerActionBarEnabled = false;

    /* Layout Components */
    private TextView tvTitle;
    private Button bValid;
    private Button bCancel;
    private ImageView ivBack;
    private ProgressBar loadingIcon;
    private ViewGroup vgContentContainer;

    private LinearLayout llMusicControls;
    private LinearLayout llSearchContainer;
    private Button bSearchFilterArtiste;
    private Button bSearchFilterPiste;
    private Button bSearchFilterAlbum;
    private EditText tvSearch;

    private ImageButton ibLibrary;
    private ImageButton ibPlaylist;
    private ImageButton ibInput;
    private ImageButton ibFavorites;
    private ImageView ivExplorerBack;
    private ImageView ivSearch;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SonosExplorerItemAdapter mAdapter;

    private String mCoordinatorKey;
    private IDeviceDescriptor mCoordinator;
    /**
     * Position of the track now playing, pushed in through setCurrentTrackNumber; the "play next"
     * option inserts at this value plus one.
     */
    private int currentTrackNumber = 0;
    /**
     * Current location in the source tree; its prefix selects the tab highlight, the back
     * behaviour and which request refreshExplorer sends. Starts at the library root.
     */
    private String _explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
    /**
     * Sent as text with each search request and used by checkSearchFilterText to colour the active
     * filter button.
     */
    private SearchFilterType currentSearchFilter = SearchFilterType.TRACK;

    /**
     * The explore/search task and the six command tasks below are kept so cancelExplorerTask can
     * stop whichever one has not finished.
     */
    private ExecuteWSTask<ArrayList<SonosTrack>> getSonosExploreTask;
    private ExecuteWSTask<String> listenEntryStreamTask;
    private ExecuteWSTask<String> deleteListTask;
    private ExecuteWSTask<String> addAndPlayTask;
    private ExecuteWSTask<String> addTrackInPlaylistTask;
    private ExecuteWSTask<String> addFavoriteTask;
    private ExecuteWSTask<String> deleteFavoriteTask;

    private String device_key;

    public interface OnDismissListener {
        public void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    /* Constructor */
    public SonosExplorerDialog() {

        // Required empty public constructor
    }

    /**
     * The key stored under "DEVICE_KEY" is read back in onCreateView both into device_key and,
     * through setCoordinatorKey, as the coordinator used by every request.
     */
    public static SonosExplorerDialog newInstance(String device_key) {

        SonosExplorerDialog fragment = new SonosExplorerDialog();
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", device_key);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only runs on API level 11 and above, the level the @TargetApi annotation
        // declares.
        if (Build.VERSION.SDK_INT >= 11) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the dialog window gets any content, which is why
        // it is done here right after the dialog is created rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow();
        }

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        Bundle b = getArguments();

        // A missing key gives null here and later a null coordinator key in the requests.
        device_key = b.getString("DEVICE_KEY");

        final View view = inflater.inflate(R.layout.sonos_explorer_dialog_fragment, container, false);

        // With no dialog the fragment is embedded in a host layout and gets the dialog background
        // colour itself.
        if (getDialog() == null) {
            view.setBackgroundResource(R.color.belritix_dialog_background);
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow();
        }

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        bValid = (Button) view.findViewById(R.id.bValid);
        bCancel = (Button) view.findViewById(R.id.bCancel);
        loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        vgContentContainer = (ViewGroup) view.findViewById(R.id.vgContentContainer);
        llMusicControls = (LinearLayout) view.findViewById(R.id.llMusicControls);
        llSearchContainer = (LinearLayout) view.findViewById(R.id.llSearchContainer);
        bSearchFilterArtiste = (Button) view.findViewById(R.id.bSearchFilterArtiste);
        bSearchFilterPiste = (Button) view.findViewById(R.id.bSearchFilterPiste);
        bSearchFilterAlbum = (Button) view.findViewById(R.id.bSearchFilterAlbum);
        tvSearch = (EditText) view.findViewById(R.id.tvSearch);
        ibLibrary = (ImageButton) view.findViewById(R.id.ibLibrary);
        ibPlaylist = (ImageButton) view.findViewById(R.id.ibPlaylists);
        ibInput = (ImageButton) view.findViewById(R.id.ibInput);
        ibFavorites = (ImageButton) view.findViewById(R.id.ibFavorites);
        ivExplorerBack = (ImageView) view.findViewById(R.id.ivExplorerBack);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvPlaylist);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext(), 1, false);

        // The adapter starts with a null list; refreshExplorer supplies lists later through
        // setList.
        final SonosExplorerItemAdapter myItemAdapter = new SonosExplorerItemAdapter(inflater.getContext(), null);

        myItemAdapter.setOnItemClickListener(new SonosExplorerItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SonosTrack item = myItemAdapter.getItem(position);
                String id = item.getId();

                if (id == null)
                    return;

                // Prefix tests run in this order and the first match wins. Library entries with
                // number -1 or the "{CLSID-LBL-ALL}" title are playable groups and get the options
                // menu; any other library entry is a folder whose id becomes the new explorer
                // path.
                if (id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {
                    if ((item.getNumber() == -1) || ("{CLSID-LBL-ALL}".equals(item.getTitle()))) {
                        showDialogOptions(item);
                    } else {
                        setExplorerPath(id);
                        refreshExplorer();
                    }
                } else if (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)) {
                    // Input entries are streamed using the entry's device key, not its id.
                    listenEntryStream(item.getDeviceKey());
                } else if (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH)) {
                    // Search hits are played straight away with no options menu.
                    addAndPlay(item);
                } else if ((id.length() >= 4 && id.substring(0, 4).equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO))
                        || (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST))
                        || (id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK))) {
                    showDialogOptions(item);
                }
            }
        });

        mAdapter = myItemAdapter;

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The content container can only be re-laid out once its parent has a real height; if
        // layout has not happened yet, a one-shot global layout listener waits for it.
        if (null != container) {

            if (container.getHeight() > 0) {

                checkResizeFragment(container);

            } else {

                final ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();

                if (viewTreeObserver.isAlive()) {

                    // Wait for the layout pass to know the container size
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // don't proceed until the view width/height is known
                            if (container.getHeight() == 0)
                                return;

                            // The observer is fetched again because the one captured earlier may
                            // have been replaced and is no longer alive; removal uses the
                            // pre-API-16 method name on older systems.
                            final ViewTreeObserver localViewTreeObserver = container.getViewTreeObserver();

                            // disconnect the observer
                            if (Build.VERSION.SDK_INT >= 16) {
                                localViewTreeObserver.removeOnGlobalLayoutListener(this);
                            } else {
                                localViewTreeObserver.removeGlobalOnLayoutListener(this);
                            }

                            if (localViewTreeObserver.isAlive()) {
                                checkResizeFragment(container);
                            }
                        }
                    });
                }
            }
        }

        /* Translations */
        if (null != bValid) {
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        }

        if (null != bCancel) {
            bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());
        }

        // As a dialog, back dismisses it, which in turn fires onDismiss and the listener;
        // embedded, it forwards to the activity's back handling.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                } else {
                    if (getActivity() != null) {
                        checkFullscreen();
                        getActivity().onBackPressed();
                    }
                }
            }
        });

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-MUSIC}", inflater.getContext()));

        ivExplorerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back first leaves search mode if the search bar is showing, then moves up one
                // level. Paths starting with "SC:" return to the library root. A library sub-path
                // drops its last "/" segment, so "<library prefix>X/Y" becomes "<library
                // prefix>X", and a sub-path with no "/" goes to the root. Paths that are already
                // at a root, or under playlist, favourites or input, stay where they are.
                if (_explorer_path == null)
                    return;

                if (llMusicControls.getVisibility() != View.VISIBLE) {
                    llMusicControls.setVisibility(View.VISIBLE);
                    llSearchContainer.setVisibility(View.GONE);

                    ivSearch.clearColorFilter();
                }

                if (_explorer_path.length() >= 3
                        && _explorer_path.substring(0, 3).equals("SC:")) {
                    setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                    refreshExplorer();
                } else if (!_explorer_path.equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)
                        && _explorer_path.length() >= 2
                        && _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY)) {

                    if (_explorer_path.lastIndexOf("/") == -1) {
                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                    } else {
                        setExplorerPath(_explorer_path.substring(0, _explorer_path.lastIndexOf("/")));
                    }

                    refreshExplorer();
                }

            }
        });

        ibLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setExplorerPath already refreshes, so this second call cancels that request
                // through cancelExplorerTask and sends it again; the same holds for the other tab
                // buttons.
                setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY);
                refreshExplorer();
            }
        });

        ibPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST);
                refreshExplorer();
            }
        });

        ibInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT);
                refreshExplorer();
            }
        });

        ibFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO);
                refreshExplorer();
            }
        });

        ivSearch.clearColorFilter();
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between the tab row and the search bar. Entering search mode tints the
                // search icon green and recolours the filter buttons; leaving it clears the tint.
                if (llMusicControls.getVisibility() == View.VISIBLE) {
                    llSearchContainer.setVisibility(View.VISIBLE);
                    llMusicControls.setVisibility(View.GONE);

                    ivSearch.setColorFilter(getActivity().getResources().getColor(R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);

                    // Filter
                    checkSearchFilterText();

                } else {
                    llMusicControls.setVisibility(View.VISIBLE);
                    llSearchContainer.setVisibility(View.GONE);
                    ivSearch.clearColorFilter();

                    checkFullscreen();
                }
            }
        });

        bSearchFilterArtiste.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-ARTIST}", getActivity()));
        bSearchFilterPiste.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-TRACK}", getActivity()));
        bSearchFilterAlbum.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-ALBUM}", getActivity()));

        // Changing the filter only recolours the buttons; the new filter is used on the next
        // search submission.
        bSearchFilterArtiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentSearchFilter = SearchFilterType.ARTIST;
                checkSearchFilterText();

            }
        });

        bSearchFilterPiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentSearchFilter = SearchFilterType.TRACK;
                checkSearchFilterText();

            }
        });

        bSearchFilterAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentSearchFilter = SearchFilterType.ALBUM;
                checkSearchFilterText();

            }
        });

        tvSearch.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-DUNE-SEARCH}", getActivity()));
        tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed, and only while attached to an
                // activity: the keyboard is hidden and the path switches to the search prefix. Any
                // other action returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(tvSearch.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        checkFullscreen();

                        setExplorerPath(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH);
                        refreshExplorer();
                        return true;
                    }
                }

                return false;
            }
        });

        // Reads the same argument as device_key and triggers the first refresh, which needs the
        // views bound above because refreshExplorer may read tvSearch.
        setCoordinatorKey(b.getString("DEVICE_KEY"));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final Window window;

        if (getDialog() != null && getDialog().getWindow() != null) {
            window = getDialog().getWindow();

            // The dialog is made 80 dp narrower than the screen; for example, 1080 px wide at
            // density 3 gives 1080 − 240 = 840 px.
            float density = getResources().getDisplayMetrics().density;

            window.setLayout(
                    getResources().getDisplayMetrics().widthPixels - (int) (80 * density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // Waits for the decor view to have a height before calling checkResizeDialog, removing
            // the listener after the first usable layout pass in the same way as in onCreateView.
            if (window.getDecorView().getHeight() > 0) {
                checkResizeDialog();
            } else {
                final ViewTreeObserver viewTreeObserver = window.getDecorView().getViewTreeObserver();

                if (viewTreeObserver.isAlive()) {

                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // don't proceed until the view width/height is known
                            if (window.getDecorView().getHeight() == 0)
                                return;

                            final ViewTreeObserver localViewTreeObserver = window.getDecorView().getViewTreeObserver();

                            // disconnect the observer
                            if (Build.VERSION.SDK_INT >= 16) {
                                localViewTreeObserver.removeOnGlobalLayoutListener(this);
                            } else {
                                localViewTreeObserver.removeGlobalOnLayoutListener(this);
                            }

                            if (localViewTreeObserver.isAlive()) {

                                checkResizeDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    private void checkResizeDialog() {

        if (getDialog() == null || getDialog().getWindow() == null)
            return;

        int actionBarHeight = 0;
        TypedValue value = new TypedValue();
        // The action bar height stays 0 when the theme does not define actionBarSize.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());

        getDialog().getWindow();
        float density = getResources().getDisplayMetrics().density;
        int height = getResources().getDisplayMetrics().heightPixels - actionBarHeight;
    }

    private void checkResizeFragment(View container) {
        if (null != container) {

            // These are RelativeLayout parameters, so they only take effect as placement below
            // vgHeaderContainer when vgContentContainer's parent is a RelativeLayout.
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            rp.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);

            vgContentContainer.setLayoutParams(rp); // causes layout update
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter and its references is what makes the pending response callbacks
        // stop, since each one returns early when mAdapter is null.
        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (null != listener) {
            listener.onDismiss();
        }
    }

    // Specific Operations /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getCoordinatorKey() {

        return mCoordinatorKey;
    }


    public void setCoordinatorKey(String key) {

        // Setting the same key again does nothing. Any new key, including the first one, refreshes
        // the current path for the new coordinator.
        if (null != mCoordinatorKey && mCoordinatorKey.equals(key))
            return;

        mCoordinatorKey = key;
        refreshExplorer();
    }

    public void setExplorerPath(String path) {
        // Always refreshes, even if the path is unchanged.
        _explorer_path = path;

        refreshExplorer();
    }

    private void cancelExplorerTask() {
        // Each of the seven task fields is cancelled if it exists and has not finished. Any new
        // browse therefore aborts a pending command, and any command aborts a pending browse.
        if (getSonosExploreTask != null && getSonosExploreTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSonosExploreTask.cancel(true);
        }

        if (listenEntryStreamTask != null && listenEntryStreamTask.getStatus() != AsyncTask.Status.FINISHED) {
            listenEntryStreamTask.cancel(true);
        }

        if (addAndPlayTask != null && addAndPlayTask.getStatus() != AsyncTask.Status.FINISHED) {
            addAndPlayTask.cancel(true);
        }

        if (addTrackInPlaylistTask != null && addTrackInPlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            addTrackInPlaylistTask.cancel(true);
        }

        if (deleteListTask != null && deleteListTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteListTask.cancel(true);
        }

        if (addFavoriteTask != null && addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            addFavoriteTask.cancel(true);
        }

        if (deleteFavoriteTask != null && deleteFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteFavoriteTask.cancel(true);
        }

    }

    public void refreshExplorer() {

        cancelExplorerTask();

        // This branch is picked by reference equality, so it matches only when the path holds the
        // constant itself, as set by the search action; the input branch below works the same way.
        if (_explorer_path == SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH) {
            // An empty query sends no request and shows an empty list instead.
            if (TextUtils.isEmpty(tvSearch.getText().toString())) {

                if (null == mAdapter)
                    return;

                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.setList(new ArrayList<SonosTrack>());
                    }
                });

            } else {
                // Sends the coordinator key, the query text and the filter's string form; the
                // results replace the adapter list on the main looper.
                getSonosExploreTask = new ExecuteWSTask<>(
                        new WSSonosSearchRequest(
                                getCoordinatorKey(),
                                tvSearch.getText().toString(),
                                currentSearchFilter.toString()));

                getSonosExploreTask.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<SonosTrack>>() {
                    @Override
                    public void onResponse(final WSRequest<ArrayList<SonosTrack>> request) {

                        if (null == mAdapter)
                            return;

                        Handler mHandler = new Handler(Looper.getMainLooper());

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                mAdapter.setList(request.getResults());
                            }
                        });
                    }
                });

                getSonosExploreTask.execute();

            }
        } else if (_explorer_path == SonosTrack.SONOS_EXPLORE_PREFIX_INPUT) {
            // Input
            final ArrayList<SonosTrack> trackList = new ArrayList<>();

            Handler mHandler = new Handler(Looper.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    checkPanelMenuButtonSource();
                    mAdapter.setList(trackList);
                }
            });
        } else {

            // Any other path, whether a tab root or a library sub-path, is browsed with an explore
            // request for exactly that path.
            getSonosExploreTask = new ExecuteWSTask<>(new WSSonosExploreRequest(getCoordinatorKey(), _explorer_path));

            getSonosExploreTask.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<SonosTrack>>() {
                @Override
                public void onResponse(final WSRequest<ArrayList<SonosTrack>> request) {

                    if (null == mAdapter)
                        return;

                    Handler mHandler = new Handler(Looper.getMainLooper());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The tab highlight is updated before the adapter check, so it follows
                            // the path even if the view was destroyed in the meantime.
                            checkPanelMenuButtonSource();

                            if (null == mAdapter)
                                return;

                            mAdapter.setList(request.getResults());
                        }
                    });
                }
            });

            getSonosExploreTask.execute();
        }
    }

    private void showDialogOptions(final SonosTrack sonosTrack) {

        if (null == sonosTrack) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);
        // The "{CLSID-LBL-ALL}" placeholder title is replaced with a string resource; other titles
        // are shown as they are.
        if (sonosTrack.getTitle() != null && sonosTrack.getTitle().equals("{CLSID-LBL-ALL}"))
            builder.setTitle(R.string.sonos_all);
        else
            builder.setTitle(sonosTrack.getTitle());

        String id = sonosTrack.getId();
        // Track, playlist and library items get the five-choice menu. The case numbers must match
        // the order of the entries in the sonos_explorer_choices array resource.
        if ((id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_TRACK)) ||
                (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) ||
                (id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY))) {
            builder.setItems(R.array.sonos_explorer_choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            addAndPlay(sonosTrack);
                            break;
                        case 1:
                            // Inserts right after the current track: with currentTrackNumber 4 the
                            // request asks for position 5. Case 2 passes no position.
                            addTrackInPlaylist(sonosTrack, currentTrackNumber + 1);
                            break;
                        case 2:
                            addTrackInPlaylist(sonosTrack);
                            break;
                        case 3:
                            deleteAndPlay(sonosTrack);
                            break;
                        case 4:
                            addFavorite(sonosTrack);
                            break;
                        default:
                            break;
                    }
                    dialog.cancel();
                }
            });
        } else if (id.length() >= 3 && id.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_FAVORITE)) {

            // Track type 1 is a radio
            if (sonosTrack.getTrackType() != 1) {
                builder.setItems(R.array.sonos_explorer_choices_fav, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                addAndPlay(sonosTrack);
                                break;
                            case 1:
                                addTrackInPlaylist(sonosTrack, currentTrackNumber + 1);
                                break;
                            case 2:
                                addTrackInPlaylist(sonosTrack);
                                break;
                            case 3:
                                deleteAndPlay(sonosTrack);
                                break;
                            case 4:
                                deleteFavorite(sonosTrack);
                                break;
                            default:
                                break;
                        }
                        dialog.cancel();
                    }
                });
            } else {
                builder.setItems(R.array.sonos_explorer_choices_radio, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                addAndPlay(sonosTrack);
                                break;
                            case 1:
                                addFavorite(sonosTrack);
                                break;
                            default:
                                break;
                        }
                        dialog.cancel();
                    }
                });
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();

        // Tint the title divider
        View dividerView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            if (getActivity() != null) {
                dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
            }
        }
    }

    private void checkPanelMenuButtonSource() {
        if (_explorer_path == null)
            return;

        // Highlights exactly one tab button and sets the title from the path prefix, testing
        // library and search first, then favourites, input and playlists; any other path clears
        // all four buttons and shows the generic music title.
        if ((_explorer_path.length() >= 2 && _explorer_path.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY))
                || (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_SEARCH))) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-COLLECTION}", getActivity()));
            ibLibrary.setSelected(true);
            ibPlaylist.setSelected(false);
            ibInput.setSelected(false);
            ibFavorites.setSelected(false);
        } else if (_explorer_path.length() >= 4 && _explorer_path.substring(0, 4).equals(SonosTrack.SONOS_EXPLORE_PREFIX_RADIO)) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-FAVORITES}", getActivity()));
            ibLibrary.setSelected(false);
            ibPlaylist.setSelected(false);
            ibInput.setSelected(false);
            ibFavorites.setSelected(true);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_INPUT)) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-INPUT}", getActivity()));
            ibLibrary.setSelected(false);
            ibPlaylist.setSelected(false);
            ibInput.setSelected(true);
            ibFavorites.setSelected(false);
        } else if (_explorer_path.length() >= 3 && _explorer_path.substring(0, 3).equals(SonosTrack.SONOS_EXPLORE_PREFIX_PLAYSLIST)) {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-PLAYLISTS}", getActivity()));
            ibLibrary.setSelected(false);
            ibPlaylist.setSelected(true);
            ibInput.setSelected(false);
            ibFavorites.setSelected(false);
        } else {
            tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-MUSIC}", getActivity()));
            ibLibrary.setSelected(false);
            ibPlaylist.setSelected(false);
            ibInput.setSelected(false);
            ibFavorites.setSelected(false);
        }
    }

    private void checkSearchFilterText() {

        if (getActivity() == null)
            return;

        // The active filter's button is green and the other two are white.
        bSearchFilterArtiste.setTextColor(currentSearchFilter == SearchFilterType.ARTIST ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
        bSearchFilterPiste.setTextColor(currentSearchFilter == SearchFilterType.TRACK ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
        bSearchFilterAlbum.setTextColor(currentSearchFilter == SearchFilterType.ALBUM ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
    }

    /*
        * Music commands
        */
    public void setCurrentTrackNumber(Integer number) {
        // Unboxing means a null argument throws NullPointerException.
        this.currentTrackNumber = number;
    }

    public void listenEntryStream(String deviceKey) {

        // Cancels any running browse or command first, then asks the coordinator to play the input
        // source identified by deviceKey.
        cancelExplorerTask();

        listenEntryStreamTask = new ExecuteWSTask<>(new WSListenEntryStreamRequest(getCoordinatorKey(), deviceKey));

        listenEntryStreamTask.execute();
    }

    public void addAndPlay(SonosTrack sonosTrack) {

        cancelExplorerTask();

        // Passes the track's own number along with the track; sonosTrack must not be null.
        addAndPlayTask = new ExecuteWSTask<>(new WSAddAndPlayRequest(getCoordinatorKey(), sonosTrack, sonosTrack.getNumber()));

        addAndPlayTask.execute();
    }

    public void addTrackInPlaylist(SonosTrack sonosTrack) {

        cancelExplorerTask();

        // No position is given, unlike the overload below that places the track at
        // numberTrackList.
        addTrackInPlaylistTask = new ExecuteWSTask<>(new WSAddTrackInPlaylistRequest(getCoordinatorKey(), sonosTrack, null));

        addTrackInPlaylistTask.execute();
    }

    public void addTrackInPlaylist(SonosTrack sonosTrack, Integer numberTrackList) {

        cancelExplorerTask();

        addTrackInPlaylistTask = new ExecuteWSTask<>(new WSAddTrackInPlaylistRequest(getCoordinatorKey(), sonosTrack, numberTrackList));

        addTrackInPlaylistTask.execute();
    }

    public void deleteAndPlay(final SonosTrack sonosTrack) {

        cancelExplorerTask();

        // Clears the coordinator's list first, and only on an OK response does it queue and play
        // the track, so the track ends up alone in the new list. If the clear fails, nothing is
        // played.
        deleteListTask = new ExecuteWSTask<>(new WSDeleteListRequest(getCoordinatorKey()));
        deleteListTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
            @Override
            public void onResponse(WSRequest<String> request) {
                addAndPlay(sonosTrack);
            }
        });

        deleteListTask.execute();
    }

    public void addFavorite(SonosTrack sonosTrack) {

        cancelExplorerTask();

        // The favourite is added on the coordinator; the list on screen is not refreshed
        // afterwards.
        addFavoriteTask = new ExecuteWSTask<>(new WSAddFavoriteRequest(getCoordinatorKey(), sonosTrack));

        addFavoriteTask.execute();
    }

    public void deleteFavorite(SonosTrack sonosTrack) {

        cancelExplorerTask();

        // As with addFavorite, the list on screen is left unchanged after the request.
        deleteFavoriteTask = new ExecuteWSTask<>(new WSDeleteFavoriteRequest(getCoordinatorKey(), sonosTrack));

        deleteFavoriteTask.execute();
    }

    // Currently has no effect
    private void checkFullscreen() {

        if (getActivity() != null && getDialog() == null) {
            return;
        }
    }
}
