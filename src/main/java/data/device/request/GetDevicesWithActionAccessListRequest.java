/*
 * Builds the request for the devices in one category, given by catg_clsid, that the session's user
 * may act on, parsed into a list of strings.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetDevicesWithActionAccessListRequest extends WSRequest<ArrayList<String>> {

    public GetDevicesWithActionAccessListRequest(String catg_clsid) {
        try {

            parser = new MultipleStringParser();

            // The twelve %s slots match the twelve arguments, and catg_clsid goes last, unencoded.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetDevicesWithActionAccessList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey(),
                    "&user_key=", Session.getInstance().getUserKey(), "&catg_clsid=", catg_clsid));


        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
