/*
 * Binds the five media-player views of CameraDetailsRtspDialog after the base binding has bound
 * ivBack. unbind clears them and then chains to the base, which clears ivBack.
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

public class CameraDetailsRtspDialog_ViewBinding extends CameraDetailsDialog_ViewBinding {
  /**
   * This reference is kept separately from the base's target, so each binding level guards and
   * clears only its own fields.
   */
  private CameraDetailsRtspDialog target;

  @UiThread
  public CameraDetailsRtspDialog_ViewBinding(CameraDetailsRtspDialog target, View source) {
    super(target, source);

    this.target = target;

    target.mediaPlayerContainer = Utils.findRequiredViewAsType(source, R.id.inc_media_player_container, "field 'mediaPlayerContainer'", RelativeLayout.class);
    target.player = Utils.findRequiredViewAsType(source, R.id.inc_media_player_player, "field 'player'", MediaPlayer.class);
    target.surface = Utils.findRequiredViewAsType(source, R.id.inc_media_player_surface, "field 'surface'", SurfaceView.class);
    target.playerDateTimeText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_datetime, "field 'playerDateTimeText'", TextView.class);
    target.playerStatusText = Utils.findRequiredViewAsType(source, R.id.inc_media_player_status, "field 'playerStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraDetailsRtspDialog target = this.target;
    // Rejects a second unbind before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaPlayerContainer = null;
    target.player = null;
    target.surface = null;
    target.playerDateTimeText = null;
    target.playerStatusText = null;

    // Called last so the base releases ivBack after this class's views.
    super.unbind();
  }
}
