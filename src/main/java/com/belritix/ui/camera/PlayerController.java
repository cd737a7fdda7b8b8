/*
 * Abstract player back end driven by CameraViewWidget, which calls onResume from its own onResume,
 * onStop from its onPause, and onFullscreenChangeListener and onPtzChangeListener only when those
 * modes actually change. Subclasses hold the surface, URL and status text views in the protected
 * fields and implement the remaining lifecycle and screenshot hooks.
 */
package com.belritix.ui.camera;

import android.view.SurfaceView;
import android.widget.TextView;

import model.camera.CameraDescriptor;

public abstract class PlayerController {
    private static final String TAG = PlayerController.class.getSimpleName();
    //<editor-fold desc="Informations">
    protected SurfaceView surface;
    protected String url;
    protected TextView playerDateTimeText;
    protected TextView playerStatusText;
    //</editor-fold>

    public abstract boolean requestScreenshot(CameraDescriptor camera, final ViewHolderCameraItem holder, int position);

    /**
     * Called by the widget after its layout and button visibility have switched to the new mode.
     */
    public abstract void onFullscreenChangeListener(boolean isFullscreenMode);

    /**
     * Also called with false whenever the controls are hidden or fullscreen is left while PTZ was
     * on.
     */
    public abstract void onPtzChangeListener(boolean isPtzMode);

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onStart();

    public abstract void onDestroy();

    public abstract void onLowMemory();

    public abstract void onPause();

    public abstract void onBackPressed();

    public abstract void onDispose();

    public abstract void onPauseScreenshot();
}
