/*
 * Builds a POST request asking the server for histogram values of one device. The constructor sets
 * the HTTP method and a response parser, then forms an HTTPS URL from the session's hostname and
 * WS port plus the GetHistValue path. Last it assembles an XML-like body from the session key and
 * site key current at construction, the device key, the chart type and the data type, with a
 * category and a date added only when they apply.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;

import ws.WSRequest;

public class WSGetHistValueRequest extends WSRequest<HistogramValueDescriptor> {
    //constructor
    public WSGetHistValueRequest(String device_key, ChartTypeEnum chart_type, RtDataTypeEnum type, CategoryValueTypeEnum category, LdDateDescriptor date) {
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new GetHistogramValueParser();
            // The scheme, hostname, a colon, the WS port and the path are joined as plain text. A
            // hostname or port changed in the session later does not affect a request already
            // built.
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/GetHistValue"));
            StringBuilder sb = new StringBuilder();
            sb.append("<session_key>");sb.append(Session.getInstance().getSessionKey());sb.append("</session_key>");
            sb.append("<site_key>");sb.append(Session.getInstance().getSiteKey());sb.append("</site_key>");
            sb.append("<device_key>");sb.append(device_key);sb.append("</device_key>");
            sb.append("<chart_type>");sb.append(chart_type.toString());sb.append("</chart_type>");
            sb.append("<type>");sb.append(type.toString());sb.append("</type>");
            // A null category drops the element entirely; nothing empty is sent in its place.
            if (category != null) {
                sb.append("<category>");sb.append(category.toString());sb.append("</category>");
            }
            // The date is sent only for chart types other than YEAR, and only when one is given. A
            // YEAR chart omits <date> even if a date is passed.
            if (chart_type != ChartTypeEnum.YEAR && date != null) {
                sb.append("<date>");sb.append("<dayInMonth>");sb.append(date.getDayInMonth());sb.append("</dayInMonth>");sb.append("<month>");sb.append(date.getMonth());sb.append("</month>");sb.append("<year>");sb.append(date.getYear());sb.append("</year>");sb.append("</date>");
            }
            // Once assigned, the body is a fixed String, so it cannot follow later changes to the
            // session or to the arguments.
            this.POSTContent = sb.toString();
        } catch (MalformedURLException ex) {

        }
    }
}
