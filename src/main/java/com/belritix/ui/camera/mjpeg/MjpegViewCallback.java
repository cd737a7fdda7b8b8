/*
 * Events an MJPEG view reports: playback errors, eight direction events for four sides and four
 * corners, and fullscreen changes.
 */
package com.belritix.ui.camera.mjpeg;

import model.camera.CameraDescriptor;

public interface MjpegViewCallback {

    void onError();

    void onUp();

    void onDown();

    void onLeft();

    void onRight();

    void onTopLeft();

    void onTopRight();

    void onBottomLeft();

    void onBottomRight();

    void onFullscreenChangeListener(CameraDescriptor camera, boolean fullscreen);
}
