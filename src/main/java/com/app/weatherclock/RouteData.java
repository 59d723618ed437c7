/*
 * Holds one row's values as public fields, all text apart from the numeric id and the alert flag;
 * it has no behaviour and is filled field by field.
 */
package com.app.weatherclock;

/**
 * One row of the road weather, as jsonClass.getRouteData reads it. The first row holds only the
 * distance text (fa_name) and the duration text (wrt_initial_time_fa) of the whole route.
 */
public class RouteData {
    public int id;
    public String fa_name;
    public String wrt_initial_time_fa;
    public String end_lat;
    public String end_lng;
    public String point_human_time;
    public String w_summary_fa;
    public String w_icon;
    public String w_temperature;
    public String w_humidity;
    public String w_windSpeed;
    public boolean is_alert;
}
