/*
 * Builds a POST request for the real-time page descriptor of one device, sent to the
 * GetRTPageDescriptor path on the session's host and WS port. Its body carries only the session
 * key, the site key and the device key, all read when the request is constructed.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.RtPageDescriptor;

import ws.WSRequest;

public class WSGetRTPageDescriptorRequest extends WSRequest<RtPageDescriptor>{
    //constructor
    public WSGetRTPageDescriptorRequest(String device_key){
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new GetRTPageDescriptorParser();
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/GetRTPageDescriptor"));
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                    "<site_key>" + Session.getInstance().getSiteKey() + "</site_key>" +
                    "<device_key>" + device_key + "</device_key>";
        } catch (MalformedURLException ex) {

        }
    }
}
