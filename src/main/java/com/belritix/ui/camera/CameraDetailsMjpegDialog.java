/*
 * Shows an MJPEG camera as a dialog or as an embedded fragment. onCreateView first lets the base
 * read the camera and then inflates the shared camera layout. It binds the views, wires the back
 * button and hands the surface plus the status and date-time text views to a
 * PlayerControllerMjpeg. onResume and onPause are forwarded to that controller.
 */
package com.belritix.ui.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.camera.mjpeg.PlayerControllerMjpeg;

import model.camera.CameraDescriptor;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraDetailsMjpegDialog extends CameraDetailsDialog {
	@BindView(R.id.rlContainer)
	RelativeLayout rlContainer;
	@BindView(R.id.tvTitle)
	TextView tvTitle;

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

	/**
	 * Stores the camera under "CAMERA", the key that CameraDetailsDialog.onCreateView reads.
	 */
	public static CameraDetailsMjpegDialog newInstance(CameraDescriptor camera) {
		CameraDetailsMjpegDialog cameraDetails = new CameraDetailsMjpegDialog();
		Bundle args = new Bundle(1);
		args.putParcelable("CAMERA", camera);
		cameraDetails.setArguments(args);
		return cameraDetails;
	}

	private PlayerControllerMjpeg playerController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first so that camera is set before the title and controller use it. Its null
		// return value is discarded.
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.activity_camera_details, container, false);

		ButterKnife.bind(this, root);

		// A null dialog means the fragment is embedded in a layout, so it supplies its own
		// background.
		if (getDialog() == null) {
			root.setBackgroundResource(R.color.belritix_dialog_background);
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraDetailsMjpegDialog.this.onBackPressed();
			}
		});

		// MJPEG frames are drawn on this surface. The bound MediaPlayer view is not passed to this
		// controller.
		surface.setVisibility(View.VISIBLE);
		playerController = new PlayerControllerMjpeg(inflater.getContext(), null, camera, null, surface, playerStatusText, playerDateTimeText, false);

		if (camera != null)
			tvTitle.setText(camera.getLabel());
		else
			tvTitle.setText("");

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The controller is created in onCreateView, which Android runs before onResume, so it is
		// set by this point.
		playerController.onResume();
	}

	@Override
	public void onPause() {
		// The controller is paused before the fragment's own pause handling runs.
		playerController.onPause();
		super.onPause();
	}
}
