package com.belritix.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the RTSP player, kept in the app's preferences.
 */
public class SharedSettings {

    private static final String PREFS_NAME = "rtsp_player_settings";

    /**
     * A single instance for the process, made on the first call to getInstance(Context).
     */
    private static SharedSettings instance;

    private final SharedPreferences preferences;

    /**
     * -1: chosen by the player, 0: UDP, 1: TCP.
     */
    public int connectionProtocol = -1;
    /**
     * Time given to find the streams, in ms.
     */
    public int connectionDetectionTime = 5000;
    /**
     * Time buffered before playing, in ms.
     */
    public int connectionBufferingTime = 1000;
    /**
     * 0: software decoder, 1: hardware decoder.
     */
    public int decoderType = 1;
    /**
     * 1 to keep audio and video in sync.
     */
    public int synchroEnable = 1;
    /**
     * 1 to drop late video frames.
     */
    public int synchroNeedDropVideoFrames = 0;
    /**
     * 1 to keep the picture's aspect ratio.
     */
    public int rendererEnableAspectRatio = 1;

    private SharedSettings(Context context) {
        // The application context is held so that the static instance keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls return the same instance.
     */
    public static synchronized SharedSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SharedSettings(context);
        }
        return instance;
    }

    /**
     * The instance made by getInstance(Context), or null before it.
     */
    public static synchronized SharedSettings getInstance() {
        return instance;
    }

    /**
     * Each current field value serves as the default, so a key never saved leaves its field as it
     * is. Until this is called, the fields hold the values set above.
     */
    public void loadPrefSettings() {
        connectionProtocol = preferences.getInt("connectionProtocol", connectionProtocol);
        connectionDetectionTime = preferences.getInt("connectionDetectionTime", connectionDetectionTime);
        connectionBufferingTime = preferences.getInt("connectionBufferingTime", connectionBufferingTime);
        decoderType = preferences.getInt("decoderType", decoderType);
        synchroEnable = preferences.getInt("synchroEnable", synchroEnable);
        synchroNeedDropVideoFrames = preferences.getInt("synchroNeedDropVideoFrames", synchroNeedDropVideoFrames);
        rendererEnableAspectRatio = preferences.getInt("rendererEnableAspectRatio", rendererEnableAspectRatio);
    }

    /**
     * apply() writes in the background. The keys must match those read in loadPrefSettings.
     */
    public void savePrefSettings() {
        preferences.edit()
                .putInt("connectionProtocol", connectionProtocol)
                .putInt("connectionDetectionTime", connectionDetectionTime)
                .putInt("connectionBufferingTime", connectionBufferingTime)
                .putInt("decoderType", decoderType)
                .putInt("synchroEnable", synchroEnable)
                .putInt("synchroNeedDropVideoFrames", synchroNeedDropVideoFrames)
                .putInt("rendererEnableAspectRatio", rendererEnableAspectRatio)
                .apply();
    }
}
