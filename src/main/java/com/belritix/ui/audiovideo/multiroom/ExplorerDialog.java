/*
 * Displays a paged, tappable explorer of the music sources and media of one multiroom coordinator,
 * shown either as a floating dialog or embedded in an activity. It observes the MultiroomData
 * singleton. Setting the coordinator key registers that observer and starts loading capabilities,
 * the explorer list and search criteria. MultiroomDataLoader fetches anything not yet cached, and
 * the resulting notifications re-render on the main thread. Navigation follows one of two schemes,
 * picked by the device's BROWSE_BACK capability: with it, only the current source and container
 * are kept and the device is asked to step back; without it, a local stack of source, container
 * and search entries decides what to load. Taps descend, start playback, or open an options list
 * whose choices run web-service tasks, each first cancelling any unfinished earlier task.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;

import core.LocaleManager;

import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.audiovideo.multiroom.request.AddMediaToFavoritesRequest;
import data.audiovideo.multiroom.request.AddMediaToQueueRequest;
import data.audiovideo.multiroom.request.BrowseRequest;
import data.audiovideo.multiroom.request.DeletePlaylistRequest;
import data.audiovideo.multiroom.request.PlayInputRequest;
import data.audiovideo.multiroom.request.PlayRadioStationRequest;
import data.audiovideo.multiroom.request.RemoveMediaFromFavoritesRequest;
import data.audiovideo.multiroom.request.RenamePlaylistRequest;
import data.request.ExecuteWSTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.audiovideo.multiroom.AddTypeEnum;
import model.audiovideo.multiroom.BrowseHistoryDescriptor;
import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;
import model.audiovideo.multiroom.MediaTypeEnum;
import model.audiovideo.multiroom.MultiroomOptionalActionEnum;
import model.audiovideo.multiroom.MusicSourceDescriptor;
import model.audiovideo.multiroom.SearchCriteriaDescriptor;
import model.audiovideo.multiroom.SearchCriteriaTypeEnum;
import model.audiovideo.multiroom.SourceTypeEnum;

import ws.WSRequest;

/**
 * Implements Observer so that MultiroomData notifications reach update(). getDialog() is null when
 * the fragment is embedded rather than shown as a dialog, and several methods branch on that.
 */
public class ExplorerDialog extends DialogFragment implements Observer {
    // keys
    private String device_key;
    /**
     * Read from the CHECK_FULLSCREEN argument in onCreateView, defaulting to false when the
     * argument is absent.
     */
    private boolean checkFullScreen;

    // global
    private boolean isBackMode;
    /**
     * Set when a searchable media item is tapped. In browse-back mode it makes loadDataExplorer
     * send the search box text with loadBrowse. The home and back buttons clear it.
     */
    private boolean isSearchMode;
    final boolean footerActionBarEnabled = false;

    /**
     * Copied from the device capabilities in loadData. It stays false until those capabilities are
     * cached, so the first render after attaching uses the history-stack path.
     */
    private boolean isBrowseBackEnabled;
    /**
     * Null means no filter is chosen. onDataSearchCriteriaUpdated clears it when the current
     * source does not offer it, then picks a default.
     */
    private SearchCriteriaTypeEnum currentSearchFilterType = null;
    /**
     * Paging offset passed to every loaded check and load request. Navigation resets it to 0, and
     * the adapter's load-more callback advances it.
     */
    private int currentStartIndex = 0;
    /**
     * Null means the source list is shown. Changed only through setCurrentSourceId, which also
     * clears currentContainerId and refreshes the search criteria.
     */
    private String currentSourceId = null;
    /**
     * Id of the first PLAYLIST source in the source list. It is captured only in the browse-back
     * branch of onDataExplorerUpdated, and addToPlaylist browses it to list the playlists.
     */
    private String currentPlaylistSourceId = null;
    /**
     * Container used in browse-back mode by loadBrowse and by the play and queue requests. Every
     * call to setCurrentSourceId resets it to null.
     */
    private String currentContainerId = null;
    /**
     * Key of the observed coordinator. Null means detached: loadData and loadDataSearchCriteria
     * return early, and loadDataExplorer empties the list.
     */
    private String mCoordinatorKey;
    /**
     * Navigation stack used when browse-back is off. The last entry is the view being shown.
     * Entries are SOURCE (source, null container), CONTAINER (source, container) or SEARCH
     * (source, criteria, keyword).
     */
    private ArrayList<BrowseHistoryDescriptor> browseHistory = new ArrayList<>();
    // Views
    private Button bValid;
    private Button bCancel;
    private TextView tvTitle;
    private ProgressBar loadingIcon;
    private ViewGroup vgContentContainer;
    private ImageView ivBack, ivExplorerBack, ivExplorerHome, ivSearch;
    private EditText tvSearch;
    private LinearLayout llSearchContainer;
    private Button bSearchFilterArtiste;
    private Button bSearchFilterPiste;
    private Button bSearchFilterAlbum;
    private Button bSearchFilterStation;
    private View vSearchFilterSeparator0;
    private View vSearchFilterSeparator1;
    private View vSearchFilterSeparator2;
    /**
     * Set to null in onDestroyView. onDataExplorerUpdated and the posted reload check for null so
     * they do nothing after teardown.
     */
    private ExplorerAdapter explorerAdapter;
    private RecyclerView rvExplorer;
    private RecyclerView.LayoutManager mExplorerLayoutManager;
    /**
     * Only one listener is held; a later call to setOnDismissListener replaces it.
     */
    private OnDismissListener listener;
    // Tasks
    private ExecuteWSTask<String> listenEntryStreamTask;
    private ExecuteWSTask<ArrayList<IBrowsable>> browsePlaylistTask;
    private ExecuteWSTask<String> addMediaToQueueTask;
    private ExecuteWSTask<String> addFavoriteTask;
    private ExecuteWSTask<String> deleteFavoriteTask;
    private ExecuteWSTask<String> renamePlaylistTask;
    private ExecuteWSTask<String> deletePlaylistTask;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments are supplied through newInstance instead.
     */
    public ExplorerDialog() {
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    // Factory static method
    public static ExplorerDialog newInstance(String deviceKey, boolean checkFullscreen) {
        // The arguments bundle travels with the fragment across re-creation and is read back in
        // onCreateView under the same two keys.
        ExplorerDialog fragment = new ExplorerDialog();

        // Supply deviceKey as an argument.
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        args.putBoolean("CHECK_FULLSCREEN", checkFullscreen);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @TargetApi(value = 11)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style and theme are applied only on API 11 and above, and must be set in onCreate,
        // before the dialog is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.Belritix_Dialog;
            setStyle(style, theme);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, so it is done
        // here, right after the base dialog is built and before any view is attached.
        Dialog dialogFloat = super.onCreateDialog(savedInstanceState);

        // Request a window without title
        dialogFloat.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow();
        }

        return dialogFloat;
    }

    /**
     * Reads the arguments, inflates the layout, finds every view and wires every listener, then
     * calls setCoordinatorKey last. The loading it starts touches ivExplorerHome, ivSearch and the
     * adapter, so those must already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside the dialog cancels it, which ends in onDismiss and the external
        // listener.
        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        device_key = getArguments().getString("DEVICE_KEY");
        checkFullScreen = getArguments().getBoolean("CHECK_FULLSCREEN", false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.multiroom_explorer_dialog_fragment, container, false);

        // When embedded there is no dialog window, so the root view gets an explicit background.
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
        llSearchContainer = (LinearLayout) view.findViewById(R.id.llSearchContainer);
        bSearchFilterArtiste = (Button) view.findViewById(R.id.bSearchFilterArtiste);
        bSearchFilterPiste = (Button) view.findViewById(R.id.bSearchFilterPiste);
        bSearchFilterAlbum = (Button) view.findViewById(R.id.bSearchFilterAlbum);
        bSearchFilterStation = (Button) view.findViewById(R.id.bSearchFilterStation);
        vSearchFilterSeparator0 = view.findViewById(R.id.vSearchFilterSeparator0);
        vSearchFilterSeparator1 = view.findViewById(R.id.vSearchFilterSeparator1);
        vSearchFilterSeparator2 = view.findViewById(R.id.vSearchFilterSeparator2);
        tvSearch = (EditText) view.findViewById(R.id.tvSearch);
        ivExplorerBack = (ImageView) view.findViewById(R.id.ivExplorerBack);
        ivExplorerHome = (ImageView) view.findViewById(R.id.ivExplorerHome);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);

        rvExplorer = (RecyclerView) view.findViewById(R.id.rvExplorer);
        // Vertical list that is not reversed; the adapter below supplies the rows.
        mExplorerLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        rvExplorer.setLayoutManager(mExplorerLayoutManager);
        explorerAdapter = new ExplorerAdapter();
        // Routes a tap by the item's class and flags: browsable sources and media descend,
        // playable media play or open options, and searchable media switch to search mode.
        explorerAdapter.setOnItemClickListener(new ExplorerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                IBrowsable ibrowsable = explorerAdapter.getItem(position);
                // A source tile either opens when browsable or, if it is not browsable and is an
                // INPUT, starts playing that input. Any other non-browsable source is ignored.
                if (ibrowsable instanceof MusicSourceDescriptor) {
                    if (ibrowsable.isBrowsable()) {
                        setCurrentSourceId(ibrowsable.getId());

                        // setCurrentSourceId has already replaced the source and cleared the
                        // container, so the unload drops cached browse results for the newly
                        // chosen source and a null container, forcing a fresh fetch.
                        if (!isBrowseBackEnabled) {
                            BrowseHistoryDescriptor browseDescriptor = new BrowseHistoryDescriptor(ibrowsable.getId(), null, BrowseHistoryDescriptor.BrowseHistoryTypeEnum.SOURCE);
                            browseHistory.add(browseDescriptor);
                        } else {
                            MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, currentContainerId);
                        }

                        // Each new level starts at the first page.
                        currentStartIndex = 0;
                        loadDataExplorer();
                    } else {
                        if (((MusicSourceDescriptor) ibrowsable).getType() == SourceTypeEnum.INPUT) {
                            // Appel du listen_entry_stream
                            playInput(ibrowsable);
                        }
                    }
                } else if (ibrowsable instanceof MediaDescriptor) {
                    MediaDescriptor mediaDescriptor = (MediaDescriptor) ibrowsable;

                    if (mediaDescriptor.isBrowsable()) {
                        // A media item of type SOURCE is handled like a source tile, but the
                        // browse-back unload passes a null container explicitly.
                        if (mediaDescriptor.getType() == MediaTypeEnum.SOURCE) {
                            setCurrentSourceId(ibrowsable.getId());

                            if (!isBrowseBackEnabled) {
                                BrowseHistoryDescriptor browseDescriptor = new BrowseHistoryDescriptor(ibrowsable.getId(), null, BrowseHistoryDescriptor.BrowseHistoryTypeEnum.SOURCE);
                                browseHistory.add(browseDescriptor);
                            } else {
                                MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);
                            }
                        } else {
                            // Opening a container: without browse-back a CONTAINER entry is pushed
                            // under the current source; with browse-back the container is
                            // remembered and the current source's cached browse is dropped, so
                            // loadDataExplorer sends a fresh loadBrowse carrying that container.
                            if (!isBrowseBackEnabled) {
                                BrowseHistoryDescriptor browseDescriptor = new BrowseHistoryDescriptor(currentSourceId, mediaDescriptor.getId(), BrowseHistoryDescriptor.BrowseHistoryTypeEnum.CONTAINER);
                                browseHistory.add(browseDescriptor);
                            } else {
                                currentContainerId = mediaDescriptor.getId();
                                MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);
                            }
                        }

                        currentStartIndex = 0;
                        loadDataExplorer();
                    } else if (mediaDescriptor.isPlayable()) {
                        // INPUT and STATION items start at once; any other playable item opens the
                        // options list instead of playing straight away.
                        if (mediaDescriptor.getType() == MediaTypeEnum.INPUT)
                            playInput(ibrowsable);
                        else if (mediaDescriptor.getType() == MediaTypeEnum.STATION)
                            playRadioStation(mediaDescriptor);
                        else
                            showDialogOptions(mediaDescriptor);
                    } else if (mediaDescriptor.isSearchable()) {
                        // The unload uses the source before the container changes, so the next
                        // load does not reuse the cached list.
                        MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);

                        currentContainerId = mediaDescriptor.getId();
                        currentStartIndex = 0;
                        // isSearchMode must be set before loading so loadDataExplorer takes its
                        // search branch. While the search box is empty, that branch requests
                        // nothing, and the panel is then opened for typing.
                        isSearchMode = true;
                        loadDataExplorer();
                        showSearchContainer();
                    }
                }
            }
        });
        // A long press opens options only for playable items or playlists, without descending, so
        // a browsable playlist can still be queued, renamed or deleted.
        explorerAdapter.setOnItemLongClickListener(new ExplorerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                IBrowsable ibrowsable = explorerAdapter.getItem(position);
                if (ibrowsable instanceof MediaDescriptor) {
                    MediaDescriptor mediaDescriptor = (MediaDescriptor) ibrowsable;

                    if (mediaDescriptor.isPlayable() || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST) {
                        showDialogOptions(mediaDescriptor);
                    }
                }
            }
        });
        // The adapter hands over the next start index. All the loaded checks take the start index
        // too, so each page is checked and requested on its own.
        explorerAdapter.setOnLoadMoreRequestListener(new ExplorerAdapter.OnLoadMoreRequestListener() {
            @Override
            public void onloadMore(int startIndex) {
                currentStartIndex = startIndex;
                loadDataExplorer();
            }
        });

        rvExplorer.setLayoutManager(mExplorerLayoutManager);
        rvExplorer.setAdapter(explorerAdapter);


        if (bValid != null) {
            // toUpperCase() without arguments uses the JVM default locale.
            bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
        }

        if (bCancel != null) {
            bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());
        }

        // As a dialog it dismisses itself; embedded, it hands the back press to the host activity.
        ivBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getDialog() != null)
                            getDialog().dismiss();
                        else if (getActivity() != null) {
                            checkFullscreen();
                            getActivity().onBackPressed();
                        }
                    }
                }
        );

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-MUSIC}", inflater.getContext()));

        // Home returns to the source list. loadData makes this button visible only in browse-back
        // mode.
        ivExplorerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to the source list
                MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);

                currentStartIndex = 0;
                isBackMode = false;
                isSearchMode = false;
                // Clearing the source also hides the search icon and panel through
                // loadDataSearchCriteria.
                setCurrentSourceId(null);
                loadDataExplorer();
            }
        });
        // Back closes the search panel first. It then asks the device to step back, or pops the
        // local history stack when browse-back is off.
        ivExplorerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llSearchContainer.getVisibility() == View.VISIBLE)
                    hideSearchContainer();

                if (isBrowseBackEnabled) {
                    MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);

                    // Calls loadDataExplorer(true) directly, because the no-argument overload
                    // would reset isBackMode. The flag lets onDataExplorerUpdated fall back to the
                    // source list if the device answers with an empty list.
                    currentStartIndex = 0;
                    isBackMode = true;
                    isSearchMode = false;
                    loadDataExplorer(true);
                } else {
                    // Example: history [SOURCE s, CONTAINER c]. One press pops c and reloads s
                    // from the new top entry. A second press empties the stack, clears the source
                    // and shows the source list. With an empty stack the press does nothing.
                    if (browseHistory.size() > 0) {
                        browseHistory.remove(browseHistory.size() - 1);
                        currentStartIndex = 0;

                        if (browseHistory.size() == 0) {
                            setCurrentSourceId(null);
                        }

                        loadDataExplorer();
                    }
                }
            }
        });
        // Toggles the search panel; hiding it leaves the typed text in place.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llSearchContainer.getVisibility() != View.VISIBLE)
                    showSearchContainer();
                else
                    hideSearchContainer();
            }
        });
        bSearchFilterArtiste.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SEARCH-CRITERIA-TYPE-ARTIST}", inflater.getContext()));
        bSearchFilterPiste.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SEARCH-CRITERIA-TYPE-TRACK}", inflater.getContext()));
        bSearchFilterAlbum.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SEARCH-CRITERIA-TYPE-ALBUM}", inflater.getContext()));
        bSearchFilterStation.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SEARCH-CRITERIA-TYPE-STATION}", inflater.getContext()));
        // Each filter button records its type, recolors the four buttons, then runs the search if
        // the box holds text.
        bSearchFilterArtiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSearchFilterType = SearchCriteriaTypeEnum.ARTIST;
                checkSearchFilterText();
                doSearchFilter();
            }
        });
        bSearchFilterPiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSearchFilterType = SearchCriteriaTypeEnum.TRACK;
                checkSearchFilterText();
                doSearchFilter();
            }
        });
        bSearchFilterAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSearchFilterType = SearchCriteriaTypeEnum.ALBUM;
                checkSearchFilterText();
                doSearchFilter();
            }
        });
        bSearchFilterStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSearchFilterType = SearchCriteriaTypeEnum.STATION;
                checkSearchFilterText();
                doSearchFilter();
            }
        });
        tvSearch.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-DUNE-SEARCH}", inflater.getContext()));
        // The IME search key runs the same search. Returning its result consumes the key only when
        // a search actually started.
        tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent mEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return doSearchFilter();
                }

                return false;
            }
        });

        // load data
        setCoordinatorKey(device_key);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow();
        }

    }

    private void checkResizeDialog() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Calculer la hauteur de l'actionBar
            int actionBarHeight = 0;
            final TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            getDialog().getWindow();

            float density = getResources().getDisplayMetrics().density;
            int pixelHeight = getResources().getDisplayMetrics().heightPixels;

        }
    }

    private void checkResizeFragment(View view) {
        if (view != null) {
            // Content container fills the space below the header
            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newLayoutParams.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);
            vgContentContainer.setLayoutParams(newLayoutParams);
        }
    }

    /**
     * Detaching the key first removes the observer, and its loadDataExplorer call empties the
     * still-present adapter. The adapter and layout manager are released afterwards.
     */
    @Override
    public void onDestroyView() {
        setCoordinatorKey(null);

        if (rvExplorer != null) {
            // Removing the adapter from the RecyclerView drops its row views before the references
            // are cleared.
            rvExplorer.setItemAnimator(null);
            rvExplorer.setAdapter(null);
            rvExplorer = null;
        }

        // Later callbacks, such as a posted reload, check this field for null and stop.
        explorerAdapter = null;
        mExplorerLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class finishes dismissal before the external listener is told.
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDismiss();
        }
    }

    // Observer
    public String getCoordinatorKey() {
        return mCoordinatorKey;
    }

    /**
     * Setting the same non-null key again returns without reloading. Otherwise the observer moves
     * to the new key, and all three loads run even for a null key: loadData and
     * loadDataSearchCriteria then return at once, while loadDataExplorer empties the list.
     */
    public void setCoordinatorKey(String sConductorKey) {
        if (mCoordinatorKey != null && mCoordinatorKey.equals(sConductorKey))
            return;

        if (mCoordinatorKey != null) // Supprimer l'observer
            MultiroomData.getInstance().deleteObserver(ExplorerDialog.this);

        mCoordinatorKey = sConductorKey;

        if (mCoordinatorKey != null) // Ajout d'un nouvel observer
            MultiroomData.getInstance().addObserver(ExplorerDialog.this);

        // charger les données
        loadData();
        loadDataExplorer();
        loadDataSearchCriteria();
    }

    /**
     * When the capabilities are cached, it reads BROWSE_BACK, shows the home button only in that
     * mode, and refreshes the explorer through update. Otherwise it asks the loader for them, and
     * a later DATA_CHANGED notification calls this method again through update.
     */
    private void loadData() {
        if (getCoordinatorKey() == null)
            return;

        if (MultiroomDataLoader.getInstance().isCapabilitiesLoaded(getCoordinatorKey())) {
            // Récupérer les capacités du device audio
            isBrowseBackEnabled = MultiroomData.getInstance().getCapabilities(getCoordinatorKey()).isOptionalActionEnabled(MultiroomOptionalActionEnum.BROWSE_BACK);
            ivExplorerHome.setVisibility(isBrowseBackEnabled ? View.VISIBLE : View.GONE);
            // Passing EXPLORER_DATA_CHANGED on the main thread calls loadDataExplorer directly.
            // The observable argument is not used.
            update(null, MultiroomData.EXPLORER_DATA_CHANGED);
        } else {
            MultiroomDataLoader.getInstance().loadCapabilities(getCoordinatorKey());
        }
    }

    /**
     * Maps each notification value to its loader method. Notifications may come from any thread,
     * so calls made off the main thread are posted to the main looper, because each loader touches
     * views.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data.equals(MultiroomData.DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                loadData();
            else {
                // Post en UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        }

        if (data != null && data.equals(MultiroomData.EXPLORER_DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                loadDataExplorer();
            else {
                // Post en UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadDataExplorer();
                    }
                });
            }
        }

        if (data != null && data.equals(MultiroomData.SEARCH_CRITERIA_DATA_CHANGED)) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                loadDataSearchCriteria();
            else {
                // Post en UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadDataSearchCriteria();
                    }
                });
            }
        }
    }

    /**
     * Any forward navigation clears isBackMode, so the empty-list fallback applies only to the
     * first load after a back press.
     */
    private void loadDataExplorer() {
        isBackMode = false;
        loadDataExplorer(false);
    }

    /**
     * Works on a cache-or-fetch rule: if the loader reports the data as loaded, it renders at once
     * through onDataExplorerUpdated; otherwise it requests it, and the EXPLORER_DATA_CHANGED
     * notification re-enters here to render.
     */
    private void loadDataExplorer(boolean isBack) {
        if (getCoordinatorKey() == null) {
            if (explorerAdapter != null) {
                explorerAdapter.setCompleted(true);
                explorerAdapter.setList(null);
            }
            return;
        }

        // In browse-back mode the loaded checks pass a null container, so the cache is keyed by
        // source alone, while the request itself carries the current container and the back flag.
        if (isBrowseBackEnabled) {
            if (currentSourceId == null) {
                if (MultiroomDataLoader.getInstance().isSourceListLoaded(getCoordinatorKey(), null))
                    onDataExplorerUpdated();
                else
                    MultiroomDataLoader.getInstance().loadSourceList(getCoordinatorKey(), null);
            } else {
                if (isSearchMode) {
                    if (MultiroomDataLoader.getInstance().isBrowseLoaded(getCoordinatorKey(), currentSourceId, null, currentStartIndex))
                        onDataExplorerUpdated();
                    else {
                        // With an empty search box nothing is requested and the list keeps its
                        // current contents.
                        if (!TextUtils.isEmpty(tvSearch.getText()))
                            MultiroomDataLoader.getInstance().loadBrowse(getCoordinatorKey(), currentSourceId, currentContainerId, currentStartIndex, isBrowseBackEnabled, isBack, isSearchMode, tvSearch.getText().toString().trim());
                    }
                } else {
                    if (MultiroomDataLoader.getInstance().isBrowseLoaded(getCoordinatorKey(), currentSourceId, null, currentStartIndex))
                        onDataExplorerUpdated();
                    else
                        MultiroomDataLoader.getInstance().loadBrowse(getCoordinatorKey(), currentSourceId, currentContainerId, currentStartIndex, isBrowseBackEnabled, isBack);
                }
            }
        } else {
            // History mode: the top entry decides what to load. A SEARCH entry uses its criteria
            // id and keyword; any other entry browses its container, which is null for a SOURCE
            // entry.
            if (browseHistory.size() == 0) {
                if (MultiroomDataLoader.getInstance().isSourceListLoaded(getCoordinatorKey(), null))
                    onDataExplorerUpdated();
                else
                    MultiroomDataLoader.getInstance().loadSourceList(getCoordinatorKey(), null);
            } else {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                // This also clears currentContainerId and refreshes the search criteria, each time
                // the top entry is read.
                setCurrentSourceId(browseHistoryDescriptor.getSourceId());

                if (browseHistoryDescriptor.getType() == BrowseHistoryDescriptor.BrowseHistoryTypeEnum.SEARCH) {
                    String searchCriteriaId = browseHistoryDescriptor.getSearchCriteria().getId();
                    String keyword = browseHistoryDescriptor.getKeyword();

                    if (MultiroomDataLoader.getInstance().isSearchLoaded(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword, currentStartIndex))
                        onDataExplorerUpdated();
                    else
                        MultiroomDataLoader.getInstance().loadSearch(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword, currentStartIndex);
                } else {
                    String containerId = browseHistoryDescriptor.getContainerId();

                    if (MultiroomDataLoader.getInstance().isBrowseLoaded(getCoordinatorKey(), currentSourceId, containerId, currentStartIndex))
                        onDataExplorerUpdated();
                    else
                        MultiroomDataLoader.getInstance().loadBrowse(getCoordinatorKey(), currentSourceId, containerId, currentStartIndex);
                }
            }
        }
    }

    /**
     * Drops the cached results for the top history entry, resets to the first page and loads
     * again. It does nothing while history is empty. Callers must ensure explorerAdapter is not
     * null; postReloadDataExplorer checks it.
     */
    private void reloadDataExplorer() {
        if (getCoordinatorKey() == null) {
            explorerAdapter.setCompleted(true);
            explorerAdapter.setList(null);
            return;
        }

        if (browseHistory.size() > 0) {
            BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
            setCurrentSourceId(browseHistoryDescriptor.getSourceId());

            if (browseHistoryDescriptor.getType() == BrowseHistoryDescriptor.BrowseHistoryTypeEnum.SEARCH) {
                String searchCriteriaId = browseHistoryDescriptor.getSearchCriteria().getId();
                String keyword = browseHistoryDescriptor.getKeyword();

                // Unload existing search
                currentStartIndex = 0;
                MultiroomDataLoader.getInstance().unloadSearch(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword);
            } else {
                String containerId = browseHistoryDescriptor.getContainerId();

                // Unload existing browse
                currentStartIndex = 0;
                MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, containerId);
            }

            loadDataExplorer();
        }
    }

    /**
     * Used by the response listeners: posting moves the reload onto the main thread, and the null
     * check skips it once the view is gone.
     */
    private void postReloadDataExplorer() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (explorerAdapter != null)
                    reloadDataExplorer();
            }
        });
    }

    /**
     * Renders from MultiroomData only when the loader reports the current request as loaded.
     * Otherwise it leaves the list alone until a later notification.
     */
    private void onDataExplorerUpdated() {
        if (explorerAdapter == null)
            return;

        if (isBrowseBackEnabled) {
            if (currentSourceId == null) {
                if (MultiroomDataLoader.getInstance().isSourceListLoaded(getCoordinatorKey(), null)) {
                    // Récupération du playlist sourceId
                    currentPlaylistSourceId = null;
                    List<IBrowsable> dataList = MultiroomData.getInstance().getSourceList(getCoordinatorKey(), null);
                    if (dataList != null) {
                        for (IBrowsable ibrowsable : dataList) {
                            if (ibrowsable instanceof MusicSourceDescriptor && (((MusicSourceDescriptor) ibrowsable).getType() == SourceTypeEnum.PLAYLIST)) {
                                currentPlaylistSourceId = ibrowsable.getId();
                                break;
                            }
                        }
                    }
                    explorerAdapter.setCompleted(true);
                    explorerAdapter.setList(dataList);
                }
            } else {
                if (MultiroomDataLoader.getInstance().isBrowseLoaded(getCoordinatorKey(), currentSourceId, null, currentStartIndex)) {
                    List<IBrowsable> dataList = MultiroomData.getInstance().browse(getCoordinatorKey(), currentSourceId, null);

                    // Automatic back
                    if (isBackMode && (dataList == null || dataList.size() == 0)) {
                        MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);

                        // Reload Source List
                        currentStartIndex = 0;
                        setCurrentSourceId(null);
                        loadDataExplorer();
                    } else {
                        // Completion comes from the loader, so the adapter knows whether to ask
                        // for another page.
                        explorerAdapter.setCompleted(MultiroomDataLoader.getInstance().isBrowseCompleted(getCoordinatorKey(), currentSourceId, null));
                        explorerAdapter.setList(dataList);
                    }
                }
            }

            // Reset here too, so a later notification-driven render cannot repeat the fallback.
            isBackMode = false;
        } else {
            if (browseHistory.size() == 0) {
                if (MultiroomDataLoader.getInstance().isSourceListLoaded(getCoordinatorKey(), null)) {
                    explorerAdapter.setCompleted(true);
                    explorerAdapter.setList(MultiroomData.getInstance().getSourceList(getCoordinatorKey(), null));
                }
            } else {
                // Reads the same top entry as loadDataExplorer, so what is shown always matches
                // what was requested.
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                setCurrentSourceId(browseHistoryDescriptor.getSourceId());

                if (browseHistoryDescriptor.getType() == BrowseHistoryDescriptor.BrowseHistoryTypeEnum.SEARCH) {
                    String searchCriteriaId = browseHistoryDescriptor.getSearchCriteria().getId();
                    String keyword = browseHistoryDescriptor.getKeyword();

                    if (MultiroomDataLoader.getInstance().isSearchLoaded(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword, currentStartIndex)) {
                        explorerAdapter.setCompleted(MultiroomDataLoader.getInstance().isSearchCompleted(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword));
                        explorerAdapter.setList(MultiroomData.getInstance().search(getCoordinatorKey(), currentSourceId, searchCriteriaId, keyword));
                    }
                } else {
                    String containerId = browseHistoryDescriptor.getContainerId();

                    if (MultiroomDataLoader.getInstance().isBrowseLoaded(getCoordinatorKey(), currentSourceId, containerId, currentStartIndex)) {
                        explorerAdapter.setCompleted(MultiroomDataLoader.getInstance().isBrowseCompleted(getCoordinatorKey(), currentSourceId, containerId));
                        explorerAdapter.setList(MultiroomData.getInstance().browse(getCoordinatorKey(), currentSourceId, containerId));
                    }
                }
            }
        }
    }

    /**
     * With no source it hides the search controls directly. Otherwise the criteria follow the same
     * cache-or-fetch rule, with SEARCH_CRITERIA_DATA_CHANGED bringing the result back.
     */
    private void loadDataSearchCriteria() {
        if (getCoordinatorKey() == null)
            return;

        if (currentSourceId == null) {
            onDataSearchCriteriaUpdated();
            return;
        }

        if (MultiroomDataLoader.getInstance().isSearchCriteriaLoaded(getCoordinatorKey(), currentSourceId))
            onDataSearchCriteriaUpdated();
        else
            MultiroomDataLoader.getInstance().loadSearchCriteria(getCoordinatorKey(), currentSourceId);
    }

    /**
     * In browse-back mode every filter button and separator is hidden and ivSearch is left as it
     * is, because search text is sent along with loadBrowse. Otherwise the buttons shown follow
     * the criteria types that the source offers.
     */
    private void onDataSearchCriteriaUpdated() {
        if (currentSourceId == null) {
            ivSearch.setVisibility(View.GONE);
            hideSearchContainer();
            return;
        }

        if (isBrowseBackEnabled) {
            bSearchFilterArtiste.setVisibility(View.GONE);
            bSearchFilterPiste.setVisibility(View.GONE);
            bSearchFilterAlbum.setVisibility(View.GONE);
            bSearchFilterStation.setVisibility(View.GONE);
            vSearchFilterSeparator0.setVisibility(View.GONE);
            vSearchFilterSeparator1.setVisibility(View.GONE);
            vSearchFilterSeparator2.setVisibility(View.GONE);
        } else {
            List<SearchCriteriaDescriptor> searchCriteriaDescriptorList = MultiroomData.getInstance().getSearchCriteriaList(getCoordinatorKey(), currentSourceId);
            if (searchCriteriaDescriptorList == null || searchCriteriaDescriptorList.size() == 0) {
                ivSearch.setVisibility(View.GONE);
                hideSearchContainer();
            } else {
                boolean artistFound = false, trackFound = false, albumFound = false, stationFound = false;

                // Entries with a null type are skipped, and any type other than the four handled
                // by the switch is ignored.
                for (SearchCriteriaDescriptor searchCriteriaDescriptor : searchCriteriaDescriptorList) {
                    if (searchCriteriaDescriptor.getType() == null)
                        continue;

                    switch (searchCriteriaDescriptor.getType()) {
                        case ALBUM:
                            albumFound = true;
                            break;
                        case ARTIST:
                            artistFound = true;
                            break;
                        case TRACK:
                            trackFound = true;
                            break;
                        case STATION:
                            stationFound = true;
                            break;
                    }
                }

                // Controle si le filtre correspond à la nouvelle source
                if ((currentSearchFilterType == SearchCriteriaTypeEnum.ARTIST && !artistFound)
                        || (currentSearchFilterType == SearchCriteriaTypeEnum.ALBUM && !albumFound)
                        || (currentSearchFilterType == SearchCriteriaTypeEnum.TRACK && !trackFound)
                        || (currentSearchFilterType == SearchCriteriaTypeEnum.STATION && !stationFound))
                    currentSearchFilterType = null;

                if (currentSearchFilterType == null) {
                    if (trackFound)
                        currentSearchFilterType = SearchCriteriaTypeEnum.TRACK;
                    else if (artistFound)
                        currentSearchFilterType = SearchCriteriaTypeEnum.ARTIST;
                    else if (albumFound)
                        currentSearchFilterType = SearchCriteriaTypeEnum.ALBUM;
                    else if (stationFound)
                        currentSearchFilterType = SearchCriteriaTypeEnum.STATION;

                    // Recoloring runs only when a default was chosen. If none of the four types is
                    // offered, the filter stays null.
                    checkSearchFilterText();
                }

                ivSearch.setVisibility(View.VISIBLE);
                bSearchFilterArtiste.setVisibility(artistFound ? View.VISIBLE : View.GONE);
                bSearchFilterAlbum.setVisibility(albumFound ? View.VISIBLE : View.GONE);
                bSearchFilterPiste.setVisibility(trackFound ? View.VISIBLE : View.GONE);
                bSearchFilterStation.setVisibility(stationFound ? View.VISIBLE : View.GONE);
                // The separators imply the button order artist, album, track, station. Example:
                // with only artist and station offered, separator0 shows and separators 1 and 2
                // stay hidden, leaving one line between the two buttons.
                vSearchFilterSeparator0.setVisibility(artistFound && (albumFound || trackFound || stationFound) ? View.VISIBLE : View.GONE);
                vSearchFilterSeparator1.setVisibility(albumFound && (trackFound || stationFound) ? View.VISIBLE : View.GONE);
                vSearchFilterSeparator2.setVisibility(trackFound && stationFound ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns the first criteria entry whose type matches the current filter, or the first entry
     * of any type when no filter is set. It returns null with no source, an empty or missing list,
     * or no match.
     */
    private SearchCriteriaDescriptor getCurrentSearchCriteriaDescriptor() {
        if (currentSourceId == null)
            return null;

        List<SearchCriteriaDescriptor> searchCriteriaDescriptorList = MultiroomData.getInstance().getSearchCriteriaList(getCoordinatorKey(), currentSourceId);
        if (searchCriteriaDescriptorList == null || searchCriteriaDescriptorList.size() == 0)
            return null;

        // Recherche du filtre par défaut
        SearchCriteriaDescriptor searchCriteriaDescriptorFound = null;
        for (SearchCriteriaDescriptor searchCriteriaDescriptor : searchCriteriaDescriptorList) {
            if (currentSearchFilterType == null || searchCriteriaDescriptor.getType() == currentSearchFilterType) {
                searchCriteriaDescriptorFound = searchCriteriaDescriptor;
                break;
            }
        }

        return searchCriteriaDescriptorFound;
    }

    /**
     * Every task of any kind that has not finished is cancelled with interruption allowed. Tasks
     * never created, or already finished, are skipped.
     */
    private void cancelExplorerTask() {
        if (listenEntryStreamTask != null && listenEntryStreamTask.getStatus() != AsyncTask.Status.FINISHED) {
            listenEntryStreamTask.cancel(true);
        }

        if (browsePlaylistTask != null && browsePlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            browsePlaylistTask.cancel(true);
        }

        if (addMediaToQueueTask != null && addMediaToQueueTask.getStatus() != AsyncTask.Status.FINISHED) {
            addMediaToQueueTask.cancel(true);
        }

        if (addFavoriteTask != null && addFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            addFavoriteTask.cancel(true);
        }

        if (deleteFavoriteTask != null && deleteFavoriteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteFavoriteTask.cancel(true);
        }

        if (renamePlaylistTask != null && renamePlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            renamePlaylistTask.cancel(true);
        }

        if (deletePlaylistTask != null && deletePlaylistTask.getStatus() != AsyncTask.Status.FINISHED) {
            deletePlaylistTask.cancel(true);
        }
    }

    /**
     * Every call clears the container, even when the id is unchanged, then reloads the search
     * criteria for the new source.
     */
    private synchronized void setCurrentSourceId(String currentSourceId) {
        this.currentSourceId = currentSourceId;
        this.currentContainerId = null;

        loadDataSearchCriteria();
    }

    /**
     * Builds two parallel lists: stable action keys and localized labels. The tapped row index
     * picks the key back out. Media that is a station, or that carries an authorized add-type
     * list, gets only its authorized queue actions; any other media gets play-now alone.
     */
    private void showDialogOptions(final MediaDescriptor media) {
        if (media == null)
            return;

        final List<String> itemKeys = new ArrayList<>();
        List<String> itemValues = new ArrayList<>();

        if (media.getType() == MediaTypeEnum.STATION || media.getAuthorizedAddTypes() != null) {
            if (media.isAuthorizedAddType(AddTypeEnum.PLAY_NOW)) {
                itemKeys.add(AddTypeEnum.PLAY_NOW.toString());
                itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-TYPE-PLAY-NOW}", getActivity()));
            }
            if (media.isAuthorizedAddType(AddTypeEnum.PLAY_NEXT)) {
                itemKeys.add(AddTypeEnum.PLAY_NEXT.toString());
                itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-TYPE-PLAY-NEXT}", getActivity()));
            }
            if (media.isAuthorizedAddType(AddTypeEnum.ADD_TO_END)) {
                itemKeys.add(AddTypeEnum.ADD_TO_END.toString());
                itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-TYPE-ADD-TO-END}", getActivity()));
            }
            if (media.isAuthorizedAddType(AddTypeEnum.REPLACE_AND_PLAY)) {
                itemKeys.add(AddTypeEnum.REPLACE_AND_PLAY.toString());
                itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-TYPE-REPLACE-AND-PLAY}", getActivity()));
            }
            if (media.isAuthorizedAddType(AddTypeEnum.ADD_TO_PLAYLIST)) {
                itemKeys.add(AddTypeEnum.ADD_TO_PLAYLIST.toString());
                itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-ADD-LIST}", getActivity()));
            }
        } else {
            itemKeys.add(AddTypeEnum.PLAY_NOW.toString());
            itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-ADD-TYPE-PLAY-NOW}", getActivity()));
        }

        // Favorite and playlist actions use keys that must match the strings compared in the click
        // handler below.
        if (media.isAddableToFavorites()) {
            itemKeys.add("ADD_FAVORITE");
            itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-ADD-FAVORITE}", getActivity()));
        }

        if (media.isDeletableFromFavorites()) {
            itemKeys.add("DELETE_FAVORITE");
            itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-DELETE-FAVORITE}", getActivity()));
        }

        // Example: a playlist with PLAY_NOW and ADD_TO_END authorized, and addable to favorites,
        // yields keys PLAY_NOW, ADD_TO_END, ADD_FAVORITE, RENAME_LIST, DELETE_LIST; row 2 adds it
        // to favorites.
        if (media.getType() == MediaTypeEnum.PLAYLIST) {
            itemKeys.add(AddTypeEnum.RENAME_LIST.toString());
            itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-RENAME-LIST}", getActivity()));
            itemKeys.add(AddTypeEnum.DELETE_LIST.toString());
            itemValues.add(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-DELETE-LIST}", getActivity()));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);
        builder.setTitle(media.getName());
        builder.setItems(itemValues.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                String itemKey = itemKeys.get(id);
                if (itemKey != null) {
                    // Play now is split by type: inputs and stations use their own requests, and
                    // everything else is queued with PLAY_NOW.
                    if (itemKey.equals(AddTypeEnum.PLAY_NOW.toString())) {
                        if (media.getType() == MediaTypeEnum.INPUT)
                            playInput(media);
                        else if (media.getType() == MediaTypeEnum.STATION)
                            playRadioStation(media);
                        else
                            addMediaAndPlayNow(media);
                    } else if (itemKey.equals(AddTypeEnum.PLAY_NEXT.toString())) {
                        addMediaAndPlayNext(media);
                    } else if (itemKey.equals(AddTypeEnum.ADD_TO_END.toString())) {
                        addMediaToEnd(media);
                    } else if (itemKey.equals(AddTypeEnum.REPLACE_AND_PLAY.toString())) {
                        replaceMediaAndPlay(media);
                    } else if (itemKey.equals(AddTypeEnum.ADD_TO_PLAYLIST.toString())) {
                        addToPlaylist(media);
                    } else if (itemKey.equals("ADD_FAVORITE")) {
                        addFavorite(media);
                    } else if (itemKey.equals("DELETE_FAVORITE")) {
                        deleteFavorite(media);
                    } else if (itemKey.equals(AddTypeEnum.RENAME_LIST.toString())) {
                        showDialogRenameList(media);
                    } else if (itemKey.equals(AddTypeEnum.DELETE_LIST.toString())) {
                        deleteList(media);
                    }
                }

                // The list is closed after any choice, including one that matched no key.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Change Divider color
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Browse-back mode takes source and container from the current fields; history mode takes them
     * from the top entry.
     */
    public void playRadioStation(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (isBrowseBackEnabled) {
            listenEntryStreamTask = new ExecuteWSTask<String>(new PlayRadioStationRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    currentContainerId,
                    mediaDescriptor.getId(),
                    mediaDescriptor.getName()));
        } else {
            if (browseHistory.size() > 0) {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                listenEntryStreamTask = new ExecuteWSTask<String>(new PlayRadioStationRequest(
                        getCoordinatorKey(),
                        browseHistoryDescriptor.getSourceId(),
                        browseHistoryDescriptor.getContainerId(),
                        mediaDescriptor.getId(),
                        mediaDescriptor.getName()));
            }
        }

        listenEntryStreamTask.execute();
    }

    /**
     * On the source list there is no current source, so the tapped item's id is sent as the source
     * with a null entry. Inside a source, the source id and the item id are both sent.
     */
    public void playInput(IBrowsable ibrowsable) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (currentSourceId == null) {
            listenEntryStreamTask = new ExecuteWSTask<String>(new PlayInputRequest(
                    getCoordinatorKey(),
                    ibrowsable.getId(),
                    null));
        } else {
            listenEntryStreamTask = new ExecuteWSTask<String>(new PlayInputRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    ibrowsable.getId()));
        }

        listenEntryStreamTask.execute();
    }

    /**
     * Containers and playlists are sent as the container id with a null item. Other media are sent
     * as the item id inside the current container. Example: track t1 inside container c gives
     * (source, c, t1); playlist p gives (source, p, null).
     */
    public void addMediaAndPlayNow(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (isBrowseBackEnabled) {
            addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : currentContainerId,
                    mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                    AddTypeEnum.PLAY_NOW.toString(),
                    0));
        } else {
            if (browseHistory.size() > 0) {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                        getCoordinatorKey(),
                        browseHistoryDescriptor.getSourceId(),
                        mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : browseHistoryDescriptor.getContainerId(),
                        mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                        AddTypeEnum.PLAY_NOW.toString(),
                        0));
            }
        }

        addMediaToQueueTask.execute();
    }

    /**
     * Same argument rules as addMediaAndPlayNow, with ADD_TO_END as the add type.
     */
    public void addMediaToEnd(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (isBrowseBackEnabled) {
            addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : currentContainerId,
                    mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                    AddTypeEnum.ADD_TO_END.toString(),
                    0));
        } else {
            if (browseHistory.size() > 0) {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                        getCoordinatorKey(),
                        browseHistoryDescriptor.getSourceId(),
                        mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : browseHistoryDescriptor.getContainerId(),
                        mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                        AddTypeEnum.ADD_TO_END.toString(),
                        0));
            }
        }

        addMediaToQueueTask.execute();
    }

    /**
     * Same argument rules as addMediaAndPlayNow, with PLAY_NEXT as the add type.
     */
    public void addMediaAndPlayNext(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (isBrowseBackEnabled) {
            addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : currentContainerId,
                    mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                    AddTypeEnum.PLAY_NEXT.toString(),
                    0));
        } else {
            if (browseHistory.size() > 0) {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                        getCoordinatorKey(),
                        browseHistoryDescriptor.getSourceId(),
                        mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : browseHistoryDescriptor.getContainerId(),
                        mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                        AddTypeEnum.PLAY_NEXT.toString(),
                        0));
            }
        }

        addMediaToQueueTask.execute();
    }

    /**
     * Same argument rules as addMediaAndPlayNow, with REPLACE_AND_PLAY. Here execute() is called
     * inside each branch, so history mode with an empty stack sends nothing.
     */
    public void replaceMediaAndPlay(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if (getActivity() == null)
            return;

        if (isBrowseBackEnabled) {
            addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                    getCoordinatorKey(),
                    currentSourceId,
                    mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : currentContainerId,
                    mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                    AddTypeEnum.REPLACE_AND_PLAY.toString(),
                    0));
            addMediaToQueueTask.execute();
        } else {
            if (browseHistory.size() > 0) {
                BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
                addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                        getCoordinatorKey(),
                        browseHistoryDescriptor.getSourceId(),
                        mediaDescriptor.getType() == MediaTypeEnum.CONTAINER || mediaDescriptor.getType() == MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : browseHistoryDescriptor.getContainerId(),
                        mediaDescriptor.getType() != MediaTypeEnum.CONTAINER && mediaDescriptor.getType() != MediaTypeEnum.PLAYLIST ? mediaDescriptor.getId() : null,
                        AddTypeEnum.REPLACE_AND_PLAY.toString(),
                        0));
                addMediaToQueueTask.execute();
            }
        }
    }

    /**
     * Browses the remembered playlist source from index 0. When the response arrives, the chooser
     * is posted to the main thread, because it creates and shows a dialog.
     */
    public void addToPlaylist(final MediaDescriptor media) {
        // Cancel all other tasks
        cancelExplorerTask();

        if( getActivity() == null )
            return;

        browsePlaylistTask = new ExecuteWSTask<ArrayList<IBrowsable>>(new BrowseRequest(
                getCoordinatorKey(),
                currentPlaylistSourceId,
                null,
                0));
        browsePlaylistTask.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<IBrowsable>>() {
            @Override
            public void onResponse(WSRequest<ArrayList<IBrowsable>> request) {
                // Post en UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showDialogPlaylists(media, request.getResults());
                    }
                });
            }
        });

        browsePlaylistTask.execute();
    }

    /**
     * Shows nothing for a null or empty result. Each row's key is the playlist id, and a tap sends
     * ADD_TO_PLAYLIST with the media id in the container slot and the playlist id as target, under
     * currentSourceId. It does not cancel other tasks first.
     */
    private void showDialogPlaylists(final MediaDescriptor mediaCaller, ArrayList<IBrowsable> playlists) {
        if (playlists == null || playlists.size() == 0)
            return;

        final List<String> itemKeys = new ArrayList<>();
        List<String> itemValues = new ArrayList<>();

        for (IBrowsable playList : playlists) {
            itemKeys.add(playList.getId());
            itemValues.add(playList.getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);
        builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-PLAYLISTS}", getActivity()));
        builder.setItems(itemValues.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                String itemKey = itemKeys.get(id);
                if (itemKey != null) {
                    addMediaToQueueTask = new ExecuteWSTask<String>(new AddMediaToQueueRequest(
                            getCoordinatorKey(),
                            currentSourceId,
                            mediaCaller.getId(),
                            null,
                            AddTypeEnum.ADD_TO_PLAYLIST.toString(),
                            itemKey,
                            0));

                    addMediaToQueueTask.execute();
                }

                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Change Divider color
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Sends the request with the source and container of the top history entry, so nothing is sent
     * while history is empty.
     */
    public void addFavorite(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if( getActivity() == null )
            return;

        if (browseHistory.size() > 0) {
            BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
            addFavoriteTask = new ExecuteWSTask<String>(new AddMediaToFavoritesRequest(
                    getCoordinatorKey(),
                    browseHistoryDescriptor.getSourceId(),
                    browseHistoryDescriptor.getContainerId(),
                    mediaDescriptor.getId()));

            addFavoriteTask.execute();
        }
    }

    /**
     * Same history rule as addFavorite. After a successful response, the listener pauses five
     * seconds, then posts a reload of the top entry from its first page. An interrupted pause
     * prints its trace and still reloads.
     */
    public void deleteFavorite(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if( getActivity() == null )
            return;

        if (browseHistory.size() > 0) {
            BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
            deleteFavoriteTask = new ExecuteWSTask<String>(new RemoveMediaFromFavoritesRequest(
                    getCoordinatorKey(),
                    browseHistoryDescriptor.getSourceId(),
                    browseHistoryDescriptor.getContainerId(),
                    mediaDescriptor.getId()));
            deleteFavoriteTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
                @Override
                public void onResponse(WSRequest<String> request) {
                    // Wait for a while
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    postReloadDataExplorer();
                }
            });
            deleteFavoriteTask.execute();
        }
    }

    /**
     * The field is prefilled with the current name. OK renames only when the trimmed text is
     * non-blank; for example "  Road  " becomes "Road" and "   " sends nothing. Cancel just
     * closes.
     */
    private void showDialogRenameList(final MediaDescriptor media) {
        final Activity context = getActivity();
        if (context == null || media == null)
            return;

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.Belritix_Dialog);
        LayoutInflater layoutInflater = context.getLayoutInflater();
        @SuppressLint("InflateParams")
        View dialogView = layoutInflater.inflate(R.layout.dialog_sonos_playlist_save, null);
        final EditText etResponse = (EditText) dialogView.findViewById(R.id.etResponse);
        etResponse.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-NAME}"));
        etResponse.setText(media.getName());
        android.support.v7.app.AlertDialog dialog = builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-SONOS-RENAME-LIST}"))
                .setView(dialogView)
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (etResponse.getText().toString() != null && !TextUtils.isEmpty(etResponse.getText().toString().trim())) {
                            String name = etResponse.getText().toString().trim();
                            renameList(media, name);
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"), null)
                .create();

        dialog.show();

        // Change Divider color
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.belritix_sonos_grey_line));
        }
    }

    /**
     * Uses the top history entry's source, so nothing is sent while history is empty. Success
     * triggers the same delayed reload as deleteFavorite.
     */
    public void renameList(MediaDescriptor mediaDescriptor, String name) {
        // Cancel all other tasks
        cancelExplorerTask();

        if( getActivity() == null )
            return;

        if (browseHistory.size() > 0) {
            BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
            renamePlaylistTask = new ExecuteWSTask<String>(new RenamePlaylistRequest(
                    getCoordinatorKey(),
                    browseHistoryDescriptor.getSourceId(),
                    mediaDescriptor.getId(),
                    name));
            renamePlaylistTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
                @Override
                public void onResponse(WSRequest<String> request) {
                    // Wait for a while
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    postReloadDataExplorer();
                }
            });
            renamePlaylistTask.execute();
        }
    }

    /**
     * Same history rule and delayed reload as renameList, with only the source and playlist id
     * sent.
     */
    public void deleteList(MediaDescriptor mediaDescriptor) {
        // Cancel all other tasks
        cancelExplorerTask();

        if( getActivity() == null )
            return;

        if (browseHistory.size() > 0) {
            BrowseHistoryDescriptor browseHistoryDescriptor = browseHistory.get(browseHistory.size() - 1);
            deletePlaylistTask = new ExecuteWSTask<String>(new DeletePlaylistRequest(
                    getCoordinatorKey(),
                    browseHistoryDescriptor.getSourceId(),
                    mediaDescriptor.getId()));
            deletePlaylistTask.setOnResponseOKListener(new WSRequest.OnResponseListener<String>() {
                @Override
                public void onResponse(WSRequest<String> request) {
                    // Wait for a while
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    postReloadDataExplorer();
                }
            });
            deletePlaylistTask.execute();
        }
    }

    /**
     * Acts only when the panel is hidden, and recolors the filter buttons to match the current
     * filter.
     */
    private void showSearchContainer() {
        if (llSearchContainer.getVisibility() != View.VISIBLE) {
            // afficher le layout de recherche
            llSearchContainer.setVisibility(View.VISIBLE);
            checkSearchFilterText();
        }
    }

    /**
     * Acts only when the panel is visible.
     */
    private void hideSearchContainer() {
        if (llSearchContainer.getVisibility() == View.VISIBLE) {
            // masquer le layout de recherche
            llSearchContainer.setVisibility(View.GONE);

            checkFullscreen();
        }
    }

    /**
     * The selected filter is drawn in the theme green and the others in white, so no filter at all
     * leaves all four white. It needs an attached activity for its resources.
     */
    private void checkSearchFilterText() {
        bSearchFilterArtiste.setTextColor(currentSearchFilterType == SearchCriteriaTypeEnum.ARTIST ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
        bSearchFilterPiste.setTextColor(currentSearchFilterType == SearchCriteriaTypeEnum.TRACK ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
        bSearchFilterAlbum.setTextColor(currentSearchFilterType == SearchCriteriaTypeEnum.ALBUM ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
        bSearchFilterStation.setTextColor(currentSearchFilterType == SearchCriteriaTypeEnum.STATION ? getActivity().getResources().getColor(R.color.dd_2017_theme_green) : Color.WHITE);
    }

    /**
     * Needs an attached activity and non-empty text. It hides the keyboard, then looks up the
     * criteria for the current filter, giving up only when none exists and search mode is off.
     * Without browse-back it pushes a SEARCH entry, such as (source, track criteria, "jazz"); with
     * browse-back it drops the current browse cache so the text is sent on reload. It returns true
     * only when a search was started.
     */
    private boolean doSearchFilter() {
        if (getActivity() != null && !TextUtils.isEmpty(tvSearch.getText())) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            checkFullscreen();

            SearchCriteriaDescriptor searchCriteriaDescriptor = getCurrentSearchCriteriaDescriptor();
            if (searchCriteriaDescriptor == null && !isSearchMode)
                return false;

            if (!isBrowseBackEnabled) {
                BrowseHistoryDescriptor browseHistoryDescriptor = new BrowseHistoryDescriptor(currentSourceId, searchCriteriaDescriptor, tvSearch.getText().toString().trim());
                browseHistory.add(browseHistoryDescriptor);
            } else {
                MultiroomDataLoader.getInstance().unloadBrowse(getCoordinatorKey(), currentSourceId, null);
            }

            currentStartIndex = 0;
            loadDataExplorer();

            return true;
        }

        return false;
    }

    private void checkFullscreen() {
        if (checkFullScreen && getActivity() != null && getDialog() == null) {

        }
    }

    /**
     * Called from onDismiss after the fragment's own dismissal has run.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
