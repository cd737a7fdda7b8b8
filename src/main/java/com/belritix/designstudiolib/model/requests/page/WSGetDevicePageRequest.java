/*
 * Builds a request for the page tied to one device, read into a String by GetDevicePageParser. The
 * address combines the given device key with the project, site and session keys from Session.
 */
package com.belritix.designstudiolib.model.requests.page;

import com.belritix.designstudiolib.parsers.XML.page.GetDevicePageParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetDevicePageRequest extends WSRequest<String>
{
    public WSGetDevicePageRequest(String deviceKey)
    {
        try
        {
            this.parser = new GetDevicePageParser();
            // Among the twelve arguments the device key comes first as a query value, followed by
            // the project, site and session keys.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Page/GetDevicePage?&device_key=", deviceKey, "&project_key=", Session.getInstance().getProjectKey(), "&site_key=",Session.getInstance().getSiteKey(), "&session_key=", Session.getInstance().getSessionKey()));
        }
        catch (MalformedURLException e)
        {

        }
    }
}
