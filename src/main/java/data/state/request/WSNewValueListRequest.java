/*
 * Builds a POST request for the new values of many state targets at once, read back as a list by
 * GetValuesDescriptorParser. The first constructor writes the XML body from session keys and the
 * given descriptors. The second takes a ready body and a base host. In demo mode neither sets
 * parser, URL or body, although the method is still POST.
 */
package data.state.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import ws.WSRequest;

public class WSNewValueListRequest extends WSRequest<ArrayList<ValueDescriptor>> {

    /**
     * Each descriptor with no indexes adds one target_list with prop_numr 0; a descriptor with
     * indexes adds one target_list per index.
     */
    public WSNewValueListRequest(ArrayList<StateDescriptor> stateDescriptors) {
        super();
        httpMethod = "POST";

        if (!Session.getInstance().isDemo()) {
            try {
                parser = new GetValuesDescriptorParser();
                url = new URL(String.format("https://%s:%s/DomoBox/State/GetNewValueList", Session.getInstance().getHostname(), Session.getInstance().getPortWS()));
                StringBuilder content = new StringBuilder();

                content.append("<session_key>");
                content.append(Session.getInstance().getSessionKey());
                content.append("</session_key>");
                content.append("<site_key>");
                content.append(Session.getInstance().getSiteKey());
                content.append("</site_key>");

                // A running number across all target_list entries, counted from 0 in the order
                // they are written. Given one descriptor without indexes and then one with [2, 5],
                // the entries are 0 (prop 0), 1 (prop 2) and 2 (prop 5).
                int index = 0;
                for (StateDescriptor stateDescriptor : stateDescriptors) {
                    // A null list and an empty list are handled alike.
                    if (stateDescriptor.getIndexes() == null || stateDescriptor.getIndexes().size() == 0) {
                        content.append("<target_list>");
                        content.append("<target_type>");
                        content.append(stateDescriptor.getTargetType());
                        content.append("</target_type>");
                        content.append("<target_key>");
                        content.append(stateDescriptor.getTargetKey());
                        content.append("</target_key>");
                        content.append("<state_clsid>");
                        // The class id is written exactly as the cdata getter returns it.
                        content.append(stateDescriptor.getState_clsid_cdata());
                        content.append("</state_clsid>");
                        content.append("<prop_numr>");
                        content.append("0");
                        content.append("</prop_numr>");
                        content.append("<index>");
                        content.append(index);
                        content.append("</index>");
                        content.append("</target_list>");
                        index++;
                    } else {
                        for (Integer propNumr : stateDescriptor.getIndexes()) {
                            content.append("<target_list>");
                            content.append("<target_type>");
                            content.append(stateDescriptor.getTargetType());
                            content.append("</target_type>");
                            content.append("<target_key>");
                            content.append(stateDescriptor.getTargetKey());
                            content.append("</target_key>");
                            content.append("<state_clsid>");
                            content.append(stateDescriptor.getState_clsid_cdata());
                            content.append("</state_clsid>");
                            content.append("<prop_numr>");
                            // A null entry in the index list is written as 0.
                            content.append(propNumr != null ? propNumr.toString() : "0");
                            content.append("</prop_numr>");
                            content.append("<index>");
                            content.append(index);
                            content.append("</index>");
                            content.append("</target_list>");
                            index++;
                        }
                    }
                }

                // The body is a run of sibling elements with no wrapping root: session_key,
                // site_key, then the target_list entries.
                POSTContent = content.toString();
            } catch (MalformedURLException e) {
                // A malformed URL is printed, and both URL and body are left unset.
                e.printStackTrace();
            }
        }
    }

    public WSNewValueListRequest(String hostname, String content) {
        super();

        httpMethod = "POST";

        if (!Session.getInstance().isDemo()) {
            try {
                parser = new GetValuesDescriptorParser();

                url = new URL(String.format("%sDomoBox/State/GetNewValueList", hostname));
                POSTContent = content;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
}
