/*
 * Feeds jsonClass hand-built forecast JSON and checks what getFirstHour and getFirstWeek take from
 * it. The city's zone and the update flag live in PrefClass under the Robolectric application
 * context. getFirstHour reads the zone and writes the flag, so each test sets the zone before the
 * call and reads the flag after it. The forecast helper gives entry i the temperature i, so the
 * window a call picks can be read straight off the joined temperatures.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The clock's 12 hours (jsonClass.getFirstHour): the window starts at the entry whose hour, in
 * the current city's time zone, is the asked hour; outside the data the "not updated" flag is set.
 * The week (getFirstWeek) takes three values a day.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonClassTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PrefClass pref = new PrefClass();

    /** 1 January 2024 00:00 UTC, which is 03:30 in Tehran. */
    private static final long START = 1704067200L;

    /** A forecast whose hour i starts at START + i hours and has temperature i. */
    private static String forecast(int hours) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < hours; i++) {
            // Temperatures go in as strings. Every icon is "rain", so a placeholder's "clear-day"
            // stands out.
            data.put(new JSONObject().put("time", START + i * 3600L).put("temperature", String.valueOf(i)).put("icon", "rain"));
        }
        return new JSONObject().put("hourly", new JSONObject().put("data", data)).toString();
    }

    private static String temps(ArrayList<HourData> hours) {
        StringBuilder sb = new StringBuilder();
        for (HourData h : hours) {
            // Joins the temperatures with commas and no leading comma, so a whole window compares
            // as one string.
            sb.append(sb.length() == 0 ? "" : ",").append(h.temp);
        }
        return sb.toString();
    }

    @Test
    public void twelveHoursFromTheAskedHourInTheCitysZone() throws Exception {
        // The flag is set to 1 first, so reading 0 after the call shows the call cleared it.
        pref.setUpdate(ctx, 1);
        pref.setCurrentTimezone(ctx, "Asia/Tehran");
        // Entry 4 is 07:30 in Tehran; the data ends after entry 13, so the last two are placeholders.
        ArrayList<HourData> hours = new jsonClass().getFirstHour(ctx, forecast(14), 7);
        assertEquals("4,5,6,7,8,9,10,11,12,13,32,32", temps(hours));
        // The time field is the entry's unix time as text: START + 4 * 3600 = 1704081600.
        assertEquals(String.valueOf(START + 4 * 3600L), hours.get(0).time);
        assertEquals("rain", hours.get(0).icon);
        assertEquals(0, pref.getUpdate(ctx));

        // The same data in UTC: 07:00 is entry 7.
        pref.setCurrentTimezone(ctx, "UTC");
        // In UTC, START is 00:00, so hour 7 is entry 7, and 24 entries fill all twelve slots with
        // no placeholder.
        assertEquals("7,8,9,10,11,12,13,14,15,16,17,18", temps(new jsonClass().getFirstHour(ctx, forecast(24), 7)));
    }

    @Test
    public void aWeekDayWithoutItsIconStillTakesItsThreeValues() throws Exception {
        pref.setCurrentTimezone(ctx, "UTC");
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            // Each day's max and min are the strings "2i" and "1i", so entry 2 has max "22" and
            // min "12".
            JSONObject day = new JSONObject().put("time", START + i * 86400L).put("temperatureMax", "2" + i).put("temperatureMin", "1" + i);
            days.put(i == 1 ? day : day.put("icon", "rain"));
        }
        // START is the 1st; day 1 has placeholders, day 2 starts at value 6.
        ArrayList<String> week = new jsonClass().getFirstWeek(ctx, new JSONObject().put("daily", new JSONObject().put("data", days)).toString(), 1);
        // Seven days at three values each. The window starts at entry 0, the 1st, so entry 1's
        // placeholders take indices 3 to 5. Entry 2 fills 6 to 8, its max "22" coming back as
        // "22.0" and its icon at 8.
        assertEquals(21, week.size());
        assertEquals("22.0", week.get(6));
        assertEquals("rain", week.get(8));
    }

    @Test
    public void hourOutsideTheDataMarksNotUpdated() throws Exception {
        pref.setCurrentTimezone(ctx, "Asia/Tehran");
        // 20:30 in Tehran is entry 17: past the first 12 entries, where the clock's hour must lie.
        ArrayList<HourData> hours = new jsonClass().getFirstHour(ctx, forecast(24), 20);
        assertEquals("32,32,32,32,32,32,32,32,32,32,32,32", temps(hours));
        // Placeholders carry the "clear-day" icon, and the update flag is raised to 1, the "not
        // updated" mark.
        assertEquals("clear-day", hours.get(0).icon);
        assertEquals(1, pref.getUpdate(ctx));
    }
}
