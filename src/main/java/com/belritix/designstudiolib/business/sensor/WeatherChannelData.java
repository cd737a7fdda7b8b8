/*
 * A plain holder of weather text: a city, the current picture URL, temperature and unit, and five
 * numbered forecast slots. Each has a low, a high, a date and a picture URL, all kept as raw
 * strings with no parsing or checks.
 */
package com.belritix.designstudiolib.business.sensor;

public class WeatherChannelData
{
    public String location_city;
    
    public String picture_url;
    public String temperature;
    public String temperature_unit;
    /**
     * Suffixes 1 to 5 match across the temperature, date and picture fields, so one number names
     * one forecast slot.
     */
    public String temperature_low1;
    public String temperature_high1;
    public String temperature_low2;
    public String temperature_high2;
    public String temperature_low3;
    public String temperature_high3;

    public String temperature_low4;
    public String temperature_high4;
    public String temperature_low5;
    public String temperature_high5;

    public String date1;
    public String date2;
    public String date3;
    public String date4;
    public String date5;
    
    public String picture_url1;
    public String picture_url2;
    public String picture_url3;
    public String picture_url4;
    public String picture_url5;
}
