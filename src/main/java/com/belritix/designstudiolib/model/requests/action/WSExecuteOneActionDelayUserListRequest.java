/*
 * Prepares a request that runs the actions of a list of widget outputs, each with its own delay,
 * for the current user; the constructor only fills fields inherited from WSRequest and makes no
 * network call itself. In demo mode it plays out each action locally: it finds the matching device
 * action feeds, writes the resulting state values through DEMOFeedbackDAL and queues a state
 * notification for each feed. Otherwise it builds an HTTPS POST to ExecuteOneActionDelayUserList
 * whose body holds the session, site and user keys followed by one actions element per output. In
 * demo mode the context must be a Project, because it is cast to reach its notification handler.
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

public class WSExecuteOneActionDelayUserListRequest extends WSRequest<Boolean> {

    public WSExecuteOneActionDelayUserListRequest(final Context context, final ArrayList<WidgetOutput> output) {
        this(context, output, null);
    }

    /**
     * The optional data string is sent only by the live request, as the value of the first
     * descriptor argument of each action; the demo branch ignores it.
     */
    public WSExecuteOneActionDelayUserListRequest(final Context context, final ArrayList<WidgetOutput> output, final String data) {

        // Set before the demo check, so POST applies in both modes.
        httpMethod = "POST";

        if (Session.getInstance().isDemo()) {
            for (WidgetOutput wo : output) {
                final String key = wo.getActionKey();
                if (key == null) {
                    return;
                }
                final DEMODeviceActionFeedDAL deviceActionFeedDAL = new DEMODeviceActionFeedDAL(context);
                final Action action = new DEMOActionDAL(context).getActionFromKey(key);
                // Feeds are matched on the target device key, the property and action class ids,
                // and the property number, which is turned into a string with + "".
                LDDeviceActionFeed[] deviceActionFeeds = deviceActionFeedDAL.getBydeviceKeyAndPropCLISDAndActionClsid(action.getTargetKey(), action.getProp_clsid_cdata(), action.getAction_clsid_cdata(), action.getTargetPropertyNumber() + "");

                final DEMOFeedbackDAL demoFeedbackDAL = new DEMOFeedbackDAL(context);
                for (final LDDeviceActionFeed deviceActionFeed : deviceActionFeeds) {

                    String value = null;
                    // A feed flagged isIsval carries its own fixed value, which is written as-is
                    // with no computed value.
                    if (deviceActionFeed.isIsval()) {
                        demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", deviceActionFeed.getValeur());
                    } else {
                        // A toggle reads the stored state and inverts it; parseBoolean treats
                        // anything other than "true" (any case) as false, so a stored "true"
                        // becomes "false" and any other text becomes "true".
                        if (action.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                            String initialValue = demoFeedbackDAL.getbyDeviceKeyAndStateClsid(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "").getValue();
                            value = Boolean.toString(!Boolean.parseBoolean(initialValue));
                        } else if (action.getData() != null && action.getData().size() > 0 && action.getData().get(0) != null && action.getData().get(0).value != null) {
                            value = action.getData().get(0).value;
                        } else if (action.getDescriptor() != null && action.getDescriptor().size() > 0 && action.getDescriptor().get(0) != null && action.getDescriptor().get(0).value != null) {
                            value = action.getDescriptor().get(0).value;
                        }
                        // Dimming steps are relative to the feed's stored value and clamped to
                        // 0..100: stored 80 with step 30 gives min(110, 100) = 100 going up, and
                        // stored 20 with step 30 gives max(-10, 0) = 0 going down.
                        if (!TextUtils.isEmpty(value)) {
                            if (action.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-UP")) {
                                value = Integer.toString(Math.min(Integer.parseInt(deviceActionFeed.getValeur()) + Integer.parseInt(value), 100));
                            } else if (action.getAction_clsid_cdata().equalsIgnoreCase("CLSID-ACTION-DIMMING-DOWN")) {
                                value = Integer.toString(Math.max(Integer.parseInt(deviceActionFeed.getValeur()) - Integer.parseInt(value), 0));
                            }
                        }

                        // An effectively final copy is needed so the anonymous TimerTask below can
                        // capture it.
                        final String valueFinal = value;

                        // UP and DOWN writes are delayed 3000 ms on a new Timer thread, while all
                        // other actions are written at once; the notification below is queued
                        // immediately, before any delayed write lands.
                        if (action.getAction_clsid() == DeviceActionEnum.UP || action.getAction_clsid() == DeviceActionEnum.DOWN) {
                            new Timer().schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", valueFinal);
                                }
                            }, 3000);

                        } else {
                            demoFeedbackDAL.update(action.getTargetKey(), deviceActionFeed.getStateClsid(), action.getTargetPropertyNumber() + "", valueFinal);

                        }
                    }
                    // One State notification is queued per feed, naming its state class id and the
                    // target device key.
                    NotificationManager.addNotification(((Project) context).notificationHandler, "<State clsid=\"" + deviceActionFeed.getStateClsid() + "\" device_key=\"" + action.getTargetKey() + "\"/>");
                }

            }
            // In demo mode the result is true once every output has been processed.
            results = true;
        } else {
            try {
                parser = new ExecuteOneActionParser();

                url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),

                        "/DomoBox/CoreServices/ExecuteOneActionDelayUserList"));

                final StringBuilder builder = new StringBuilder()
                        .append("<session_key>").append(Session.getInstance().getSessionKey()).append("</session_key>")
                        .append("<site_key>").append(Session.getInstance().getSiteKey()).append("</site_key>")
                        .append("<user_key>").append(Session.getInstance().getUserKey()).append("</user_key>");

                // With an empty output list the body carries only the three keys.
                if (output.size() > 0) {
                    for (WidgetOutput wo : output) {
                        builder.append("<actions>")
                                .append("<target_key>").append(wo.getAction().getTargetKey()).append("</target_key>")
                                .append("<prop_clsid>").append(wo.getAction().getProp_clsid_cdata()).append("</prop_clsid>")
                                .append("<prop_numr>").append(wo.getAction().getTargetPropertyNumber()).append("</prop_numr>")
                                .append("<action_clsid>").append(wo.getAction().getAction_clsid_cdata()).append("</action_clsid>")
                                .append("<delay>").append(wo.getDelay()).append("</delay>");

                        if (wo.getParameters() != null) {
                            // The maintien element is added only when the output has parameters,
                            // and it carries their duration.
                            builder.append("<maintien>").append(wo.getParameters().duration).append("</maintien>");
                        }
                        if (data != null && wo.getAction().getDescriptor() != null && wo.getAction().getDescriptor().size() > 0) {
                            // The Args fragment is entity-escaped, so it travels as text inside
                            // the data element rather than as nested elements; it pairs the first
                            // descriptor's name with the caller's data.
                            builder.append("<data>").append("&lt;Args&gt;&lt;Arg&gt;&lt;name&gt;" + wo.getAction().getDescriptor().get(0).name + "&lt;/name&gt;&lt;value&gt;" + data + "&lt;/value&gt;&lt;/Arg&gt;&lt;/Args&gt;").append("</data>");
                        }
                        builder.append("</actions>");
                    }
                }
                // The finished body is stored for the POST; if URL creation fails, the catch below
                // skips this and the body is never set.
                POSTContent = builder.toString();
            } catch (final MalformedURLException e) {

            }
        }
    }
}
