/*
 * Displays a numeric device state with its unit between a minus and a plus button, and lets the
 * user change it and send the result as a device action. refreshUI reads the range, the current
 * state from DeviceData, the styles and the action from the widget descriptor, then binds touch
 * listeners to both buttons. Pressing a button changes the value once and keeps stepping every 200
 * ms on the Handler while held. Releasing schedules the send on a Timer 1000 ms later.
 * currentValue, isInteractionStarted and lastSend are shared by the listeners, the repeat
 * runnables and the timer thread, and keep incoming state from overwriting the value the user is
 * editing.
 */
package com.belritix.designstudiolib.business.component;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.theme.model.ButtonStyle;
import com.belritix.theme.model.StepperStyle;
import com.belritix.theme.model.Theme;

import data.device.DeviceData;

import helpers.StringHelper;

import holders.ActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.ActionParameterDescriptor;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class WidgetStepper extends WidgetComplexRelativeView
{

	private TextView						mTextView;
	private AppCompatImageButton			mImageButtonMinus;
	private AppCompatImageButton			mImageButtonPlus;
	/**
	 * A new timer and task are created on each release, and the previous ones are cancelled first,
	 * so quick successive releases send only the last value.
	 */
	private Timer							incrementationTimer;
	private TimerTask						incrementationTimerTask;
	/**
	 * Created during construction, so it posts the repeat runnables to the looper of the
	 * constructing thread.
	 */
	private Handler							incrementationHandler	= new Handler();
	/**
	 * True from ACTION_DOWN until release. It gates the repeat runnables and makes refreshUI
	 * return early.
	 */
	private boolean							isInteractionStarted	= false;
	public String action_clsid;
	public String prop_clsid;
	public String target_key;
	public int prop_numr;
	public String nameValue;
	/**
	 * Millisecond timestamp set on release and again when the send fires; 0 means nothing has been
	 * sent yet.
	 */
	protected long lastSend = 0;
	/**
	 * Last button edge applied, so the layout params are only rewritten when the computed edge
	 * changes.
	 */
	private int size;



    /**
     * Null means no parseable state value is known, which is displayed as "--".
     */
    public Float currentValue = null;
	public String currentValueUnit = "";
	/**
	 * These range defaults are replaced by the descriptor values on every full refresh.
	 */
	public float minValue = 0;
	public float maxValue = 100;
	public float step = 1;

	public WidgetStepper(DeviceDescriptor deviceArg, Context contextArg, WidgetDescriptor objArg, float ratioArg, boolean isPageStaticArg)
	{
		super(contextArg, deviceArg, objArg, ratioArg, isPageStaticArg);
		// Inflated with attachToRoot true, so the children become direct children of this view and
		// can be found below.
		LayoutInflater.from(contextArg).inflate(R.layout.widget_stepper, this, true);
		mImageButtonMinus = (AppCompatImageButton) findViewById(R.id.mImageButtonMinus);
		mImageButtonPlus = (AppCompatImageButton) findViewById(R.id.mImageButtonPlus);
		mTextView = (TextView) findViewById(R.id.mTextView);
		onFinishInflate();
	}

	@Override
	public void refreshUI()
	{
		if(isAttachedToWindow == false)
		{
			return;
		}
		if (isInteractionStarted)
		{
			return;
		}
		// Suppresses state refreshes for about 3 s after the last send. Example: release at t,
		// send at t+1000, so refreshes are deferred until about t+3990.
		if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990)
		{
			refreshUILater();
			return;
		}


		minValue = widgetDescriptor.getMin();
		maxValue = widgetDescriptor.getMax();
		step = widgetDescriptor.getStep();
		// A zero step would leave the value unchanged on every press and make the float remainder
		// below NaN.
		if(step == 0)
		{
			step = 1;
		}

		// Icons
		ViewGroup.LayoutParams bp1 = mImageButtonMinus.getLayoutParams();
		// Example: width 400 and height 60 give a button edge of min(80, 60) = 60 and a text size
		// of (400/200)*28 = 56 px.
		if (bp1 != null && size != Math.min(getWidth() / 5, getHeight()))
		{
			size = Math.min(getWidth() / 5, getHeight());
			bp1.width = size;
			bp1.height = size;
			mImageButtonMinus.setLayoutParams(bp1);
			ViewGroup.LayoutParams bp2 = mImageButtonPlus.getLayoutParams();
			if (bp2 != null)
			{
				bp2.width = size;
				bp2.height = size;
				mImageButtonPlus.setLayoutParams(bp2);
			}

			float ratio = getWidth() / 200f;
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio * 28);

		}

		// Set values.
		int prop_numr = 0;
		if (widgetDescriptor.getParameters2().data__prop_numr != null)
		{
			try
			{
				prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		StateDescriptor mStateDescriptor = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
		// An empty or missing state value keeps the previously shown currentValue.
		if(mStateDescriptor != null && mStateDescriptor.getValue(0) != null && !TextUtils.isEmpty(mStateDescriptor.getValue(0).getValue()))
		{
			try
			{
				// Rounds to one decimal: 21.46 becomes 214.6, rounds to 215, and ends up as 21.5.
				currentValue = (float)Math.round(Float.parseFloat(mStateDescriptor.getValue(0).getValue())*10)/10;
				currentValueUnit = TextUtils.isEmpty(mStateDescriptor.getValue(0).getUnit()) ? "" : mStateDescriptor.getValue(0).getUnit();
			}
			catch(NumberFormatException e)
			{
				// An unparseable value resets the display to "--".
				currentValue = null;
			}
		}

		if(currentValue == null)
		{
			mTextView.setText("--");
		}
		else
		{
			mTextView.setText(StringHelper.round(currentValue) + (currentValueUnit != null ? currentValueUnit : ""));
		}

	    // REFRESH
        String stepperStyleId = widgetDescriptor.getStyle();
        String buttonStyleId = widgetDescriptor.getButtonStyle();
        String icMinus = widgetDescriptor.getImageMinus();
        String icPlus = widgetDescriptor.getImagePlus();

        Log.d("LD_TAG", "DS | STEPPER style=" + stepperStyleId + ", buttonStyleId=" + buttonStyleId + ", icMinus=" + icMinus + ", icPlus=" + icPlus);

        StepperStyle stepperStyle = Theme.getStepperStyle(stepperStyleId);
        ButtonStyle buttonStyle = Theme.getButtonStyle(buttonStyleId);

        // If no explicit button style is given, the stepper style's button style is used.
        if(buttonStyle == null && stepperStyle != null) buttonStyle = Theme.getButtonStyle(stepperStyle.buttonStyle);
        if(buttonStyle != null)
        {
            mImageButtonMinus.setBackground(buttonStyle.getBackgroundDrawable());
            mImageButtonPlus.setBackground(buttonStyle.getBackgroundDrawable());
            mImageButtonMinus.setImageTintList(buttonStyle.getContentColorStateList());
            mImageButtonPlus.setImageTintList(buttonStyle.getContentColorStateList());
        }

        icMinus = icMinus == null ? "ic_remove" : icMinus;
        // Icons are looked up by drawable name; getIdentifier returns 0 when the name is unknown,
        // which falls back to the built-in icon.
        int iconId = getResources().getIdentifier(icMinus, "drawable", context.getPackageName());
        mImageButtonMinus.setImageResource(iconId > 0 ? iconId : R.drawable.ic_remove);

        icPlus = icPlus == null ? "ic_add" : icPlus;
        iconId = getResources().getIdentifier(icPlus, "drawable", context.getPackageName());
        mImageButtonPlus.setImageResource(iconId > 0 ? iconId : R.drawable.ic_add);


		// Set Action.
		if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0)
		{
			// Only the first output carrying an action is used. nameValue ends up as the last
			// non-null parameter name of that action.
			for (WidgetOutput widgetOutput : widgetDescriptor.getOutputs())
			{
				if (widgetOutput.getAction() != null)
				{
					action_clsid = widgetOutput.getAction().getAction_clsid_cdata();
					prop_clsid = widgetOutput.getAction().getProp_clsid_cdata();
					target_key = widgetOutput.getAction().getTargetKey();
					this.prop_numr = widgetOutput.getAction().getTargetPropertyNumber();
					if (widgetOutput.getAction().getDescriptor() != null)
					{
						for (ActionParameterDescriptor actionParameterDescriptor : widgetOutput.getAction().getDescriptor())
						{
							if (actionParameterDescriptor.name != null)
							{
								nameValue = actionParameterDescriptor.name;
							}
						}
					}
					break;
				}
			}
		}

		// The buttons are enabled only when the target, the action and the parameter name are all
		// known.
		if(action_clsid != null && target_key != null && nameValue != null)
		{
			mImageButtonMinus.setEnabled(true);
			mImageButtonPlus.setEnabled(true);
			// Any click listener is cleared. Because onTouch returns false, the button still gets
			// its normal press handling.
			mImageButtonPlus.setOnClickListener(null);
			mImageButtonPlus.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{

						case MotionEvent.ACTION_DOWN:
							isInteractionStarted = true;
							// With no known value, the plus button starts from minValue.
							if(currentValue == null) currentValue = minValue;
							if (currentValue < maxValue)
							{
                                // When both bounds are multiples of step, the value snaps up to
                                // the grid. Example: min 0, max 100, step 5, value 12 gives
                                // remainder 2 and a new value of 12+5-2 = 15. Otherwise it simply
                                // adds step, capped at maxValue.
                                float modulo = minValue % step == 0f && maxValue % step == 0 ? (currentValue % step) : 0f;
								currentValue = Math.min(maxValue, currentValue + step - modulo);
								mTextView.setText(StringHelper.round(currentValue) + (currentValueUnit != null ? currentValueUnit : ""));
								// The first auto-repeat fires only if the button is still held
								// after 200 ms.
								incrementationHandler.postDelayed(updateIncrement, 200);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch();
							break;
					}
					return false;
				}
			});

			mImageButtonMinus.setOnClickListener(null);
			mImageButtonMinus.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{

						case MotionEvent.ACTION_DOWN:
						{
							isInteractionStarted = true;
							// With no known value, the minus button starts from maxValue.
							if(currentValue == null) currentValue = maxValue;
							if (currentValue > minValue)
							{
								// Off-grid values first snap down. Example: step 5, value 12 gives
								// remainder 2, so 10; a second press from 10 has remainder 0 and
								// gives max(min, 5) = 5.
								float modulo = minValue % step == 0f && maxValue % step == 0 ? (currentValue % step) : 0f;
								if(modulo > 0)
								{
									currentValue = Math.min(maxValue, currentValue - modulo);
								}
								else
								{
									currentValue = Math.max(minValue, currentValue - step);
								}

								mTextView.setText(StringHelper.round(currentValue) + (currentValueUnit != null ? currentValueUnit : ""));
								incrementationHandler.postDelayed(updateDecrement, 200);
							}
							break;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch();
							break;
					}
					return false;
				}
			});
		}
		else
		{
			mImageButtonMinus.setEnabled(false);
			mImageButtonPlus.setEnabled(false);
		}
	}

	/**
	 * Re-posts itself every 200 ms while the button is held and the maximum is not reached, using
	 * the same grid rule as the first press.
	 */
	private Runnable														updateIncrement			= new Runnable()
	{
		public void run()
		{

			// Cancels any send still pending from an earlier release, so nothing is sent during a
			// hold.
			if (incrementationTimer != null)
			{
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null)
			{
				incrementationTimerTask.cancel();
			}
			if (isInteractionStarted && currentValue < maxValue)
			{
                float modulo = minValue % step == 0f && maxValue % step == 0 ? (currentValue % step) : 0f;
				currentValue = Math.min(maxValue, currentValue + step - modulo);
				if(mTextView != null) mTextView.setText(StringHelper.round(currentValue) + (currentValueUnit != null ? currentValueUnit : ""));
				incrementationHandler.postDelayed(updateIncrement, 200);
			}
		}
	};
	/**
	 * Mirror of updateIncrement for the minus button, stopping at minValue.
	 */
	private Runnable														updateDecrement			= new Runnable()
	{
		public void run()
		{

			if (incrementationTimer != null)
			{
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null)
			{
				incrementationTimerTask.cancel();
			}
			if (isInteractionStarted && currentValue > minValue)
			{

				float modulo = minValue % step == 0f && maxValue % step == 0 ? (currentValue % step) : 0f;
				if(modulo > 0)
				{
					currentValue = Math.min(maxValue, currentValue - modulo);
				}
				else
				{
					currentValue = Math.max(minValue, currentValue - step);
				}

				if(mTextView != null) mTextView.setText(StringHelper.round(currentValue) + (currentValueUnit != null ? currentValueUnit : ""));
				incrementationHandler.postDelayed(updateDecrement, 200);
			}
		}
	};

	/**
	 * Called on ACTION_UP or ACTION_CANCEL. It stops the repeats, cancels any pending send, clears
	 * the interaction flag and schedules a single send. Example: a tap released at t sends at
	 * t+1000.
	 */
	private synchronized void onStopTrackingTouch()
	{
		if (incrementationHandler != null)
		{
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}
		if (incrementationTimer != null)
		{
			incrementationTimer.cancel();
		}
		if (incrementationTimerTask != null)
		{
			incrementationTimerTask.cancel();
		}
		// Stamped before the send so that refreshUI holds off while the send is pending.
		lastSend = System.currentTimeMillis();
		isInteractionStarted = false;
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's own thread and reads currentValue at that moment; refreshing
				// lastSend here extends the refresh hold past the actual send.
				lastSend = System.currentTimeMillis();
				// The value goes into an XML argument list under the action's parameter name,
				// rounded with StringHelper.round.
				executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(target_key, prop_clsid, action_clsid, prop_numr, "<Args><Arg><name>" + nameValue + "</name><value>" + StringHelper.round(currentValue) + "</value>" + "</Arg></Args>"));
			}
		};
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}

	@Override
	public void stateActivationManagement()
	{
		// Marks the displayed state as active in DeviceData before delegating to the base class.
		int prop_number = 0;
		if (widgetDescriptor.getParameters2().data__prop_numr != null)
		{
			try
			{
				prop_number = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		StateDescriptor mStateDescriptor = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_number);
		if (mStateDescriptor != null)
		{
			mStateDescriptor.setActive();
		}
		super.stateActivationManagement();
	}

	@Override
	public void observerManagement(boolean doAdd)
	{
		// Registers or removes this widget as an observer of the same state that refreshUI reads.
		int prop_numr = 0;
		if (widgetDescriptor.getParameters2().data__prop_numr != null)
		{
			try
			{
				prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		StateDescriptor mStateDescriptor = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
		if (mStateDescriptor != null)
		{
			if (doAdd)
			{
				mStateDescriptor.addObserver(this);
			}
			else
			{
				mStateDescriptor.deleteObserver(this);
			}
		}
		super.observerManagement(doAdd);
	}

	@Override
	public void stateForceActivationManagement(boolean add)
	{
		// Forced activation only applies to widgets on static pages; other pages skip both the
		// state and the base-class handling.
		if (!isPageStatic) return;
		int prop_number = 0;
		if (widgetDescriptor.getParameters2().data__prop_numr != null)
		{
			try
			{
				prop_number = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		StateDescriptor mStateDescriptor = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_number);
		if (mStateDescriptor != null)
		{
			if (add)
			{
				mStateDescriptor.addForcedActive();
			}
			else
			{
				mStateDescriptor.removeForcedActive();
			}
		}
		super.stateForceActivationManagement(add);
	}

	@Override
	public ActionPermHolder getActionPermHolder()
	{
		// The stepper provides no action permission holder.
		return null;
	}
}
