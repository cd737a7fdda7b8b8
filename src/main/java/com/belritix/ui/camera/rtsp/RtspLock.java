/*
 * Holds a VideoView, an android.media MediaPlayer, a SurfaceHolder and a SurfaceView behind
 * getters and setters; it does no work itself and keeps no link among the four references.
 */
package com.belritix.ui.camera.rtsp;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

public class RtspLock {

    private VideoView videoView;

    /**
     * These three fields are package-private, so code in this package can read or set them without
     * the accessors.
     */
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    SurfaceView playerSurfaceView;


    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public SurfaceView getPlayerSurfaceView() {
        return playerSurfaceView;
    }

    public void setPlayerSurfaceView(SurfaceView playerSurfaceView) {
        this.playerSurfaceView = playerSurfaceView;
    }
}
