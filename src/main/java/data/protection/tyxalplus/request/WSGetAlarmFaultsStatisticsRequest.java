/*
 * Configures the fault-statistics web-service request. It selects GetAlarmFaultsStatisticsParser
 * and builds an HTTPS URL from the Session's host, port, session key and site key plus the
 * caller's device key and access code.
 */
package data.protection.tyxalplus.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

import ws.WSRequest;

public class WSGetAlarmFaultsStatisticsRequest extends WSRequest<XxdAlarmFaultsStatisticsDescriptor> {

    public WSGetAlarmFaultsStatisticsRequest(String device_key, String access_code) {

        super();


        try {
            parser = new GetAlarmFaultsStatisticsParser();
            // The twelve %s slots line up with twelve arguments, and the values are joined in this
            // order.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/TelleTorXxd/GetAlarmFaultsStatistics?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&device_key=",
                    device_key,
                    "&access_code=",
                    access_code));
        } catch (MalformedURLException e) {
        }
    }
}
