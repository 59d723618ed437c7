/*
 * Helpers shared by the app's Robolectric tests: starting the server, launching activities,
 * running the main looper until background work is done, and preparing preferences and a saved
 * city. Robolectric runs the main looper only when told to, while the app's AsyncTasks and timers
 * run on real threads. waitFor and settle therefore alternate between moving the looper's clock
 * and short real sleeps. savedCity builds on waitFor, and clock, tapRow and row run the looper
 * before they read views. State lives in the app's preferences, its database and the static
 * handlers that freshHandlers resets.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** What the job tests share: waiting for the app's background work, and a saved city. */
final class Steps {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Steps() {
    }

    /**
     * The stand-in server on 18080 (with the data of dir, or the default), once the port is free:
     * other test runs on this machine may hold it for a while.
     */
    static StubServer server(File dir) throws Exception {
        return StubServer.startWhenFree(dir);
    }

    static Context context() {
        // Robolectric's Application for the current test; preferences and the database written
        // through it are seen by every screen the test launches.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The server of server(...) for a whole test class, as its class rule: data makes the folder
     * of its data when the class starts (null: the default).
     */
    static ExternalResource serverRule(Callable<File> data) {
        // As a class rule, before runs once ahead of the class's tests and after runs once when
        // they are done.
        return new ExternalResource() {
            StubServer server;

            @Override
            protected void before() throws Throwable {
                // data is called only at this point, so a folder it builds is made when the class
                // starts.
                server = server(data == null ? null : data.call());
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /**
     * Runs the main looper (its clock moves on by step ms a turn, so delayed posts run) until the
     * condition holds; AsyncTasks and timers run on real threads meanwhile. Frames follow that
     * clock meanwhile: otherwise a screen's endless loading animation runs the clock on at every
     * turn, past the timeouts of the very requests waited for.
     */
    static void waitFor(BooleanSupplier condition, long step) {
        // A bound of 20 s of real time, so a condition that never holds fails with "timed out"
        // instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        // The earlier pause state is restored in the finally block, so callers outside this wait
        // keep their frame handling.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Each turn moves the looper's clock on by step ms and runs whatever falls due.
                // With a step of 50, for example, 20 turns cover 1 s of app time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                try {
                    // The real 10 ms sleep gives background threads time to finish their work and
                    // post back.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        } finally {
            ShadowChoreographer.setPaused(paused);
        }
        // One last idle runs what the final work posted, without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // 50 ms steps; the clock's wait uses 100.
        waitFor(condition, 50);
    }

    /** Lets delayed posts and background work of ms of app time run. */
    static void settle(long ms) {
        // Turns of 100 ms each: settle(4000) makes 40 turns with about 400 ms of real sleep. An ms
        // that is not a multiple of 100 rounds up, so 150 runs 200.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The help of this version counts as seen, so the clock opens without it. */
    static void helpSeen() throws Exception {
        Context ctx = context();
        // The installed versionCode is stored as the version of help already seen.
        new PrefClass().setHelpVersion(ctx, ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
    }

    /** The database of a first install plus one saved city whose forecast came from the server. */
    static void savedCity(String cityid) {
        Context ctx = context();
        // The database is built before the flags say it exists, as it is on a first launch.
        new DatabaseClass().createDatabase(ctx);
        PrefClass pref = new PrefClass();
        pref.setDatabase(ctx, 1);
        pref.setfirstrun(ctx, 1);
        // The fetch runs in the background, so the wait below holds until both the city's JSON and
        // the update time are stored.
        new ApiClass().getWeather(ctx, cityid, 1);
        // The last update is written after the forecast, at the end of the fetch.
        waitFor(() -> new DatabaseClass().cityJson(ctx, cityid) != null && pref.getLastUpdateUnix(ctx) > 0);
        // The saved city's timezone, read from the JSON just fetched, becomes the current one.
        pref.setCurrentTimezone(ctx, new jsonClass().getTimezone(ctx, cityid));
    }

    /** Stores settings the way the server's settingv2 notification does: name, value pairs. */
    static void push(String... pairs) {
        // The pairs are name then value. An odd count throws at pairs[i + 1] for the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            // Each setting goes in as its own notification, with a type, a name and a value.
            ArrayList<SettingV2Data> data = new ArrayList<>();
            // A value of an optional minus sign and digits only is typed int, such as "-5" or
            // "12"; "1.5" stays a string.
            data.add(new SettingV2Data("type", pairs[i + 1].matches("-?\\d+") ? "int" : "string"));
            data.add(new SettingV2Data("name", pairs[i]));
            data.add(new SettingV2Data("value", pairs[i + 1]));
            new PrefClass().setSettingV2(context(), data);
        }
    }

    /** Starts the activity an intent names, as the system would. */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup runs create, start, post-create, resume and visible, so the screen is attached and
        // laid out when it returns.
        return controller.setup().get();
    }

    /** The clock after its start-up: drawer, date, current weather and the dial are drawn. */
    static MainActivity clock() {
        MainActivity main = launch(MainActivity.class, null);
        // click turns true when the start-up is done; the wait polls in 100 ms steps.
        waitFor(() -> main.click, 100);
        return main;
    }

    static Intent nextStarted(Activity from) {
        // Removes the intent from the queue, so each call returns the next one, and null once none
        // are left.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The dialogs a screen has shown (a screen of an earlier test may still show its own). */
    static List<Dialog> dialogs(Activity screen) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps the dialog's context until it reaches the screen. A chain that never reaches
            // it belongs to another screen.
            while (c instanceof ContextWrapper && c != screen) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == screen) {
                out.add(d);
            }
        }
        return out;
    }

    /** Taps a list row the way ListView does, with the row view the adapter makes. */
    static void tapRow(ListView list, int position) {
        View row = row(list, position);
        // The item id comes from the adapter, just as the list passes it to its listener.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The row the list shows at a position (laid out on screen, so its animations run). */
    static View row(ListView list, int position) {
        // Runs pending work so that the list's children match its adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the rows laid out, starting from the first visible position. A
        // row off screen is instead made fresh by the adapter, with no parent.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    /** Filters a field's suggestions on a worker thread, as a device does; it must end in 20 s. */
    static void filterOnAWorker(AutoCompleteTextView field, String text) throws InterruptedException {
        Filter filter = ((Filterable) field.getAdapter()).getFilter();
        Thread lookup = new Thread(() -> filter.filter(text));
        lookup.start();
        lookup.join(20000);
        // Fails if the lookup is still running after 20 s.
        assertFalse(lookup.isAlive());
    }

    /** The text of a view under parent. */
    static String text(View parent, int id) {
        // A view that is not a TextView throws ClassCastException here.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clears the screens' static handlers that a previous test's activities left behind. */
    static void freshHandlers() {
        HelloActivity.mHandler = null;
        MainActivity.mHandler = null;
        PlacesActivity.mHandler = null;
        CityActivity.mHandler = null;
        ProvinceActivity.mHandler = null;
        NatCityActivity.mHandler = null;
        OfflineActivity.mHandler = null;
        CityAdapter.mHandler = null;
        NatCityAdapter.mHandler = null;
        MessageAdapter.mHandler = null;
        apiService.mHandler = null;
        NotifService.mHandler = null;
    }
}
