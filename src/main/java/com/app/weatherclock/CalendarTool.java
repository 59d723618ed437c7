/*
 * Converts by counting days. setIranianDate turns the Shamsi date into a day offset from a fixed
 * Gregorian anchor, lets GregorianCalendar add it, and keeps the result in three fields that
 * getGDate formats. The two must be called in that order; before any set, getGDate gives "0-00-00"
 * for "-".
 */
package com.app.weatherclock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Turns a Shamsi (Iranian) date into the Gregorian date. Set the date with setIranianDate, then
 * read it with getGDate, e.g. 1 Farvardin 1403 gives "2024-03-20" for getGDate("-").
 */
public class CalendarTool {

    private int gYear, gMonth, gDay;

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, Esfand 29 (30 in a leap year). A leap year is
     * one whose (25 * year + 11) mod 33 is below 8, the 33-year rule that matches the calendar
     * for the years around now (1399 and 1403 are leap, 1402 is not). The count starts from
     * 1 Farvardin 1400, which is 21 March 2021.
     */
    public void setIranianDate(int year, int month, int day) {
        // Whole years between the date's year and 1400 are added for later years or subtracted for
        // earlier ones; only one of the two loops runs. For example, 1 Farvardin 1399 gives -366,
        // which is 20 March 2020.
        int days = 0;
        for (int y = 1400; y < year; y++) {
            days += isLeap(y) ? 366 : 365;
        }
        for (int y = year; y < 1400; y++) {
            days -= isLeap(y) ? 366 : 365;
        }
        // For example, 10 Mehr 1400: month 7 gives 186, plus 9 days makes 195, which lands on 2
        // October 2021.
        days += (month <= 7) ? (month - 1) * 31 : 186 + (month - 7) * 30;
        days += day - 1;

        // GMT has no daylight saving, so adding days never slips across a clock change, and
        // clear() drops the current time of day before the anchor is set.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(2021, Calendar.MARCH, 21);
        cal.add(Calendar.DAY_OF_MONTH, days);
        gYear = cal.get(Calendar.YEAR);
        gMonth = cal.get(Calendar.MONTH) + 1;
        gDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isLeap(int year) {
        // Adding 33 before the second mod keeps the remainder non-negative for negative years. For
        // example, 1402 gives 35061 mod 33 = 15, so it is not a leap year.
        return ((25 * year + 11) % 33 + 33) % 33 < 8;
    }

    /**
     * The Gregorian date as yyyy, MM, dd joined by separator, month and day zero-padded.
     */
    public String getGDate(String separator) {
        return gYear + separator + (gMonth < 10 ? "0" : "") + gMonth + separator + (gDay < 10 ? "0" : "") + gDay;
    }
}
