/*
 * Builds the GetGotoDeviceList request for the current site, whose reply MultipleStringParser
 * reads as a list of strings.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetGotoDeviceListRequest extends WSRequest<ArrayList<String>> {

    public GetGotoDeviceListRequest() {
        try {

            parser = new MultipleStringParser();

            // Only session_key and site_key are sent, hence eight %s slots; unlike the
            // action-access requests, no user_key is included.
            url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetGotoDeviceList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey()));

        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
