/*
 * Builds a POST request for the total value of one data type on one device, sent to the
 * GetTotalDataValue path on the session's host and WS port. The body is built in a fixed order:
 * session key, site key, device key, type, then an optional category. A null type makes
 * type.toString() throw NullPointerException.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.TotalValueDescriptor;

import ws.WSRequest;

public class WSGetTotalDataValueRequest extends WSRequest<TotalValueDescriptor>{
    //constructor
    public WSGetTotalDataValueRequest(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category) {
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new GetTotalValueParser();
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/GetTotalDataValue"));
            StringBuilder sb = new StringBuilder();
            sb.append("<session_key>");sb.append(Session.getInstance().getSessionKey());sb.append("</session_key>");
            sb.append("<site_key>");sb.append(Session.getInstance().getSiteKey());sb.append("</site_key>");
            sb.append("<device_key>");sb.append(device_key);sb.append("</device_key>");
            sb.append("<type>");sb.append(type.toString());sb.append("</type>");
            // With no category the body ends at </type>. With one, the category element is
            // appended as the last element.
            if (category != null) {
                sb.append("<category>");sb.append(category.toString());sb.append("</category>");
            }
            this.POSTContent = sb.toString();
        } catch (MalformedURLException ex) {

        }
    }
}
