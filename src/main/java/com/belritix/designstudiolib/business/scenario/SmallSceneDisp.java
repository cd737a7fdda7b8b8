/*
 * Displays a scene or mobile-scheme device as a small widget tile and decides how taps are
 * handled. refreshUI uses the SceneActionPermHolder flags to choose error mode or normal mode. In
 * normal mode it shows a server picture when the device's picture key contains "PICT_", and
 * otherwise a built-in icon. refreshUIControls shows the foreground only when an action is
 * allowed. When the scheme action is enabled, a tap launches the app named by android_scheme, or
 * opens its store page if that package has no launch intent.
 */
package com.belritix.designstudiolib.business.scenario;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.PictureHelper;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.scenario.SceneActionPermHolder;

import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

public class SmallSceneDisp extends SmallWidgetDisp {

    SceneActionPermHolder actionPermHolder = new SceneActionPermHolder();

    public SmallSceneDisp(
            Project          activity,
            DeviceDescriptor device,
            WidgetDescriptor smallWidget,
            boolean          isPageStatic) {

        super(activity, device, smallWidget, isPageStatic);

        // Inflated with attachToRoot true, so the views below are found among this widget's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        rlStateIconContainer     = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState            = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask                   = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer    = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel   = (TextView)  findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel    = (TextView)  findViewById(R.id.tvWidgetSubStateLabel);

        // Called by hand once every field is bound.
        onFinishInflate();
    }

    @Override
    protected boolean initStateValue() {
        // Always true, since this widget reads no state values.
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state_) {

    }

    @Override
    protected StateHolder getStateHolder() {
        return null;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void refreshUI() {

        // Either permission makes the tile actionable; with neither, it enters error mode.
        boolean actionEnabled = (actionPermHolder.actionSceneEnabled || actionPermHolder.actionSchemeEnabled);

        int imageId = DeviceTypeDisplayEnum.SCENE_SCENARIO.getResIdDeft();
        // MOBILE_SCHEME devices get their own icon; every other class uses the scene icon.
        if(device.getDevc_clsid() == DeviceTypeEnum.MOBILE_SCHEME)
            imageId = DeviceTypeDisplayEnum.MOBILE_SCHEME.getResIdDeft();

        if(!actionEnabled){
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);
            setErrorMode();
        } else {

            if (hasError())
                setNormalMode();

            // A server picture takes priority over the built-in icon; a null key, or one without
            // "PICT_", falls through to imageId.
            if(device.getPicture_key() != null && device.getPicture_key().contains("PICT_")){
                rlStateIconContainer.setVisibility(View.VISIBLE);

                PictureHelper.loadPictureFromServerByKey(
                        context,
                        ivWidgetState,
                        device.getPicture_key(),
                        "BASE",
                        0,
                        null,
                        true);
            } else if (imageId > 0) {
                ivWidgetState.setImageResource(imageId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            } else
                rlStateIconContainer.setVisibility(View.GONE);
        }

        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        // Same two-flag test as refreshUI; the foreground is shown only when an action is allowed,
        // and a null vForeground is skipped.
        boolean actionEnabled = (actionPermHolder.actionSceneEnabled || actionPermHolder.actionSchemeEnabled);

        if(!actionEnabled){
            if(vForeground != null)
                vForeground.setVisibility(View.GONE);
        } else {
            if(vForeground != null)
                vForeground.setVisibility(View.VISIBLE);
        }

        super.refreshUIControls();
    }

    @Override
    protected boolean getCustomOnClickListenerManagement() {
        if(actionPermHolder.actionSchemeEnabled){
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(actionPermHolder.android_scheme);
                if (intent != null) {
                    // NEW_TASK is needed because context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + actionPermHolder.android_scheme));
                    context.startActivity(intent);
                }
            }catch(Exception e){
                // Any failure, such as no activity being able to handle the store URI, is printed
                // and swallowed, and the method still returns true.
                ThrowableExtension.printStackTrace(e);
            }
            // Scheme taps always return true, whether or not a launch succeeded.
            return true;
        } else {
            // Without a scheme, returns true only when scene actions are disabled; for example,
            // with scene enabled it returns false.
            return !actionPermHolder.actionSceneEnabled;
        }
    }

    @Override
    protected boolean getCustomOnLongClickListenerManagement() {
        // Ignores actionSchemeEnabled and returns true only when scene actions are disabled.
        return !actionPermHolder.actionSceneEnabled;
    }
}
