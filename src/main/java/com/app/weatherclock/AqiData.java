/*
 * Plain data holder with public fields and no logic; the coordinates and the index stay as the
 * feed's text.
 */
package com.app.weatherclock;

/**
 * One air-quality station of a province, as jsonClass.getAQIStations reads it. alert tells whether
 * the user watches this station.
 */
public class AqiData {
    public String id;
    public String name;
    public String aqi;
    public String date;
    public String lat;
    public String lng;
    public boolean alert;
}
