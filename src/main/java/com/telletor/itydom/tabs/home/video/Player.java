/*
 * Drives one video tile: a RelativeLayout holding views tagged shutter, videoFrame and
 * surfaceView, and a PlayerManager that plays into the surface. start stores the stream address
 * and type, then builds, prepares and plays a manager if none exists. The SurfaceHolder callbacks
 * attach and clear the surface as it comes and goes. Reaching the ready state shows the tile and
 * marks it valid, and only a visible, valid tile forwards clicks to the PlayerListener with its
 * id. release tears the manager down and hides the tile, so the next start builds a fresh one.
 */
package com.telletor.itydom.tabs.home.video;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.telletor.itydom.tabs.home.video.exoplayer.HlsRendererBuilder;
import com.telletor.itydom.tabs.home.video.exoplayer.PlayerManager;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

public class Player implements SurfaceHolder.Callback, PlayerManager.Listener {

    private Activity activity;
    private PlayerListener listener;

    private RelativeLayout videoPlayerWrapper;
    private View shutterView;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private PlayerManager playerManager;
    /**
     * Set to true whenever a new manager is built, so prepare runs once per manager. Later
     * preparePlayer calls only reattach the surface and set the play flag.
     */
    private boolean playerNeedsPrepare;

    private String uri;
    private int videoType;

    private boolean isFullscreen = false;

    private int id;

    /**
     * Gates click forwarding. It is set by start and by the ready state, and cleared by release.
     */
    private boolean isValid = false;

    private int tmpLeftMargin;
    private int tmpTopMargin;
    private int tmpWidth;
    private int tmpHeight;

    /**
     * The wrapper must contain the three tagged views: a missing surfaceView throws
     * NullPointerException, and a wrong type throws ClassCastException. Registering the surface
     * callback here lets a surface created after start still reach the manager.
     */
    public Player(int id, Activity activity, RelativeLayout videoPlayerWrapper) {
        this.id = id;
        this.activity = activity;

        this.videoPlayerWrapper = videoPlayerWrapper;
        shutterView = this.videoPlayerWrapper.findViewWithTag("shutter");
        videoFrame = (AspectRatioFrameLayout) this.videoPlayerWrapper.findViewWithTag("videoFrame");
        surfaceView = (SurfaceView) this.videoPlayerWrapper.findViewWithTag("surfaceView");
        surfaceView.getHolder().addCallback(this);

        videoPlayerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the click handling, such as one from an unset listener, is
                // swallowed so it never leaves the click callback.
                try {
                    onPlayerClick();
                } catch (Exception exception) {

                }
            }
        });

        this.tmpLeftMargin = 0;
        this.tmpTopMargin = 0;
        this.tmpWidth = 0;
        this.tmpHeight = 0;

        playerNeedsPrepare = true;
    }

    /**
     * Only type 2 (HLS) is supported. Any other type throws, preparePlayer catches it and the
     * manager stays null, so a later start attempts the build again.
     */
    private PlayerManager.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        switch (videoType) {
            case 2: // HLS
                return new HlsRendererBuilder(activity, userAgent, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + videoType);
        }
    }

    /**
     * The listener is removed first so that no state change during teardown can reshow the tile.
     * Nulling the manager lets the next start build a new one. isValid is cleared even when no
     * manager existed.
     */
    public void release() {
        if (playerManager != null) {
            playerManager.removeListener(this);
            playerManager.seekTo(0);
            playerManager.release();
            playerManager = null;
            setVisibility(View.GONE);
        }
        isValid = false;
    }

    /**
     * When a manager is already present, only its backgrounded flag is cleared. The new uri and
     * type are stored but not used until after release.
     */
    public void start(String uri, int videoType) {

        this.uri = uri;
        this.videoType = videoType;

        if (playerManager == null) {
            if (!maybeRequestPermission()) {
                preparePlayer(true);
                isValid = true;
            }
        } else {
            playerManager.setBackgrounded(false);
        }
    }

    private void preparePlayer(boolean playWhenReady) {
        try {
            if (playerManager == null) {
                playerManager = new PlayerManager(getRendererBuilder());
                playerManager.addListener(this);
                playerNeedsPrepare = true;
            }
            if (playerNeedsPrepare) {
                playerManager.prepare();
                playerNeedsPrepare = false;
            }
            // The surface is attached on every call. If the surface does not exist yet,
            // surfaceCreated attaches it later.
            playerManager.setSurface(surfaceView.getHolder().getSurface());
            playerManager.setPlayWhenReady(playWhenReady);
        } catch (Exception ex) {

        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        videoPlayerWrapper.setVisibility(visibility);
    }

    public void hide() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayerWrapper.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = 0;
        params.height = 0;
        videoPlayerWrapper.setLayoutParams(params);
    }

    /**
     * The parameter order puts the top margin before the left margin.
     */
    public void setPosition(int topMargin, int leftMargin, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPlayerWrapper.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.width = width;
        params.height = height;
        videoPlayerWrapper.setLayoutParams(params);
    }

    public boolean isValid() {
        return isValid;
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (playerManager != null) {
            playerManager.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (playerManager != null) {
            playerManager.blockingClearSurface();
        }
    }

    private void onPlayerClick() {
        // Do we have a player ?
        if (videoPlayerWrapper.getVisibility() == View.VISIBLE && isValid) {
            listener.onPlayerClick(id);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        if (playbackState == ExoPlayer.STATE_READY) {
            if (playerManager != null) {
                setVisibility(View.VISIBLE);
                isValid = true;
            }
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    // Permission management methods

    /**
     * No permission request is made.
     *
     * @return always false.
     */
    private boolean maybeRequestPermission() {
        return false;
    }

    /**
     * Interface definition for a callback to be invoked when the player is clicked.
     */
    public interface PlayerListener {
        void onPlayerClick(int id);
    }
}
