/*
 * A phone-sized multiroom audio player widget that follows one "coordinator" device, which can
 * differ from the widget's own device. It observes that coordinator's state descriptors, copies
 * their values into fields in stateManagement, and draws them in refreshUI. Button and seek-bar
 * listeners send actions for the current coordinator key, and the permission holder decides which
 * controls are enabled. Coordinator resolution runs setCoordinatorKey, then loadCoordinator, then
 * setCoordinator, which swaps observers and permissions; a background LoadDeviceTask fetches
 * devices not yet in DeviceData. Explorer, playlist and groups dialogs go onto the fragment back
 * stack under DIALOG_FRAGMENT_TAG, and both back paths pop them before closing the widget.
 */
package com.belritix.designstudiolib.business.audiovideo;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.core.IOnBackPressedManager;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.helpers.MyBlurTransformation;
import com.belritix.ui.audiovideo.multiroom.ExplorerDialog;
import com.belritix.ui.audiovideo.multiroom.GroupsDialog;
import com.belritix.ui.audiovideo.multiroom.PlaylistDialog;
import com.belritix.ui.custom.SoundSeekBar;

import data.Session;
import data.audiovideo.multiroom.MultiroomData;
import data.audiovideo.multiroom.request.AddMediaToFavoritesRequest;
import data.audiovideo.sonos.request.WSSetTrackTimePositionRequest;
import data.device.DeviceData;
import data.request.ExecuteWSTask;
import data.state.request.WSNewValueDescriptorRequest;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.audiovideo.SonosActionPermHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import model.action.ActionTargetTypeEnum;
import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.sonos.SonosTrack;
import model.device.DevicePropertyEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Registers itself as an observer on the coordinator's state descriptors, so state changes for
 * that device reach this widget rather than only changes for the device it was built with.
 */
public class SmallMultiroomPhoneControl extends SmallWidgetControl {
	private ImageButton ibBack;
	/**
	 * bFavorite is shown only while the coordinator reports ADDABLE_TO_FAVORITES as true.
	 */
	private ImageButton ibPlay, ibPrevious, ibNext, ibRandom, ibParams, ibCycle, ibFade, ibSound, bFavorite;
	private SoundSeekBar sbSound;
	private ImageView ivAlbum, ivBackgroundBlurred;
	private TextView tvSong;
    private TextView tvArtist;
    private TextView tvAlbum;
    private TextView tvTime;
    private ProgressBar progressBar1;
    private SeekBar seekBar1;
    private TextView tvDuration;
    private TextView tvCurrentPlaylist;
    private ImageButton ibExplore, ibPlaylist, ibGroups;
    
    /**
     * Only setCoordinatorKey changes this key. The matching _coordinator can still hold the
     * previous device, or null, while LoadDeviceTask fetches the new one.
     */
    private String _coordinator_key;
    private DeviceDescriptor _coordinator;

    // holder
    SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();
    
    // data values
    private boolean isSwitchedOn;
	private boolean isPowered;
    private boolean isRandom;
    private boolean isPlaying;
    private boolean isRepeat;
    private boolean isLoudness;
    private boolean isFade;
    private boolean isMute;
    private boolean isAddableToFavorites;
    private String trackTitle;
    private String trackArtist;
    private String trackAlbum;
    private String coverLinkUrl;
    private String coverLinkUrlLoaded;
    private String currentTrackType;
    /**
     * progressPosition is the displayed position in seconds; progressGap is the milliseconds
     * elapsed since the last reported position, used to extrapolate between reports.
     */
    private int progressPosition;
    private long progressGap;
    /**
     * Cleared while the user is tapping the volume bar, so incoming VOLUME_GROUP states do not
     * move the thumb under the finger.
     */
    private boolean soundChangeEnabled = true;
    private int _volume = 0;
	/**
	 * progressBarDragging stops refreshTrackBar from overwriting the bar while the user drags;
	 * lastProgressRefreshTime is the reference time for extrapolation, with 0 meaning there is
	 * none yet.
	 */
	private boolean progressBarDragging = false;
	protected long lastProgressRefreshTime = 0;
	/**
	 * Non-null only while playing; setIsPlaying creates and cancels it.
	 */
	private Timer progressTimer = null;
	
	/**
	 * Used as the back-stack entry name for every dialog opened here; both back handlers compare
	 * the top entry's name with it.
	 */
	public static final String DIALOG_FRAGMENT_TAG = "DialogFragmentTag";
	
	/**
	 * Each dialog field is set when its button opens the dialog and reset to null by that dialog's
	 * dismiss listener, so a non-null value means the dialog is showing.
	 */
	private PlaylistDialog mPlaylistFragment = null;
	private ExplorerDialog mExplorerFragment = null;
	private GroupsDialog mGroupsFragment = null;

    /**
     * Bass and treble are stored with 10 added to the reported value; balance is stored as
     * reported.
     */
    private Integer bass = 10;
    private Integer treble = 10;
    private Integer balance = 100;
	
    private Integer currentTrackNumber = 0;
    
	private Integer sleeptimer = 0;
    
    private Integer _trackDuration = 0;
	private Integer _trackTimePosition = 0;
    
	/**
	 * Hashes of the state descriptors currently observed. They let addAllStateCoordinatorObserver
	 * skip duplicates and let removal find the same descriptors again in DeviceData's state map.
	 */
	private ArrayList<Integer> coordinatorStateHash = new ArrayList<Integer>();
	
    /**
     * inflateView runs last, and it calls setCoordinatorKey, so coordinator resolution starts
     * during construction.
     */
    public SmallMultiroomPhoneControl(Project project, DeviceDescriptor deviceDescriptor) {
		super(project, deviceDescriptor);
		inflateView();
	}
	
	public SmallMultiroomPhoneControl(
			Project activity,
			ScrollViewWithOnScroll scrollView,
			SmallWidgetDisp smallWidgetDisp,
			boolean enableTimer) {
		super(activity, scrollView, smallWidgetDisp, enableTimer, false);
		inflateView();
	}

	/**
	 * Binds every view field from the player layout, then sets the widget's own device as the
	 * first coordinator.
	 */
	private void inflateView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		customView = inflater.inflate(R.layout.fragment_sonos_phone, null, false);
		ibBack = (ImageButton) customView.findViewById(R.id.ibBack);
		ibPlay = (ImageButton) customView.findViewById(R.id.ibPlay);
		ibPrevious = (ImageButton) customView.findViewById(R.id.ibPrevious);
		ibNext = (ImageButton) customView.findViewById(R.id.ibNext);
		ibRandom = (ImageButton) customView.findViewById(R.id.ibRandom);
		ibParams = (ImageButton) customView.findViewById(R.id.ibParams);
		ibCycle = (ImageButton) customView.findViewById(R.id.ibCycle);
		ibFade = (ImageButton) customView.findViewById(R.id.ibFade);
		ibSound = (ImageButton) customView.findViewById(R.id.ibSound);
		bFavorite = (ImageButton) customView.findViewById(R.id.bFavorite);
		sbSound = (SoundSeekBar) customView.findViewById(R.id.sbSound);
		// Device volume 0 to 100 maps to positions VOLUME_MIN_OFFSET to VOLUME_MIN_OFFSET + 100.
		// Any position below the offset is sent as volume 0 by the listeners.
		sbSound.setMax(SonosTrack.VOLUME_MIN_OFFSET + 100);
		
		ivAlbum = (ImageView) customView.findViewById(R.id.ivAlbum);
		ivBackgroundBlurred = (ImageView) customView.findViewById(R.id.ivBackgroundBlurred);
		
		tvSong = (TextView) customView.findViewById(R.id.tvSong);
		tvArtist = (TextView) customView.findViewById(R.id.tvArtist);
		tvAlbum = (TextView) customView.findViewById(R.id.tvAlbum);
		tvTime = (TextView) customView.findViewById(R.id.tvTime);
		progressBar1 = (ProgressBar) customView.findViewById(R.id.progressBar1);
		seekBar1 = (SeekBar) customView.findViewById(R.id.seekBar1);
		tvDuration = (TextView) customView.findViewById(R.id.tvDuration);
		tvCurrentPlaylist = (TextView) customView.findViewById(R.id.tvCurrentPlaylist);
		ibExplore = (ImageButton) customView.findViewById(R.id.ibExplore);
		ibPlaylist = (ImageButton) customView.findViewById(R.id.ibPlaylist);
		ibGroups = (ImageButton) customView.findViewById(R.id.ibGroups);
		
		// The widget starts on its own device; loadCoordinator reuses getDevice() directly when
		// the key matches it.
		setCoordinatorKey(getDevice().getDevice_key());
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}
	
	/**
	 * Permissions come from the coordinator, not the widget's device, plus the session's demo
	 * flag; with no coordinator the result is false.
	 */
	@Override
	protected boolean authorizationManagement() {
		if(getActionPermHolder() != null && getCoordinator() != null) {
			return getActionPermHolder().authorizationManagement(getCoordinator(), Session.getInstance().isDemo());
		}
		return false;
	}

	/**
	 * Reads value index 0 of every coordinator state into fields and leaves drawing to refreshUI.
	 * Entries missing a descriptor, a class id or a first value are skipped.
	 */
	@Override
	protected void stateManagement() {
		if(getCoordinator() == null) {
			return;
		}
        for (Map.Entry<String, ? extends IStateDescriptor> entry : getCoordinator().getStates().entrySet()) {
            IStateDescriptor iStateDescriptor = entry.getValue();

            if(iStateDescriptor == null || iStateDescriptor.getState_clsid() == null || iStateDescriptor.getValue(0) == null)
                continue;

            try {
                ValueDescriptor valueDescriptor = iStateDescriptor.getValue(0);

                switch (iStateDescriptor.getState_clsid()) {
				case ADDABLE_TO_FAVORITES:
					isAddableToFavorites  = (Boolean.parseBoolean(valueDescriptor.getValue()));
					break;
				case ALBUM:
                    trackAlbum = valueDescriptor.getValue();
					break;
                // A different key switches the followed device: setCoordinatorKey drops the
                // current observers and resolves the new coordinator. This loop keeps iterating
                // the old coordinator's map, because the entry set was taken once at loop start.
                case COORDINATORKEY:
                    this.setCoordinatorKey(valueDescriptor.getValue());
                    break;
                case CURRENTTRACKNUMBER:
                    currentTrackNumber = Integer.parseInt(valueDescriptor.getValue());
                    break;
                case FADE:
                    isFade = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case ISPOWERED:
                	isPowered = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case SWITCHED_ON:
                    isSwitchedOn = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case SLEEPTIMER:
                    // Sleep timer formatted as h:m:s
                	if (valueDescriptor.getValue() != null) {
	                	// Parses an h:m:s string into seconds. Example: "01:30:15" gives 15 +
	                	// 30*60 + 1*3600 = 5415. Any other number of parts leaves sleeptimer
	                	// unchanged.
	                	String[] sleepTimerArray = valueDescriptor.getValue().split(":"); 
	        			if(sleepTimerArray != null && sleepTimerArray.length == 3)
	        			{
	        				sleeptimer = Integer.parseInt(sleepTimerArray[2]) + (Integer.parseInt(sleepTimerArray[1]) * 60) +  (Integer.parseInt(sleepTimerArray[0])  * 60 * 60);
	        			}         
                	}
                	break;
                case STATE_BASS:
                	// Example: a reported bass of -3 is stored as 7; treble below uses the same
                	// offset.
                	bass = Integer.parseInt(valueDescriptor.getValue()) + 10;
                	break;
                case STATE_BALANCE:
                	balance = Integer.parseInt(valueDescriptor.getValue());
                	break;
                case STATE_LOUDNESS:
                	isLoudness = Boolean.parseBoolean(valueDescriptor.getValue());
                	break;
                case STATE_TREBLE:
                	treble = Integer.parseInt(valueDescriptor.getValue()) + 10;
                	break;
                case MUTE_GROUP:
                    isMute = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case STATE_RANDOM:
                    isRandom = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case STATE_REPEAT:
                    isRepeat = Boolean.parseBoolean(valueDescriptor.getValue());
                    break;
                case VOLUME_GROUP:
                	// Parsed as a double and truncated, so "37.8" becomes 37. The thumb is moved
                	// only when no tap is in progress.
                	_volume = (int) Double.parseDouble(valueDescriptor.getValue());
                    if (soundChangeEnabled) {
                    	sbSound.setProgress(_volume + SonosTrack.VOLUME_MIN_OFFSET);
                    }
                    break;
                case TRACKDURATION:
                    // These setters also reset the extrapolation reference and redraw the track
                    // bar, instead of only storing the value.
                    setTrackDuration(Integer.parseInt(valueDescriptor.getValue()));
                    break;
                case TRACKTIMEPOSITION:
                    setTrackTimePosition(Integer.parseInt(valueDescriptor.getValue()));
                    break;
                case STATE_ISPLAYING:
                    // setIsPlaying starts or stops the progress timer when the value changes.
                    setIsPlaying(Boolean.parseBoolean(valueDescriptor.getValue()));
                    break;
                case STATE_TITLE:
                	trackTitle = valueDescriptor.getValue();
                	break;
                case STATE_ARTIST:
                	trackArtist = valueDescriptor.getValue();
                	break;
                case TRACKTYPE:
                	currentTrackType = valueDescriptor.getValue();
                	break;
                case STATE_COVERLINK:
                    coverLinkUrl = valueDescriptor.getValue();
                    break;
                default:
                    break;
                }

            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
	}

	@Override
	protected void createSubView() {
		if(customView != null) {
			customView.setTag("action");
		}
	}

	/**
	 * The timer is cancelled first so no refresh is posted after teardown. setCoordinatorKey(null)
	 * removes every state observer and clears the coordinator before the base class destroys the
	 * view.
	 */
	@Override
	public void destroyView() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}

		setCoordinatorKey(null);

		super.destroyView();
	}

	/**
	 * Rebinds every listener on each call from the current permission flags. A disallowed control
	 * is disabled, dimmed to 0.5 alpha and given a null listener.
	 */
	@Override
	protected void refreshUIControls() {
		// If the top back-stack entry is one of this widget's dialogs, the system back press pops
		// it and this listener stays registered. Otherwise an open widget closes and consumes the
		// press.
		activity.setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
			@Override
			public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
				if(activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
					String tag = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
					if (tag != null && tag.equals(SmallMultiroomPhoneControl.DIALOG_FRAGMENT_TAG)) {
						return IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP;
					}
				}
				if(getCoordinatorKey() != null && customView != null) {
					checkFullscreen();
					setAnimationClose();
					return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH;
				}
				return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
			}
		});

		// A named top entry always ends the click here, but only a dialog entry is popped. An
		// unnamed entry, or an empty stack, falls through to closing the widget.
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
					String tag = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
					if (tag != null) {
						if (tag.equals(SmallMultiroomPhoneControl.DIALOG_FRAGMENT_TAG)) {
							activity.getSupportFragmentManager().popBackStack();
						}
						return;
					}
				}
				if(getCoordinatorKey() != null && customView != null) {
					checkFullscreen();
					setAnimationClose();
				}
			}
		});

		ibRandom.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// ON or OFF is chosen from the last reported state, so the button flips whatever
				// the device last sent.
				executeActionFor(isRandom ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.RANDOM, getCoordinatorKey()); 
			}
		});
		
		ibCycle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				executeActionFor(isRepeat ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.REPEAT, getCoordinatorKey()); 
			}
		});
		
		// Volume
        if(actionPermHolder.actionVolumeGroupEnabled) {
			sbSound.setEnabled(true);
			sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(actionPermHolder.actionVolumeGroupEnabled) {
				    	// Example: a thumb position of VOLUME_MIN_OFFSET + 25 sends volume 25;
				    	// positions below the offset send 0.
				    	executeAction(DeviceActionEnum.AV, DevicePropertyEnum.VOLUME_GROUP, PropertyValueEnum.VALUE, Math.max(0, seekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET), getCoordinatorKey());
					}
					refreshTimer(SHORT_DISPLAY_TIMER);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
			// Tap gestures send the volume immediately and block state-driven thumb updates until
			// the tap ends.
			sbSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {
				@Override
				public boolean onTapStartChangeListener(SoundSeekBar ssb) {
					soundChangeEnabled = false;
					return false; 
				}
				@Override
				public void onTapChangeProgressListener(SoundSeekBar ssb, int progress) {
					if(actionPermHolder.actionVolumeGroupEnabled) {
						executeAction(DeviceActionEnum.AV, DevicePropertyEnum.VOLUME_GROUP, PropertyValueEnum.VALUE, Math.max(0, ssb.getProgress() - SonosTrack.VOLUME_MIN_OFFSET), getCoordinatorKey());
					}
					refreshTimer(SHORT_DISPLAY_TIMER);
				}
				@Override
				public void onTapStopChangeListener(SoundSeekBar ssb) {
					soundChangeEnabled = true;
				}
			});
		} else {
	        sbSound.setOnSeekBarChangeListener(null); 
	        sbSound.setOnTapChangeListener(null);
	        sbSound.setEnabled(false);
		}
		
		// Player
        if(!actionPermHolder.actionPlayEnabled && !actionPermHolder.actionPauseEnabled && !actionPermHolder.actionStopEnabled) {
        	ibPlay.setEnabled(false);
			ibPlay.setAlpha(0.5f);
        	ibPlay.setOnClickListener(null);
        } else {
        	ibPlay.setEnabled(true);
			ibPlay.setAlpha(1.0f);
			ibPlay.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					DevicePropertyEnum dpe = null;
					if (getIsPlaying()) {
						if(actionPermHolder.actionPauseEnabled) {
							dpe = DevicePropertyEnum.PAUSE;
						} else if(actionPermHolder.actionStopEnabled) {
							dpe = DevicePropertyEnum.STOP;
						}
					} else {
						if(actionPermHolder.actionPlayEnabled) {
							dpe = DevicePropertyEnum.PLAY;
						}
					}
					if(dpe != null) {
						executeActionFor(DeviceActionEnum.AV, dpe, getCoordinatorKey());
					}
				}
			});
        }

        //Mute
        if(!actionPermHolder.actionMuteGroupOffEnabled && !actionPermHolder.actionMuteGroupOnEnabled && !actionPermHolder.actionMuteGroupToggleEnabled) {
        	ibSound.setEnabled(false);
			ibSound.setAlpha(0.5f);
        	ibSound.setOnClickListener(null);
        } else {
        	ibSound.setEnabled(true);
			ibSound.setAlpha(1.0f);
			ibSound.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Toggle is preferred when allowed. Otherwise an explicit OFF or ON is chosen
					// from the cached mute state, and nothing is sent if that direction is not
					// permitted.
					if(actionPermHolder.actionMuteGroupToggleEnabled) {
						executeActionFor(DeviceActionEnum.TOGGLE, DevicePropertyEnum.MUTE_GROUP, getCoordinatorKey());
					} else if (isMute && actionPermHolder.actionMuteGroupOffEnabled) {
						executeActionFor(DeviceActionEnum.OFF, DevicePropertyEnum.MUTE_GROUP, getCoordinatorKey());
					} else if (!isMute && actionPermHolder.actionMuteGroupOnEnabled){
						executeActionFor(DeviceActionEnum.ON, DevicePropertyEnum.MUTE_GROUP, getCoordinatorKey());
					}
				}
			});
        }

        // Next
        if(actionPermHolder.actionNextEnabled) {
        	ibNext.setEnabled(true);
			ibNext.setAlpha(1.0f);
			ibNext.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					executeActionFor(DeviceActionEnum.AV, DevicePropertyEnum.NEXT, getCoordinatorKey());
				}
			});
        } else {
        	ibNext.setEnabled(false);
			ibNext.setAlpha(0.5f);
        	ibNext.setOnClickListener(null);
        }

        // Previous
        if(actionPermHolder.actionPreviousEnabled) {
        	ibPrevious.setEnabled(true);
			ibPrevious.setAlpha(1.0f);
			ibPrevious.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					executeActionFor(DeviceActionEnum.AV, DevicePropertyEnum.PREVIOUS, getCoordinatorKey());
				}
			});
        } else {
        	ibPrevious.setEnabled(false);
			ibPrevious.setAlpha(0.5f);
        	ibPrevious.setOnClickListener(null);
        }
        
        // Track bar
        if(actionPermHolder.actionPlayEnabled) {
        	seekBar1.setEnabled(true);
			seekBar1.setFadingEdgeLength(0);
        	seekBar1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        	seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The seek bar holds a percentage. Example: a 240 s track released at 25 sends
					// 60 s. Nothing is sent while the duration is unknown (0).
					progressBarDragging = false;
	        		if (getTrackDuration() > 0) {
						new ExecuteWSTask<>(new WSSetTrackTimePositionRequest(getCoordinatorKey(), getTrackDuration() * seekBar.getProgress() / 100)).execute(); 
	        		}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Set while dragging so the one-second refresh does not pull the thumb back
					// mid-gesture.
					progressBarDragging = true;
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Also fires for the programmatic setProgress in refreshTrackBar, so the
					// secondary bar and time label follow both user and timer updates.
					progressBar1.setProgress(progress);
					if (getTrackDuration() > 0) {
						// Converts a percentage back to seconds. Example: 240 s at 50 gives 120 s,
						// shown as "02:00".
						int position = getTrackDuration() * progress / 100;
						tvTime.setText(String.format("%02d:%02d", position / 60, position % 60));
					}
				}
        	});
        } else {
        	seekBar1.setEnabled(false);
        	seekBar1.setOnSeekBarChangeListener(null);
        }
		
        // Explorer click
		ibExplore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each dialog is added into flDialogContainer on the back stack under
				// DIALOG_FRAGMENT_TAG; the back handlers depend on that name to pop it before
				// closing the widget.
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack(DIALOG_FRAGMENT_TAG);

				mExplorerFragment = ExplorerDialog.newInstance(getCoordinatorKey(), true);
				mExplorerFragment.setOnDismissListener(new ExplorerDialog.OnDismissListener() {

					@Override
					public void onDismiss() {
						mExplorerFragment = null;
					}
				});

				// The fragment is filled with current data before the transaction is committed.
				updateExplorerDialogFragment();
				ft.add(R.id.flDialogContainer, mExplorerFragment);
				ft.commit();
			}
		});
		
        // Playlist click
		ibPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack(DIALOG_FRAGMENT_TAG);

				mPlaylistFragment = PlaylistDialog.newInstance(getCoordinatorKey());
				mPlaylistFragment.setOnDismissListener(new PlaylistDialog.OnDismissListener() {

					@Override
					public void onDismiss() {
						mPlaylistFragment = null;
					}
				});

				// Pushes the current track number, track type and play state into the new playlist
				// dialog before it is shown.
				updatePlaylistDialogFragment();
				ft.add(R.id.flDialogContainer, mPlaylistFragment);
				ft.commit();
			}
		});
		
        // Groups click
		ibGroups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack(DIALOG_FRAGMENT_TAG);

				mGroupsFragment = GroupsDialog.newInstance(getCoordinatorKey(), true);
				mGroupsFragment.setOnDismissListener(new GroupsDialog.OnDismissListener() {

					@Override
					public void onDismiss() {
						mGroupsFragment = null;
					}
				});
				mGroupsFragment.setOnCoordinatoorChangeListener(new GroupsDialog.OnCoordinatoorChangeListener() {

					@Override
					public void onChange(String coordinatorKey) {
						// Choosing another group re-targets the whole widget: observers,
						// permissions and the actions sent all follow the new key.
						setCoordinatorKey(coordinatorKey);
					}

					@Override
					public void onPower(String coordinatorKey, boolean isPowered) {
						// isPowered is the group's current state, so a powered group is sent OFF
						// and an unpowered one ON.
						executeActionFor(isPowered ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.POWER, coordinatorKey);
					}
				});

				mGroupsFragment.setOnPauseAllListener(new GroupsDialog.OnPauseAllListener() {
					@Override
					public void onPauseAll() {
						// Sends a separate PAUSE to the coordinator of each group listed for the
						// current coordinator; an empty or null list sends nothing.
						List<GroupDescriptor> groupDescriptorList = MultiroomData.getInstance().getGroupList(getCoordinatorKey());
						if (groupDescriptorList != null && groupDescriptorList.size() > 0) {
							for (int index = 0; index < groupDescriptorList.size(); index++) {
								executeActionFor(DeviceActionEnum.AV, DevicePropertyEnum.PAUSE, groupDescriptorList.get(index).getCoordinatorKey());
							}
						}
					}
				});

                // Sets the power-action flag on the groups dialog before it is shown.
                refreshGroups();
				ft.add(R.id.flDialogContainer, mGroupsFragment);
				ft.commit();
			}
		});

		if (bFavorite != null) {
			bFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the coordinator key is passed; the request runs through ExecuteWSTask
					// rather than on the UI thread.
					new ExecuteWSTask<>(new AddMediaToFavoritesRequest(getCoordinatorKey(), null, null, null)).execute();
				}
			});
		}
    }
    
    /**
     * Also called from refreshUI, so an open playlist dialog follows track and play-state changes;
     * it does nothing when no playlist dialog is open.
     */
    public void updatePlaylistDialogFragment() {
		if (mPlaylistFragment != null) {
			mPlaylistFragment.setCurrentTrackNumber(currentTrackNumber);
			mPlaylistFragment.setCurrentTrackType(currentTrackType);
			mPlaylistFragment.setIsPlaying(getIsPlaying());
		}
    }

	public void updateExplorerDialogFragment() {

	}
	
	/**
	 * Power is offered in the groups dialog when either power-on or power-off is permitted.
	 */
	public void refreshGroups() {
		if (mGroupsFragment != null) {
			mGroupsFragment.setPowerActionEnabled(actionPermHolder.actionPowerOnEnabled || actionPermHolder.actionPowerOffEnabled);
		}
	}

	/**
	 * Draws the cached state fields. Track texts pass through StringHelper.decode, and the button
	 * images reflect the random, playing and repeat flags.
	 */
	@Override
	protected void refreshUI() {
		tvSong.setText(StringHelper.decode(trackTitle));
		tvArtist.setText(StringHelper.decode(trackArtist));
    	tvAlbum.setText(StringHelper.decode(trackAlbum));
    	ibRandom.setImageResource(isRandom ? R.drawable.sonos_selector_random_on : R.drawable.sonos_selector_random_off);
        ibPlay.setImageResource(getIsPlaying() ? R.drawable.sonos_selector_pause : R.drawable.sonos_selector_play);
		ibCycle.setImageResource(isRepeat ? R.drawable.sonos_selector_cycle_on : R.drawable.sonos_selector_cycle_off);
		ibSound.setSelected(isMute);
		
    	//Image Bitmap
    	if (coverLinkUrlLoaded == null || !coverLinkUrlLoaded.equals(coverLinkUrl)) {
    		coverLinkUrlLoaded = coverLinkUrl;
			Glide.with(activity)
					.load(coverLinkUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.fitCenter()
					.placeholder(R.drawable.multiroom_localmusic)
					.into(ivAlbum);
			Glide.with(activity)
					.load(coverLinkUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new MyBlurTransformation(activity, 20))
					.into(ivBackgroundBlurred);
    	}
    	
    	// Duration seconds as mm:ss. Example: 185 shows "03:05".
    	int duration = getTrackDuration();
    	tvDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));


		// Visibility follows ADDABLE_TO_FAVORITES on every refresh, independent of any permission
		// flag.
		if(isAddableToFavorites) {
			bFavorite.setVisibility(View.VISIBLE);
		} else {
			bFavorite.setVisibility(View.GONE);
		}

    	// Open dialogs are brought up to date on every UI refresh.
    	updatePlaylistDialogFragment();
    	updateExplorerDialogFragment();
		refreshGroups();
	}

	public String getCoordinatorKey() {
		return _coordinator_key;
	}

	/**
	 * Reusing the current key is ignored, but a null current key always proceeds. Old observers
	 * are removed before the key changes; an open groups dialog is told the new key, and then the
	 * coordinator is resolved.
	 */
	public void setCoordinatorKey(String coordinatorKey) {
		if(this._coordinator_key != null && this._coordinator_key.equals(coordinatorKey)) {
			return;
		}
		removeAllStateCoordinatorObserver();
		this._coordinator_key = coordinatorKey;
		if (mGroupsFragment != null) {
			mGroupsFragment.setCoordinatorKey(coordinatorKey);
		}
		loadCoordinator();
	}
	
	/**
	 * Resolves the key in three ways: null clears the coordinator, the widget's own key reuses
	 * getDevice(), and any other key is looked up in the shared DeviceData registry. A device
	 * missing from the registry is fetched by LoadDeviceTask.
	 */
	public void loadCoordinator() {
		if(getCoordinatorKey() == null) {
			setCoordinator(null);
		} else if (getDevice() != null && getCoordinatorKey().equals(getDevice().getDevice_key())) {
			setCoordinator(getDevice());
		} else {
			// Locks the same devices map that LoadDeviceTask writes to, so the lookup does not
			// interleave with its insert or merge.
			synchronized (DeviceData.getInstance().getDevices()) {
				DeviceDescriptor deviceDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(getCoordinatorKey());
				if(deviceDescriptor != null) {
					setCoordinator(deviceDescriptor);
					return;
				}
			}
			new LoadDeviceTask(activity, activity.getProjectData(), getCoordinatorKey()).execute();
		}
	}

	public DeviceDescriptor getCoordinator() {
		return _coordinator;
	}

	/**
	 * Passing the same descriptor is ignored. Otherwise the order is: stop observing the old
	 * device, swap, recompute permissions, observe the new states, then push a refresh through
	 * update(null, null).
	 */
	public void setCoordinator(DeviceDescriptor coordinator) {
		if(this._coordinator != null && this._coordinator.equals(coordinator)) {
			return;
		}
		removeAllStateCoordinatorObserver();
		this._coordinator = coordinator;
		authorizationManagement();
		addAllStateCoordinatorObserver();
		update(null, null);
	}

	/**
	 * Each hash is built from "DEVICE", the coordinator key and the state class id; states with no
	 * class id are not observed.
	 */
	private void addAllStateCoordinatorObserver() {
		if(getCoordinator() != null && getCoordinator().getStates() != null) {
			String action_device_key = getCoordinator().getDevice_key();
			for (Map.Entry<String, ? extends IStateDescriptor> entry : getCoordinator().getStates().entrySet()) {
				if(entry.getValue() != null && entry.getValue().getState_clsid_cdata() != null) {
					int hash = StateDescriptor.hashCode("DEVICE", action_device_key, entry.getValue().getState_clsid_cdata());
					if(coordinatorStateHash.contains(hash))
						continue;
					coordinatorStateHash.add(hash);
					((Observable) entry.getValue()).addObserver(this);
				}
			}
		}
	}
	
	/**
	 * Descriptors whose hash is not found in DeviceData's state map are skipped. The hash list is
	 * emptied either way.
	 */
	private void removeAllStateCoordinatorObserver() {
		for (int i = 0; i < coordinatorStateHash.size(); i++) {
            int hash = coordinatorStateHash.get(i);
			StateDescriptor oldState = DeviceData.getInstance().getStates().get(hash);
			if(oldState != null) {
				oldState.deleteObserver(this);
			}
		}
        coordinatorStateHash.clear();
	}
	
	private void checkFullscreen() {
		if (activity == null) 
			return;
	}
	
	public boolean getIsPlaying() {
		return isPlaying;
	}
	/**
	 * Setting the current value again does nothing. On a change, the elapsed gap is folded into
	 * progressPosition. Playing starts a daemon timer that refreshes the bar immediately and then
	 * every 1000 ms; pausing cancels and drops it.
	 */
	public void setIsPlaying(boolean play) {
		if (isPlaying == play) {
			return;
		}
		// Integer division of the gap: 2500 ms adds 2 seconds.
		progressPosition = (int) (progressPosition + progressGap / 1000);
		// Pausing or playing restarts the reference time. This keeps paused
		// time out of the extrapolation in refreshTrackBar.
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		isPlaying = play;
		if (play) {
			if (progressTimer == null) {
				progressTimer = new Timer(true);
		        TimerTask progressTimerTask = new TimerTask() {
		        	@Override
		        	public void run() {
						refreshTrackBar();
		        	}
		        };
		        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, 1000);
			}
		} else {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
		}
		refreshTrackBar();		
	}
	
	
	
	/**
	 * Runs off the UI thread. It fetches the coordinator descriptor, then each state's current
	 * value one request at a time, and merges the result into the shared DeviceData registry.
	 */
	public class LoadDeviceTask extends AsyncTask<Void, Void, DeviceDescriptor> {

		private final Project project;
		private final ProjectData projectData;
		private final String device_key;
		
		
		
		public LoadDeviceTask(Project activity, ProjectData projectData, String device_key) {
	    	this.project = activity;
	    	this.projectData = projectData;
	    	this.device_key = device_key;
	    }
	    
		@Override
		protected DeviceDescriptor doInBackground(Void... params) {
			// Retrieve correct coordinator
			WSGetDeviceDescriptorOptimizedRequest loadCoordRequest = new WSGetDeviceDescriptorOptimizedRequest(project,
					device_key);
			loadCoordRequest.execute();
			DeviceDescriptor coordinator = loadCoordRequest.getResults();
			// Each state's value index 0 is filled from its own request before the descriptor is
			// published to the registry.
			for (Map.Entry<String, ? extends IStateDescriptor> entry : coordinator.getStates().entrySet()) {
				IStateDescriptor iStateDescriptor = entry.getValue();

				if (iStateDescriptor == null || iStateDescriptor.getState_clsid_cdata() == null)
					continue;

				WSNewValueDescriptorRequest newValueDescriptorRequest = new WSNewValueDescriptorRequest(ActionTargetTypeEnum.DEVICE.toString(), coordinator.getDevice_key(),
						iStateDescriptor.getState_clsid_cdata(), 0);
				newValueDescriptorRequest.execute();
				iStateDescriptor.setValue(0, newValueDescriptorRequest.getResults());
			}

			// If another path already registered this device, the fetched data is merged into that
			// instance and that instance is returned, so only one descriptor per key is kept in
			// the map.
			synchronized (DeviceData.getInstance().getDevices()) {
				DeviceDescriptor deviceDescriptor = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(device_key);
				if (deviceDescriptor == null) {
					DeviceData.getInstance().getDevices().put(device_key, coordinator);
				} else {
					deviceDescriptor.retrieve(coordinator);
					coordinator = deviceDescriptor;
				}
			}
			return coordinator;
		}

		@Override
		protected void onPostExecute(DeviceDescriptor coordinator) {
			super.onPostExecute(coordinator);
			// The result is applied only if the key has not changed since launch. Otherwise
			// loadCoordinator resolves the current key again, from the registry or with another
			// task.
			if (getCoordinatorKey() != null && getCoordinatorKey().equals(coordinator.getDevice_key())) {
				setCoordinator(coordinator);
			} else {
				loadCoordinator();
			}
		}
	}

	/**
	 * Posts to the UI thread because the timer thread calls this method. Extrapolation example:
	 * with duration 200, reported position 50 and 3500 ms elapsed, the position is 53, the bar is
	 * at 53*100/200 = 26, and the label reads "00:53". The position is capped at the duration and
	 * kept at or above 0.
	 */
	public void refreshTrackBar() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getTrackDuration() > 0) {
						if (!progressBarDragging) {
							long now = System.currentTimeMillis();
							progressGap = lastProgressRefreshTime > 0 ? (now - lastProgressRefreshTime) : 0;
							progressPosition = Math.max(0, Math.round(Math.min(getTrackDuration(), getTrackTimePosition() + progressGap / 1000)));
							seekBar1.setProgress(progressPosition * 100 / getTrackDuration());
							progressBar1.setProgress(seekBar1.getProgress());
							tvTime.setText(String.format("%02d:%02d", progressPosition / 60, progressPosition % 60));
						}
					} else {
						seekBar1.setProgress(0);
						progressBar1.setProgress(seekBar1.getProgress());
						tvTime.setText("00:00");
					}
				}
			});
		}
	}

	public Integer getTrackTimePosition() {
		return _trackTimePosition;
	}

	/**
	 * A new reported position restarts the extrapolation from now, so the gap counts only time
	 * since this report.
	 */
	public void setTrackTimePosition(Integer trackTimePosition) {
		this._trackTimePosition = trackTimePosition;
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		refreshTrackBar();
	}
	public Integer getTrackDuration() {
		return _trackDuration;
	}

	/**
	 * Resets the reference time the same way, and redraws so the percentage uses the new duration.
	 */
	public void setTrackDuration(Integer trackDuration) {
		this._trackDuration = trackDuration;
		lastProgressRefreshTime = System.currentTimeMillis();
		progressGap = 0;
		refreshTrackBar();
	}

}
