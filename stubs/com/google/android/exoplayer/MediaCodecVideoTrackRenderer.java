package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

/**
 * Stand-in for ExoPlayer 1.x's video renderer with its HLS source (ExoPlayer 1.x is not served
 * by any registry). It fetches and decodes nothing: it only keeps the surface that it is given.
 */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    private final Uri uri;
    private final String userAgent;
    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
