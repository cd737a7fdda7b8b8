/*
 * Builds a POST request to reset a total value on one device, sent to the ResetTotalValue path on
 * the session's host and WS port, with a Boolean result type and a BooleanParser. Its body mirrors
 * the total-value query: session key, site key, device key and type, plus a category only when one
 * is given.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

import ws.BooleanParser;
import ws.WSRequest;

public class WSResetTotalDataValueRequest extends WSRequest<Boolean> {
    //constructor
    public WSResetTotalDataValueRequest(String device_key, RtDataTypeEnum type, CategoryValueTypeEnum category) {
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new BooleanParser();
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/ResetTotalValue"));
            StringBuilder sb = new StringBuilder();
            sb.append("<session_key>");sb.append(Session.getInstance().getSessionKey());sb.append("</session_key>");
            sb.append("<site_key>");sb.append(Session.getInstance().getSiteKey());sb.append("</site_key>");
            sb.append("<device_key>");sb.append(device_key);sb.append("</device_key>");
            sb.append("<type>");sb.append(type.toString());sb.append("</type>");
            // Without a category, the request names no category at all; with one, the element
            // follows </type>.
            if (category != null) {
                sb.append("<category>");sb.append(category.toString());sb.append("</category>");
            }
            this.POSTContent = sb.toString();
        } catch (MalformedURLException ex) {

        }
    }
}
