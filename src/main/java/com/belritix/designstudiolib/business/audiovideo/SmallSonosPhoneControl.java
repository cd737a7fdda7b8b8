/*
 * Drives a full-screen Sonos player panel: it inflates the player layout, sends playback, volume,
 * mute, shuffle, repeat and seek commands to the current coordinator device, and opens explorer,
 * playlist, groups and alarms screens. The panel always works through a coordinator key, which
 * starts as the shown device's own key and can change when a COORDINATORKEY state arrives or when
 * the groups dialog reports a new coordinator. Changing the key detaches observers from the old
 * coordinator's states, then resolves the new descriptor from the shared device map or loads it in
 * the background, and attaches observers to its states. stateManagement copies state values into
 * fields, refreshUI paints those fields, and a one-second timer estimates the track position
 * between server updates.
 */
package com.belritix.designstudiolib.business.audiovideo;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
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
import com.belritix.designstudiolib.activities.SonosAlarms;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.ProjectData;
import com.belritix.designstudiolib.core.data.device.request.WSGetDeviceDescriptorOptimizedRequest;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.helpers.MyBlurTransformation;
import com.belritix.ui.audiovideo.SonosExplorerDialog;
import com.belritix.ui.audiovideo.SonosGroupsDialog;
import com.belritix.ui.audiovideo.SonosPlaylistDialog;
import com.belritix.ui.custom.SoundSeekBar;

import data.Session;
import data.audiovideo.sonos.request.GetAllSonosGroupsTask;
import data.audiovideo.sonos.request.WSCheckTracksRequest;
import data.audiovideo.sonos.request.WSSetTrackTimePositionRequest;
import data.device.DeviceData;
import data.request.ExecuteWSTask;
import data.state.request.WSNewValueDescriptorRequest;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.audiovideo.SonosActionPermHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import model.action.ActionTargetTypeEnum;
import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.audiovideo.sonos.SonosGroup;
import model.audiovideo.sonos.SonosTrack;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Custom class of SmallControl for Sonos device
 */
public class SmallSonosPhoneControl extends SmallWidgetControl {

    /**
     * Action holder
     */
    SonosActionPermHolder actionPermHolder = new SonosActionPermHolder();
    //ImageView
    private ImageView ivBackgroundBlurred, ivAlbum;
    //UI Controls
    private SoundSeekBar sbSound;
    /**
     * Track position slider; its progress is a percentage from 0 to 100 of the track duration, and
     * progressBar1 mirrors it.
     */
    private SeekBar seekBar1;
    private ImageButton ibBack, ibRandom, ibPlay, ibCycle, ibFade, ibNext, ibPrevious, ibExplore, ibPlaylist, ibParams, ibGroups, ibSound;
    private View vSoundTap, vSoundTap2;
   //Texviews
    private TextView tvArtist, tvSong, tvAlbum, tvTime, tvDuration, tvCurrentPlaylist;
    /**
     * False only during a tap gesture on the volume bar, so incoming volume states do not move the
     * thumb under the user's finger.
     */
    private boolean soundChangeEnabled = true;
    /**
     * Last volume reported by the device, without the slider offset that sbSound adds.
     */
    private int _volume = 0;
    private ProgressBar progressBar1;
    /**
     * True while the user drags seekBar1; refreshTrackBar then skips its update so the timer does
     * not pull the thumb back.
     */
    private boolean progressBarDragging = false;
    /**
     * Milliseconds elapsed since lastProgressRefreshTime, as measured by the latest
     * refreshTrackBar run.
     */
    private long progressGap;
    /**
     * Estimated playback position in whole seconds, clamped to 0..duration by refreshTrackBar.
     */
    private int progressPosition;
    /**
     * Wall-clock time of the last position or duration update or play-state flip; the elapsed time
     * since then is added to the reported position.
     */
    protected long lastProgressRefreshTime = 0;
    /**
     * Ticks every second while playing, and is null when stopped or paused.
     */
    private Timer progressTimer = null;

    //for sonos playlist
    private SonosPlaylistDialog mPlaylistFragment = null;
    //for sonos shares and favorites
    private SonosExplorerDialog mExplorerFragment = null;
    //for sonos groups
    private SonosGroupsDialog mGroupsFragment = null;

    /**
     * Tag String
     */
    public static final String DIALOG_FRAGMENT_TAG = "DialogFragmentTag";
    /**
     * URL String of the current song cover picture
     */
    private String coverLinkUrlLoaded, coverLinkUrl;


    /**
     * Values of the current song parameters, with default values
     */
    private boolean isMute, isRandom, isLoudness, isFade, isRepeat, isPowered;
    /**
     * Play state of the coordinator; change it only through setIsPlaying so that the timer and the
     * position bookkeeping stay in step.
     */
    private boolean _isPlaying;
    private String friendlyName, inputName, trackTitle, trackArtist, trackAlbum, currentTrackType;
    /**
     * bass and treble are stored shifted by +10 from the device value, so a reported -3 is kept as
     * 7; track time and duration are in seconds.
     */
    private Integer balance, bass, treble, currentTrackNumber, sleeptimer, _trackTimePosition, _trackDuration;

    /**
     * The parent device key and later descriptor
     */
    private String _coordinator_key;
    /**
     * Descriptor for _coordinator_key: the shown device itself, an entry from the shared device
     * map, or a descriptor loaded by LoadDeviceTask.
     */
    private DeviceDescriptor _coordinator;

    /**
     * Hashes of the coordinator states this control observes. They are kept so a state is never
     * observed twice, and so that the same states can later be found in DeviceData's registry and
     * detached.
     */
    private ArrayList<Integer> coordinatorStateHash = new ArrayList<Integer>();

    /**
     * Explorer path
     */
    private String _explorer_path;

    /**
     * Constructor, instantiates parent controller
     *
     * @param activity
     * @param device
     */
    public SmallSonosPhoneControl(Project activity, DeviceDescriptor device) {
        // Both constructors set the same defaults before inflateView. That order matters, because
        // inflateView ends by setting the coordinator key, which loads the coordinator and calls
        // update.
        super(activity, device);

        // bass and treble start at 10, which under the +10 shift matches a device value of 0.
        balance = 100;
        bass = 10;
        treble = 10;
        currentTrackNumber = 0;
        sleeptimer = 0;
        _trackDuration = 0;
        _trackTimePosition = 0;
        // The explorer starts at the library root prefix until a path is set.
        _explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
        inflateView();
    }

    /**
     * Constructor, instantiates parent controller
     *
     * @param activity
     * @param scrollView
     * @param smallWidget
     * @param enableTimer
     */
    public SmallSonosPhoneControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
        // The trailing false is passed to the base constructor as is; the defaults below match the
        // first constructor.
        super(activity, scrollView, smallWidget, enableTimer, false);

        balance = 100;
        bass = 10;
        treble = 10;
        currentTrackNumber = 0;
        sleeptimer = 0;
        _trackDuration = 0;
        _trackTimePosition = 0;
        _explorer_path = SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY;
        inflateView();
    }

    /**
     * Inflate the view, and set controls
     */
    private void inflateView() {
        // Inflated with no parent; the base class is left to attach customView.
        customView = LayoutInflater.from(activity).inflate(R.layout.fragment_sonos_phone, null, false);

        //buttons
       ibBack = (ImageButton) customView.findViewById(R.id.ibBack);
       ibPlay = (ImageButton) customView.findViewById(R.id.ibPlay);
       ibPrevious = (ImageButton) customView.findViewById(R.id.ibPrevious);
       ibNext = (ImageButton) customView.findViewById(R.id.ibNext);
       ibRandom = (ImageButton) customView.findViewById(R.id.ibRandom);
       ibParams = (ImageButton) customView.findViewById(R.id.ibParams);
       ibCycle = (ImageButton) customView.findViewById(R.id.ibCycle);
       ibFade = (ImageButton) customView.findViewById(R.id.ibFade);
       //sound note
       ibSound = (ImageButton) customView.findViewById(R.id.ibSound);
        //volume bar
       sbSound = (SoundSeekBar) customView.findViewById(R.id.sbSound);
       vSoundTap = customView.findViewById(R.id.vSoundTap);
       vSoundTap2 = customView.findViewById(R.id.vSoundTap2);
       // The volume bar spans VOLUME_MIN_OFFSET + 100 steps. Device volume v is drawn at v +
       // offset, and a position below the offset is sent as volume 0.
       sbSound.setMax(SonosTrack.VOLUME_MIN_OFFSET + 100);
        //images
       ivAlbum = (ImageView) customView.findViewById(R.id.ivAlbum);
       ivBackgroundBlurred = (ImageView) customView.findViewById(R.id.ivBackgroundBlurred);
        //Text values
       tvSong = (TextView) customView.findViewById(R.id.tvSong);
       tvArtist = (TextView) customView.findViewById(R.id.tvArtist);
       tvAlbum = (TextView) customView.findViewById(R.id.tvAlbum);
        //Dynamic progress bar
       tvTime = (TextView) customView.findViewById(R.id.tvTime);
       progressBar1 = (ProgressBar) customView.findViewById(R.id.progressBar1);
       seekBar1 = (SeekBar) customView.findViewById(R.id.seekBar1);
       tvDuration = (TextView) customView.findViewById(R.id.tvDuration);
        //Current playlist label
       tvCurrentPlaylist = (TextView) customView.findViewById(R.id.tvCurrentPlaylist);
        //Explorer button for tracks
       ibExplore = (ImageButton) customView.findViewById(R.id.ibExplore);
        //Playlist button
       ibPlaylist = (ImageButton) customView.findViewById(R.id.ibPlaylist);
        //Groups button
       ibGroups = (ImageButton) customView.findViewById(R.id.ibGroups);

        // Fire-and-forget track check for this device's key; the result is not read here.
        new ExecuteWSTask<>(new WSCheckTracksRequest(getDevice().getDevice_key())).execute();

        // The coordinator starts as the device itself, so loadCoordinator takes its getDevice()
        // branch and observers attach at once.
        setCoordinatorKey(getDevice().getDevice_key());
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Returns the Sonos-specific holder whose action flags drive the enabled state of the
        // buttons in refreshUIControls.
        return this.actionPermHolder;
    }

    @Override
    protected boolean authorizationManagement() {
        // False while there is no coordinator. Permissions are evaluated against the coordinator,
        // not the shown device, with the session's demo flag.
        return getActionPermHolder() != null && getCoordinator() != null && getActionPermHolder().authorizationManagement(getCoordinator(), Session.getInstance().isDemo());
    }

    @Override
    protected void stateManagement() {
        // Without a coordinator there are no states to read, so the cached fields keep their
        // previous or default values.
        if (getCoordinator() == null) return;

        //State management
        for (Map.Entry<String, ? extends IStateDescriptor> stateEntry : getCoordinator().getStates().entrySet()) {
            IStateDescriptor state = stateEntry.getValue();
            if (state != null && state.getState_clsid() != null && state.getValue(0) != null) {
                // The try sits inside the loop, so a value that fails to parse skips only that
                // state and the rest are still applied.
                try {
                    ValueDescriptor vd = state.getValue(0);
                    switch (state.getState_clsid()) {
                        case ALBUM:
                            this.trackAlbum = vd.getValue();
                            break;
                        case STATE_ARTIST:
                            this.trackArtist = vd.getValue();
                            break;
                        case STATE_BALANCE:
                            this.balance = Integer.parseInt(vd.getValue());
                            break;
                        case STATE_BASS:
                            // Stored as device value + 10; for example "-4" becomes 6.
                            this.bass = Integer.parseInt(vd.getValue()) + 10;
                            break;
                        case CURRENTTRACKNUMBER:
                            this.currentTrackNumber = Integer.parseInt(vd.getValue());
                            break;
                        case COORDINATORKEY:
                            // Can switch the whole control to another group coordinator while this
                            // loop runs over the old coordinator's states.
                            setCoordinatorKey(vd.getValue());
                            break;
                        case STATE_COVERLINK:
                            this.coverLinkUrl = vd.getValue();
                            break;
                        case FADE:
                            this.isFade = Boolean.parseBoolean(vd.getValue());
                            break;
                        case FRIENDLYNAME:
                            this.friendlyName = vd.getValue();
                            break;
                        case SONOS_INPUTNAME:
                            this.inputName = vd.getValue();
                            break;
                        case STATE_ISPLAYING:
                            // Goes through setIsPlaying so the progress timer starts or stops with
                            // the play state.
                            this.setIsPlaying(Boolean.parseBoolean(vd.getValue()));
                            break;
                        case STATE_LOUDNESS:
                            this.isLoudness = Boolean.parseBoolean(vd.getValue());
                            break;
                        case STATE_MUTE:
                            this.isMute = Boolean.parseBoolean(vd.getValue());
                            break;
                        case STATE_RANDOM:
                            this.isRandom = Boolean.parseBoolean(vd.getValue());
                            break;
                        case STATE_REPEAT:
                            this.isRepeat = Boolean.parseBoolean(vd.getValue());
                            break;
                        case STATE_VOLUME:
                            // Parsed as a double, then truncated, so "35.7" becomes 35.
                            this._volume = (int) Double.parseDouble(vd.getValue());
                            // While a tap gesture is active the cached volume is still updated,
                            // but the thumb is left where the user holds it.
                            if (soundChangeEnabled)
                                sbSound.setProgress(_volume + SonosTrack.VOLUME_MIN_OFFSET);
                            break;
                        case STATE_TITLE:
                            this.trackTitle = vd.getValue();
                            break;
                        case TRACKTYPE:
                            this.currentTrackType = vd.getValue();
                            break;
                        case STATE_TREBLE:
                            this.treble = Integer.parseInt(vd.getValue()) + 10;
                            break;
                        case SLEEPTIMER:
                            // Expects "h:m:s"; any other number of parts leaves the previous
                            // value. For example "01:02:03" becomes 3 + 2*60 + 1*3600 = 3723
                            // seconds.
                            if (vd.getValue() != null) {
                                String[] vdSlipt = vd.getValue().split(":");
                                if (vdSlipt != null && vdSlipt.length == 3) {
                                    this.sleeptimer = Integer.parseInt(vdSlipt[2]) + Integer.parseInt(vdSlipt[1]) * 60 + Integer.parseInt(vdSlipt[0]) * 3600;
                                }
                            }
                            break;
                        case TRACKDURATION:
                            // The setters for duration and position reset the elapsed-time
                            // reference and redraw the track bar.
                            setTrackDuration(Integer.parseInt(vd.getValue()));
                            break;
                        case TRACKTIMEPOSITION:
                            setTrackTimePosition(Integer.parseInt(vd.getValue()));
                            break;
                        case ISPOWERED:
                            this.isPowered = Boolean.parseBoolean(vd.getValue());
                            break;

                        default:
                            break;
                    }
                } catch (NumberFormatException e) {e.printStackTrace();}
            }
        }
    }

    @Override
    protected void createSubView() {
        // Tags the inflated view with "action"; how the tag is used is left to the base class.
        if (customView != null)
            customView.setTag("action");
    }

    @Override
    public void destroyView() {
        // Stops the daemon timer thread so it no longer posts track bar refreshes.
        if (progressTimer != null)
            progressTimer.cancel();

        // Clearing the key removes every coordinator state observer and sets the coordinator to
        // null before the base class tears down the view.
        this.setCoordinatorKey(null);

        super.destroyView();
    }

    @Override
    protected void refreshUIControls() {
        //handle back button
        activity.setOnBackPressedListener(new IOnBackPressedManager.OnBackPressedListener() {
            @Override
            public IOnBackPressedManager.OnBackPressedReturnType onBackPressedListener() {
                if (SmallSonosPhoneControl.this.activity != null && SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    String name = SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryAt(SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (name != null && name.equals(SmallSonosPhoneControl.DIALOG_FRAGMENT_TAG)) {
                        return IOnBackPressedManager.OnBackPressedReturnType.DO_SYSTEM_BACK_PRESSED_AND_KEEP;
                    }
                }

                if (SmallSonosPhoneControl.this.getCoordinatorKey() != null && SmallSonosPhoneControl.this.customView != null) {
                    SmallSonosPhoneControl.this.checkFullscreen();
                    SmallSonosPhoneControl.this.setAnimationClose();
                    return IOnBackPressedManager.OnBackPressedReturnType.CONSUMED_AND_FLUSH;
                }

                return IOnBackPressedManager.OnBackPressedReturnType.UNCONSUMED_AND_FLUSH;
            }

        });

        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the top back-stack entry has any name, the button stops here and pops only
                // this panel's dialog tag. Only an empty stack or an unnamed top entry reaches the
                // close below.
                if (SmallSonosPhoneControl.this.activity != null && SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    String name = SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryAt(SmallSonosPhoneControl.this.activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (name != null) {
                        if (name.equals(DIALOG_FRAGMENT_TAG)) {
                            SmallSonosPhoneControl.this.activity.getSupportFragmentManager().popBackStack();
                        }
                        return;
                    }
                }

                if (getCoordinatorKey() != null && customView != null) {
                    checkFullscreen();
                    setAnimationClose();
                }
            }
        });

        ibRandom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the opposite of the cached shuffle flag; the icon updates only when the
                // device reports the new state.
                executeActionFor(SmallSonosPhoneControl.this.isRandom ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.RANDOM, getCoordinatorKey());
            }
        });

        ibCycle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle pattern as shuffle, applied to repeat.
                executeActionFor(SmallSonosPhoneControl.this.isRepeat ? DeviceActionEnum.OFF : DeviceActionEnum.ON, DevicePropertyEnum.REPEAT, getCoordinatorKey());
            }
        });

        //Volume bar
        if (actionPermHolder.actionVolumeEnabled) {
            sbSound.setEnabled(true);
            sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Volume is sent once when the drag ends, not on each step. For example,
                    // progress equal to the offset sends 0, and offset + 40 sends 40.
                    if (actionPermHolder.actionVolumeEnabled)
                        executeAction(DeviceActionEnum.AV, DevicePropertyEnum.VOLUME, PropertyValueEnum.VALUE, Math.max(0, seekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET), getCoordinatorKey());
                    // Each volume change restarts the base class display timer with its short
                    // duration.
                    SmallSonosPhoneControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });

            sbSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {
                @Override
                public boolean onTapStartChangeListener(SoundSeekBar soundSeekBar) {
                    // Blocks incoming volume states from moving the thumb until
                    // onTapStopChangeListener sets the flag back. Returning false is passed back
                    // to SoundSeekBar unchanged.
                    soundChangeEnabled = false;
                    return false;
                }

                @Override
                public void onTapChangeProgressListener(SoundSeekBar soundSeekBar, int progress) {
                    // A tap sends the volume on each progress callback, unlike a drag, which sends
                    // once on release.
                    if (actionPermHolder.actionVolumeEnabled)
                        executeAction(DeviceActionEnum.AV, DevicePropertyEnum.VOLUME, PropertyValueEnum.VALUE, Math.max(0, soundSeekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET), getCoordinatorKey());
                    SmallSonosPhoneControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
                }

                @Override
                public void onTapStopChangeListener(SoundSeekBar soundSeekBar) {
                    soundChangeEnabled = true;
                }
            });
        } else {
            sbSound.setOnSeekBarChangeListener(null);
            sbSound.setOnTapChangeListener(null);
            sbSound.setEnabled(false);
        }

        //Play/pause button
        if (actionPermHolder.actionPlayEnabled || actionPermHolder.actionPauseEnabled || actionPermHolder.actionStopEnabled) {
            ibPlay.setEnabled(true);
            ibPlay.setAlpha(1f);
            ibPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DevicePropertyEnum sonosActionEnum = null;
                    // While playing, pause is preferred and stop is the fallback. When not playing
                    // only play is possible. If no allowed action fits the state, the click sends
                    // nothing.
                    if (getIsPlaying()) {
                        if (actionPermHolder.actionPauseEnabled) {
                            sonosActionEnum = DevicePropertyEnum.PAUSE;
                        } else if (actionPermHolder.actionStopEnabled) {
                            sonosActionEnum = DevicePropertyEnum.STOP;
                        }
                    } else {
                        if (actionPermHolder.actionPlayEnabled) {
                            sonosActionEnum = DevicePropertyEnum.PLAY;
                        }
                    }
                    if (sonosActionEnum != null)
                        executeActionFor(DeviceActionEnum.AV, sonosActionEnum, getCoordinatorKey());
                }
            });
        } else {
            ibPlay.setEnabled(false);
            ibPlay.setAlpha(0.5f);
            ibPlay.setOnClickListener(null);
        }

        //Mute button
        if (actionPermHolder.actionMuteOffEnabled || actionPermHolder.actionMuteOnEnabled || actionPermHolder.actionMuteToggleEnabled) {
            ibSound.setEnabled(true);
            ibSound.setAlpha(1f);
            ibSound.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggle permission wins. Otherwise an explicit off or on is chosen from the
                    // cached isMute, and is sent only if that direction is allowed.
                    if (actionPermHolder.actionMuteToggleEnabled) {
                        executeActionFor(DeviceActionEnum.TOGGLE, DevicePropertyEnum.MUTE, getCoordinatorKey());
                    } else if (isMute && actionPermHolder.actionMuteOffEnabled) {
                        executeActionFor(DeviceActionEnum.OFF, DevicePropertyEnum.MUTE, getCoordinatorKey());
                    } else if (!isMute && actionPermHolder.actionMuteOnEnabled) {
                        executeActionFor(DeviceActionEnum.ON, DevicePropertyEnum.MUTE, getCoordinatorKey());
                    }
                }
            });
        } else {
            ibSound.setEnabled(false);
            ibSound.setAlpha(0.5f);
            ibSound.setOnClickListener(null);
        }

        //Next button
        if (actionPermHolder.actionNextEnabled) {
            ibNext.setEnabled(true);
            ibNext.setAlpha(1f);
            ibNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    executeActionFor(DeviceActionEnum.AV, DevicePropertyEnum.NEXT, getCoordinatorKey());
                }
            });
        } else {
            ibNext.setEnabled(false);
            ibNext.setAlpha(0.5f);
            ibNext.setOnClickListener(null);
        }

        //Previous button
        if (actionPermHolder.actionPreviousEnabled) {
            ibPrevious.setEnabled(true);
            ibPrevious.setAlpha(1f);
            ibPrevious.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    executeActionFor(DeviceActionEnum.AV, DevicePropertyEnum.PREVIOUS, getCoordinatorKey());
                }
            });
        } else {
            ibPrevious.setEnabled(false);
            ibPrevious.setAlpha(0.5f);
            ibPrevious.setOnClickListener(null);
        }

        // Seeking is tied to play permission. Without it the bar still shows progress from
        // refreshTrackBar but ignores touch.
        if (actionPermHolder.actionPlayEnabled) {
            seekBar1.setEnabled(true);
            seekBar1.setFadingEdgeLength(0);
            seekBar1.setOverScrollMode(View.OVER_SCROLL_NEVER);
            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    progressBarDragging = false;
                    if (getTrackDuration() > 0)
                        new ExecuteWSTask<>(new WSSetTrackTimePositionRequest(getCoordinatorKey(), getTrackDuration() * seekBar.getProgress() / 100)).execute();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    progressBarDragging = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Moves the secondary bar and the time label live while dragging, even though
                    // refreshTrackBar is paused then.
                    progressBar1.setProgress(progress);
                    if (getTrackDuration() > 0) {
                        // progress percent of the duration in milliseconds is duration * progress
                        // / 100 * 1000, which is duration * progress * 10; 240 s at 25 gives 60000
                        // ms, shown as 01:00.
                        Date datetime = new Date(getTrackDuration() * progress * 10);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                        // Formatting in UTC keeps a millisecond count from being shifted by the
                        // device's time zone.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        tvTime.setText(dateFormat.format(datetime));
                    }
                }
            });
        } else {
            seekBar1.setEnabled(false);
            seekBar1.setOnSeekBarChangeListener(null);
        }

        //Explorer button
        ibExplore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each dialog button pushes a new fragment under DIALOG_FRAGMENT_TAG into
                // flDialogContainer. The back handlers recognise that tag and pop the dialog
                // instead of closing the panel.
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.addToBackStack(DIALOG_FRAGMENT_TAG);

                mExplorerFragment = SonosExplorerDialog.newInstance(SmallSonosPhoneControl.this.getCoordinatorKey());
                mExplorerFragment.setOnDismissListener(new SonosExplorerDialog.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Clearing the field on dismiss makes refreshExplorer and
                        // updateExplorerDialogFragment no-ops while no explorer is open.
                        mExplorerFragment = null;
                    }
                });
                // Fills the new dialog with the current track and path before it is committed.
                updateExplorerDialogFragment();

                ft.add(R.id.flDialogContainer, mExplorerFragment);
                ft.commit();
            }
        });

        //Playlist button
        ibPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.addToBackStack(DIALOG_FRAGMENT_TAG);

                // Opened for the current coordinator key; a later key change reaches it only
                // through refreshPlaylist.
                mPlaylistFragment = SonosPlaylistDialog.newInstance(SmallSonosPhoneControl.this.getCoordinatorKey());
                mPlaylistFragment.setOnDismissListener(new SonosPlaylistDialog.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mPlaylistFragment = null;
                    }
                });
                updatePlaylistDialogFragment();

                ft.add(R.id.flDialogContainer, mPlaylistFragment);
                ft.commit();
            }
        });

        //Groups button
        ibGroups.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.addToBackStack(DIALOG_FRAGMENT_TAG);

                mGroupsFragment = SonosGroupsDialog.newInstance(SmallSonosPhoneControl.this.getCoordinatorKey());
                mGroupsFragment.setOnDismissListener(new SonosGroupsDialog.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mGroupsFragment = null;
                    }
                });
                // Choosing a group in the dialog switches this whole control to that group's
                // coordinator.
                mGroupsFragment.setOnCoordinatoorChangeListener(new SonosGroupsDialog.OnCoordinatoorChangeListener() {
                    @Override
                    public void onChange(String coordinator_key) {
                        // setCoordinatorKey also forwards the new key to this groups dialog, since
                        // mGroupsFragment is set by then.
                        setCoordinatorKey(coordinator_key);
                    }
                });
                updatePlaylistDialogFragment();

                ft.add(R.id.flDialogContainer, mGroupsFragment);
                ft.commit();
            }
        });

        //Alarms button
        ibParams.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Alarms open only after the groups request answers. The activity gets the
                // coordinator key and that key's entry from the returned map.
                GetAllSonosGroupsTask task = new GetAllSonosGroupsTask();
                task.setOnGetAllSonosGroupsResponseListener(new GetAllSonosGroupsTask.OnGetAllSonosGroupsResponseListener() {
                    @Override
                    public void onResponse(ArrayMap<String, ArrayList<SonosGroup>> list) {
                        activity.startActivity(new Intent(activity, SonosAlarms.class).putExtra("DEVICE_KEY", getCoordinatorKey())
                                .putParcelableArrayListExtra("SONOS_GROUPS", list.get(getCoordinatorKey())));
                    }
                });
                task.execute();
            }
        });
    }

    /**
     * Asks an open playlist dialog to reload; called after each coordinator change.
     */
    public void refreshPlaylist() {
        if (mPlaylistFragment != null) {
            mPlaylistFragment.refreshPlaylist();
        }
    }

    /**
     * Pushes the cached track number, track type and play state to an open playlist dialog;
     * refreshUI calls it on every refresh.
     */
    public void updatePlaylistDialogFragment() {
        if (mPlaylistFragment != null) {
            mPlaylistFragment.setCurrentTrackNumber(currentTrackNumber);
            mPlaylistFragment.setCurrentTrackType(currentTrackType);
            mPlaylistFragment.setIsPlaying(getIsPlaying());
        }
    }

    /**
     * Asks an open explorer dialog to reload; does nothing when none is shown.
     */
    public void refreshExplorer() {
        if (mExplorerFragment != null) {
            mExplorerFragment.refreshExplorer();
        }
    }

    public void updateExplorerDialogFragment() {
        if (mExplorerFragment != null) {
            // The explorer dialog being opened gets the current track number and the path to open at.
            mExplorerFragment.setCurrentTrackNumber(currentTrackNumber);
            mExplorerFragment.setExplorerPath(_explorer_path);
        }
    }

    /**
     * Asks an open groups dialog to reload; called after each coordinator change.
     */
    public void refreshGroups() {
        if (mGroupsFragment != null) {
            mGroupsFragment.refreshGroups();
        }
    }


    /* Refresh screen with data values
         */
    @Override
    protected void refreshUI() {
        // Paints the cached state fields; stateManagement must have run for them to be current.
        tvSong.setText(StringHelper.decode(trackTitle));
        tvArtist.setText(StringHelper.decode(trackArtist));
        tvAlbum.setText(StringHelper.decode(trackAlbum));

        ibRandom.setImageResource(isRandom ? R.drawable.sonos_selector_random_on : R.drawable.sonos_selector_random_off);
        ibPlay.setImageResource(getIsPlaying() ? R.drawable.sonos_selector_pause : R.drawable.sonos_selector_play);
        ibCycle.setImageResource(isRepeat ? R.drawable.sonos_selector_cycle_on : R.drawable.sonos_selector_cycle_off);
        ibSound.setSelected(isMute);

        // Cover images reload only when the URL differs from the last one loaded, so refreshes
        // with the same cover do not restart Glide. A null URL is loaded only on the first pass.
        if (coverLinkUrlLoaded == null || !coverLinkUrlLoaded.equals(this.coverLinkUrl)) {
            coverLinkUrlLoaded = this.coverLinkUrl;
            // The sharp cover shows a placeholder while loading; the blurred copy fills the
            // background.
            Glide.with(activity)
                    .load(coverLinkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover)
                    .into(ivAlbum);
            Glide.with(activity)
                    .load(coverLinkUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MyBlurTransformation(activity, 20))
                    .into(ivBackgroundBlurred);
        }

        // Duration in seconds times 1000 gives milliseconds for the formatter. Only minutes and
        // seconds are shown, so 3725 s displays as 02:05.
        Date duration = new Date(getTrackDuration() * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvDuration.setText(dateFormat.format(duration));

        updatePlaylistDialogFragment();
        // The open explorer follows the current track; its path stays where the user browsed to.
        if (mExplorerFragment != null)
            mExplorerFragment.setCurrentTrackNumber(currentTrackNumber);
    }

    /**
     * Coordinator key and descriptor
     */
    public String getCoordinatorKey() {
        return this._coordinator_key;
    }

    public void setCoordinatorKey(String coordinator_key) {
        // Setting the same non-null key is a no-op. Any other value, null included, detaches the
        // current observers and reloads the coordinator.
        if (this._coordinator_key != null && this._coordinator_key.equals(coordinator_key))
            return;

        // Observers are removed while the old key is still set, before the new key replaces it.
        removeAllStateCoordinatorObserver();

        this._coordinator_key = coordinator_key;

        // Keeps an open groups dialog in step with the active coordinator.
        if (this.mGroupsFragment != null)
            this.mGroupsFragment.setCoordinatorKey(coordinator_key);

        loadCoordinator();
        refreshPlaylist();
        refreshGroups();
    }

    public void loadCoordinator() {
        // Resolution order: a null key clears the coordinator, the shown device's own key reuses
        // it, then the shared map is tried, and only on a miss is a background load started.
        if (getCoordinatorKey() == null) {
            setCoordinator(null);
        } else if (getDevice() != null && getCoordinatorKey().equals(getDevice().getDevice_key())) {
            setCoordinator(getDevice());
        } else {
            // Locks the shared device map, the same lock LoadDeviceTask holds when it inserts or
            // merges a loaded descriptor.
            synchronized (DeviceData.getInstance().getDevices()) {
                DeviceDescriptor coordinator = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(getCoordinatorKey());
                if (coordinator != null) {
                    setCoordinator(coordinator);
                    return;
                }
            }
            // Until the task finishes, the previous coordinator stays set, though its observers
            // are already detached.
            new LoadDeviceTask(activity, activity.getProjectData(), getCoordinatorKey()).execute();
        }
    }

    public DeviceDescriptor getCoordinator() {
        return this._coordinator;
    }

    public void setCoordinator(DeviceDescriptor coordinator) {
        // Setting an equal descriptor does nothing, so observers are not detached and reattached
        // needlessly.
        if (this._coordinator != null && this._coordinator.equals(coordinator))
            return;

        removeAllStateCoordinatorObserver();
        this._coordinator = coordinator;
        // Re-evaluates permissions for the new coordinator; the boolean result is not read here.
        authorizationManagement();
        addAllStateCoordinatorObserver();
        // With a null observable only the base class update runs, so the panel refreshes for the
        // new coordinator.
        update(null,null);
    }

    /**
     * Observe all states of the coordinator
     */
    private void addAllStateCoordinatorObserver() {
        if (getCoordinator() != null && getCoordinator().getStates() != null) {
            for (Map.Entry<String, ? extends IStateDescriptor> esd : getCoordinator().getStates().entrySet()) {
                if (esd.getValue() != null && esd.getValue().getState_clsid_cdata() != null) {
                    // Keys each state by target type, device key and class id;
                    // removeAllStateCoordinatorObserver uses the same hash to find the state in
                    // DeviceData's registry.
                    int state_hash = StateDescriptor.hashCode("DEVICE", getCoordinator().getDevice_key(), esd.getValue().getState_clsid_cdata());
                    if (!coordinatorStateHash.contains(state_hash)) {
                        coordinatorStateHash.add(state_hash);
                        ((StateDescriptor) esd.getValue()).addObserver(this);
                    }
                }
            }
        }
    }

    /**
     * Detaches this control from every recorded state that can still be found in DeviceData's
     * state registry, then forgets all hashes. A state missing from the registry is skipped.
     */
    private void removeAllStateCoordinatorObserver() {
        for (int i = 0; i < coordinatorStateHash.size(); i++) {
            int item = coordinatorStateHash.get(i);
            StateDescriptor stateDescriptor = DeviceData.getInstance().getStates().get(item);
            if (stateDescriptor != null) stateDescriptor.deleteObserver(this);
        }
        coordinatorStateHash.clear();
    }

	    /* Observer mechanics
     */

    /**
     * Notify from objects when changed
     */
    @Override
    public void update(Observable observable, Object data) {

        // Notifications after the activity is gone are ignored, which covers timer- or task-driven
        // calls late in teardown.
        if (this.activity == null) return;

        super.update(observable, data);

        if (observable instanceof StateDescriptor) {
            DeviceStateEnum state = ((StateDescriptor) observable).getState_clsid();
            if (state == DeviceStateEnum.PLAYLISTUPDATE) {
                //nothing more to do on playlist updates
            }
        }
    }

    /**
     * Fetches a coordinator descriptor that is not in the shared device map, fills each state's
     * first value with a separate request, and merges the result into the map.
     */
    public class LoadDeviceTask extends AsyncTask<Void, Void, DeviceDescriptor> {

        private final Project project;
        private final ProjectData projectData;
        private final String device_key;

        public LoadDeviceTask(Project project, ProjectData projectData, String device_key) {
            this.project = project;
            this.projectData = projectData;
            this.device_key = device_key;
        }

        @Override
        protected DeviceDescriptor doInBackground(Void... params) {
            WSGetDeviceDescriptorOptimizedRequest request = new WSGetDeviceDescriptorOptimizedRequest(this.project, this.device_key);
            request.execute();
            DeviceDescriptor coordinator = request.getResults();
            for (Map.Entry<String, ? extends IStateDescriptor> esd : coordinator.getStates().entrySet()) {
                if (esd.getValue() != null && esd.getValue().getState_clsid_cdata() != null) {
                    WSNewValueDescriptorRequest wsnewvaluerequest = new WSNewValueDescriptorRequest(ActionTargetTypeEnum.DEVICE.toString(), coordinator.getDevice_key(), esd.getValue().getState_clsid_cdata(), 0);
                    wsnewvaluerequest.execute();
                    esd.getValue().setValue(0, wsnewvaluerequest.getResults());
                }
            }

            // If another path stored this key first, the fresh data is copied into the existing
            // instance and that instance is returned, so observers on its states stay valid.
            synchronized (DeviceData.getInstance().getDevices()) {
                DeviceDescriptor dd = (DeviceDescriptor) DeviceData.getInstance().getDevices().get(this.device_key);
                if (dd == null)
                    DeviceData.getInstance().getDevices().put(this.device_key, coordinator);
                else {
                    dd.retrieve(coordinator);
                    coordinator = dd;
                }
            }

            return coordinator;
        }

        @Override
        protected void onPostExecute(DeviceDescriptor coordinator) {
            super.onPostExecute(coordinator);
            // The key may have changed while loading. If it still matches, the descriptor is
            // applied; otherwise resolution starts again for the current key.
            if (getCoordinatorKey() != null && getCoordinatorKey().equals(coordinator.getDevice_key()))
                setCoordinator(coordinator);
            else
                loadCoordinator();
        }
    }

    /**
     * Progress bar mechanics
     */
    public boolean getIsPlaying() {
        return this._isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        // Repeating the same state does nothing, so the timer and reference time are touched only
        // on a real flip.
        if (this._isPlaying == isPlaying) return;

        // Before the play state flips, the elapsed gap is folded into the position in whole
        // seconds. On every pause or start, the reference time and gap are then reset.
        progressPosition = (int) (progressPosition + this.progressGap / 1000);
        lastProgressRefreshTime = System.currentTimeMillis();
        this.progressGap = 0;

        this._isPlaying = isPlaying;
        // Starting play creates one daemon timer that refreshes the bar at once and then every
        // 1000 ms. Stopping cancels and drops it, so the next start creates a new timer.
        if (isPlaying) {
            if (this.progressTimer == null) {
                this.progressTimer = new Timer(true);
                this.progressTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        SmallSonosPhoneControl.this.refreshTrackBar();
                    }
                }, 0, 1000);
            }
        } else {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
        refreshTrackBar();
    }

    public Integer getTrackTimePosition() {
        return _trackTimePosition;
    }

    public void setTrackTimePosition(Integer trackTimePosition) {
        // A fresh position from the device restarts the elapsed-time count from now, so the
        // estimate does not add time twice.
        this._trackTimePosition = trackTimePosition;
        lastProgressRefreshTime = System.currentTimeMillis();
        this.progressGap = 0;
        refreshTrackBar();
    }

    public Integer getTrackDuration() {
        return _trackDuration;
    }

    public void setTrackDuration(Integer trackDuration) {
        // Resets the elapsed-time reference like a position update, because the bar percentage
        // depends on the duration.
        this._trackDuration = trackDuration;
        lastProgressRefreshTime = System.currentTimeMillis();
        this.progressGap = 0;
        refreshTrackBar();
    }

    /**
     * May be called from the timer thread; all view work is posted to the UI thread.
     */
    public void refreshTrackBar() {
        if (this.activity == null) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTrackDuration() > 0) {
                    if (progressBarDragging) return;

                    long timeNow = System.currentTimeMillis();
                    // Estimated position is the reported position plus whole elapsed seconds,
                    // clamped to 0..duration. Position 30 with a 2500 ms gap gives 32, and with a
                    // duration of 200 the bar shows 32*100/200 = 16.
                    progressGap = (lastProgressRefreshTime > 0) ? timeNow - lastProgressRefreshTime : 0;
                    progressPosition = Math.max(0, Math.round(Math.min(getTrackDuration(), getTrackTimePosition() + progressGap / 1000)));
                    seekBar1.setProgress(progressPosition * 100 / getTrackDuration());
                    progressBar1.setProgress(seekBar1.getProgress());
                    Date time = new Date(progressPosition * 1000);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    tvTime.setText(dateFormat.format(time));
                } else {
                    // With no known duration the bar and label reset to zero instead of dividing
                    // by zero.
                    seekBar1.setProgress(0);
                    progressBar1.setProgress(seekBar1.getProgress());
                    tvTime.setText("00:00");
                }
            }
        });
    }


    private void setExplorerPath(String explorerPath) {
        _explorer_path = explorerPath;
    }

    private void checkFullscreen() {
        if (this.activity == null)
            return;

    }

}
