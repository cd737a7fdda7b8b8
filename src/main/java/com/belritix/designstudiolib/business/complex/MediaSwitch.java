/*
 * Shows an on/off toggle drawn as one of two server pictures and sends the first output's action
 * for an item only while it is on. The state lives only in isOn: a tap flips it and loads the
 * matching picture, and refreshUI redraws from it without reading device states. While attached,
 * the widget registers with the shared MediaConnector and removes itself again on detach.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.PictureHelper;

import holders.ActionPermHolder;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Affiche un toggeur sous forme de bouton (illustré par des images différentes), qui envoie une valeur si son etat est actif.
 */
public class MediaSwitch extends WidgetComplexLinearView {
    private ImageView iv;
    /**
     * Starts false, is changed only by toggle, and is never read from or written to the device.
     */
    private boolean isOn;

    public MediaSwitch(Context context, WidgetDescriptor widgetDescriptor, DeviceDescriptor device, boolean editableMode, float currentPageRatio) {
        super(context, device, widgetDescriptor, currentPageRatio, editableMode);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        iv = new ImageView(context);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        // Only the on picture is fetched ahead; the off picture is loaded when it is first shown.
        PictureHelper.preloadPictureFromServerByKey(context, widgetDescriptor.getParameters2().picture_key_on, "BASE");
        addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while the view is attached to a window.
        MediaConnector.getInstance().addConnection(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the parent class handles the detach.
        MediaConnector.getInstance().removeConnection(this);
        super.onDetachedFromWindow();
    }

    /**
     * Synchronized on the view so two callers cannot interleave the flip; the picture load follows
     * the new value.
     */
    private synchronized void toggle(){
        if (!isOn){
            isOn = true;
            PictureHelper.loadPictureFromServerByKey(context, iv, widgetDescriptor.getParameters2().picture_key_on, "BASE");
        }else{
            isOn = false;
            PictureHelper.loadPictureFromServerByKey(context, iv, widgetDescriptor.getParameters2().picture_key_off, "BASE");
        }
    }

    /**
     * Returns true only when it sends an action; it declines when off, when the image view's tag
     * equals false, or when there is no output.
     */
    public boolean executeAction(String itemId){
        if (!isOn || iv.getTag().equals(false)){
            return false;
        }

        if (widgetDescriptor != null && widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0) {
            String data = null;
            // Without an argument descriptor the action is sent with null data instead of the XML
            // argument.
            if (widgetDescriptor.getOutputs().get(0).getAction().getDescriptor() != null && widgetDescriptor.getOutputs().get(0).getAction().getDescriptor().size() > 0)
                data = "<Args><Arg><name>" + widgetDescriptor.getOutputs().get(0).getAction().getDescriptor().get(0).name + "</name><value>" + itemId + "</value></Arg></Args>";

            executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(widgetDescriptor.getOutputs().get(0).getAction().getTargetKey(),
                    widgetDescriptor.getOutputs().get(0).getAction().getProp_clsid_cdata(),
                    widgetDescriptor.getOutputs().get(0).getAction().getAction_clsid_cdata(),
                    data));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) {
            return;
        }

        // Shows the picture of the current isOn, which is left unchanged.
        PictureHelper.loadPictureFromServerByKey(context, iv,  isOn ? widgetDescriptor.getParameters2().picture_key_on : widgetDescriptor.getParameters2().picture_key_off, "BASE");
    }

    @Override
    public void stateManagement() {

    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        // No permission holder is supplied for this widget.
        return null;
    }
}
