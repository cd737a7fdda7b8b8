/*
 * Builds a request for a new value descriptor for one target's state property. In demo mode it
 * takes the result straight from the demo database when one exists, and builds no URL. Otherwise
 * it sets a GetValueDescriptorParser and a GetNewValue URL. One constructor reads host, port and
 * keys from the session; the other takes them as arguments.
 */
package data.state.request;

import data.DemoDataBaseProvider;
import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.state.ValueDescriptor;

import ws.WSRequest;

public class WSNewValueDescriptorRequest extends WSRequest<ValueDescriptor> {

    /**
     * A null prop_numr is sent as 0.
     */
    public WSNewValueDescriptorRequest(String targetType, String targetKey, String state_clsid, Integer prop_numr) {
        super();

        if (Session.getInstance().isDemo()) {
            if (DemoDataBaseProvider.exist()) {
                // If no demo database exists, results stays as the superclass left it.
                results = DemoDataBaseProvider.getInstance().getValueDescriptor(targetType, targetKey, state_clsid, prop_numr);
            }
        } else {
            try {
                parser = new GetValueDescriptorParser();
                url = new URL(String.format("https://%s:%s/DomoBox/State/GetNewValue?site_key=%s&session_key=%s&target_type=%s&target_key=%s&state_clsid=%s&prop_numr=%s", Session.getInstance().getHostname(), Session.getInstance().getPortWS(), Session.getInstance().getSiteKey(), Session.getInstance().getSessionKey(), targetType, targetKey, state_clsid, prop_numr != null ? prop_numr.toString() : "0"));
            } catch (MalformedURLException e) {
                // A malformed URL is printed and the URL is left unset.
                e.printStackTrace();
            }
        }
    }

    public WSNewValueDescriptorRequest(String hostname, String siteKey, String sessionKey, String targetType, String targetKey, String state_clsid, String prop_numr) {
        super();

        if (Session.getInstance().isDemo()) {
            if (DemoDataBaseProvider.exist()) {
                results = DemoDataBaseProvider.getInstance().getValueDescriptor(targetType, targetKey, state_clsid, 0);
            }
        } else {
            try {
                parser = new GetValueDescriptorParser();
                url = new URL(String.format("%s/DomoBox/State/GetNewValue?site_key=%s&session_key=%s&target_type=%s&target_key=%s&state_clsid=%s&prop_numr=%s", hostname, siteKey, sessionKey, targetType, targetKey, state_clsid, prop_numr == null ? "0" : prop_numr));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
}
