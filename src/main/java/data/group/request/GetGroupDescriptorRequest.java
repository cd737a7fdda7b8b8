/*
 * Builds the web-service request that fetches one group's descriptor. It pairs a
 * GetGroupDescriptorParser with a URL carrying the current Session's host, port, session key and
 * site key, plus the given group key.
 */
package data.group.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.group.GroupDescriptor;

import ws.WSRequest;

public class GetGroupDescriptorRequest extends WSRequest<GroupDescriptor>
{
    public GetGroupDescriptorRequest(String group_key)
    {
        super();
        try
        {
            // The parser is assigned before the URL, so it is already set even if URL construction
            // throws.
            this.parser = new GetGroupDescriptorParser();
            this.url = new URL(
                String.format(
                    "%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Group/GetGroupDescriptor?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&group_key=",
                    group_key
                )
            );
        }
        catch(MalformedURLException e)
        {
            ;
        }
    }
}
