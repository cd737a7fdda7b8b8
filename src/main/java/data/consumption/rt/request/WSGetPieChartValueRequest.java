/*
 * Builds a POST request for one device's pie chart values, sent to the GetPieChartValue path on
 * the session's host and WS port. The body joins, in order, the session key, site key, device key,
 * chart type, data type and a full date, and is fixed once the constructor returns.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.consumption.rt.RtDataTypeEnum;

import ws.WSRequest;

public class WSGetPieChartValueRequest extends WSRequest<PieChartValueDescriptor> {
    //constructor
    public WSGetPieChartValueRequest(String device_key, ChartTypeEnum chart_type, RtDataTypeEnum type, LdDateDescriptor date) {
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new GetPieChartValueParser();
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/GetPieChartValue"));
            // Unlike the histogram request, every element is mandatory here and the date is always
            // included. A null date, chart_type or type makes the constructor throw
            // NullPointerException.
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                    "<site_key>" + Session.getInstance().getSiteKey() + "</site_key>" +
                    "<device_key>" + device_key + "</device_key>" +
                    "<chart_type>" + chart_type.toString() + "</chart_type>" +
                    "<type>" + type.toString() + "</type>" +
                    "<date><dayInMonth>" + date.getDayInMonth() + "</dayInMonth>" +
                    "<month>" + date.getMonth() + "</month>" +
                    "<year>" + date.getYear() + "</year></date>";
        } catch (MalformedURLException ex) {

        }
    }
}
