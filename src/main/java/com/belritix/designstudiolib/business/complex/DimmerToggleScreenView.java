/*
 * Draws a position control for a motorized device inside a composite widget and sends motor
 * actions when the user interacts with it. The constructor inflates a layout chosen by device type
 * and finds the shared child views. stateManagement turns the device's position state into
 * percentage, isOpen and isDimmable. refreshUI then places the moving view from those fields and
 * installs one of two listeners, chosen by the permission holder: a drag listener that sends a
 * position value on release, or a tap listener that toggles between open and closed. Horizontal
 * curtains scroll sideways, the velux type swaps background drawables, and every other type
 * scrolls vertically. In the state mapping, percentage 0 means fully open and 100 means closed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.PostState;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest.ExecuteOneActionArgs;

/**
 * Position control for motorized devices (shutters, curtains, garage doors, velux...), either
 * draggable to a percentage or toggled open/closed depending on the allowed actions.
 */
public class DimmerToggleScreenView extends WidgetComplexRelativeView {

	/**
	 * Set from state and flipped by every tap listener. It decides between OPEN/UP and CLOSE/DOWN,
	 * and in the vertical branch it places the view when the device is not dimmable.
	 */
	private boolean isOpen;
	/**
	 * Only ever set to true, for percentage and three-position states. It is read only by the
	 * vertical branch of refreshUI.
	 */
	private boolean isDimmable;
	/**
	 * Written by stateManagement and also by each drag listener while the finger moves. The value
	 * on release is the one sent to the device.
	 */
	private int percentage;
	/**
	 * Snap margin in pixels, set again by each refreshUI branch: 42dp for horizontal curtains and
	 * 5dp for all other types.
	 */
	private int magneticPx;
	/**
	 * Receives the tap and drag listeners. When the inflated layout has no viewControl child, the
	 * widget itself is used.
	 */
	private View viewControl;

	/**
	 * refreshUI reads its flags. actionPosEnabled selects dragging; any of up, down, open or close
	 * selects tapping; none of them disables the control.
	 */
	MotorActionPermHolder actionPermHolder=new MotorActionPermHolder();
	private final View draggableView;
	private final TextView tvPercentage;
	private final ImageView bgRideaux;
	/**
	 * Device types not listed in the switch inflate no layout, and only rolling shutters and
	 * blinds get the shutter background.
	 */
	public DimmerToggleScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float ratio, boolean isPageStatic) {
		super(context, device, widgetDescriptor, ratio, isPageStatic);

		switch (this.device.getDevc_clsid()) {

			case VOLET_ROULANT:
			case STORE:
				LayoutInflater.from(context).inflate(R.layout.control_volet_dimmer, this, true);
				setBackgroundResource(R.drawable.volet_bg);
				break;
			case VOLET_DE_PISCINE:
				LayoutInflater.from(context).inflate(R.layout.control_swimming_pool_dimmer, this, true);
				break;
			case PORTE_DE_GARAGE:
				LayoutInflater.from(context).inflate(R.layout.control_garage_door_dimmer, this, true);
				break;
			case RIDEAU_HORIZONTAL:
				LayoutInflater.from(context).inflate(R.layout.control_rideau_hori_dimmer, this, true);
				break;
			case VELUX:
				LayoutInflater.from(context).inflate(R.layout.control_velux, this, true);
				break;
			case ECRAN_DE_CINEMA:
				LayoutInflater.from(context).inflate(R.layout.control_cinema_dimmer, this, true);
				break;

		}
		viewControl=findViewById(R.id.viewControl);
		if (viewControl==null){
			viewControl=this;
		}
		this.draggableView = findViewById(R.id.draggableView);
		tvPercentage = (TextView) this.findViewById(R.id.tvPercentage);

		bgRideaux = (ImageView) findViewById(R.id.ivBgRideauH);
		// Called directly once the child views are looked up, because the layout was inflated
		// inside the constructor.
		onFinishInflate();
	}

	@Override
	public ActionPermHolder getActionPermHolder(){
		return actionPermHolder;
	}
	/**
	 * State lookup tries percentage first, then three-position, then up/down. A missing state or
	 * an empty first value gives 100 and closed. A three-position value matching none of the three
	 * constants leaves the previous fields unchanged. The up/down state does not touch isDimmable.
	 */
	@Override
	public void stateManagement() {
		if (device == null || device.getStates() == null) return;

		StateDescriptor state;
		state = this.device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
		if (state == null) {
			state = this.device.getState(DeviceStateEnum.POSITION_3POS.toString());
		}
		if (state == null) {
			state = this.device.getState(DeviceStateEnum.POSITION_UD.toString());
		}

		if (state == null || state.getValue(0) == null || TextUtils.isEmpty(state.getValue(0).getValue())) {
			this.percentage = 100;
			this.isOpen = false;
		} else {

			if (state.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
				this.isDimmable = true;
				// A non-numeric value throws NumberFormatException. For example, "35" gives
				// percentage 35 and isOpen true, while "100" gives closed.
				this.percentage = Integer.parseInt(state.getValue(0).getValue());
				this.isOpen = this.percentage < 100;
			} else if (state.getState_clsid() == DeviceStateEnum.POSITION_3POS) {
				this.isDimmable = true;
				ValueDescriptor value = state.getValue(0);

				if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString())) {
					this.percentage = 0;
					this.isOpen = true;
				} else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString())) {
					this.percentage = 50;
					this.isOpen = true;
				} else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString())) {
					this.percentage = 100;
					this.isOpen = false;
				}

			} else if (state.getState_clsid() == DeviceStateEnum.POSITION_UD) {
				// The value is treated as "closed". For example, "true" gives isOpen false and
				// percentage 100; any other text parses as false, which means open with percentage
				// 0.
				this.isOpen = !Boolean.parseBoolean(state.getValue(0).getValue());
				this.percentage = this.isOpen ? 0 : 100;
			}

		}

	}

	/**
	 * Does nothing until the view is attached. The branch chosen by device type both positions the
	 * moving view and installs the listener.
	 */
	@Override
	public void refreshUI() {
		if (!isAttachedToWindow) {
			return;
		}

		// Clears any fill-after animation left from an earlier toggle, so the scroll position set
		// below is what shows.
		draggableView.clearAnimation();

		if (device.getDevc_clsid() == DeviceTypeEnum.RIDEAU_HORIZONTAL) {

			this.magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
			// Posted so the offsets use the widths and left edges measured after layout.
			draggableView.post(new Runnable() {

				@Override
				public void run() {

					if (percentage == 0) {

						draggableView.scrollTo(bgRideaux.getWidth() + magneticPx - (bgRideaux.getLeft() * 45 / 100), 0);

					} else if (percentage == 100) {
						float x = (bgRideaux.getLeft());
						draggableView.scrollTo((int) x, 0);
					} else {

						// Example with draggable width 600, background width 400, left edge 100
						// and percentage 25: 600 − 100 − 100 gives a scroll of 400.
						draggableView.scrollTo(draggableView.getWidth() - ((percentage * bgRideaux.getWidth() / 100)) - bgRideaux.getLeft(), 0);
					}

				}
			});
			if (this.actionPermHolder.actionPosEnabled) {

				tvPercentage.setVisibility(View.VISIBLE);
				tvPercentage.setText(Integer.toString(percentage) + "%");

				viewControl.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						// Example with left edge 100, width 400 and magneticPx 126: endX is 400 +
						// 126 − 20 = 506 and startX is 100 + 30 = 130. A touch at x = 318 then
						// maps to (188 / 376) × 100 = 50%.
						float endX = (bgRideaux.getWidth() + magneticPx - (bgRideaux.getLeft() * 20 / 100));
						float startX = (bgRideaux.getLeft() + (30 * bgRideaux.getLeft() / 100));

						// A touch closer than magneticPx to the left edge, or left of startX, snaps
						// to startX. A touch past endX is clamped to endX.
						if (x < magneticPx || x < startX) {
							x = startX;
						}
						if (x > endX) {
							x = endX;
						}
						draggableView.scrollTo((int) (draggableView.getWidth() - x), 0);

						percentage = Math.round(((x - startX) / (endX - startX)) * 100);

						draggableView.setContentDescription(percentage + "%");
						tvPercentage.setText(percentage + "%");

						switch (event.getAction()) {

							case MotionEvent.ACTION_DOWN:
								// Stops the parent container from taking over the gesture while
								// the user drags. ACTION_UP and ACTION_CANCEL hand control back.
								if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_UP:
								if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
								// The position is sent once, on release, as the MOTOR_VA_POS value
								// with a single POSITION argument in XML form. For example, 50
								// becomes <value>50</value> inside the Args element.
								ExecuteOneActionArgs args = new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE
										.toString(), "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(percentage)
										+ "</value></Arg></Args>");
								executeAction(args);
								break;

							case MotionEvent.ACTION_MOVE:
								if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_CANCEL:
								if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
						return true;

					}
				});

			} else if (this.actionPermHolder.actionUpEnabled || this.actionPermHolder.actionDownEnabled || this.actionPermHolder.actionOpenEnabled
					|| this.actionPermHolder.actionCloseEnabled) {
				tvPercentage.setVisibility(View.GONE);

				viewControl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Flipped before the animation is chosen: opening slides to the left and
						// closing slides to the right.
						isOpen = !isOpen;

						Animation anim = AnimationUtils.loadAnimation(context, isOpen ? R.anim.control_to_left : R.anim.control_to_right);

						anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// Taps and refreshes stay disabled from animation start until
								// onAnimationEnd turns them back on, so state updates cannot move
								// the view mid-slide.
								viewControl.setEnabled(false);
								DimmerToggleScreenView.this.setRefreshEnabled(false);

								// OPEN/CLOSE is used whenever either of those actions is allowed;
								// otherwise UP/DOWN is used. The command is sent at animation
								// start, not at its end.
								ExecuteOneActionArgs args = (actionPermHolder.actionOpenEnabled || actionPermHolder.actionCloseEnabled) ? new ExecuteOneActionArgs(device
										.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), isOpen ? DeviceActionEnum.OPEN.toString() : DeviceActionEnum.CLOSE.toString())
										: new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(),
												isOpen ? DeviceActionEnum.UP.toString() : DeviceActionEnum.DOWN.toString());
								executeAction(args);

							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								viewControl.setEnabled(true);
								DimmerToggleScreenView.this.setRefreshEnabled(true);
							}

						});
						// Resets the scroll so the animation always starts from the origin,
						// whatever the dragged or posted offset was.
						draggableView.scrollTo(0, 0);
						draggableView.startAnimation(anim);

					}
				});

			} else {
				// No motor action is permitted, so the control takes no input.
				viewControl.setEnabled(false);
			}

		} else if (device.getDevc_clsid() == DeviceTypeEnum.VELUX) {

			this.magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			draggableView.post(new Runnable() {

				@Override
				public void run() {

					if (percentage == 0) {

						// Three drawables stand for the three cases: 0 uses velux03, 100 uses
						// velux01, and any value in between uses velux02.
						draggableView.setBackgroundResource(R.drawable.device_velux03);
					} else if (percentage == 100) {

						draggableView.setBackgroundResource(R.drawable.device_velux01);
					} else {
						draggableView.setBackgroundResource(R.drawable.device_velux02);

					}
				}
			});
			if (this.actionPermHolder.actionPosEnabled) {

				tvPercentage.setVisibility(View.VISIBLE);
				tvPercentage.setText(Integer.toString(percentage) + "%");

				viewControl.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float y = event.getY();

						// The check uses <=, so touches above the view also snap to 0. Touches
						// within magneticPx of the bottom, or below it, snap to the full height.
						if (y <= magneticPx) {
							y = 0;
							draggableView.setBackgroundResource(R.drawable.device_velux03);
						} else if (y > draggableView.getHeight() - magneticPx) {
							y = draggableView.getHeight();
							draggableView.setBackgroundResource(R.drawable.device_velux01);
						} else {
							draggableView.setBackgroundResource(R.drawable.device_velux02);
						}

						// Example with height 200 and y 50: the result is 25%.
						percentage = Math.round((y / draggableView.getHeight()) * 100);
						viewControl.setContentDescription(percentage + "%");

						tvPercentage.setText(percentage + "%");

						// Only release sends the position; down events need no handling here.
						switch (event.getAction()) {

							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:

								break;
							case MotionEvent.ACTION_UP:
								ExecuteOneActionArgs args = new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_VA_POS.toString(),
										DeviceActionEnum.VALUE.toString(), "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>"
												+ Integer.toString(percentage) + "</value></Arg></Args>");
								executeAction(args);
								break;

							default:
						}
						return true;

					}
				});
			} else if (this.actionPermHolder.actionUpEnabled || this.actionPermHolder.actionDownEnabled || this.actionPermHolder.actionOpenEnabled
					|| this.actionPermHolder.actionCloseEnabled) {
				tvPercentage.setVisibility(View.GONE);

				viewControl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Unlike the other tap branches, this one swaps the drawable at once and
						// sends the command without any animation.
						isOpen = !isOpen;

						if (isOpen) {

							draggableView.setBackgroundResource(R.drawable.device_velux03);

						} else {
							draggableView.setBackgroundResource(R.drawable.device_velux01);

						}

						ExecuteOneActionArgs args = (actionPermHolder.actionOpenEnabled || actionPermHolder.actionCloseEnabled) ? new ExecuteOneActionArgs(device
								.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), isOpen ? DeviceActionEnum.OPEN.toString() : DeviceActionEnum.CLOSE.toString())
								: new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(),
										isOpen ? DeviceActionEnum.UP.toString() : DeviceActionEnum.DOWN.toString());
						executeAction(args);
					}
				});
			} else {
				viewControl.setEnabled(false);
			}

		}

		else {

			this.magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			if (isDimmable) {
				// Example with height 300 and percentage 40: the scroll is 300 − 120 = 180.
				// Percentage 0 scrolls by the full height, the same offset used for an open
				// non-dimmable device.
				draggableView.scrollTo(0, draggableView.getHeight() - ((percentage * draggableView.getHeight()) / 100));
			}

			else {
				if (isOpen) {
					draggableView.scrollTo(0, draggableView.getHeight());

				} else {
					draggableView.scrollTo(0, 0);

				}
			}

			if (this.actionPermHolder.actionPosEnabled) {

				tvPercentage.setVisibility(View.VISIBLE);

				tvPercentage.setText(Integer.toString(percentage) + "%");

				// This listener goes on draggableView, not viewControl, so only touches on the
				// moving view itself start a drag.
				draggableView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only touches inside the view's bounds update the position. A release
						// outside still reaches the switch and sends the last percentage.
						if (event.getX() >= 0 && event.getX() <= draggableView.getWidth() && event.getY() >= 0 && event.getY() <= draggableView.getHeight()) {
							float y = event.getY();

							if (y < magneticPx) {
								y = 0;
							}
							if (y > draggableView.getHeight() - magneticPx) {
								y = draggableView.getHeight();
							}
							draggableView.scrollTo(0, (int) (draggableView.getHeight() - y));

							// y is measured from the top. Example with height 300 and y 150: the
							// scroll is 150 and the result is 50%.
							percentage = Math.round((y / draggableView.getHeight()) * 100);
							tvPercentage.setText(percentage + "%");

						}
						switch (event.getAction()) {

							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:

								break;
							case MotionEvent.ACTION_UP:
								ExecuteOneActionArgs args = new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_VA_POS.toString(),
										DeviceActionEnum.VALUE.toString(), "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>"
												+ Integer.toString(percentage) + "</value></Arg></Args>");
								executeAction(args);
								break;

							default:
						}
						return true;

					}

				});

			} else if (this.actionPermHolder.actionUpEnabled || this.actionPermHolder.actionDownEnabled || this.actionPermHolder.actionOpenEnabled
					|| this.actionPermHolder.actionCloseEnabled) {
				tvPercentage.setVisibility(View.GONE);

				viewControl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						isOpen = !isOpen;
						Animation anim = null;
						if (isOpen) {
							// Both branches reset the scroll to 0 so the top or bottom animation
							// starts from the same place.
							draggableView.scrollTo(0, 0);

							anim = AnimationUtils.loadAnimation(context, R.anim.control_to_top);

						} else {
							draggableView.scrollTo(0, 0);
							anim = AnimationUtils.loadAnimation(context, R.anim.control_to_bottom);

						}

						anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								viewControl.setEnabled(false);

								// Refreshes stay off while the slide plays and come back on in
								// onAnimationEnd, together with the control.
								setRefreshEnabled(false);

								ExecuteOneActionArgs args = (actionPermHolder.actionOpenEnabled || actionPermHolder.actionCloseEnabled) ? new ExecuteOneActionArgs(device
										.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), isOpen ? DeviceActionEnum.OPEN.toString() : DeviceActionEnum.CLOSE.toString())
										: new ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(),
												isOpen ? DeviceActionEnum.UP.toString() : DeviceActionEnum.DOWN.toString());
								executeAction(args);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								setRefreshEnabled(true);
								viewControl.setEnabled(true);

							}
						});
						draggableView.startAnimation(anim);

					}
				});
			} else {
				viewControl.setEnabled(false);
			}

		}

	}

}
