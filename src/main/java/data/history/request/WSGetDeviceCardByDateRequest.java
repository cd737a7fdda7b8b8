/*
 * Builds the POST request for a device's history card over a date range, and pairs it with
 * GetDeviceCardByDateParser for the reply. The body is an XML fragment with the session, site and
 * device keys first, then an optional start date, end date and granularity, each written only when
 * not null. Each date is spelled out as eight child tags in a fixed order, using the same tag
 * names the parser reads back.
 */
package data.history.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.core.ZonedDateDescriptor;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;

import ws.WSRequest;

public class WSGetDeviceCardByDateRequest extends WSRequest<HistoryCardDescriptor>
{

    public WSGetDeviceCardByDateRequest(
            String deviceKey,
            ZonedDateDescriptor startDate,
            ZonedDateDescriptor endDate,
            GranularityEnum granularity)
    {
        httpMethod = "POST";
        
        try
        {
            parser = new GetDeviceCardByDateParser();
            url = new URL(String.format("%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/History/GetDeviceCardByDate"));

            // Session key, site key and device key are always written, in this order. Because
            // StringBuilder.append prints null as the text null, a null deviceKey appears that way
            // in the body.
            final StringBuilder postContent = new StringBuilder();
            postContent.append("<session_key>");
            postContent.append(Session.getInstance().getSessionKey());
            postContent.append("</session_key>");
            postContent.append("<site_key>");
            postContent.append(Session.getInstance().getSiteKey());
            postContent.append("</site_key>");
            postContent.append("<device_key>");
            postContent.append(deviceKey);
            postContent.append("</device_key>");
            // A null start date leaves out the whole start_date block instead of sending empty
            // fields.
            if (startDate != null)
            {
                postContent.append("<start_date>");
                
                postContent.append("<dayInMonth>");
                // Each numeric field is appended as StringBuilder's text form inside its tag, for
                // example hour 14 becomes the hour tag holding 14.
                postContent.append(startDate.getDayInMonth());
                postContent.append("</dayInMonth>");

                postContent.append("<GMTOffsetInMinute>");
                postContent.append(startDate.getGMTOffsetInMinute());
                postContent.append("</GMTOffsetInMinute>");

                postContent.append("<hour>");
                postContent.append(startDate.getHour());
                postContent.append("</hour>");

                postContent.append("<milliSecond>");
                postContent.append(startDate.getMilliSecond());
                postContent.append("</milliSecond>");
                
                postContent.append("<minute>");
                postContent.append(startDate.getMinute());
                postContent.append("</minute>");
                
                postContent.append("<month>");
                // getMonth().toString() throws NullPointerException if the date has no month set.
                postContent.append(startDate.getMonth().toString());
                postContent.append("</month>");
                
                postContent.append("<second>");
                postContent.append(startDate.getSecond());
                postContent.append("</second>");
                
                postContent.append("<year>");
                postContent.append(startDate.getYear());
                postContent.append("</year>");
                
                postContent.append("</start_date>");
            }
            // The end date uses the same eight tags, in the same order, as the start date.
            if (endDate != null)
            {
                postContent.append("<end_date>");
                
                postContent.append("<dayInMonth>");
                postContent.append(endDate.getDayInMonth());
                postContent.append("</dayInMonth>");

                postContent.append("<GMTOffsetInMinute>");
                postContent.append(endDate.getGMTOffsetInMinute());
                postContent.append("</GMTOffsetInMinute>");

                postContent.append("<hour>");
                postContent.append(endDate.getHour());
                postContent.append("</hour>");

                postContent.append("<milliSecond>");
                postContent.append(endDate.getMilliSecond());
                postContent.append("</milliSecond>");
                
                postContent.append("<minute>");
                postContent.append(endDate.getMinute());
                postContent.append("</minute>");
                
                postContent.append("<month>");
                postContent.append(endDate.getMonth().toString());
                postContent.append("</month>");
                
                postContent.append("<second>");
                postContent.append(endDate.getSecond());
                postContent.append("</second>");
                
                postContent.append("<year>");
                postContent.append(endDate.getYear());
                postContent.append("</year>");
                
                postContent.append("</end_date>");
            }
            // granularity is written by its toString after both dates, and only when it is set.
            if (granularity != null)
            {
                postContent.append("<granularity>");
                postContent.append(granularity.toString());
                postContent.append("</granularity>");
            }
            // The body is assigned only once it is complete, after every optional part has been
            // appended.
            POSTContent = postContent.toString();
        } catch (final MalformedURLException e)
        {
        }
    }
}
