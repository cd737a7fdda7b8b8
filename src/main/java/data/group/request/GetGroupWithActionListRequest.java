/*
 * Builds the web-service request that lists the group keys with actions for the current Session's
 * site. The response is parsed by MultipleStringParser into a list of strings.
 */
package data.group.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetGroupWithActionListRequest extends WSRequest<ArrayList<String>>
{
    public GetGroupWithActionListRequest()
    {
        super();
        try
        {
            this.parser = new MultipleStringParser();
            this.url = new URL(
                String.format(
                    "%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Group/GetGroupWithActionList?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey()
                )
            );
        }
        catch(MalformedURLException e)
        {
            ;
        }
    }
}
