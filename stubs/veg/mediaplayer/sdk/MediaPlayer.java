package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;

/**
 * Stand-in for the player view of the VXG media player SDK (an RTSP/HTTP video player with
 * native decoders, not served by any registry). It plays nothing: it holds a surface, walks
 * through the player states and reports to the callback the status codes that the app waits for
 * (connecting, surface needed, playing, closing, closed).
 */
public class MediaPlayer extends FrameLayout {

    public enum PlayerState {Opening, Opened, Started, Paused, Stopped, Closing, Closed}

    public enum PlayerProperties {PP_PROPERTY_PLP_RESPONSE_TEXT, PP_PROPERTY_PLP_RESPONSE_CODE}

    public enum PlayerRecordFlags {
        PP_RECORD_NO_START(0),
        PP_RECORD_AUTO_START(1),
        PP_RECORD_SPLIT_BY_TIME(2),
        PP_RECORD_SPLIT_BY_SIZE(4);

        private final int value;

        PlayerRecordFlags(int value) {
            this.value = value;
        }

        public static int forType(PlayerRecordFlags flag) {
            return flag.value;
        }
    }

    public enum PlayerNotifyCodes {
        CP_CONNECT_STARTING(101),
        CP_CONNECT_FAILED(102),
        CP_INTERRUPTED(103),
        CP_ERROR_DISCONNECTED(104),
        CP_ERROR_NODATA_TIMEOUT(105),
        CP_STOPPED(106),
        CP_RECORD_STARTED(107),
        CP_RECORD_STOPPED(108),
        VDP_STOPPED(201),
        VRP_STOPPED(301),
        VRP_NEED_SURFACE(302),
        ADP_STOPPED(401),
        ARP_STOPPED(501),
        PLP_BUILD_SUCCESSFUL(601),
        PLP_BUILD_FAILED(602),
        PLP_PLAY_SUCCESSFUL(603),
        PLP_PLAY_FAILED(604),
        PLP_CLOSE_STARTING(605),
        PLP_CLOSE_SUCCESSFUL(606),
        PLP_CLOSE_FAILED(607),
        PLP_EOS(608),
        PLP_TRIAL_VERSION(609);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return the code of this value, or null for an unknown value
         */
        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    /**
     * Frames and latencies held between the player's stages; all empty here.
     */
    public static class BuffersState {
        public int getBufferFramesSourceAndVideoDecoder() {
            return 0;
        }

        public int getBufferFramesBetweenVideoDecoderAndVideoRenderer() {
            return 0;
        }

        public int getBufferVideoLatency() {
            return 0;
        }

        public int getBufferAudioLatency() {
            return 0;
        }
    }

    /**
     * Receives the player's status codes (PlayerNotifyCodes values) and data.
     */
    public interface MediaPlayerCallback {
        int Status(int code);

        int OnReceiveData(ByteBuffer data, int size, long pts);
    }

    private final SurfaceView surfaceView;
    private final MediaPlayerConfig config = new MediaPlayerConfig();
    private volatile PlayerState state = PlayerState.Closed;
    private MediaPlayerCallback callback;
    private int ffRate = 1000;

    public MediaPlayer(Context context) {
        this(context, null);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public MediaPlayerConfig getConfig() {
        return config;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Opens the stream of the configuration: reports connecting, surface needed and playing.
     */
    public int Open(MediaPlayerConfig conf, MediaPlayerCallback callback) {
        config.setConnectionUrl(conf.getConnectionUrl());
        return start(callback);
    }

    /**
     * Opens a stream to show its first picture; reported like Open.
     */
    public int OpenAsPreview(String url, int timeout, MediaPlayerCallback callback) {
        config.setConnectionUrl(url);
        return start(callback);
    }

    private int start(MediaPlayerCallback callback) {
        this.callback = callback;
        if (config.getConnectionUrl() == null || config.getConnectionUrl().isEmpty()) {
            notify(PlayerNotifyCodes.CP_CONNECT_FAILED);
            return -1;
        }
        state = PlayerState.Opening;
        notify(PlayerNotifyCodes.CP_CONNECT_STARTING);
        state = PlayerState.Opened;
        notify(PlayerNotifyCodes.VRP_NEED_SURFACE);
        state = PlayerState.Started;
        notify(PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL);
        return 0;
    }

    /**
     * Closes an open stream: reports closing then closed. A closed player reports nothing.
     */
    public void Close() {
        if (state == PlayerState.Closed) {
            return;
        }
        state = PlayerState.Closing;
        notify(PlayerNotifyCodes.PLP_CLOSE_STARTING);
        state = PlayerState.Closed;
        notify(PlayerNotifyCodes.PLP_CLOSE_SUCCESSFUL);
    }

    private void notify(PlayerNotifyCodes code) {
        MediaPlayerCallback cb = callback;
        if (cb != null) {
            cb.Status(code.getValue());
        }
    }

    /**
     * Playback speed, 1000 being normal.
     */
    public void setFFRate(int rate) {
        ffRate = rate;
    }

    public BuffersState getInternalBuffersState() {
        return new BuffersState();
    }

    /**
     * Position of the rendered picture; 0 as nothing is rendered.
     */
    public long getRenderPosition() {
        return 0;
    }

    /**
     * Empty: no response is received from a server.
     */
    public String getPropString(PlayerProperties property) {
        return "";
    }

    /**
     * Empty: nothing is recorded.
     */
    public String RecordGetFileName(int param) {
        return "";
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        Close();
    }

    public void onLowMemory() {
    }
}
