/*
 * Configures a web-service request for one page of alarm faults. The constructor selects
 * GetAlarmFaultObjectListParser and builds the HTTPS query URL. The URL combines the shared
 * Session's host, web-service port, session key and site key with the caller's device key, access
 * code, category, count and row index. The task runs the request through the inherited execute and
 * getResults.
 */
package data.protection.tyxalplus.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.protection.tyxalplus.XxdAlarmFaultCategoryEnum;
import model.protection.tyxalplus.XxdAlarmFaultDescriptor;

import ws.WSRequest;

public class WSGetAlarmFaultObjectListRequest extends WSRequest<ArrayList<XxdAlarmFaultDescriptor>> {

    public WSGetAlarmFaultObjectListRequest(String device_key, String access_code,
                                            XxdAlarmFaultCategoryEnum xxdAlarmFaultCategory, int count, int rowIndex) {

        super();


        try {
            parser = new GetAlarmFaultObjectListParser();
            // There are eighteen %s slots for eighteen arguments. A null category drops both the
            // name and the value, so with count 20 and rowIndex 0 the URL ends with the access
            // code followed by &count=20&rowIndex=0.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/TelleTorXxd/GetAlarmFaultObjectList?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&device_key=",
                    device_key,
                    "&access_code=",
                    access_code,
                    xxdAlarmFaultCategory == null ? "" : "&category=",
                    xxdAlarmFaultCategory == null ? "" : xxdAlarmFaultCategory.toString(),
                    "&count=",
                    count,
                    "&rowIndex=",
                    rowIndex));
        } catch (MalformedURLException e) {
        }
    }
}
