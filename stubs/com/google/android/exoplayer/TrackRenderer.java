package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's TrackRenderer (ExoPlayer 1.x is not served by any registry): one
 * track that the player renders.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
}
