/*
 * Builds the Camera GetObjectAccessList request from the Session host, port, session key and site
 * key, and parses its return elements into CameraDescriptor objects. The URL is fixed at
 * construction, so a changed session key needs a new instance.
 */
package data.visio.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.camera.CameraDescriptor;

import ws.WSRequest;

public class GetCameraObjectAccessListRequest extends WSRequest<ArrayList<CameraDescriptor>> {
    public GetCameraObjectAccessListRequest() {
        try {
            parser = new GetCameraObjectAccessListParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Camera/GetObjectAccessList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey()));
        } catch (MalformedURLException ignored) {

        }
    }
}
