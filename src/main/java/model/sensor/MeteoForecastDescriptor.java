/*
 * Public-field holder for one forecast entry, with all values as strings.
 */
package model.sensor;

@SuppressWarnings("unused")
public class MeteoForecastDescriptor {

    public String code;
    public String date;
    public String high;
    public String low;
    public String unit;

}
