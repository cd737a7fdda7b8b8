package com.belritix.ui.camera;

import model.camera.CameraDescriptor;

/**
 * Interface du listener d'evenement d'une caméra
 */
public interface OnItemCameraClickListener {
    /**
     * Receives the camera of the clicked list item.
     */
    void onItemCameraClick(CameraDescriptor camera);
}
