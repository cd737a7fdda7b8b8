/*
 * Sets up the request for a device category descriptor, keyed by its class id. A demo session
 * reads the descriptor straight from the local demo category table and sets no parser or URL.
 * Otherwise the parser is set and a GetCategoryDescriptor URL is built from the session values.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.content.Context;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceCategory;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetCategoryDescriptorRequest extends WSRequest<DeviceCategoryDescriptor> {

    public WSGetCategoryDescriptorRequest(Context context, String catg_clsid) {
        if (Session.getInstance().isDemo()) {
            DEMODeviceCategory demoDeviceCategory = new DEMODeviceCategory(context);
            results = demoDeviceCategory.getByCategoryClsid(catg_clsid);
        } else {
            try {
                this.parser = new GetCategoryDescriptorParser();
                // There are ten placeholders for ten arguments. Here the class id comes first and
                // the site and session keys follow it, unlike in the device requests. A malformed
                // URL is swallowed, leaving only the parser set.
                this.url = new URL(
                        String.format(
                                "%s%s%s%s%s%s%s%s%s%s",
                                "https://",
                                Session.getInstance().getHostname(),
                                ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Device/GetCategoryDescriptor?catg_clsid=",
                                catg_clsid, "&site_key=", Session.getInstance().getSiteKey(),
                                "&session_key=", Session.getInstance().getSessionKey()));
            } catch (MalformedURLException e) {
            }
        }
    }
}
