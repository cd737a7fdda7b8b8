/*
 * Shows a multiroom player's play queue in a drag-and-drop list and lets the user play, remove,
 * reorder or clear entries and save the queue as a new or existing playlist. newInstance puts the
 * device key in the arguments. onCreateView builds the adapter and its listeners, then passes that
 * key to setCoordinatorKey, which registers this fragment as an observer of the MultiroomData
 * singleton and starts loading through MultiroomDataLoader. Later notifications arrive in update,
 * which moves work to the main thread and refreshes the adapter. Track number, type and playing
 * state are kept in fields, so values set before the view exists are applied once the adapter is
 * built.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.MultiroomDataLoader;
import data.audiovideo.multiroom.request.BrowseRequest;
import data.audiovideo.multiroom.request.ChangeQueueMediaPositionRequest;
import data.audiovideo.multiroom.request.ClearQueueTask;
import data.audiovideo.multiroom.request.PlayQueueMediaRequest;
import data.audiovideo.multiroom.request.RemoveMediaFromQueueRequest;
import data.audiovideo.multiroom.request.SaveQueueAsPlaylistTask;
import data.request.ExecuteWSTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;
import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;
import model.audiovideo.multiroom.MultiroomOptionalActionEnum;
import model.audiovideo.multiroom.MusicSourceDescriptor;
import model.audiovideo.multiroom.SourceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import ws.WSRequest;

public class PlaylistDialog extends DialogFragment implements Observer
{
	final boolean footerActionBarEnabled = false;

	/**
	 * Kept here as well as in the adapter, so a value set before onCreateView is applied to the
	 * adapter when it is created; the remove handler compares it with position + 1.
	 */
	private int currentTrackNumber = 0;
	private String currentTrackType;
	/**
	 * Id of the first source of type PLAYLIST found by loadData; addToPlaylist browses it. It is
	 * looked up only while it is null.
	 */
	private String currentPlaylistSourceId = null;
	private boolean isPlaying;
	private boolean isBrowseBackEnabled;
	private boolean isCapabilityRenamePlaylist;
	private boolean isCapabilityDeletePlaylist;
	private boolean isCapabilitySaveQueueAsPlaylist;
	private boolean isCapabilitySaveQueueAsExistingPlaylist;

	/**
	 * Key of the player whose queue is shown; non-null exactly while this fragment is registered
	 * as a MultiroomData observer.
	 */
	private String mCoordinatorKey;

	private OnDismissListener listener;

	public void setOnDismissListener(OnDismissListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The key is stored in the arguments bundle rather than a field, so onCreateView can read it
	 * again when the fragment is rebuilt from its arguments.
	 */
	public static PlaylistDialog newInstance(String device_key)
	{
		PlaylistDialog control = new PlaylistDialog();
		Bundle bundle = new Bundle();

		bundle.putString("DEVICE_KEY", device_key);

		control.setArguments(bundle);

		return control;
	}

	private RecyclerView mPlaylistRecyclerView;
	private RecyclerView.LayoutManager mPlaylistLayoutManager;
	private RecyclerView.Adapter mPlaylistWrappedAdapter;
	private RecyclerViewDragDropManager mPlaylistRecyclerViewDragDropManager;
	private PlaylistDraggableItemAdapter mPlaylistAdapter;

	private String device_key;
	private ImageView ivBack;
	private ImageView ivEdit;
	private ImageView ivAdd;
	private ImageView ivClear;
	private Button bValid;
	private Button bCancel;

	private ProgressBar loadingIcon;

	private TextView tvTitle;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The no-title style with the custom dialog theme is applied only from Honeycomb on; on
        // older versions the default style is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

	    if(getDialog() != null && getDialog().getWindow() != null)
	    {
	        getDialog().getWindow();
	    }
	
	    return dialog;
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
        // remove title
		if(getDialog() != null)
		{
			getDialog().setTitle("");
			getDialog().setCanceledOnTouchOutside(true);
		}

		device_key = getArguments().getString("DEVICE_KEY");

		View v = inflater.inflate(R.layout.sonos_playlist_dialog_fragment, parent, false);

        // With no dialog the fragment is embedded in a layout, and the dialog background would be
        // missing, so the root view gets the same background colour.
        if (getDialog() == null)
        {
            v.setBackgroundResource(R.color.belritix_dialog_background);
        }
		
		if(getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow();
		}
		
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);

		ivBack = (ImageView) v.findViewById(R.id.ivBack);
		ivEdit = (ImageView) v.findViewById(R.id.ivEdit);
		ivClear = (ImageView) v.findViewById(R.id.ivClear);

		ivAdd = (ImageView) v.findViewById(R.id.ivAdd);

		bValid = (Button) v.findViewById(R.id.bValid);

		bCancel = (Button) v.findViewById(R.id.bCancel);

		loadingIcon = (ProgressBar) v.findViewById(R.id.loadingIcon);

		mPlaylistRecyclerView = (RecyclerView) v.findViewById(R.id.rvPlaylist);

		mPlaylistLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

		// drag & drop manager
		mPlaylistRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

		// adapter
		final PlaylistDraggableItemAdapter myItemAdapter = new PlaylistDraggableItemAdapter(inflater.getContext(), null);

		// Tapping a queue row asks the player to start that entry, using its queue id. Rows that
		// are not MediaDescriptor are ignored.
		myItemAdapter.setOnItemClickListener(new PlaylistDraggableItemAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				IBrowsable item = myItemAdapter.getItem(position);

				if(item instanceof MediaDescriptor)
				{
					MediaDescriptor s = (MediaDescriptor) item;

					new ExecuteWSTask<String>(new PlayQueueMediaRequest(getCoordinatorKey(), s.getQueueId()))
							.execute();
				}
			}
		});

		myItemAdapter.setOnRemoveItemClickListener(new PlaylistDraggableItemAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				IBrowsable item = myItemAdapter.getItem(position);

				// correction de l'index de la chanson courante
				if (currentTrackNumber > (position + 1))
				{
					setCurrentTrackNumber(currentTrackNumber - 1);
				}

				// The row is removed locally before the request is sent, so the list changes at
				// once without waiting for the server.
				myItemAdapter.remove(item, position);

				if(item instanceof MediaDescriptor)
				{
					MediaDescriptor s = (MediaDescriptor) item;

					ExecuteWSTask<String> task = new ExecuteWSTask<String>(new RemoveMediaFromQueueRequest(getCoordinatorKey(), s.getQueueId()));

					task.setOnResponseOKListener(new WSRequest.OnResponseListener<String>()
					{
						@Override
						public void onResponse(WSRequest<String> request)
						{
							try
							{
								// After the server accepts the removal, it pauses one second, then
								// drops the cached queue and requests it again so the list matches
								// the server's order and queue ids.
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{

							}

							MultiroomDataLoader.getInstance().unloadQueue(getCoordinatorKey());

							MultiroomDataLoader.getInstance().loadNextQueue(getCoordinatorKey());
						}
					});
					task.execute();
				}
			}
		});

		// A finished drag sends the entry's queue id with its new zero-based index `to`; the local
		// list has already been reordered by the adapter.
		myItemAdapter.setOnItemMoveListener(new PlaylistDraggableItemAdapter.OnItemMoveListener()
		{
			@Override
			public void onItemMove(IBrowsable item, int from, int to)
			{
				if (item instanceof MediaDescriptor)
				{
					MediaDescriptor s = (MediaDescriptor) item;

					new ExecuteWSTask<String>(new ChangeQueueMediaPositionRequest(getCoordinatorKey(), s.getQueueId(), to)).execute();
				}
			}
		});

		mPlaylistAdapter = myItemAdapter;
		mPlaylistAdapter.setCurrentTrackNumber(currentTrackNumber);
		mPlaylistAdapter.setCurrentTrackType(currentTrackType);
		mPlaylistAdapter.setIsPlaying(isPlaying);

		// The drag manager wraps the item adapter; the wrapper, not myItemAdapter, must go to the
		// RecyclerView for drag handles to work, and onDestroyView releases the wrapper chain.
		mPlaylistWrappedAdapter = mPlaylistRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);      // wrap for dragging

		final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

		mPlaylistRecyclerView.setLayoutManager(mPlaylistLayoutManager);
		mPlaylistRecyclerView.setAdapter(mPlaylistWrappedAdapter);  // requires *wrapped* adapter
		mPlaylistRecyclerView.setItemAnimator(animator);

		mPlaylistRecyclerViewDragDropManager.attachRecyclerView(mPlaylistRecyclerView);

		tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-PLAYLIST}", inflater.getContext()));

		if (bValid != null)
		{
			bValid.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", inflater.getContext()).toUpperCase());
		}

		if (bCancel != null)
		{
			bCancel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", inflater.getContext()).toUpperCase());
		}

		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Inside a dialog the back arrow closes it; when embedded it delegates to the
				// activity's back handling.
				if (getDialog() != null)
				{
					getDialog().dismiss();
				}
				else if (getActivity() != null)
				{
					getActivity().onBackPressed();
				}
			}
		});

		ivAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialogSaveList();
			}
		});

		// Starts with no tint, matching the adapter's initial edit state; startEditMode and
		// stopEditMode toggle the tint.
		ivEdit.clearColorFilter();
		ivEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleEditMode();
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteList();
			}
		});

		// Called last, after the adapter exists, because it triggers loadDataQueue, which fills
		// mPlaylistAdapter straight away when the queue is already cached.
		setCoordinatorKey(getArguments().getString("DEVICE_KEY"));

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		if(getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow();
		}
	}
	
	@Override
	public void onPause()
	{
		// Cancels any drag in progress so a half-finished move is not left pending while the
		// fragment is paused.
		mPlaylistRecyclerViewDragDropManager.cancelDrag();

		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if(getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow();
		}
	}
	
	private void checkResizeDialog()
	{
		if(getDialog() != null && getDialog().getWindow() != null)
		{
			int actionBarHeight = 0;

			TypedValue tv = new TypedValue();
			if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}

			getDialog().getWindow();
			
			float density = getResources().getDisplayMetrics().density;
			
			int heightPixels = getResources().getDisplayMetrics().heightPixels;
		}
	}
	
	private void checkResizeFragment(View v)
	{
		if(v != null)
		{
			RelativeLayout.LayoutParams paramsPlaylistRecyclerView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// place the list below the header
			paramsPlaylistRecyclerView.addRule(RelativeLayout.BELOW, R.id.vgHeaderContainer);

			mPlaylistRecyclerView.setLayoutParams(paramsPlaylistRecyclerView);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Setting the key to null unregisters the observer and unloads the queue, and it does so
		// before mPlaylistAdapter is cleared, so loadDataQueue can still empty the adapter and
		// mark it completed.
		setCoordinatorKey(null);

		// DragDropManager
		if (mPlaylistRecyclerViewDragDropManager != null)
		{
			// Teardown goes from the outside in: the drag manager is released first, then the
			// RecyclerView drops its animator and adapter, then the wrapped adapter chain is
			// released, so nothing keeps a reference to the views after destruction.
			mPlaylistRecyclerViewDragDropManager.release();
			mPlaylistRecyclerViewDragDropManager = null;
		}

		// Recyclerview
		if (mPlaylistRecyclerView != null) {
			mPlaylistRecyclerView.setItemAnimator(null);
			mPlaylistRecyclerView.setAdapter(null);
			mPlaylistRecyclerView = null;
		}

		// Wrapped adapter
		if (mPlaylistWrappedAdapter != null)
		{
			WrapperAdapterUtils.releaseAll(mPlaylistWrappedAdapter);
			mPlaylistWrappedAdapter = null;
		}

		mPlaylistAdapter = null;
		mPlaylistLayoutManager = null;

		super.onDestroyView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// The external listener is called only after the fragment has handled the dismissal
		// itself.
		super.onDismiss(dialog);

		if (listener != null)
			listener.onDismiss();
	}
	
    public String getCoordinatorKey()
    {
    	return mCoordinatorKey;
    }

	/**
	 * Passing the current key again returns early, so observers and loads are not repeated.
	 * Switching keys unloads the old key's queue and unregisters first. A null key leaves the
	 * fragment unregistered, and loadDataQueue then empties the list.
	 */
	public void setCoordinatorKey(String coordinatorKey)
	{
		if (mCoordinatorKey != null && mCoordinatorKey.equals(coordinatorKey))
			return;

		if (mCoordinatorKey != null)
		{
			MultiroomDataLoader.getInstance().unloadQueue(mCoordinatorKey);

			MultiroomData.getInstance().deleteObserver(this);
		}

		mCoordinatorKey = coordinatorKey;

		if (mCoordinatorKey != null)
		{
			// java.util.Observable ignores an observer that is already registered, so repeated
			// calls cannot cause duplicate notifications.
			MultiroomData.getInstance().addObserver(this);
		}

		loadData();

		loadDataQueue(false);
	}
	
	/**
	 * Capabilities must be loaded before anything else. If they are missing, it only asks the
	 * loader for them and returns; update calls loadData again when MultiroomData reports
	 * DATA_CHANGED or EXPLORER_DATA_CHANGED.
	 */
	private void loadData()
	{
		if (getCoordinatorKey() == null)
		{
			return;
		}

		if (MultiroomDataLoader.getInstance().isCapabilitiesLoaded(getCoordinatorKey()))
		{
			MultiroomCapabilitiesDescriptor capabilities = MultiroomData.getInstance().getCapabilities(getCoordinatorKey());

			// Each flag is re-read on every call, so a capability change for the same player is
			// picked up on the next notification.
			isBrowseBackEnabled = capabilities.isOptionalActionEnabled(MultiroomOptionalActionEnum.BROWSE_BACK);
			isCapabilityRenamePlaylist = capabilities.isOptionalActionEnabled(MultiroomOptionalActionEnum.RENAME_PLAYLIST);
			isCapabilityDeletePlaylist = capabilities.isOptionalActionEnabled(MultiroomOptionalActionEnum.DELETE_PLAYLIST);
			isCapabilitySaveQueueAsPlaylist = capabilities.isOptionalActionEnabled(MultiroomOptionalActionEnum.SAVE_QUEUE_AS_PLAYLIST);
			isCapabilitySaveQueueAsExistingPlaylist = capabilities.isOptionalActionEnabled(MultiroomOptionalActionEnum.SAVE_QUEUE_AS_EXISTING_PLAYLIST);

			if(isBrowseBackEnabled == true)
			{
				// no need to look up the playlist source again once it has been found
				if (currentPlaylistSourceId == null)
				{
					// The source list with a null parent is the top level. If it is not loaded
					// yet, it is requested and the search runs again on a later loadData.
					if (MultiroomDataLoader.getInstance().isSourceListLoaded(getCoordinatorKey(), null))
					{
						currentPlaylistSourceId = null;

						List<IBrowsable> lstSources = MultiroomData.getInstance().getSourceList(getCoordinatorKey(), null);

						if (lstSources != null)
						{
							// Takes the first MusicSourceDescriptor whose type is PLAYLIST and
							// stops. If none matches, the id stays null and the search is tried
							// again next time.
							for (IBrowsable item : lstSources)
							{
								if (item instanceof MusicSourceDescriptor)
								{
									MusicSourceDescriptor mediaServer = (MusicSourceDescriptor) item;

									if (mediaServer.getType() == SourceTypeEnum.PLAYLIST)
									{
										currentPlaylistSourceId = item.getId();

										break;
									}
								}
							}
						}

						update(null, null);
					} else
					{
						MultiroomDataLoader.getInstance().loadSourceList(getCoordinatorKey(), null);
					}
				}
				else
				{
					update(null, null);
				}
			}
			else
			{
				update(null, null);
			}
		}
		else
		{
			MultiroomDataLoader.getInstance().loadCapabilities(getCoordinatorKey());
		}
	}
	
	/**
	 * The three checks are independent, so a single notification can trigger more than one of
	 * them. Each one runs its work directly on the main thread, or posts it there through a
	 * Handler when the notification comes from another thread, because the adapter and views may
	 * only be changed on the main thread.
	 */
	@Override
	public void update(final Observable observable, final Object arg)
	{
		// A PLAYLISTUPDATE state from the device means the cached queue is stale, so it is
		// unloaded and reloaded from the start with isExtended false.
		if (observable instanceof StateDescriptor && ((StateDescriptor)observable).getState_clsid() == DeviceStateEnum.PLAYLISTUPDATE)
		{
			MultiroomDataLoader.getInstance().unloadQueue(getCoordinatorKey());

			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				loadDataQueue(false);
			}
			else
			{
				Handler threadHandler = new Handler(Looper.getMainLooper());
				threadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loadDataQueue(false);
					}
				});
			}
		}

		if(arg != null && (arg.equals(MultiroomData.QUEUE_DATA_CHANGED) || arg.equals(MultiroomData.QUEUE_DATA_EXTENDED)))
		{
			// QUEUE_DATA_EXTENDED passes true through to setList, while QUEUE_DATA_CHANGED passes
			// false; the flag is computed once and captured by the posted Runnable.
			final boolean isExtended = arg.equals(MultiroomData.QUEUE_DATA_EXTENDED);

			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				loadDataQueue(isExtended);
			}
			else
			{
				Handler threadHandler = new Handler(Looper.getMainLooper());
				threadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loadDataQueue(isExtended);
					}
				});
			}
		}

		// General or explorer data changes re-run loadData, which completes the capability and
		// playlist-source lookups started earlier.
		if (arg != null && (arg.equals(MultiroomData.DATA_CHANGED) || arg.equals(MultiroomData.EXPLORER_DATA_CHANGED)))
		{
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				loadData();
			}
			else
			{
				Handler threadHandler = new Handler(Looper.getMainLooper());
				threadHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loadData();
					}
				});
			}
		}
	}
	
	/**
	 * With no key, the adapter is marked completed and emptied. Otherwise a cached first page
	 * (index 0) is shown at once, and loadNextQueue is then called in every case, so later data
	 * arrives through update.
	 */
	public void loadDataQueue(boolean isExtended)
	{
		if (getCoordinatorKey() == null)
		{
			if (mPlaylistAdapter != null)
			{
				mPlaylistAdapter.setCompleted(true);
				mPlaylistAdapter.setList(null, false);
			}

			return;
		}

		if (MultiroomDataLoader.getInstance().isQueueLoaded(getCoordinatorKey(), 0))
		{
			onDataQueueUpdated(isExtended);
		}

		MultiroomDataLoader.getInstance().loadNextQueue(getCoordinatorKey());
	}

	private void onDataQueueUpdated(boolean isExtended)
	{
		// Notifications can arrive after onDestroyView has cleared the adapter, so this returns
		// quietly in that case.
		if (mPlaylistAdapter == null)
		{
			return;
		}

		if (MultiroomDataLoader.getInstance().isQueueLoaded(getCoordinatorKey(), 0))
		{
			// The completed flag is set before the list, so the adapter knows whether more entries
			// may follow when it rebuilds its rows.
			mPlaylistAdapter.setCompleted(MultiroomDataLoader.getInstance().isQueueCompleted(getCoordinatorKey()));
			mPlaylistAdapter.setList(MultiroomData.getInstance().getQueue(getCoordinatorKey()), isExtended);
		}
	}

	/**
	 * Takes an Integer but stores it in an int field, so a null argument throws
	 * NullPointerException when unboxed.
	 */
	public void setCurrentTrackNumber(Integer number)
	{
		currentTrackNumber = number;

		if (mPlaylistAdapter != null)
		{
			mPlaylistAdapter.setCurrentTrackNumber(number);
		}
	}

	public void setCurrentTrackType(String currentTrackType)
	{
		this.currentTrackType = currentTrackType;

		if (mPlaylistAdapter != null)
		{
			mPlaylistAdapter.setCurrentTrackType(currentTrackType);
		}
	}
	
	public void setIsPlaying(boolean isPlaying)
	{
		this.isPlaying = isPlaying;
		
		if(mPlaylistAdapter != null)
		{
			mPlaylistAdapter.setIsPlaying(isPlaying);
		}
	}

	/**
	 * Needs the view to have been created, because it reads mPlaylistAdapter without a null check.
	 */
	public void toggleEditMode()
	{
		if (mPlaylistAdapter.getEditMode())
		{
			stopEditMode();
		} else
		{
			startEditMode();
		}
	}

    public void startEditMode()
    {
		// A red MULTIPLY tint on the edit icon marks that edit mode is on.
		ivEdit.setColorFilter(getActivity().getResources().getColor(R.color.material_red_500), PorterDuff.Mode.MULTIPLY);

		mPlaylistAdapter.setEditMode(true);
	}

    public void stopEditMode()
    {
        ivEdit.clearColorFilter();

        mPlaylistAdapter.setEditMode(false);
    }

	/**
	 * Cancels with interruption each of the three tasks that exists and has not finished, so
	 * results from an earlier action cannot arrive after a newer one starts.
	 */
	private void cancelExplorerTask()
	{
		if (deleteListTask != null && deleteListTask.getStatus() != AsyncTask.Status.FINISHED)
			deleteListTask.cancel(true);

		if (browsePlaylistTask != null && browsePlaylistTask.getStatus() != AsyncTask.Status.FINISHED)
			browsePlaylistTask.cancel(true);

		if (addMediaToQueueTask != null && addMediaToQueueTask.getStatus() != AsyncTask.Status.FINISHED)
			addMediaToQueueTask.cancel(true);
	}

    private ClearQueueTask deleteListTask;
    /**
     * Other active tasks are cancelled first. It does nothing unless the first queue page is
     * loaded and the queue holds at least one entry.
     */
    public void deleteList()
    {
		// Annuler les autres tâches actives
    	cancelExplorerTask();

		if(!MultiroomDataLoader.getInstance().isQueueLoaded(getCoordinatorKey(), 0))
			return;
    	
    	// s'il n'y a rien dans la liste de lecture, on ne l'appelle pas
    	if(MultiroomData.getInstance().getQueue(getCoordinatorKey()) == null || MultiroomData.getInstance().getQueue(getCoordinatorKey()).size() == 0)
    		return;

		deleteListTask = new ClearQueueTask(getCoordinatorKey());
		
		deleteListTask.setOnClearQueueResponseListener(new ClearQueueTask.OnClearQueueResponseListener()
		{
			@Override
			public void onResponse(String result)
			{
				// The response handler starts its own thread to wait one second, then posts the
				// unload and reload to the main thread, because loadDataQueue touches the adapter.
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{	
							Thread.sleep(1000);

						}
						catch (InterruptedException e)
						{}

						Handler threadHandler = new Handler(Looper.getMainLooper());
						threadHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								MultiroomDataLoader.getInstance().unloadQueue(getCoordinatorKey());

								loadDataQueue(false);
							}
						});
					}
				};
				thread.start();
			}

			@Override
			public void onCancelled(String result) {

			}
		});
		deleteListTask.execute();
    }

    /**
     * A new playlist is offered when the device supports saving the queue as one. Otherwise it
     * falls back to choosing an existing playlist, and if neither capability is present nothing
     * happens.
     */
    private void showDialogSaveList()
    {
    	if(isCapabilitySaveQueueAsPlaylist)
    	{
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_sonos_playlist_save, null);
	
			final EditText etResponse = (EditText) v.findViewById(R.id.etResponse);
			etResponse.setHint(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-NAME}"));
	
			AlertDialog dialog = ad.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-SAVE-QUEUE-AS-PLAYLIST}"))
					.setView(v)
					.setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener()
					{
		        		@Override
		        		public void onClick(DialogInterface dialogInterface, int button) 
		        		{
		        			String text = "";
		        					        			
		        			// Whitespace is trimmed, so a blank name sends no request; the prompt
		        			// closes either way.
		        			if(etResponse.getText().toString()!=null && !TextUtils.isEmpty(etResponse.getText().toString().trim()))
		        			{
								text = etResponse.getText().toString().trim();
							    
							    new SaveQueueAsPlaylistTask(getCoordinatorKey(), text).execute();
							}
		        			
							dialogInterface.cancel();
		        		}
		        	})
		        	.setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}"), null)
		        	.create();	

	    	dialog.show();
	    	
	    	// getIdentifier returns 0 when the platform has no titleDivider id, in which case
	    	// findViewById returns null and the recolouring is skipped.
	    	View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
	    	
	    	if(divider != null)
	    	{
	    		divider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
	    	}
    	}
    	// otherwise offer to save into an existing playlist
    	else if(isCapabilitySaveQueueAsExistingPlaylist)
    	{
    		addToPlaylist();
    	}
    }

    private ExecuteWSTask<ArrayList<IBrowsable>> browsePlaylistTask;

    /**
     * Browses the playlist source found by loadData, starting at offset 0; if no source was found,
     * currentPlaylistSourceId is still null when passed to BrowseRequest. The results are posted
     * to the main thread, because showDialogPlaylists builds a dialog.
     */
    public void addToPlaylist()
    {
		// Annuler les autres tâches actives
    	cancelExplorerTask();

		if(getActivity() == null)
			return;
    	
		browsePlaylistTask = new ExecuteWSTask<ArrayList<IBrowsable>>(new BrowseRequest(getCoordinatorKey(), currentPlaylistSourceId, null, 0));
		
		browsePlaylistTask.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<IBrowsable>>() 
    	{
			@Override
			public void onResponse(final WSRequest<ArrayList<IBrowsable>> request)
			{
				Handler threadHandler = new Handler(Looper.getMainLooper());
				threadHandler.post(new Runnable() {
					@Override
					public void run() {
						showDialogPlaylists(request.getResults());
					}
				});
			}
		});
		browsePlaylistTask.execute();
    }
    
    private ExecuteWSTask<String> addMediaToQueueTask;
	
    /**
     * An empty or null result shows nothing. Ids and names go into two lists built in the same
     * order, so the tapped index picks the matching pair: tapping the third name saves to the
     * third id under that name.
     */
    private void showDialogPlaylists(ArrayList<IBrowsable> lists)
	{
    	if(lists == null || lists.size() == 0)
    		return;
    	
    	final List<String> listKeys = new ArrayList<String>();
    	final List<String> listName = new ArrayList<String>();
    	    	
    	for(IBrowsable item : lists)
    	{
    		listKeys.add(item.getId());
    		listName.add(item.getName());
    	}
    		

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Belritix_Dialog);
   	     
	    builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-MUSIC-PLAYLISTS}", getActivity()));

	    builder.setItems(listName.toArray(new String[]{}), new DialogInterface.OnClickListener()
		{
	           public void onClick(DialogInterface dialog, int item)
			{
	        	   	String key = listKeys.get(item);
	       			String name = listName.get(item);
	        	   	
					// Entries without an id are skipped, and the chooser still closes.
					if (key != null)
					{
						new SaveQueueAsPlaylistTask(getCoordinatorKey(), name, key).execute();
					}
							
					dialog.cancel();
	           }
	    });

	    AlertDialog dialog = builder.create();
	    
    	dialog.show();
    	
    	View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
    	
    	if(divider != null)
    	{
    		divider.setBackgroundColor(getActivity().getResources().getColor(R.color.belritix_sonos_grey_line));
    	}
	}
	
	/**
	 * Lets the owner react after the dialog has been dismissed, for example to refresh its own
	 * views.
	 */
	public interface OnDismissListener
	{
		public abstract void onDismiss();
	}
}
