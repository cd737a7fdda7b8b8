/*
 * Builds the action panel for a remote-control widget. The constructor inflates the view holder's
 * layout into customView, binds it, and wires two listeners that send button presses and touch
 * interactions back to the SmallWidgetControl base. A press becomes an executeAction call keyed by
 * the current device, and the display timer is reset to SHORT_DISPLAY_TIMER. An interaction pauses
 * the timer until it ends. refreshUI and refreshUIControls pass the device and the shared
 * TelecommandeActionPermHolder to the view holder, and do nothing while no device is attached.
 */
package com.belritix.designstudiolib.business.remotecontrol;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

public class SmallRemoteControlControl extends SmallWidgetControl {

    TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();
    RemoteControlDetailsViewHolderImpl viewHolder = new RemoteControlDetailsViewHolderImpl();

    public SmallRemoteControlControl(
            Project                 activity,
            ScrollViewWithOnScroll  svProjectContainer,
            SmallWidgetDisp         smallWidget,
            boolean                 enabled) {

        super(activity, svProjectContainer, smallWidget, enabled);

        // Inflated with a null parent and attachToRoot false, so this call adds customView to no
        // hierarchy; createSubView positions and tags it later.
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener(){
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Presses are dropped while no device is attached, since the device key is needed
                // below.
                if(getDevice() == null) return;
                // The listener passes (property, action), but executeAction takes (action,
                // property, ...), so the first two arguments swap here.
                SmallRemoteControlControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
                // Each action resets the timer to SHORT_DISPLAY_TIMER; the boolean it returns is
                // ignored here.
                SmallRemoteControlControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });

        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener(){

            @Override
            public void startInteraction() {
                // The widget timer is turned off for as long as the user interacts with the
                // controls.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // After a UI refresh is queued, the timer comes back only if the widget's lock
                // mode is not displayed; with lock mode shown it stays off.
                setEnableTimer(!SmallRemoteControlControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallRemoteControlControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long delay) {
                SmallRemoteControlControl.this.refreshUILater(delay);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return SmallRemoteControlControl.this.refreshTimer(delay);
            }
        });
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        // Returns null; this control works only from action permissions and keeps no state holder.
        return null;
    }

    @Override
    protected void createSubView() {
        if(customView != null) {
            // Uses the fixed value 61, the same one SmallSceneControl uses when no setpoint range
            // exists; there is no taller variant here.
            Point position = getPositionCustom(61);
            customView.setX(position.x);
            customView.setY(position.y);
            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        if(getDevice() == null) return;

        viewHolder.refreshView(activity, getDevice(), null, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        if(getDevice() == null) return;

        viewHolder.refreshViewAction(activity, getDevice(), null, actionPermHolder);
        // The view holder refreshes its action controls first, then the base class refresh runs.
        super.refreshUIControls();
    }
}
