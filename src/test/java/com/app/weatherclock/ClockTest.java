/*
 * Drives the clock screen under Robolectric against a stub weather server. The tests pick a city
 * in the drawer, check the dial's hours on a device set to another zone, refresh the stored
 * forecast from the drawer, and open the week screen. setUp runs before any activity starts: it
 * gives every test fresh handlers, a saved city "32" and the help already seen. Steps supplies the
 * launching, tapping, settling and waiting.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clock, update now, the week: the clock screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    /**
     * Held as a class rule, so whatever Steps.serverRule sets up stays in place for all tests in
     * this class rather than being rebuilt per test.
     */
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        Steps.savedCity("32");
        Steps.helpSeen();
    }

    @Test
    public void cityChosenInTheDrawerShowsItsNameTwelveHoursAndTheHourPanel() {
        Context ctx = Steps.context();
        // Fetches city 44's forecast and waits until the database holds its JSON, so the drawer
        // already has a row for it when the clock starts.
        new ApiClass().getWeather(ctx, "44", 1);
        Steps.waitFor(() -> new DatabaseClass().cityJson(ctx, "44") != null);
        MainActivity main = Steps.clock();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // 15 rows: 13 fixed entries plus one per saved city (32 and 44), which puts 44 at index
        // 14.
        assertEquals(15, drawer.getAdapter().getCount());

        Steps.tapRow(drawer, 14);
        assertEquals("44", new PrefClass().getCurrentCity(ctx));
        // Lets the city switch play out for 1200 ms, then waits until main.click turns true before
        // reading the screen.
        Steps.settle(1200);
        Steps.waitFor(() -> main.click, 100);
        assertEquals("اروميه", ((TextView) main.findViewById(R.id.txt_city_name)).getText().toString());
        int[] texts = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4, R.id.txt_5, R.id.txt_6, R.id.txt_7, R.id.txt_8, R.id.txt_9, R.id.txt_10, R.id.txt_11, R.id.txt_12};
        int[] icons = {R.id.clk_ico_1, R.id.clk_ico_2, R.id.clk_ico_3, R.id.clk_ico_4, R.id.clk_ico_5, R.id.clk_ico_6, R.id.clk_ico_7, R.id.clk_ico_8, R.id.clk_ico_9, R.id.clk_ico_10, R.id.clk_ico_11, R.id.clk_ico_12};
        for (int i = 0; i < 12; i++) {
            // parseInt throws on anything that is not a whole number, which fails the test, so no
            // assert is needed for the hour temperatures.
            Integer.parseInt(((TextView) main.findViewById(texts[i])).getText().toString());
            assertNotNull(((ImageView) main.findViewById(icons[i])).getDrawable());
        }
        Integer.parseInt(((TextView) main.findViewById(R.id.txt_current_temp)).getText().toString());
        assertEquals("C", ((TextView) main.findViewById(R.id.txt_unit)).getText().toString());

        // Tapping lt_3 opens the hour panel; its status line starts and its wind line ends with
        // fixed Persian text.
        main.findViewById(R.id.lt_3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hr_info_layout).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.txt_hr_status)).getText().toString().startsWith("وضعیت هوا: "));
        assertTrue(((TextView) main.findViewById(R.id.txt_hr_wind)).getText().toString().endsWith("کیلومتر در ساعت"));
    }

    @Test
    public void dialHoursAreTheCitysHoursOnADeviceInAnotherZone() {
        TimeZone device = TimeZone.getDefault();
        // The device zone is moved away from Tehran so the check can tell the city's zone from the
        // device's. The finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MainActivity main = Steps.clock();
            SimpleDateFormat hour = new SimpleDateFormat("HH");
            hour.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
            // The first dial hour must equal the current hour as formatted in Tehran, not in New
            // York.
            assertEquals(hour.format(new Date()), main.hourlydata_time.get(0));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void drawerUpdateStoresNewDataAndTheTime() {
        Context ctx = Steps.context();
        PrefClass pref = new PrefClass();
        MainActivity main = Steps.clock();
        String before = new DatabaseClass().cityJson(ctx, "32");
        // Adds an "old" key to the stored JSON and sets the last update time to 5. A refresh then
        // shows both as the key vanishing and as the time growing past 5.
        new DatabaseClass().updateCity(ctx, "32", before.replace("\"currently\"", "\"old\":1,\"currently\""));
        pref.setLastUpdateUnix(ctx, 5);

        // Row 1 of the drawer is the update entry.
        Steps.tapRow((ListView) main.findViewById(R.id.left_drawer), 1);
        Steps.waitFor(() -> pref.getLastUpdateUnix(ctx) > 5);
        assertFalse(new DatabaseClass().cityJson(ctx, "32").contains("\"old\""));
        assertTrue(pref.getLastUpdate(ctx).length() > 0);
    }

    @Test
    public void weekButtonOpensOneRowPerDayInTheChosenUnits() {
        MainActivity main = Steps.clock();
        main.findViewById(R.id.week_btn).performClick();
        // nextStarted returns the intent the clock started, which must name WeekActivity.
        Intent toWeek = Steps.nextStarted(main);
        assertEquals(WeekActivity.class.getName(), toWeek.getComponent().getClassName());

        // Unit 0 is saved before WeekActivity launches; with it the temperature line ends in F.
        new PrefClass().setUnit(Steps.context(), 0);
        WeekActivity week = Steps.launch(WeekActivity.class, toWeek);
        LinearLayout days = week.findViewById(R.id.l_week);
        // Seven child views, one per day, with today first.
        assertEquals(7, days.getChildCount());
        View today = days.getChildAt(0);
        assertTrue(((TextView) today.findViewById(R.id.week_day)).getText().toString().startsWith("امروز"));
        assertTrue(((TextView) today.findViewById(R.id.week_temp)).getText().toString().matches("-?\\d+° / -?\\d+° F"));
        assertTrue(((TextView) today.findViewById(R.id.week_detail)).getText().toString().contains("کیلومتر در ساعت"));
        assertNotNull(((ImageView) today.findViewById(R.id.week_icon)).getDrawable());
    }
}
