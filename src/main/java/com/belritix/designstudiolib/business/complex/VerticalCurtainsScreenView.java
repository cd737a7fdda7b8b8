/*
 * Draws a vertical curtain or screen widget whose slats fill a container according to the device's
 * position, and lets the user drive its motor. stateManagement reads one of three position states
 * into the shared fields percentage, isOpen and isDimmable. refreshUI turns those fields into
 * scroll offsets, slat visibility and animations, so stateManagement must run first for the
 * display to match the device. Depending on the flags in actionPermHolder, refreshUI attaches a
 * drag handler that sends an exact position, or a click handler that toggles up/down after a
 * six-step slat animation, or disables the control.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class VerticalCurtainsScreenView extends WidgetComplexRelativeView
{
	/**
	 * Permission flags that refreshUI reads to choose between drag, click or no input;
	 * getActionPermHolder returns this same instance.
	 */
	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();

	private final View viewControl;

	private final ViewGroup rlContainer;

	private final TextView tvPercentage;

	private final ViewGroup container;

	private final View ivLameFixe;

	/**
	 * Snap distance in pixels (5dp), set in refreshUI and read by the drag handler to pin touches
	 * near either end.
	 */
	private int magneticPx;

	/**
	 * True unless the curtain is fully down; the click handler toggles it, and animation listeners
	 * read it when they fire, not when they were built.
	 */
	private boolean isOpen;

	/**
	 * Set for percentage and three-position states; it selects the scrolled per-percentage layout
	 * in refreshUI instead of the stepped animation.
	 */
	private boolean isDimmable;

	/**
	 * Position from 0 (fully up) to 100 (fully down); the drag handler overwrites it and sends it
	 * to the device.
	 */
	private int percentage;

	public VerticalCurtainsScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float scale, boolean isEditMode)
	{
		super(context, device, widgetDescriptor, scale, isEditMode);

		addView(LayoutInflater.from(context).inflate(R.layout.control_rideau_verti_dimmer, null));

		viewControl = findViewById(R.id.viewControl);
		rlContainer = (ViewGroup) findViewById(R.id.rlContainer);

		tvPercentage = (TextView) findViewById(R.id.tvPercentage);

		container = (ViewGroup) findViewById(R.id.rlContainer2);
		ivLameFixe = findViewById(R.id.ivLameFixe);

		// Invoked by hand because the widget is built in code rather than inflated, so the
		// framework would not call it here.
		onFinishInflate();
	}

	@Override
	public ActionPermHolder getActionPermHolder()
	{
		return actionPermHolder;
	}

	@Override
	public void stateManagement()
	{
		// With no device or no state list, all three fields keep their previous values.
		if (device != null && device.getStates() != null)
		{
			// Tries the percentage state first, then three-position, then up/down; the first one
			// present decides how the value is read.
			StateDescriptor state = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());

			if (state == null)
			{
				state = device.getState(DeviceStateEnum.POSITION_3POS.toString());
			}

			if (state == null)
			{
				state = device.getState(DeviceStateEnum.POSITION_UD.toString());
			}

			if (state != null && state.getValue(0) != null && !TextUtils.isEmpty(state.getValue(0).getValue()))
			{
				if (state.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE)
				{
					isDimmable = true;

					// PERCENTAGE
					percentage = Integer.parseInt(state.getValue(0).getValue());

					// Only exactly 100 counts as closed, so 99 is still open; a non-numeric value
					// makes Integer.parseInt throw NumberFormatException.
					isOpen = percentage < 100;
				}
				else if (state.getState_clsid() == DeviceStateEnum.POSITION_3POS)
				{
					isDimmable = true;

					ValueDescriptor v = state.getValue(0);

					// Matching ignores case; a value matching none of the three leaves percentage
					// and isOpen unchanged.
					if (v.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString()))
					{
						// TOP
						percentage = 0;
						isOpen = true;
					}
					else if (v.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString()))
					{
						// MIDDLE
						percentage = 50;
						isOpen = true;
					}
					else if (v.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString()))
					{
						// BOTTOM
						percentage = 100;
						isOpen = false;
					}
				}
				else if (state.getState_clsid() == DeviceStateEnum.POSITION_UD)
				{
					// Boolean.parseBoolean gives true only for "true" in any case, which means
					// down: closed at 100; anything else gives open at 0. isDimmable keeps its
					// previous value here.
					isOpen = !Boolean.parseBoolean(state.getValue(0).getValue());

					percentage = isOpen ? 0 : 100;
				}
			}
			else
			{
				// No usable state value is shown as fully closed.
				percentage = 100;
				isOpen = false;
			}
		}
	}

	@Override
	public void refreshUI()
	{
		// Does nothing before the widget is attached, so it has to run again after attachment to
		// draw anything.
		if (!isAttachedToWindow)
			return;

		// Stops any slat animation still running so the new position starts from rest.
		rlContainer.clearAnimation();

		if (isDimmable)
		{
			// Posted so heights are read after layout, when getHeight() no longer returns 0.
			rlContainer.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The offset is the unfilled share of the height: height 300 at 40% gives 300
					// - 120 = 180.
					rlContainer.scrollTo(0, rlContainer.getHeight() - (percentage * rlContainer.getHeight() / 100));

					int showView = 0;
					int invisible = View.INVISIBLE;

					int height = container.getChildAt(0).getHeight();
					int h = viewControl.getHeight();

					// Maps the percentage to how many of children 0..4 to show: 50 gives 3, so
					// children 0..2 are visible; above 70 gives 5.
					if (percentage < 14)
					{
						showView = 0;
					}
					else if (percentage <= 28)
					{
						showView = 1;
					}
					else if (percentage <= 42)
					{
						showView = 2;
					}
					else if (percentage <= 56)
					{
						showView = 3;
					}
					else if (percentage <= 70)
					{
						showView = 4;
					}
					else
					{
						showView = 5;
					}

					for (int i = 0; i < 5; i++)
					{
						View viewChild = container.getChildAt(i);

						if (viewChild != null)
							viewChild.setVisibility(i < showView ? View.VISIBLE : View.INVISIBLE);
					}

					// The sixth child is shown only at showView 5, above 70%.
					View viewChild = container.getChildAt(5);

					if (viewChild != null)
						viewChild.setVisibility(showView == 5 ? View.VISIBLE : invisible);
				}
			});
		}
		else
		{
			// Opening first hides the sixth child before the slats move.
			if (isOpen)
			{
				ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

				View viewChild = rl.getChildAt(5);

				if (viewChild != null)
					viewChild.setVisibility(View.INVISIBLE);
			}

			rlContainer.scrollTo(0, 0);

			Animation anim = AnimationUtils.loadAnimation(getContext(), isOpen ? R.anim.control_to_bottom : R.anim.control_to_top);

			// Six chained steps, each moving rlContainer by one slat height (ivLameFixe). Closing
			// step i goes from (i-1) to i heights and opening step i goes back; with a 40px slat,
			// closing step 2 moves from 40 to 80.
			final Animation[] animations = new Animation[6];

			for (int i = 0; i < 6; i++)
			{
				TranslateAnimation translateAnimation;

				if (!isOpen)
				{
					translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, (i - 1) * ivLameFixe.getHeight(),
							TranslateAnimation.ABSOLUTE, ivLameFixe.getHeight() * i);

					animations[i] = translateAnimation;
				}
				else
				{
					translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, ivLameFixe.getHeight() * i, TranslateAnimation.ABSOLUTE,
							(i - 1) * ivLameFixe.getHeight());

					animations[i] = translateAnimation;
				}

				translateAnimation.setDuration(200);
				// Keeps each step's end offset so the next step starts where it stopped; six steps
				// of 200 ms take 1.2 s.
				translateAnimation.setFillAfter(true);

				final int index = i;

				animations[i].setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						// Taps are blocked while a step runs; when opening, slat number index
						// leaves the layout as the step starts.
						viewControl.setEnabled(false);
						ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

						if (index < 5 && isOpen)
						{
							rl.getChildAt(index).setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

						viewControl.setEnabled(true);

						// Closing runs steps 0 to 5 and opening runs 5 down to 0; the expression 5
						// - (5 - index) - 1 equals index - 1.
						if ((!isOpen && index != 5) || (isOpen && index != 0))
						{
							if (!isOpen)
							{
								rlContainer.startAnimation(animations[index + 1]);
							}
							else
							{
								rlContainer.startAnimation(animations[5 - (5 - index) - 1]);
							}
						}

						if (index < 5 && !isOpen)
						{
							rl.getChildAt(index).setVisibility(View.VISIBLE);
						}
					}
				});
			}

			// The starting step matches the chain order used in onAnimationEnd.
			if (!isOpen)
			{
				rlContainer.startAnimation(animations[0]);
			}
			else
			{
				rlContainer.startAnimation(animations[5]);
			}
		}

		// 5dp converted to pixels for the current screen density.
		magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		if (actionPermHolder.actionPosEnabled)
		{
			tvPercentage.setVisibility(View.VISIBLE);
			tvPercentage.setText(Integer.toString(percentage) + "%");

			// Dragging sets the position directly from the touch y inside viewControl.
			viewControl.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					float y = event.getY();
					float heightElement = container.getChildAt(0).getHeight();

					// Touches within magneticPx of the top, or above it, snap to 0.
					if (y < magneticPx)
					{
						y = 0;
					}

					// The lower limit is the control height minus one slat element, so y stays
					// within 0..limit and the percentage within 0..100.
					if (y > viewControl.getHeight() - heightElement - magneticPx)
						y = viewControl.getHeight() - heightElement;

					// Index of the last visible slat: a 40px slat at y 130 gives ceil(3.25) - 2 =
					// 2, so children 0..2 show; y of 40 or less gives -1 or less and hides them
					// all.
					int numLastOpened = (int) Math.ceil(y / ivLameFixe.getHeight()) - 2;

					for (int i = 0; i <= numLastOpened; i++)
					{
						View viewChild = container.getChildAt(i);

						if (viewChild != null)
							viewChild.setVisibility(View.VISIBLE);
					}

					for (int i = numLastOpened + 1; i < container.getChildCount(); i++)
					{
						View viewChild = container.getChildAt(i);

						if (viewChild != null)
							viewChild.setVisibility(View.INVISIBLE);
					}

					// Scrolls so the fill follows the finger, offset by one slat height.
					rlContainer.scrollTo(0, (int) -y + ivLameFixe.getHeight());

					// With a 300px control, a 40px element and y 130, this gives 130 / 260, so
					// 50%.
					percentage = Math.round((y / (viewControl.getHeight() - heightElement)) * 100.0f);

					rlContainer.setContentDescription(percentage + "%");

					tvPercentage.setText(percentage + "%");

					// Only the release sends the position; moves just update the display and
					// label.
					if (event.getAction() == MotionEvent.ACTION_UP)
						executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), "<Args><Arg>" + "<name>"
								+ PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(percentage) + "</value></Arg></Args>"));

					// Consuming every event keeps the move and up events of the gesture coming to
					// this listener.
					return true;
				}
			});
		}
		else if (actionPermHolder.actionUpEnabled || actionPermHolder.actionDownEnabled)
		{
			tvPercentage.setVisibility(View.GONE);
			// Each click flips isOpen and replays the six-step animation; the command goes out
			// only when the last step ends.
			viewControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isOpen = !isOpen;

					if (isOpen)
					{
						ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

						View viewChild = rl.getChildAt(5);

						if (viewChild != null)
							viewChild.setVisibility(View.INVISIBLE);
					}

					rlContainer.scrollTo(0, 0);

					Animation anim = AnimationUtils.loadAnimation(getContext(), isOpen ? R.anim.control_to_bottom : R.anim.control_to_top);

					final Animation[] animations = new Animation[6];

					for (int i = 0; i < 6; i++)
					{
						TranslateAnimation translateAnimation;

						if (!isOpen)
						{
							translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, (i - 1)
									* ivLameFixe.getHeight(), TranslateAnimation.ABSOLUTE, ivLameFixe.getHeight() * i);

							animations[i] = translateAnimation;
						}
						else
						{
							translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE,
									ivLameFixe.getHeight() * i, TranslateAnimation.ABSOLUTE, (i - 1) * ivLameFixe.getHeight());

							animations[i] = translateAnimation;
						}

						translateAnimation.setDuration(200);
						translateAnimation.setFillAfter(true);

						final int index = i;

						animations[i].setAnimationListener(new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								viewControl.setEnabled(false);

								// Refreshes are paused while each step runs and restored when it
								// ends.
								setRefreshEnabled(false);

								ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

								if (index < 5 && isOpen)
								{
									rl.getChildAt(index).setVisibility(View.GONE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								ViewGroup rl = (ViewGroup) findViewById(R.id.rlContainer2);

								viewControl.setEnabled(true);
								setRefreshEnabled(true);

								// The final step (5 when closing, 0 when opening) sends UP if open
								// and DOWN if closed, with the current percentage, which a click
								// does not change.
								if ((!isOpen && index == 5) || (isOpen && index == 0))
								{
									executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), isOpen ? DeviceActionEnum.UP.toString() : DeviceActionEnum.DOWN.toString(),
											"<Args><Arg>" + "<name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(percentage) + "</value></Arg></Args>"));
								}
								else if (!isOpen)
								{
									rlContainer.startAnimation(animations[index + 1]);
								}
								else
								{
									rlContainer.startAnimation(animations[5 - (5 - index) - 1]);
								}

								if (index < 5 && !isOpen)
								{
									rl.getChildAt(index).setVisibility(View.VISIBLE);
								}
							}
						});
					}

					if (!isOpen)
					{
						rlContainer.startAnimation(animations[0]);
					}
					else
					{
						rlContainer.startAnimation(animations[5]);
					}
				}
			});
		}
		else
		{
			// Without any of the three permissions the control takes no input.
			viewControl.setEnabled(false);
		}
	}

}
