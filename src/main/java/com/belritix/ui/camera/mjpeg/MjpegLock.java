/*
 * Mutable holder for one MjpegViewWidget reference, read and replaced through its accessors.
 */
package com.belritix.ui.camera.mjpeg;

public class MjpegLock {

    private MjpegViewWidget mjpegView;

    public MjpegViewWidget getMjpegView() {
        return mjpegView;
    }

    public void setMjpegView(MjpegViewWidget mjpegView) {
        this.mjpegView = mjpegView;
    }
}
