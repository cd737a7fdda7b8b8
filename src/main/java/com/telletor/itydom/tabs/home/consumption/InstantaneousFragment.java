/*
 * Shows the instantaneous electric current reading as a gauge: a rotating needle, min and max
 * markers, and text labels for the value, min, max and limit. While resumed it observes the RtData
 * singleton, and on DATA_CHANGED onDataUpdated reads the instant value descriptor for the current
 * device key. startUpdateView then queues label texts and a turn-track message to MyHandler, which
 * applies them to the views. sendInstantaneousCommand asks RtDataLoader for a fresh value and
 * reposts itself on the same handler every five seconds, until onDismiss removes the runnable held
 * in run. The initialize flag gates onDataUpdated, and animationInProcess keeps a new update from
 * restarting the needle mid-animation.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.InstantValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;

public class InstantaneousFragment extends GenericConsumptionFragment implements
		Observer {

	/**
	 * Message codes carried in Message.arg1 and dispatched by MyHandler.handleMessage; each must
	 * stay distinct.
	 */
	private static int MESSAGE_SET_INSTANTANEOUS_TEXT = 1;
	private static int MESSAGE_SET_MIN_TEXT = 2;
	private static int MESSAGE_SET_MAX_TEXT = 3;
	private static int MESSAGE_SET_LIMIT_TEXT = 4;
	private static int MESSAGE_TURN_TRACK = 5;
	private static int MESSAGE_SHOW_PROGRESSBAR = 6;
	private static int MESSAGE_HIDE_PROGRESSBAR = 7;

	/**
	 * Duration of every gauge rotation; the min and max markers use it too, so all three
	 * animations end together.
	 */
	private long INSTANT_ANIM_DURATION = 1000; // ms
	private View instantaneousLayout;
	private ImageView turnTrackNeedle;
	private ImageView turnTrackMin;
	private ImageView turnTrackMax;
	private TextView instantaneousValueText;
	private TextView minValueText;
	private TextView maxValueText;
	private TextView limiteValueText;
	private ProgressBar _progressBar;
	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates the fragment, and the views are touched on that thread.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Unit suffix appended to every label; initView sets it to "A".
	 */
	private String unity;
	private RtDataTypeEnum _energy;
	/**
	 * The instant, min and max values are raw readings shifted by the minimum scale, in hundredths
	 * of the displayed unit (see getValueAccordingUnity). limitValue is -1 while no limit is
	 * known.
	 */
	private float instantaneousValue;
	private float limitValue;
	private float maxValue;
	private float minValue;
	private boolean initialize;

	private Runnable run;

	/**
	 * The last target angle of each image. It is used as the start of the next animation, so the
	 * needle moves on from where it stopped.
	 */
	private float _rotationNeedleTrack = 0;
	private float _rotationMinTrack = 0;
	private float _rotationMaxTrack = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.instantaneousLayout = inflater.inflate(
				R.layout.consumption_instantaneous_layout, container, false);
		_progressBar = (ProgressBar) instantaneousLayout
				.findViewById(R.id.instantaneous_progress_bar);
		turnTrackNeedle = (ImageView) instantaneousLayout
				.findViewById(R.id.turn_track_needle);
		turnTrackMin = (ImageView) instantaneousLayout
				.findViewById(R.id.turn_track_min);
		turnTrackMax = (ImageView) instantaneousLayout
				.findViewById(R.id.turn_track_max);

		minValueText = (TextView) this.instantaneousLayout
				.findViewById(R.id.instantaneous_min_text_label);
		maxValueText = (TextView) this.instantaneousLayout
				.findViewById(R.id.instantaneous_max_text_label);
		instantaneousValueText = (TextView) this.instantaneousLayout
				.findViewById(R.id.instantaneous_text_view);
		limiteValueText = (TextView) this.instantaneousLayout
				.findViewById(R.id.instantaneous_limit_text);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inDither = false;
		options.inPurgeable = true;

		// The -90 degree matrix gives the needle art its resting orientation on the gauge.
		Bitmap trackBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.turn_track_needle, options);
		Matrix matrix = new Matrix();
		matrix.postRotate(-90);
		Bitmap rotatedBitmap = Bitmap.createBitmap(trackBitmap, 0, 0,
				trackBitmap.getWidth(), trackBitmap.getHeight(), matrix, true);
		turnTrackNeedle.setImageBitmap(rotatedBitmap);

		Bitmap minTrackBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.turn_track_min_max, options);
		rotatedBitmap = Bitmap.createBitmap(minTrackBitmap, 0, 0,
				minTrackBitmap.getWidth(), minTrackBitmap.getHeight(), matrix, true);
		turnTrackMin.setImageBitmap(rotatedBitmap);

		Bitmap maxTrackBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.turn_track_min_max, options);
		// postRotate adds to the existing -90, so the max marker is turned by +90 degrees: it is
		// the min art, drawn on the opposite side.
		matrix.postRotate(180);
		rotatedBitmap = Bitmap.createBitmap(maxTrackBitmap, 0, 0,
				maxTrackBitmap.getWidth(), maxTrackBitmap.getHeight(), matrix, true);
		turnTrackMax.setImageBitmap(rotatedBitmap);

		initButton = (Button) instantaneousLayout
				.findViewById(R.id.counter_button_initialize);
		initButton.setOnClickListener(getOnInitClickListener());

		// initValues below sets this back to true. It therefore reads _energy, which setValues
		// must have set before the view is created.
		initialize = false;

		// With a non-identity matrix, createBitmap returns new bitmaps, so the decoded sources can
		// be recycled once the rotated copies are set.
		trackBitmap.recycle();
		minTrackBitmap.recycle();
		maxTrackBitmap.recycle();

		initValues(this._energy);

		prepareForTablets();

		return this.instantaneousLayout;
	}

	public void onPause() {
		// Stops observing while paused, so no update reaches the views until onResume.
		RtData.getInstance().deleteObserver(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbindDrawables(instantaneousLayout);
	}

	public void onResume() {
		super.onResume();
		// Shows any already cached reading at once, before observing again.
		if (initialize) {
			onDataUpdated();
		}
		RtData.getInstance().addObserver(this);
	}

	/**
	 * Releases background drawable callbacks and removes child views recursively.
	 */
	private void unbindDrawables(View view) {
		// Clears the background drawable callbacks so the drawables no longer refer back to the
		// views being torn down.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Recurses into the children before removeAllViews, because the loop needs the child
			// count.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public void setValues(RtDataTypeEnum energy) {
		this._energy = energy;
	}

	/**
	 * Resets the values, unit and stored angles to zero, then rebuilds the labels and starts
	 * polling through initView.
	 */
	public void initValues(RtDataTypeEnum energy) {
		super.initValues(energy);
		this.initialize = true;
		this.instantaneousValue = 0;
		this.unity = "";
		this.energy = energy;
		this._rotationNeedleTrack = 0;
		this._rotationMinTrack = 0;
		this._rotationMaxTrack = 0;
		initView();
	}

	public void initView() {

		this.unity = "A";

		this.limitValue = -1;
		this.instantaneousValue = 0;
		this.minValue = 0;
		this.maxValue = 0;

		// Starts the five-second polling chain.
		this.sendInstantaneousCommand();

		// limitValue was just set to -1, so this reads "- A". A non-negative limit is shown
		// floored: 1550 becomes 15.5, shown as "15 A".
		String limitText = this.limitValue >= 0 ? Integer.toString((int) Math
				.floor(getValueAccordingUnity(this.limitValue))) + " "
				+ this.unity : "- " + this.unity;
		this.limiteValueText.setText(limitText);

		ConsumptionValueManager valueManager = new ConsumptionValueManager(
				this.unity, this.energy);

		instantaneousValueText.setText(valueManager.setTextOfTheValue(
				getValueAccordingUnity(this.instantaneousValue), 1, false)
				+ " " + this.unity);
		this.minValueText.setText(valueManager.setTextOfTheValue(
				getValueAccordingUnity(this.minValue), 1, true)
				+ " "
				+ this.unity);
		this.maxValueText.setText(valueManager.setTextOfTheValue(
				getValueAccordingUnity(this.maxValue), 1, false)
				+ " " + this.unity);
		// isData is the superclass flag that decides whether the progress bar is shown or hidden.
		if (isData) {
			dismissProgressBar();
		} else {
			displayProgressBar();
		}

		// Cleared so that the onDataUpdated call below may start a needle animation.
		this.animationInProcess = false;
		onDataUpdated();
	}

	/**
	 * The texts are built on the calling thread and handed to the handler. The labels and needle
	 * update only when no needle animation is running, but the progress bar is toggled on every
	 * call.
	 */
	public void startUpdateView() {

		if (!this.animationInProcess) {
			ConsumptionValueManager consumptionManager = new ConsumptionValueManager(
					this.unity, this.energy);

			sendMessageToHandler(MESSAGE_SET_INSTANTANEOUS_TEXT,
					consumptionManager.setTextOfTheValue(
							getValueAccordingUnity(this.instantaneousValue), 1,
							false)
							+ " " + this.unity);
			sendMessageToHandler(MESSAGE_SET_MIN_TEXT,
					consumptionManager.setTextOfTheValue(
							getValueAccordingUnity(this.minValue), 1, true)
							+ " "
							+ this.unity);
			sendMessageToHandler(MESSAGE_SET_MAX_TEXT,
					consumptionManager.setTextOfTheValue(
							getValueAccordingUnity(this.maxValue), 1, false)
							+ " " + this.unity);
			sendMessageToHandler(MESSAGE_SET_LIMIT_TEXT,
					consumptionManager.setTextOfTheValue(
							getValueAccordingUnity(this.limitValue), 0, false)
							+ " " + this.unity);
			sendMessageToHandler(MESSAGE_TURN_TRACK, null);
			// Set before the handler runs the turn message, so a second call arriving in between
			// does not queue another rotation.
			this.animationInProcess = true;
		}

		if (isData) {
			dismissProgressBar();
		} else {
			displayProgressBar();
		}

	}

	private void displayProgressBar() {
		sendMessageToHandler(MESSAGE_SHOW_PROGRESSBAR, "");
	}

	private void dismissProgressBar() {
		sendMessageToHandler(MESSAGE_HIDE_PROGRESSBAR, "");
	}

	/**
	 * Requests a value only when a device key is known, but always schedules the next run 5000 ms
	 * later, even when the key is null.
	 */
	public void sendInstantaneousCommand() {
		String deviceKey = RtData.getInstance().getDeviceKey();
		if (deviceKey != null) {
			RtDataLoader.getInstance().loadInstantValue(deviceKey,
					InstantTypeEnum.CURRENT_ELEC);
		}

		run = new Runnable() {

			@Override
			public void run() {
				sendInstantaneousCommand();
			}
		};

		handler.postDelayed(run, 1000 * 5);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Stops the polling chain when the dialog closes.
		if (run != null) {
			handler.removeCallbacks(run);
		}

		super.onDismiss(dialog);
	}

	public View.OnClickListener getOnInitClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(LocaleManager
						.getLocalizedString("{CLSID-LBL-CONFIGURATEUR-INITIALISATION}"));
				builder.setMessage(LocaleManager
						.getLocalizedString("{CLSID-LBL-RT-RESET-INSTANTANEOUS}"));
				builder.setPositiveButton(
						LocaleManager.getLocalizedString("{CLSID-LBL-YES}"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming the reset collapses min and max onto the current
								// value locally. It then clears isData and asks the loader to
								// reset the device-side instant value.
								minValue = instantaneousValue;
								maxValue = instantaneousValue;
								startUpdateView();
								dialog.cancel();
								isData = false;
								RtDataLoader.getInstance().resetInstantValue(
										RtData.getInstance().getDeviceKey(),
										InstantTypeEnum.CURRENT_ELEC);
							}
						});
				builder.setNegativeButton(
						LocaleManager.getLocalizedString("{CLSID-LBL-NO}"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		};
	}

	public DialogInterface.OnKeyListener getOnDialogBackPressedListener() {
		return new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true for back-key events whose action is not ACTION_DOWN, and false for
				// every other key.
				return (keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() != KeyEvent.ACTION_DOWN;
			}
		};
	}

	/**
	 * Converts raw hundredths to display units, e.g. 1234 becomes 12.34.
	 */
	public float getValueAccordingUnity(float value) {
		return value / 100;
	}

	public float getCostForEnergy(RtDataTypeEnum energy) {
		// Returns 1.0 for every energy type.
		return 1.0f;
	}

	@Override
	public void onDataUpdated() {

		// Ignored until initValues has run. Nothing changes if there is no device key or no cached
		// descriptor.
		if (initialize) {
			String deviceKey = RtData.getInstance().getDeviceKey();

			if (deviceKey != null) {
				InstantValueDescriptor instantaneValue = RtData.getInstance()
						.getInstantaneValue(deviceKey,
								InstantTypeEnum.CURRENT_ELEC);
				if (instantaneValue != null) {
					isData = true;
					// Values are shifted so the minimum scale becomes zero, but the limit is the
					// raw maximum scale. Example: value 500, minScale 100 gives 400.
					this.instantaneousValue = ((float) instantaneValue
							.getValue())
							- ((float) instantaneValue.getMinScale());
					this.minValue = ((float) instantaneValue.getMinValue())
							- ((float) instantaneValue.getMinScale());
					this.maxValue = ((float) instantaneValue.getMaxValue())
							- ((float) instantaneValue.getMinScale());
					this.limitValue = (float) instantaneValue.getMaxScale();
					this.startUpdateView();
				}
			}
		}
	}

	/**
	 * On a failed command, zeroes every value and marks data as present, so the progress bar
	 * hides. With a limit of 0, getAngle gives the fixed rest angles.
	 */
	public void commandFailure() {
		this.instantaneousValue = 0;
		this.minValue = 0;
		this.maxValue = 0;
		this.limitValue = 0;
		isData = true;
		this.startUpdateView();
	}

	/**
	 * Maps a value onto 0 to 180 degrees over 1.2 times the limit, so the limit sits at 150
	 * degrees. For limit 1000 and value 600: 600*180/1200 = 90, and 180-90 = 90 for the max
	 * marker. A zero limit returns the end angles instead of dividing by zero.
	 */
	public float getAngle(float value, boolean isMax) {

		if (this.limitValue == 0) {
			return isMax ? 180 : 0;
		}
		if (!isMax) {
			return (value * 180) / (this.limitValue * 6 / 5);
		} else {
			return 180 - (value * 180) / (this.limitValue * 6 / 5);
		}
	}

	public void rotateInstantaneousTrack() {

		float rotationCorrected = this.getAngle(this.instantaneousValue, false);
		RotateAnimation animation = new RotateAnimation(
				this._rotationNeedleTrack, rotationCorrected,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(this.INSTANT_ANIM_DURATION);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// RotateAnimation does not change the view's own properties, so fill-after keeps the image
		// drawn at the end angle.
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(getAnimationListener("instantaneous"));
		turnTrackNeedle.startAnimation(animation);
		this._rotationNeedleTrack = rotationCorrected;
	}

	public void rotateMinTrack() {

		float rotationCorrected = this.getAngle(this.minValue, false);
		RotateAnimation animation = new RotateAnimation(this._rotationMinTrack,
				this.getAngle(this.minValue, false),
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(this.INSTANT_ANIM_DURATION);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setAnimationListener(getAnimationListener("min"));
		turnTrackMin.startAnimation(animation);
		this._rotationMinTrack = rotationCorrected;
	}

	public void rotateMaxTrack() {

		// The max marker uses the negated complement angle. For value 600 and limit 1000 it goes
		// to -90, and that negated value is stored as the next start angle.
		float angleCorrected = this.getAngle(this.maxValue, true);
		RotateAnimation animation = new RotateAnimation(this._rotationMaxTrack,
				-angleCorrected, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(this.INSTANT_ANIM_DURATION);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setAnimationListener(getAnimationListener("max"));
		turnTrackMax.startAnimation(animation);
		this._rotationMaxTrack = -angleCorrected;
	}

	/**
	 * Only the "instantaneous" listener toggles animationInProcess, and it does so for the
	 * needle's start and end only.
	 */
	public Animation.AnimationListener getAnimationListener(final String name) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (name.equals("instantaneous")) {
					animationInProcess = true;
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (name.equals("instantaneous")) {
					animationInProcess = false;
				}
			}
		};
	}

	/**
	 * arg1 carries the message code and obj carries the text. The turn-track message passes null
	 * because it has no text.
	 */
	private void sendMessageToHandler(int messageIdentifier, String messageText) {
		Message message = handler.obtainMessage();
		message.arg1 = messageIdentifier;
		message.obj = messageText;
		handler.sendMessage(message);
	}

	/**
	 * Static, holding the fragment through a WeakReference, so queued messages do not keep the
	 * fragment reachable through the handler.
	 */
	static class MyHandler extends Handler {

		private final WeakReference<InstantaneousFragment> instantaneousFragment;

		MyHandler(InstantaneousFragment instantaneousFragment) {
			this.instantaneousFragment = new WeakReference<InstantaneousFragment>(
					instantaneousFragment);
		}

		@Override
		public void handleMessage(Message msg) {

			InstantaneousFragment fragmentReference = instantaneousFragment
					.get();
			// Messages are dropped once the fragment has been collected.
			if (fragmentReference != null) {
				String stringMessage = (String) msg.obj;

				if (msg.arg1 == MESSAGE_SET_INSTANTANEOUS_TEXT) {
					fragmentReference.instantaneousValueText
							.setText(stringMessage);
				} else if (msg.arg1 == MESSAGE_SET_LIMIT_TEXT) {
					fragmentReference.limiteValueText
							.setText(stringMessage);
				} else if (msg.arg1 == MESSAGE_SET_MAX_TEXT) {
					fragmentReference.maxValueText.setText(stringMessage);
				} else if (msg.arg1 == MESSAGE_SET_MIN_TEXT) {
					System.out.println("telletor app + " + stringMessage);
					fragmentReference.minValueText.setText(stringMessage);
				} else if (msg.arg1 == MESSAGE_TURN_TRACK) {
					// All three images start rotating in the same message.
					fragmentReference.rotateInstantaneousTrack();
					fragmentReference.rotateMaxTrack();
					fragmentReference.rotateMinTrack();
				} else if (msg.arg1 == MESSAGE_SHOW_PROGRESSBAR) {
					fragmentReference._progressBar.setVisibility(View.VISIBLE);
				} else if (msg.arg1 == MESSAGE_HIDE_PROGRESSBAR) {
					fragmentReference._progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Notifications that arrive while the fragment is detached are ignored.
		if (getActivity() == null)
			return ;
		
		
		if ((data != null) && (data.equals(RtData.DATA_CHANGED))) {

			// Observers may be notified on any thread. Off the main thread the update is posted to
			// the fragment's view, and it is dropped if there is no view yet.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				this.updateRunImpl();
			} else {
				if (getView() != null)
					getView().post(new Runnable() {
						@Override
						public void run() {
							updateRunImpl();
						}
					});
			}
		}
	}

	private void updateRunImpl() {
		this.onDataUpdated();
	}
}
