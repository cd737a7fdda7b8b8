/*
 * Shows an RTSP camera: the constructor makes the inherited player visible, then hands it, with
 * the status and date-time text views, to a PlayerControllerRtsp stored in the inherited
 * playerController field.
 */
package com.belritix.ui.camera.rtsp;

import android.content.Context;
import android.view.View;

import com.belritix.ui.camera.CameraViewWidget;

import model.camera.CameraDescriptor;

/**
 * View pour l'affichage d'une caméra RTSP
 */
public class RtspViewWidget extends CameraViewWidget {
    //-------------
    // Constructors
    //-------------

    public RtspViewWidget(Context context, final CameraDescriptor cameraDescriptor) {
        super(context, cameraDescriptor);

        getPlayer().setVisibility(View.VISIBLE);
        playerController = new PlayerControllerRtsp(context, cameraDescriptor, getPlayer(), getPlayerStatusText(), getPlayerDateTimeText());
    }

    public void setDisplayMode(int displayMode) {
    }
}
