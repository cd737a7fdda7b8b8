package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's playback error (ExoPlayer 1.x is not served by any registry).
 */
public class ExoPlaybackException extends Exception {
}
