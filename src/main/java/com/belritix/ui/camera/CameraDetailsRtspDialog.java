/*
 * Shows an RTSP camera in the same layout as the MJPEG dialog. The MediaPlayer view is driven by a
 * PlayerControllerRtsp rather than the surface. onCreateView lets the base read the camera, binds
 * views, sets the title and creates the controller. Every fragment lifecycle step is then
 * forwarded to it: start, resume, pause, stop, back press, low memory and destroy.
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
import com.belritix.ui.camera.rtsp.PlayerControllerRtsp;

import model.camera.CameraDescriptor;

import veg.mediaplayer.sdk.MediaPlayer;

public class CameraDetailsRtspDialog extends CameraDetailsDialog {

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
	 * Uses the "CAMERA" key that the base onCreateView reads.
	 */
	public static CameraDetailsRtspDialog newInstance(CameraDescriptor camera) {
		CameraDetailsRtspDialog cameraDetails = new CameraDetailsRtspDialog();
		Bundle args = new Bundle(1);
		args.putParcelable("CAMERA", camera);
		cameraDetails.setArguments(args);
		return cameraDetails;
	}

	private PlayerControllerRtsp playerController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fills camera and url before the title and controller need them.
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.activity_camera_details, container, false);

		ButterKnife.bind(this, root);

		if (getDialog() == null) {
			root.setBackgroundResource(R.color.belritix_dialog_background);
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraDetailsRtspDialog.this.onBackPressed();
			}
		});

		// This class has no bound tvTitle field, so the title view is looked up directly in root.
		TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
		if (camera != null)
			tvTitle.setText(camera.getLabel());
		else
			tvTitle.setText("");

		// The player view is shown and passed to the controller. The bound surface is not used
		// here.
		player.setVisibility(View.VISIBLE);
		playerController = new PlayerControllerRtsp(getActivity(), camera, player, playerStatusText, playerDateTimeText);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		playerController.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		playerController.onResume();
	}

	@Override
	public void onPause() {
		// Pause and destroy reach the controller before the fragment's own handling. Start,
		// resume, stop and low memory reach it after.
		playerController.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		playerController.onStop();
	}

	@Override
	public void onBackPressed() {
		// The controller sees the back press before the base class dismisses the dialog or
		// forwards it to the activity.
		playerController.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		playerController.onLowMemory();
	}

	@Override
	public void onDestroy() {
		playerController.onDestroy();
		super.onDestroy();
	}
}
