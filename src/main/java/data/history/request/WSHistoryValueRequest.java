/*
 * Builds a POST request to the history GetValue service for one property of a device over a range,
 * and decodes the reply with the imported GetNetatmoMinMaxParser into a Float result. The body
 * starts with the session and site keys, followed by the six string arguments, each placed
 * verbatim between its own tags.
 */
package data.history.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.GetNetatmoMinMaxParser;
import ws.WSRequest;

public class WSHistoryValueRequest extends WSRequest<Float>
{

    public WSHistoryValueRequest(
            String deviceKey,
            String propClsid,
            String propNumr,
            String methodClsid,
            String startDate,
            String endDate)
    {
        httpMethod = "POST";
        
        try
        {
            parser = new GetNetatmoMinMaxParser();
            url = new URL(String.format("%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/History/GetValue"));

            // Unlike the device-card request, the dates are not expanded into fields: startDate
            // and endDate are inserted as given. String concatenation turns any null argument into
            // the text null.
            POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" + "<site_key>" + Session.getInstance().getSiteKey() + "</site_key>" + "<device_key>" + deviceKey + "</device_key>" + "<prop_clsid>" + propClsid + "</prop_clsid>" + "<prop_numr>" + propNumr + "</prop_numr>" + "<method_clsid>" + methodClsid + "</method_clsid><start_date>" + startDate + "</start_date><end_date>" + endDate + "</end_date>";

        } catch (final MalformedURLException e)
        {
        }
    }
}
