/*
 * Sets up the request for a category's label. A demo session takes the label from the demo
 * category table; otherwise the parser and a URL are set.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.content.Context;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceCategory;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetCategoryLabelRequest extends WSRequest<String> {

    public WSGetCategoryLabelRequest(Context context, String catg_clsid) {
        if (Session.getInstance().isDemo()) {
            DEMODeviceCategory demoDeviceCategory = new DEMODeviceCategory(context);
            DeviceCategoryDescriptor descriptor = demoDeviceCategory.getByCategoryClsid(catg_clsid);
            // The demo lookup must find the category, because a null descriptor makes getLabel()
            // throw NullPointerException.
            results = descriptor.getLabel();
        } else {
            try {
                this.parser = new GetCategoryLabelParser();
                // Six placeholders take six arguments: this URL carries only the class id, with no
                // session or site key.
                this.url = new URL(String.format("%s%s%s%s%s%s",
                        "https://", Session.getInstance().getHostname(), ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Device/GetCategoryLabel?catg_clsid=",
                        catg_clsid));
            } catch (MalformedURLException e) {
            }
        }
    }
}
