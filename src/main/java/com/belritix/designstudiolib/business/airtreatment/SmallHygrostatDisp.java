/*
 * Small widget tile for a hygrostat showing an icon plus up to two percentage labels, the setpoint
 * and the measured humidity. The constructor inflates the tile layout into this view and binds the
 * inherited views. refreshUI reads the state holder to choose the icon and labels or to fall back
 * to error mode, while the action permission holder decides whether the foreground overlay is
 * shown and feeds the two listener-management methods.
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
import holders.airtreatment.HygrostatActionPermHolder;
import holders.airtreatment.HygrostatStateHolder;

import model.state.StateDescriptor;

public class SmallHygrostatDisp extends SmallWidgetDisp {

    public SmallHygrostatDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic){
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

        // Invoked explicitly since the framework calls it only for views inflated from XML, not
        // for this one built in code.
        onFinishInflate();
    }

    HygrostatStateHolder stateHolder = new HygrostatStateHolder();
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    HygrostatActionPermHolder actionPermHolder = new HygrostatActionPermHolder();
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
        return true;
    }

    @Override
    protected void refreshUI() {
        // Error mode is chosen only when the holder is initialised and all four of isOn, isLocked,
        // consigne and humidity are null.
        boolean refreshed = !stateHolder.inited || (stateHolder.isOn != null || stateHolder.isLocked != null || stateHolder.consigne != null || stateHolder.humidity != null);

        // icone de l'état
        int stateIconImgResId = 0;

        // Each label is the value followed by a percent sign, e.g. consigne 45 gives "45%"; a null
        // value leaves the label null.
        String mainStateLabel = stateHolder.consigne != null ? stateHolder.consigne+"%" : null;
        String subStateLabel = stateHolder.humidity != null ? stateHolder.humidity+"%" : null;
        // isLocked takes priority over isOn, and a true value of either selects the same opened
        // icon.
        if(stateHolder.isLocked != null) {
            stateIconImgResId = stateHolder.isLocked ? DeviceTypeDisplayEnum.HYGROSTAT.getResIdOnOpened() : DeviceTypeDisplayEnum.HYGROSTAT.getResIdOffClosed();
        }
        else if(stateHolder.isOn != null) {
            stateIconImgResId = stateHolder.isOn ? DeviceTypeDisplayEnum.HYGROSTAT.getResIdOnOpened() : DeviceTypeDisplayEnum.HYGROSTAT.getResIdOffClosed();
        }
        else {
            DeviceTypeDisplayEnum.HYGROSTAT.getResIdDeft();
        }

        // label
        if(!refreshed){
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);

            setErrorMode();
        }
        else {
            if(hasError())
                setNormalMode();

            // When neither isLocked nor isOn is known the id is still 0 here, so the icon
            // container is hidden.
            if(stateIconImgResId > 0) {
                ivWidgetState.setImageResource(stateIconImgResId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            }
            else
                rlStateIconContainer.setVisibility(View.GONE);

            // With no setpoint the humidity moves up to the main label, e.g. humidity 60 alone
            // shows "60%" as the main text with the sub label hidden.
            if(mainStateLabel == null && subStateLabel != null) {
                mainStateLabel = subStateLabel;
                subStateLabel = null;
            }

            // No labels at all hides the whole label container.
            if(mainStateLabel != null) {
                rlStateLabelContainer.setVisibility(View.VISIBLE);
                tvWidgetMainStateLabel.setText(mainStateLabel);
                if(subStateLabel != null) {
                    tvWidgetSubStateLabel.setVisibility(View.VISIBLE);
                    tvWidgetSubStateLabel.setText(subStateLabel);
                }
                else
                    tvWidgetSubStateLabel.setVisibility(View.GONE);
            }
            else
                rlStateLabelContainer.setVisibility(View.GONE);
        }

        super.refreshUI();
    }
    @Override
    protected void refreshUIControls() {
        // The overlay is shown when setpoint, on or off actions are permitted, and hidden
        // otherwise.
        if(actionPermHolder.actionValueEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled){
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
        // True only when none of setpoint, on and off is permitted; the long-click check below is
        // the same.
        return !actionPermHolder.actionValueEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled;
    }
    protected boolean getCustomOnLongClickListenerManagement(){
        return !actionPermHolder.actionValueEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled;
    }
}
