/*
 * Shows one visiophone at a time from a list and tracks one call through callStatus. The
 * visiophone's MJPEG picture plays on a surface that is created only when the page is resumed and
 * loading was asked for. Calls come two ways: on the box path (showCall, speak) sessionId stays
 * invalid and the call is answered by a web-service request. On the SIP path (the p2p and proxy
 * methods) the engine's session id is kept, the call is answered and rejected through the
 * application's engine, and events for other sessions are ignored. Every status change goes
 * through setCallStatus, which starts or stops the ring and redraws the title and buttons.
 */
package com.belritix.core.sip;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.core.CommonApplication;
import com.belritix.core.sip.utils.Session;
import com.belritix.helpers.DimensionHelper;
import com.belritix.ui.camera.mjpeg.MjpegViewCallback;
import com.belritix.ui.camera.mjpeg.PlayerControllerMjpeg;
import com.portsip.PortSipSdk;

import data.request.ExecuteWSTask;
import data.visio.request.WSVisioAnswerCallRequest;

import helpers.LargeSoundLoader;

import java.io.File;
import java.util.ArrayList;

import model.camera.CameraDescriptor;
import model.camera.Visiophone;

/**
 * The door-phone screen: the live picture of a visiophone, and the call that it makes, either
 * announced by the box (answered through the box) or received by the SIP engine (answered and
 * hung up there). While a call rings the visiophone's sound is played.
 */
public class VisioPage extends Fragment implements MjpegViewCallback {

    /**
     * Keys of the fragment arguments, written by newInstance and read back in onCreate.
     */
    private static final String ARG_VISIOPHONES = "VISIOPHONES";
    private static final String ARG_SELECTED = "SELECTED_VISIOPHONE";
    private static final String ARG_SESSION_ID = "SESSION_ID";
    private static final String ARG_CALL_NAME = "CALL_NAME";

    public interface OnVisioEventListener {
        void onHideVisio();
    }

    public interface OnFullscreenChangeListener {
        void onFullscreenChangeListener(boolean isFullscreen);
    }

    /**
     * Where the page stands: no call, a call ringing (from the box or the SIP engine), a call in
     * progress.
     */
    enum CallStatus {NONE, RINGING, CONNECTED}

    private ArrayList<Visiophone> visiophones;
    private Visiophone visiophone;
    private long sessionId = Session.INVALID_SESSION_ID;
    private String callName;
    CallStatus callStatus = CallStatus.NONE;

    private OnVisioEventListener onVisioEventListener;
    private OnFullscreenChangeListener fullscreenListener;
    private boolean isFullscreen;
    private boolean loadRequested;
    /**
     * True between onResume and onPause; streaming and ringing are only started while it holds.
     */
    private boolean isResumedPage;

    private PlayerControllerMjpeg playerController;
    private MediaPlayer ringPlayer;

    private FrameLayout videoContainer;
    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvDateTime;
    ImageButton bAnswer;
    ImageButton bHangUp;
    private ImageButton bNext;

    /**
     * @param visiophones the visiophones of the project
     * @param selected    key of the visiophone to show (null for the first one)
     * @param sessionId   SIP call ringing when the page opens, or Session.INVALID_SESSION_ID
     * @param callName    who makes that call
     */
    public static VisioPage newInstance(ArrayList<Visiophone> visiophones, String selected, long sessionId, String callName) {
        VisioPage page = new VisioPage();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_VISIOPHONES, visiophones);
        args.putString(ARG_SELECTED, selected);
        args.putLong(ARG_SESSION_ID, sessionId);
        args.putString(ARG_CALL_NAME, callName);
        page.setArguments(args);
        return page;
    }

    public void setOnVisioEventListener(OnVisioEventListener listener) {
        this.onVisioEventListener = listener;
    }

    public void setFullscreenListener(OnFullscreenChangeListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            visiophones = args.getParcelableArrayList(ARG_VISIOPHONES);
            sessionId = args.getLong(ARG_SESSION_ID, Session.INVALID_SESSION_ID);
            callName = args.getString(ARG_CALL_NAME);
            visiophone = findVisiophone(args.getString(ARG_SELECTED));
        }
        // With no arguments the list is empty, so no visiophone is chosen and startStream does
        // nothing.
        if (visiophones == null) {
            visiophones = new ArrayList<>();
        }
        // An unknown or missing key falls back to the first visiophone.
        if (visiophone == null && !visiophones.isEmpty()) {
            visiophone = visiophones.get(0);
        }
        // A SIP call rings; so does the box's call, for which CommonMainActivity.notifVisioCall
        // opens the page on its visiophone (from the menu the page opens on none).
        if (sessionId != Session.INVALID_SESSION_ID || (args != null && args.getString(ARG_SELECTED) != null)) {
            callStatus = CallStatus.RINGING;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // A clickable root consumes touches so they do not reach views beneath the page.
        root.setClickable(true);

        videoContainer = new FrameLayout(inflater.getContext());
        root.addView(videoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tvStatus = new TextView(inflater.getContext());
        tvStatus.setTextColor(Color.WHITE);
        root.addView(tvStatus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        tvDateTime = new TextView(inflater.getContext());
        tvDateTime.setVisibility(View.GONE);
        root.addView(tvDateTime, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = DimensionHelper.convertOneDpToPixel(8, inflater.getContext());
        tvTitle = new TextView(inflater.getContext());
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setBackgroundColor(0x80000000);
        tvTitle.setPadding(padding, padding, padding, padding);
        root.addView(tvTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setBackgroundColor(0x80000000);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bAnswer = addButton(buttons, android.R.drawable.sym_action_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        bAnswer.setBackgroundColor(0xFF2E7D32);
        bHangUp = addButton(buttons, android.R.drawable.ic_menu_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        bHangUp.setBackgroundColor(0xFFC62828);
        bNext = addButton(buttons, android.R.drawable.ic_media_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextVisiophone();
            }
        });
        addButton(buttons, android.R.drawable.ic_menu_crop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is kept here so that a player created later by startStream gets the
                // same state; the host's listener is told as well.
                isFullscreen = !isFullscreen;
                if (playerController != null) {
                    playerController.onFullscreenChangeListener(isFullscreen);
                }
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreenChangeListener(isFullscreen);
                }
            }
        });
        addButton(buttons, android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends any call first, rejecting a ringing SIP call or hanging up a
                // connected one, before the host hides the page.
                hangUp();
                if (onVisioEventListener != null) {
                    onVisioEventListener.onHideVisio();
                }
            }
        });
        return root;
    }

    private ImageButton addButton(LinearLayout bar, int iconResId, View.OnClickListener listener) {
        ImageButton button = new ImageButton(bar.getContext());
        button.setImageResource(iconResId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        // Each button is a 56 dp square with 8 dp on every side, so the five buttons need 5 × (56
        // + 16) = 360 dp of width.
        int size = DimensionHelper.convertOneDpToPixel(56, bar.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int margin = DimensionHelper.convertOneDpToPixel(8, bar.getContext());
        params.setMargins(margin, margin, margin, margin);
        bar.addView(button, params);
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshView returns early until the view exists, so this is the first point where the
        // title and buttons can match the state set in onCreate.
        refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumedPage = true;
        // A load asked for before the page was shown is carried out here, and again after each
        // pause, since loadRequested is never cleared.
        if (loadRequested) {
            startStream();
        }
        // A call that began ringing while paused, or from onCreate, only gets its sound here,
        // because setCallStatus does not ring when the page is not resumed.
        if (callStatus == CallStatus.RINGING) {
            startRinging();
        }
    }

    @Override
    public void onPause() {
        isResumedPage = false;
        // The player and the ring are released on every pause; onResume rebuilds them from
        // loadRequested and callStatus.
        stopStream();
        stopRinging();
        super.onPause();
    }

    /**
     * Starts the picture of the visiophone, now or as soon as the page is shown.
     */
    public void loadWidgetData() {
        loadRequested = true;
        // Before the page is resumed, only the request is recorded.
        if (isResumedPage) {
            startStream();
        }
    }

    /**
     * The box announces a call from a visiophone.
     */
    public void showCall(String visioKey) {
        selectVisiophone(visioKey);
        // Clearing the session sends a later answer through the box rather than the SIP engine,
        // and keeps the caller name out of the title.
        sessionId = Session.INVALID_SESSION_ID;
        setCallStatus(CallStatus.RINGING);
    }

    /**
     * The box tells that the visiophone's call is answered.
     */
    public void speak(String visioKey) {
        selectVisiophone(visioKey);
        // There is no session check here: the box's word is taken that the call was answered.
        setCallStatus(CallStatus.CONNECTED);
    }

    public void p2pIncoming(long sessionId, String callName) {
        // The new session replaces the tracked one, so later engine events only count for this
        // call.
        this.sessionId = sessionId;
        this.callName = callName;
        setCallStatus(CallStatus.RINGING);
    }

    public void p2pConnected(long sessionId) {
        // Events for any other session id, such as another line, are ignored.
        if (sessionId == this.sessionId) {
            setCallStatus(CallStatus.CONNECTED);
        }
    }

    public void p2pClosed(long sessionId) {
        if (sessionId == this.sessionId) {
            // The id is cleared before the status change so that refreshView no longer shows the
            // caller name.
            this.sessionId = Session.INVALID_SESSION_ID;
            setCallStatus(CallStatus.NONE);
        }
    }

    public void proxyIncoming(long sessionId, String proxyId, String visioKey) {
        selectVisiophone(visioKey);
        // The proxy id stands as the call name shown in the title.
        p2pIncoming(sessionId, proxyId);
    }

    public void proxyConnected(long sessionId, String visioKey) {
        selectVisiophone(visioKey);
        p2pConnected(sessionId);
    }

    private void answer() {
        // Only a ringing call can be answered; in the other states the button is hidden as well.
        if (callStatus != CallStatus.RINGING) {
            return;
        }
        if (sessionId != Session.INVALID_SESSION_ID) {
            PortSipSdk engine = getEngine();
            // If no engine is reachable, or answerCall reports an error, the call is treated as
            // closed, which stops the ring and hides the call buttons. On success the page waits
            // for p2pConnected.
            if (engine == null || engine.answerCall(sessionId, false) != PortSipSdk.ECoreErrorNone) {
                p2pClosed(sessionId);
            }
        } else if (visiophone != null) {
            // A box call is answered by a web-service request, and the page shows it as connected
            // at once, without waiting for the request's result.
            new ExecuteWSTask<>(new WSVisioAnswerCallRequest(visiophone.getVisioKey())).execute();
            setCallStatus(CallStatus.CONNECTED);
        }
    }

    private void hangUp() {
        // Only a SIP call needs the engine: while ringing it is rejected with 486 Busy Here, and
        // once connected it is hung up. The id is cleared even when no engine is reachable.
        if (sessionId != Session.INVALID_SESSION_ID && callStatus != CallStatus.NONE) {
            PortSipSdk engine = getEngine();
            if (engine != null) {
                if (callStatus == CallStatus.RINGING) {
                    engine.rejectCall(sessionId, 486);
                } else {
                    engine.hangUp(sessionId);
                }
            }
            sessionId = Session.INVALID_SESSION_ID;
        }
        // Every path ends in NONE, so for a box call hanging up only resets the page.
        setCallStatus(CallStatus.NONE);
    }

    private PortSipSdk getEngine() {
        // Returns null when the page is detached or the application is not a CommonApplication;
        // callers then treat the engine as missing.
        if (getActivity() == null || !(getActivity().getApplication() instanceof CommonApplication)) {
            return null;
        }
        return ((CommonApplication) getActivity().getApplication()).mEngine;
    }

    private void setCallStatus(CallStatus status) {
        callStatus = status;
        // Ringing starts only on a resumed page, otherwise onResume starts it later; any status
        // other than RINGING stops it.
        if (status == CallStatus.RINGING && isResumedPage) {
            startRinging();
        } else if (status != CallStatus.RINGING) {
            stopRinging();
        }
        refreshView();
    }

    private void refreshView() {
        if (getView() == null) {
            return;
        }
        // The title is the visiophone's label, followed by the caller while a SIP call is live.
        // The label Gate with caller 101 gives "Gate - 101", and no label gives "101".
        String title = (visiophone != null && visiophone.getLabel() != null) ? visiophone.getLabel() : "";
        if (callStatus != CallStatus.NONE && callName != null && sessionId != Session.INVALID_SESSION_ID) {
            title = title.isEmpty() ? callName : title + " - " + callName;
        }
        tvTitle.setText(title);
        // Answer shows only while ringing, hang-up while ringing or connected, and next only with
        // two or more visiophones.
        bAnswer.setVisibility(callStatus == CallStatus.RINGING ? View.VISIBLE : View.GONE);
        bHangUp.setVisibility(callStatus != CallStatus.NONE ? View.VISIBLE : View.GONE);
        bNext.setVisibility(visiophones.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private Visiophone findVisiophone(String visioKey) {
        // Keys are compared with equals, and the first visiophone with a matching key wins.
        if (visioKey == null || visiophones == null) {
            return null;
        }
        for (Visiophone v : visiophones) {
            if (visioKey.equals(v.getVisioKey())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Shows another visiophone; an unknown key keeps the current one.
     */
    private void selectVisiophone(String visioKey) {
        Visiophone found = findVisiophone(visioKey);
        // The stream is restarted only when the visiophone really changes, so repeated events for
        // the same one keep the picture running.
        if (found != null && found != visiophone) {
            visiophone = found;
            restartStream();
        }
    }

    private void showNextVisiophone() {
        if (visiophones.size() > 1) {
            // indexOf gives -1 when the current visiophone is not in the list, so the step lands
            // on the first one. With three visiophones, index 2 wraps to 0.
            int index = visiophones.indexOf(visiophone);
            visiophone = visiophones.get((index + 1) % visiophones.size());
            restartStream();
        }
    }

    private void restartStream() {
        // Nothing starts when no stream was playing; the new visiophone is then picked up by the
        // next startStream.
        if (playerController != null) {
            stopStream();
            if (isResumedPage) {
                startStream();
            }
        }
        refreshView();
    }

    private void startStream() {
        // Skipped when a player already exists, when there is no visiophone to show, or before the
        // view exists.
        if (playerController != null || visiophone == null || getView() == null) {
            return;
        }
        // Each start gets a fresh surface inside videoContainer, which stopStream removes again.
        SurfaceView surface = new SurfaceView(getActivity());
        videoContainer.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerController = new PlayerControllerMjpeg(getActivity(), this, null, visiophone, surface, tvStatus, tvDateTime, false);
        // The player is given the current fullscreen state before it starts, so a restart keeps
        // the toggle.
        playerController.onFullscreenChangeListener(isFullscreen);
        playerController.onResume();
    }

    private void stopStream() {
        if (playerController != null) {
            playerController.onPause();
            playerController = null;
            // Removing the views drops the surface of the stopped player.
            videoContainer.removeAllViews();
        }
    }

    /**
     * Plays the visiophone's sound (downloaded with the project), else the phone's ringtone, in a
     * loop.
     */
    private void startRinging() {
        // A second start while the ring plays, or a start without an activity, does nothing.
        if (ringPlayer != null || getActivity() == null) {
            return;
        }
        // The sound is looked up in the local cache by the visiophone's sound key. When there is
        // no key or no cached file, the phone's default ringtone is used.
        File sound = (visiophone != null && visiophone.getSound_key() != null) ? LargeSoundLoader.getPictureFromCache(visiophone.getSound_key()) : null;
        Uri uri = (sound != null) ? Uri.fromFile(sound) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // With no default ringtone either, the call stays silent.
        if (uri == null) {
            return;
        }
        // MediaPlayer.create returns null when the sound cannot be prepared; ringPlayer then stays
        // null, so the next ring tries again.
        ringPlayer = MediaPlayer.create(getActivity(), uri);
        if (ringPlayer != null) {
            // Plays at the phone's ringer volume.
            ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringPlayer.setLooping(true);
            ringPlayer.start();
        }
    }

    private void stopRinging() {
        if (ringPlayer != null) {
            // The player is released and forgotten so that startRinging can create a new one.
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    // MjpegViewCallback: the picture only; the visiophone's own buttons are not driven from here.

    @Override
    public void onError() {
    }

    @Override
    public void onUp() {
    }

    @Override
    public void onDown() {
    }

    @Override
    public void onLeft() {
    }

    @Override
    public void onRight() {
    }

    @Override
    public void onTopLeft() {
    }

    @Override
    public void onTopRight() {
    }

    @Override
    public void onBottomLeft() {
    }

    @Override
    public void onBottomRight() {
    }

    /**
     * Fullscreen is driven by the page's own button, so the player's report needs no action.
     */
    @Override
    public void onFullscreenChangeListener(CameraDescriptor camera, boolean fullscreen) {
    }
}
