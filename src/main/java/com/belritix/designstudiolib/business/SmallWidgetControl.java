/*
 * Abstract base for a popup control bound to one device: it registers as an observer on the
 * device's state descriptors, asks the subclass to build customView, and adds that view to the
 * current page with a circular reveal. Subclasses supply createSubView, refreshUI and
 * getActionPermHolder, and may override getStateHolder to filter which states are observed and to
 * apply state rules. State changes arrive in update, which reruns state and permission handling
 * and refreshUI on the main thread. Each sent action restarts the optional auto-close timer, and
 * destroyView removes the observers and drops the activity, page and widget references.
 */
package com.belritix.designstudiolib.business;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.fragments.Page;
import com.belritix.designstudiolib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.helpers.DimensionHelper;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public abstract class SmallWidgetControl implements Observer {

    /**
     * Offset in dp subtracted from the widget's horizontal centre when computing the popup x, both
     * in getPositionCustom and in the scroll listener.
     */
    protected final static int positionX_general = 105;

    /**
     * setTimer treats its argument as milliseconds, so 60 * 60 gives a 3600 ms (3.6 s) auto-close
     * delay.
     */
    public static final int SHORT_DISPLAY_TIMER = 60 * 60;
    /**
     * Read as milliseconds by setTimer, this is 15 000 ms, i.e. 15 s.
     */
    public static final int LONG_DISPLAY_TIMER = 15 * 1000;

    /**
     * Pending auto-close task; null when none is scheduled, and reset to null by stopTimer.
     */
    private ScheduledFuture<Void> scheduledTimerFuture;

    /**
     * A fresh Timer and task are created for each delayed refresh, and both are cancelled before
     * rescheduling and on close, so at most one delayed refresh is pending.
     */
    private Timer refreshUILaterTimer;
    private TimerTask refreshUILaterTimerTask;

    public SmallWidgetDisp getSmallWidget() {
        return smallWidget;
    }

    /**
     * Set only by the device-only constructor; otherwise getDevice falls back to the widget's
     * device.
     */
    protected DeviceDescriptor device = null;
    /**
     * Prefers the explicit device, then the widget's device, and returns null when neither exists.
     */
    public DeviceDescriptor getDevice() {
        if (device != null)
            return device;
        if (smallWidget != null)
            return smallWidget.getDevice();
        return null;
    }

    /**
     * Built by the subclass in createSubView; while it is null, addView, the phone styling and the
     * timer-driven close do nothing.
     */
    protected View customView = null;
    /**
     * Extra horizontal pixel shift added to every computed x; it persists once set by the
     * two-argument getPositionCustom.
     */
    protected int xDelta = 0;

    protected Project activity;
    protected Page currentPage;
    protected SmallWidgetDisp smallWidget;

    /**
     * When false, setTimer schedules nothing, so the popup stays open until closed explicitly.
     */
    protected boolean enableTimer;

    /**
     * Both protocol flags are derived once by checkDeviceProtocol from the classes of the device's
     * states.
     */
    protected boolean isBticino = false;
    protected boolean isX3d = false;
    /**
     * When false, initView and destroyView skip observer registration and removal.
     */
    protected boolean loadDeviceStates = true;

    /**
     * Set when the popup has to be placed below the widget; it moves the reveal origin from the
     * bottom edge to the top edge.
     */
    private boolean inverse = false;
    /**
     * Incremented by every setTimer call; a scheduled close acts only if its ticket is still the
     * latest one.
     */
    private int currentTicket = 0;

    /**
     * Scroll view holding the widget; when present, positions subtract its scroll offset and a
     * scroll listener keeps the popup aligned.
     */
    protected ScrollViewWithOnScroll hsv;

    /**
     * Looked up lazily from customView in refreshUIControls.
     */
    private View container_principal;

    /**
     * Device-only constructor: there is no widget or scroll view, and the timer is off; device is
     * assigned before checkDeviceProtocol because that method reads getDevice.
     */
    public SmallWidgetControl(Project activity, DeviceDescriptor device){
        this.activity = activity;
        this.currentPage = activity.getCurrentFragment();
        this.device = device;
        this.enableTimer = false;
        this.loadDeviceStates = true;
        checkDeviceProtocol();
    }

    /**
     * Widget-based constructor; the device comes from smallWidget through getDevice.
     */
    public SmallWidgetControl(Project activity, ScrollViewWithOnScroll hsv, SmallWidgetDisp smallWidget,
                              boolean enableTimer, boolean loadDeviceStates){
        this.activity = activity;
        this.currentPage = activity.getCurrentFragment();
        this.hsv = hsv;
        this.smallWidget = smallWidget;
        this.enableTimer = enableTimer;
        this.loadDeviceStates = loadDeviceStates;
        checkDeviceProtocol();
    }

    public SmallWidgetControl(Project activity, ScrollViewWithOnScroll hsv, SmallWidgetDisp smallWidget,
                              boolean enableTimer) {
        this(activity, hsv, smallWidget, enableTimer, true);
    }
    /**
     * Scans the states in map order: THERMOSTAT_FUNCTION sets isBticino and stops, any setpoint or
     * THERMOSTAT class sets isX3d, and HEATMODE clears isX3d and stops. For example, states
     * SETPOINT_TEMPERATURE then HEATMODE leave isX3d false, so the outcome depends on the order in
     * which the entries are visited.
     */
    private void checkDeviceProtocol(){
        //Is Bticino
        if (getDevice() == null || getDevice().getStates() == null)
            return;

        // getStates is cast because the map is used with String keys and StateDescriptor values.
        for (Map.Entry<String, StateDescriptor> entry : ((Map<String, StateDescriptor>) getDevice().getStates()).entrySet())
        {
            if (entry.getValue() == null)
                continue;

            if(!isBticino) {
                if (entry.getValue().getState_clsid() == DeviceStateEnum.THERMOSTAT_FUNCTION) {
                    isBticino = true;
                    break;
                }
            }
            if (!isX3d) {
                if (entry.getValue().getState_clsid() == DeviceStateEnum.SETPOINT_TEMPERATURE
                  || entry.getValue().getState_clsid() == DeviceStateEnum.SETPOINT_6POS
                  || entry.getValue().getState_clsid() == DeviceStateEnum.SETPOINT_5POS
                  || entry.getValue().getState_clsid() == DeviceStateEnum.SETPOINT_3POS
                  || entry.getValue().getState_clsid() == DeviceStateEnum.THERMOSTAT){
                    isX3d = true;
                }
            }
            if(entry.getValue().getState_clsid() == DeviceStateEnum.HEATMODE){
                isX3d = false;
                break;
            }
        }
    }

    protected abstract void createSubView();

    /**
     * The default null means every state is observed and no state rules run.
     */
    protected StateHolder getStateHolder(){
        return null;
    }

    protected abstract ActionPermHolder getActionPermHolder();

    /**
     * Returns the holder's verdict, which also takes the demo-session flag into account, and false
     * when there is no holder or device; update reapplies the controls only on true.
     */
    protected boolean authorizationManagement(){
        if (getActionPermHolder() != null && getDevice() != null)
            return getActionPermHolder().authorizationManagement(getDevice(), Session.getInstance().isDemo());
        return false;
    }

    protected void stateManagement(){
        if (getStateHolder() != null && getDevice() != null)
            getStateHolder().stateManagement(getDevice());
    }

    protected abstract void refreshUI();

    /**
     * Defaults the delay to 3000 ms.
     */
    protected void refreshUILater() {
        refreshUILater(3 * 1000);
    }

    /**
     * The task runs on the Timer's own thread and calls update(null, null), which hands the work
     * to the main thread.
     */
    protected void refreshUILater(long delay) {
        if (refreshUILaterTimer != null)
            refreshUILaterTimer.cancel();

        if (refreshUILaterTimerTask != null)
            refreshUILaterTimerTask.cancel();

        // A new Timer is needed because a cancelled java.util.Timer cannot schedule further tasks.
        refreshUILaterTimer = new Timer();

        refreshUILaterTimerTask = new TimerTask() {
            public void run() {
                update(null, null);
            }
        };

        refreshUILaterTimer.schedule(refreshUILaterTimerTask, delay);
    }

    protected void refreshUIControls(){
        if(container_principal == null && customView != null)
            container_principal = customView.findViewById(R.id.container_principal);

        // The touch listener returns true, so every touch on the container is consumed there.
        if(container_principal != null) {
            container_principal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            container_principal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (hsv != null)
            setScrollListener();
    }

    /**
     * Order matters: observers are registered first; then, only if the widget reports no error,
     * permissions and state are applied, the subclass builds customView, controls and UI are
     * refreshed, phone styling is applied, the timer is armed and the view is added. On error the
     * observers stay registered but nothing is shown.
     */
    public void initView(){
        if (loadDeviceStates && getDevice() != null && getDevice().getStates() != null)
            for (Map.Entry<String, StateDescriptor> entry : ((Map<String, StateDescriptor>) getDevice().getStates()).entrySet())
            {
                // A state is observed when there is no holder, no filter list, or its class is in
                // the list; destroyView uses the same test so that each observer added here is
                // removed.
                if (entry.getValue() != null && (getStateHolder() == null ||
                  getStateHolder().getFilterStateList() == null ||
                  getStateHolder().getFilterStateList().indexOf(entry.getValue().getState_clsid()) != -1))
                    entry.getValue().addObserver(this);
            }

        if(!hasError()) {
            authorizationManagement();
            stateManagement();
            createSubView();

            refreshUIControls();
            refreshUI();

            // Phones get a 16 dp elevation (API 21 and up) and a dark grey rectangle with 2 dp
            // rounded corners; the eight radii are x/y pairs for the four corners.
            if (activity.isPhoneDevice() && customView != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    customView.setElevation(DimensionHelper.convertOneDpToPixel(16, activity));

                if (container_principal != null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    float round = DimensionHelper.convertOneDpToPixel(2, activity);
                    gd.setCornerRadii(new float[]{
                      round, round,
                      round, round,
                      round, round,
                      round, round });
                    gd.setColor(Color.argb(255, 66, 66, 66));
                    container_principal.setBackground(gd);
                }
            }

            // Arms the close timer before the view is added; this does nothing unless enableTimer
            // is set.
            setTimer(SHORT_DISPLAY_TIMER);
            addView();
        }
    }
    /**
     * Stops the timer first so that no close fires mid-teardown, and nulls activity so that later
     * update calls return early.
     */
    public void destroyView(){
        stopTimer();
        if (loadDeviceStates && getDevice() != null && getDevice().getStates() != null)
            for (Map.Entry<String, StateDescriptor> entry : ((Map<String, StateDescriptor>) getDevice().getStates()).entrySet())
            {
                if (entry.getValue() != null && (getStateHolder() == null ||
                  getStateHolder().getFilterStateList() == null ||
                  getStateHolder().getFilterStateList().indexOf(entry.getValue().getState_clsid()) != -1))
                    entry.getValue().deleteObserver(this);
            }
        activity = null;
        currentPage = null;
        // The widget's lock mode is released before the reference is dropped.
        if(smallWidget != null)
            smallWidget.disableLockMode();
        smallWidget = null;
    }

    /**
     * All executeAction overloads funnel into the String-based version at the end; numeric values
     * become strings via String.valueOf, e.g. 21.5 becomes "21.5".
     */
    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe) {
        executeAction(dae, dpe, null, 0);
    }

    protected void executeActionFor(final DeviceActionEnum dae, final DevicePropertyEnum dpe, String deviceKey) {
        executeAction(dae, dpe, null, 0, deviceKey);
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final int value) {
        executeAction(dae, dpe, pve, value, getDevice().getDevice_key());
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final int value, String deviceKey) {
        executeAction(dae, dpe, pve, String.valueOf(value), deviceKey);
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final double value) {
        executeAction(dae, dpe, pve, value, getDevice().getDevice_key());
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final double value, String deviceKey) {
        executeAction(dae, dpe, pve, String.valueOf(value), deviceKey);
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final String value) {
        executeAction(dae, dpe, pve, value, getDevice().getDevice_key());
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final PropertyValueEnum pve, final String value, String deviceKey) {
        // Wraps a single name/value pair, e.g. pve X and value "1" give
        // <args><arg><name>X</name><value>1</value></arg></args>; if either is null, no args are
        // sent.
        executeAction(dae, dpe, pve != null && value != null ? "<args><arg><name>" + pve.toString() + "</name><value>" + value + "</value></arg></args>" : null, deviceKey);
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final String args) {
        executeAction(dae, dpe, args, getDevice().getDevice_key());
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final String args, String deviceKey) {
        executeAction(dae, dpe, args, deviceKey, 0);
    }

    protected void executeAction(final DeviceActionEnum dae, final DevicePropertyEnum dpe, final String args, String deviceKey, final int pin) {
        // Enums are turned into strings with toString; a null enum stays null, so the final
        // overload drops the call.
        executeAction(dae == null ? null : dae.toString(), dpe == null ? null : dpe.toString(), args, deviceKey, pin);
    }

    /**
     * Sends nothing if the action, target or device key is null; otherwise it restarts the
     * auto-close countdown so the popup stays open for another 3.6 s, and the request is sent
     * asynchronously.
     */
    protected void executeAction(final String action, final String execute_on, final String args, String deviceKey, final int pin) {
        if(action == null || execute_on == null || deviceKey == null)
            return;

        refreshTimer(SHORT_DISPLAY_TIMER);
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(deviceKey, execute_on, action, pin, args));
    }


    /**
     * Registers the view with the page first and then arms the reveal, which waits for the first
     * layout.
     */
    protected void addView(){
        if(customView != null && currentPage != null) {
            currentPage.addActionView(customView, this);

            setAnimationOpen();
        }
    }
    /**
     * Asks the page to remove this control only while a container_principal view is found in the
     * activity.
     */
    protected void removeView(){
        if(activity.findViewById(R.id.container_principal) != null && currentPage != null)
            currentPage.removeActionView(this);
    }

    /**
     * Waits for the first layout with a non-zero width and removes the listener so the reveal runs
     * once. On API 21 and up it reveals from the bottom centre (top centre when inverse) out to
     * the larger side over 150 ms; e.g. a 420x300 view reveals from (210, 300) with radius 420.
     */
    private void setAnimationOpen() {
        ViewTreeObserver vto = customView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(customView.getWidth() == 0)
                        return;

                    ViewTreeObserver obs = customView.getViewTreeObserver();

                    // Before API 16 only the older, differently named removal method exists.
                    if (Build.VERSION.SDK_INT >= 16)
                        obs.removeOnGlobalLayoutListener(this);
                    else
                        obs.removeGlobalOnLayoutListener(this);

                    if (Build.VERSION.SDK_INT >= 21) {
                        // get the center for the clipping circle
                        int cx = customView.getWidth() / 2;
                        int cy = inverse ? 0 : customView.getHeight();

                        // get the final radius for the clipping circle
                        int finalRadius = Math.max(customView.getWidth(), customView.getHeight());

                        // create the animator for this view
                        Animator anim =
                          ViewAnimationUtils.createCircularReveal(customView, cx, cy, 0, finalRadius);

                        anim.setDuration(150);

                        anim.start();
                    }
                }
            });
        }
    }

    /**
     * Cancels any delayed refresh; if the page reports that it did not remove this control,
     * destroyView runs directly. After destroyView, currentPage is null, so this does nothing.
     */
    protected void setAnimationClose() {
        if (refreshUILaterTimer != null)
            refreshUILaterTimer.cancel();
        if (refreshUILaterTimerTask != null)
            refreshUILaterTimerTask.cancel();
        if (currentPage != null) {
            if (!currentPage.removeActionView(this))
                destroyView();
        }
    }

    /**
     * Does not cancel an earlier future; a superseded run sees a stale ticket and returns. For
     * example, after tickets 1 and 2 are issued, run 1 finds currentTicket == 2 and exits. The
     * close itself is posted to the UI thread and rechecks enableTimer and customView. Returns
     * whether anything was scheduled.
     */
    protected boolean setTimer(int timer) {
        if (enableTimer) {
            final int ticket = ++currentTicket;
            scheduledTimerFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    if (ticket != currentTicket)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!enableTimer || customView == null)
                                return;
                            setAnimationClose();
                        }
                    });
                }
            }, timer, TimeUnit.MILLISECONDS);
            return true;
        }
        return false;
    }

    /**
     * Cancels any pending close and, when enabled, arms a new one; returns enableTimer.
     */
    protected boolean refreshTimer(int timer) {
        stopTimer();
        if (enableTimer) {
            setTimer(timer);
            return true;
        }
        return false;
    }

    /**
     * cancel(true) may interrupt a running task, and purge removes the cancelled entry from the
     * executor's queue; returns whether a timer was pending.
     */
    protected boolean stopTimer() {
        if (scheduledTimerFuture != null) {
            scheduledTimerFuture.cancel(true);
            scheduledTimerFuture = null;

            ScheduledThreadPoolExecutor2.getInstance().purge();

            return true;
        }
        return false;
    }

    /**
     * Switches the auto-close timer: off stops a pending close, on arms a new one.
     */
    public void setEnableTimer(boolean enableTimer) {
        this.enableTimer = enableTimer;
        refreshTimer(SHORT_DISPLAY_TIMER);
    }

    public void closeNow() {
        setAnimationClose();
    }

    /**
     * Stores delta in xDelta, where it stays for later positioning and scrolling.
     */
    protected Point getPositionCustom(int delta, int heightDp) {
        xDelta = delta;
        return getPositionCustom(heightDp);
    }

    /**
     * On phones the popup is centred on screen as a 210 dp wide, heightDp tall box; e.g. width
     * 1080 px with 210 dp = 630 px gives x = 225 + xDelta.
     */
    protected Point getPositionCustom(int heightDp) {
        int x, y;
        if (activity.isPhoneDevice()) {
            x = ((activity.getResources().getDisplayMetrics().widthPixels - DimensionHelper.convertOneDpToPixel(210, activity)) / 2)
              + xDelta;

            y = ((activity.getResources().getDisplayMetrics().heightPixels - DimensionHelper.convertOneDpToPixel(heightDp, activity)) / 2);
        }
        else {
            // Inside a scroll view, x follows the widget's on-screen centre minus the scroll
            // offset, and y puts the popup heightDp above the scroll view.
            if(hsv != null) {
                int positionX = smallWidget.getWidth() / 2;
                x = (int) (hsv.getX() + ((View) hsv.getParent()).getX() + smallWidget.getX() - hsv.getScrollX()
                  + positionX - DimensionHelper.convertOneDpToPixel(positionX_general, activity) + xDelta);

                y = (int) (hsv.getY() + ((View) hsv.getParent()).getY() - DimensionHelper.convertOneDpToPixel(heightDp, activity));
            }
            else {
                int positionX = smallWidget.getWidth() / 2;

                x = (int) (smallWidget.getX() + positionX
                  - DimensionHelper.convertOneDpToPixel(positionX_general, activity) + xDelta);

                // Uses the visible top of the scaled widget; e.g. y 400, height 200 and scaleY 0.5
                // give a top of 450, and 300 px of popup height gives y = 150.
                y = (int) (smallWidget.getY() + smallWidget.getHeight() / 2
                  - smallWidget.getScaleY() * smallWidget.getHeight() / 2
                  - DimensionHelper.convertOneDpToPixel(heightDp, activity));

                // When there is no room above, the popup goes 1 dp below the widget's visible
                // bottom, and inverse flips the reveal origin.
                if (y < 0) {
                    inverse = true;
                    y = (int) (smallWidget.getY() + smallWidget.getHeight() / 2
                      + smallWidget.getScaleY() * smallWidget.getHeight() / 2
                      + DimensionHelper.convertOneDpToPixel(1, activity));
                }
            }
        }
        return new Point(x, y);
    }

    protected boolean hasError(){
        if(smallWidget != null)
            return smallWidget.hasError();
        return false;
    }

    /**
     * Uses the same x formula as getPositionCustom, with the reported offset l in place of
     * getScrollX.
     */
    protected void setScrollListener() {
        if (hsv != null) {
            hsv.setOnScrollListener(new ScrollViewWithOnScroll.OnScrollListener() {
                public void onScroll(final int l) {
                    // The listener can outlive destroyView, which nulls these references.
                    if (null == customView || null == smallWidget || null == activity)
                        return;
                    int positionX = smallWidget.getWidth() / 2;
                    customView.setX(hsv.getX() + ((View) hsv.getParent()).getX() + smallWidget.getX() - l
                      + positionX - DimensionHelper.convertOneDpToPixel(positionX_general, activity) + xDelta);
                }
            });
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void gestureListener(View view, final TextView textView) {
    }

    /**
     * Called by observed states and by refreshUILater with null arguments, which are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        // activity is null after destroyView, so late notifications are dropped.
        if (activity == null)
            return;

        // Si je veux que cela fonctionne, cela doit se situer forcement sous le UI Thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            stateManagement();
            // The controls are re-applied only when authorization returns true; refreshUI runs
            // either way.
            if (authorizationManagement())
                refreshUIControls();
            refreshUI();
        }
        else {
            // Notifications from other threads, such as the refresh Timer, are posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stateManagement();
                    if (authorizationManagement())
                        refreshUIControls();
                    refreshUI();
                }
            });
        }
    }
}
