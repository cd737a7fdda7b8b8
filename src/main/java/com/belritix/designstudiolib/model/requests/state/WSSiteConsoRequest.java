/*
 * Prepares a read of one state value for a device, identified by deviceKey and stateClsid and
 * returned as a ValueDescriptor. In demo mode the value is looked up in DEMOFeedbackDAL. Otherwise
 * GetValueDescriptorParser is paired with a GetValue URL built from the Session host, port, site
 * key and session key plus both arguments.
 */
package com.belritix.designstudiolib.model.requests.state;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOFeedbackDAL;

import data.Session;
import data.state.request.GetValueDescriptorParser;

import java.net.MalformedURLException;
import java.net.URL;

import model.state.ValueDescriptor;

import ws.WSRequest;

public class WSSiteConsoRequest extends WSRequest<ValueDescriptor> {
    public WSSiteConsoRequest(DesignStudioApplication application, String deviceKey, String stateClsid) {
        if (Session.getInstance().isDemo()) {
            // The literal "0" passed here matches the fixed prop_numr=0 in the server URL, so the
            // demo and server lookups ask for the same property number.
            results = (new DEMOFeedbackDAL(application)).getbyDeviceKeyAndStateClsid(deviceKey, stateClsid, "0");
        } else {
            try {
                parser = new GetValueDescriptorParser();
                // Thirteen %s slots take thirteen arguments, and the last argument already holds
                // the whole "&prop_numr=0" pair, so it needs no separate value.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/State/GetValue?site_key=",
                        Session.getInstance().getSiteKey(),
                        "&session_key=",
                        Session.getInstance().getSessionKey(),
                        "&device_key=",
                        deviceKey,
                        "&state_clsid=",
                        stateClsid,
                        "&prop_numr=0"));
            } catch (MalformedURLException ignored) {
            }
        }
    }
}
