/*
 * Keeps the single Application object in a static field so that any code can reach it, and holds
 * the counter that the screens share. instance is set in onCreate, which Android runs before any
 * activity starts, so getInstance gives null only before that.
 */
package com.app.weatherclock;

import android.app.Application;
import android.util.Log;

/**
 * The application class (named in the manifest). Screens reach it through getInstance() to
 * report events; the events are written to the log.
 */
public class Havashenas extends Application {

    private static Havashenas instance;

    /**
     * Shared by the screens: each user action resets it to 0, and MainActivity's clock timer
     * counts it up.
     */
    public static int runningCounter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Havashenas getInstance() {
        return instance;
    }

    /**
     * Writes one analytics event to the log, e.g. "Market: sys_offline".
     */
    public void trackEvent(String category, String action, String label) {
        // A null or empty label is left out; for example, "Market", "buy", "gold" logs "Market:
        // buy (gold)".
        Log.i("Havashenas", category + ": " + action + (label == null || label.equals("") ? "" : " (" + label + ")"));
    }
}
