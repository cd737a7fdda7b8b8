/*
 * Displays and drives a motorized blind with tiltable blades. stateManagement turns the device's
 * position and blade-incline states into the percentage, isOpen, isDimmable and angle fields, and
 * refreshUI renders those fields and wires the input listeners. Position is shown by scrolling
 * draggableView, or, when not dimmable, by a zero-duration open or close animation held with
 * fill-after. Blade tilt is shown by vertically scaling each child image. Commands leave through
 * executeAction: a slat angle when the seekbar is released, a position when a drag ends, or an up,
 * down, open or close command when a tap starts the timed animation.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.helpers.view.VerticalSeekBar;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.PostState;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * View for blade store management: dimmable or two positions, with blade angle control
 */
public class StoreBladeView extends WidgetComplexRelativeView {
	/**
	 * Regroups all actions permissions of complex widget, to authorize or prohibit actions
	 */
	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();

	/**
	 * Opening percentage
	 */
	private int     percentage = 100;
	/**
	 * Is Opened
	 */
	private boolean isOpen     = false;
	
	/**
	 * Set true when position comes from the percentage or three-position state, and refreshUI then
	 * scrolls draggableView to the percentage instead of playing the open or close animation; the
	 * up/down branch leaves it unchanged.
	 */
	private boolean isDimmable;
	/**
	 * Blade angle
	 */
	private int angle;

	/**
	 * Current vertical scale applied to the blades
	 */
	public float fromY = 1.0F;

	/**
	 * Animation for timed opening
	 */
	private final Animation openingUp;
	/**
	 * Closing animation for timed closure
	 */
	private final Animation closingDown;
	/**
	 * Main view which contains the store (used for control)
	 */
	private final View viewControl;
	/**
	 * Draggable view which contains the store (the shutter moves every time the user move his finger up or down)
	 */
	private final LinearLayout draggableView;
	/**
	 * Seekbar for true angle management
	 */
	private final VerticalSeekBar sbStoreAngle;
	/**
	 * Group angle management
	 */
	private final View llSeekbar;
	/**
	 * Magnetizing value for top/bottom action return
	 */
	private int magneticPx;

	/**
	 * Constructor with all needed params
	 * 
	 * @param controlledDevice
	 *            Device controlled data
	 * @param context
	 *            Context for view creation
	 * @param widgetDescriptor
	 *            Widget descriptor to link it with its widget
	 * @param parentScale
	 *            Scale of the project
	 * @param isPageStatic
	 *            Set {@code false} if you want to generate the view without associated datas
	 */
	public StoreBladeView(DeviceDescriptor controlledDevice, Context context, WidgetDescriptor widgetDescriptor, float parentScale, boolean isPageStatic) {
		super(context, controlledDevice, widgetDescriptor, parentScale, isPageStatic);
		// Inflate layout
		addView(LayoutInflater.from(context).inflate(R.layout.control_store, null));
		// Create animations
		openingUp = AnimationUtils.loadAnimation(context, R.anim.control_to_top);
		// Both animations are loaded once and reused, and refreshUI and the tap listener change
		// the duration, fill and listener of these same objects.
		closingDown = AnimationUtils.loadAnimation(context, R.anim.control_to_bottom);
		// Views
		viewControl = findViewById(R.id.viewControl);
		draggableView = (LinearLayout) findViewById(R.id.draggableView);
		// The layout must declare this id as a VerticalSeekBar and draggableView as a
		// LinearLayout, or these casts throw ClassCastException.
		sbStoreAngle = (VerticalSeekBar) findViewById(R.id.sbStoreAngle);
		llSeekbar = findViewById(R.id.llSeekBar);
		// Invoked by hand because this view is built in code rather than inflated from XML, so the
		// framework would not call it; every final view field is assigned by this point.
		onFinishInflate();
	}

	/**
	 * Exposes the motor permission flags that refreshUI reads to choose between drag, tap or no
	 * position control and to show the angle seekbar.
	 */
	@Override
	public ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}
	
	@Override
	public void stateManagement(){
		
		// When the device or its state list is missing nothing changes, so the fields keep their
		// earlier values (100 percent, closed and angle 0 at first).
		if (device != null && device.getStates() != null) {

			// Position sources are tried in order percentage, three-position, up/down, and the
			// first one present wins.
			StateDescriptor state = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
			if (state == null)
				state = device.getState(DeviceStateEnum.POSITION_3POS.toString());
			if (state == null)
				state = device.getState(DeviceStateEnum.POSITION_UD.toString());

			// A missing or empty first value leaves the position fields untouched, while the blade
			// angle below is still read.
			if (state != null && state.getValue(0) != null && !TextUtils.isEmpty(state.getValue(0).getValue())) {

				if (state.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
					isDimmable = true;
					percentage = Integer.parseInt(state.getValue(0).getValue());
					// 100 means fully closed and any lower value counts as open; for example 30
					// gives isOpen true and, in refreshUI, a scroll of 70 percent of the height.
					isOpen = percentage < 100;
				}
				else if (state.getState_clsid() == DeviceStateEnum.POSITION_3POS) {
					isDimmable = true;
					ValueDescriptor vd = state.getValue(0);
					// Matched case-insensitively: high maps to 0 (open), intermediate to 50
					// (open), low to 100 (closed); any other text leaves percentage and isOpen as
					// they were.
					if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString())) {
						percentage = 0;
						isOpen = true;
					}
					else if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString())) {
						percentage = 50;
						isOpen = true;
					}
					else if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString())) {
						percentage = 100;
						isOpen = false;
					}
				}
				else if (state.getState_clsid() == DeviceStateEnum.POSITION_UD) {
					// Only the text "true", in any case, means closed (isOpen false, percentage
					// 100); any other text, "false" included, means open with percentage 0.
					isOpen = !Boolean.parseBoolean(state.getValue(0).getValue());
					percentage = isOpen ? 0 : 100;
				}
			}

			// Read through filterStateList, first BLADE_INCLINE, then BLADE_INCLINE_180 when the
			// first is absent or has no first value.
			state = device.getState(filterStateList,DeviceStateEnum.BLADE_INCLINE.toString());
			if(state == null || state.getValue(0) == null)
			{
				state = device.getState(filterStateList,DeviceStateEnum.BLADE_INCLINE_180.toString());
			}
			if(state != null && state.getValue(0) != null)
			{
				// The received value may not be a number (example: '')
				try {
					angle = Integer.parseInt(state.getValue(0).getValue());
				}
				catch (NumberFormatException nfe) {
					// A parse failure resets angle to 0, which getBladeScaleFromAngle turns into
					// the full scale 1.0.
					angle = 0;
				}
			}


		}
	}

	@Override
	public void refreshUI() {
		// Nothing is drawn or wired until the view is attached to a window.
		if (!isAttachedToWindow) {
			return;
		}

		// Drops any fill-after open or close animation so the position applied below starts from
		// the scroll offset alone.
		draggableView.clearAnimation();
		// Seekbar progress holds the raw angle value, and the blade scale and spoken degrees are
		// both derived from it.
		sbStoreAngle.setProgress(getAnglePerCent());
		float scaleRatio = getBladeScaleFromAngle();
		// With no duration set the scale applies at once; only Y changes, and fill-after keeps the
		// scale after the animation ends.
		Animation scaleAnimation = new ScaleAnimation(1, 1, scaleRatio, scaleRatio);
		scaleAnimation.setFillAfter(true);
	
		// Every child of draggableView is cast to ImageView, so that container must hold only
		// images.
		for (int i = 0; i < draggableView.getChildCount(); ++i) {
			final View view = draggableView.getChildAt(i);
			((ImageView) view).startAnimation(scaleAnimation);
		}

		// Keeps fromY equal to the scale last applied to the blades.
		fromY = scaleRatio;

		// The listener is replaced on each refresh, and only the last one set is active.
		sbStoreAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Sent only when the thumb is released, so dragging previews locally without a
				// command per step; the property is the 180 variant when actionAngle180Enabled is
				// set.
				final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), actionPermHolder.actionAngle180Enabled ? DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString() : DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString(),
				                                                                                            DeviceActionEnum.VALUE.toString(),
				                                                                                            "<Args>"
				                                                                                            + "<Arg>"
				                                                                                            + "<name>" + PropertyValueEnum.ANGLE.toString() + "</name>"
				                                                                                            + "<value>" + seekBar.getProgress() + "</value>"
				                                                                                            + "</Arg>"
				                                                                                            + "</Args>");
				executeAction(executeOneActionArgs);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic progress changes too, since fromUser is not checked, then
				// repeats the blade scaling done in refreshUI.
				setAnglePerCent(progress);

				if(actionPermHolder.actionAngle180Enabled)
				{
					// Spoken angle: progress 50 reads as 90.0° here and as 45.0° in the other
					// branch.
					sbStoreAngle.setContentDescription(StoreBladeView.this.getAnglePerCent() * 1.8 + "°");
				}
				else
				{
					sbStoreAngle.setContentDescription(StoreBladeView.this.getAnglePerCent() * 0.9 + "°");
				}
				float scaleRatio = getBladeScaleFromAngle();
				Animation scaleAnimation = new ScaleAnimation(1, 1, scaleRatio, scaleRatio);
				scaleAnimation.setFillAfter(true);
			
				for (int i = 0; i < draggableView.getChildCount(); ++i) {
					final View view = draggableView.getChildAt(i);
					((ImageView) view).startAnimation(scaleAnimation);
				}

				fromY = scaleRatio;
			}
		});

		// INVISIBLE rather than GONE keeps the seekbar's space in the layout when neither angle
		// permission is granted.
		if(!actionPermHolder.actionAngle180Enabled && !actionPermHolder.actionAngleEnabled)
		{
			llSeekbar.setVisibility(View.INVISIBLE);
		}
		else
		{
			llSeekbar.setVisibility(View.VISIBLE);
		}

		if (isDimmable) {
			int height = draggableView.getHeight();
			// Example: height 200 and percentage 25 give scrollTo(0, 150); percentage 100 scrolls
			// 0 and percentage 0 scrolls the full height, with integer division truncating.
			draggableView.scrollTo(0, height - ((percentage * height) / 100));
		}
		else if (isOpen) {
			// Clearing the listener keeps one left by a tap from disabling the control and
			// re-sending a command; duration 0 with fill-after snaps straight to the open end
			// state.
			openingUp.setAnimationListener(null);
			openingUp.setDuration(0);
			openingUp.setFillAfter(true);
			draggableView.scrollTo(0, 0);
			draggableView.startAnimation(openingUp);
		}
		else {
			// Same zero-duration snap for the closed state, after scrollTo(0, 0) removes any
			// offset left from percentage positioning.
			closingDown.setAnimationListener(null);
			closingDown.setDuration(0);
			closingDown.setFillAfter(true);
			draggableView.scrollTo(0, 0);
			draggableView.startAnimation(closingDown);
		}

		// Touch management
		if (actionPermHolder.actionPosEnabled) {
			// DIMMABLE
			magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			// Returning true consumes every event so that move and up events keep arriving at this
			// listener.
			viewControl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					float y = motionEvent.getY();
					// Touches within 5 dp of either edge snap to that edge, and touches outside
					// the view are clamped, keeping y between 0 and the height.
					if (y < magneticPx) {
						// Reached top
						y = 0;
					}
					if (y > draggableView.getHeight() - magneticPx) {
						// Reached bottom
						y = draggableView.getHeight();
					}
					// Uses the same mapping as the dimmable refresh: height 200 and y 50 give a
					// scroll of 150 and a percentage of 25.
					draggableView.scrollTo(0, (int) (draggableView.getHeight() - y));

					// For TalkBack/Voice Assistant
					percentage = Math.round((y / draggableView.getHeight()) * 100);
					draggableView.setContentDescription(percentage + "%");

					// Only the release sends MOTOR_VA_POS, carrying the percentage computed from
					// the last touch point.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

						final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_VA_POS.toString(),
						                                                                                                                            DeviceActionEnum.VALUE.toString(),
						                                                                                                                            "<Args>"
						                                                                                                                            + "<Arg>"
						                                                                                                                            + "<name>" + PropertyValueEnum.POSITION.toString() + "</name>"
						                                                                                                                            + "<value>" + Integer.toString(percentage) + "</value>"
						                                                                                                                            + "</Arg>"
						                                                                                                                            + "</Args>");
						executeAction(executeOneActionArgs);
					}
					return true;
				}
			});
		}
		else if (actionPermHolder.actionUpEnabled || actionPermHolder.actionDownEnabled || actionPermHolder.actionOpenEnabled || actionPermHolder.actionCloseEnabled) {
			// TWO POSITIONS
			viewControl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isOpen flips before the animation starts, so the animation and the command
					// both follow the new target state.
					isOpen = !isOpen;

					Animation animationToUse = isOpen ? openingUp : closingDown;
					animationToUse.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// The control stays disabled and setRefreshEnabled(false) holds until
							// onAnimationEnd, so further taps cannot interrupt the 1700 ms
							// animation.
							viewControl.setEnabled(false);
							setRefreshEnabled(false);

							final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs;
							if (isOpen) {
								// Up is preferred over open, and down over close below; with
								// neither permission no command is sent, but the animation still
								// plays.
								if (actionPermHolder.actionUpEnabled)
									executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
									                                                                        DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.UP.toString());
								else if (actionPermHolder.actionOpenEnabled)
									executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
									                                                                        DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString());
								else
									executeOneActionArgs = null;
							}
							else {
								if (actionPermHolder.actionDownEnabled)
									executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
									                                                                        DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.DOWN.toString());
								else if (actionPermHolder.actionCloseEnabled)
									executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
									                                                                        DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString());
								else
									executeOneActionArgs = null;
							}
							if(executeOneActionArgs != null)
								executeAction(executeOneActionArgs);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							viewControl.setEnabled(true);
							setRefreshEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					// 1700 ms for a tap, unlike the zero-duration snaps in the refresh path.
					animationToUse.setDuration(1700);
					animationToUse.setFillAfter(true);
					draggableView.scrollTo(0, 0);
					draggableView.startAnimation(animationToUse);
				}
			});
		}
		else {
			// Without any position permission the control is disabled and has no listener.
			viewControl.setEnabled(false);
		}
	}
	
	/**
	 * Angle is kept in seekbar units, not degrees; degrees are these units times 1.8 or 0.9.
	 */
	public int getAnglePerCent() {
		return angle;
	}

	public void setAnglePerCent(int anglePerCent) {
		this.angle = anglePerCent;
	}
	
	/**
	 * Maps angle to a Y scale for the blade images. Example: angle 50 without 180 mode gives yDiff
	 * 45 and (115 - 45) / 115 ≈ 0.61; angle 0 gives 1.0; in 180 mode angle 75 gives yDiff 135 and
	 * (90 - 135 + 25) / 115 ≈ -0.17. Results above 1, from a negative angle, are capped at 1.
	 */
	protected float getBladeScaleFromAngle() {
		double yDiff = (actionPermHolder.actionAngle180Enabled) ? angle*1.8 : angle*0.9;
		double res = (yDiff <= 90) ? (115.0 - yDiff)/115.0 : ((float)((90.0 - yDiff) + 25.0)) / 115;
		res = (res > 1) ? 1.0d: res;

		return (float) res;
	}
	
}
