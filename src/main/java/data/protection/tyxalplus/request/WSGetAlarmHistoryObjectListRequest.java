/*
 * Configures a web-service request for one page of alarm history. The constructor selects
 * GetAlarmHistoryObjectListParser and builds the HTTPS query URL. The URL joins the Session's
 * host, port, session key and site key with the caller's device key, access code, optional
 * category, count and row index.
 */
package data.protection.tyxalplus.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.protection.tyxalplus.XxdAlarmHistoryCategoryEnum;
import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

import ws.WSRequest;

public class WSGetAlarmHistoryObjectListRequest extends WSRequest<ArrayList<XxdAlarmHistoryDescriptor>> {

    public WSGetAlarmHistoryObjectListRequest(String device_key, String access_code,
                                              XxdAlarmHistoryCategoryEnum xxdAlarmHistoryCategory, int count, int rowIndex) {

        super();


        try {
            parser = new GetAlarmHistoryObjectListParser();
            // There are eighteen %s slots for eighteen arguments. A null category leaves both of
            // its slots empty, so with count 10 and rowIndex 30 the query ends with &access_code=
            // and the code, then &count=10&rowIndex=30.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/TelleTorXxd/GetAlarmHistoryObjectList?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&device_key=",
                    device_key,
                    "&access_code=",
                    access_code,
                    xxdAlarmHistoryCategory == null ? "" : "&category=",
                    xxdAlarmHistoryCategory == null ? "" : xxdAlarmHistoryCategory.toString(),
                    "&count=",
                    count,
                    "&rowIndex=",
                    rowIndex));
        } catch (MalformedURLException e) {
        }
    }
}
