/*
 * Holds one geocoder result as three strings set together by add. The getters return them as
 * given, and null before add is called.
 */
package com.app.weatherclock;

/**
 * One place found by the geocoder: its address and its coordinates as the reply's text. The city
 * id of a place is getlat() + "and" + getlng().
 */
public class NatLocations {
    private String locname;
    private String lat;
    private String lng;

    public void add(String locname, String lat, String lng) {
        this.locname = locname;
        this.lat = lat;
        this.lng = lng;
    }

    public String getLocname() {
        return locname;
    }

    public String getlat() {
        return lat;
    }

    public String getlng() {
        return lng;
    }
}
