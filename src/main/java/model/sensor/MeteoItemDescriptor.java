/*
 * Public-field holder for current weather values plus an array of forecasts.
 */
package model.sensor;

@SuppressWarnings("unused")
public class MeteoItemDescriptor {

    public String link;
    public String unit = "°";
    public String code = "3200";
    public String temp = "";
    public MeteoForecastDescriptor[] forecast;

}
