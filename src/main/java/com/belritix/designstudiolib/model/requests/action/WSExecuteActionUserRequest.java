/*
 * Executes one action for the current user. In demo mode the action is looked up by key in the
 * demo database. Each feed that matches its target, property CLSID, action CLSID and property
 * number has a new state written to the demo feedback store, a State notification is posted to the
 * Project activity's handler, and results becomes true. Outside demo mode the constructor only
 * sets the user-action parser and a URL with the action, user, site and session keys.
 */
package com.belritix.designstudiolib.model.requests.action;

import android.content.Context;
import android.text.TextUtils;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.NotificationManager;
import com.belritix.designstudiolib.db.dao.demo.DEMOActionDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceActionFeedDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOFeedbackDAL;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.demo.LDDeviceActionFeed;
import com.belritix.designstudiolib.parsers.XML.action.ExecuteActionUserParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;

import ws.WSRequest;

public class WSExecuteActionUserRequest extends WSRequest<Boolean> {

    public WSExecuteActionUserRequest(Context context, DesignStudioApplication application, String actionKey) {

    	if(Session.getInstance().isDemo())
    	{
			// With a null key the constructor returns before touching the database, and results is
			// left unset.
			if (actionKey == null)
			{
				return;
			}
			final DEMODeviceActionFeedDAL lDeviceActionFeedDAL = new DEMODeviceActionFeedDAL(context);
            final Action lAction = new DEMOActionDAL(context).getActionFromKey(actionKey);
            LDDeviceActionFeed[] listeFeed;
            final DEMOFeedbackDAL demoFeedbackDAL;

            listeFeed = lDeviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(lAction.getTargetKey(), lAction.getProp_clsid_cdata(), lAction.getAction_clsid_cdata(), lAction.getTargetPropertyNumber() + "");
            final LDDeviceActionFeed[] listeFeedGen = listeFeed;
            demoFeedbackDAL = new DEMOFeedbackDAL(context);

            for(final LDDeviceActionFeed feed : listeFeedGen)
            {
                // Feeds flagged with a fixed value write that value, ignoring the action type and
                // its data.
                if(feed.isIsval())
                {
                    demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"", feed.getValeur());
                }
                else
                {
                    String value = null;
                    // Toggle reads the stored value for this target, state CLSID and property
                    // number and writes its boolean opposite: "true" becomes "false", and anything
                    // else becomes "true".
                    if(lAction.getAction_clsid()== DeviceActionEnum.TOGGLE )
                    {
                        boolean y = Boolean.parseBoolean(demoFeedbackDAL.getbyDeviceKeyAndStateClsid(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"").getValue());
                        value = Boolean.toString(!y);
                    }
                    else if(lAction.getData()!=null && lAction.getData().size()>0 && lAction.getData().get(0)!=null && lAction.getData().get(0).value!=null)
                    {
                        value = lAction.getData().get(0).value;
                    }
                    else if(lAction.getDescriptor()!=null && lAction.getDescriptor().size()>0 && lAction.getDescriptor().get(0)!=null && lAction.getDescriptor().get(0).value!=null)
                    {
                        value = lAction.getDescriptor().get(0).value;
                    }

                    if(!TextUtils.isEmpty(value))
                    {
                        // Action CLSIDs are compared ignoring case; for dimming, value is a step
                        // added to or taken from the feed's current level, so level 30 down by 50
                        // gives max(-20,0) = 0.
                        if(lAction.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-UP"))
                        {
                            value = Integer.toString( Math.min( Integer.parseInt(feed.getValeur()) + Integer.parseInt(value),100));
                        }
                        else if(lAction.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-DOWN"))
                        {
                            value = Integer.toString( Math.max( Integer.parseInt(feed.getValeur()) - Integer.parseInt(value),0));
                        }
                    }

                    if(lAction.getAction_clsid()==DeviceActionEnum.UP|| lAction.getAction_clsid()==DeviceActionEnum.DOWN)
                    {
                        // Each UP or DOWN feed gets its own Timer, and the write happens 3000 ms
                        // after scheduling on the timer's thread, not within the constructor.
                        final Timer timer = new Timer();
                        final TimerTask task = new TimerTask(){
                            public void run()
                            {
                                demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"", finalValue);
                            }
                            private String finalValue;
                            public TimerTask initialize(String value)
                            {
                                finalValue = value;
                                return this;
                            }
                        }.initialize(value);
                        timer.schedule(task,3000);
                    }
                    else
                    {
                        demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"",value);
                    }

                }
                // Posted for fixed and computed feeds alike; an empty feed list posts nothing, but
                // results is still set to true.
                NotificationManager.addNotification(((Project)context).notificationHandler, "<State clsid=\""+feed.getStateClsid()+"\" device_key=\""+lAction.getTargetKey()+"\"/>");
            }
    		this.results = true;
    	}
    	else
    	{
    		
    		try {
    			this.parser = new ExecuteActionUserParser();
    			this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s","https://", Session.getInstance().getHostname(), ":",
    					Session.getInstance().getPortWS(),
    					"/DomoBox/Action/ExecuteActionUser?action_key=",actionKey,"&user_key=",Session.getInstance().getUserKey(),"&site_key=",Session.getInstance().getSiteKey(),"&session_key=",Session.getInstance().getSessionKey()
    					));

    		} catch (MalformedURLException e) {}
    	}
    }
}
