/*
 * Callbacks for subscription, resuming screenshots over a camera list, pausing them, and disposal.
 */
package com.belritix.ui.camera;

import java.util.List;

import model.camera.CameraDescriptor;

public interface MainControllerObserver {
    void onSubscribe();

    void onResumeScreenshot(final List<CameraDescriptor> cameraCollection);

    void onPauseScreenshot();

    void onDispose();
}
