/*
 * Drives a media progress bar from three device states: duration, base time and playback speed,
 * all as decimal strings in seconds. refreshUI passes matching states to setDuration, setTime and
 * setSpeed, which parse them and restart a shared millisecond clock. updateLabel projects the
 * position as base time plus speed times elapsed time, clamps it to the duration, formats the
 * label and redraws. While speed is non-zero a daemon timer calls updateLabel off the main thread,
 * so its UI work is posted. A touch seeks by setting the base time, and releasing sends the chosen
 * second to the widget's outputs in the background.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import model.state.IStateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class MediaTrackbar extends WidgetComplexRelativeView {
    /**
     * Chooses the label text: refreshUI picks the value from customStringParam3, and updateLabel
     * reads it.
     */
    enum DisplayTypeEnum {
        TIME, TIME_DURATION, NONE
    }

    private TextView tvTrackbar;
    /**
     * This is a daemon timer, so it never keeps the process alive. It is cancelled on detach and
     * replaced whenever a non-zero speed arrives, as it does again on the next attach.
     */
    private Timer timer = new Timer(true);
    /**
     * The raw strings last applied. Each setter compares against these to skip a repeated value.
     */
    protected String _duration;
    protected String _time;
    protected String _speed;
    /**
     * Parsed values, in seconds and seconds per second. _displayedTime holds the clamped position
     * from the last updateLabel, which onDraw uses for the fill.
     */
    protected float _currentDuration;
    protected float _currentTime;
    protected float _displayedTime;
    protected float _currentSpeed;
    /**
     * timestamp is the wall-clock millisecond at which the base time, duration or speed last
     * changed, and 0 until one has. gapTime is the number of milliseconds between that moment and
     * the last updateLabel.
     */
    protected long gapTime;
    protected long timestamp;
    private DisplayTypeEnum mDisplayType = DisplayTypeEnum.TIME_DURATION;
    /**
     * Insets in pixels on each side of the drawn track and the touch mapping, for example
     * customNumberParam1 8 with res_mul 1.5 gives 12.
     */
    protected int hMargin = 0;
    protected int vMargin = 0;


    public MediaTrackbar(final Context context, final WidgetDescriptor widgetDescriptor, DeviceDescriptor deviceDescriptor, float res_mul, boolean isPreview) {
        super(context, deviceDescriptor, widgetDescriptor, res_mul, isPreview);

        drawBorderAndBackground = false;
        setBackgroundResource(R.color.transparent);
        setWillNotDraw(false);

        hMargin = (int) (widgetDescriptor.getParameters2().customNumberParam1 * res_mul);
        vMargin = (int) (widgetDescriptor.getParameters2().customNumberParam2 * res_mul);

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // With no positive duration there is nothing to seek into, and the division below
                // would not give a time; the touch is still consumed.
                if (_currentDuration > 0) {
                    // A seek claims the drag, so the page's ViewPager does not take it sideways.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);

                    // The touch x maps linearly onto the inner track, clamped to 0 to duration for a
                    // finger past either end. For example, width 300, hMargin 10, duration 200 and
                    // x 150 give (140 * 200 / 280) = 100.
                    final int newTime = (int) Math.max(0, Math.min(_currentDuration, (event.getX() - hMargin) * _currentDuration / (v.getWidth() - 2 * hMargin)));
                    // setTime restarts the clock from now. The label updates at once only when
                    // speed is 0; while playing, the next timer tick shows the new time.
                    setTime(newTime + "");

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        final Context context = v.getContext();
                        // The request runs on a background thread, and it sends the final, clamped
                        // second of this gesture as text.
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // An output list whose first entry has an empty action key is sent
                                // as a single action. A list that is null, empty, or has a key set
                                // goes through the general request.
                                if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0 && TextUtils.isEmpty(widgetDescriptor.getOutputs().get(0).getActionKey())) {
                                    new WSExecuteOneActionDelayUserListRequest(context,
                                            widgetDescriptor.getOutputs(),
                                            newTime + "").execute();
                                } else {
                                    new WSExecuteActionDelayUserListRequest(context,
                                            widgetDescriptor.getOutputs(),
                                            newTime + "").execute();
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                    }
                }
                // Returning true for every event keeps the move and up events of the gesture
                // coming to this listener.
                return true;
            }
        });

        // The label is added only for "ever". Otherwise the TextView still exists and updateLabel
        // still sets its text, but it is never shown.
        boolean isTextVisible = widgetDescriptor.getParameters2().customStringParam1 != null && widgetDescriptor.getParameters2().customStringParam1.equals("ever");

        tvTrackbar = new TextView(context);
        // The align codes form a 3 by 3 grid, with 1 at top-left and 9 at bottom-right. Code 5 and
        // any unknown code centre the text.
        switch (widgetDescriptor.getTextAlign()) {
            case 1:
                tvTrackbar.setGravity(Gravity.TOP | Gravity.LEFT);
                break;

            case 2:
                tvTrackbar.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;

            case 3:
                tvTrackbar.setGravity(Gravity.TOP | Gravity.RIGHT);
                break;

            case 4:
                tvTrackbar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;

            case 6:
                tvTrackbar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;

            case 7:
                tvTrackbar.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                break;

            case 8:
                tvTrackbar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;

            case 9:
                tvTrackbar.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                break;

            default:
                tvTrackbar.setGravity(Gravity.CENTER);
                break;
        }

        // The alpha byte is forced to opaque, so 0x00336699 becomes 0xff336699.
        tvTrackbar.setTextColor(ColorStateList.valueOf((0xffffff & widgetDescriptor.getTextColor()) | 0xff000000));
        tvTrackbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, widgetDescriptor.getFontSize() * res_mul);

        if (isTextVisible) {
            addView(tvTrackbar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // The framework calls onFinishInflate only after XML inflation, so this view, which is
        // built in code, calls it itself.
        onFinishInflate();
    }

    @Override
    public void refreshUI() {
        // State that arrives while the widget is detached is ignored here.
        if (!isAttachedToWindow) {
            return;
        }

        // An empty or missing parameter keeps the previous type, which starts as TIME_DURATION.
        // Any unrecognised text selects NONE.
        if (widgetDescriptor != null && widgetDescriptor.getParameters2() != null &&
                !TextUtils.isEmpty(widgetDescriptor.getParameters2().customStringParam3)) {
            if (widgetDescriptor.getParameters2().customStringParam3.equals("time")) {
                mDisplayType = DisplayTypeEnum.TIME;
            } else if (widgetDescriptor.getParameters2().customStringParam3.equals("time_duration")) {
                mDisplayType = DisplayTypeEnum.TIME_DURATION;
            } else {
                mDisplayType = DisplayTypeEnum.NONE;
            }
        }

        // Each state whose class id matches one of the three configured ids, ignoring case, goes
        // to its setter. The setters ignore unchanged values, so a repeat refresh does not restart
        // the clock.
        for (Map.Entry entry : device.getStates().entrySet()) {
            IStateDescriptor stateDescriptor = (IStateDescriptor) entry.getValue();
            // Only value 0 of a state is read. A state with no such value is skipped.
            if (stateDescriptor != null && stateDescriptor.getState_clsid_cdata() != null && stateDescriptor.getValue(0) != null) {

                if (stateDescriptor.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid_duration)) {
                    setDuration(stateDescriptor.getValue(0).getValue());

                } else if (stateDescriptor.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid_time)) {
                    setTime(stateDescriptor.getValue(0).getValue());

                } else if (stateDescriptor.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid_speed)) {
                    setSpeed(stateDescriptor.getValue(0).getValue());

                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // For "vertical" the label is turned 90 degrees at once, with a duration of 0. View
        // animations must start on the main thread, so other threads post the change.
        if (tvTrackbar != null && !TextUtils.isEmpty(widgetDescriptor.getParameters2().customStringParam2) && widgetDescriptor.getParameters2().customStringParam2.equals("vertical")) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                tvTrackbar.animate().setDuration(0).rotation(90).start();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        tvTrackbar.animate().setDuration(0).rotation(90).start();
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops the timer thread from calling updateLabel after the view has left the window.
        // The speed is forgotten, so the refresh on the next attach sets it again and, while
        // playing, starts a new timer.
        timer.cancel();
        _speed = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is painted before layout has given the view a size.
        if (this.getWidth() > 0 && this.getHeight() > 0) {

            if (widgetDescriptor.getBackgroundAlpha() > 0) {
                Paint backgroundPaint = new Paint();
                // backgroundAlpha is a percentage that becomes the top byte. For example, 50 times
                // 2.55 truncates to 127, or 0x7f000000, which is then ORed with the colour.
                backgroundPaint.setColor((((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24) | widgetDescriptor.getBackgroundColor());
                canvas.drawRect(hMargin, vMargin, this.getWidth() - hMargin, this.getHeight() - vMargin, backgroundPaint);
            }

            if (_currentDuration > 0) {
                Paint _fillPaint = new Paint();
                _fillPaint.setColor(widgetDescriptor.getParameters2().customColor1);
                // The fill covers the fraction of the inner track that has played. For example, 30
                // of 120 seconds on width 300 with hMargin 10 fills x 10 to 80.
                float displayedTime = Math.max(0, Math.min(1, _displayedTime / _currentDuration));
                canvas.drawRect(hMargin, vMargin, hMargin + displayedTime * (this.getWidth() - 2 * hMargin), this.getHeight() - vMargin, _fillPaint);
            }

            if (widgetDescriptor.getBorderWidth() > 0) {
                Paint borderPaint = new Paint();
                borderPaint.setColor(0xff000000 | widgetDescriptor.getBorderColor());
                // A stroke is centred on the rectangle's edge, so a stroke of twice the width puts
                // borderWidth inside the inset area.
                borderPaint.setStrokeWidth(2 * widgetDescriptor.getBorderWidth());
                borderPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(hMargin, vMargin, this.getWidth() - hMargin, this.getHeight() - vMargin, borderPaint);
            }
        }

        super.onDraw(canvas);
    }

    protected void setDuration(String duration) {
        // Both null counts as unchanged too. Without this early return, every refresh would reset
        // timestamp and hold the projection at the base time.
        if ((_duration == null && _duration == duration) || (_duration != null && _duration.equals(duration))) {
            return;
        }
        _duration = duration;
        try {
            // A null or unparsable duration becomes 0, which hides the fill and turns seeking off.
            _currentDuration = _duration == null ? 0 : Float.parseFloat(_duration);
        } catch (NumberFormatException e) {
            _currentDuration = 0;
            e.printStackTrace();
        }
        timestamp = System.currentTimeMillis();
        gapTime = 0;
        if (_currentSpeed == 0) {
            updateLabel();
        }
    }

    /**
     * Same pattern as setDuration, with the base time in seconds, so a seek or a new device time
     * restarts the projection from that point.
     */
    protected void setTime(String time) {
        if ((_time == null && _time == time) || (_time != null && _time.equals(time))) {
            return;
        }
        _time = time;
        try {
            _currentTime = _time == null ? 0 : Float.parseFloat(_time);
        } catch (NumberFormatException e) {
            _currentTime = 0;
            e.printStackTrace();
        }
        timestamp = System.currentTimeMillis();
        gapTime = 0;
        if (_currentSpeed == 0) {
            updateLabel();
        }
    }

    protected void setSpeed(String speed) {
        if ((_speed == null && _speed == speed) || (_speed != null && _speed.equals(speed))) {
            return;
        }

        // The progress made at the old speed up to now is folded into the time before the speed
        // changes. For example, speed 1 for 3000 ms adds 3 s. The clock then restarts from now.
        long now = System.currentTimeMillis();
        _currentTime = _currentTime + _currentSpeed * (timestamp > 0 ? now - timestamp : 0) / 1000;
        timestamp = now;
        gapTime = 0;

        _speed = speed;
        try {
            // A negative speed is accepted. The position then moves backwards, and updateLabel
            // stops it at 0.
            _currentSpeed = _speed == null ? 0 : Float.parseFloat(_speed);
        } catch (NumberFormatException e) {
            _currentSpeed = 0;
            e.printStackTrace();
        }

        // At speed 0 the ticks stop, and one final label shows the folded time frozen.
        if (_currentSpeed == 0) {
            timer.cancel();
            updateLabel();
        } else {
            // refresh the label at least every 500 ms while playing
            int period = Math.max(500, (int) (1000f / Math.abs(_currentSpeed)));
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so a fresh daemon one replaces it.
            // Delay 0 gives the first update at once.
            timer = new Timer(true);
            timer.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            updateLabel();
                        }
                    },
                    0, period);
        }
    }

    /**
     * Called from the setters on the caller's thread and from the timer thread. It reads the
     * shared fields without locking.
     */
    private void updateLabel() {
        long newTimestamp = System.currentTimeMillis();
        // gapTime is the time since the last base time, duration or speed. It stays 0 until a
        // timestamp exists.
        gapTime = timestamp > 0 ? newTimestamp - timestamp : 0;

        // For example, base 10 s, speed 1 and a gap of 2500 ms give 12.5 s, held within 0 to the
        // duration.
        _displayedTime = Math.max(0, Math.min(_currentDuration, _currentTime + _currentSpeed * gapTime / 1000));

        final Date displayedDate = new Date((long) (1000 * _displayedTime));
        final Date durationDate = new Date((long) (1000 * _currentDuration));
        // Hours appear only for durations of 3600 s or more, so 3725 s formats as 01:02:05. GMT
        // keeps the local offset out of these elapsed times.
        final SimpleDateFormat dateFormat = _currentDuration >= 3600 ? new SimpleDateFormat("HH:mm:ss") : new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // On the main thread the label is set directly. A timer thread posts the same work, with
        // the dates and format captured as finals.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (mDisplayType == DisplayTypeEnum.TIME_DURATION) {
                tvTrackbar.setText(dateFormat.format(displayedDate) + "/" + dateFormat.format(durationDate));
            } else if (mDisplayType == DisplayTypeEnum.TIME) {
                tvTrackbar.setText(dateFormat.format(displayedDate));
            } else if (mDisplayType == DisplayTypeEnum.TIME_DURATION) {
                tvTrackbar.setText(null);
            }
            // invalidate repaints the fill from the new _displayedTime.
            invalidate();
            requestLayout();
            forceLayout();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mDisplayType == DisplayTypeEnum.TIME_DURATION) {
                        tvTrackbar.setText(dateFormat.format(displayedDate) + "/" + dateFormat.format(durationDate));
                    } else if (mDisplayType == DisplayTypeEnum.TIME) {
                        tvTrackbar.setText(dateFormat.format(displayedDate));
                    } else if (mDisplayType == DisplayTypeEnum.TIME_DURATION) {
                        tvTrackbar.setText(null);
                    }
                    invalidate();
                    requestLayout();
                    forceLayout();
                }
            });
        }
    }

    @Override
    public void stateManagement() {

    }

    /**
     * Incoming actions are ignored. The widget sends its value only through its outputs when
     * touched.
     */
    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs arguments) {

    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
