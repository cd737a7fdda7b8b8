/*
 * Builds the Visio GetObjectListSIP request and reuses VisiophoneDescriptorParser, so each return
 * element becomes a Visiophone with its SIP address block. The site key and session key come from
 * Session, and in demo mode the constructor sets neither parser nor url.
 */
package data.visio.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.camera.Visiophone;

import ws.WSRequest;

public class WSVisiophoneListRequest extends WSRequest<ArrayList<Visiophone>> {
    public WSVisiophoneListRequest() {
        if (!Session.getInstance().isDemo()) {
            try {
                parser = new VisiophoneDescriptorParser();
                // Here site_key comes before session_key in the query, the reverse of the order in
                // GetObjectListRequest.
                url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Visio/GetObjectListSIP?site_key=", Session.getInstance().getSiteKey(), "&session_key=", Session.getInstance().getSessionKey()));
            } catch (MalformedURLException ignored) {

            }
        }
    }
}
