package com.telletor.itydom.tabs.home.video.exoplayer;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer: its renderers come from a RendererBuilder, its video goes to the surface
 * that is set, and its state changes and errors go to the listeners.
 */
public class PlayerManager implements ExoPlayer.Listener {

    /**
     * TYPE_VIDEO indexes the renderer array, so it must stay below RENDERER_COUNT.
     */
    public static final int RENDERER_COUNT = 1;
    public static final int TYPE_VIDEO = 0;

    /**
     * Builds the renderers of a stream and hands them to onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(PlayerManager player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    /**
     * Copy-on-write: each dispatch loops over a snapshot, so a listener may remove itself during a
     * callback.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private Surface surface;
    private TrackRenderer videoRenderer;
    private boolean backgrounded;

    public PlayerManager(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Returns once the renderer no longer uses the surface.
     */
    public void blockingClearSurface() {
        // Blocking, so the renderer no longer uses the surface once this returns. Before the
        // renderers exist nothing is sent.
        surface = null;
        pushSurface(true);
    }

    /**
     * In the background the video renderer gets no surface.
     */
    public void setBackgrounded(boolean backgrounded) {
        // An unchanged state sends no message.
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        pushSurface(false);
    }

    public void prepare() {
        // Cleared first so that surface pushes wait for the new renderers; cancel stops an earlier
        // build before a new one starts.
        videoRenderer = null;
        rendererBuilder.cancel();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with the renderers of the stream, indexed by TYPE_*.
     */
    public void onRenderers(TrackRenderer[] renderers) {
        videoRenderer = renderers[TYPE_VIDEO];
        // Queued before prepare, so the new renderer gets the current surface, or null in the
        // background.
        pushSurface(false);
        player.prepare(renderers);
    }

    /**
     * Called by the RendererBuilder when the renderers cannot be built.
     */
    public void onRenderersError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        surface = null;
        player.release();
    }

    private void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        // In the background the renderer is sent null, whatever surface is set.
        Surface target = backgrounded ? null : surface;
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }
}
