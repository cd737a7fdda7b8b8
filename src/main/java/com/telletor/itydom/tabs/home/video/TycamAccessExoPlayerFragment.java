/*
 * Plays RTSP or HLS streams in native Player views next to the web view, placing them by stored
 * rectangles or, in full screen, as a centred 4:3 box. onShouldOverrideUrlLoading builds a Player
 * in slot 0 for stream links and reloads the web view for other links. Every placement goes
 * through sendPositionneVideo, which posts a message to MyHandler. positionneVideo then runs later
 * and reads the shared rectangle arrays and isFullscreen at that moment. Pause releases players,
 * resume restarts them from their stored URI, and view teardown drops them.
 */
package com.telletor.itydom.tabs.home.video;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.R;

import java.lang.ref.WeakReference;

/**
 * Fragment TycamAccess Sample
 */
public class TycamAccessExoPlayerFragment extends TycamAccessPlayerFragment implements WebAppTycamInterface, Player.PlayerListener {

    /**
     * The arrays below take their length from this value at construction, and the loops run up to
     * its current value, so it must never exceed that length.
     */
    private int maxVideos = 1;
    /**
     * These are parallel per-slot arrays: the Player, the URI it was last given and its content
     * type, all indexed by slot number.
     */
    private Player[] player = new Player[maxVideos];
    private Uri[] contentUri = new Uri[maxVideos];
    private int[] contentType = new int[maxVideos];

    /**
     * Holds the slot shown full screen, or -1 when there is none; positionneVideo and the resize
     * callbacks both branch on it.
     */
    private int isFullscreen;

    private RelativeLayout videosContener;
    /**
     * Keeps the last rectangle received for each slot, so leaving full screen can restore the
     * embedded placement.
     */
    private int[] tmpLeftMargin = new int[maxVideos];
    private int[] tmpTopMargin = new int[maxVideos];
    private int[] tmpWidth = new int[maxVideos];
    private int[] tmpHeight = new int[maxVideos];

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * fragment, and queued messages run there after the posting call returns.
     */
    private MyHandler screenHandler = new MyHandler(this);

    private boolean isMurVideo = false;

    /**
     * Back first leaves full screen and consumes the event; only with nothing full screen are
     * players dropped before the parent decides.
     */
    @Override
    public boolean manageBack() {
        if (isFullscreen != -1) {
            fullscreen(isFullscreen);
            return true;
        } else {
            clearPlayers();
            return super.manageBack();
        }
    }

    @Override
    public void initView() {
        maxVideos = 1;
        isFullscreen = -1;
        videosContener = (RelativeLayout) actualView.findViewById(R.id.videosContener);
        super.initView();
    }

    @Override
    public void destroyView() {
        super.destroyView();
        clearPlayers();
    }

    @Override
    public void onResume() {
        for (int i = 0; i < maxVideos; i++) {
            // Only slots with a recorded, non-empty URI restart; onPause released but kept their
            // Player objects, so startPlayer finds them and replays the same stream.
            if ((contentUri[i] != null) && (!Uri.EMPTY.equals(contentUri[i]))) {
                contentType[i] = 2;
                startPlayer(i, contentUri[i].toString(), contentType[i]);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Release keeps the Player references for onResume; clearing here would turn the resume
        // loop into a no-op.
        releasePlayers();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        clearPlayers();
        super.onDestroyView();
    }

    /**
     * Release all media players.
     */
    private void releasePlayers() {
        for (int i = 0; i < maxVideos; i++) {
            releasePlayer(i);
        }
    }

    /**
     * Release and drop all media players.
     */
    private void clearPlayers() {
        for (int i = 0; i < maxVideos; i++) {
            clearPlayer(i);
        }
    }

    /**
     * Release the media player at the given index.
     */
    private void releasePlayer(int i) {
        if(player[i] != null) {
            player[i].release();
        }
    }

    /**
     * Release and drop the media player at the given index.
     */
    private void clearPlayer(int i) {
        releasePlayer(i);
        // Nulling the slot makes startPlayer and the full-screen loops skip it until a stream link
        // builds a new Player.
        player[i] = null;
    }

    private void startPlayer(int i, String url, int contentType) {
        if (player[i] != null) {
            player[i].start(url, contentType);
        }
    }

    @Override
    public void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stops the failing load before showing the inherited alert.
        webView.stopLoading();
        alert();
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {

        isMurVideo = false;

        // A link with an rtsp prefix or m3u8 suffix replaces any current player with a new one in
        // slot 0 instead of navigating the page.
        if (url.startsWith("rtsp") || url.endsWith("m3u8")){
            // url with .m3u8 extension represent http live streaming
            displayProgressBar();

            clearPlayers();

            contentUri[0] = Uri.parse(url);
            contentType[0] = 2;
            RelativeLayout videoPlayerWrapper1 = (RelativeLayout) actualView.findViewWithTag("videoPlayerWrapper1");
            player[0] = new Player(0, getActivity(), videoPlayerWrapper1);
            player[0].setListener(this);
            // The positioning is queued rather than immediate, so startPlayer below runs first and
            // the handler places the view afterwards.
            sendPositionneVideo(0);
            startPlayer(0, contentUri[0].toString(), contentType[0]);

        } else if (url.startsWith("tel:")) {
            // Telephone links return the parent's result directly, skipping the progress-bar
            // dismissal below.
            return super.onShouldOverrideUrlLoading(view, url);

        } else {
            // Any other URL stops video and loads in the same view; returning true keeps the
            // WebView from loading it a second time.
            clearPlayers();
            view.loadUrl(url);

        }
        dismissProgressBar();
        return true;
    }

    private void sendPositionneVideo(int i) {
        sendMessageToHandler(new ScreenHandlerAction(ScreenHandlerAction.POSITION, i));
    }

    @Override
    public void onPlayerClick(int i) {
        try {
            // Only large screens toggle full screen on tap; any exception from the toggle is
            // discarded.
            if (isLarge()) {
                fullscreen(i);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);

        if (isFullscreen != -1) {
            sendPositionneVideo(isFullscreen);
        } else {
            sendPositionneVideo(0);
        }

    }

    public void fullscreen(int indice) {
        // When exiting, positions are queued before isFullscreen is reset. The handler runs later
        // and reads -1, so each player returns to its stored or small-screen layout.
        if (isFullscreen != -1) { //exit fullscreen
            videosContener.setBackgroundColor(Color.TRANSPARENT);
            for (int i = 0; i < maxVideos; i++) {
                 if (player[i] != null) {
                     sendPositionneVideo(i);
                 }
            }
            webView.setVisibility(View.VISIBLE);
            isFullscreen = -1;
        } else {
            // When entering, other players are hidden and the web view leaves the layout before
            // the chosen slot's full-screen placement is queued.
            for (int i = 0; i < maxVideos; i++) {
                if ((player[i] != null) && (i != indice)) {
                    player[i].hide();
                }
            }
            videosContener.setBackgroundColor(Color.BLACK);
            webView.setVisibility(View.GONE);
            isFullscreen = indice;
            sendPositionneVideo(indice);
        }

        setVisibilitySettingsButton(isFullscreen == -1);
    }

    @Override
    public void onVideoResizeTopWidthHeight(int left, int top, int width, int height) {

        // Incoming rectangles are ignored during full screen so they cannot overwrite the saved
        // embedded layout that exit reapplies.
        if (isFullscreen == -1) {
            tmpLeftMargin[0] = left;
            tmpTopMargin[0] = top;
            tmpWidth[0] = width;
            tmpHeight[0] = height;
            sendPositionneVideo(0);
        }

    }

    @Override
    public void onVideoWallResizeLeftTopWidthHeight(int index, int left, int top, int width, int height) {

        if (isFullscreen == -1) {
            // index is one-based: index 1 fills slot 0, and an index past the array length throws.
            tmpLeftMargin[index - 1] = left;
            tmpTopMargin[index - 1] = top;
            tmpWidth[index - 1] = width;
            tmpHeight[index - 1] = height;
            sendPositionneVideo(index - 1);
        }

    }

    public void sendMessageToHandler(Object obj) {
        try {
            Message msg = screenHandler.obtainMessage();
            msg.obj = obj;
            screenHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    private class ScreenHandlerAction {

        public static final String POSITION = "PLAYER_POSITION";

        private String action;
        private Object args;

        ScreenHandlerAction(String action, Object args) {
            this.action = action;
            this.args = args;
        }
    }

    static class MyHandler extends Handler {

        /**
         * The reference is weak so a queued message cannot keep a destroyed fragment alive; once
         * it is cleared, positioning does nothing.
         */
        private final WeakReference<TycamAccessExoPlayerFragment> tycamAccess;

        MyHandler(TycamAccessExoPlayerFragment tycamAccess) {
            this.tycamAccess = new WeakReference<TycamAccessExoPlayerFragment>(tycamAccess);
        }

        /**
         * Replaces the stored rectangle with a centred 4:3 box when the slot is full screen or the
         * screen is not large. Any exception, such as an empty slot, drops the update silently.
         */
        private void positionneVideo(int i) {
            try {
                TycamAccessExoPlayerFragment tycamFragment = tycamAccess.get();
                if (tycamFragment != null) {
                    int videoLeft = tycamFragment.tmpLeftMargin[i];
                    int videoTop = tycamFragment.tmpTopMargin[i];
                    int videoWidth = tycamFragment.tmpWidth[i];
                    int videoHeight = tycamFragment.tmpHeight[i];
                    if ((tycamFragment.isFullscreen != -1) || (!tycamFragment.isLarge())) {
                        // Récupération de dimension de l'écran
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        tycamFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        View vgHeaderContainer = tycamFragment.actualView.findViewById(R.id.vgHeaderContainer);

                        int screenHeight = displayMetrics.heightPixels - vgHeaderContainer.getHeight();
                        int screenWidth = displayMetrics.widthPixels;

                        // Example in portrait with a 1080x1920 display and a 120-pixel header: the
                        // usable area is 1080x1800, the video is 1080x810, top is 900-405=495 and
                        // left is 0.
                        if (tycamFragment.isLandscape()) {
                            videoHeight = screenHeight;
                            videoWidth = (videoHeight * 4) / 3;

                        } else {
                            videoWidth = screenWidth;
                            videoHeight = (videoWidth * 3) / 4;
                        }

                        videoTop = (screenHeight / 2) - (videoHeight / 2);
                        videoLeft = (screenWidth / 2) - (videoWidth / 2);
                    }

                    // The argument order is top, left, width, height.
                    tycamFragment.player[i].setPosition(videoTop, videoLeft, videoWidth, videoHeight);
                }
            } catch (Exception e) {

            }
        }


        @Override
        public void handleMessage(Message msg) {
            // The cast assumes every message carries a ScreenHandlerAction; any other payload
            // throws here.
            ScreenHandlerAction action = (ScreenHandlerAction) msg.obj;
            if (action.action.equals(ScreenHandlerAction.POSITION)) {
                positionneVideo((Integer) action.args);
            }
        }
    }

}
