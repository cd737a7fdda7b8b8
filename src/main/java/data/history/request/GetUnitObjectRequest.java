/*
 * Builds a request for one unit object that sends its clsid in the query string and decodes the
 * reply with GetUnitObjectParser. No body is set here, and no HTTP method either.
 */
package data.history.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.history.UnitDescriptor;

import ws.WSRequest;

public class GetUnitObjectRequest extends WSRequest<UnitDescriptor>
{

    public GetUnitObjectRequest(String clsid)
    {
        try
        {
            parser = new GetUnitObjectParser();
            url = new URL(
                String.format("%s%s%s%s%s%s",
                        "https://", 
                        Session.getInstance().getHostname(), 
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Device/GetUnitObject?clsid=",
                        clsid));
        } catch (final MalformedURLException e)
        {
        }
    }
}
