/*
 * Binds the seven MJPEG dialog views on top of the base binding's ivBack. The constructor lets
 * super bind ivBack first. unbind clears this class's fields and then calls super, which clears
 * ivBack.
 */
package com.belritix.ui.camera;

import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraDetailsMjpegDialog_ViewBinding extends CameraDetailsDialog_ViewBinding {
  /**
   * This target is separate from the base class's private one, so each level checks and clears its
   * own reference.
   */
  private CameraDetailsMjpegDialog target;

  @UiThread
  public CameraDetailsMjpegDialog_ViewBinding(CameraDetailsMjpegDialog target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is missing or has the wrong type, so the layout must provide
    // all of them.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.mediaPlayerContainer = Utils.findRequiredViewAsType(source, R.id.inc_media_player_container, "field 'mediaPlayerContainer'", RelativeLayout.class);
    target.player = Utils.findRequiredViewAsType(source, R.id.inc_media_player_player, "field 'player'", MediaPlayer.class);
    target.surface = Utils.findRequiredViewAsType(source, R.id.inc_media_player_surface, "field 'surface'", SurfaceView.class);
    target.playerDateTimeText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_datetime, "field 'playerDateTimeText'", TextView.class);
    target.playerStatusText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_status, "field 'playerStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraDetailsMjpegDialog target = this.target;
    // A repeated unbind throws here, before any field or the base binding is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContainer = null;
    target.tvTitle = null;
    target.mediaPlayerContainer = null;
    target.player = null;
    target.surface = null;
    target.playerDateTimeText = null;
    target.playerStatusText = null;

    // Runs last so the base binding clears ivBack and its own target only after this level's
    // fields are released.
    super.unbind();
  }
}
