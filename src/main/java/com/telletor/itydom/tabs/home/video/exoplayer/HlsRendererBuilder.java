/*
 * Supplies PlayerManager with one video renderer for the stream url, or reports an error when no
 * url was given.
 */
package com.telletor.itydom.tabs.home.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Builds the renderers of an HLS stream.
 */
public class HlsRendererBuilder implements PlayerManager.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(PlayerManager player) {
        // A null url goes to onRenderersError instead of being thrown, so the player's listeners
        // receive it as onError and nothing is built.
        if (url == null) {
            player.onRenderersError(new IllegalArgumentException("No stream url"));
            return;
        }
        // With RENDERER_COUNT at 1, TYPE_VIDEO (0) is the only slot of this array.
        TrackRenderer[] renderers = new TrackRenderer[PlayerManager.RENDERER_COUNT];
        renderers[PlayerManager.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, Uri.parse(url), userAgent);
        player.onRenderers(renderers);
    }

    /**
     * Building finishes inside buildRenderers, so no pending work is left to stop when
     * PlayerManager calls this.
     */
    @Override
    public void cancel() {
    }
}
