/*
 * Starts an iterative action for one action key, with its result typed as String. In demo mode it
 * applies the action to the local demo feedback store feed by feed, posts a State notification per
 * feed to the Project activity's handler, and sets results to "true". Outside demo mode it only
 * prepares the iterative parser and a URL that carries the delay and duration.
 */
package com.belritix.designstudiolib.model.requests.action;

import android.content.Context;
import android.text.TextUtils;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.NotificationManager;
import com.belritix.designstudiolib.db.dao.demo.DEMOActionDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceActionFeedDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOFeedbackDAL;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.model.demo.LDDeviceActionFeed;
import com.belritix.designstudiolib.parsers.XML.action.ExecuteActionIteratifParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;

import ws.WSRequest;

public class WSExecuteActionIteratifRequest extends WSRequest<String> {

    public WSExecuteActionIteratifRequest(final Context context, String actionKey, int delay, int duration) {
    	
		if(Session.getInstance().isDemo())
		{
			// A null key returns before results is set.
			if (actionKey == null)
			{
				return;
			}
			final DEMODeviceActionFeedDAL lDeviceActionFeedDAL = new DEMODeviceActionFeedDAL(context);
			final Action lAction = new DEMOActionDAL(context).getActionFromKey(actionKey);
			LDDeviceActionFeed[] listeFeed;
			final DEMOFeedbackDAL demoFeedbackDAL;

			// The property number goes in as text, so 3 becomes "3".
			listeFeed = lDeviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(lAction.getTargetKey(), lAction.getProp_clsid_cdata(), lAction.getAction_clsid_cdata(), lAction.getTargetPropertyNumber() + "");
			final LDDeviceActionFeed[] listeFeedGen = listeFeed;
			demoFeedbackDAL = new DEMOFeedbackDAL(context);

			for(final LDDeviceActionFeed feed : listeFeedGen)
			{
				if(feed.isIsval())
				{
					demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"", feed.getValeur());
				}
				else
				{
					String value = null;
					// Value precedence: toggle negates the stored boolean, else the first data
					// value, else the first descriptor value, else null.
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

					// A null or empty value skips this step; otherwise dimming adds or subtracts
					// the value from the feed's current level within 0..100, so 40 up by 70 gives
					// 100.
					if(!TextUtils.isEmpty(value))
					{
						if(lAction.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-UP"))
						{
							value = Integer.toString( Math.min( Integer.parseInt(feed.getValeur()) + Integer.parseInt(value),100));
						}
						else if(lAction.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-DOWN"))
						{
							value = Integer.toString( Math.max( Integer.parseInt(feed.getValeur()) - Integer.parseInt(value),0));
						}
					}

					// UP and DOWN results land 3000 ms later through a one-off TimerTask, which
					// receives the value through initialize because value is not effectively
					// final.
					if(lAction.getAction_clsid()==DeviceActionEnum.UP|| lAction.getAction_clsid()==DeviceActionEnum.DOWN)
					{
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
				// The cast requires the context to be a Project; the notification carries the
				// feed's state CLSID and the target key.
				NotificationManager.addNotification(((Project)context).notificationHandler, "<State clsid=\""+feed.getStateClsid()+"\" device_key=\""+lAction.getTargetKey()+"\"/>");
			}
			results = "true";
		}
		else
		{
			try {
				parser = new ExecuteActionIteratifParser();
				// Sixteen %s slots: host, port and path, then delay, duration, action_key,
				// user_key, site_key and session_key as query parameters, with the ints formatted
				// as decimal text.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s","https://", Session.getInstance().getHostname(), ":",
						Session.getInstance().getPortWS(),
						"/DomoBox/Action/ExecuteActionIteratif?delay=",delay,"&duration=",duration,"&action_key=",actionKey,"&user_key=",Session.getInstance().getUserKey(),"&site_key=",Session.getInstance().getSiteKey(),"&session_key=",Session.getInstance().getSessionKey()
				));
			} 
			catch (MalformedURLException e) 
			{

			}
		}
    }
}
