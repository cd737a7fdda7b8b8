/*
 * Shows one remote-control push-button image for a device and turns touches on it into device
 * actions. The constructor inflates the layout, finds the image, and checks the permission
 * holder's five enable flags: with none set the image is disabled, otherwise it gets a touch
 * listener. On press the listener shows the pushed image and sends at most one PUSH action. On
 * release or cancel it shows the idle image and sends at most one RELEASE action. The buttonPushed
 * flag is shared by both branches, so repeated down events send no further PUSH until an up or
 * cancel arrives.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import holders.ActionPermHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class RemotePushScreenView extends WidgetComplexRelativeView
{
     private ImageView ivRemote;
    /**
     * Returned by getActionPermHolder; its enable flags decide whether the image is interactive
     * and which device property each gesture targets.
     */
    TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();

    /**
     * Set by a handled down event and cleared by up or cancel; it guards only the PUSH side, since
     * release runs whatever its value.
     */
    private boolean buttonPushed = false;

    public RemotePushScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widget, float ratioScreenWidth, boolean isPageStatic)
    {
        super(context, device, widget, ratioScreenWidth, isPageStatic);
        LayoutInflater.from(context).inflate(R.layout.control_remote_push, this, true);

        ivRemote = (ImageView) findViewById(R.id.ivRemotePush);
        onFinishInflate();

        // When all five flags are false no listener is attached, so touches never reach
        // executeAction.
        if (!actionPermHolder.actionOnOffPushEnable && !actionPermHolder.actionOffOnPushEnable && !actionPermHolder.actionOnOffReleaseEnable && !actionPermHolder.actionAuxPushEnable && !actionPermHolder.actionAuxReleaseEnable)
        {
            ivRemote.setEnabled(false);
        } else
        {
            ivRemote.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    ExecuteOneActionRequest.ExecuteOneActionArgs actionArgs = null;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!buttonPushed)
                        {
                            ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_push);
                            // Checked in priority order: ON_OFF, then OFF_ON, then AUX. For
                            // example, with ON_OFF and AUX both enabled, only MOTOR_ON_OFF with
                            // PUSH is sent.
                            if(actionPermHolder.actionOnOffPushEnable)
                            {
                                actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_ON_OFF.toString(), DeviceActionEnum.PUSH.toString());
                            }
                            else if(actionPermHolder.actionOffOnPushEnable)
                            {
                                actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_OFF_ON.toString(), DeviceActionEnum.PUSH.toString());
                            }
                            else if(actionPermHolder.actionAuxPushEnable)
                            {
                                actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.REMOTE_AUX.toString(), DeviceActionEnum.PUSH.toString());


                            }
                            // actionArgs stays null when no push flag is set; the image still
                            // changes and buttonPushed is still set.
                            if (actionArgs != null)
                                executeAction(actionArgs);
                            buttonPushed = true;
                        }
                    }
                    else
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        ivRemote.setImageResource(R.drawable.device_telecommande_poussoir_idle);

                        // Release has no OFF_ON branch, so a setup with only OFF_ON push enabled
                        // sends nothing here. ON_OFF release takes priority over AUX release.
                        if(actionPermHolder.actionOnOffReleaseEnable)
                        {
                            actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_ON_OFF.toString(), DeviceActionEnum.RELEASE.toString());
                        }

                        else if(actionPermHolder.actionAuxReleaseEnable)
                        {
                             actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.REMOTE_AUX.toString(), DeviceActionEnum.RELEASE.toString());

                        }
                        
                        
                        if (actionArgs != null)
                        {
                            executeAction(actionArgs);
                        }
                        buttonPushed = false;
                    }
                    // Returning true consumes every event, so the view keeps getting the later up
                    // or cancel events for the same gesture.
                    return true;
                }
            });
        }
    }




    @Override
    public ActionPermHolder getActionPermHolder()
    {
        return actionPermHolder;
    }

    /**
     * Nothing is refreshed from device state; the image changes only in response to touch.
     */
    @Override
    public void refreshUI()
    {
        
    }

    @Override
    public void stateManagement()
    {

    }


}
