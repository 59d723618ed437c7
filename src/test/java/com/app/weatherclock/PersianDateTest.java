/*
 * Checks PersianDate's static getters on Gregorian dates written as yyyy/MM/dd: the whole Shamsi
 * date, day, year, and the month and weekday names in Persian. Each expected value is worked out
 * from the Nowruz of that Shamsi year.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** Gregorian dates converted to Shamsi, each worked out by hand from the Nowruz of its year. */
public class PersianDateTest {

    @Test
    public void nowruzStartsTheYear() {
        // 21 March 2021 (a Sunday) is 1 Farvardin 1400.
        assertEquals("1400/01/01", PersianDate.getShamsi("2021/03/21"));
        // The day and year come back without padding, while getShamsi pads month and day to two
        // digits.
        assertEquals("1", PersianDate.getShamsiday("2021/03/21"));
        assertEquals("1400", PersianDate.getShamsiyear("2021/03/21"));
        assertEquals("فروردین", PersianDate.getShamsiMonth("2021/03/21"));
    }

    @Test
    public void gregorianLeapDayFallsInEsfand() {
        // 1 Esfand 1402 is 20 February 2024, so 29 February 2024 is 10 Esfand.
        assertEquals("1402/12/10", PersianDate.getShamsi("2024/02/29"));
        assertEquals("اسفند", PersianDate.getShamsiMonth("2024/02/29"));
    }

    @Test
    public void autumnDayAndWeekday() {
        // 1 Azar 1403 is 21 November 2024, so 15 December 2024 (a Sunday) is 25 Azar.
        Locale before = Locale.getDefault();
        // The default locale is fixed to US around the weekday call and restored in finally, so
        // the machine's own locale has no part in the result.
        Locale.setDefault(Locale.US);
        try {
            // 15 December is 24 days after 21 November (9 to the 30th, then 15 more), so the day
            // is 1 + 24 = 25.
            assertEquals("25", PersianDate.getShamsiday("2024/12/15"));
            assertEquals("آذر", PersianDate.getShamsiMonth("2024/12/15"));
            assertEquals("یکشنبه", PersianDate.getShamsiDayName("2024/12/15"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
