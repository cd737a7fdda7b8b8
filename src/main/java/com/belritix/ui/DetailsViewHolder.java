/*
 * Defines the contract for a device details panel: a subclass binds its views in initView, then
 * receives refreshView for device state and refreshViewAction for permissions. User actions and
 * interaction events go to two optional listeners set by the owner; while a listener is unset, the
 * matching call does nothing. The isInteractionStarted flag, set by startInteraction and cleared
 * by stopInteraction, lets subclasses skip state refreshes while the user is editing.
 */
package com.belritix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.device.IDeviceDescriptor;

/**
 * Base for device details views, refreshed from a device's state and action permissions.
 */
public abstract class DetailsViewHolder<E extends StateHolder, F extends ActionPermHolder> {

    private OnExecuteActionListener listener;
    private OnUserInteractionListener userInteractionistener;

    private Boolean mIsViewInited = false;
    protected boolean isInteractionStarted;

    public void setListener(OnExecuteActionListener listener) {
        this.listener = listener;
    }

    public void setUserInteractionListener(OnUserInteractionListener listener) {
        userInteractionistener = listener;
    }

    /**
     * By default the device is ignored and the no-argument layout is returned; a subclass can
     * override this to pick a layout per device.
     */
    public int getLayout_resId(IDeviceDescriptor device) {
        return getLayout_resId();
    }

    public abstract int getLayout_resId();

    public final boolean isViewInited() {
        synchronized (mIsViewInited) {
            return mIsViewInited;
        }
    }

    /**
     * The subclasses' refresh methods return at once until this has been called, so it must follow
     * view binding or every refresh stays a no-op.
     */
    public final void setViewInited() {
        synchronized (mIsViewInited) {
            mIsViewInited = true;
        }
    }

    public abstract void initView(Activity activity, View view);

    public void reinitView() {

    }

    public abstract void refreshView(Context context, IDeviceDescriptor device, E stateHolder, F actionPermHolder);

    public abstract void refreshViewAction(Context context, IDeviceDescriptor device, E stateHolder, F actionPermHolder);

    public void executeAction(final String property, final String action, final int channel,
                              final String propertyArgumentsXml) {
        if (listener != null) listener.executeAction(property, action, channel, propertyArgumentsXml);
    }

    /**
     * The flag is set before the listener is told, under the same lock as stopInteraction, so a
     * start and a stop cannot interleave.
     */
    public void startInteraction() {
        synchronized (this) {
            isInteractionStarted = true;
            if (userInteractionistener != null) userInteractionistener.startInteraction();
        }
    }

    public void stopInteraction() {
        synchronized (this) {
            isInteractionStarted = false;
            if (userInteractionistener != null) userInteractionistener.stopInteraction();
        }
    }

    public void refreshUILater() {
        if (userInteractionistener != null) userInteractionistener.refreshUILater();
    }

    public void refreshUILater(long delay) {
        if (userInteractionistener != null) userInteractionistener.refreshUILater(delay);
    }

    /**
     * The boolean the listener returns is discarded.
     */
    public void refreshTimer(int delay) {
        if (userInteractionistener != null) userInteractionistener.refreshTimer(delay);
    }

    public interface OnExecuteActionListener {
        void executeAction(final String property, final String action, final int channel, final String propertyArgumentsXml);
    }

    public interface OnUserInteractionListener {
        void startInteraction();

        void stopInteraction();

        void refreshUILater();

        void refreshUILater(long delay);

        boolean refreshTimer(int delay);
    }
}
