/*
 * Plain holder; nothing is converted, so readers must parse the temperature and the time
 * themselves.
 */
package com.app.weatherclock;

/**
 * One hour of the forecast as jsonClass.getFirstHour reads it: the raw temperature (Fahrenheit),
 * the icon name and the unix time in seconds, all as the feed's text.
 */
public class HourData {
    public String temp;
    public String icon;
    public String time;
}
