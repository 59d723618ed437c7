/*
 * Checks that CalendarTool turns Shamsi dates into Gregorian strings. Each case sets a date with
 * setIranianDate and reads it back with getGDate and a chosen separator. The cases cover year ends
 * in common and leap years, Nowruz on either side of 1400, the turn from 31-day to 30-day months,
 * and the Gregorian new year and leap day.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Shamsi dates turned into Gregorian ones, each worked out by hand: Nowruz 1402 is 21 March
 * 2023, Nowruz 1403 is 20 March 2024 (1402 is a common year, 2024 has 29 February), 1403 is a
 * leap year, so Nowruz 1404 is 21 March 2025.
 */
public class CalendarToolTest {

    /**
     * A new CalendarTool is made for every call, so a date set by one case never carries into the
     * next. The separator goes between the year, the two-digit month and the two-digit day, as in
     * 2023-03-21.
     */
    private static String gregorian(int y, int m, int d, String sep) {
        CalendarTool cal = new CalendarTool();
        cal.setIranianDate(y, m, d);
        return cal.getGDate(sep);
    }

    @Test
    public void yearAndMonthEndsTurnIntoTheirGregorianDates() {
        assertEquals("2023-03-21", gregorian(1402, 1, 1, "-"));
        // 29 Esfand is the last day of the common year 1402.
        assertEquals("2024-03-19", gregorian(1402, 12, 29, "-"));
        assertEquals("2024-03-20", gregorian(1403, 1, 1, "-"));
        // 30 Esfand exists only in a leap year: 1403 ends on it, the day before Nowruz 1404.
        assertEquals("2025-03-20", gregorian(1403, 12, 30, "-"));
        assertEquals("2025-03-21", gregorian(1404, 1, 1, "-"));
        // Before 1400 too: 1398 is common, 1399 leap, so 1399 starts on 20 March 2020.
        assertEquals("2020-03-20", gregorian(1399, 1, 1, "-"));
        assertEquals("2021-03-20", gregorian(1399, 12, 30, "-"));
        // 31 Shahrivar is day 186 of the year: 21 March 2023 + 185 days; then the 30-day months.
        assertEquals("2023/09/22", gregorian(1402, 6, 31, "/"));
        assertEquals("2023/09/23", gregorian(1402, 7, 1, "/"));
        // 1 Dey 1402 is day 277 (186 + 5 * 30 + 1): 22 December 2023; 11 Dey is New Year's Day.
        assertEquals("2023/12/22", gregorian(1402, 10, 1, "/"));
        // 11 Dey is ten days after 22 December: nine more December days reach the 31st, and the
        // tenth is 1 January.
        assertEquals("2024/01/01", gregorian(1402, 10, 11, "/"));
        // 1 Esfand 1402 is 20 February 2024, so 10 Esfand is the Gregorian leap day.
        assertEquals("2024/02/29", gregorian(1402, 12, 10, "/"));
    }
}
