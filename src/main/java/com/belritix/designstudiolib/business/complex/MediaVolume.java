/*
 * Shows a horizontal volume slider that holds a level from 0 to 1 and draws it as a filled bar
 * inside margins, with an optional percentage label. Touch down, move and up each set the level
 * from the finger's x over the view's width, update the label and redraw. Releasing also sends the
 * whole percent to the widget's outputs in the background. refreshUI reads the configured device
 * state as an integer percent into the same field. customStringParam1 set to "ever" keeps the
 * label shown, and "onpush" shows it only while touched.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.action.WSExecuteActionDelayUserListRequest;
import com.belritix.designstudiolib.model.requests.action.WSExecuteOneActionDelayUserListRequest;

import holders.ActionPermHolder;

import java.util.Map;

import model.state.IStateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class MediaVolume extends WidgetComplexRelativeView {
    private TextView tvVolume;
    /**
     * These two flags come from customStringParam1 and decide whether the label is added and when
     * it is visible.
     */
    private boolean isTextVisible = false;
    private boolean isTextVisibleOnPush = false;
    /**
     * The level as a fraction. It stays 0.5 until a touch or a state sets it.
     */
    private float volume = 0.5f;
    protected int hMargin = 0;
    protected int vMargin = 0;


    public MediaVolume(final Context context, final WidgetDescriptor widgetDescriptor, DeviceDescriptor device, boolean isPreview, float res_mul) {
        super(context, device, widgetDescriptor, res_mul, isPreview);

        drawBorderAndBackground = false;
        setBackgroundResource(R.color.transparent);
        setWillNotDraw(false);

        hMargin = (int) (widgetDescriptor.getParameters2().customNumberParam1 * res_mul);
        vMargin = (int) (widgetDescriptor.getParameters2().customNumberParam2 * res_mul);
        isTextVisible = widgetDescriptor.getParameters2().customStringParam1 != null && widgetDescriptor.getParameters2().customStringParam1.equals("ever");
        isTextVisibleOnPush = widgetDescriptor.getParameters2().customStringParam1 != null && widgetDescriptor.getParameters2().customStringParam1.equals("onpush");

        tvVolume = new TextView(context);
        switch (widgetDescriptor.getTextAlign()) {
            case 1:
                tvVolume.setGravity(Gravity.TOP | Gravity.LEFT);
                break;

            case 2:
                tvVolume.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;

            case 3:
                tvVolume.setGravity(Gravity.TOP | Gravity.RIGHT);
                break;

            case 4:
                tvVolume.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;

            case 6:
                tvVolume.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;

            case 7:
                tvVolume.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                break;

            case 8:
                tvVolume.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;

            case 9:
                tvVolume.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                break;

            default:
                tvVolume.setGravity(Gravity.CENTER);
                break;
        }

        tvVolume.setTextColor(ColorStateList.valueOf((0xffffff & widgetDescriptor.getTextColor()) | 0xff000000));
        tvVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, widgetDescriptor.getFontSize() * res_mul);

        // In "onpush" mode the label is added but starts hidden until the first touch down.
        if (isTextVisible || isTextVisibleOnPush) {
            addView(tvVolume, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            tvVolume.setVisibility(isTextVisible ? TextView.VISIBLE : TextView.INVISIBLE);
        }

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // In "onpush" mode lifting the finger hides the label again.
                        if (isTextVisibleOnPush && !isTextVisible) {
                            tvVolume.setVisibility(TextView.INVISIBLE);
                        }

                        if (v.getWidth() > 0) {
                            // The level is x over the full view width, clamped. For example, x 225
                            // on width 300 gives 0.75, and a finger past either edge gives 0 or 1.
                            volume = Math.max(0, Math.min(1, event.getX() / v.getWidth()));

                            // The posted runnable reads volume when it runs, so it shows the
                            // latest level.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    tvVolume.setText((int) (volume * 100) + "");
                                    invalidate();
                                    requestLayout();
                                    forceLayout();
                                }
                            });
                        }

                        // The percent sent is truncated, so 0.756 goes out as "75".
                        final Context context = v.getContext();
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // This uses the same rule as the trackbar: an empty action key on
                                // the first output sends a single action, and anything else uses
                                // the general request.
                                if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0 && TextUtils.isEmpty(widgetDescriptor.getOutputs().get(0).getActionKey())) {
                                    new WSExecuteOneActionDelayUserListRequest(context,
                                            widgetDescriptor.getOutputs(),
                                            (int) (volume * 100) + "").execute();
                                } else {
                                    new WSExecuteActionDelayUserListRequest(context,
                                            widgetDescriptor.getOutputs(),
                                            (int) (volume * 100) + "").execute();
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (v.getWidth() > 0) {
                            volume = Math.max(0, Math.min(1, event.getX() / v.getWidth()));

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    tvVolume.setText((int) (volume * 100) + "");
                                    invalidate();
                                    requestLayout();
                                    forceLayout();
                                }
                            });
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Stops the page's ViewPager from taking over a sideways drag.
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                        // A touch down shows the label in either mode.
                        if (isTextVisible || isTextVisibleOnPush) {
                            tvVolume.setVisibility(TextView.VISIBLE);
                        }
                        if (v.getWidth() > 0) {
                            volume = Math.max(0, Math.min(1, event.getX() / v.getWidth()));

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    tvVolume.setText((int) (volume * 100) + "");
                                    invalidate();
                                    requestLayout();
                                    forceLayout();
                                }
                            });
                        }
                        break;
                }

                // Every event is consumed, so this listener gets the rest of the gesture.
                return true;
            }
        });

        onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // For "vertical" the label is turned 90 degrees at once, and the change is posted when
        // called off the main thread.
        if (tvVolume != null && !TextUtils.isEmpty(widgetDescriptor.getParameters2().customStringParam2) && widgetDescriptor.getParameters2().customStringParam2.equals("vertical")) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                tvVolume.animate().setDuration(0).rotation(90).start();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        tvVolume.animate().setDuration(0).rotation(90).start();
                    }
                });
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.getWidth() > 0 && this.getHeight() > 0) {

            if (widgetDescriptor.getBackgroundAlpha() > 0) {
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor((((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor());
                canvas.drawRect(hMargin, vMargin, this.getWidth() - hMargin, this.getHeight() - vMargin, backgroundPaint);
            }


            // The fill is drawn whatever the background alpha. At level 0 its rectangle has zero
            // width.
            Paint _fillPaint = new Paint();
            _fillPaint.setColor(widgetDescriptor.getParameters2().customColor1);
            float displayedVolume = Math.max(0, Math.min(1, volume));
            // The fill spans the inner track. For example, level 0.5 on width 300 with hMargin 10
            // fills x 10 to 150.
            canvas.drawRect(hMargin, vMargin, hMargin + displayedVolume * (this.getWidth() - 2 * hMargin), this.getHeight() - vMargin, _fillPaint);

            if (widgetDescriptor.getBorderWidth() > 0) {
                Paint borderPaint = new Paint();
                borderPaint.setColor(0xff000000 | widgetDescriptor.getBorderColor());
                borderPaint.setStrokeWidth(2 * widgetDescriptor.getBorderWidth());
                borderPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(hMargin, vMargin, this.getWidth() - hMargin, this.getHeight() - vMargin, borderPaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void refreshUI() {
        // State that arrives while the widget is detached is ignored here.
        if (!isAttachedToWindow) {
            return;
        }

        for (Map.Entry entry : device.getStates().entrySet()) {
            IStateDescriptor stateDescriptor = (IStateDescriptor) entry.getValue();
            if (stateDescriptor != null && stateDescriptor.getState_clsid_cdata() != null && stateDescriptor.getValue(0) != null) {

                if (stateDescriptor.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid)) {
                    try {
                        // The state holds an integer percent, so "40" becomes 0.4. A null value
                        // gives 0, and text such as "40.5" fails to parse and also gives 0.
                        volume = stateDescriptor.getValue(0).getValue() == null ? 0 : Integer.parseInt(stateDescriptor.getValue(0).getValue()) / 100f;
                    } catch (NumberFormatException e) {
                        volume = 0;
                    }

                    // Unlike the touch path, this sets the label and redraws directly on the
                    // calling thread.
                    tvVolume.setText((int) (volume * 100) + "");
                    invalidate();
                    requestLayout();
                    forceLayout();
                }
            }
        }
    }

    @Override
    public void stateManagement() {

    }

    /**
     * Incoming actions are ignored. The level changes only by touch or by refreshUI.
     */
    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs arguments) {

    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
