/*
 * Loads a server page into the web view and plays RTSP or HLS links in native Player views beside
 * it. connexion picks a server from TYCAM_MODE, and connect loads it with a cleared cache and an
 * Accept-Language header; pageFinished closes the progress bar connect opened. Rectangles from the
 * resize callbacks are stored per slot. Each placement is posted to MyHandler, whose
 * positionneVideo later reads those arrays and isFullscreen. Pause releases players, resume
 * restarts them from their stored URI, and view teardown drops them.
 */
package com.telletor.itydom.tabs.home.video;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telletor.itydom.application.crypto.TycamConnexionCipher;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment TycamAccess Sample
 */
public class TycamAccessFragment extends WebAppFragment implements WebAppTycamInterface, Player.PlayerListener {

    /**
     * Chooses the server branch in connexion; any value that does not match there falls through to
     * production.
     */
    private static final String TYCAM_MODE = "preprod";

    private static final String URL_SERVER_PROD = "https://customer.example";
    private static final String URL_SERVER_PREPROD = "https://preprod.customer.example";
    private static final String URL_SERVER_DEMO = "http://demo.example/tycam_demo";
    private static final String URL_SERVER_DEV = "http://192.168.1.110:8080";

    /**
     * This path is appended after a slash to the production, preproduction or development base;
     * demo mode picks one of the two pages below by screen size instead.
     */
    private static final String FOLDER_SERVER = "tycam/dd_login.htm";
    private static final String FOLDER_SERVER_TABLETTE_DEMO = "videos_tablette.html";
    private static final String FOLDER_SERVER_SMARTPHONE_DEMO = "videos_smartphone.html";

    /**
     * The per-slot arrays get their length from this value at construction, and every loop runs up
     * to its current value, so it must never exceed that length.
     */
    private int maxVideos = 1;
    /**
     * These are parallel per-slot arrays holding the Player, the URI it last played and that
     * stream's content type.
     */
    private Player[] player = new Player[maxVideos];
    private Uri[] contentUri = new Uri[maxVideos];
    private int[] contentType = new int[maxVideos];

    /**
     * Holds -1 when no slot is full screen, otherwise the full-screen slot index.
     */
    private int isFullscreen;

    private RelativeLayout videosContener;
    /**
     * Keeps the last rectangle received per slot, which is reapplied when full screen ends.
     */
    private int[] tmpLeftMargin = new int[maxVideos];
    private int[] tmpTopMargin = new int[maxVideos];
    private int[] tmpWidth = new int[maxVideos];
    private int[] tmpHeight = new int[maxVideos];

    /**
     * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
     * creates the fragment, after the posting call returns.
     */
    private MyHandler screenHandler = new MyHandler(this);

    private boolean isMurVideo = false;

    /**
     * Clears the cache including disk files so each connection fetches fresh content; the progress
     * bar opened here is closed by pageFinished.
     */
    private void connect(String url) {
        displayProgressBar();
        webView.clearCache(true);
        webView.loadUrl(url,getHeader());
    }

    private Map<String, String> getHeader() {
        // Takes the first two characters of the default locale, so fr_FR gives fr; a locale string
        // shorter than two characters throws in substring and falls back to en.
        String lan = "en";
        String localeDefault = Locale.getDefault().toString();
        try {
            lan = localeDefault.substring(0, 2);
        } catch (Exception e) {
            lan = "en";
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", lan );
        return headers;
    }

    private void preprodConnexion() {
        // Joins the base, a slash and FOLDER_SERVER into the full page URL.
        StringBuffer url = new StringBuffer();
        url.append(URL_SERVER_PREPROD);
        url.append("/");
        url.append(FOLDER_SERVER);
        connect(url.toString());
    }

    private void prodConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(URL_SERVER_PROD);
        url.append("/");
        url.append(FOLDER_SERVER);
        connect(url.toString());
    }

    private void devConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(URL_SERVER_DEV);
        url.append("/");
        url.append(FOLDER_SERVER);
        connect(url.toString());
    }

    private void demoConnexion() {
        // URL_SERVER_DEMO/videos_tablette.html || URL_SERVER_DEMO/videos_smartphone.html
        setMediaPlaybackRequiresUserGesture();
        setHardwareAcceleration();

        StringBuffer url = new StringBuffer();
        url.append(URL_SERVER_DEMO);
        url.append("/");
        if (isLarge()) {
            url.append(FOLDER_SERVER_TABLETTE_DEMO);
        } else {
            url.append(FOLDER_SERVER_SMARTPHONE_DEMO);
        }
        connect(url.toString());
    }

    @Override
    protected void connexion() {
        // With TYCAM_MODE fixed as declared, only the preprod branch runs; reaching another branch
        // means editing the constant.
        if (TYCAM_MODE.equals("local")) {
            localeConnexion();
        } else if (TYCAM_MODE.equals("dev")) {
            devConnexion();
        } else if (TYCAM_MODE.equals("demo")) {
            demoConnexion();
        } else if (TYCAM_MODE.equals("preprod")) {
            preprodConnexion();
        } else {
            prodConnexion();
        }
    }

    private void localeConnexion() {
    }

    /**
     * Lets page media start without a user gesture; the setting exists only from API 17, hence the
     * guard.
     */
    @TargetApi(17)
    private void setMediaPlaybackRequiresUserGesture() {
        // Setting required for Android 4.2+ versions
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Sets the window's hardware-acceleration flag on API 17 and above.
     */
    private void setHardwareAcceleration() {
        // Setting required for Android 4.2+ versions
        if (Build.VERSION.SDK_INT > 16) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        dismissProgressBar();
    }

    @Override
    public boolean manageBack() {
        // Back first leaves full screen and reports the event handled; otherwise players are
        // dropped and the parent decides.
        if (isFullscreen != -1) {
            fullscreen(isFullscreen);
            return true;
        } else {
            clearPlayers();
            return super.manageBack();
        }
    }

    /**
     * Returns a new bridge object on each call, built from the context, the activity and this
     * fragment.
     */
    @Override
    public WebAppJSInterface getJSInterface() {
        return new WebAPPJSTycamInterface(getContext(), getActivity(), this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        webView.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources such as media,
            // which newer WebViews block by default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        maxVideos = 1;

        setMediaPlaybackRequiresUserGesture();

        setHardwareAcceleration();

        // -1 means no slot starts full screen.
        isFullscreen = -1;
        videosContener = (RelativeLayout) actualView.findViewById(R.id.videosContener);

        enableLocalStorage();
    }

    @Override
    public void destroyView() {
        clearPlayers();
    }

    @Override
    public void onResume() {
        for (int i = 0; i < maxVideos; i++) {
            // Only slots with a recorded, non-empty URI restart; the Player objects survive
            // onPause, so the same stream is replayed.
            if ((contentUri[i] != null) && (!Uri.EMPTY.equals(contentUri[i]))) {
                contentType[i] = 2;
                startPlayer(i, contentUri[i].toString(), contentType[i]);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Release keeps the references so onResume can restart the players.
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
        // creates a new Player.
        player[i] = null;
    }

    private void startPlayer(int i, String url, int contentType) {
        // A slot without a Player is ignored.
        if (player[i] != null) {
            player[i].start(url, contentType);
        }
    }

    /**
     * Notify the host application that an SSL error occurred while loading a
     * resource. The host application must call either {@code handler.cancel()}
     * or {@code handler.proceed()}. Note that the decision may be retained for use in response to future SSL errors.
     * The default behavior is to cancel the load.
     *
     * @param view    the WebView that is initiating the callback
     * @param handler an SslErrorHandler object that will handle the user's
     *                response
     * @param error   the SSL error object
     */
    @Override
    public void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stops the failing load, then shows the error dialog.
        webView.stopLoading();
        alert();
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {

        isMurVideo = false;

        // A link with an rtsp prefix or m3u8 suffix rebuilds slot 0 as a native player; for
        // example, a .m3u8 link stops the current video and starts the new stream.
        if (url.startsWith("rtsp") || url.endsWith("m3u8")){
            // url with .m3u8 extension represent http live streaming
            displayProgressBar();

            clearPlayers();

            contentUri[0] = Uri.parse(url);
            contentType[0] = 2;
            // The Player is hosted in the view tagged videoPlayerWrapper1, and this fragment
            // receives its clicks.
            RelativeLayout videoPlayerWrapper1 = (RelativeLayout) actualView.findViewWithTag("videoPlayerWrapper1");
            player[0] = new Player(0, getActivity(), videoPlayerWrapper1);
            player[0].setListener(this);
            // The positioning is queued, so startPlayer runs first and the view is placed when the
            // handler gets the message.
            sendPositionneVideo(0);
            startPlayer(0, contentUri[0].toString(), contentType[0]);

        } else {
            // Other links stop video and load in the same view; the constant true return keeps the
            // WebView from loading the link itself.
            clearPlayers();
            view.loadUrl(url);
        }
        dismissProgressBar();
        return true;
    }

    private void alert() {
        FragmentActivity activity = getActivity();
        // getActivity is null while the fragment is detached, and then no dialog appears.
        if (activity != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            // Both texts come from LocaleManager keys; the OK listener is empty because
            // AlertDialog dismisses itself on a button click.
            builder.setMessage(LocaleManager.getLocalizedString("{CLSID-LBL-ERROR}", getContext()));
            builder.setNeutralButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", getContext()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Nothing todo
                }
            });
            builder.show();
        }
    }

    private void sendPositionneVideo(int i) {
        sendMessageToHandler(new ScreenHandlerAction(ScreenHandlerAction.POSITION, i));
    }

    @Override
    public void onPlayerClick(int i) {
        try {
            // Only large screens toggle full screen on tap, and exceptions from the toggle are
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

        // After a configuration change, the full-screen slot is recomputed, or slot 0 when none is
        // full screen.
        if (isFullscreen != -1) {
            sendPositionneVideo(isFullscreen);
        } else {
            sendPositionneVideo(0);
        }

    }

    public void fullscreen(int indice) {
        // When exiting, the positions are posted before isFullscreen becomes -1, but the handler
        // runs later and sees -1, so each player goes back to its embedded layout.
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
            // When entering, other players are hidden and the web view is removed from layout
            // before the chosen slot is recorded and placed.
            for (int i = 0; i < maxVideos; i++) {
                if ((player[i] != null) && (i != indice)) {
                    player[i].hide();
                }
            }
            // The full-screen backdrop uses the theme's card colour resource.
            videosContener.setBackgroundColor(getActivity().getResources().getColor(R.color.material_dark_theme_cards));
            webView.setVisibility(View.GONE);
            isFullscreen = indice;
            sendPositionneVideo(indice);
        }

        // The settings button is visible only while nothing is full screen.
        setVisibilitySettingsButton(isFullscreen == -1);
    }

    @Override
    public String getApiKey() {
        // Creates a new TycamConnexionCipher on each call and returns its combined key.
        return new TycamConnexionCipher().combineKey();
    }

    @Override
    public void onVideoResizeTopWidthHeight(int left, int top, int width, int height) {

        // Rectangles are ignored during full screen, so the saved embedded layout survives until
        // exit reapplies it.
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
            // index is one-based: index 1 writes slot 0, and an index beyond the array length
            // throws.
            tmpLeftMargin[index - 1] = left;
            tmpTopMargin[index - 1] = top;
            tmpWidth[index - 1] = width;
            tmpHeight[index - 1] = height;
            sendPositionneVideo(index - 1);
        }

    }

    public void sendMessageToHandler(Object obj) {
        // Posts instead of running directly, moving work onto the handler's thread; failures to
        // obtain or send a message are swallowed.
        try {
            Message msg = screenHandler.obtainMessage();
            msg.obj = obj;
            screenHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Message payload pairing an action name with its argument; for POSITION, the argument is the
     * boxed slot index.
     */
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
         * A weak reference lets a destroyed fragment be collected while messages are still queued;
         * once it is cleared, the handler skips positioning.
         */
        private final WeakReference<TycamAccessFragment> tycamAccess;

        MyHandler(TycamAccessFragment tycamAccess) {
            this.tycamAccess = new WeakReference<TycamAccessFragment>(tycamAccess);
        }

        /**
         * Uses the stored rectangle unless the slot is full screen or the screen is not large; in
         * those cases it computes a centred 4:3 box. Exceptions such as an empty slot drop the
         * update.
         */
        private void positionneVideo(int i) {
            try {
                TycamAccessFragment tycamFragment = tycamAccess.get();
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

                        // Example in landscape with a 1920x1080 display and a 120-pixel header:
                        // the usable area is 1920x960, the video is 1280x960, top is 480-480=0 and
                        // left is 960-640=320.
                        int screenHeight = displayMetrics.heightPixels - vgHeaderContainer.getHeight();
                        int screenWidth = displayMetrics.widthPixels;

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

                    // The arguments go top, left, width, height.
                    tycamFragment.player[i].setPosition(videoTop, videoLeft, videoWidth, videoHeight);
                }
            } catch (Exception e) {

            }
        }


        @Override
        public void handleMessage(Message msg) {
            // Every message is assumed to carry a ScreenHandlerAction, and the cast throws for
            // anything else.
            ScreenHandlerAction action = (ScreenHandlerAction) msg.obj;
            if (action.action.equals(ScreenHandlerAction.POSITION)) {
                positionneVideo((Integer) action.args);
            }
        }
    }

}
