package com.belritix.ui.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.camera.mjpeg.MjpegView;

import java.io.IOException;

import model.camera.CameraDescriptor;
import model.camera.MjpegInputStream;

import okhttp3.Call;

public class CameraDetails extends Activity {

	/**
	 * Key used both inside the intent's "bundle" extra and in the saved instance state.
	 */
	public static final String CURRENT_CAMERA = "CURRENT_CAMERA";

	private CameraDescriptor camera;
	private String url;
	private Call call;
	private MjpegInputStream cameraStream;
	private MjpegView mjpegView;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Saved state wins over the intent, so after recreation the intent is not read again. On a
		// first launch the intent must carry a Bundle extra named "bundle".
		Bundle bundle = savedInstanceState == null? getIntent().getBundleExtra("bundle"):savedInstanceState;
		camera = bundle.getParcelable(CURRENT_CAMERA);
		//hides title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.url = camera.getUrlString();
		if (this.url != null) {
			if (!this.url.contains(":/"))
				this.url = "http://" + this.url;
		}

		setContentView(R.layout.activity_camera_details);
		ViewGroup container = (ViewGroup) findViewById(R.id.rlContainer);

		final View back = findViewById(R.id.ivBack);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (camera != null)
			tvTitle.setText(camera.getLabel());
		else
			tvTitle.setText("");

		// The picture is drawn on the layout's surface, as in CameraDetailsMjpegDialog.
		mjpegView = new MjpegView(this, null, camera, null, (SurfaceView) findViewById(R.id.inc_media_player_surface), false);
		mjpegView.setDisplayMode(4);
		mjpegView.showFps(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the same key that onCreate reads back from savedInstanceState.
		outState.putParcelable(CURRENT_CAMERA, camera);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Playback is stopped on the UI thread. Closing the stream and cancelling the call run on
		// a new thread so that network I/O does not block onPause.
		if (mjpegView.isRunning()) {
			mjpegView.stopPlayback();

			new Thread(new Runnable() {
				public void run() {
					try {
						if (cameraStream != null)
							cameraStream.close();
						if (call != null)
							call.cancel();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
		super.onPause();
	}
}
