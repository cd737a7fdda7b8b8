/*
 * Provides an abstract horizontal or vertical layout widget that paints its own background and
 * border and keeps itself in sync with a device's states. The constructor copies the widget and
 * device settings and builds the paints; onDraw paints a solid or gradient fill, then the
 * children, then the border, all scaled by the page ratio. Attaching to a window registers the
 * view as an observer of the device's matching states and, on static pages, forces them active;
 * detaching undoes both. State changes arrive through update, which runs stateManagement and the
 * subclass's refreshUI on the main thread, but only once the view is attached and has a non-zero
 * height.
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
import android.widget.LinearLayout;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import data.Session;

import holders.StateHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public abstract class WidgetComplexLinearView extends LinearLayout implements IWidgetComplex, Observer {

    /**
     * When false, stateForceActivationManagement returns at once and no forced activation is added
     * or removed.
     */
    protected final boolean isPageStatic;
    /**
     * Multiplies border width and corner radius, so descriptor sizes are in page units and drawn
     * sizes follow the current scale.
     */
    protected final float currentPageRatio;

    protected Context context = null;
    protected WidgetDescriptor widgetDescriptor = null;
    protected DeviceDescriptor device = null;
    /**
     * A null list selects every state that has state_clsid_cdata; a non-null list keeps only
     * states whose clsid it contains, the same filter in all three state loops.
     */
    protected List<DeviceStateEnum> filterStateList = null;

    private final Paint strokePaint = new Paint();
    private final Paint bgPaint = new Paint();

    /**
     * Together with isLayoutDrawn, gates update and refreshUI so subclasses never refresh a view
     * that is detached or has no size yet.
     */
    protected boolean isAttachedToWindow = false;
    protected boolean isLayoutDrawn = false;

    public WidgetComplexLinearView(final Context context,
                                   final DeviceDescriptor device,
                                   final WidgetDescriptor widgetDescriptor,
                                   final float currentPageRatio,
                                   final boolean isPageStatic) {
        super(context);

        this.context = context;
        this.device = device;
        this.widgetDescriptor = widgetDescriptor;
        this.isPageStatic = isPageStatic;
        this.currentPageRatio = currentPageRatio;

        // A LinearLayout skips onDraw by default, so drawing is enabled only when there is a
        // border or a visible background to paint.
        if( widgetDescriptor.getBorderWidth() > 0 || widgetDescriptor.getBackgroundAlpha() > 0 )
            setWillNotDraw(false);

        loadProperties();
    }

    public WidgetDescriptor getWidgetDescriptor() {
        return widgetDescriptor;
    }

    @Override
    public boolean authorizationManagement() {
        // Returns false when there is no permission holder or no device; otherwise the holder
        // decides, also told whether the session is a demo.
        if( getActionPermHolder() != null
                && device != null ) {
            return getActionPermHolder().authorizationManagement(device, Session.getInstance().isDemo());
        }
        return false;
    }

    @Override
    public void stateManagement() {
        if( getStateHolder() != null
            && device != null ) {
            getStateHolder().stateManagement(device);
        }
    }

    private void loadProperties() {
        // Clears any gradient left from an earlier onDraw; onDraw sets a shader only when a
        // gradient applies, so without this reset a dropped gradient would keep painting.
        bgPaint.setShader(null);
        strokePaint.setAntiAlias(true);
        // ORing in 0xff000000 makes the border fully opaque whatever alpha the stored color
        // carries.
        strokePaint.setColor(widgetDescriptor.getBorderColor() | 0xff000000);
        strokePaint.setStrokeWidth(widgetDescriptor.getBorderWidth() * currentPageRatio);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Background alpha is a 0–100 percentage scaled to 0–255 and shifted into the top byte,
        // e.g. 50 gives (int)127.5 = 127, so 0x7F is ORed above the RGB color.
        bgPaint.setColor((((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24) | widgetDescriptor.getBackgroundColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if( widgetDescriptor != null && widgetDescriptor.getBackgroundAlpha() > 0 ) {
            // Angles map to four 45-degree bands that move the gradient's start or end point along
            // the view's edges; MIRROR tiling reflects the colors beyond that segment.
            if ( widgetDescriptor.getGradient()
                && widgetDescriptor.getBackgroundColor2() >= 0 ) {
                // Up to 45 degrees the end point slides down the right edge, e.g. 30 degrees ends
                // at (width, height × 30/45 ≈ 0.67 × height).
                if ( widgetDescriptor.getGradientAngle() <= 45 ) {
                    bgPaint.setShader(
                            new LinearGradient(
                                    0,
                                    0,
                                    getWidth(),
                                    getHeight() * (widgetDescriptor.getGradientAngle()/45f),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor2(),
                                    Shader.TileMode.MIRROR
                            ));
                }
                else if ( widgetDescriptor.getGradientAngle() <= 90 ) {
                    // From 45 to 90 degrees the end point slides left along the bottom edge, e.g.
                    // 60 degrees ends at (width × 30/45 ≈ 0.67 × width, height).
                    bgPaint.setShader(
                            new LinearGradient(
                                    0,
                                    0,
                                    getWidth() * ((90-widgetDescriptor.getGradientAngle())/45f),
                                    getHeight(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor2(),
                                    Shader.TileMode.MIRROR
                            ));
                }
                else if ( widgetDescriptor.getGradientAngle() <= 135 ) {
                    // From 90 to 135 degrees the start point moves along the top edge and the end
                    // is the bottom-left corner, e.g. 120 degrees starts at (width × 30/45, 0).
                    bgPaint.setShader(
                            new LinearGradient(
                                    getWidth() * ((widgetDescriptor.getGradientAngle()-90)/45f),
                                    0,
                                    0,
                                    getHeight(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor2(),
                                    Shader.TileMode.MIRROR
                            ));
                }
                else {
                    // Above 135 degrees the start point moves down the right edge toward the
                    // bottom-left end, e.g. 160 degrees starts at (width, height × 25/45).
                    bgPaint.setShader(
                            new LinearGradient(
                                    getWidth(),
                                    getHeight() * ((widgetDescriptor.getGradientAngle()-135)/45f),
                                    0,
                                    getHeight(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor(),
                                    ((int)(widgetDescriptor.getBackgroundAlpha() * 2.55))<< 24 | widgetDescriptor.getBackgroundColor2(),
                                    Shader.TileMode.MIRROR
                            ));
                }
            }
            // The background is painted before super.onDraw so it sits beneath anything the layout
            // draws.
            if( widgetDescriptor.getCornerRadius() > 0 )
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, bgPaint);
            else
                canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        }

        super.onDraw(canvas);

        // The border is painted after super.onDraw so it lies on top of the fill.
        if( widgetDescriptor != null && widgetDescriptor.getBorderWidth() > 0 ) {
            if( widgetDescriptor.getCornerRadius() > 0 ) {
                // A stroke is centered on the rectangle edge, so half of it lies outside the view.
                // Where the platform allows it, the clip is grown by the scaled border width on each
                // side and replaces the current clip so that outer half is not cut off.
                if (Build.VERSION.SDK_INT < 28) {
                    Rect rect = canvas.getClipBounds();
                    rect.inset((int)(widgetDescriptor.getBorderWidth() * -1 * currentPageRatio), (int)(widgetDescriptor.getBorderWidth() * -1 * currentPageRatio));
                    canvas.clipRect(rect, Region.Op.REPLACE);
                }
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), widgetDescriptor.getCornerRadius() * currentPageRatio, widgetDescriptor.getCornerRadius() * currentPageRatio, strokePaint);
            }
            else
                canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs the same permission and state passes that attach and update use, in the same order:
        // activation before stateManagement.
        authorizationManagement();
        stateActivationManagement();
        stateManagement();

        // Refreshes only if attach and layout have already happened; otherwise onAttachedToWindow
        // or the layout listener will do it later.
        if( isAttachedToWindow && isLayoutDrawn ) {
            refreshUI();
        }
    }

    @Override
    public abstract void refreshUI();

    @Override
    public StateHolder getStateHolder() {
        return null; // can be overridden by child if needed
    }

    @Override
    public void stateActivationManagement() {
        // Marks every device state that passes the filter as active.
        if( device != null
            && device.getStates() != null ) {

            Set set = device.getStates().entrySet();
            Iterator i = set.iterator();
            while( i.hasNext() ) {

                Map.Entry entry = (Map.Entry) i.next();
                StateDescriptor stateDescriptor = (StateDescriptor) entry.getValue();
                if( stateDescriptor != null
                    && stateDescriptor.getState_clsid_cdata() != null
                    && (this.filterStateList == null ||
                        ( stateDescriptor.getState_clsid() != null
                        && this.filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1 ))) {

                    stateDescriptor.setActive();
                }
            }
        }
    }

    @Override
    public void observerManagement(final boolean add) {
        // Registers or unregisters this view on each filtered state, so state changes reach
        // update; add and remove calls must be paired to avoid stale observers.
        if( device != null
                && device.getStates() != null ) {

            Set set = device.getStates().entrySet();
            Iterator i = set.iterator();
            while( i.hasNext() ) {

                Map.Entry entry = (Map.Entry) i.next();
                StateDescriptor stateDescriptor = (StateDescriptor) entry.getValue();
                if( stateDescriptor != null
                    && stateDescriptor.getState_clsid_cdata() != null
                    && (this.filterStateList == null ||
                        ( stateDescriptor.getState_clsid() != null
                        && this.filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1 ))) {

                    if( add )
                        stateDescriptor.addObserver(this);
                    else
                        stateDescriptor.deleteObserver(this);
                }
            }
        }
    }

    @Override
    public void stateForceActivationManagement(final boolean forceActive) {
        // Forced activation is a static-page feature; other pages leave the states' forced-active
        // count untouched.
        if( !isPageStatic )
            return;

        if( device != null
                && device.getStates() != null ) {

            Set set = device.getStates().entrySet();
            Iterator i = set.iterator();
            while( i.hasNext() ) {

                Map.Entry entry = (Map.Entry) i.next();
                StateDescriptor stateDescriptor = (StateDescriptor) entry.getValue();
                if( stateDescriptor != null
                    && stateDescriptor.getState_clsid_cdata() != null
                    && (this.filterStateList == null ||
                        ( stateDescriptor.getState_clsid() != null
                        && this.filterStateList.indexOf(stateDescriptor.getState_clsid()) != -1 ))) {

                    // Called with true on attach and false on detach, so each add has a matching
                    // remove.
                    if( forceActive )
                        stateDescriptor.addForcedActive();
                    else
                        stateDescriptor.removeForcedActive();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Observers are registered before the layout check, so a change may reach update early;
        // update ignores it until isLayoutDrawn is true.
        observerManagement(true);
        stateForceActivationManagement(true);
        super.onAttachedToWindow();

        isAttachedToWindow = true;
        // A zero height means the view has not been laid out, so the first refresh waits for a
        // global layout pass.
        if( this.getHeight() == 0 ) {

            isLayoutDrawn = false;

            final ViewTreeObserver observer = this.getViewTreeObserver();
            if( observer.isAlive() ) {
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The flag is set before update is called, since update returns without
                        // refreshing while it is false.
                        isLayoutDrawn = true;

                        ViewTreeObserver currentObserver = getViewTreeObserver();
                        // Before API 16 the removal method had the older name
                        // removeGlobalOnLayoutListener; removing the listener makes it fire once.
                        if (Build.VERSION.SDK_INT >= 16) {
                            currentObserver.removeOnGlobalLayoutListener(this);
                        } else {
                            currentObserver.removeGlobalOnLayoutListener(this);
                        }

                        update(null, null);
                    }
                };
                observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        }
        else {
            // The view already has a size, so it can refresh right away.
            isLayoutDrawn = true;

            if( isAttachedToWindow && isLayoutDrawn ) {
                refreshUI();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Observers are dropped before the flag is cleared, so no notification arrives for a
        // detached view.
        observerManagement(false);
        stateForceActivationManagement(false);
        isAttachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if( isAttachedToWindow && isLayoutDrawn ) {
            // Notifications can come from any thread that changes a state; UI work runs directly
            // on the main thread and is posted to it otherwise.
            if( Looper.getMainLooper().getThread() == Thread.currentThread() ) {
                stateManagement();
                refreshUI();
            }
            else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            stateManagement();
                            refreshUI();
                        }
                        catch (Exception e) {
                            // An exception in the posted task is printed and swallowed so it does
                            // not crash the main thread's loop.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pause() {
        // Only stops listening; attach flags and forced activation stay as they are until awake or
        // detach.
        observerManagement(false);
    }

    @Override
    public void awake() {
        observerManagement(true);
        // Re-registers and refreshes at once so changes missed while paused are shown.
        update(null, null);
    }

    @Override
    public void widgetBaseChanged() {
        // Unregisters observers while the descriptor's settings are reloaded and registers again
        // via awake.
        pause();

        boolean isBorderOrBackgroundExist = widgetDescriptor != null && (widgetDescriptor.getBorderWidth() != 0 || widgetDescriptor.getBackgroundAlpha() != 0);
        // Unlike the constructor, this can also turn drawing back off when border and background
        // are both gone.
        setWillNotDraw(!isBorderOrBackgroundExist);

        loadProperties();

        awake();

        // Repaints with the new paints, and requestLayout plus forceLayout make the next pass
        // measure again for any size-related change.
        invalidate();
        requestLayout();
        forceLayout();
    }

    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs args) {
        // Passes the arguments to ExecuteOneActionRequest.executeAsync without waiting for a
        // result.
        ExecuteOneActionRequest.executeAsync(args);
    }
}
