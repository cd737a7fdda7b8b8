/*
 * Builds the Visio GetObjectList request from the Session host, port, session key and site key,
 * and VisiophoneDescriptorParser turns each return element into a Visiophone. Unlike
 * WSVisiophoneListRequest, it has no demo-mode check.
 */
package data.visio.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.camera.Visiophone;

import ws.WSRequest;

public class GetObjectListRequest extends WSRequest<ArrayList<Visiophone>> {
    public GetObjectListRequest() {
        try {
            parser = new VisiophoneDescriptorParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Visio/GetObjectList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey()));
        } catch (MalformedURLException ignored) {

        }
    }
}
