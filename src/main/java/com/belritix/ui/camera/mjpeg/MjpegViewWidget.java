/*
 * Camera widget that plays MJPEG: it shows its surface and builds a PlayerControllerMjpeg in
 * widget mode, with no visiophone, on its own surface, status and date/time labels; setDisplayMode
 * forwards to that controller.
 */
package com.belritix.ui.camera.mjpeg;

import android.content.Context;
import android.view.View;

import com.belritix.ui.camera.CameraViewWidget;

import model.camera.CameraDescriptor;

public class MjpegViewWidget extends CameraViewWidget {

    public MjpegViewWidget(Context context, CameraDescriptor camera) {

        super(context, camera);

        getSurface().setVisibility(View.VISIBLE);

        playerController = new PlayerControllerMjpeg(context, this, camera, null, getSurface(), getPlayerStatusText(),
                getPlayerDateTimeText(), true);
    }

    public void setDisplayMode(int mode) {

        ((PlayerControllerMjpeg) playerController).setDisplayMode(mode);
    }
}
