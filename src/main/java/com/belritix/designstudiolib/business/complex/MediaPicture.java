/*
 * Shows one picture whose server key is read from a device state. refreshUI walks all device
 * states and, for each whose clsid matches the widget's data__state_clsid, hands the state's first
 * value as the key to PictureHelper with "BASE". The image view fills the whole widget, and the
 * widget sends no actions of its own.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.PictureHelper;

import holders.ActionPermHolder;

import java.util.Iterator;
import java.util.Map;

import model.state.IStateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Affiche une image.
 */
public class MediaPicture extends WidgetComplexRelativeView {
    /**
     * Created in the constructor and sized to match the parent in both directions.
     */
    private final ImageView iv;

    public MediaPicture(Context ctx, WidgetDescriptor wd, DeviceDescriptor dd, float pageRatio, boolean editableMode) {
        super(ctx, dd, wd, pageRatio, editableMode);

        iv = new ImageView(ctx);
        addView(iv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.onFinishInflate();
    }

    @Override
    public void stateManagement() {

    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    public void refreshUI() {
        // Loads nothing until the base class marks the view as attached.
        if (!isAttachedToWindow) {
            return;
        }

        Iterator<? extends Map.Entry<String, ? extends IStateDescriptor>> it = device.getStates().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ? extends IStateDescriptor> pair = it.next();
            IStateDescriptor stateValue = pair.getValue();
            // A state is used only when its clsid, its first value and that value's content are
            // all present.
            if (stateValue != null && stateValue.getState_clsid_cdata() != null && stateValue.getValue(0) != null && stateValue.getValue(0).getValue() != null) {
                if (stateValue.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid)) {
                    if (iv != null) {
                        // If several states match, each one starts a load into the same image
                        // view.
                        PictureHelper.loadPictureFromServerByKey(getContext(), iv, stateValue.getValue(0).getValue(), "BASE");
                    }
                }
            }
        }
    }

    @Override
    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs action) {

    }
}
