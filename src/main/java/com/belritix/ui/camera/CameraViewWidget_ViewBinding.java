/*
 * Generated ButterKnife binder that fills CameraViewWidget's package-private view fields by
 * looking up each layout id under a source view, and clears them again on unbind. Each lookup uses
 * a required-view helper, so a layout missing any of the eleven ids, or holding a view of the
 * wrong type for the typed fields, fails at construction with a message naming the field.
 */
package com.belritix.ui.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraViewWidget_ViewBinding implements Unbinder {
    private CameraViewWidget target;

    @UiThread
    public CameraViewWidget_ViewBinding(CameraViewWidget target) {
        // Uses the widget itself as the search root, which matches the constructor binding against
        // the inflated root, that is the widget.
        this(target, target);
    }

    @UiThread
    public CameraViewWidget_ViewBinding(CameraViewWidget target, View source) {
        this.target = target;

        // The string argument names the field in the error raised when the id is absent or the
        // view type does not match.
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
        target.mediaPlayerContainer = Utils.findRequiredViewAsType(source, R.id.inc_media_player_container, "field 'mediaPlayerContainer'", RelativeLayout.class);
        target.player = Utils.findRequiredViewAsType(source, R.id.inc_media_player_player, "field 'player'", MediaPlayer.class);
        target.surface = Utils.findRequiredViewAsType(source, R.id.inc_media_player_surface, "field 'surface'", SurfaceView.class);
        target.playerDateTimeText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_datetime, "field 'playerDateTimeText'", TextView.class);
        target.playerStatusText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_status, "field 'playerStatusText'", TextView.class);
        target.foreground = Utils.findRequiredView(source, R.id.foreground, "field 'foreground'");
        target.pix = Utils.findRequiredView(source, R.id.pix, "field 'pix'");
        target.fullscreen_button = Utils.findRequiredView(source, R.id.fullscreen_button, "field 'fullscreen_button'");
        target.normalscreen_button = Utils.findRequiredView(source, R.id.normalscreen_button, "field 'normalscreen_button'");
        target.ptz_button = Utils.findRequiredView(source, R.id.ptz_button, "field 'ptz_button'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraViewWidget target = this.target;
        // A second unbind finds target already null and throws, so unbind can succeed only once
        // per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target reference first releases the widget from this binder before its
        // fields are cleared.
        this.target = null;

        target.rlContainer = null;
        target.mediaPlayerContainer = null;
        target.player = null;
        target.surface = null;
        target.playerDateTimeText = null;
        target.playerStatusText = null;
        target.foreground = null;
        target.pix = null;
        target.fullscreen_button = null;
        target.normalscreen_button = null;
        target.ptz_button = null;
    }
}
