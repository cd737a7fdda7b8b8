/*
 * Builds the request for one category's descriptor, identified by catg_clsid and parsed by
 * GetCategoryDescriptorParser into a CategoryDeviceDescriptor.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.device.CategoryDeviceDescriptor;

import ws.WSRequest;

public class GetCategoryDescriptorRequest extends WSRequest<CategoryDeviceDescriptor> {

    public GetCategoryDescriptorRequest(String catg_clsid){
        try {
            parser = new GetCategoryDescriptorParser();

            // catg_clsid is appended as given, so "abc" ends the URL with
            // ...GetCategoryDescriptor?session_key=S&site_key=K&catg_clsid=abc.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetCategoryDescriptor?session_key=", Session.getInstance().getSessionKey(),
                    "&site_key=", Session.getInstance().getSiteKey(),
                    "&catg_clsid=", catg_clsid));
        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
