/*
 * Reads the stored weather JSON for a location key through DatabaseClass and hands it to
 * jsonClass, which parses current, hourly, first-hour, first-week or weekly data from it. Every
 * weather getter reads through fetchWJson, which holds a static lock shared by all instances, so
 * only one of these database reads runs at a time across threads. Each getter returns null when
 * db.cityJson gives null. updateCity passes a refresh request on to ApiClass.getWeather.
 */
package com.app.weatherclock;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeatherClass {

    /**
     * Holds the last JSON fetched by any getter on this instance, and each call overwrites it.
     */
    public String weatherjson;
    public ArrayList<String> cityinfo = new ArrayList<String>();
    /**
     * A static, non-fair lock that is held only around db.cityJson and not during parsing.
     */
    public static Lock lock = new ReentrantLock(false);
    public String latitude;
    public String longitude;
    public ArrayList<String> locations = new ArrayList<String>();

    /**
     * cityid and newcity are passed on unchanged to ApiClass.getWeather.
     */
    public void updateCity(Context cont, String cityid, int newcity) {

        ApiClass api = new ApiClass();
        api.getWeather(cont, cityid, newcity);
    }

    //###### GET WEATHER DATA ########
    public String fetchWJson(Context cont, String key) {

        // The unlock sits in finally, so an exception from cityJson still releases the lock for
        // other threads.
        lock.lock();
        try {
            //get JSON
            DatabaseClass db = new DatabaseClass();
            weatherjson = db.cityJson(cont, key);
        }
        finally {
            lock.unlock();
        }

        return weatherjson;
    }

    public ArrayList<String> getCurrentWeather(Context cont, String key) {

        ArrayList<String> currentData = null;
        weatherjson = fetchWJson(cont, key);

        if (weatherjson != null) {
            //get weather
            jsonClass currentjson = new jsonClass();
            currentData = currentjson.getCurrentData(cont, weatherjson);
        }

        return currentData;
    }

    /**
     * ctime goes to the parser unchanged. The caller gets null both when no JSON exists and when
     * the parser itself returns null.
     */
    public ArrayList<String> getHourlyWeather(Context cont, String key, int ctime) {

        ArrayList<String> hourlyData = null;
        weatherjson = fetchWJson(cont, key);

        if (weatherjson != null) {
            //get weather
            jsonClass hourlyjson = new jsonClass();
            hourlyData = hourlyjson.getHourlyData(cont, weatherjson, ctime);
        }

        return hourlyData;
    }


    public ArrayList<HourData> getFirstHour(Context cont, String key, int ctime) {

        ArrayList<HourData> firstHour = null;
        weatherjson = fetchWJson(cont, key);

        if (weatherjson != null) {
            //get the first hour
            jsonClass hourlyjson = new jsonClass();
            firstHour = hourlyjson.getFirstHour(cont, weatherjson, ctime);
        }

        return firstHour;
    }

    public ArrayList<String> getFirstWeek(Context cont, String key, int ctime) {

        ArrayList<String> firstWeek = null;
        weatherjson = fetchWJson(cont, key);

        if (weatherjson != null) {
            //get first week
            jsonClass weeklyjson = new jsonClass();
            firstWeek = weeklyjson.getFirstWeek(cont, weatherjson, ctime);
        }

        return firstWeek;
    }

    public ArrayList<String> getWeeklyWeather(Context cont, String key, int time) {

        ArrayList<String> weeklyData = null;
        weatherjson = fetchWJson(cont, key);

        if (weatherjson != null) {
            //get weather
            jsonClass weeklyjson = new jsonClass();
            weeklyData = weeklyjson.getWeeklyData(cont, weatherjson, time);
        }

        return weeklyData;
    }

    /**
     * Reads locations without taking the lock and keeps the result in the locations field as well
     * as returning it.
     */
    public ArrayList<String> getLocations(Context cont) {

        DatabaseClass db = new DatabaseClass();
        locations = db.getLocations(cont);

        return locations;
    }
}
