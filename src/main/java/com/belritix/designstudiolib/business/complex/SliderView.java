/*
 * Presents a horizontal slider widget that shows a numeric device state value, lets the user
 * change it by dragging or by repeated tapping, and sends the chosen value as the widget's first
 * output action. The constructor reads all layout and range settings from the widget descriptor.
 * refreshUI pulls the current value from the shared DeviceData state, and onDraw paints the
 * background, fill bar, border and optional round cursor from that value. onTouchEvent updates the
 * value live. onStopTrackingTouch then waits one second of inactivity before it builds and sends
 * the action request, so a burst of changes produces a single send.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import data.device.DeviceData;

import holders.ActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class SliderView extends WidgetComplexRelativeView {
    /**
     * Chosen by customStringParam1: "ever" keeps the value label always shown, while "onpush"
     * shows it only between a touch down and the matching up.
     */
    private boolean isTextVisible = false;
    private boolean isTextVisibleOnPush = false;

    private TextView tvVolume;

    protected int sliderCursorColor;
    protected boolean sliderCursorParam;
    protected int sliderCursorSize;
    protected boolean sliderTap;
    protected float minimum;
    protected float maximum;
    protected float step;
    protected String type;

    /**
     * Raw value as last set; it may lie outside [minimum, maximum], and getProgress clamps it when
     * read.
     */
    private float value = 0;
    private String value_unit = "";
    /**
     * Stays false until the first setProgress, so onDraw paints no fill bar or cursor before a
     * real value is known.
     */
    private boolean valueInitialized = false;

    /**
     * Horizontal and vertical insets in pixels of the drawn track; drawing, hit tests and fill
     * width all subtract them from both edges.
     */
    protected int hMargin = 0;
    protected int vMargin = 0;

    public SliderView(Context context, WidgetDescriptor widget, DeviceDescriptor deviceDescriptor, boolean static_mode, float currentPageRatio) {
        super(context, deviceDescriptor, widget, currentPageRatio, static_mode);
        setBackgroundResource(R.color.transparent);
        setWillNotDraw(false);

        // Margins are scaled by the page ratio, for example customNumberParam1 of 10 at ratio 1.5
        // gives hMargin 15.
        hMargin = (int) (widget.getParameters2().customNumberParam1 * currentPageRatio);
        vMargin = (int) (widget.getParameters2().customNumberParam2 * currentPageRatio);

        sliderCursorParam = widget.getParameters2().sliderCursorParam;
        sliderCursorColor = widget.getParameters2().sliderCursorColor;
        sliderCursorSize = widget.getParameters2().sliderCursorSize;
        sliderTap = widget.getParameters2().sliderTap;
        minimum = widget.getParameters2().minimum;
        maximum = widget.getParameters2().maximum;
        step = widget.getParameters2().step;
        // A zero step would make the modulo in getProgressString and the tap increments useless,
        // so it is forced to 1.
        if (step == 0) {
            step = 1;
        }
        type = widget.getParameters2().type;

        // if slider cursor enabled :
        // add slider cursor size to horizontal margin
        // add widget border width to vertical margin
        if (sliderCursorParam) {
            // Leaves room for the cursor to overhang the track ends; with cursor size 20, border 2
            // and ratio 1.5 this adds 33, so an hMargin of 15 becomes 48.
            hMargin += ((sliderCursorSize + widget.getBorderWidth()) * currentPageRatio);
            vMargin += (widget.getBorderWidth() * currentPageRatio);
        }

        isTextVisible = widget.getParameters2().customStringParam1 != null && widget.getParameters2().customStringParam1.equals("ever");
        isTextVisibleOnPush = widget.getParameters2().customStringParam1 != null && widget.getParameters2().customStringParam1.equals("onpush");

        tvVolume = new TextView(context);
        // Alignment codes 1 to 9 map row by row onto a 3x3 grid (top, middle, bottom; left,
        // center, right), and any other code centers the text.
        switch (widget.getTextAlign()) {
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
            case 5:
                tvVolume.setGravity(Gravity.CENTER);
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
        }
        // The alpha byte is forced to opaque because the stored colors carry only RGB.
        tvVolume.setTextColor(ColorStateList.valueOf(0xFF000000 | widget.getTextColor()));

        tvVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, widget.getFontSize() * (currentPageRatio));

        // The label is added as a child only when some display mode is set, but tvVolume itself
        // always exists, so the text updates elsewhere still run without a null check.
        if (isTextVisible || isTextVisibleOnPush) {
            addView(tvVolume, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            tvVolume.setVisibility(isTextVisible ? View.VISIBLE : View.INVISIBLE);
        }

        // The slider paints its own background and border in onDraw, inside the margins, so the
        // generic drawing of the parent is switched off.
        drawBorderAndBackground = false;

        onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // new Handler() binds to the looper of the calling thread, so it is created directly only
        // on the main thread and otherwise posted there. The tap repeat code in onTouchEvent calls
        // postDelayed on this handler, so it must exist before a tap with tapAction nonzero
        // arrives.
        if (incrementationHandler == null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                incrementationHandler = new Handler();
            else
                post(new Runnable() {
                    @Override
                    public void run() {
                        incrementationHandler = new Handler();
                    }
                });
        }
        // A "vertical" customStringParam2 turns the label by 90 degrees with an instant animation;
        // the rotation is also forced onto the main thread.
        if(tvVolume != null && !TextUtils.isEmpty(widgetDescriptor.getParameters2().customStringParam2) && widgetDescriptor.getParameters2().customStringParam2.equals("vertical")) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
                tvVolume.animate().setDuration(0L).rotation(90).start();
            else
                post(new Runnable() {
                    @Override
                    public void run() {
                        tvVolume.animate().setDuration(0L).rotation(90).start();
                    }
                });
        }
        // Clipping is turned on in the parent, which onDraw offsets by widening its own clip for
        // the overhanging cursor.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).setClipChildren(true);
        }
    }

    /**
     * Marks the bound device state as active so that DeviceData keeps it current; the state is
     * looked up by target type, key, state class and property number.
     */
    @Override
    public void stateActivationManagement() {
        // A missing or non-numeric property number falls back to 0; the same parsing is repeated
        // in each state lookup method below.
        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        StateDescriptor sd = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type,
                widgetDescriptor.getParameters2().data__target_key,
                widgetDescriptor.getParameters2().data__state_clsid,
                prop_numr);
        if (sd != null)
            sd.setActive();
    }

    @Override
    public void stateManagement() {
    }

    /**
     * Registers or removes this view as an observer of the bound state, so that state changes can
     * reach it; add is true to register.
     */
    @Override
    public void observerManagement(boolean add) {
        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        StateDescriptor sd = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type,
                widgetDescriptor.getParameters2().data__target_key,
                widgetDescriptor.getParameters2().data__state_clsid,
                prop_numr);
        if (sd != null) {
            if (add)
                sd.addObserver(this);
            else
                sd.deleteObserver(this);
        }
    }

    @Override
    public void stateForceActivationManagement(boolean activate) {
        // Forced activation only applies on static pages; on other pages the call does nothing.
        if (!isPageStatic)
            return;

        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        StateDescriptor sd = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type,
                widgetDescriptor.getParameters2().data__target_key,
                widgetDescriptor.getParameters2().data__state_clsid,
                prop_numr);
        if (sd != null) {
            if (activate)
                sd.addForcedActive();
            else
                sd.removeForcedActive();
        }
    }

    /**
     * Schedules both a redraw and a new layout pass after the value or label text has changed.
     */
    public void invalidateNow() {
        invalidate();
        requestLayout();
        forceLayout();
    }

    /**
     * Posting moves the label and redraw update onto the UI thread, because a tap can change the
     * value while the label is being set.
     */
    public void postUIRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                tvVolume.setText(getProgressString() + value_unit);
                invalidateNow();
            }
        });
    }

    /**
     * Clamps the stored value into the configured range, for example value 120 with range 0 to 100
     * reads as 100.
     */
    public float getProgress() {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Gives the position of the clamped value in the range as a fraction from 0 to 1, for example
     * 25 in the range 0 to 100 gives 0.25; onDraw and the tap hit test multiply it by the track
     * width.
     */
    public float getPerCentProgress() {
        if (maximum - minimum <= 0)
            return minimum;
        return ((getProgress() - minimum) / (maximum - minimum));
    }

    public void setProgress(float progress) {
        value = progress;
        valueInitialized = true;
    }

    /**
     * Maps a fraction from 0 to 1 back into the range, so with range 0 to 100 a touch at x 150 on
     * a 300 px view gives 0.5 and a value of 50.
     */
    public float getSliderValue(float targetValue) {
        return minimum + (targetValue * (maximum - minimum));
    }

    /**
     * INTEGER types are rounded to whole numbers; other types snap to the nearest multiple of
     * step. For example, with step 0.5 and value 3.3, the remainder 0.3 is over half a step, so it
     * becomes -0.2 and the result is about 3.5.
     */
    public String getProgressString() {
        float currentProgress = getProgress();
        if ("INTEGER".equals(this.type)) {
            return "" + Math.round(currentProgress);
        }

        float divise = currentProgress % step;
        if (divise > step / 2) divise -= step;
        return "" + (currentProgress - divise);

    }

    private Handler incrementationHandler;
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    protected float cursorLastPos;
    /**
     * Sign of the active tap mode: 1 repeats increments, -1 repeats decrements and 0 means the
     * value follows the finger; it is set on ACTION_DOWN and reset in onStopTrackingTouch.
     */
    protected int tapAction = 0;
    /**
     * Counts steps in the current press; after 10 steps the repeat delay drops from 200 to 100 ms.
     */
    protected int incrementCount = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only when the widget is enabled and its first output has an action;
        // in every other case false lets the event pass on to other views.
        if (!isEnabled()) {
            return false;
        }

        if (widgetDescriptor != null && widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() != 0 && widgetDescriptor.getOutputs().get(0).getAction() != null) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {

                    // Stops a scrolling parent from taking over the gesture while the finger drags
                    // the slider.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    super.onTouchEvent(event);

                    // follow the finger unless the tap increment mode is active
                    if (tapAction == 0) {
                        if (getWidth() > 0) {
                            setProgress(getSliderValue(Math.max(0, Math.min(1, event.getX() / getWidth()))));
                            postUIRefresh();

                        }
                    }

                    setPressed(true);
                    setSelected(true);
                    break;
                }

                case MotionEvent.ACTION_DOWN: {

                    // Shows the label for both display modes; ACTION_UP hides it again only in the
                    // "onpush" mode.
                    if (isTextVisible || isTextVisibleOnPush) {
                        tvVolume.setVisibility(View.VISIBLE);
                    }

                    setPressed(true);
                    setSelected(true);

                    tapAction = 0;

                    // In tap mode a press right of the cursor (or of the view center when no
                    // cursor is drawn) steps up and a press left of it steps down. A press on the
                    // cursor itself leaves tapAction at 0, so the value then follows the finger.
                    if (sliderTap) {
                        if (sliderCursorParam) {
                            Float perCentVal = (Float) getPerCentProgress();
                            //tailleCurseur
                            Float cursorSize = (((float) getHeight() * (float) this.sliderCursorSize) / (float) widgetDescriptor.getHeight());
                            RectF slider = new RectF(
                                    hMargin + ((perCentVal * (getWidth() - (2 * hMargin))) - (cursorSize / 2)),
                                    0,
                                    hMargin + ((perCentVal * (getWidth() - (2 * hMargin))) + (cursorSize / 2)),
                                    cursorSize);

                            if (event.getX() > slider.right) tapAction = 1;
                            if (event.getX() < slider.left) tapAction = -1;
                        } else {
                            if (event.getX() > getWidth() / 2) tapAction = 1;
                            else tapAction = -1;
                        }
                    }

                    // manage the increment and decrement of the widget depending of the mouse cursor position
                    if (tapAction > 0) {
                        if (getProgress() < maximum) {
                            setProgress(getProgress() + step);
                            postUIRefresh();
                            incrementCount = 1;
                            incrementationHandler.postDelayed(updateIncrement, 200);
                        }
                    } else if (tapAction < 0) {
                        if (getProgress() > minimum) {
                            setProgress(getProgress() - step);
                            postUIRefresh();
                            incrementCount = 1;
                            incrementationHandler.postDelayed(updateDecrement, 200);
                        }
                    } else {
                        // Outside tap mode, touching down jumps the value straight to the finger
                        // position.
                        if (getWidth() > 0) {
                            setProgress(getSliderValue(Math.max(0, Math.min(1, event.getX() / getWidth()))));
                            postUIRefresh();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Disallow is set again here, but onStopTrackingTouch below clears it at the
                    // end of the gesture.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    if (isTextVisibleOnPush && !isTextVisible) {
                        tvVolume.setVisibility(View.INVISIBLE);
                    }

                    if (tapAction == 0) {
                        if (getWidth() > 0) {
                            setProgress(getSliderValue(Math.max(0, Math.min(1, event.getX() / getWidth()))));
                            postUIRefresh();
                        }
                    }
                    // Every gesture end, by release or cancel, goes through onStopTrackingTouch,
                    // which stops the repeat and schedules the delayed send.
                    onStopTrackingTouch();
                    setPressed(false);
                    setSelected(false);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    super.onTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                    setSelected(false);
                    break;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Repeating increment step: it reposts itself with a shorter delay once incrementCount passes
     * 10 and stops when tapAction is cleared or the maximum is reached. Any pending send timer is
     * cancelled first, so nothing is sent while the button is held.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            if (tapAction > 0 && getProgress() < maximum) {
                setProgress(getProgress() + step);
                postUIRefresh();
                incrementCount++;
                incrementationHandler.postDelayed(updateIncrement, incrementCount > 10 ? 100 : 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement: it steps down toward minimum under the same timing and timer
     * cancel rules.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            if (tapAction < 0 && getProgress() > minimum) {
                setProgress(getProgress() - step);
                postUIRefresh();
                incrementCount++;
                incrementationHandler.postDelayed(updateDecrement, incrementCount > 10 ? 100 : 200);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = null;

        if (getWidth() > 0 && getHeight() > 0) {
            // Background alpha is a percentage turned into the high color byte, for example 50
            // gives 127 (50 × 2.55 = 127.5, truncated) shifted left by 24.
            if (widgetDescriptor.getBackgroundAlpha() > 0) {
                Paint bgColor = new Paint();
                int bgAlpha = ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24;
                bgColor.setColor(bgAlpha | widgetDescriptor.getBackgroundColor());
                canvas.drawRect(hMargin, vMargin, getWidth() - hMargin, getHeight() - vMargin, bgColor);
            }

            if (valueInitialized) {
                Paint color = new Paint();
                color.setColor(0xFF000000 | widgetDescriptor.getParameters2().customColor1);
                Float perCentVal = (Float) getPerCentProgress();
                // The fill bar runs from the left margin across the same fraction of the inset
                // track width.
                canvas.drawRect(hMargin, vMargin, hMargin + (perCentVal * (getWidth() - (2 * hMargin))), getHeight() - vMargin, color);
            }

            // paint is kept after the border is drawn, so the cursor below can reuse it for its
            // outline.
            if (widgetDescriptor.getBorderWidth() > 0) {
                paint = new Paint();
                paint.setColor(0xFF000000 | widgetDescriptor.getBorderColor());
                paint.setStrokeWidth(widgetDescriptor.getBorderWidth() * currentPageRatio);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(hMargin, vMargin, getWidth() - hMargin, getHeight() - vMargin, paint);
            }
        }

        // The parent draws its own content between the track and the cursor, so the cursor stays
        // on top.
        super.onDraw(canvas);

        if (valueInitialized && sliderCursorParam && getWidth() > 0 && getHeight() > 0) {
            Float perCentVal = (Float) getPerCentProgress();
            //tailleCurseur
            Float cursorSize = (((float) getHeight() * (float) this.sliderCursorSize) / (float) widgetDescriptor.getHeight());
            // Centers the cursor vertically in the view, so it can extend past vMargin when it is
            // taller than the track.
            Float cursorVcenter = (getHeight() - cursorSize) / 2;
            RectF slider = new RectF(
                    hMargin + ((perCentVal * (getWidth() - (2 * hMargin))) - (cursorSize / 2)),
                    cursorVcenter,
                    hMargin + ((perCentVal * (getWidth() - (2 * hMargin))) + (cursorSize / 2)),
                    cursorVcenter + cursorSize);
            Rect clip = canvas.getClipBounds();
            // enlarge the clip rectangle so the cursor and its border can overflow the view edges
            clip.inset((int) (-1 * (cursorSize / 2 + (widgetDescriptor.getBorderWidth() * currentPageRatio))), (int) (-1 * widgetDescriptor.getBorderWidth() * currentPageRatio));
            // on older platforms, replace the current clip with the enlarged one
            canvas.save();
            // REPLACE clip operations are only used below Android P; from P on, the cursor stays
            // within the existing clip.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                canvas.clipRect(clip, Region.Op.REPLACE);


            Paint col = new Paint();
            col.setColor(0xFF000000 | widgetDescriptor.getParameters2().sliderCursorColor);
            col.setStyle(Paint.Style.FILL);

            // A corner radius of half the cursor size makes a square cursor draw as a circle, and
            // a border, if set, is outlined over it with the same shape.
            canvas.drawRoundRect(slider, cursorSize / 2, cursorSize / 2, col);
            if (paint != null)
                canvas.drawRoundRect(slider, cursorSize / 2, cursorSize / 2, paint);
            // Restores the clip saved above, so the widened clip does not affect later drawing.
            canvas.restore();
        }
    }

    @Override
    public void refreshUI() {
        // Does nothing while detached; otherwise it reads value 0 of the bound state and updates
        // the value, unit, label and drawing.
        if (!isAttachedToWindow)
            return;

        int outputNumr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                outputNumr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        StateDescriptor sd = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type,
                widgetDescriptor.getParameters2().data__target_key,
                widgetDescriptor.getParameters2().data__state_clsid,
                outputNumr);

        if (sd != null && sd.getValue(0) != null) {
            try {
                // An empty state value resets to minimum, and a value that cannot be parsed also
                // falls back to minimum through the catch below. In that case the unit keeps its
                // previous value, because the unit assignment is skipped.
                setProgress(TextUtils.isEmpty(sd.getValue(0).getValue()) ? minimum : Float.parseFloat(sd.getValue(0).getValue()));
                value_unit = TextUtils.isEmpty(sd.getValue(0).getUnit()) ? "" : sd.getValue(0).getUnit();
            } catch (NumberFormatException nfe) {
                setProgress(minimum);
            }
            tvVolume.setText("" + getProgressString() + value_unit);
            invalidateNow();
        }
    }

    /**
     * Ends a gesture: it clears the tap mode, releases the parent's touch intercept, stops any
     * pending step repeats and restarts the one-second send timer.
     */
    private synchronized void onStopTrackingTouch() {
        tapAction = 0;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        // Cancelling the previous timer before creating a new one means that, across quick
        // successive gestures, only the last gesture's value is sent.
        if (incrementationTimer != null)
            incrementationTimer.cancel();
        if (incrementationTimerTask != null)
            incrementationTimerTask.cancel();

        // send the value once the user has stopped interacting for a second
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread one second after the gesture ends, so it
                // reads the value current at that moment, not at release.
                if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0 && widgetDescriptor.getOutputs().get(0).getAction() != null) {
                    Action action = widgetDescriptor.getOutputs().get(0).getAction();

                    // get the parameter name from the action data, falling back to its descriptor
                    String paramValue = getProgressString();
                        String paramName = "";
                        if (action.getData() != null && action.getData().size() > 0 && action.getData().get(0) != null && action.getData().get(0).name != null)
                            paramName = action.getData().get(0).name;
                        else if (action.getDescriptor() != null && action.getDescriptor().size() > 0 && action.getDescriptor().get(0) != null && action.getDescriptor().get(0).name != null)
                            paramName = action.getDescriptor().get(0).name;

                    // The argument XML is built by plain concatenation of one name and value pair;
                    // the target, property and action class come from the first output action.
                    ExecuteOneActionRequest.ExecuteOneActionArgs eoaa = new ExecuteOneActionRequest.ExecuteOneActionArgs(
                            action.getTargetKey(),
                            action.getProp_clsid_cdata(),
                            action.getAction_clsid_cdata(),
                            action.getTargetPropertyNumber(),
                            "<Args><Arg><name>" + paramName + "</name><value>" + paramValue + "</value></Arg></Args>");

                    executeAction(eoaa);
                }
            }
        };
        // Fires once after 1000 ms unless another gesture or a step repeat cancels it first.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
