/*
 * Shows one home-automation device as a small card widget that repaints itself whenever one of the
 * device's observed StateDescriptor objects changes. After inflation, and again on attach, awake
 * and state updates, the same sequence runs: authorization check, state-holder processing,
 * subclass state initialisation, click listener setup, then background, label colour and battery
 * icon repaint. Attaching registers the widget as observer of the device's filtered states (and
 * forces them active on static pages); detaching undoes both. A tap opens the device's remote page
 * or a small control panel; a long press toggles a lock icon and the control timer. Subclasses
 * supply the permission holder, the state initialisers and optional custom click handling.
 */
package com.belritix.designstudiolib.business;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.async.LoadDeviceRemotePage;
import com.belritix.designstudiolib.business.factory.SmallControlViewInflater;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.DimensionHelper;
import com.belritix.helpers.PictureHelper;

import data.Session;

import holders.ActionPermHolder;
import holders.StateHolder;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import model.device.BatteryLevelEnum;
import model.device.DeviceCategoryEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Abstract base card; subclasses must implement getActionPermHolder, initOneState and
 * initStateValue, and may override getStateHolder and the two custom-listener hooks.
 */
public abstract class SmallWidgetDisp extends RelativeLayout implements Observer, IWidget {
    protected Context context;

    //DATA
    protected final boolean isPageStatic;
    /**
     * May be null; every lifecycle step guards on it, and with a null device onFinishInflate skips
     * all setup.
     */
    protected DeviceDescriptor device;
    /**
     * When non-null, its text colour, background alpha/colour and border drive refreshUI; when
     * null, the phone layout gets the dark grey card with margins and elevation.
     */
    protected WidgetDescriptor widgetDescriptor;
    /**
     * Toggled by long press, cleared by a normal tap; mirrors the visibility of the lock icon.
     */
    protected Boolean isLocked = false;
    /**
     * Set only through setErrorMode/setNormalMode; while true, refreshUI paints the red card and
     * taps and long presses do nothing.
     */
    private boolean hasError = false;

    //GRAPHIC
    private final Paint paint = new Paint();

    //UI
    private ImageView ivLock;
    /**
     * Battery indicator; may be null when the inflated layout lacks it, and refreshUI then leaves
     * battery handling alone.
     */
    protected ImageView ivBatteryLow;
    protected ImageView ivMask;
    protected ViewGroup rlStateIconContainer;
    protected ViewGroup rlStateLabelContainer;
    protected ImageView ivWidgetState;
    protected TextView tvWidgetLabel;
    protected ViewGroup vgWidgetSmall;
    /**
     * Looked up in onFinishInflate; other UI fields below are left for subclasses to assign.
     */
    protected View vForeground;
    protected TextView tvWidgetMainStateLabel;
    protected TextView tvWidgetSubStateLabel;


    //DIVERS
    protected List<DeviceStateEnum> filterStateList = null;
    /**
     * Same object as context, kept with its concrete type for fragment, device-class and
     * picture-loading calls.
     */
    private final Project project;
    /**
     * These brand flags stay false unless a subclass assigns them; this class only exposes them
     * through getters.
     */
    protected boolean isX3d = false;
    protected boolean isNest = false;
    protected boolean isZwave = false;
    protected boolean isBticino = false;
    protected boolean isNetatmo = false;

    //TMP
    private int currentBackgroundResId = 0;

    /**
     * Starts with the grey card background; refreshUI may replace it once the widget is inflated
     * and attached.
     */
    public SmallWidgetDisp(Project context, DeviceDescriptor _device, WidgetDescriptor widgetDescriptor, boolean _isPageStatic) {
        super(context);
        setBackgroundResource(R.drawable.widget_deft_background_grey_card);
        this.project = context;
        this.context = context;
        this.device = _device;
        this.widgetDescriptor = widgetDescriptor;
        this.isPageStatic = _isPageStatic;
    }

    public DeviceDescriptor getDevice() {
        return device;
    }
    /**
     * Returns null instead of throwing when no device is bound.
     */
    public DeviceTypeEnum getDeviceType() {
        return device != null ? device.getDevc_clsid() : null;
    }
    public boolean getIsX3d() { return isX3d; }
    public boolean getIsNest() { return isNest; }
    public boolean getIsZWave() { return isZwave; }
    public boolean getIsBiticino() { return isBticino; }
    public boolean getIsNetatmo() { return isNetatmo; }

    /**
     * Flips the lock flag and shows or hides the lock icon to match; the icon is only touched
     * after onFinishInflate has found it.
     */
    public void toggleLockMode() {
        synchronized(isLocked) {
            isLocked = !isLocked;
            if (ivLock != null) {
                ivLock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * Forces the unlocked state, used before a normal tap opens a fresh control panel.
     */
    public void disableLockMode() {
        synchronized(isLocked) {
            isLocked = false;
            if (ivLock != null) {
                ivLock.setVisibility(View.GONE);
            }
        }
    }


    public boolean lockModeDisplayed() {
        synchronized (isLocked) {
            return isLocked;
        }
    }


    public boolean hasError() { return hasError; }

    /**
     * Finds the child views, then runs the full initialisation sequence; the two UI refresh calls
     * must run on the main thread, so they are posted to the main looper when inflation happens
     * elsewhere.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Background and layout changes in refreshUI are applied to the widget itself through this
        // alias.
        vgWidgetSmall = this;

        ivLock = (ImageView) findViewById(R.id.ivRoomObjectLock);
        ivBatteryLow = (ImageView) findViewById(R.id.ivBatteryLow);

        vForeground = findViewById(R.id.vForeground);

        tvWidgetLabel = (TextView) findViewById(R.id.tvWidgetLabel);
        // Layouts use one of two label ids; the second is the fallback when the first is absent.
        if (tvWidgetLabel ==  null) {
            tvWidgetLabel = (TextView) findViewById(R.id.tvRoomObjectName);
        }

        if (device != null) {
            authorizationManagement();
            stateActivationManagement();
            stateManagement();
            initStateValue();
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                refreshUIControls();
                refreshUI();
            }
            else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIControls();
                        refreshUI();
                    }
                });
            }
        }
    }

    /**
     * Marks the device's states as active, using the same filter as observerManagement: a state
     * qualifies only if it and its cdata class id are non-null and its class id appears in
     * filterStateList and in the state holder's filter list, where a null list accepts every
     * state.
     */
    public void stateActivationManagement() {
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> stateKV : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor state = stateKV.getValue();
                if (state != null  && state.getState_clsid_cdata() != null) {
                    // Example: with filterStateList holding only one state class, a state of any
                    // other class is skipped here even if the holder's list would accept it.
                    if (filterStateList == null || (state.getState_clsid() != null && filterStateList.indexOf(state.getState_clsid()) != -1)) {
                        if (getStateHolder() == null || getStateHolder().getFilterStateList() == null || (state.getState_clsid() != null && getStateHolder().getFilterStateList().indexOf(state.getState_clsid()) != -1)) {
                            state.setActive();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds (true) or removes (false) this widget as observer of each state that passes the shared
     * filter, so update() only fires for states the widget displays.
     */
    public void observerManagement(boolean _add) {
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> stateKV : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor state = stateKV.getValue();
                if (state != null  && state.getState_clsid_cdata() != null) {
                    if (filterStateList == null || (state.getState_clsid() != null && filterStateList.indexOf(state.getState_clsid()) != -1)) {
                        if (getStateHolder() == null || getStateHolder().getFilterStateList() == null || (state.getState_clsid() != null && getStateHolder().getFilterStateList().indexOf(state.getState_clsid()) != -1)) {
                            if (_add) {
                                state.addObserver(this);
                            } else {
                                state.deleteObserver(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds or removes a forced-active mark on the filtered states, but only for widgets on a
     * static page; on other pages it returns without touching any state.
     */
    public void stateForceActivationManagement(boolean _add) {
        if (!isPageStatic) {
            return;
        }
        if (device != null && device.getStates() != null) {
            for (Map.Entry<String, StateDescriptor> stateKV : ((Map<String, StateDescriptor>) device.getStates()).entrySet()) {
                StateDescriptor state = stateKV.getValue();
                if (state != null  && state.getState_clsid_cdata() != null) {
                    if (filterStateList == null || (state.getState_clsid() != null && filterStateList.indexOf(state.getState_clsid()) != -1)) {
                        if (getStateHolder() == null || getStateHolder().getFilterStateList() == null || (state.getState_clsid() != null && getStateHolder().getFilterStateList().indexOf(state.getState_clsid()) != -1)) {
                            if (_add) {
                                state.addForcedActive();
                            } else {
                                state.removeForcedActive();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Subscribes to state changes before the view is attached, then sets the label and picture and
     * runs the full refresh so the card reflects current state at once.
     */
    @Override
    protected void onAttachedToWindow() {
        observerManagement(true);
        stateForceActivationManagement(true);

        super.onAttachedToWindow();

        if (device != null) {
            if (tvWidgetLabel != null) {
                tvWidgetLabel.setText(device.getLabel());
            }

            // The device picture is only managed for categories and types outside this exclusion
            // list; excluded devices keep whatever the layout or subclass put there. Hygrostats
            // are the one air-treatment type that still gets a picture.
            ImageView ivRoomObjectPict = (ImageView) findViewById(R.id.ivRoomObjectPict);
            if (ivRoomObjectPict != null
                    && device.getCatg_clsid() != DeviceCategoryEnum.DETECTOR
                    && (device.getCatg_clsid() != DeviceCategoryEnum.AIR_TREATMENT || device.getDevc_clsid() == DeviceTypeEnum.HYGROSTAT)
                    && device.getCatg_clsid() != DeviceCategoryEnum.WATER_TREATMENT
                    && device.getDevc_clsid() != DeviceTypeEnum.RADIATEUR
                    && device.getDevc_clsid() != DeviceTypeEnum.SECHE_SERVIETTE
                    && device.getDevc_clsid() != DeviceTypeEnum.CHAUDIERE
                    && device.getDevc_clsid() != DeviceTypeEnum.ELECTROVANNE
                    && device.getDevc_clsid() != DeviceTypeEnum.CUMULUS
                    && device.getDevc_clsid() != DeviceTypeEnum.PLANCHER_CHAUFFANT
                    && device.getDevc_clsid() != DeviceTypeEnum.CONTRE_COURANT
                    && device.getDevc_clsid() != DeviceTypeEnum.LED_RVB
                    && device.getDevc_clsid() != DeviceTypeEnum.PHILIPS_HUE) {

                // A device with no picture key gets an empty image rather than a stale one from a
                // reused view.
                if (device.getPicture_key() == null) {
                    ivRoomObjectPict.setImageDrawable(null);
                } else {
                    PictureHelper.loadPictureFromServerByKey(project, ivRoomObjectPict, device.getPicture_key(), "BASE");
                }
            }
        }

        authorizationManagement();
        stateManagement();
        initStateValue();
        refreshUIControls();
        refreshUI();
    }

    /**
     * Mirror of onAttachedToWindow: drops the observer registration and the forced-active mark so
     * detached widgets neither receive updates nor keep states active.
     */
    @Override
    protected void onDetachedFromWindow() {
        observerManagement(false);
        stateForceActivationManagement(false);

        super.onDetachedFromWindow();
    }


    protected void setErrorMode() {
        hasError = true;
    }
    protected void setNormalMode() {
        hasError = false;
    }

    protected abstract ActionPermHolder getActionPermHolder();
    /**
     * Returns the permission holder's verdict for the current device (passing the demo flag from
     * the session), or false when there is no holder or device; update() rebuilds the listeners
     * only when this is true.
     */
    protected boolean authorizationManagement() {
        if (getActionPermHolder() != null && getDevice() != null) {
            return getActionPermHolder().authorizationManagement(getDevice(), Session.getInstance().isDemo());
        }
        return false;
    }

    /**
     * Default has no state holder, which disables the holder filter, stateManagement and the
     * battery icon; subclasses override to enable them.
     */
    protected StateHolder getStateHolder() {
        return null;
    }
    protected void stateManagement() {
        if (getStateHolder() != null && device != null) {
            getStateHolder().stateManagement(device);
        }
    }

    /**
     * Taps are ignored while the widget is in error mode.
     */
    protected boolean checkUIControlAvailable() {
        return (!hasError);
    }

    /**
     * Returning true from either hook lets a subclass take over tap or long-press handling; the
     * default handlers then return immediately.
     */
    protected boolean getCustomOnClickListenerManagement() {
        return false;
    }
    protected boolean getCustomOnLongClickListenerManagement() {
        return false;
    }

    /**
     * Installs the tap listener each time it runs, replacing any earlier one; the long-press
     * listener is only installed for devices without a remote page.
     */
    protected void refreshUIControls() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getCustomOnClickListenerManagement()) {
                    return;
                }

                if (!checkUIControlAvailable()) {
                    return;
                }

                if (getDevice() == null) {
                    return;
                }
                // A non-null page class id means the device has its own remote page; it is loaded
                // on the thread-pool executor so the tap does not block the UI thread.
                String pageCLSID = getDevice().getPageCLSID();
                if (pageCLSID != null) {
                    // device with its own remote page: load that page instead of the small control
                    LoadDeviceRemotePage loadDeviceRemotePage = new LoadDeviceRemotePage(project, device);
                    loadDeviceRemotePage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    // True when the control panel currently open belongs to this same widget; any
                    // open panel is removed first, and the panel is re-inflated only for a
                    // different widget, so tapping the same widget again just closes it.
                    boolean connecteVersionManagement = false;

                    SmallWidgetControl smallWidgetControl = project.getCurrentFragment().getCurrentSmallWidgetControl();
                    if (smallWidgetControl != null) {
                        connecteVersionManagement = (project.getCurrentFragment().getCurrentSmallWidgetControl().getSmallWidget() == SmallWidgetDisp.this);
                        project.getCurrentFragment().removeActionView(null);
                    }

                    disableLockMode();

                    // The scroll view hosting the panel is searched two and then three parents up;
                    // if neither is a ScrollViewWithOnScroll, null is passed to the inflater.
                    ScrollViewWithOnScroll extendedView = null;
                    if (v.getParent() != null && v.getParent().getParent() != null) {
                        if (v.getParent().getParent() instanceof ScrollViewWithOnScroll) {
                            extendedView = (ScrollViewWithOnScroll) v.getParent().getParent();
                        } else if (v.getParent().getParent().getParent() != null && v.getParent().getParent().getParent() instanceof ScrollViewWithOnScroll) {
                            extendedView = (ScrollViewWithOnScroll) v.getParent().getParent().getParent();
                        }
                    }

                    if (!connecteVersionManagement) {
                        SmallControlViewInflater.inflate(project, extendedView, SmallWidgetDisp.this, true);
                    }
                }
            }
        });

        if (getDevice() != null && getDevice().getPageCLSID() == null) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onLongClickManagement(v);
                }
            });
        }
    }

    /**
     * Long press toggles lock mode and always consumes the event. For a different widget it closes
     * any open panel and inflates one with the timer enabled only when unlocked; for this widget's
     * own open panel it just switches that panel's timer.
     */
    protected boolean onLongClickManagement(View v) {
        if (getCustomOnLongClickListenerManagement()) {
            return true;
        }

        if (hasError) {
            return true;
        }

        ScrollViewWithOnScroll extendedView = null;
        if (v.getParent() != null && v.getParent().getParent() != null) {
            if (v.getParent().getParent() instanceof ScrollViewWithOnScroll) {
                extendedView = (ScrollViewWithOnScroll) v.getParent().getParent();
            }
            else if (v.getParent().getParent().getParent() != null && v.getParent().getParent().getParent() instanceof ScrollViewWithOnScroll) {
                extendedView = (ScrollViewWithOnScroll)v.getParent().getParent().getParent();
            }
        }

        // Example: if the open panel belongs to this widget and it was unlocked, the toggle locks
        // it and setEnableTimer(false) is called below.
        boolean connecteVersionManagement = (project.getCurrentFragment().getCurrentSmallWidgetControl() != null && project.getCurrentFragment().getCurrentSmallWidgetControl().getSmallWidget() == this);

        toggleLockMode();
        if (!connecteVersionManagement) {
            if (project.getCurrentFragment().getCurrentSmallWidgetControl() != null) {
                project.getCurrentFragment().removeActionView(null);
            }
            SmallControlViewInflater.inflate(project, extendedView, this, !isLocked);
        }
        else {
            project.getCurrentFragment().getCurrentSmallWidgetControl().setEnableTimer(!isLocked);
        }
        return true;
    }
    /**
     * Synchronized on the widget; repaints background, label colour and battery icon from
     * hasError, widgetDescriptor, device form factor and the state holder's battery level.
     */
    protected synchronized void refreshUI() {
        if (hasError) {
            // currentBackgroundResId remembers the last applied drawable resource so an unchanged
            // red card is not set again on every update.
            if (currentBackgroundResId != R.drawable.widget_deft_background_red_card) {
                currentBackgroundResId = R.drawable.widget_deft_background_red_card;

                vgWidgetSmall.setBackgroundResource(currentBackgroundResId);
                if (tvWidgetLabel != null) {
                    tvWidgetLabel.setTextColor(Color.WHITE);
                }
            }
            // On phones, widgets without a descriptor get 4 dp margins and, from Lollipop on, 8 dp
            // elevation; missing layout params are created as GridLayout params.
            if (project.isPhoneDevice() && widgetDescriptor == null) {
                ViewGroup.MarginLayoutParams vgWidgetSmallLayoutParams = (ViewGroup.MarginLayoutParams) vgWidgetSmall.getLayoutParams();
                if (vgWidgetSmallLayoutParams == null) {
                    vgWidgetSmallLayoutParams = new GridLayout.LayoutParams();
                }
                vgWidgetSmallLayoutParams.setMargins(DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(4, context),
                        DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(4, context));
                vgWidgetSmall.setLayoutParams(vgWidgetSmallLayoutParams);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    vgWidgetSmall.setElevation(DimensionHelper.convertOneDpToPixel(8, context));
                }
            }
        } else {
            if (widgetDescriptor != null && tvWidgetLabel != null) {
                // The configured text colour is OR-ed with 0xFF000000, so the label is always
                // drawn fully opaque.
                tvWidgetLabel.setTextColor(ColorStateList.valueOf(0xFF000000 | widgetDescriptor.getTextColor()));
            }

            if (widgetDescriptor != null && (widgetDescriptor.getBackgroundAlpha() > 0 || widgetDescriptor.getBorderWidth() > 0)) {
                // A custom drawable is used, so the cached resource id is reset to make a later
                // resource background apply again.
                currentBackgroundResId = 0;

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                float radius = DimensionHelper.convertOneDpToPixel(2, context);
                gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
                if (widgetDescriptor.getBackgroundAlpha() > 0) {
                    // background alpha is a percentage, scaled to 0..255
                    int width = (int) (widgetDescriptor.getBackgroundAlpha() * 2.55);
                    // Example: a background alpha of 50 gives (int)(50 * 2.55) = 127, so the fill
                    // colour is 0x7F000000 OR-ed with the configured colour.
                    gradientDrawable.setColor((width << 24) | widgetDescriptor.getBackgroundColor());
                }
                else {
                    // Border-only descriptors fall back to the default grey fill.
                    gradientDrawable.setColor(context.getResources().getColor(R.color.widget_deft_background_grey));
                }


                if (widgetDescriptor.getBorderWidth() > 0) {
                    // Border width is in dp and converted to pixels; the border colour is forced
                    // opaque like the text colour.
                    gradientDrawable.setStroke(DimensionHelper.convertOneDpToPixel(widgetDescriptor.getBorderWidth(), context), 0xFF000000 | widgetDescriptor.getBorderColor());
                }

                vgWidgetSmall.setBackground(gradientDrawable);
            }
            else if (project.isTabletDevice()) {
                if (currentBackgroundResId != R.drawable.widget_deft_background_grey_card) {
                    currentBackgroundResId = R.drawable.widget_deft_background_grey_card;
                    vgWidgetSmall.setBackgroundResource(R.drawable.widget_deft_background_grey_card);
                }
            }
            else {
                if (widgetDescriptor == null) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    float radius = DimensionHelper.convertOneDpToPixel(2, context);
                    gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                    // Phone widgets without a descriptor use a dark grey rounded card instead of
                    // the grey card resource.
                    gradientDrawable.setColor(Color.argb(255, 66, 66, 66));
                    currentBackgroundResId = 0;
                    vgWidgetSmall.setBackground(gradientDrawable);

                    ViewGroup.MarginLayoutParams vgWidgetSmallLayoutParams = (ViewGroup.MarginLayoutParams) vgWidgetSmall.getLayoutParams();
                    if (vgWidgetSmallLayoutParams != null) {
                        vgWidgetSmallLayoutParams.setMargins(DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(4, context),
                                DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(4, context));
                        vgWidgetSmall.setLayoutParams(vgWidgetSmallLayoutParams);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            vgWidgetSmall.setElevation(DimensionHelper.convertOneDpToPixel(8, context));
                        }
                    }
                }
            }
        }


        // The battery icon is handled only when a state holder reports a level; it is shown for
        // any non-FULL level, and for SIMONS_VOSS devices even when FULL.
        if (ivBatteryLow != null && getStateHolder() != null && getStateHolder().getBatteryLevel() != null
                && (device.getDevc_clsid() == DeviceTypeEnum.SIMONS_VOSS || getStateHolder().getBatteryLevel() != BatteryLevelEnum.FULL)) {
            // Example: MEDIUM makes the icon visible with the medium drawable; NO_STATUS_AVAILABLE
            // on a SIMONS_VOSS device reaches here but hides the icon.
            ivBatteryLow.setVisibility(getStateHolder().getBatteryLevel() != BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.VISIBLE : View.GONE);
            switch (getStateHolder().getBatteryLevel()) {
                case LOW:
                    ivBatteryLow.setImageResource(R.drawable.battery_level_low_20dp);
                    break;
                case MEDIUM:
                    ivBatteryLow.setImageResource(R.drawable.battery_level_medium_20dp);
                    break;
                case FULL:
                    ivBatteryLow.setImageResource(R.drawable.battery_level_full_20dp);
                    break;
            }
        }
        else if (ivBatteryLow != null && getStateHolder() != null) {
            // A FULL or missing level on other devices hides the icon.
            ivBatteryLow.setVisibility(View.GONE);
        }
    }
    protected abstract void initOneState(StateDescriptor state);
    protected abstract boolean initStateValue();

    @Override
    public void update(final Observable observable, Object data) {
        if (observable instanceof StateDescriptor) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                try {
                    stateManagement();
                    if (authorizationManagement()) {
                        refreshUIControls();
                    }
                    initOneState((StateDescriptor) observable);
                    refreshUI();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stateManagement();
                            if (authorizationManagement()) {
                                refreshUIControls();
                            }
                            initOneState((StateDescriptor) observable);
                            refreshUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pause() {
        observerManagement(false);
    }

    @Override
    public void awake() {
        observerManagement(true);


        authorizationManagement();
        stateManagement();
        initStateValue();
        refreshUIControls();
        refreshUI();
    }

    @Override
    public void widgetBaseChanged() {
        pause();
        awake();

        invalidate();
        requestLayout();
        forceLayout();
    }


    /**
     * Sends one device command asynchronously; the reboot time string must be null (sent as 0) or
     * a plain integer, since Integer.parseInt throws NumberFormatException otherwise.
     */
    protected void executeAction(String cmd, String _part_state_cmd_name, String _state_startup_value_as_cmd_in_cmd_response_name, String _cached_device_clsid, String _command_reboot_time_numeric_name) {
        ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(_cached_device_clsid, _part_state_cmd_name, cmd, _command_reboot_time_numeric_name == null ? 0 : Integer.parseInt(_command_reboot_time_numeric_name), _state_startup_value_as_cmd_in_cmd_response_name);
        ExecuteOneActionRequest.executeAsync(args);
    }
}
