/*
 * Imitates the player with one that renders nothing: prepare posts preparing, buffering and ready
 * to listeners on the main looper, and messages go straight to their target.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 1.x's player (a media engine; ExoPlayer 1.x is not served by any
 * registry). It plays nothing: once prepared it reports, on the main thread, preparing,
 * buffering then ready, as a player does when the stream starts.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * A part of the player (a renderer) that receives messages.
     */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    final class Factory {

        private Factory() {
        }

        /**
         * rendererCount is ignored in this stub; the library builds a player sized for that many
         * renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new StandInPlayer();
        }
    }

    final class StandInPlayer implements ExoPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
        private boolean playWhenReady;
        private int state = STATE_IDLE;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            setState(STATE_PREPARING);
            setState(STATE_BUFFERING);
            setState(STATE_READY);
        }

        private void setState(final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    state = newState;
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            });
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }

        @Override
        public void seekTo(long positionMs) {
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            state = STATE_IDLE;
            listeners.clear();
        }

        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            deliver(target, messageType, message);
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            deliver(target, messageType, message);
        }

        /**
         * Both send calls run the target here at once on the caller's thread, unlike the library,
         * which hands messages to its playback thread.
         */
        private void deliver(ExoPlayerComponent target, int messageType, Object message) {
            try {
                target.handleMessage(messageType, message);
            } catch (final ExoPlaybackException e) {
                for (Listener listener : listeners) {
                    listener.onPlayerError(e);
                }
            }
        }
    }
}
