/*
 * Small widget tile that shows a dehumidifier's on/off state as an icon. The constructor inflates
 * the tile layout into this view and binds the inherited icon and label views. refreshUI picks an
 * icon from the state holder's isOn value and switches between error and normal mode, while
 * refreshUIControls and the two listener-management methods depend only on whether toggle, on or
 * off actions are permitted.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.airtreatment.DehumidifierStateHolder;
import holders.lighting.TORActionPermHolder;

import model.state.StateDescriptor;

public class SmallDehumidifierDisp extends SmallWidgetDisp {

    public SmallDehumidifierDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic){
        super(activity, device, widget, isPageStatic);

        // XML View
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        // Récupération des UI
        rlStateIconContainer = (ViewGroup) this.findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) this.findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) this.findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) this.findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) this.findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) this.findViewById(R.id.tvWidgetSubStateLabel);

        // Called by hand because this view is built in code rather than inflated from XML, so the
        // framework does not call it.
        onFinishInflate();
    }


    DehumidifierStateHolder stateHolder = new DehumidifierStateHolder();
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    TORActionPermHolder actionPermHolder = new TORActionPermHolder();
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void initOneState(StateDescriptor state) {
        // Rien à charger depuis le device
    }

    @Override
    protected boolean initStateValue() {
        // Reports success without reading anything, matching the empty initOneState above.
        return true;
    }

    @Override
    protected void refreshUI() {
        // Starts true only while the holder is not yet initialised; once it is, only a known isOn
        // value counts as a refresh.
        boolean refreshed = !stateHolder.inited;

        // icone de l'état
        int stateIconImgResId = 0;
        if (stateHolder.isOn != null) {
            stateIconImgResId = stateHolder.isOn ? DeviceTypeDisplayEnum.DESHUMIDIFICATEUR.getResIdOnOpened() : DeviceTypeDisplayEnum.DESHUMIDIFICATEUR.getResIdOffClosed();
            refreshed = true;
        }

        // label
        if(!refreshed){
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);

            // Reached only when the holder is initialised and isOn is null: both containers are
            // hidden and the tile enters error mode.
            setErrorMode();
        }
        else {
            if(hasError())
                setNormalMode();

            // An id of 0 means no icon was chosen, so the icon container is hidden instead.
            if(stateIconImgResId > 0) {
                ivWidgetState.setImageResource(stateIconImgResId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            }
            else
                rlStateIconContainer.setVisibility(View.GONE);

            // The text labels are never used for this device, so their container stays hidden in
            // both branches.
            rlStateLabelContainer.setVisibility(View.GONE);
        }

        super.refreshUI();
    }
    @Override
    protected void refreshUIControls() {
        // The foreground is shown when at least one of toggle, on or off is permitted; for
        // example, only actionOffEnabled set still shows it.
        if(actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled){
            if(vForeground != null) {
                vForeground.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (vForeground != null) {
                vForeground.setVisibility(View.GONE);
            }
        }
        super.refreshUIControls();
    }

    protected boolean getCustomOnClickListenerManagement(){
        // True only when none of the three actions is permitted; the long-click variant below uses
        // the same test.
        return !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled;
    }
    protected boolean getCustomOnLongClickListenerManagement(){
        return !actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled;
    }
}
