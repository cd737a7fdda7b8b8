/*
 * Shows a motor's small pop-up control panel. The constructor inflates and binds the view holder's
 * layout, sends its button actions to executeAction with the current device key, and pauses the
 * refresh timer while the user touches the controls. createSubView sizes and places the panel from
 * the enabled permissions, and both refresh methods redraw only while a device is set.
 */
package com.belritix.designstudiolib.business.motor;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

public class SmallMotorControl extends SmallWidgetControl {
    /**
     * Created once per control; the getters below and the refresh calls share these same objects.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    MotorStateHolder stateHolder = new MotorStateHolder();
    MotorDetailsViewHolderImpl viewHolder = new MotorDetailsViewHolderImpl();

    public SmallMotorControl(Project project, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(project, scrollView, smallWidget, enableTimer);
        // Inflated with no parent, so nothing is attached here; createSubView later sets its
        // position.
        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(project, customView);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Actions that arrive while no device is set are dropped, which avoids
                // dereferencing a null device.
                if (getDevice() == null)
                    return;
                // The outer method takes action before property, the reverse of this callback's
                // parameter order.
                SmallMotorControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
                // keep the widget refreshed for one hour
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // The timer is off during the interaction so periodic refreshes pause.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // The timer is turned back on only when the widget is not showing lock mode.
                setEnableTimer(!SmallMotorControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallMotorControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long delay) {
                SmallMotorControl.this.refreshUILater(delay);
            }

            @Override
            public boolean refreshTimer(int secs) {
                return SmallMotorControl.this.refreshTimer(secs);
            }
        });
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected void createSubView() {
        if (customView == null)
            return;
        // panel height grows with the enabled position/angle controls
        int height = 61;
        if (actionPermHolder.actionPosEnabled || actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled)
            height = 260;
        if (actionPermHolder.actionPMAngleMoinsEnable || actionPermHolder.actionPMAnglePlusEnable)
            height += 53;
        Point position = getPositionCustom(height);
        customView.setX(position.x);
        customView.setY(position.y);
        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        if (getDevice() == null)
            return;
        // Redraws the full panel, whereas refreshUIControls uses refreshViewAction and then lets
        // the base class finish.
        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);

    }

    @Override
    protected void refreshUIControls() {
        if (getDevice() == null)
            return;
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);
        super.refreshUIControls();
    }

}
