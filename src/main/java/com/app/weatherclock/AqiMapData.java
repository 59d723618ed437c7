/*
 * Plain holder like AqiData but without the date and the alert flag.
 */
package com.app.weatherclock;

/**
 * One station marker of the air-quality map, as jsonClass.getAQIMapStations reads it.
 */
public class AqiMapData {
    public String id;
    public String name;
    public String aqi;
    public String lat;
    public String lng;
}
