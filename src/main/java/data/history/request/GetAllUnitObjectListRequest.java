/*
 * Builds the POST request that asks the DomoBox device service for the full unit list, and pairs
 * it with the list parser so the reply comes back as UnitDescriptor items.
 */
package data.history.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.history.UnitDescriptor;

import ws.WSRequest;

public class GetAllUnitObjectListRequest extends WSRequest<ArrayList<UnitDescriptor>>
{

    public GetAllUnitObjectListRequest()
    {
        httpMethod = "POST";

        try
        {
            parser = new GetAllUnitObjectListParser();
            url = new URL(
                    String.format("%s%s%s%s%s",
                            "https://",
                            Session.getInstance().getHostname(),
                            ":",
                            Session.getInstance().getPortWS(),
                            "/DomoBox/Device/GetAllUnitObjectList"));

            // The body is a bare XML fragment carrying only the current session key.
            POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>";

        } catch (final MalformedURLException e)
        {
        }
    }
}
