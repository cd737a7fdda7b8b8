/*
 * Defines an abstract camera widget that inflates the camera detail layout, binds its views and
 * switches between control-overlay, fullscreen and PTZ display states in response to taps. Each
 * state change goes through a setter that returns early when the value is unchanged, so the player
 * controller and the outside callback are only told about real transitions. The protected
 * playerController is dereferenced by onResume, onPause and by every state setter that reaches
 * setPtzMode or setFullscreenMode, so it must be assigned before any of them runs. Swipe and
 * direction events from the MJPEG view are forwarded to the optional callback.
 */
package com.belritix.ui.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;
import com.belritix.ui.camera.mjpeg.MjpegViewCallback;

import model.camera.CameraDescriptor;

import veg.mediaplayer.sdk.MediaPlayer;

public abstract class CameraViewWidget extends RelativeLayout implements MjpegViewCallback, View.OnClickListener {
    private static final String TAG = CameraViewWidget.class.getSimpleName();

    //<editor-fold desc="Informations">
    protected CameraDescriptor camera;
    /**
     * Receives lifecycle, fullscreen and PTZ notifications from this widget; never assigned here,
     * so it has to be set before the first state change or lifecycle call.
     */
    protected PlayerController playerController;
    protected boolean isControlDisplayMode;
    protected boolean isFullscreenMode;
    protected boolean isPtzMode;
    /**
     * Optional outside listener; every forwarding method checks it for null, so leaving it unset
     * simply drops the events.
     */
    protected MjpegViewCallback callback;
    //</editor-fold>
    //<editor-fold desc="Views">
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.inc_media_player_container)
    RelativeLayout mediaPlayerContainer;
    @BindView(R.id.inc_media_player_player)
    MediaPlayer player;
    @BindView(R.id.inc_media_player_surface)
    SurfaceView surface;
    @BindView(R.id.inc_media_player_datetime)
    TextView playerDateTimeText;
    @BindView(R.id.inc_media_player_status)
    TextView playerStatusText;
    @BindView(R.id.foreground)
    View foreground;
    @BindView(R.id.pix)
    View pix;
    @BindView(R.id.fullscreen_button)
    View fullscreen_button;
    @BindView(R.id.normalscreen_button)
    View normalscreen_button;
    @BindView(R.id.ptz_button)
    View ptz_button;
    //</editor-fold>

    //<editor-fold desc="Base Methods">
    public CameraViewWidget(final Context context, final CameraDescriptor camera) {
        super(context);
        this.camera = camera;


        final LayoutInflater li = LayoutInflater.from(context);
        // With attachToRoot true the inflater adds the layout under this widget and returns this
        // widget, so binding against rootView fills the @BindView fields through the generated
        // binding class.
        final View rootView = li.inflate(R.layout.widget_camera_details, this, true);
        ButterKnife.bind(this, rootView);
        // The foreground starts visible so the first tap outside fullscreen reaches onClick and
        // toggles the control buttons.
        foreground.setVisibility(VISIBLE);
        foreground.setOnClickListener(this);
        fullscreen_button.setOnClickListener(this);
        normalscreen_button.setOnClickListener(this);
        ptz_button.setOnClickListener(this);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public SurfaceView getSurface() {
        return surface;
    }

    public TextView getPlayerDateTimeText() {
        return playerDateTimeText;
    }

    public TextView getPlayerStatusText() {
        return playerStatusText;
    }



    public void onResume() {
        playerController.onResume();
    }

    /**
     * Pausing the widget stops the controller rather than pausing it.
     */
    public void onPause() {
        playerController.onStop();
    }
    //</editor-fold>

    // Paramètre callback
    public void setCallback(final MjpegViewCallback callback) {
        this.callback = callback;
    }

    //<editor-fold desc="Implementations">
    @Override
    public void onClick(final View v) {
        // Foreground taps only toggle the controls outside fullscreen; in fullscreen the
        // foreground is also GONE, so it cannot be tapped there.
        if (v.equals(foreground) && !isFullscreenMode) {
            setControlDisplayMode(!isControlDisplayMode);
        }else if(v.equals(fullscreen_button)) {
            setFullscreenMode(true);
        }else if(v.equals(normalscreen_button)) {
            setFullscreenMode(false);
        }else if(v.equals(ptz_button)) {
            setPtzMode(!isPtzMode);
        }
    }


    /**
     * Showing controls reveals only the fullscreen button, while hiding them clears all three
     * buttons; either way PTZ mode is forced off, which notifies the controller only if PTZ was
     * on.
     */
    public void setControlDisplayMode(final boolean isControlDisplayMode) {
        if (this.isControlDisplayMode == isControlDisplayMode) return;
        this.isControlDisplayMode = isControlDisplayMode;
        if (this.isControlDisplayMode) {
            fullscreen_button.setVisibility(VISIBLE);
        } else {
            fullscreen_button.setVisibility(GONE);
            normalscreen_button.setVisibility(GONE);
            ptz_button.setVisibility(GONE);
        }
        setPtzMode(false);
    }

    public void setFullscreenMode(final boolean isFullscreenMode) {
        if (this.isFullscreenMode == isFullscreenMode) return;
        this.isFullscreenMode = isFullscreenMode;
        if (this.isFullscreenMode) {
            normalscreen_button.setVisibility(VISIBLE);
            fullscreen_button.setVisibility(GONE);
            foreground.setVisibility(GONE);
            // The PTZ button is offered only in fullscreen and only when the camera reports PTZ
            // support.
            if (camera.isPTZAvailable()) {
                ptz_button.setVisibility(VISIBLE);
            }
            // In fullscreen the pix view gets a right margin of 135 dp and a bottom margin of 85
            // dp, converted to pixels by DimensionHelper; leaving fullscreen resets all four
            // margins to 0.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pix.getLayoutParams();
            layoutParams.setMargins(0, 0, DimensionHelper.convertOneDpToPixel(135f, getContext()), DimensionHelper.convertOneDpToPixel(85f, getContext()));
            pix.setLayoutParams(layoutParams);
        } else {
            normalscreen_button.setVisibility(GONE);
            fullscreen_button.setVisibility(VISIBLE);
            foreground.setVisibility(VISIBLE);
            ptz_button.setVisibility(GONE);
            // Leaving fullscreen also turns PTZ off, since its button is hidden and could not be
            // used to turn it off.
            setPtzMode(false);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pix.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            pix.setLayoutParams(layoutParams);
        }
        // The controller is notified before the outside callback, and the callback receives this
        // widget's own camera.
        playerController.onFullscreenChangeListener(this.isFullscreenMode);
        if (callback != null) {
            callback.onFullscreenChangeListener(camera, this.isFullscreenMode);
        }
    }

    /**
     * The controller hears about PTZ only on an actual change, so repeated setPtzMode(false) calls
     * from the other setters cost nothing.
     */
    public void setPtzMode(final boolean isPtzMode) {
        if (this.isPtzMode == isPtzMode) return;
        this.isPtzMode = isPtzMode;
        playerController.onPtzChangeListener(this.isPtzMode);
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onLeft() {
        if (callback != null) {
            callback.onLeft();
        }
    }

    @Override
    public void onUp() {
        if (callback != null) {
            callback.onUp();
        }
    }

    @Override
    public void onRight() {
        if (callback != null) {
            callback.onRight();
        }
    }

    @Override
    public void onDown() {
        if (callback != null) {
            callback.onDown();
        }
    }

    @Override
    public void onTopLeft() {
        if (callback != null) {
            callback.onTopLeft();
        }
    }

    @Override
    public void onTopRight() {
        if (callback != null) {
            callback.onTopRight();
        }
    }

    @Override
    public void onBottomLeft() {
        if (callback != null) {
            callback.onBottomLeft();
        }
    }

    @Override
    public void onBottomRight() {
        if (callback != null) {
            callback.onBottomRight();
        }
    }

    /**
     * Forwards the camera passed in, not this widget's camera field.
     */
    @Override
    public void onFullscreenChangeListener(CameraDescriptor camera, boolean fullscreenMode) {
        if (callback != null) {
            callback.onFullscreenChangeListener(camera, fullscreenMode);
        }
    }
    //</editor-fold>
}
