/*
 * Runs the actions of a list of widget outputs, either against the local demo database or through
 * one POST to the server. In demo mode each output's action is looked up by key, every matching
 * action feed writes a state value to the demo feedback store, and a State notification goes to
 * the Project activity's handler; results then becomes true. Outside demo mode the constructor
 * only prepares the parser, the URL and the XML body.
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
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.designstudiolib.model.demo.LDDeviceActionFeed;
import com.belritix.designstudiolib.parsers.XML.coreServices.ExecuteOneActionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;

import ws.WSRequest;

public class WSExecuteActionDelayUserListRequest extends WSRequest<Boolean>
{
	/**
	 * Same as the three-argument form with no value, so no <data> element is written for any
	 * output.
	 */
	public WSExecuteActionDelayUserListRequest(final Context pContext, ArrayList<WidgetOutput> pWOs)
	{
		this(pContext, pWOs, null);
	}

	public WSExecuteActionDelayUserListRequest(final Context pContext, ArrayList<WidgetOutput> pWOs, String pValue)
	{
		super();
		this.httpMethod = "POST";	

		if(Session.getInstance().isDemo())
		{
			for(WidgetOutput lWO : pWOs)
			{
				final String lActionKey = lWO.getActionKey();
				// A null action key returns from the constructor at once: outputs after it are
				// skipped and results is not set to true.
				if (lActionKey == null)
				{
					return;
				}
				final DEMODeviceActionFeedDAL lDeviceActionFeedDAL = new DEMODeviceActionFeedDAL(pContext);
				final Action lAction = new DEMOActionDAL(pContext).getActionFromKey(lActionKey);
				LDDeviceActionFeed[] listeFeed;
				final DEMOFeedbackDAL demoFeedbackDAL;

				// Feeds are matched on the action's target key, property CLSID, action CLSID and
				// property number, the number passed as decimal text such as "2".
				listeFeed = lDeviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(lAction.getTargetKey(), lAction.getProp_clsid_cdata(), lAction.getAction_clsid_cdata(), lAction.getTargetPropertyNumber() + "");
				final LDDeviceActionFeed[] listeFeedGen = listeFeed;
				demoFeedbackDAL = new DEMOFeedbackDAL(pContext);

				for(final LDDeviceActionFeed feed : listeFeedGen)
				{
					if(feed.isIsval())
					{
						demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"", feed.getValeur());
					}
					else
					{
						String value = null;
						if(lAction.getAction_clsid()== DeviceActionEnum.TOGGLE )
						{
							// Toggle inverts the stored state; parseBoolean reads anything other
							// than "true" (any case) as false, so a stored "1" becomes "true".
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

						// Dimming treats value as a step on the feed's current level, clamped to
						// 0..100: 90 up by 20 gives 100, and 10 down by 20 gives 0.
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

						// UP and DOWN writes are deferred 3000 ms on a new Timer; all other
						// actions write at once.
						if(lAction.getAction_clsid()==DeviceActionEnum.UP|| lAction.getAction_clsid()==DeviceActionEnum.DOWN)
						{
							final Timer timer = new Timer();
							final TimerTask task = new TimerTask(){
								public void run() 
								{
									demoFeedbackDAL.update(lAction.getTargetKey(), feed.getStateClsid(), lAction.getTargetPropertyNumber()+"", finalValue);
								}
								private String finalValue;
								// value is reassigned above, so the anonymous class cannot capture
								// it; initialize copies it into a field before scheduling.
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
					// Sent for every feed, fixed or computed, and the cast requires a Project
					// context; for UP and DOWN it goes out before the delayed write runs.
					NotificationManager.addNotification(((Project)pContext).notificationHandler, "<State clsid=\""+feed.getStateClsid()+"\" device_key=\""+lAction.getTargetKey()+"\"/>");
				}
			}
			this.results = true;
		}
		else
		{
			try 
			{
				this.parser = new ExecuteOneActionParser();
				this.url = new URL(String.format("%s%s%s%s%s","https://", Session.getInstance().getHostname(), ":",
						Session.getInstance().getPortWS(), "/DomoBox/Action/ExecuteActionDelayUserList" 
						));
				StringBuilder builder = new StringBuilder();
				// The body is a bare XML fragment: the session, site and user keys from Session,
				// then one <actions> block per output.
				builder.append("<session_key>").append(Session.getInstance().getSessionKey()).append("</session_key>");
				builder.append("<site_key>").append(Session.getInstance().getSiteKey()).append("</site_key>");
				builder.append("<user_key>").append(Session.getInstance().getUserKey()).append("</user_key>");
				for(WidgetOutput lWO : pWOs)
				{
					builder.append("<actions>");
					builder.append("<action_key>").append(lWO.getActionKey()).append("</action_key>");
					// For one output with delay 5 and no parameters, the block is
					// <actions><action_key>K</action_key><delay>5</delay></actions>.
					builder.append("<delay>").append(lWO.getDelay()).append("</delay>");
					if (lWO.getParameters() != null)
					{
						builder.append("<maintien>").append(lWO.getParameters().duration).append("</maintien>");
					}
					// Data is added only when a value was given and the output's action has a
					// descriptor; the inner Args XML is entity-escaped so that it travels as text
					// inside <data>.
					if (pValue != null && lWO.getAction().getDescriptor() != null && lWO.getAction().getDescriptor().size() > 0)
					{
						builder.append("<data>");
						builder.append("&lt;Args&gt;&lt;Arg&gt;&lt;name&gt;"+lWO.getAction().getDescriptor().get(0).name+"&lt;/name&gt;&lt;value&gt;"+pValue+"&lt;/value&gt;&lt;/Arg&gt;&lt;/Args&gt;");
						builder.append("</data>");
					}
					builder.append("</actions>");
				}
				this.POSTContent = builder.toString();
			}
			catch (MalformedURLException e) 
			{

			}
		}
	}
}
