/*
 * Drives one RTSP camera view through the SDK MediaPlayer. The constructor builds the stream URL
 * with login and password embedded and takes a multicast lock. onResume starts connect() on a
 * worker thread, and connect() opens the player with a config built from SharedSettings. The
 * player reports progress through Status(), which posts each recognised notify code to a Handler
 * that swaps the status text and video view and clears the playing flag. For list previews,
 * requestScreenshot either opens the player as a preview or, when no player was given, grabs one
 * Thumbnailer frame and paints it onto a SurfaceView.
 */
package com.belritix.ui.camera.rtsp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.ui.camera.PlayerController;
import com.belritix.ui.camera.SharedSettings;
import com.belritix.ui.camera.ViewHolderCameraItem;

import java.io.File;
import java.nio.ByteBuffer;

import model.camera.CameraDescriptor;
import model.camera.VideoStreamable;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;
import veg.mediaplayer.sdk.Thumbnailer;
import veg.mediaplayer.sdk.ThumbnailerConfig;

public class PlayerControllerRtsp extends PlayerController implements MediaPlayer.MediaPlayerCallback {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String TAG = "RTSPPlayerController";
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE" };
	
	// save references to objects/controls
	private Context context = null;					// activity context
	/**
	 * Set true as soon as connect() starts an Open and cleared by setUIDisconnected; while it is
	 * true, the next connect() only closes the player, so successive connect() calls alternate
	 * between opening and closing.
	 */
	private boolean playing = false;				// is player playing
	/**
	 * Set by requestScreenshot and cleared by connect(); while true, showStatusView and
	 * showVideoView return without touching visibility, so notifications from a preview open do
	 * not swap the views.
	 */
	private boolean preview = false;				// use preview for open
	private MediaPlayer player = null;				// media player object
	private Thumbnailer thumbnailer = null;			// media thumbnail object

	private WifiManager.MulticastLock multicastLock = null;		// discovery
	private Toast toastShot = null;         		// needed for canceling toast


	// media player states
	private enum PlayerStates {Busy, ReadyForUse}
	/**
	 * Busy is the guard that lets the disconnect and stop cases call player.Close() at most once:
	 * they return early when Busy, set Busy before closing and ReadyForUse afterwards.
	 */
	private PlayerStates player_state = PlayerStates.ReadyForUse;

	// media player connect types
	private enum PlayerConnectType {Normal, Reconnecting}
	/**
	 * Only read in the CP_CONNECT_STARTING case, which resets it to Normal after choosing the
	 * connecting text.
	 */
	private PlayerConnectType reconnect_type = PlayerConnectType.Normal;

	// media player notifies handler (redirect from native callback)
	private Handler handler = new Handler() {
		String sText, sCode;
		String strText = "Connecting";

		@Override
		public void handleMessage(Message msg) {
			// Status() only posts a non-null PlayerNotifyCodes in msg.obj, so the cast and switch
			// hold for messages from that path.
			MediaPlayer.PlayerNotifyCodes code = (MediaPlayer.PlayerNotifyCodes)msg.obj;
			switch(code) {
			
			case PLP_BUILD_SUCCESSFUL: // PLP build
				player_state = PlayerStates.ReadyForUse;
				sText = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_TEXT);
				sCode = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_CODE);
				Log.i(TAG, "=Status PLP_BUILD_SUCCESSFUL: Response sText=" + sText + " sCode=" + sCode);
				break;
			case PLP_BUILD_FAILED: // PLP build
				sText = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_TEXT);
				sCode = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_CODE);
				Log.i(TAG, "=Status PLP_BUILD_FAILED: Response sText=" + sText + " sCode=" + sCode);
				player_state = PlayerStates.Busy;
				playerStatusText.setText("Build failed");
				showStatusView();
				setShowControls();
				setUIDisconnected();
				break;
			case PLP_PLAY_SUCCESSFUL: // PLP play
				player_state = PlayerStates.ReadyForUse;
				playerStatusText.setText("");
				break;
			case PLP_PLAY_FAILED: // PLP play
				player_state = PlayerStates.ReadyForUse;
				playerStatusText.setText("Play failed");
				showStatusView();
				setShowControls();
				setUIDisconnected();
				break;

			case PLP_CLOSE_STARTING: // PLP close
				player_state = PlayerStates.Busy;
				playerStatusText.setText("Disconnecting");
				showStatusView();
				setUIDisconnected();
				break;
				
			case PLP_CLOSE_SUCCESSFUL: // PLP close
				player_state = PlayerStates.Busy;
				playerStatusText.setText("Disconnected");
				showStatusView();
				System.gc();
				setShowControls();
				setUIDisconnected();
				break;
			case PLP_CLOSE_FAILED:
				player_state = PlayerStates.Busy;
				playerStatusText.setText("Close failed");
				showStatusView();
				setShowControls();
				setUIDisconnected();
				break;

			// The three codes share one path; the toast text tests only for PLP_EOS, so the
			// trial-version code is also labelled CP_ERROR_DISCONNECTED.
			case PLP_TRIAL_VERSION: // log if trial version
			case PLP_EOS: // when video ended
			case CP_ERROR_DISCONNECTED: // CP_ERROR_DISCONNECTED
				Toast.makeText(context.getApplicationContext(),
					((code==MediaPlayer.PlayerNotifyCodes.PLP_EOS) ? "PLP_EOS ": "CP_ERROR_DISCONNECTED ") + player_state, Toast.LENGTH_SHORT).show();

				// A repeated notification while a close is under way stops here, so player.Close()
				// is not entered twice for the same disconnect.
				if (player_state == PlayerStates.Busy)
					break;

				player_state = PlayerStates.Busy;

				if(toastShot != null) {
					toastShot.cancel();
				}

				player.Close();
				playerStatusText.setText("Disconnected");
				showStatusView();
				player_state = PlayerStates.ReadyForUse;
				setUIDisconnected();
				if (code==MediaPlayer.PlayerNotifyCodes.PLP_TRIAL_VERSION)
					Toast.makeText(context.getApplicationContext(), "Demo Version!", Toast.LENGTH_SHORT).show();
				break;

			// The chosen text goes into strText, and reconnect_type is reset to Normal so the next
			// start counts as a plain connect.
			case CP_CONNECT_STARTING: // connect starting
				if(reconnect_type == PlayerConnectType.Reconnecting)
					strText = "Reconnecting";
				else
					strText = "Connecting";

				player_state = PlayerStates.ReadyForUse;
				showStatusView();
				reconnect_type = PlayerConnectType.Normal;

				setHideControls();
				break;

			case CP_CONNECT_FAILED: // connect failed
				player_state = PlayerStates.Busy;
				playerStatusText.setText("Connect failed");
				showStatusView();
				setShowControls();
				setUIDisconnected();
				break;

			case CP_ERROR_NODATA_TIMEOUT: // media receiving data timeout
				Toast.makeText(context.getApplicationContext(), "CP_ERROR_NODATA_TIMEOUT " + player_state, Toast.LENGTH_SHORT).show();
				break;
				
			case CP_INTERRUPTED: // connection interrupted
				player_state = PlayerStates.ReadyForUse;
				playerStatusText.setText("Interrupted");
				showStatusView();
				setShowControls();
				setUIDisconnected();
				break;
				
			// Any one of the five stop codes closes the player once; further stop codes that
			// arrive while the state is Busy are ignored.
			case CP_STOPPED: // decoding stopped
			case VDP_STOPPED:// video decoding stopped
			case VRP_STOPPED:// video rendering stopped
			case ADP_STOPPED:// audio decoding stopped
			case ARP_STOPPED:// audio rendering stopped
				if (player_state == PlayerStates.Busy)
					break;
			
				player_state = PlayerStates.Busy;

				if(toastShot != null) {
					toastShot.cancel();
				}

				player.Close();
				playerStatusText.setText("Stopped");
				showStatusView();
				player_state = PlayerStates.ReadyForUse;
				setShowControls();
				setUIDisconnected();
				break;

			// This is the only case that swaps the video view in, so the picture appears only once
			// rendering asks for a surface.
			case VRP_NEED_SURFACE: // video rendering needs preview surface
				player_state = PlayerStates.ReadyForUse;
				showVideoView();
				break;
			case CP_RECORD_STARTED: // record started
				Log.v(TAG, "=handleMessage CP_RECORD_STARTED");
				String file = player.RecordGetFileName(1);
				Toast.makeText(context.getApplicationContext(), "Record Started. File " + file, Toast.LENGTH_LONG).show();
				break;
			case CP_RECORD_STOPPED: // record stopped
				Log.v(TAG, "=handleMessage CP_RECORD_STOPPED");
				String file1 = player.RecordGetFileName(0);
				Toast.makeText(context.getApplicationContext(), "Record Stopped. File " + file1, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Loads settings and saves them straight back, takes a reference-counted multicast lock, and
	 * rewrites the URL with credentials; a lock failure leaves multicastLock null so onDestroy
	 * skips the release.
	 */
	public PlayerControllerRtsp(Context context, VideoStreamable cameraDescriptor,
			MediaPlayer mediaPlayer, TextView textView, TextView textDate) {

		// activity context
		this.context = context;
		this.player = mediaPlayer;
		this.playerStatusText = textView;
		this.playerDateTimeText = textDate;

		// load saved shared preferences from system memory
		SharedSettings.getInstance(context).loadPrefSettings();
		// save updated shared settings in case if some of them has been changed
		SharedSettings.getInstance().savePrefSettings();

		// Multicast discovery needs a multicast lock
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			multicastLock = wifi.createMulticastLock("multicastLock");
			multicastLock.setReferenceCounted(true);
			multicastLock.acquire();
		} catch(Exception e) {
			e.printStackTrace();
			multicastLock = null;
		}

		// put the credentials into the rtsp url
		url = cameraDescriptor.getUrlString();
		if (url != null && url.startsWith("rtsp://") && cameraDescriptor.getLogin() != null && cameraDescriptor.getPassword() != null) {
			url = "rtsp://" +  cameraDescriptor.getLogin() + ":" + Uri.encode(cameraDescriptor.getPassword()) + "@" + url.substring(7);
		}

		textView.setVisibility(View.VISIBLE);
		textView.setText("Initialisation...");

		this.setShowControls();
	}

	/**
	 * A Thumbnailer is created only when no player is passed, so requestScreenshot follows exactly
	 * one of its two preview paths.
	 */
	public PlayerControllerRtsp(Context context, VideoStreamable cameraDescriptor, SurfaceView surface, MediaPlayer mediaPlayer, TextView textView, TextView textDate) {
		this(context, cameraDescriptor, mediaPlayer, textView, textDate);
		this.surface = surface;

		if(this.player == null && this.surface != null) {
			this.surface.setVisibility(View.VISIBLE);
			thumbnailer = new Thumbnailer(context);
		}
	}

	@Override
	public void onStart() {
		if(player != null)
			player.onStart();
	}
	
	@Override
	public void onResume() {
		if(player != null) {
			player.onResume();
			// The window-focus listener is added here and removed in onPause under the same API 18
			// check, so the two calls stay paired.
			if (Build.VERSION.SDK_INT >= 18)
				player.getViewTreeObserver().addOnWindowFocusChangeListener(onWindowFocusChangeListener);
			// connect() runs off the calling thread, and connect() itself starts a further thread
			// for player.Open.
			new Thread(new Runnable() {
				public void run() {
					connect();
				}
			}).start();

		}
	}
	
	@Override
	public void onPause() {
		if(player != null) {
			player.onStop();
			player.setVisibility(View.INVISIBLE);
			if (Build.VERSION.SDK_INT >= 18)
				player.getViewTreeObserver().removeOnWindowFocusChangeListener(onWindowFocusChangeListener);
		}
	}
	
	@Override
	public void onStop() {
		if(player != null)
			player.onStop();
		if(this.toastShot != null) {
			this.toastShot.cancel();
		}
	}

	// called by native player - need to be public
	@Override
	public int OnReceiveData(ByteBuffer data, int size, long pts) {
		Log.e(TAG, "Form Native Player OnReceiveData: size: " + size + ", pts: " + pts);
		return 0;
	}

	// called by native player - need to be public
	@Override
	public int Status(int code) {
		// Runs on the native player's thread; the int is mapped to an enum and handed to the
		// Handler, and codes forValue does not recognise are dropped; the return value is always
		// 0.
		Log.e(TAG, "From Native Player status: " + code);
		MediaPlayer.PlayerNotifyCodes s = MediaPlayer.PlayerNotifyCodes.forValue(code);
		if(handler == null || s == null)
			return 0;

		// send notify to handler
		Message msg = new Message();
		msg.obj = s;
		handler.sendMessage(msg);
		return 0;
	}

	/**
	 * Returns the DCIM/RecordsMediaPlayer path, creating it when needed; "" is returned only when
	 * mkdirs fails and the path still is not a directory, so a directory created meanwhile still
	 * counts as success.
	 */
	public String getRecordPath() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				  Environment.DIRECTORY_DCIM), "RecordsMediaPlayer");
		if(!dir.exists() && !dir.mkdirs()) {
			if(!dir.isDirectory()) {
				Log.e(TAG, "<=getRecordPath() failed to create directory path="+dir.getPath());
				return "";
			}
		}
		return dir.getPath();
	}

	/**
	 * The buffer must hold width*height*4 ARGB_8888 bytes from its current position, e.g.
	 * 1,228,800 bytes for 640x480, or copyPixelsFromBuffer throws.
	 */
	public Bitmap getFrameAsBitmap(ByteBuffer data, int width, int height) {
		//create buffer
		Bitmap videoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		videoBitmap.copyPixelsFromBuffer(data);

		return videoBitmap;

	}

	public void connect()
	{
		// load saved shared preferences from system memory
		SharedSettings.getInstance().loadPrefSettings();

		if(player == null)
			return;

		player.getConfig().setConnectionUrl(url);
		// The config URL is checked after it is set, so an empty camera URL stops here before
		// anything is closed.
		if(player.getConfig().getConnectionUrl().isEmpty())
			return;

		if(this.toastShot != null) {
			this.toastShot.cancel();
		}

		preview = false;

		// The player is closed on every call before the toggle, so a call while playing ends the
		// stream and a call while stopped reopens it cleanly.
		player.Close();

		if (playing){
			setUIDisconnected();
		}
		else{
			final SharedSettings sets = SharedSettings.getInstance();

			final MediaPlayerConfig conf = new MediaPlayerConfig();
			conf.setConnectionUrl(player.getConfig().getConnectionUrl());
			conf.setConnectionNetworkProtocol(sets.connectionProtocol);
			conf.setConnectionDetectionTime(sets.connectionDetectionTime);
			conf.setConnectionBufferingTime(sets.connectionBufferingTime);
			conf.setDecodingType(sets.decoderType);
			conf.setSynchroEnable(sets.synchroEnable);
			conf.setSynchroNeedDropVideoFrames(sets.synchroNeedDropVideoFrames);
			conf.setEnableAspectRatio(sets.rendererEnableAspectRatio);
			// The data-receive timeout is 30000 ms; recording gets an empty path and zero flags,
			// split time and split size.
			conf.setDataReceiveTimeout(30000);
			conf.setNumberOfCPUCores(0);
			conf.setRecordPath("");
			conf.setRecordFlags(0);
			conf.setRecordSplitTime(0);
			conf.setRecordSplitSize(0);

			Log.v(TAG, "conf getRecordFlags()=" + conf.getRecordFlags());

			// Open player
			new Thread(new Runnable() {
				public void run() {
					player.Open(conf,PlayerControllerRtsp.this);
				}
			}).start();
			// playing turns true when the open thread starts, not when Open finishes; a failure
			// reported later through Status() clears it again.
			playing = true;
		}
	}

	int get_record_flags() {
		int rf = 0;
		// Combines the two record flags with a bitwise OR into one int.
		rf = MediaPlayer.PlayerRecordFlags.forType(MediaPlayer.PlayerRecordFlags.PP_RECORD_AUTO_START) |
				MediaPlayer.PlayerRecordFlags.forType(MediaPlayer.PlayerRecordFlags.PP_RECORD_SPLIT_BY_TIME);
		return rf;
	}
	/**
	 * Closes the player and clears playing, so the next connect() opens the stream again.
	 */
	@Override
	public  void onBackPressed() {
		if(this.toastShot != null) {
			this.toastShot.cancel();
		}

		if(player != null)
			player.Close();

		setUIDisconnected();
	}
	
	@Override
	public void onLowMemory() {
		if(player != null)
			player.onLowMemory();
	}
	
	@Override
	public void onDestroy() {
		if(this.toastShot != null) {
			this.toastShot.cancel();
		}

		if(player != null)
			player.onDestroy();
		
		System.gc();
		
		// Releases the one reference acquired in the constructor; the lock is reference-counted,
		// so each acquire needs one release.
		if(multicastLock != null)
			multicastLock.release();
	}
	
	@Override
	public void onFullscreenChangeListener(boolean isFullscreen) {
	}
	
	@Override
	public void onPtzChangeListener(boolean visible) {
	}

	private ViewTreeObserver.OnWindowFocusChangeListener onWindowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
		@TargetApi(18)
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {

			if(player != null)
				player.onWindowFocusChanged(hasFocus);
		}
	};

	/**
	 * Clearing playing here is what makes the next connect() open the stream instead of closing
	 * it.
	 */
	protected void setUIDisconnected()
	{
		// mark the player as not playing
		playing = false;
	}
	
	
	// set states of player controls (buttons, etc)
	protected void setHideControls() {
	}
	
	protected void setShowControls() {

	}

	/**
	 * Hides the video and shows the status text, unless a preview is active.
	 */
	private void showStatusView() {
		if(preview)
			return;

		player.setVisibility(View.INVISIBLE);
		playerStatusText.setVisibility(View.VISIBLE);
	}

	private void showVideoView() {
		if(preview)
			return;

		playerStatusText.setVisibility(View.INVISIBLE);
		player.setVisibility(View.VISIBLE);
		// Set transparency on
		player.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * Always returns true; the outcome of the thumbnail path is reported later through
	 * item.manageLoaded or item.manageError from the worker thread.
	 */
	@Override
	public boolean requestScreenshot(CameraDescriptor cameraDescriptor, final ViewHolderCameraItem item, final int position) {
		if(player != null) {
			preview = true;
			player.OpenAsPreview(this.url, 30000, this);
		}

		if(this.surface != null && surface.getVisibility() != View.VISIBLE) {
			surface.setVisibility(View.VISIBLE);
		}

		if(thumbnailer != null) {

			preview = true;
			Thumbnailer.ThumbnailerState thState = thumbnailer.getState();
			// A new grab starts only when the thumbnailer is Closed; in any other state the item
			// gets manageError at once.
			if (surface != null && thState == Thumbnailer.ThumbnailerState.Closed)
				new Thread(new Runnable() {
					public void run() {
						//open thumbnail
						boolean success = false;
						ThumbnailerConfig thConf = new ThumbnailerConfig(url, -1, 30000, 1, 0.0f);
						thConf.setOutWidth(600);
						thConf.setOutHeight(450);
						// wait until the thumbnailer signals that opening is done
						Object openLock = thumbnailer.Open(thConf);
						synchronized (openLock) {
							try {
								while (thumbnailer.getState() == Thumbnailer.ThumbnailerState.Opening)
									openLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Thumbnailer.ThumbnailerState openState = thumbnailer.getState();
						if (surface != null && openState == Thumbnailer.ThumbnailerState.Opened) {
							//get thumbnail
							try {
								Thumbnailer.ThumbnailFrame frame = thumbnailer.getFrame();
								if(frame != null && frame.getData() != null) {
									// Rewinding makes the copy start at the first pixel byte.
									frame.getData().rewind();

									//create buffer
									Bitmap videoBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);

									videoBitmap.copyPixelsFromBuffer(frame.getData());
									final Bitmap image = videoBitmap;

									if(image.getWidth() > 0 && image.getHeight() > 0) {
										success = true;
										//draw bitmap on the surface's thread

										surface.post(new Runnable() {
											@Override
											public void run() {
												SurfaceHolder holder = surface.getHolder();
												Canvas c = holder.lockCanvas();
												if (c != null) {
													int width = image.getWidth();
													int height = image.getHeight();
													int surfaceWidth = surface.getWidth();
													int surfaceHeight = surface.getHeight();
													int newWidth = surfaceWidth;
													int newHeight = surfaceHeight;

													float imageRatio = (float) width / (float) height;
													float surfaceRatio = (float) surfaceWidth / (float) surfaceHeight;

													// scale the image to fill the surface, keeping its aspect ratio
													if (imageRatio > surfaceRatio) {

														newWidth = (int) ((float) surfaceHeight * imageRatio);
														newHeight = surfaceHeight;

													} else {

														newHeight = (int) ((float) surfaceWidth / imageRatio);
														newWidth = surfaceWidth;
													}

													// center image at the center of video view
													int left = (surfaceWidth / 2) - (newWidth / 2);
													int top = (surfaceHeight / 2) - (newHeight / 2);

													// create draw rectangle
													Rect dr = new Rect(left, top, left + newWidth, top + newHeight);

													// draw bitmap to view
													c.drawBitmap(image, null, dr, null);

													holder.unlockCanvasAndPost(c);
												}
											}
										});
									}
									else {
										success = false;
									}
								}
								else{
									success = false;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								success = false;
							}
						} else if (openState == Thumbnailer.ThumbnailerState.Closing) {
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The thumbnailer is closed on every path, so the next request finds it
						// Closed again.
						thumbnailer.Close();
						if (success) {
							item.manageLoaded();
						} else {
							item.manageError();
						}
					}
				}).start();
			else
				item.manageError();
		}
		return true;
	}

	/**
	 * Closes the preview player and shows it again, hides the thumbnail surface and closes the
	 * thumbnailer.
	 */
	@Override
	public void onPauseScreenshot()
	{
		if(player != null) {
			player.Close();
			player.setVisibility(View.VISIBLE);
		}

		if(this.surface != null)
			this.surface.setVisibility(View.INVISIBLE);

		if(thumbnailer != null)
			thumbnailer.Close();
	}

	@Override
	public void onDispose()
	{
	}

	private int[] mColorSwapBuf = null;
}
