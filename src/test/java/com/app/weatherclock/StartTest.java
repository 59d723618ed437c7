/*
 * Checks what the launcher start does. A first launch builds the province database, shows help and
 * opens the clock; a database that can't be built is built on the next launch; stale data makes
 * the start screen wait for an update; and help opened from the clock closes without starting
 * anything. One server serves the whole class through the class rule. setUp clears the static
 * handlers before each test. Each test launches screens itself and follows the intents they start
 * through Steps.nextStarted.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up and help, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() {
        // The screens keep their handlers in static fields, which outlive a test's activities, so
        // they are cleared here.
        Steps.freshHandlers();
    }

    @Test
    public void firstLaunchBuildsTheDatabaseShowsHelpThenTheClock() {
        Context ctx = Steps.context();
        HelloActivity hello = Steps.launch(HelloActivity.class, null);
        Steps.waitFor(hello::isFinishing);
        // The built database must list 31 provinces.
        assertEquals(31, new DatabaseClass().getProvinces(ctx).size());

        Intent toHelp = Steps.nextStarted(hello);
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());
        HelpActivity help = Steps.launch(HelpActivity.class, toHelp);
        TextView next = help.findViewById(R.id.btn_next);
        // Starting from 1 stops on the last page, where the button's text is checked. The tap
        // after that finishes help.
        for (int i = 1; i < help.pages.length; i++) {
            next.performClick();
        }
        assertEquals("شروع", next.getText().toString());
        next.performClick();
        assertTrue(help.isFinishing());
        // Finishing help sets the first-run flag to 1.
        assertEquals(1, new PrefClass().getfirstrun(ctx));

        Intent toMain = Steps.nextStarted(help);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Steps.launch(MainActivity.class, toMain);
        // Three seconds of app time for the clock's start-up, during which it could start help.
        Steps.settle(3000);
        // The help version is now the app's, so the clock does not send the user back to help.
        for (Intent started; (started = Steps.nextStarted(main)) != null; ) {
            assertNotEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        }
        // No city yet: the clock lists only the fixed drawer entries.
        assertEquals(13, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("هفته آینده", ((TextView) main.findViewById(R.id.txt_week_btn)).getText().toString());
    }

    @Test
    public void firstLaunchWhoseDatabaseCantBeBuiltBuildsItOnTheNextLaunch() {
        Context ctx = Steps.context();
        // A folder where the database file goes: it can't be opened.
        File file = ctx.getDatabasePath("weatherdb");
        file.mkdirs();
        HelloActivity hello = Steps.launch(HelloActivity.class, null);
        Steps.waitFor(hello::isFinishing);
        // The failed build leaves the database flag at 0, and the next launch then builds the
        // database again.
        assertEquals(0, new PrefClass().getDatabase(ctx));

        // Removing the folder lets the second launch create the database file.
        file.delete();
        HelloActivity again = Steps.launch(HelloActivity.class, null);
        Steps.waitFor(again::isFinishing);
        assertEquals(31, new DatabaseClass().getProvinces(ctx).size());
    }

    @Test
    public void laterLaunchWithStaleDataWaitsForTheUpdateThenOpensTheClock() {
        Context ctx = Steps.context();
        Steps.savedCity("32");
        PrefClass pref = new PrefClass();
        new DatabaseClass().updateCity(ctx, "32", "{\"timezone\":\"Asia/Tehran\"}");
        // Unix seconds; 100000 s is about 28 hours before now, old enough for the start screen to
        // update.
        long stale = System.currentTimeMillis() / 1000L - 100000;
        pref.setLastUpdateUnix(ctx, stale);

        // Read before the launch: the update it starts may rewrite it at once.
        String lastUpdate = pref.getLastUpdate(ctx);
        HelloActivity hello = Steps.launch(HelloActivity.class, null);
        // The update panel is visible straight after launch, before the update ends.
        assertEquals(View.VISIBLE, hello.findViewById(R.id.l_update).getVisibility());
        assertEquals(lastUpdate, ((TextView) hello.findViewById(R.id.txt_last_date)).getText().toString());
        Steps.waitFor(hello::isFinishing);

        // The update has written a newer time and stored a forecast with hourly data.
        assertTrue(pref.getLastUpdateUnix(ctx) > stale);
        assertTrue(new DatabaseClass().cityJson(ctx, "32").contains("\"hourly\""));
        assertEquals(MainActivity.class.getName(), Steps.nextStarted(hello).getComponent().getClassName());
    }

    @Test
    public void helpFromTheClockWhenItsVersionIsOldGoesBackWithoutRestarting() {
        Context ctx = Steps.context();
        Steps.savedCity("32");
        MainActivity main = Steps.launch(MainActivity.class, null);
        // The city is saved but this version's help was never marked as seen, so the clock starts
        // help by itself.
        Intent toHelp = Steps.nextStarted(main);
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());

        HelpActivity help = Steps.launch(HelpActivity.class, toHelp);
        TextView next = help.findViewById(R.id.btn_next);
        // Starting from 0 gives one tap per page, and the last tap finishes help.
        for (int i = 0; i < help.pages.length; i++) {
            next.performClick();
        }
        assertTrue(help.isFinishing());
        // Help opened from the clock starts no screen when it finishes.
        assertNull(Steps.nextStarted(help));
        // The help version is now stored as nonzero.
        assertNotEquals(0, new PrefClass().getHelpVersion(ctx));
    }
}
