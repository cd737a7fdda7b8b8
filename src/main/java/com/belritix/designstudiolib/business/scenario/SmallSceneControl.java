/*
 * Builds the action panel for a scene widget. The constructor inflates the view holder's layout
 * into customView, binds it, and wires listeners that send button presses and touch interactions
 * back to the SmallWidgetControl base. A press calls executeAction with the current device key and
 * resets the timer to SHORT_DISPLAY_TIMER. An interaction pauses the timer until it stops.
 * createSubView sizes the panel from the setpoint range held in the shared SceneActionPermHolder.
 * The refresh methods pass the device and that holder to the view holder, and skip the work while
 * no device is attached.
 */
package com.belritix.designstudiolib.business.scenario;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.scenario.SceneActionPermHolder;

public class SmallSceneControl extends SmallWidgetControl {

    SceneActionPermHolder actionPermHolder = new SceneActionPermHolder();
    SceneDetailsViewHolderImpl viewHolder = new SceneDetailsViewHolderImpl();

    public SmallSceneControl(
            Project                 activity,
            ScrollViewWithOnScroll  svProjectContainer,
            SmallWidgetDisp         smallWidget,
            boolean                 enabled) {

        super(activity, svProjectContainer, smallWidget, enabled);

        // Inflated detached, with a null parent and attachToRoot false; createSubView positions
        // and tags it afterwards.
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener(){
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Presses with no device attached are ignored, because the call below needs the
                // device key.
                if(getDevice() == null) return;
                // Listener order (property, action) is swapped to executeAction's (action,
                // property, ...).
                SmallSceneControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
                // Resets the timer after every action; the boolean result is unused.
                SmallSceneControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });

        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener(){

            @Override
            public void startInteraction() {
                // The timer is disabled while the user is interacting.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // A UI refresh is queued first; the timer comes back only when lock mode is not
                // displayed.
                setEnableTimer(!SmallSceneControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallSceneControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long delay) {
                SmallSceneControl.this.refreshUILater(delay);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return SmallSceneControl.this.refreshTimer(delay);
            }
        });
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        // Returns null; only action permissions are tracked for scenes.
        return null;
    }

    @Override
    protected void createSubView() {
        // double height when a setpoint range is available
        Point position = getPositionCustom(Float.isNaN(actionPermHolder.min) || Float.isNaN(actionPermHolder.max) || actionPermHolder.min == actionPermHolder.max ? 61 : 122);
        customView.setX(position.x);
        customView.setY(position.y);
        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        if(getDevice() == null) return;
        viewHolder.refreshView(activity, getDevice(), null, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        if(getDevice() == null) return;
        // Action controls are refreshed through the view holder before the base refresh.
        viewHolder.refreshViewAction(activity, getDevice(), null, actionPermHolder);
        super.refreshUIControls();
    }
}
