/*
 * Binds a composite RelativeLayout widget to a device's states, paints an optional background and
 * border described by a widget descriptor, and refreshes its UI when those states change. While
 * attached, the view registers as observer on each matching state (every state with a cdata class
 * id, narrowed by filterStateList when set), and on static pages it also marks them force-active.
 * Every refresh goes through update, which runs stateManagement then refreshUI only when the view
 * is attached, laid out and has refresh enabled, moving to the main thread when needed. setDevice,
 * attach and detach undo and redo these registrations in matched pairs.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import data.Session;

import holders.StateHolder;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

abstract public class WidgetComplexRelativeView extends RelativeLayout implements IWidgetComplex, Observer {
    private final Paint strokePaint = new Paint();
    private final Paint bgPaint = new Paint();
    /**
     * Null matches every state with a cdata class id; a list keeps only states whose state_clsid
     * appears in it.
     */
    protected List<DeviceStateEnum> filterStateList = null;
    /**
     * The constructor reads this before any subclass constructor body runs, so there it is always
     * true; onDraw reads it on every draw.
     */
    protected boolean drawBorderAndBackground = true;
    protected Context context;
    protected DeviceDescriptor device;
    protected final WidgetDescriptor widgetDescriptor;
    protected final boolean isPageStatic;
    protected final float currentPageRatio;
    /**
     * These three flags together gate every refreshUI call made from this class: all must be true.
     */
    protected boolean isAttachedToWindow = false;
    protected boolean isLayoutDrawn = false;
    protected boolean refreshEnabled = true;

    public WidgetComplexRelativeView(Context context, DeviceDescriptor device, WidgetDescriptor widgetDescriptor, float pageRatio, boolean isPageStatic) {
        super(context);
        this.context = context;
        this.device = device;
        this.widgetDescriptor = widgetDescriptor;
        this.isPageStatic = isPageStatic;
        this.currentPageRatio = pageRatio;
        // A ViewGroup skips onDraw by default, so drawing is switched on only when there is a
        // border or a visible background.
        if (drawBorderAndBackground && widgetDescriptor != null && (widgetDescriptor.getBorderWidth() > 0 || widgetDescriptor.getBackgroundAlpha() > 0)) {
            setWillNotDraw(false);
        }

        // Runs after the fields are set because it reads widgetDescriptor and currentPageRatio.
        loadProperties();
    }

    public void setDevice(DeviceDescriptor device) {
        // Setting an equal device is a no-op; setting null while a device is held still goes
        // through.
        if (this.device != null && this.device.equals(device)) return;
        // Unregisters from the old device's states before replacing it, so they don't keep
        // notifying this view and add/remove calls stay paired.
        if (this.device != null && isAttachedToWindow) {
            observerManagement(false);
            stateForceActivationManagement(false);
            setRefreshEnabled(true);
        }
        this.device = device;
        if (this.device != null) {
            if (isAttachedToWindow) {
                observerManagement(true);
                stateForceActivationManagement(true);
            }
            // The setup sequence runs even when detached; only the UI refresh waits for attach and
            // layout.
            authorizationManagement();
            stateActivationManagement();
            stateManagement();
            if (isAttachedToWindow && isLayoutDrawn && refreshEnabled) refreshUI();
        }
    }

    @Override
    public boolean authorizationManagement() {
        // Returns false when there is no permission holder or no device; the session's demo flag
        // is passed through.
        return getActionPermHolder() != null && device != null ? getActionPermHolder().authorizationManagement(device, Session.getInstance().isDemo()) : false;
    }

    @Override
    public void stateManagement() {
        if (getStateHolder() != null && device != null)
            getStateHolder().stateManagement(device);
    }

    private void loadProperties() {
        if (widgetDescriptor == null) return;
        strokePaint.setAntiAlias(true);
        // OR-ing 0xFF000000 forces the border opaque whatever alpha the stored colour holds, e.g.
        // 0x00336699 becomes 0xFF336699.
        strokePaint.setColor(0xFF000000 | widgetDescriptor.getBorderColor());
        // Scaled by page ratio: a border of 2 at ratio 1.5 gives a 3 px stroke.
        strokePaint.setStrokeWidth(widgetDescriptor.getBorderWidth() * currentPageRatio);
        strokePaint.setStyle(Paint.Style.STROKE);
        // An alpha of 0–100 is scaled to a byte and shifted into the top bits, e.g. 50 × 2.55
        // truncates to 127 (0x7F).
        bgPaint.setColor(((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor());
    }

    @Override
    public StateHolder getStateHolder() {
        // With no holder, stateManagement does nothing unless a subclass overrides this.
        return null;
    }

    @Override
    public void stateActivationManagement() {
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> it : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor stateDescriptor = it.getValue();
                // Same filter as observerManagement and stateForceActivationManagement; there is
                // no matching deactivate call here.
                if (stateDescriptor != null && stateDescriptor.getState_clsid_cdata() != null
                        && (filterStateList == null
                        || (stateDescriptor.getState_clsid() != null && filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1))) {
                    stateDescriptor.setActive();
                }
            }
        }
    }

    @Override
    public void observerManagement(boolean isAdd) {
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> it : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor stateDescriptor = it.getValue();
                if (stateDescriptor != null && stateDescriptor.getState_clsid_cdata() != null
                        && (filterStateList == null
                        || (stateDescriptor.getState_clsid() != null && filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1))) {
                    // Each add on attach or device switch is matched by a remove on detach, pause
                    // or before switching.
                    if (isAdd)
                        stateDescriptor.addObserver(this);
                    else
                        stateDescriptor.deleteObserver(this);
                }
            }
        }
    }

    @Override
    public void stateForceActivationManagement(boolean isAdd) {
        // Only static pages force states active; non-static pages skip both add and remove, so the
        // calls stay balanced.
        if (!isPageStatic) return;
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> it : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor stateDescriptor = it.getValue();
                if (stateDescriptor != null && stateDescriptor.getState_clsid_cdata() != null
                        && (filterStateList == null
                        || (stateDescriptor.getState_clsid() != null && filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1))) {
                    if (isAdd)
                        stateDescriptor.addForcedActive();
                    else
                        stateDescriptor.removeForcedActive();
                }
            }
        }
    }

    /**
     * Returns true when already in the requested state, and false, changing nothing, when asked to
     * disable while detached. Updates are dropped while disabled, so re-enabling posts a catch-up
     * update 500 ms later.
     */
    protected synchronized boolean setRefreshEnabled(boolean enabled) {
        if (enabled == refreshEnabled) return true;
        if (!isAttachedToWindow && !enabled) return false;
        refreshEnabled = enabled;
        if (refreshEnabled)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    update(null, null);
                }
            }, 500);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration happens before isAttachedToWindow is set, so any notification arriving in
        // between returns early in update.
        observerManagement(true);
        stateForceActivationManagement(true);
        super.onAttachedToWindow();
        isAttachedToWindow = true;
        // A height of 0 means no layout yet, so the first refresh waits for the first global
        // layout pass.
        if (getHeight() == 0) {
            isLayoutDrawn = false;
            final ViewTreeObserver observerTree = getViewTreeObserver();
            if (observerTree.isAlive())
                observerTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        isLayoutDrawn = true;
                        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself so it fires only once; the method name
                            // changed at API 16, hence the version branch.
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        } else {
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        }
                        update(null, null);
                    }
                });
            return;
        }
        // Already sized, e.g. when re-attached, so it can refresh at once.
        isLayoutDrawn = true;
        if (isAttachedToWindow && isLayoutDrawn && refreshEnabled) refreshUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow so observer and forced-active registrations stay paired.
        observerManagement(false);
        stateForceActivationManagement(false);
        isAttachedToWindow = false;
        // Leaves refresh enabled for the next attach; the posted update then returns early because
        // the view is detached.
        setRefreshEnabled(true);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted before super.onDraw and the border after it.
        if (drawBorderAndBackground && widgetDescriptor != null && widgetDescriptor.getBackgroundAlpha() > 0) {
            // A negative second colour or a false gradient flag falls back to a flat fill.
            if (widgetDescriptor.getGradient() && widgetDescriptor.getBackgroundColor2() >= 0) {
                // The angle is split into 45° bands that move the gradient line's ends: 0° runs
                // (0,0)→(w,0), 45° runs (0,0)→(w,h), 90° runs (0,0)→(0,h), 135° runs (w,0)→(0,h).
                // At 30° on 300×200 the end is (300, 133.3).
                if (widgetDescriptor.getGradientAngle() <= 45) {
                    bgPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight() * (widgetDescriptor.getGradientAngle() / 45.f), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else if (widgetDescriptor.getGradientAngle() <= 90) {
                    bgPaint.setShader(new LinearGradient(0, 0, getWidth() * ((90.f - widgetDescriptor.getGradientAngle()) / 45.f), getHeight(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else if (widgetDescriptor.getGradientAngle() <= 135) {
                    bgPaint.setShader(new LinearGradient(getWidth() * ((widgetDescriptor.getGradientAngle() - 90.f) / 45.f), 0, 0, getHeight(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                } else {
                    bgPaint.setShader(new LinearGradient(getWidth(), getHeight() * ((widgetDescriptor.getGradientAngle() - 135.f) / 45.f), 0, getHeight(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor(), ((int) (widgetDescriptor.getBackgroundAlpha() * 2.55)) << 24 | widgetDescriptor.getBackgroundColor2(), Shader.TileMode.MIRROR));
                }
            } else {
                bgPaint.setShader(null);
            }
            // The corner radius is scaled by page ratio, like the stroke width.
            if (widgetDescriptor.getCornerRadius() > 0)
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, bgPaint);
            else
                canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        }
        super.onDraw(canvas);
        if (drawBorderAndBackground && widgetDescriptor != null && widgetDescriptor.getBorderWidth() > 0) {
            if (widgetDescriptor.getCornerRadius() > 0) {
                // A negative inset grows the clip by the scaled border width on every side (border
                // 2, ratio 1.5 grows it by 3 px), so the stroke at the view's edge isn't cut. The
                // replace clip is applied only below Android P.
                Rect rect = canvas.getClipBounds();
                rect.inset((int) (widgetDescriptor.getBorderWidth() * -1 * currentPageRatio), (int) (widgetDescriptor.getBorderWidth() * -1 * currentPageRatio));
                // save/restore keeps the widened clip from affecting later drawing.
                canvas.save();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                    canvas.clipRect(rect, Region.Op.REPLACE);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, strokePaint);
                canvas.restore();
            } else
                canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs the same setup as setDevice for views built by inflation.
        authorizationManagement();
        stateActivationManagement();
        stateManagement();
        if (isAttachedToWindow && isLayoutDrawn && refreshEnabled) refreshUI();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Calls made while a gate is closed are dropped, not queued; setRefreshEnabled(true) and
        // the first layout send a fresh update later.
        if (!isAttachedToWindow || !isLayoutDrawn || !refreshEnabled) return;
        // Notifications and timer callbacks can arrive off the main thread, so the work is posted
        // to the UI thread. Only the posted path catches and prints exceptions.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            stateManagement();
            refreshUI();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        stateManagement();
                        refreshUI();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        // Removes observers only; forced-active registrations stay until detach.
        observerManagement(false);
    }

    @Override
    public void awake() {
        observerManagement(true);
        update(null, null);
    }

    @Override
    public void widgetBaseChanged() {
        pause();
        // && binds tighter than ||, so drawing is disabled when there is no descriptor, or when it
        // has neither border nor background alpha.
        setWillNotDraw(widgetDescriptor == null || widgetDescriptor.getBorderWidth() == 0 && widgetDescriptor.getBackgroundAlpha() == 0);
        // Rebuilds the paints from the changed descriptor before awake triggers a refresh.
        loadProperties();
        awake();
        invalidate();
        requestLayout();
        forceLayout();
    }

    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs) {
        // Sends the request asynchronously; nothing here waits for a result.
        ExecuteOneActionRequest.executeAsync(executeOneActionArgs);
    }
    /* deviceState refresh begin */

    private Timer refreshUILaterTimer;
    private TimerTask refreshUILaterTimerTask;

    /**
     * Defaults to a 3000 ms delay.
     */
    protected void refreshUILater() {
        refreshUILater(3000);
    }

    protected void refreshUILater(long delay) {
        // Cancels any pending run so only the latest request fires: calls at 0 s and 1 s with 3000
        // ms give one update at 4 s.
        if (refreshUILaterTimer != null)
            refreshUILaterTimer.cancel();
        if (refreshUILaterTimerTask != null)
            refreshUILaterTimerTask.cancel();
        // A new Timer thread is created per call; update then posts its work to the UI thread.
        refreshUILaterTimer = new Timer();
        refreshUILaterTimerTask = new TimerTask() {
            @Override
            public void run() {
                update(null, null);
            }
        };
        refreshUILaterTimer.schedule(refreshUILaterTimerTask, delay);
    }
    /* deviceState refresh end */
}
